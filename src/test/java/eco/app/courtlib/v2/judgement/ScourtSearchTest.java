/*
 * Drives the Supreme Court judgements screen against the stub server, opening it with
 * Screens.openMenu and then reading texts, scrolling and tapping rows of its expandable points
 * list and its plain full-text list. Each test asserts both on what the screen shows and on the
 * request paths the server recorded, so the query strings in the assertions pin the parameters the
 * app sends. Server delays and dropped responses are always set inside a try block and cleared in
 * its finally block, so later steps see a normal server. Conditions are polled through
 * Screen.waitUntil with a time limit, and fixed idles are used only to let the main looper settle.
 */
package eco.app.courtlib.v2.judgement;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1: the Supreme Court judgements screen (menu SCOURT). */
@RunWith(RobolectricTestRunner.class)
public class ScourtSearchTest {

	@Test
	public void pointsPageExpandAndOpenAFullText() {
		CourtMainActivity main = Screens.openMenu("SCOURT", "/api/substance_list");
		View screen = Screens.screen(main);
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		assertTrue(Screen.texts(screen).contains("통상임금 해당 여부의 판단 기준"));
		ExpandableListView points = screen.findViewById(R.id.commonListPoint);

		// Scrolling to group 9, the last of the first ten, makes the list ask for page 2
		// (currentCount=2, pageCount=10); the thirteen groups are page 1's ten plus page 2's
		// three.
		Screens.row(points, 9);
		assertTrue(Screen.waitUntil(() -> points.getExpandableListAdapter().getGroupCount() == 13, 10000));
		assertTrue(Screen.requested("/api/substance_list?searchKeyword=&searchType=1&currentCount=2&pageCount=10"));

		// Tapping group 0 expands it and fetches its children with seqNo=101 and pageCount=100, so
		// one request brings every child row.
		points.performItemClick(Screens.row(points, 0), 0, 0);
		assertTrue(Screens.waitFor(screen, "임금 등"));
		assertTrue(Screen.requested("/api/substance_detail?seqNo=101&currentCount=1&pageCount=100"));
		// The child's flat index comes from its packed position because expanding shifts the rows:
		// with group 0 open, child 1 sits at flat position 2, after the group row at 0 and child 0
		// at 1.
		int child = points.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		points.performItemClick(Screens.row(points, child), child, 1);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		// Only the start of the detail url is checked, so any parameters after seqNo may vary.
		assertTrue(detail.getStringExtra("url").contains("/api/fulltext_detail?seqNo=2002&"));
	}

	@Test
	public void pointFileDownloads() {
		// Storage permission is granted up front, as the user's answer to the download's prompt.
		Screens.grantStorage();
		View screen = Screens.screen(Screens.openMenu("SCOURT", "/api/substance_list"));
		assertTrue(Screens.waitFor(screen, "부동산 명의신탁약정의 효력"));
		ExpandableListView points = screen.findViewById(R.id.commonListPoint);
		// Row 1 is the second group; its attach button downloads that point's file, seen here as a
		// request for /files/scourt_102.pdf.
		Screens.row(points, 1).findViewById(R.id.attachFileBtn).performClick();
		assertTrue(Screens.downloaded("scourt_102.pdf"));
	}

