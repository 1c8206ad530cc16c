/*
 * Tests the precedent search screen through the LibrarySteps helpers, reading the queries the stub
 * server recorded for /api/precedents through asked and lastAsked. The tests cover the first load,
 * paging to 15 rows and opening a row; the quick-search types, the sort spinner and the
 * detail-search form with a court; an empty keyword and a date range the server refuses; and the
 * loading row, a failed page, a search that overtakes a page and the return from another menu.
 * Server delays and drops are set in try blocks and cleared in finally.
 */
package eco.app.courtlib.v2.precedent;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.LibrarySteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import static eco.app.courtlib.v2.LibrarySteps.asked;
import static eco.app.courtlib.v2.LibrarySteps.lastAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P1: precedent search (menu PRECEDENTS) and its detail-search form. */
@RunWith(RobolectricTestRunner.class)
public class PrecedentsTest {

	private static final String PATH = "/api/precedents";

	@Test
	public void firstListOnceThenNextPageAndOpen() {
		CourtMainActivity main = LibrarySteps.openMenu("PRECEDENTS", PATH);
		ListView list = main.findViewById(R.id.commonList);

		assertTrue(Screen.texts(main).contains("검색건수 : 15건"));
		// The first list asks with the keyword * and sortOption=1 without the user searching.
		assertTrue(lastAsked(PATH).contains("searchKeyword=*&") && lastAsked(PATH).contains("sortOption=1&"));
		assertEquals("2021다245412", LibrarySteps.text(list, 0, R.id.caseNum));

		LibrarySteps.scrollToEnd(list);
		Screen.waitUntil(() -> lastAsked(PATH).contains("currentCount=2&"), 10000);
		LibrarySteps.settle();
		// Paging must not repeat the first page: exactly one request carried currentCount=1.
		assertEquals("page 1 asked once", 1, asked(PATH).stream().filter(r -> r.contains("currentCount=1&")).count());
		// Fifteen rows are page 1's ten plus page 2's five.
		assertEquals(15, LibrarySteps.rows(list));

		LibrarySteps.tapRow(list, 0);
		Intent open = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		// The row opens the detail page for seqNo 101 with its case title as detailTitle.
		assertEquals("https://localhost:18443/page/precedent?seqNo=101", open.getStringExtra("url"));
		assertEquals("손해배상(기)", open.getStringExtra("detailTitle"));
	}

	@Test
	public void quickSearchBySortAndDetailSearchWithCourt() {
		CourtMainActivity main = LibrarySteps.openMenu("PRECEDENTS", PATH);
		// Spinner choice 3 searches by pronounce date, sent as pronounceDate.
		LibrarySteps.select(main.findViewById(R.id.commonSearchSpinner), 3);
		((EditText) main.findViewById(R.id.commonSearchEditText)).setText("20230831");
		main.findViewById(R.id.commonSearchBtn).performClick();
		// waitFor takes the expected number of list requests, here the second one.
		LibrarySteps.waitFor(PATH, 2);
		assertTrue(lastAsked(PATH).contains("pronounceDate=20230831&"));
		assertTrue(Screen.texts(main).contains("2021두52839"));
		assertTrue(Screen.texts(main).contains("검색건수 : 1건"));

		// Sort choice 2 is sent as sortOption=3 and restarts the list at page 1.
		LibrarySteps.select(main.findViewById(R.id.sortSpinner), 2);
		LibrarySteps.waitFor(PATH, 3);
		assertTrue(lastAsked(PATH).contains("sortOption=3&") && lastAsked(PATH).contains("currentCount=1&"));

		main.findViewById(R.id.detailBtn).performClick();
		Activity form = LibrarySteps.detailSearch(main, f -> {
			// The court spinner fills asynchronously; it is waited on until it holds 8 entries
			// before choice 1 is picked.
			Screen.waitUntil(() -> ((Spinner) f.findViewById(R.id.courtNameSpinner)).getCount() == 8, 5000);
			LibrarySteps.select(f.findViewById(R.id.courtNameSpinner), 1);
			((EditText) f.findViewById(R.id.commonSearchEditText)).setText("손해배상");
		}, R.id.searchBtn);
		assertTrue(form.isFinishing());
		LibrarySteps.waitFor(PATH, 4);
		String sent = lastAsked(PATH);
		// The form's search carries the chosen court and an empty pronounceDate, so the earlier
		// date search does not leak into it.
		assertTrue(sent, sent.contains("searchKeyword=손해배상&") && sent.contains("courtName=대법원&")
				&& sent.contains("pronounceDate=&"));
		assertTrue(Screen.texts(main).contains("검색건수 : 2건"));
		assertTrue(Screen.texts(main).contains("2018다286550"));
	}

