/*
 * Shows the join-information page in a WebView inside the fragment; the page address is built from
 * two string resources when the view is created.
 */
package eco.app.courtlib.v2.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;

/**
 * 회원가입안내: shows the library's join information page inside the main screen.
 */
public class JoinInformationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_join_information, container, false);

		WebView webView = (WebView) view.findViewById(R.id.joinWebView);
		// Scripts are enabled, so the page's own scripts run inside the app.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 페이지 안의 링크도 이 화면에서 연다
		webView.setWebViewClient(new WebViewClient());
		// Plain concatenation: url_join_information must be a path that fits directly after
		// url_home, e.g. a host ending without "/" and a path starting with "/".
		webView.loadUrl(getString(R.string.url_home) + getString(R.string.url_join_information));

		return view;
	}
}
