/*
 * Shows one foreign judgement's detail page inside a WebView. onCreate reads a language code and a
 * URL from the launching intent, sets the activity title and header text by language, and passes
 * the URL to setForeignJudgeDetail. That method configures the WebView and attaches detailClient
 * and detailChrome. These reload pages whose title is empty, hide the progress layout once loading
 * completes, and turn page alerts into native dialogs. Both clients are field initializers, so
 * they already exist when onCreate runs.
 */
package eco.app.courtlib.v2.judgement.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.activity.CommonSubActivity;

public class ForeignDetailActivity extends CommonSubActivity {
	private LinearLayout layoutProgress = null;
	private WebView webView = null;
	private TextView title = null;
	private TextView detailTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foreign_detail);
		String lCode = getIntent().getStringExtra("lCode");
		// The code "E" matches in either case and selects the English title; any other code gets
		// the Chinese title.
		if(lCode.equalsIgnoreCase("E")){
			setActivityTitle(getString(R.string.activity_title_english));
		} else {
			setActivityTitle(getString(R.string.activity_title_chinese));	
		}
		title = (TextView) findViewById(R.id.title);
		detailTitle = (TextView) findViewById(R.id.detailTitle);
		webView = (WebView) findViewById(R.id.commonWebView);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		String url  = getIntent().getStringExtra("url");
		setForeignJudgeDetail(url);
		String dTitle = "";
		if(lCode.equalsIgnoreCase("E")){
			dTitle = getString(R.string.activity_title_english);
		} else {
			// Only the non-English header gets the " 상세보기" suffix; the English header reuses the
			// activity title unchanged.
			dTitle = getString(R.string.activity_title_chinese) + " 상세보기";
		}
		detailTitle.setText(dTitle);
		
	}
	
	/**
	 * 해외판례 상세
	 */
	private void setForeignJudgeDetail(String detailUrl){
		if(detailUrl != null){
			webView.setVerticalScrollbarOverlay(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.setWebViewClient(detailClient);
			webView.setWebChromeClient(detailChrome);
			// Combined with the wide viewport, this makes the page open zoomed out rather than at
			// full size.
			webView.setInitialScale(1);
			// The match is a plain substring test, so ".pdf" anywhere in the URL, not only at the
			// end, routes it through the viewer.
			if(detailUrl.contains(".pdf")){
				// PDF files are shown through the Google Docs viewer
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.loadUrl("http://docs.google.com/gview?embedded=true&url="+detailUrl);
			}else{
				webView.loadUrl(detailUrl);
			}
		}else{
			// With no URL, a javascript: URL is loaded instead of a page.
			webView.loadUrl("javascript:blank;");
		}
	}
	
	/**
	 * 해외판례 webClient
	 */
	private final WebViewClient detailClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view , String url){
			view.getSettings().setLoadsImagesAutomatically(true);
			// An empty title is treated as a failed load, and the page is fetched again.
			if(view.getTitle().equals("")){
				view.reload();
			}
		}
	};
	
	/**
	 * 해외판례 webChromeClient
	 */
	private final WebChromeClient detailChrome = new WebChromeClient(){
		@Override
	    public void onProgressChanged(WebView view, int newProgress){
			// The progress layout is hidden only at full progress, and nothing here shows it
			// again.
			if (newProgress >= 100){
				layoutProgress.setVisibility(View.GONE);
	        }
	    }
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
			AlertDialog.Builder b = new AlertDialog.Builder(ForeignDetailActivity.this);
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which){
					// Confirming the JsResult lets the page's script continue past its alert.
					result.confirm();
				}
			});
			// The dialog cannot be cancelled, so the OK button is the only way to close it and
			// confirm the result.
			b.setCancelable(false);
			b.create();
			b.show();
			// Returning true tells the WebView that this dialog handled the alert, so it shows
			// none of its own.
			return true;
		}
	};
}