	@Test
	public void emptyKeywordAndServerRefusal() {
		CourtMainActivity main = LibrarySteps.openMenu("PRECEDENTS", PATH);
		// The keyword field is still empty, so the search shows the no-keyword dialog and the
		// opening list stays the only request.
		main.findViewById(R.id.commonSearchBtn).performClick();
		LibrarySteps.settle();
		assertTrue(Screen.dialogTexts().contains(main.getString(R.string.msg_no_keyword)));
		assertEquals(1, asked(PATH).size());

		main.findViewById(R.id.detailBtn).performClick();
		// An end date before the start date is sent to the server, which refuses it with a
		// message.
		LibrarySteps.detailSearch(main, f -> {
			((EditText) f.findViewById(R.id.startDate)).setText("20230901");
			((EditText) f.findViewById(R.id.endDate)).setText("20230801");
		}, R.id.searchBtn);
		LibrarySteps.waitFor(PATH, 2);
		assertTrue(Screen.dialogTexts().contains("선고일자의 종료일자가 시작일자보다 빠릅니다."));
		// The refusal must not replace the shown list with a zero count.
		assertFalse(Screen.texts(main).contains("검색건수 : 0건"));
	}

	@Test
	public void loadingRowFailedPageNewSearchAndBack() {
		CourtMainActivity main = LibrarySteps.openMenu("PRECEDENTS", PATH);
		ListView list = main.findViewById(R.id.commonList);

		// a tap on the loading row while page 2 is on its way opens nothing
		Screen.server().delay(PATH, 1500);
		try {
			LibrarySteps.scrollToEnd(list);
			// The last position is the loading row; tapping it while page 2 is delayed must start
			// nothing.
			CoreSteps.tapRow(list, list.getCount() - 1);
			assertNull(Screen.nextStarted());
		} finally {
			Screen.server().delay(PATH, 0);
		}
		assertTrue(Screen.waitUntil(() -> LibrarySteps.rows(list) == 15, 10000));

		// page 2 of a new search fails once (the connection retries a dropped GET once); the last row asks for it again
		((EditText) main.findViewById(R.id.commonSearchEditText)).setText("*");
		main.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screen.waitUntil(() -> LibrarySteps.rows(list) == 10, 10000));
		// The request and its one retry are both dropped, so page 2 fails.
		Screen.server().dropNext(PATH, 2);
		try {
			LibrarySteps.scrollToEnd(list);
			// The idle lets the failed page 2 finish before drops are cleared.
			Screen.idle(1500);
		} finally {
			Screen.server().dropNext(PATH, 0);
		}
		// Scrolling to the top and back to the end asks for page 2 again, which now succeeds.
		list.setSelection(0);
		LibrarySteps.settle();
		LibrarySteps.scrollToEnd(list);
		assertTrue(Screen.waitUntil(() -> LibrarySteps.rows(list) == 15, 10000));

		// a new search while page 2 is on its way lists only its own rows
		main.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screen.waitUntil(() -> LibrarySteps.rows(list) == 10, 10000));
		// Page 2 is delayed while a date search is started over it.
		Screen.server().delay(PATH, 1500);
		try {
			LibrarySteps.scrollToEnd(list);
			LibrarySteps.select(main.findViewById(R.id.commonSearchSpinner), 3);
			((EditText) main.findViewById(R.id.commonSearchEditText)).setText("20230831");
			main.findViewById(R.id.commonSearchBtn).performClick();
		} finally {
			Screen.server().delay(PATH, 0);
		}
		assertTrue(Screen.waitUntil(() -> Screen.texts(main).contains("검색건수 : 1건"), 10000));
		// Idling past the delay lets the old page 2 arrive; the list must keep only the date
		// search's single row.
		Screen.idle(2000);
		assertEquals(1, LibrarySteps.rows(list));

		// back from another menu, the list is there again from its first page
		MenuEvent.menuBtnClick("TOPIC", main);
		// The TOPIC screen is allowed to ask for its list before going back.
		Screen.waitUntil(() -> Screen.requested("/api/topic"), 10000);
		LibrarySteps.settle();
		main.getSupportFragmentManager().popBackStackImmediate();
		// The list is looked up again because the screen's views are rebuilt on return.
		ListView again = main.findViewById(R.id.commonList);
		assertTrue(Screen.waitUntil(() -> again.getAdapter() != null && LibrarySteps.rows(again) > 0, 10000));
		Screen.idle(1000);
		// The rebuilt list shows one row, matching the last search, not the default fifteen.
		assertEquals(1, LibrarySteps.rows(again));
	}
}
