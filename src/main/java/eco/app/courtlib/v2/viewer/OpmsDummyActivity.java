/*
 * Activity that checks its launching intent for a "path" extra and takes no further action either
 * way.
 */
package eco.app.courtlib.v2.viewer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OpmsDummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra("path"))
        {
            // Opms activity 코드를 여기에 추가하면됨
        }
    }
}
