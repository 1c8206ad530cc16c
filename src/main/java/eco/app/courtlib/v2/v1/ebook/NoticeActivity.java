/*
 * Declares an activity with a button field and a checkbox field, and no methods.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

public class NoticeActivity extends AppCompatActivity {
    private Button button;
    private CheckBox checkbox;

}
