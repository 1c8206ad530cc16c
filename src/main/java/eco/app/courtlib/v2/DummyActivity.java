/*
 * Shows a fixed layout. testOpen starts Html5ViewerActivity with one of five hard-coded URLs,
 * chosen by the tag of the view passed in.
 */
package eco.app.courtlib.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eco.app.courtlib.v2.viewer.Html5ViewerActivity;

public class DummyActivity extends Activity {

    private String testUrl[] = {
        "http://library.example:84/v/p1qFDcVu3hB"
        , "http://library.example:84/v/pVqIrFOtOhZ"
        , "http://library.example:84/v/ejatEFaHkh1"
        , "http://library.example:84/v/ep2txFwHXha"
        , "http://library.example:84/v/ejRtjF5HKhm"
    };

    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dummy);
    }

    public void testOpen(View view) {

        // The tag must be a numeric string from "0" to "4". For example, "2" selects the third
        // URL. A non-numeric tag throws NumberFormatException, and "5" throws
        // ArrayIndexOutOfBoundsException.
        int num = Integer.valueOf((String) view.getTag());

        Intent intent = new Intent(this, Html5ViewerActivity.class);
        intent.putExtra("url", testUrl[num]);
        startActivity(intent);
    }

}
