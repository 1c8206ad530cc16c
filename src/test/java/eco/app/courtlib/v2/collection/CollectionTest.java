/*
 * Drives the holdings search and new-arrival screens through their real activities against the
 * stub server, checking both the query strings the app sends and what the lists then show. Each
 * test starts from Screen.startApp, which returns only after the home lists have loaded, so the
 * request count for a path taken before an action is the baseline the test waits past.
 * Screen.nextStarted pops the queue of started intents, and a call whose result is thrown away
 * clears that queue before a click, so the next call returns what that click started.
 */
package eco.app.courtlib.v2.collection;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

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

import static eco.app.courtlib.v2.LibrarySteps.lastAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C1: holdings search (home lists and search box, menu POSSESSION) and C2: new arrivals (menu NEW_ARRIVAL), with their detail forms. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/**
	 * These are the request paths whose recorded requests the tests count and read back, with the
	 * query string following the path.
	 */
	private static final String HOLDINGS = "/api/possess_search";
	private static final String ARRIVALS = "/api/new_arrival";

	@Test
	public void homeListsThenSearchBoxDetailSearchAndOpen() {
		// The home screen's own loads are a publication list with an empty keyword and the first
		// new-arrival page, but no holdings request, so the first keyword search is holdings
		// request number one.
		CourtMainActivity main = Screen.startApp();
		assertTrue(lastAsked("/api/lib_publication").contains("searchKeyword=&currentCount=1&pageCount=10&"));
		assertTrue(lastAsked(ARRIVALS).contains("firstSearch=Y"));
		assertTrue(Screen.texts(main).containsAll(Arrays.asList("사법논집", "제75집", "대법원판례집 제71권 민사편", "민법주해 제1권")));

		EditText box = main.findViewById(R.id.commonSearchEditText);
		// The keyboard's search action on the box sends the query, and the test then waits until
		// the first holdings request is recorded.
		box.setText("대법원");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		LibrarySteps.waitFor(HOLDINGS, 1);
		assertTrue(lastAsked(HOLDINGS).contains("searchKeyword=대법원&"));
		// For this keyword the stub returns five holdings, shown as a count line and as rows of
		// title / author.
		assertTrue(Screen.texts(main).contains("검색건수 : 5건"));
		assertTrue(Screen.texts(main).contains("대법원판례집 제71권 민사편 / 대법원"));

		// This clears any started intent already queued, so the intent the detail button starts is
		// the next one read.
		Screen.nextStarted();
		main.findViewById(R.id.detailBtn).performClick();
		// The form is filled with position 1 in each of its three spinners, a keyword and a
		// single-year range, then its search button is pressed.
		Activity form = LibrarySteps.detailSearch(main, f -> {
			LibrarySteps.select(f.findViewById(R.id.searchIndex), 1);
			LibrarySteps.select(f.findViewById(R.id.pubLanguage), 1);
			LibrarySteps.select(f.findViewById(R.id.contentType), 1);
			((EditText) f.findViewById(R.id.searchKeyword)).setText("법");
			((EditText) f.findViewById(R.id.pubStartYear)).setText("2023");
			((EditText) f.findViewById(R.id.pubEndYear)).setText("2023");
		}, R.id.searchButton);
		// An accepted form finishes itself, and the search it sends is the second holdings
		// request.
		assertTrue(form.isFinishing());
		LibrarySteps.waitFor(HOLDINGS, 2);
		String sent = lastAsked(HOLDINGS);
		// Spinner position 1 arrives as value 1 for language, collection and search type, and the
		// years arrive as startPubyear and finishPubyear.
		assertTrue(sent, sent.contains("searchKeyword=법&currentCount=1&") && sent.contains("startPubyear=2023&finishPubyear=2023&")
				&& sent.contains("searchLang=1&collection=1&searchType=1&"));
		assertTrue(Screen.texts(main).contains("검색건수 : 4건"));

		ListView list = main.findViewById(R.id.commonList);
		// Row 0 of the narrowed four-result list is tapped, and the detail screen must get the
		// holding page for seqNo=604 along with the list's menu id.
		assertEquals("형법각론 / 이재상", LibrarySteps.text(list, 0, R.id.possessTitle));
		LibrarySteps.tapRow(list, 0);
		Intent open = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/holding?seqNo=604", open.getStringExtra("url"));
		assertEquals("POSSESSION", open.getStringExtra("menuId"));
	}

	@Test
	public void emptyKeywordRefusedByServerAndByTheList() {
		CourtMainActivity main = Screen.startApp();
		((EditText) main.findViewById(R.id.commonSearchEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		LibrarySteps.waitFor(HOLDINGS, 1);
		assertTrue(lastAsked(HOLDINGS).contains("searchKeyword=&"));
		assertTrue(Screen.texts(main).contains("검색 결과가 없습니다."));
		assertFalse(main.isFinishing());

		// The search button refuses an empty box with a dialog and sends nothing, so there is
		// still exactly one holdings request.
		main.findViewById(R.id.commonSearchBtn).performClick();
		LibrarySteps.settle();
		assertTrue(Screen.dialogTexts().contains(main.getString(R.string.msg_no_keyword)));
		assertEquals(1, LibrarySteps.asked(HOLDINGS).size());
	}

	@Test
	public void newArrivalsFirstListNextPageDetailSearchAndOpen() {
		CourtMainActivity main = Screen.startApp();
		Screen.nextStarted();
		// The new-arrival requests made by the home screen are the baseline, and opening the menu
		// must add exactly one more.
		int home = LibrarySteps.asked(ARRIVALS).size();
		MenuEvent.menuBtnClick("NEW_ARRIVAL", main);
		Activity arrivals = Screen.open(Screen.nextStarted());
		LibrarySteps.waitFor(ARRIVALS, home + 1);
		assertTrue(lastAsked(ARRIVALS).contains("firstSearch=Y"));
		assertTrue(Screen.texts(arrivals).contains("검색건수 : 16건"));
		ListView list = arrivals.findViewById(R.id.commonList);
		assertEquals("대법원판례집 제71권 민사편", LibrarySteps.text(list, 0, R.id.newArrivalTitle));
		// Scrolling to the end asks for the next page with currentCount=2, after which the list
		// holds all 16 rows that the count line announced.
		LibrarySteps.scrollToEnd(list);
		Screen.waitUntil(() -> lastAsked(ARRIVALS).contains("currentCount=2&"), 10000);
		LibrarySteps.settle();
		assertEquals(16, LibrarySteps.rows(list));

		// This form takes full dates, sent as startDate and endDate with firstSearch=N. The query
		// also carries collection=01 after content type position 1 is chosen.
		arrivals.findViewById(R.id.detailBtn).performClick();
		Activity form = LibrarySteps.detailSearch(arrivals, f -> {
			LibrarySteps.select(f.findViewById(R.id.contentTypeSpinner), 1);
			((EditText) f.findViewById(R.id.pubStartYear)).setText("20231001");
			((EditText) f.findViewById(R.id.pubEndYear)).setText("20231231");
		}, R.id.searchBtn);
		assertTrue(form.isFinishing());
		Screen.waitUntil(() -> lastAsked(ARRIVALS).contains("firstSearch=N"), 10000);
		LibrarySteps.settle();
		String sent = lastAsked(ARRIVALS);
		assertTrue(sent, sent.contains("startDate=20231001&endDate=20231231&currentCount=1&")
				&& sent.contains("searchLang=1&collection=01&"));
		assertTrue(Screen.texts(arrivals).contains("검색건수 : 5건"));

		// The narrowed results replace the list, so the list is moved back to the top before row 0
		// is read and tapped.
		list.setSelection(0);
		LibrarySteps.settle();
		assertEquals("형법각론", LibrarySteps.text(list, 0, R.id.newArrivalTitle));
		LibrarySteps.tapRow(list, 0);
		Intent open = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/holding?seqNo=604", open.getStringExtra("url"));
		assertEquals("NEW_ARRIVAL", open.getStringExtra("menuId"));
	}

	@Test
	public void newArrivalFormRefusesEndDateBeforeStart() {
		CourtMainActivity main = Screen.startApp();
		Screen.nextStarted();
		int home = LibrarySteps.asked(ARRIVALS).size();
		MenuEvent.menuBtnClick("NEW_ARRIVAL", main);
		Activity arrivals = Screen.open(Screen.nextStarted());
		LibrarySteps.waitFor(ARRIVALS, home + 1);
		arrivals.findViewById(R.id.detailBtn).performClick();
		// An end date earlier than the start date is refused on the form itself: the form stays
		// open, shows the error dialog, and no request follows the menu's first one.
		Activity form = LibrarySteps.detailSearch(arrivals, f -> {
			((EditText) f.findViewById(R.id.pubStartYear)).setText("20231231");
			((EditText) f.findViewById(R.id.pubEndYear)).setText("20231201");
		}, R.id.searchBtn);
		assertFalse(form.isFinishing());
		assertTrue(Screen.dialogTexts().contains(form.getString(R.string.msg_end_date_bigger_start_date)));
		assertEquals(home + 1, LibrarySteps.asked(ARRIVALS).size());
	}

	@Test
	public void loadingFooterTapOpensNothing() {
		CourtMainActivity main = Screen.startApp();
		EditText box = main.findViewById(R.id.commonSearchEditText);
		box.setText("법");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		LibrarySteps.waitFor(HOLDINGS, 1);
		// This keyword gives 11 results, so the list ends with a loading footer, and tapping that
		// footer must start no screen.
		assertTrue(Screen.texts(main).contains("검색건수 : 11건"));
		Screen.nextStarted();
		CoreSteps.tapLoadingFooter(main.findViewById(R.id.commonList));
		assertNull(Screen.nextStarted());

		// The same footer check runs on the new-arrival list.
		int home = LibrarySteps.asked(ARRIVALS).size();
		MenuEvent.menuBtnClick("NEW_ARRIVAL", main);
		Activity arrivals = Screen.open(Screen.nextStarted());
		LibrarySteps.waitFor(ARRIVALS, home + 1);
		CoreSteps.tapLoadingFooter(arrivals.findViewById(R.id.commonList));
		assertNull(Screen.nextStarted());
	}
}
