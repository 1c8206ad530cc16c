/*
 * Shows the page named by the launching Intent's "url" extra in a WebView with back and forward
 * buttons, and handles some link forms itself. onCreate reads the extras (title, url, detailTitle,
 * menuId), sets up the WebView and loads the URL. The WebViewClient then updates the arrow icons
 * after each page and routes links: an "||app_down::" marker starts an ePub download task,
 * "open//" opens a new copy of this activity, and "tel:" opens the dialer. The chrome client shows
 * JavaScript alerts as native dialogs and hides the progress layout once loading reaches 100.
 */
package eco.app.courtlib.v2.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.v1.EpubFreeDownloadAsynctask;

import java.util.regex.Pattern;

public class ListDetailWebActivity extends CommonSubActivity {
	private String menuId="";
	private String detailTitle = ""; //웹여기서 다운로드 클릭시 파일타이틀 구분을 위해 사용함
	private WebView webView = null;
	private ImageButton backBtn = null, forwardBtn = null;
	private final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile( "(?i)" + "((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)" + "(.*)" );
    /**
     * Back and forward only act when the WebView has history in that direction; the icons are
     * updated separately in onPageFinished.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick( View v ) {
            switch( v.getId() ) {
                case R.id.webBack:
                    if( webView != null ){
                        if( webView.canGoBack() ) {
                            webView.goBack();
                        }
                    }
                    break;
                case R.id.webForward:
                    if( webView != null ){
                        if( webView.canGoForward() ) {
                            webView.goForward();
                        }
                    }
                    break;
            }
        }
    };
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list_detail_web_activity);
		setActivityTitle("상세보기");
        String url = null;
		
	    // The title falls back to the default text when no "title" extra is given.
	    if( getIntent().hasExtra("title") ){
	    	setActivityTitle( getIntent().getStringExtra("title") );
	    } else {
	    	setActivityTitle("상세보기");
	    }
	    if( getIntent().hasExtra("url") ){
	    	url = getIntent().getStringExtra("url");
	    } else {
		    // Only an alert is shown here; onCreate carries on with url still null.
		    AppUtility.alert(this, "알림", getString(R.string.msg_no_datail_data), true);
        }
	    if( getIntent().hasExtra("detailTitle") ) {
	    	detailTitle = getIntent().getStringExtra("detailTitle");
	    }
	    if( getIntent().hasExtra("menuId") ) {
	    	menuId = getIntent().getStringExtra("menuId");
	    }
	    webView = (WebView) findViewById(R.id.commonWebView);
	    backBtn = (ImageButton) findViewById(R.id.webBack);
	    forwardBtn = (ImageButton) findViewById(R.id.webForward);
	    backBtn.setOnClickListener(onClick);
	    forwardBtn.setOnClickListener(onClick);
	    
	    // 스크롤바
	    webView.setVerticalScrollbarOverlay(true);
	    // 자바스크립트 enable
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setSavePassword(false);
	    webView.getSettings().setGeolocationEnabled(true);
	    // 화면 사이즈에 맞춤
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setDefaultTextEncodingName("UTF-8");
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setSupportZoom(true);
	    // An initial scale of 1 percent with the wide viewport opens the page zoomed fully out.
	    webView.setInitialScale(1);  
	    webView.setWebChromeClient(new LibWebChromeClient());
		webView.setWebViewClient(homeWebViewClient);
		
		webView.loadUrl(url);
	}
	
    private class LibWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(ListDetailWebActivity.this);
            b.setMessage( message );
            b.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setCancelable(false);
            b.create();
            b.show();
            return true;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100, and only the final value hides the layoutProgress
            // overlay.
            if ( newProgress >= 100 ) {
                // Close progressBar
            	findViewById(R.id.layoutProgress).setVisibility(View.GONE);
            }
        }
    }
    
  private WebViewClient homeWebViewClient = new WebViewClient(){
  	@Override
      public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          if( webView.canGoBack() ) backBtn.setImageResource(R.drawable.web_back_btn );
          else backBtn.setImageResource(R.drawable.web_back_btn_off );
          if( webView.canGoForward() ) forwardBtn.setImageResource(R.drawable.web_foward_btn );
          else forwardBtn.setImageResource(R.drawable.web_foward_btn_off );
      }
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
      	ACCEPTED_URI_SCHEMA.matcher( url );
      	// ||app_down::
  		if(url.contains("||app_down::") || url.contains("||APP_DOWN::")) { //ePub 무료 컨텐츠 다운로드
  			// Worked example: for "book.epub||app_down::x", idx2 is 9 and strFileName is
  			// "book.epub"; if both the lowercase and uppercase markers occur, the lowercase one's
  			// position wins.
  			int idx = -1;
  			if(url.indexOf("||APP_DOWN::") != -1) {
  				idx = url.indexOf("||APP_DOWN::");
  			}
  			int idx2 = -1;
  			if(url.indexOf("||app_down::") != -1) {
  				idx2 = url.indexOf("||app_down::");
  			}
  			String strFileName = url.substring(0, idx2 != -1?idx2:idx);
      		String menuName = menuId;
      		String fileName = "";
      		String detailSeq = "";
      		String title = detailTitle;
  			// The task gets empty fileName and detailSeq, menuId and detailTitle from the
  			// launching intent, and only the text before the marker; returning true stops the
  			// WebView loading the URL.
  			new EpubFreeDownloadAsynctask(ListDetailWebActivity.this, menuName, fileName, detailSeq, title).execute(strFileName);
  			return true;
  		}
  		
      	if(url.contains("open//") || url.contains("OPEN//")) {
      		int idx = (url.indexOf("open//") != -1 ? url.indexOf("open//") : url.indexOf("OPEN//")) + 6;
      		String openUrl = url.substring(idx);
      		Intent intent = new Intent(ListDetailWebActivity.this, ListDetailWebActivity.class);
      		intent.putExtra("title", getIntent().getStringExtra("title"));
      		intent.putExtra("url", openUrl);
      		startActivity(intent);
      		return true;
      	}
  		// Any URL containing "tel:" anywhere goes to the dialer, not only URLs that start with it;
  		// ACTION_DIAL opens the dialer without placing the call.
  		if ( url.contains("tel:")) {
  			Intent intent = new Intent(Intent.ACTION_DIAL);
  			intent.setData(Uri.parse(url));
  			startActivity(intent);
  			return true;
  		}
  		// Other URLs follow WebViewClient's default decision, so the WebView loads them itself.
  		return super.shouldOverrideUrlLoading(view, url);            
      }
  };
}
