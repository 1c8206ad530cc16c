/*
 * Shows the newbook layout, then moves on to CourtMainActivity and closes itself. A background
 * thread only posts an empty message. The handler, created along with the activity on the main
 * thread, starts the next activity and finishes this one there.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

public class NewBook extends Activity {

	private Thread	  	 thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newbook);

		thread = new Thread(new Runnable() {

			public void run() {

				try {
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {

				}
			}
		});

		thread.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			thread = null;
			Intent intent = new Intent().setClass(getBaseContext(), CourtMainActivity.class);
			startActivity(intent);
			NewBook.this.finish();
		}
	};

}
