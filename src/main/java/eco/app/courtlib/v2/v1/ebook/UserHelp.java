package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.activity.LoginDialogActivity;

/**
 * <pre>
 * 전자책 서비스에서 사용자 도움말을 보여줌
 * </pre>
 * UserHelp
 */
public class UserHelp extends Activity {

    /**
     * Links whose URL contains "toapp||login" open the login screen instead of loading. Returning
     * true keeps the WebView from navigating to them. All other URLs get the default handling.
     */
    private WebViewClient webViewclient = new WebViewClient() {  //WebViewClient 등록
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  //WebView에서 링크를 클릭했을때 수행됨

            if (url.contains("toapp||login")) {
                // webview에서 입력한 url에 contains를 통해 분기 처리
                /**
                 * 사용자 도움말의 로그인 클릭시 로그인 Activity를 보여줌
                 */
                Intent mIntent = new Intent(
                        UserHelp.this,
                        LoginDialogActivity.class);
                UserHelp.this.startActivity(mIntent);  // 링크 클릭시 로그인 UI를 보여줌
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);  // url을 Webview에서 해석함
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_help);

        // The "type" extra may be absent. Only the exact value "homepage" selects the alternate
        // help page. Null or any other value falls back to the phone page.
        String mode = getIntent().getStringExtra("type");

        WebView userWebView = (WebView) findViewById(
                R.id.userHelpWebView);
        userWebView.getSettings().setJavaScriptEnabled(true);
        // The client is attached before loadUrl, so links in the first page already pass through
        // the override above.
        userWebView.setWebViewClient(webViewclient);
        // 홈페이지에서 넘어온 경우 별도 도움말을 보여줌
        if (mode != null && mode.equals("homepage")) {
            userWebView.loadUrl("file:///android_asset/userHelp_new.html");
        } else {
            userWebView.loadUrl("file:///android_asset/userHelp_phone.html");
        }
        ImageButton leftBtn = (ImageButton) this
                .findViewById(R.id.tableftbtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
