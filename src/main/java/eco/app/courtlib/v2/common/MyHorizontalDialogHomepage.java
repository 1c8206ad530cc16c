/*
 * A dialog with a title, a horizontal progress bar and a percent label. setProgress can be called
 * from any thread, because it posts the value to a Handler bound to the thread that built the
 * dialog, where the views are updated. The screen is kept on while the dialog is shown.
 */
package eco.app.courtlib.v2.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import eco.app.courtlib.v2.R;

public class MyHorizontalDialogHomepage extends Dialog {
	private ProgressBar progressBar = null;
	private TextView tv = null;
	private TextView message = null;
	/**
	 * The value arrives in msg.what and is shown unscaled, e.g. 42 sets the bar to 42 and the
	 * label to "42 %"; the bar's max decides how full 42 looks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int val = msg.what;
			progressBar.setProgress(val);
			message.setText(val + " %");
		}
		
	};
	
	public MyHorizontalDialogHomepage(Context context) {
		// Dialog 스타일 테마를 적용한다.
		super(context, R.style.Dialog);
		setContentView(R.layout.custom_progress_dialog_layout);
		tv = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		// Message 표시
		message = (TextView) findViewById(R.id.message);
		message.setText("0 %");
	}
	
	public void setTitle(String title) {
		tv.setText(title);
	}
	
	public void setProgress(int val) {
		Message msg = mHandler.obtainMessage();
		msg.what = val;
		mHandler.sendMessage(msg);
	}
	
	protected void onStart() {
		super.onStart();
		// 다이얼로그가 떠 있는 동안 화면이 꺼지지 않도록 유지한다.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	protected void onStop() {
		super.onStop();
		// 화면 켜짐 유지를 해제한다.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
