/*
 * Checks three things: each information menu opens the web detail screen with its stub page
 * address and title; the join menu swaps in a fragment whose web view loads its page; and links
 * that no installed app can open leave the web page shown. Each address is also fetched directly
 * over the pinned connection, to confirm the stub really serves an HTML page there.
 */
package eco.app.courtlib.v2.common;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CommonWebActivity;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.common.fragment.JoinInformationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's information pages and the join information screen. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	/**
	 * Each row holds the menu id passed to MenuEvent, the path on the stub server, and the title
	 * the detail screen must receive.
	 */
	private static final String[][] PAGES = {{"COURTLIB_CHIEF", "/page/greeting", "관장인사말"},
			{"COURTLIB_HISTORY", "/page/history", "도서관연혁"}, {"COURTLIB_ORG", "/page/organization", "도서관조직"},
			{"COURTLIB_TELEPHONE", "/page/phone", "전화번호"}, {"LOCATION", "/page/location", "찾아오시는길"},
			{"DCS", "/page/dcs", "자료분류체계"}, {"BROWSE_GUIDE", "/page/browse_guide", "열람안내"},
			{"RSS_SERVICE", "/page/rss", "RSS 서비스"}, {"FAQ", "/page/faq", "주요질문모음"},
			{"DISABLED_GUIDE", "/page/disabled_guide", "장애인이용안내"}, {"FAC_STAT", "/page/facility", "시설현황"},
			{"LIB_STAT", "/page/lib_stat", "각급법원도서실현황"}, {"CONTENT_STAT", "/page/content_stat", "소장자료현황"}};

	@Test
	public void eachInformationMenuOpensItsServedPage() throws Exception {
		CourtMainActivity main = Screen.startApp();
		// This drains the queued intent so that each menu click's intent is the next one read.
		Screen.nextStarted();
		Intent open = null;
		for (String[] page : PAGES) {
			MenuEvent.menuBtnClick(page[0], main);
			open = Screen.nextStarted();
			assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("https://localhost:18443" + page[1], open.getStringExtra("url"));
			assertEquals(page[2], open.getStringExtra("title"));
			// The page must contain an <h1>, which proves the address is served and not just well
			// formed.
			assertTrue(Screen.fetch(open.getStringExtra("url")).contains("<h1>"));
		}
		// the viewer shows the title and loads the address it was given
		ListDetailWebActivity viewer = Screen.open(open);
		// Only the intent of the last row, the content statistics page, is opened, and its web
		// view must have loaded that address.
		WebView web = viewer.findViewById(R.id.commonWebView);
		assertEquals("https://localhost:18443/page/content_stat", shadowOf(web).getLastLoadedUrl());
		assertTrue(Screen.texts(viewer).contains("소장자료현황"));
	}

	@Test
	public void joinInformationShowsItsPage() throws Exception {
		CourtMainActivity main = Screen.startApp();
		MenuEvent.menuBtnClick("JOIN_INFORMATION", main);

		// This menu replaces a fragment on the main screen instead of starting an activity.
		assertTrue(CoreSteps.shown(main) instanceof JoinInformationFragment);
		assertTrue(Screen.texts(main).contains("회원가입안내"));
		WebView web = CoreSteps.shown(main).getView().findViewById(R.id.joinWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://localhost:18443/page/join_information", url);
		assertTrue(Screen.fetch(url).contains("<h1>회원가입 안내</h1>"));
	}

	@Test
	public void phoneAndAppLinksWithoutAnAppToOpenThemLeaveThePageShown() {
		Screen.server();
		Intent open = new Intent(Screen.app(), CommonWebActivity.class)
				.putExtra("url", "https://localhost:18443/page/phone").putExtra("title", "전화번호");
		CommonWebActivity page = Screen.open(open);
		WebView web = page.findViewById(R.id.commonWebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// a tablet: no dialer, no app store, no app for the link
		shadowOf(Screen.app()).checkActivities(true);
		try {
			// Each link must still be reported as handled by returning true, so the web view does
			// not load it itself. One intent link names a package and one does not.
			assertTrue(client.shouldOverrideUrlLoading(web, "tel:02-3480-1234"));
			assertTrue(client.shouldOverrideUrlLoading(web, "intent://search#Intent;scheme=courtreader;package=kr.example.reader;end"));
			assertTrue(client.shouldOverrideUrlLoading(web, "intent://search#Intent;scheme=courtreader;end"));
		} finally {
			// The setting is restored in finally, so it is reset even when an assertion fails.
			shadowOf(Screen.app()).checkActivities(false);
		}
		// The page must still be open afterwards, so the failed launches did not close it.
		assertFalse(page.isFinishing());
	}
}
