/*
 * Robolectric tests for the court gazette list, driven through this package's Screens helpers.
 * Those helpers open a menu, return the current fragment's view, wait for a text, lay out a given
 * row, tap rows, and check downloaded files. Showing row 9, the last of a 10-row page, asks for
 * the next page, and the tests check both request paths and rendered texts. Download tests grant
 * storage first; one test reads the fragment's private web view by reflection to drive its web
 * client directly.
 */
package eco.app.courtlib.v2.judgement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import courtlib.server.StubServer;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CommonFileListActivity;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.judgement.fragment.CommunicationListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the court gazette (menu COMMUNICATION). */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

	@Test
	public void listPagesUpToTheLastPageOnly() {
		View screen = Screens.screen(Screens.openMenu("COMMUNICATION", "/api/communication_list"));
		// 13 items means one full page of 10 and a last page of 3.
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		assertTrue(Screen.texts(screen).contains("판례공보 2024년 4월 1일자"));
		assertTrue(Screen.texts(screen).contains("제683호"));
		ListView list = screen.findViewById(R.id.commonList);
		// Laying out row 9 makes the list ask for page 2.
		Screens.row(list, 9);
		assertTrue(Screen.waitUntil(() -> Screen.requested("/api/communication_list?currentCount=2&pageCount=10"), 10000));
		assertTrue(Screen.waitUntil(() -> Screen.texts(Screens.row(list, 12)).contains("판례공보 2023년 10월 1일자"), 10000));
		Screen.idle(500);
		// With all 13 rows loaded, no page 3 may be requested.
		assertFalse(Screen.server().requests().stream().anyMatch(r -> r.contains("currentCount=3")));
		// The loading footer's text must be gone after the last page.
		assertFalse(Screen.texts(screen).contains("불러오는 중..."));
	}

	@Test
	public void issueDownloadsThroughItsDownloadPage() throws Exception {
		Screens.grantStorage();
		CourtMainActivity main = Screens.openMenu("COMMUNICATION", "/api/communication_list");
		View screen = Screens.screen(main);
		assertTrue(Screens.waitFor(screen, "판례공보 2024년 3월 15일자"));
		// Row 1 is the second issue; its attach button loads the issue's download page in the
		// hidden web view.
		Screens.row(screen.findViewById(R.id.commonList), 1).findViewById(R.id.attachFileBtn).performClick();

		// The screen's hidden web view opens the issue's download page; that page sends the browser on to its
		// sDownload.jsp link, which the screen's DownloadWebClient takes over.
		Field field = CommunicationListFragment.class.getDeclaredField("webView");
		field.setAccessible(true);
		// The fragment in mainContainer is the gazette list that owns the web view.
		WebView web = (WebView) field.get(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer));
		ShadowWebView shadow = shadowOf(web);
		assertEquals(StubServer.HOME + "/page/gazette_down?seqNo=302", shadow.getLastLoadedUrl());
		// true means the client takes the link over instead of letting the web view load it, and
		// that starts the download checked next.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, StubServer.HOME + "/sDownload.jsp?seqNo=302"));
		assertTrue(Screens.downloaded("gazette_682.pdf"));
	}

	@Test
	public void fullTextButtonListsTheIssueFiles() {
		Screens.grantStorage();
		View screen = Screens.screen(Screens.openMenu("COMMUNICATION", "/api/communication_list"));
		assertTrue(Screens.waitFor(screen, "판례공보 2024년 4월 1일자"));
		Screens.row(screen.findViewById(R.id.commonList), 0).findViewById(R.id.fullTextBtn).performClick();
		Intent started = Screen.nextStarted();
		assertEquals(CommonFileListActivity.class.getName(), started.getComponent().getClassName());
		// The issue's sequence number is passed as a string extra.
		assertEquals("301", started.getStringExtra("seq"));

		Activity files = Screen.open(started);
		assertTrue(Screen.waitUntil(() -> Screen.texts(files).contains("gazette_683_index.pdf"), 10000));
		// The file list is asked for by the issue's seqNo with guBun=0.
		assertTrue(Screen.requested("/api/communication_file_list?seqNo=301&guBun=0"));
		Screens.tap(files.findViewById(R.id.commonList), 1);
		assertTrue(Screens.downloaded("gazette_683_index.pdf"));
	}

	@Test
	public void failedNextPageIsAskedForAgain() {
		View screen = Screens.screen(Screens.openMenu("COMMUNICATION", "/api/communication_list"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		ListView list = screen.findViewById(R.id.commonList);
		Screen.server().dropNext("/api/communication_list", 2); // the connection retries a dropped GET once
		try {
			// Row 9 asks for page 2, and both tries are dropped.
			Screens.row(list, 9);
			assertTrue(Screen.waitUntil(() -> Screen.requested("/api/communication_list?currentCount=2&"), 10000));
			// The pause gives the failure time to be handled before dropping stops.
			Screen.idle(500);
		} finally {
			Screen.server().dropNext("/api/communication_list", 0);
		}
		// Showing row 0 and then row 9 again makes the list ask for page 2 once more.
		Screens.row(list, 0);
		Screens.row(list, 9);
		// 13 = 10 + 3 once page 2 finally arrives.
		assertTrue(Screen.waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 13, 10000));
	}

	@Test
	public void backFromAnotherMenuListsTheIssuesAgain() {
		CourtMainActivity main = Screens.openMenu("COMMUNICATION", "/api/communication_list");
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));
		MenuEvent.menuBtnClick("TOPIC", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 12건"));

		// Back returns the gazette list with a new view, which must load its first page again.
		main.getSupportFragmentManager().popBackStackImmediate();
		View screen = Screens.screen(main);
		assertTrue(Screens.waitFor(screen, "판례공보 2024년 4월 1일자"));
		Screen.idle(500);
		ListView list = screen.findViewById(R.id.commonList);
		// Exactly 10 rows means the first page was added once after coming back.
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
	}
}
