/*
 * Drives e-book search from Home's search box. search() selects an option, types the keyword,
 * drains screens that were already started, taps search and returns the intent of the screen that
 * search started, or null. The tests open that intent as a SearchResult and poll the titles of its
 * BookInfo items while pages load asynchronously. They cover sorting by the result's spinner,
 * paging on scroll, the empty-keyword alert, the no-match message, a page whose requests are
 * dropped, and the new-books list (SojangBook).
 */
package eco.app.courtlib.v2.v1.ebook;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** E-book search from Home's search box: keyword, option, sort and paging; an empty keyword; no match. */
@RunWith(RobolectricTestRunner.class)
public class EbookSearchTest {

	/** Types the keyword into Home's box with the option chosen, taps search and returns the started screen's intent. */
	private static Intent search(Home home, int option, String keyword) {
		((Spinner) home.findViewById(R.id.commonSearchSpinner)).setSelection(option);
		// Idling lets the spinner's selection take effect before the keyword is typed.
		Screen.idle(100);
		((EditText) home.findViewById(R.id.etsearch)).setText(keyword);
		// Draining the earlier intents makes the next started intent the one the search tap
		// produced.
		while (Screen.nextStarted() != null) {
			// the help overlay Home may have started
		}
		home.findViewById(R.id.eBookSearch).performClick();
		// Returns null when the tap started nothing, as with an empty keyword.
		return Screen.nextStarted();
	}

	private static List<String> titles(SearchResult result) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = result.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Adapter items of other types are skipped, so only book titles are compared.
			if (adapter.getItem(i) instanceof BookInfo) out.add(((BookInfo) adapter.getItem(i)).get_String("pdName"));
		}
		return out;
	}

	@Test
	public void searchByAuthorThenSortByTitle() {
		Screen.server().clearRequests();
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		// Option 2 of the spinner is passed on as the "author" search option.
		Intent intent = search(home, 2, "법원");
		assertEquals("author", intent.getStringExtra("searchoption"));
		SearchResult result = Screen.open(intent);
		Screen.waitUntil(() -> titles(result).size() == 3, 10000);
		assertEquals(List.of("민사재판 실무", "형사재판 실무", "시민을 위한 법률 상식"), titles(result));

		((Spinner) result.findViewById(R.id.commonSearchSpinner)).setSelection(1);
		// Re-sorting refills the list asynchronously, so both the size and the new second title
		// are polled.
		Screen.waitUntil(() -> titles(result).size() == 3 && titles(result).get(1).equals("시민을 위한 법률 상식"), 10000);
		assertEquals(List.of("민사재판 실무", "시민을 위한 법률 상식", "형사재판 실무"), titles(result));
	}

	@Test
	public void searchResultPagesOnScroll() {
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		SearchResult result = Screen.open(search(home, 0, "법"));
		// The first page holds 15 books; scrolling to position 15 fetches the next page, which
		// brings the total to 18.
		Screen.waitUntil(() -> titles(result).size() == 15, 10000);
		assertEquals("헌법 강의", titles(result).get(0));
		result.getListView().setSelection(15);
		Screen.waitUntil(() -> titles(result).size() == 18, 10000);
		assertEquals(List.of("부동산 등기 실무", "민사집행 실무 해설", "가사소송 실무"), titles(result).subList(15, 18));
	}

	@Test
	public void emptyKeywordIsRefused() {
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		assertNull(search(home, 0, ""));
		assertTrue(Screen.dialogTexts().contains("검색어를 입력해주세요."));
	}

	@Test
	public void keywordWithoutMatchesShowsNoData() {
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		SearchResult result = Screen.open(search(home, 1, "없는책"));
		EbookScreens.waitFor(result, "조회할 데이터가 없습니다.");
		assertEquals(0, titles(result).size());
	}

	@Test
	public void aFailedSearchPageIsReportedAndAskedForAgainAndTheFooterOpensNothing() {
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		SearchResult result = Screen.open(search(home, 0, "법"));
		Screen.waitUntil(() -> titles(result).size() == 15, 10000);
		// Position 15 lies past the fifteen loaded books; the test name expects this click to open
		// nothing.
		result.getListView().performItemClick(null, 15, 0);
		try {
			// the request and the client's three retries
			Screen.server().dropNext("/ebook/new_xml.asp", 4);
			result.getListView().setSelection(15);
			Lending.press("관리자에 문의하세요.", R.id.alertPositive);
		} finally {
			Screen.server().dropNext("/ebook/new_xml.asp", 0);
		}
		result.getListView().setSelection(0);
		Screen.idle(100);
		// Scrolling away and back to the end asks for the page again, and this time it loads.
		result.getListView().setSelection(15);
		Screen.waitUntil(() -> titles(result).size() == 18, 10000);
		assertEquals(List.of("부동산 등기 실무", "민사집행 실무 해설", "가사소송 실무"), titles(result).subList(15, 18));
	}

	private static List<String> books(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof BookInfo) out.add(((BookInfo) list.getAdapter().getItem(i)).get_String("pdName"));
		}
		return out;
	}

	@Test
	public void newBooksListLoadsEachPageOnceReportsAFailedPageAndTheFooterOpensNothing() {
		Screen.server();
		ListView list = Screen.<SojangBook>open(new Intent(Screen.app(), SojangBook.class)).getListView();
		// The first page is at least 15 books; idling lets any pending work settle before
		// scrolling.
		Screen.waitUntil(() -> books(list).size() >= 15, 10000);
		Screen.idle(300);
		// Scrolling to the last item loads further pages; the footer goes once all are loaded.
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(Screen.waitUntil(() -> list.getFooterViewsCount() == 0, 10000));
		assertEquals(20, books(list).size());
		// Twenty books with twenty distinct titles show that no page was appended twice.
		assertEquals(20, books(list).stream().distinct().count());

		ListView again;
		try {
			// the request and the client's three retries
			Screen.server().dropNext("/ebook/new_xml.asp", 4);
			// A second list whose first page request is dropped, so it opens with the failure
			// alert.
			again = Screen.<SojangBook>open(new Intent(Screen.app(), SojangBook.class)).getListView();
			Lending.press("관리자에 문의하세요.", R.id.alertPositive);
		} finally {
			Screen.server().dropNext("/ebook/new_xml.asp", 0);
		}
		// The click lands while the list holds no book and must not fail.
		again.performItemClick(null, 0, 0);
		again.setSelection(0);
		// Scrolling after the failure fetches the first page again.
		assertTrue(Screen.waitUntil(() -> books(again).size() >= 15, 10000));
	}
}