	@Test
	public void fullTextSearchByCaseNumberOpensAndDownloads() {
		Screens.grantStorage();
		View screen = Screens.screen(Screens.openMenu("SCOURT", "/api/substance_list"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
		// Idling after the spinner change lets its selection callback run before the keyword is
		// typed.
		Screen.idle(200);
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("2023다");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 2건"));
		assertTrue(Screen.texts(screen).contains("2023다302838"));
		assertTrue(Screen.texts(screen).contains("임대차보증금반환"));
		// Spinner choice 2 sends searchType=3 to fulltext_list, so this search moves from the
		// points list to the full-text list.
		assertTrue(Screen.requested("/api/fulltext_list?searchKeyword=2023%B4%D9&searchType=3&currentCount=1"));

		ListView list = screen.findViewById(R.id.commonList);
		Screens.tap(list, 1);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("url").contains("/api/fulltext_detail?seqNo=2004&"));

		// The fullTextList button in row 0 first asks for the file list of seqNo 2001 with guBun=1
		// and then downloads fulltext_2001.pdf.
		Screens.row(list, 0).findViewById(R.id.fullTextList).performClick();
		assertTrue(Screens.downloaded("fulltext_2001.pdf"));
		assertTrue(Screen.requested("/api/communication_file_list?seqNo=2001&guBun=1"));
	}

	@Test
	public void secondGroupOpensWhileTheFirstIsOpen() {
		View screen = Screens.screen(Screens.openMenu("SCOURT", "/api/substance_list"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		ExpandableListView points = screen.findViewById(R.id.commonListPoint);
		points.performItemClick(Screens.row(points, 0), 0, 0);
		assertTrue(Screens.waitFor(screen, "임금 등"));

		// The second group's children are held back 1.5 s so the list is laid out again while they
		// are still on their way.
		Screen.server().delay("/api/substance_detail", 1500);
		try {
			// Group 1's flat position is read after group 0 has expanded, so it lies below group
			// 0's child rows.
			int second = points.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
			points.performItemClick(Screens.row(points, second), second, 1);
			Screens.row(points, 0); // the list is laid out again while the second group's rows are on their way
		} finally {
			Screen.server().delay("/api/substance_detail", 0);
		}
		assertTrue(Screen.waitUntil(() -> points.isGroupExpanded(1), 10000));
		// Opening group 1 collapses group 0, so at most one group is expanded at a time.
		assertFalse(points.isGroupExpanded(0));
		assertTrue(Screen.requested("/api/substance_detail?seqNo=102&"));
	}

	@Test
	public void newSearchWhileTheNextPageLoadsAndAFailedPage() {
		View screen = Screens.screen(Screens.openMenu("SCOURT", "/api/substance_list"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		// Searching with the empty keyword switches to the full-text list, which reports 15
		// results.
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 15건"));
		ListView list = screen.findViewById(R.id.commonList);

		// page 2 fails once (the connection retries a dropped GET once); showing the last row again asks for it again
		Screen.server().dropNext("/api/fulltext_list", 2);
		try {
			Screens.row(list, 9);
			// After the page-2 request is seen, the idle lets the dropped answer and its single
			// retry play out before the drops are cleared.
			assertTrue(Screen.waitUntil(() -> Screen.requested("/api/fulltext_list?searchKeyword=&searchType=1&currentCount=2&"), 10000));
			Screen.idle(500);
		} finally {
			Screen.server().dropNext("/api/fulltext_list", 0);
		}
		// Scrolling to the top and back down to row 9 asks for page 2 again; now it succeeds and
		// the list reaches 15 rows, footer excluded.
		Screens.row(list, 0);
		Screens.row(list, 9);
		assertTrue(Screen.waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 15, 10000));

		// a new search while the next page of the last one is on its way lists only its own rows
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screen.waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 10, 10000));
		// From here page 2 of the empty-keyword search is delayed 1.5 s while a case-number search
		// starts.
		Screen.server().delay("/api/fulltext_list", 1500);
		try {
			Screens.row(list, 9);
			Screen.idle(300);
			((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
			Screen.idle(200);
			((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("2023다");
			screen.findViewById(R.id.commonSearchBtn).performClick();
		} finally {
			Screen.server().delay("/api/fulltext_list", 0);
		}
		assertTrue(Screens.waitFor(screen, "검색건수 : 2건"));
		// Idling 2 s, longer than the 1.5 s delay, lets the late page 2 of the old search arrive;
		// the list must still hold only the new search's two rows.
		Screen.idle(2000);
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
	}

	@Test
	public void backFromAnotherMenuListsThePointsAgain() {
		CourtMainActivity main = Screens.openMenu("SCOURT", "/api/substance_list");
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 13건"));
		// Switching to the TOPIC menu replaces the screen, whose own count is 12.
		MenuEvent.menuBtnClick("TOPIC", main);
		assertTrue(Screens.waitFor(Screens.screen(main), "검색건수 : 12건"));

		// Popping the back stack brings the judgements screen back; it loads only the first page
		// again, ten groups.
		main.getSupportFragmentManager().popBackStackImmediate();
		View screen = Screens.screen(main);
		assertTrue(Screens.waitFor(screen, "통상임금 해당 여부의 판단 기준"));
		Screen.idle(500);
		assertEquals(10, ((ExpandableListView) screen.findViewById(R.id.commonListPoint)).getExpandableListAdapter().getGroupCount());
	}
}
