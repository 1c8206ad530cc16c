/*
 * Base activity for sub-screens. close(View) finishes the activity and has the signature of a
 * layout onClick handler. setActivityTitle writes to the R.id.title view, so call it only after
 * setContentView.
 */
package eco.app.courtlib.v2.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eco.app.courtlib.v2.R;

public class CommonSubActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void close(View v) {
		finish();
	}

	/**
	 * 타이틀 변경
	 * @param title
	 */
	public void setActivityTitle(String title) {
		((TextView)findViewById(R.id.title)).setText(title);
	}
	
	
}
