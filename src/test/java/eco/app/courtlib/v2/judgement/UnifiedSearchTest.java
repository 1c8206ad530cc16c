/*
 * Exercises the unified search screen, which opens without asking the server (openMenu gets a null
 * path) and searches only when its search button or the detail-search form sends a query. The
 * private search helper sets the type spinner and keyword and clicks search; detailSearch fills
 * DetailSearchActivity, checks that it finishes and feeds its result back to the main activity
 * through receiveResult. Assertions pair the rows shown with the query strings the stub server
 * recorded, the keyword in its EUC-KR percent-encoded form. Delays and dropped responses are
 * always cleared in finally blocks, and rows counts result rows without the loading footer.
 */
package eco.app.courtlib.v2.judgement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import courtlib.server.StubServer;
import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.activity.CommonFileListActivity;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.DetailSearchActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.judgement.activity.UnifiedSearchListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the unified search (menu UNIFIED_SEARCH) and its detail-search form. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedSearchTest {

	@Test
	public void searchByKeywordAndTypeOpensFileListOrDetail() throws Exception {
		// With a null list path, openMenu idles 500 ms instead of waiting for a request.
		View screen = Screens.screen(Screens.openMenu("UNIFIED_SEARCH", null));
		search(screen, 1, "2024년");
		assertTrue(Screens.waitFor(screen, "검색건수 : 7건"));
		assertTrue(Screen.texts(screen).contains("판례공보 2024년 4월 1일자"));
		// Type 1 is sent as searchType=02 with sortOption=4, and the keyword is compared EUC-KR
		// encoded as the app sends it.
		assertTrue(Screen.requested("/api/unified_search?searchKeyword=" + URLEncoder.encode("2024년", "euc-kr") + "&searchType=02&sortOption=4&currentCount=1"));
		// Row 0 of this result is a gazette issue, so tapping it opens the file-list activity
		// rather than a detail page.
		Screens.tap(screen.findViewById(R.id.commonList), 0);
		Intent files = Screen.nextStarted();
		assertEquals(CommonFileListActivity.class.getName(), files.getComponent().getClassName());
		// Screen.open starts the captured intent so the file list's own request for seqNo 301 with
		// guBun=0 can be checked.
		Activity fileList = Screen.open(files);
		assertTrue(Screen.waitUntil(() -> Screen.texts(fileList).contains("gazette_683.pdf"), 10000));
		assertTrue(Screen.requested("/downfiles.jsp?seqNo=301&guBun=0"));

		// Type 2 with this keyword returns two full-text rows; tapping one opens the detail page.
		search(screen, 2, "임금");
		assertTrue(Screens.waitFor(screen, "검색건수 : 2건"));
		Screens.tap(screen.findViewById(R.id.commonList), 0);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		// Here the url is compared whole, so the detail url carries no parameter after seqNo.
		assertEquals(StubServer.HOME + "/api/fulltext_detail?seqNo=2001", detail.getStringExtra("url"));
	}

	@Test
	public void emptyKeywordAsksForOneWithoutSearching() {
		View screen = Screens.screen(Screens.openMenu("UNIFIED_SEARCH", null));
		// An empty keyword with type 0 must show the prompt dialog and send no unified_search
		// request at all.
		search(screen, 0, "");
		assertTrue(Screen.dialogTexts().contains("검색어를 입력하세요."));
		assertFalse(Screen.requested("/api/unified_search"));
	}

	@Test
	public void detailFormReturnsItsFieldsAndTheListSearchesWithThem() {
		CourtMainActivity main = Screens.openMenu("UNIFIED_SEARCH", null);
		View screen = Screens.screen(main);
		detailSearch(main, "손해배상", "2023", "2023");
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		assertTrue(Screen.texts(screen).contains("권리금 손해배상 (2022다260586)"));
		// The form's years reach the list request as startYear and endYear, with searchType=0 and
		// sortOption=4 on page 1.
		assertTrue(Screen.server().requests().stream().anyMatch(r -> r.contains("searchType=0&sortOption=4&currentCount=1&pageCount=10&startYear=2023&endYear=2023")));
	}

	@Test
	public void serverRefusalIsShownAndTheMainScreenStays() {
		CourtMainActivity main = Screens.openMenu("UNIFIED_SEARCH", null);
		// A start year after the end year is sent anyway; the refusal text comes back from the
		// server and is shown in a dialog.
		detailSearch(main, "손해배상", "2024", "2020");
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("시작연도가 종료연도보다 늦습니다."), 10000));
		// Confirming the dialog must leave the main activity running.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		Screen.idle(200);
		assertFalse(main.isFinishing());
	}

	@Test
	public void loadingRowFailedPageAndNewSearchWhileAPageLoads() {
		View screen = Screens.screen(Screens.openMenu("UNIFIED_SEARCH", null));
		// The keyword * lists 41 results, ten per page.
		search(screen, 0, "*");
		assertTrue(Screens.waitFor(screen, "검색건수 : 41건"));
		ListView list = screen.findViewById(R.id.commonList);

		// page 2 fails once (the connection retries a dropped GET once); showing the last row again asks for
		// page 2 again, whose rows are gazette issues, not the Supreme Court judgements of page 3
		Screen.server().dropNext("/api/unified_search", 2);
		try {
			Screens.row(list, 9);
			// Any request for currentCount=2 is enough, whatever its other parameters.
			assertTrue(Screen.waitUntil(() -> Screen.server().requests().stream().anyMatch(r -> r.contains("/api/unified_search?") && r.contains("currentCount=2&")), 10000));
			Screen.idle(500);
		} finally {
			Screen.server().dropNext("/api/unified_search", 0);
		}
		Screens.row(list, 0);
		Screens.row(list, 9);
		// At least 20 rather than exactly 20, since the scroll may already have started page 3.
		assertTrue(Screen.waitUntil(() -> rows(list) >= 20, 10000));
		// Row 10, the first of page 2, must show gazette text, proving the retried page 2 filled
		// the gap instead of page 3.
		assertTrue(Screen.texts(Screens.row(list, 10)).contains("공보"));

		// a tap on the loading row while the next page is on its way opens nothing
		Screen.server().delay("/api/unified_search", 1500);
		try {
			// While page 2 or 3 is delayed, tapping the loading footer must start no activity.
			CoreSteps.tapLoadingFooter(list);
			assertNull(Screen.nextStarted());
		} finally {
			Screen.server().delay("/api/unified_search", 0);
		}
		assertTrue(Screen.waitUntil(() -> rows(list) >= 30, 10000));
		Screen.idle(500);

		// a new search while page 2 of the last one is on its way lists only its own rows
		Screens.row(list, 0);
		search(screen, 0, "*");
		// Exactly 10 rows: the new search starts again from its first page.
		assertTrue(Screen.waitUntil(() -> rows(list) == 10, 10000));
		Screen.idle(500);
		Screen.server().delay("/api/unified_search", 1500);
		try {
			Screens.row(list, 9);
			Screen.idle(300);
			search(screen, 2, "임금");
		} finally {
			Screen.server().delay("/api/unified_search", 0);
		}
		assertTrue(Screens.waitFor(screen, "검색건수 : 2건"));
		// Idling 2 s past the 1.5 s delay lets the old search's late page arrive; it must not be
		// added to the two new rows.
		Screen.idle(2000);
		assertEquals(2, rows(list));
	}

	@Test
	public void resultScreenShowsAFailedSearch() {
		// The bundle mirrors what the detail form returns: keyword, a checkList of type codes and
		// an empty year range.
		Bundle param = new Bundle();
		param.putString("searchKeyword", "임금");
		param.putStringArrayList("checkList", new ArrayList<>(Arrays.asList("03")));
		param.putString("yearStart", "");
		param.putString("yearEnd", "");
		Intent intent = new Intent(Screen.app(), UnifiedSearchListActivity.class).putExtra("param", param);
		// Both the request and its one retry are dropped, so the search fails outright.
		Screen.server().dropNext("/api/unified_search", 2); // the connection retries a dropped GET once
		try {
			Activity list = Screen.open(intent);
			// The failure shows the cannot-communicate message from the app's strings.
			assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains(list.getString(R.string.msg_homepage_can_not_communication)), 10000));
		} finally {
			Screen.server().dropNext("/api/unified_search", 0);
		}
	}

	/**
	 * The loading footer, while shown, is counted by getCount, so it is subtracted.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/**
	 * Idling after the spinner change lets its selection listener run before the keyword and
	 * click; the last idle lets the click's work start.
	 */
	private static void search(View screen, int type, String keyword) {
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(type);
		Screen.idle(200);
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText(keyword);
		screen.findViewById(R.id.commonSearchBtn).performClick();
		Screen.idle(200);
	}

	/** Fills the detail-search form as the user does and hands its result back to the list. */
	private static void detailSearch(CourtMainActivity main, String keyword, String startYear, String endYear) {
		// The detail button must start DetailSearchActivity with the menu name, which the form
		// uses to know who asked.
		Screens.screen(main).findViewById(R.id.detailBtn).performClick();
		Intent started = Screen.nextStarted();
		assertEquals(DetailSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("UNIFIED_SEARCH", started.getStringExtra("menu"));
		Activity form = Screen.open(started);
		((EditText) form.findViewById(R.id.searchKeyword)).setText(keyword);
		((EditText) form.findViewById(R.id.pubStartYear)).setText(startYear);
		((EditText) form.findViewById(R.id.pubEndYear)).setText(endYear);
		form.findViewById(R.id.searchButton).performClick();
		// Clicking search must finish the form; its result code and intent are read from its
		// shadow and handed to the main activity as a returned result.
		assertTrue(form.isFinishing());
		ShadowActivity result = shadowOf(form);
		shadowOf(main).receiveResult(started, result.getResultCode(), result.getResultIntent());
	}
}
