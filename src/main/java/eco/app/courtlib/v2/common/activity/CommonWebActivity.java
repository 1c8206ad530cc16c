package eco.app.courtlib.v2.common.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class CommonWebActivity extends CommonSubActivity {

	private String menuId= "";
	private String detailTitle= "";
	
	private WebView webView = null;
	private ImageButton backBtn = null;
	private ImageButton forwardBtn = null;
	
	/**
	 * Case-insensitive match for http, https or file followed by "://", or for the inline, data,
	 * about or javascript schemes, with the rest of the URL captured in the second group.
	 */
	private final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
			"(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web);

		setActivityTitle("d");
		
		// Without a "title" extra, the title is set to an empty string.
		if(getIntent().hasExtra("title")) {
			setActivityTitle(getIntent().getStringExtra("title"));
		}else{
			setActivityTitle("");
		}
		
		String url = null;
		
		if(getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		} else {
			finish();
		}
		
		
		webView = (WebView) findViewById(R.id.commonWebView);
		backBtn = (ImageButton) findViewById(R.id.webBack);
		forwardBtn = (ImageButton) findViewById(R.id.webForward);
		
		backBtn.setOnClickListener(onClick);
		forwardBtn.setOnClickListener(onClick);
		
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setInitialScale(1);
		
		webView.setWebChromeClient(new LibWebChromeClient());
		webView.setWebViewClient(COMWebViewClient);
		
		webView.loadUrl(url);
		
		
	}
	
	
	private WebViewClient COMWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Icons reflect the history state only after a page finishes loading, not while it is
			// still loading.
			if(webView.canGoBack()){
				backBtn.setImageResource(R.drawable.web_back_btn);
			}else{
				backBtn.setImageResource(R.drawable.web_back_btn_off);
			}
			
			if(webView.canGoForward()){
				forwardBtn.setImageResource(R.drawable.web_foward_btn);
			}else{
				forwardBtn.setImageResource(R.drawable.web_foward_btn_off);
			}
		}
		
		// url.contains matches "tel:" anywhere in the URL, not only as its scheme, so such URLs go
		// to the dialer branch first.
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		    ACCEPTED_URI_SCHEMA.matcher(url);
			    // tel: links open the dialer with the number filled in and place no call; a device
			    // without a dialer ignores them. Returning true stops the WebView from loading them.
			    if(url.contains("tel:")) {
			    //전화 발신 
			    Intent intent = new Intent(Intent.ACTION_DIAL);
			    intent.setData(Uri.parse(url));
			    try {
			        startActivity(intent);
			    } catch (ActivityNotFoundException e) {
			    }
			    return true;

			    } else if(url.startsWith("intent://")) {
			        // Declared outside the try so the ActivityNotFoundException branch can still
			        // read its package.
			        Intent intent = null;
			    try {
			        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			        // Adding CATEGORY_BROWSABLE and clearing the component and selector means the
			        // parsed intent resolves only to activities that accept browsable links, never
			        // to a component named by the page.
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
			        intent.setComponent(null);
			        intent.setSelector(null);

			        startActivity(intent);
			        return true;
			    }
			    catch (URISyntaxException ex) {
			         // A malformed intent URI falls back to the default handling.
			         return super.shouldOverrideUrlLoading(view, url);
			    }
			    catch (ActivityNotFoundException e) {
			        // When no app handles the intent, the store page for the intent's package
			        // opens instead, where the intent names a package and a store is there.
			        if (intent.getPackage() != null) {
			            try {
			                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
			                startActivity(i);
			            } catch (ActivityNotFoundException ignored) {
			            }
			        }
			        return true;
			    }

			} else{
			         return super.shouldOverrideUrlLoading(view, url);
			    }
		}
	};
	
	/**
	 * onJsAlert uses a non-cancelable dialog, so the page's script stays blocked until OK confirms
	 * the JsResult. Returning true tells the WebView the alert has been handled.
	 */
	private class LibWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CommonWebActivity.this);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The overlay is only ever hidden here; it is not shown again for later navigations.
			if(newProgress >= 100) {
				findViewById(R.id.layoutProgress).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A single listener serves both buttons and switches on the view id. It does nothing when
	 * there is no history in that direction.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.webBack:
				if(webView != null) {
					if(webView.canGoBack()){
						webView.goBack();
					}
				}
				break;
			case R.id.webForward:
				if(webView != null) {
					if(webView.canGoForward()){
						webView.goForward();
					}
				}
				break;
			}
		}
	};
	
}
