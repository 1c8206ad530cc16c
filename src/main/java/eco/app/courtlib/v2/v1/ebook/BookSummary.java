/*
 * An activity that shows one web page, whose address comes from a string resource, in a WebView
 * with back and forward buttons that walk the WebView's history. The "loadedFromTab" intent extra
 * picks one of two modes: as a tab root, the left button is hidden and back asks before quitting;
 * as a pushed screen, the left button is shown and back closes the screen at once. A progress
 * dialog created in onCreate is re-shown and canceled by the chrome client as load progress
 * arrives, and dropped in onStop. JavaScript alerts become native dialogs, and SSL errors cancel
 * the load and show a message.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;

public class BookSummary extends Activity {

	/**
	 * Holds this activity so the inner listener and client classes can use it as a dialog context.
	 */
	private Activity activity = this;

	private WebView webView = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * True means the screen acts as a tab root, which changes both the left button's visibility
	 * and onBackPressed.
	 */
	boolean loadedFromTab = true;


	//Back, Forward, 왼쪽 탭 버튼 Click Listener
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			switch (v.getId()) {
				
				case R.id.bottomHistoryPreBtn:
					if (webView != null) {
						if (webView.canGoBack()){
							webView.goBack();
							
						}
					}
					break;
				case R.id.bottomHistoryNextBtn:
					if (webView != null) {
						if (webView.canGoForward()) 
							webView.goForward();	
					}
					break;
				
				case R.id.tableftbtn:
					// Closes the progress dialog before leaving so it is not left showing once the
					// screen closes.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog = null;
					}
					onBackPressed();
				break;
				
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_homepage);
		
		//WebView Url
		String summary_url = null;
		summary_url = getResources().getString(R.string.url_book_summary);
		// If the URL cannot be read, the screen shows a message and closes before any view is
		// wired.
		if(summary_url==null){
			Toast.makeText(activity, "관리자에게 문의하세요.", Toast.LENGTH_SHORT).show(); 
			finish();
			return;
		}
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.bottomHistoryPreBtn);
		ImageButton forwardBtn = (ImageButton)findViewById(R.id.bottomHistoryNextBtn);
		ImageButton leftBtn = (ImageButton)findViewById(R.id.tableftbtn);	 
		Intent intent = getIntent();
		
		// Only the exact string "false" under "loadedFromTab" selects pushed mode; missing extras,
		// a missing key, or any other value such as "False" keep tab mode.
		if(intent.getExtras()==null){
			loadedFromTab = true;
			
		}else if("false".equals(intent.getExtras().getString("loadedFromTab"))){
			loadedFromTab = false;
			
		}else{
			loadedFromTab = true;
		}
		
		backBtn.setOnClickListener(onClick);
		forwardBtn.setOnClickListener(onClick);
		leftBtn.setOnClickListener(onClick);

		if(loadedFromTab){
			// INVISIBLE hides the button but keeps its space in the layout.
			leftBtn.setVisibility(View.INVISIBLE);
		}else{
			leftBtn.setVisibility(View.VISIBLE);
		}
		
		
		// Webview 설정
		webView = (WebView) findViewById(R.id.libWebView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(summary_url);
		webView.setWebViewClient(new homePageWebViewClient());
		// The dialog is cancelable, so the user can dismiss it; onProgressChanged shows it again
		// on the next progress report while this field still holds it.
		progressDialog = ProgressDialog.show(activity, "",
				"로딩 중입니다.", true, true, null);
		webView.setWebChromeClient(new LibWebChromeClient());
		webView.setVerticalScrollbarOverlay(true);

		
		// 자바스크립트를 사용할 수 있도록 허용합니다.
		webView.getSettings().setJavaScriptEnabled(true);
		// 확대/축소를 지원합니다.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setSavePassword(false);
		webView.getSettings().setGeolocationEnabled(true);
	}
	//When hardware back key was pressed from a tab, end of program alert will be shown
	public void onBackPressed() {
		// In tab mode, back only opens a confirmation dialog; the screen closes only if the user
		// confirms.
		if(loadedFromTab){
			CustomAlertDialog.Builder helpbuilder = new CustomAlertDialog.Builder(this);
			helpbuilder.setTitle("프로그램 종료");
			helpbuilder.setMessage("프로그램을 종료하시겠습니까?");
			helpbuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming clears the stored member ID and user name to empty strings before
					// the default back handling closes the screen.
					AppUtility.setMemberID(getApplicationContext(), "");
					AppUtility.setUserName(getApplicationContext(), "");
					BookSummary.super.onBackPressed();
					dialog.dismiss();
				}
			});
			helpbuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			CustomAlertDialog helpAlertDialog = helpbuilder.create();
			helpAlertDialog.show();
		}else{
			//탭이 아닌 곳에서 열린 경우 바로 화면 종료
			loadedFromTab = true;
			super.onBackPressed();
			finish();
			
		}
	}

	/**
	 * Dismissing the dialog and nulling the field makes later progress callbacks skip it, so it is
	 * not shown again after the screen stops.
	 */
	protected void onStop() {
		super.onStop();
		//화면 정지 시 ProgressDialog도 사라지게 설정
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private class LibWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView the alert is handled here; result.confirm() on OK
			// lets the page's script continue, and the dialog is not cancelable, so OK is the only
			// way out.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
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
			// At 100 the dialog is canceled but the reference is kept, so when the next page
			// starts loading, its first progress report shows the dialog again.
			if(progressDialog != null){
				if(!progressDialog.isShowing())
					progressDialog.show();
			}
			if (newProgress >= 100 && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	private class homePageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			// Falls back to the default behaviour, which lets the WebView itself load the link.
			return super.shouldOverrideUrlLoading(view, url);
		}

		// SSL 인증서 에러 메시지 출력
		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			StringBuffer message = new StringBuffer();

			// The load is canceled before the dialog is built, so pressing OK only closes the
			// message and the page does not continue.
			handler.cancel();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);

			builder.setPositiveButton("확인", null);

			// Expired, not-yet-valid, host-mismatch and untrusted certificates all get the same
			// untrusted-certificate text; any other error code gets a general certificate error
			// text.
			switch (error.getPrimaryError()) {
			case SslError.SSL_EXPIRED:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			case SslError.SSL_NOTYETVALID:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			case SslError.SSL_IDMISMATCH:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			case SslError.SSL_UNTRUSTED:
				message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
				break;
			default:
				message.append("보안 인증서에 오류가 있습니다.\n");
				break;
			}
			builder.setTitle("SSL 인증 오류");
			builder.setMessage(message.toString());

			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
