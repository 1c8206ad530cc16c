/*
 * Shows a library web page, whose address comes from a string resource, in a WebView with history
 * forward and back buttons and a left button that leaves the screen. A progress dialog is opened
 * when the page starts loading, shown again whenever progress is reported while it is hidden, and
 * cancelled once progress reaches 100. The back key, the left button and onStop each dismiss that
 * dialog and clear the shared field. A chrome client turns JavaScript alerts into native dialogs,
 * and a web client cancels any load that hits an SSL error and tells the user why.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import eco.app.courtlib.v2.R;

public class LibHomepage extends Activity {

	/**
	 * Kept as a field so the inner clients and the click listener can use the activity as the
	 * dialog context.
	 */
	private Activity activity = this;
	private WebView webView = null;					// 웹뷰 객체
	/**
	 * Shared by onCreate, the key handler, onStop, the click listener and the chrome client; each
	 * dismissal nulls it so later callbacks skip it.
	 */
	private ProgressDialog progressDialog = null;	// 프로그레스 다이얼로그

	/**
	 * 액티비티가 생성될때
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_homepage);

		String url = this.getResources().getString(R.string.url_lib_homepage);
		// Finishing and returning here keeps the rest of the setup from running on an activity
		// that is closing.
		if ( url == null ) {
			Toast.makeText(activity, "관리자에게 문의하세요.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 버튼 id 찾기
		ImageButton nextBtn = (ImageButton) findViewById(R.id.bottomHistoryNextBtn);
		ImageButton preBtn = (ImageButton) findViewById(R.id.bottomHistoryPreBtn);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.tableftbtn);

		// 버튼 이벤트 리스너 설정
		nextBtn.setOnClickListener(onClick);
		// One listener serves all three buttons and tells them apart by view id.
		preBtn.setOnClickListener(onClick);
		leftBtn.setOnClickListener(onClick);

		webView = (WebView) findViewById(R.id.libWebView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new homePageWebViewClient());

		// Indeterminate and cancelable, so the user can close it before the page finishes.
		progressDialog = ProgressDialog.show(activity, "", "로딩 중입니다.", true, true, null);
		webView.setWebChromeClient(new LibWebChromeClient());
		webView.setVerticalScrollbarOverlay(true);

		// Scripts must run for page alerts to reach onJsAlert.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setGeolocationEnabled(true);
	}

	/**
	 * Back 키 눌렀을때 이벤트
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// The dialog is closed before leaving so it does not outlive the activity window.
				if ( (progressDialog != null) && progressDialog.isShowing() ) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				onBackPressed();

				// Returning true consumes the back key; every other key goes to the default
				// handling.
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 화면이 사라질때 프로그레스 팝업창이 있으면 없애준다.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Dismisses whether or not the dialog is showing, then clears the field.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.bottomHistoryNextBtn: {		// 다음 페이지로 이동
					if (webView != null) {
						// Checking history first makes the button do nothing at the newest page.
						if (webView.canGoForward()) {
							webView.goForward();
						}
					}
				}
				break;
				case R.id.bottomHistoryPreBtn: {	// 이전 페이지로 이동
					if (webView != null) {
						if (webView.canGoBack()) {
							webView.goBack();
						}
					}
				}
				break;
				case R.id.tableftbtn: {				// 이전 화면으로 돌아간다.
					if ((progressDialog != null) && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					onBackPressed();
				}
				break;
			}
		}
	};

	/**
	 * 웹뷰 크롬 클라이어트
	 */
	private class LibWebChromeClient extends WebChromeClient {

		// 자바스크립트 경고창
		// 자바스크립트의 alert 함수가 호출되었을때 호출된다.
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// The dialog cannot be cancelled, so the only way out is OK, which confirms the result
			// and lets the waiting script go on; returning true tells the WebView the alert is
			// handled.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();

			return true;
		}

		// 프로그레스바의 진행률
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The dialog is only cancelled here, not nulled, so a later page load reopens it:
			// after a finished load, a new link reporting 10 shows it and 100 closes it.
			if ( (progressDialog != null) && (progressDialog.isShowing() == false) ) {
				progressDialog.show();
			}

			if (newProgress >= 100) {
				if ( (progressDialog != null) && progressDialog.isShowing() ) {
					progressDialog.cancel();
				}
			}
		}
	}

	/**
	 * 웹뷰 클라이언트
	 */
	private class homePageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default, so links load inside this WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			StringBuffer sbErrMsg = new StringBuffer();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			// The load is cancelled before any dialog appears; the dialog only informs, and its
			// button has no listener.
			handler.cancel(); // 취소

			builder.setPositiveButton("확인", null);

			String msg = "보안 인증서에 오류가 있습니다.\n";

			// Error codes not listed keep the generic default message.
			switch (error.getPrimaryError()) {
				case SslError.SSL_EXPIRED: {
					// The certificate has expired
					msg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
				}
				break;

				case SslError.SSL_IDMISMATCH: {
					// The host name was mismatched in the server certificate
					msg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
				}
				break;

				case SslError.SSL_NOTYETVALID: {
					// The certificate is not yet valid
					msg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
				}
				break;

				case SslError.SSL_UNTRUSTED: {
					// The certificate authority is not trusted
					msg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
				}
				break;
			}

			sbErrMsg.append(msg);

			builder.setTitle("SSL 인증 오류");
			builder.setMessage(sbErrMsg.toString());

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}// end class
