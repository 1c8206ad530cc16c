/*
 * Robolectric tests for the nationwide court, topic, English and Chinese judgement lists. Each
 * test opens a menu with Screens and waits for the count label. It then drives the spinner,
 * keyword box and search button, and checks the EUC-KR query and the rows shown. The private
 * helpers at the end repeat three races on several lists: a tap on the loading row, a new search
 * started while page 2 is delayed, and a dropped page 2 that is asked for again. rows subtracts
 * the footer from the list count, so it reports data rows only.
 */
package eco.app.courtlib.v2.judgement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import courtlib.server.StubServer;
import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.judgement.activity.ForeignDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 nationwide-court judgements, J4 topic judgements, J5 English and Chinese precedents. */
@RunWith(RobolectricTestRunner.class)
public class JudgementSearchTest {

	@Test
	public void wholeCourtSearchByCourtAndKeywordOpensAResult() throws Exception {
		View screen = Screens.screen(Screens.openMenu("WHOLE_PRECEDENTS", "/api/whole_list"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		Screen.idle(1000); // a spinner selection may report twice here, each time searching; let the list settle
		Spinner courts = screen.findViewById(R.id.commonSearchSpinner);
		// The court spinner holds 8 entries.
		assertEquals(8, courts.getCount());
		// Selecting a court searches by itself; no button press follows.
		courts.setSelection(2);
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		Screen.idle(1000);
		assertTrue(Screen.texts(screen).contains("서울중앙지방법원"));

		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("전세");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 1건"));
		assertTrue(Screen.texts(screen).contains("전세사기 피해자의 보증금 반환 청구 사건"));
		// The court at index 2 is sent as searchType=000210, together with the typed keyword.
		assertTrue(Screen.requested("/api/whole_list?searchKeyword=" + URLEncoder.encode("전세", "euc-kr") + "&searchType=000210&currentCount=1"));

		Screens.tap(screen.findViewById(R.id.commonList), 0);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		// The detail URL carries the result's sequence number.
		assertEquals(StubServer.HOME + "/page/whole?seqNo=410", detail.getStringExtra("url"));
	}

	@Test
	public void topicSearchByFieldOpensAResult() throws Exception {
		View screen = Screens.screen(Screens.openMenu("TOPIC", "/api/topic"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
		Screen.idle(200);
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		assertTrue(Screen.texts(screen).contains("사기 [가상자산 거래소 시세조종]"));
		// Nothing was typed, yet the request carries a keyword; the field chosen at index 2 is
		// sent as lawGbnCode=02.
		assertTrue(Screen.requested("/api/topic?searchKeyword=" + URLEncoder.encode("대법원", "euc-kr") + "&currentCount=1&pageCount=10&lawGbnCode=02"));

		Screens.tap(screen.findViewById(R.id.commonList), 0);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(StubServer.HOME + "/page/topic?controlId=T002", detail.getStringExtra("url"));
		// The row's title is passed on as detailTitle.
		assertEquals("사기 [가상자산 거래소 시세조종]", detail.getStringExtra("detailTitle"));
	}

	@Test
	public void topicEmptyKeywordAsksForOneWithoutSearching() {
		View screen = Screens.screen(Screens.openMenu("TOPIC", "/api/topic"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		// Topic requests are counted before the blank search, so the equal count below proves none
		// was sent.
		long asked = Screen.server().requests().stream().filter(r -> r.contains("/api/topic")).count();
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText(" ");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		Screen.idle(300);
		assertTrue(Screen.dialogTexts().contains("검색어를 입력하세요."));
		assertEquals(asked, Screen.server().requests().stream().filter(r -> r.contains("/api/topic")).count());
	}

	@Test
	public void englishPrecedentsSearchByCaseNumberAndOpenEitherTitle() {
		View screen = Screens.screen(Screens.openMenu("ENGLISH", "/api/english"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		assertTrue(Screen.texts(screen).contains("Damages (Etc.)"));
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
		Screen.idle(1000); // the type spinner searches by itself; let that list settle
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("2016");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		// Index 2 of the type spinner is sent as searchType=2.
		assertTrue(Screen.requested("/api/english?searchKeyword=2016&currentCount=1&pageCount=10&searchType=2"));

		View row = Screens.row(screen.findViewById(R.id.commonList), 0);
		assertTrue(Screen.texts(row).contains("Ownership Transfer Registration"));
		// Each row has two titles that open the same record, one with lang=E and one with lang=K.
		row.findViewById(R.id.foreignTitle).performClick();
		Intent english = Screen.nextStarted();
		assertEquals(ForeignDetailActivity.class.getName(), english.getComponent().getClassName());
		// The detail is opened to check which page its web view loads.
		Activity detail = Screen.open(english);
		assertTrue(Screen.texts(detail).contains("영문판례"));
		assertEquals(StubServer.HOME + "/page/foreign?seqNo=502&lang=E",
				shadowOf((WebView) detail.findViewById(R.id.commonWebView)).getLastLoadedUrl());

		row.findViewById(R.id.korTitle).performClick();
		assertEquals(StubServer.HOME + "/page/foreign?seqNo=502&lang=K", Screen.nextStarted().getStringExtra("url"));
	}

	@Test
	public void chineseLastPageAsksNoFurtherAndDropsTheLoadingRow() {
		View screen = Screens.screen(Screens.openMenu("CHINESE", "/api/chinese"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		assertTrue(Screen.texts(screen).contains("损害赔偿(其他)"));
		ListView list = screen.findViewById(R.id.commonList);
		// 12 = 10 + 2; row 9 asks for page 2.
		Screens.row(list, 9);
		assertTrue(Screen.waitUntil(() -> Screen.requested("/api/chinese?searchKeyword=&currentCount=2&pageCount=10&searchType=0"), 10000));
		// Row 11 is the last of the 12 rows.
		assertTrue(Screen.waitUntil(() -> Screen.texts(Screens.row(list, 11)).contains("违反公职选举法"), 10000));
		Screen.idle(500);
		assertFalse(Screen.server().requests().stream().anyMatch(r -> r.contains("currentCount=3")));
		assertFalse(Screen.texts(screen).contains("불러오는 중..."));
	}

	@Test
	public void tapOnTheLoadingRowOpensNothing() {
		CourtMainActivity main = Screens.openMenu("TOPIC", "/api/topic");
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 12건"));
		// The same check runs on two lists; the second waits out the double search its court
		// spinner may start.
		tapLoadingRow(Screens.screen(main), "/api/topic");

		MenuEvent.menuBtnClick("WHOLE_PRECEDENTS", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));
		Screen.idle(1000);
		tapLoadingRow(Screens.screen(main), "/api/whole_list");
	}

	@Test
	public void newSearchWhileTheNextPageLoadsListsOnlyItsOwnRows() {
		CourtMainActivity main = Screens.openMenu("TOPIC", "/api/topic");
		View topic = Screens.screen(main);
		assertTrue(Screens.waitFor(topic, "검색건수 : 12건"));
		// Each list starts its new search a different way: the spinner plus button, or a typed
		// keyword.
		searchWhileNextPageLoads(topic, "/api/topic", () -> {
			((Spinner) topic.findViewById(R.id.commonSearchSpinner)).setSelection(2);
			topic.findViewById(R.id.commonSearchBtn).performClick();
		}, "검색건수 : 3건", 3);

		MenuEvent.menuBtnClick("WHOLE_PRECEDENTS", main);
		View whole = Screens.screen(main);
		assertTrue(Screens.waitFor(whole, "검색건수 : 13건"));
		Screen.idle(1000);
		searchWhileNextPageLoads(whole, "/api/whole_list", () -> {
			((EditText) whole.findViewById(R.id.commonSearchEditText)).setText("전세");
			whole.findViewById(R.id.commonSearchBtn).performClick();
		}, "검색건수 : 1건", 1);

		MenuEvent.menuBtnClick("ENGLISH", main);
		View english = Screens.screen(main);
		assertTrue(Screens.waitFor(english, "검색건수 : 13건"));
		Screen.idle(1000);
		searchWhileNextPageLoads(english, "/api/english", () -> {
			((EditText) english.findViewById(R.id.commonSearchEditText)).setText("2016");
			english.findViewById(R.id.commonSearchBtn).performClick();
		}, "검색건수 : 3건", 3);
	}

	@Test
	public void failedNextPageIsAskedForAgain() {
		CourtMainActivity main = Screens.openMenu("ENGLISH", "/api/english");
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));
		Screen.idle(1000);
		nextPageAfterAFailure(Screens.screen(main), "/api/english", 13);

		MenuEvent.menuBtnClick("TOPIC", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 12건"));
		nextPageAfterAFailure(Screens.screen(main), "/api/topic", 12);

		MenuEvent.menuBtnClick("WHOLE_PRECEDENTS", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));
		Screen.idle(1000);
		nextPageAfterAFailure(Screens.screen(main), "/api/whole_list", 13);
	}

	@Test
	public void leavingBeforeTheListArrivesKeepsTheAppRunning() {
		// The 1500 ms delay keeps each list loading when back is pressed, and 2500 ms lets the
		// late answer arrive after the screen is gone.
		for (String[] menu : new String[][] {{"WHOLE_PRECEDENTS", "/api/whole_list"}, {"TOPIC", "/api/topic"}}) {
			Screen.server().delay(menu[1], 1500);
			try {
				CourtMainActivity main = Screens.openMenu(menu[0], menu[1]);
				main.getSupportFragmentManager().popBackStackImmediate();
				Screen.idle(2500);
				assertFalse(main.isFinishing());
			} finally {
				Screen.server().delay(menu[1], 0);
			}
		}
	}

	@Test
	public void nextPageKeepsTheKeywordOfItsSearch() throws Exception {
		View screen = Screens.screen(Screens.openMenu("TOPIC", "/api/topic"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("사기");
		Screens.row(screen.findViewById(R.id.commonList), 9);
		assertTrue(Screen.waitUntil(() -> Screen.server().requests().stream().anyMatch(r -> r.contains("/api/topic?") && r.contains("currentCount=2&")), 10000));
		// Page 2 keeps the keyword of the search that made page 1, not the text now in the box.
		assertTrue(Screen.requested("/api/topic?searchKeyword=" + URLEncoder.encode("대법원", "euc-kr") + "&currentCount=2&"));
	}

	@Test
	public void backFromAnotherMenuListsAgain() {
		CourtMainActivity main = Screens.openMenu("TOPIC", "/api/topic");
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 12건"));
		MenuEvent.menuBtnClick("WHOLE_PRECEDENTS", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));
		Screen.idle(1000);
		MenuEvent.menuBtnClick("ENGLISH", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));

		main.getSupportFragmentManager().popBackStackImmediate();
		// Back returns the court list with a new view; 10 rows means its first page was added
		// once.
		assertTrue(Screen.waitUntil(() -> rows(Screens.screen(main)) == 10, 10000));
		Screen.idle(1000);
		assertEquals(10, rows(Screens.screen(main)));
		// The spinner holds 8 entries again, not a second set.
		assertEquals(8, ((Spinner) Screens.screen(main).findViewById(R.id.commonSearchSpinner)).getCount());

		main.getSupportFragmentManager().popBackStackImmediate();
		assertTrue(Screen.waitUntil(() -> rows(Screens.screen(main)) == 10, 10000));
		Screen.idle(500);
		assertEquals(10, rows(Screens.screen(main)));
	}

	/** Taps the loading row while the next page is on its way: nothing opens. */
	private static void tapLoadingRow(View screen, String path) {
		ListView list = screen.findViewById(R.id.commonList);
		// The 2000 ms delay keeps the footer shown while it is tapped.
		Screen.server().delay(path, 2000);
		try {
			CoreSteps.tapLoadingFooter(list);
			assertNull(Screen.nextStarted());
		} finally {
			Screen.server().delay(path, 0);
		}
		// Waiting out the delayed page keeps its late answer from landing in the next steps.
		Screen.idle(2500);
	}

	/** Starts a new search while page 2 of the first is still on its way; the list then holds only the new rows. */
	private static void searchWhileNextPageLoads(View screen, String path, Runnable search, String count, int expected) {
		ListView list = screen.findViewById(R.id.commonList);
		// The delay keeps page 2 pending while the new search starts.
		Screen.server().delay(path, 1500);
		try {
			Screens.row(list, 9);
			// The new search starts only after the page-2 request has reached the server.
			assertTrue(Screen.waitUntil(() -> Screen.server().requests().stream().anyMatch(r -> r.contains(path) && r.contains("currentCount=2&")), 5000));
			search.run();
		} finally {
			Screen.server().delay(path, 0);
		}
		assertTrue(Screens.waitFor(screen, count));
		// 2000 ms is longer than the 1500 ms delay, so the late page 2 has arrived; expected rows
		// prove it was not added.
		Screen.idle(2000);
		assertEquals(expected, rows(screen));
	}

	/** Page 2 fails once; showing the last row again asks for page 2 again and lists all rows. */
	private static void nextPageAfterAFailure(View screen, String path, int total) {
		ListView list = screen.findViewById(R.id.commonList);
		Screen.server().dropNext(path, 2); // the connection retries a dropped GET once
		try {
			Screens.row(list, 9);
			assertTrue(Screen.waitUntil(() -> Screen.server().requests().stream().anyMatch(r -> r.contains(path) && r.contains("currentCount=2&")), 5000));
			// The pause gives the failed page time to be handled before dropping stops.
			Screen.idle(500);
		} finally {
			Screen.server().dropNext(path, 0);
		}
		// Showing row 0 and then row 9 again makes the list ask for page 2 once more.
		Screens.row(list, 0);
		Screens.row(list, 9);
		assertTrue(Screen.waitUntil(() -> rows(screen) == total, 5000));
	}

	private static int rows(View screen) {
		ListView list = screen.findViewById(R.id.commonList);
		return list.getCount() - list.getFooterViewsCount();
	}
}
