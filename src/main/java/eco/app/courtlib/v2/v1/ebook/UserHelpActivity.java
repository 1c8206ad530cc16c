/*
 * Shows a help screen with a notice checkbox; ticking the box returns a result to the calling
 * activity and closes the screen. The result carries a boolean extra "check" set to true. Clearing
 * the box does nothing, so the screen can only return this way once the box is ticked.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;

public class UserHelpActivity extends Activity {
    private CheckBox checkbox;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 8.0 이외에서는 세로 화면으로 고정
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The title bar is removed before setContentView, because window features must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_help);

        checkbox = (CheckBox) findViewById(R.id.noticeCheck);
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {

                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putBoolean("check", isChecked);
                    intent.putExtras(extras);

                    // AppEnvironment.REQUEST_DATA is passed as the result code rather than
                    // RESULT_OK, so the caller has to compare against that constant when it reads
                    // the result.
                    setResult(AppEnvironment.REQUEST_DATA, intent);
                    finish();
                }
            }
        });

    }
}
