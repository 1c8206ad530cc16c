/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript, DOM storage and
 * the database enabled, and with caching off. A custom chrome client turns page alerts into native
 * dialogs and hides the progress layout once loading completes. If no url is given, nothing is
 * loaded.
 */
package eco.app.courtlib.v2.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import eco.app.courtlib.v2.R;

public class Html5ViewerActivity extends Activity {

    private WebView viewerWebView = null;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_html5_viewer);

        viewerWebView = (WebView)findViewById(R.id.viewerFrame);
        viewerWebView.setFocusable(true);
        viewerWebView.setFocusableInTouchMode(true);
        viewerWebView.getSettings().setJavaScriptEnabled(true);
        viewerWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        viewerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        viewerWebView.getSettings().setDomStorageEnabled(true);
        viewerWebView.getSettings().setDatabaseEnabled(true);

        viewerWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        viewerWebView.setWebChromeClient(new LibWebChromeClient());
        url = getIntent().getStringExtra("url");

        if(url != null)
        {
            viewerWebView.loadUrl(url);
        }
    }

    /**
     * Inner class so it can build dialogs on this activity and find its views.
     */
    private class LibWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(
                WebView view, String url, String message, final JsResult result) {

            AlertDialog.Builder builder = new AlertDialog.Builder(Html5ViewerActivity.this);

            builder.setMessage(message);
            // Returning true means the page's alert stays pending until result.confirm() is
            // called, which only this OK button does.
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // JUST WANT TO CONFIRM IT
                            result.confirm();
                        }
                    });
            // Back and outside taps can't dismiss the dialog, so the alert always ends through
            // confirm.
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the progress layout when a load reaches 100; nothing here shows it again for
            // later loads.
            if(100 <= newProgress)
            {
                findViewById(R.id.layoutProgress).setVisibility(View.GONE);
            }
        }
    }
}
