/*
 * Robolectric tests drive the academy-search and symposium-schedule menus of the main activity
 * against the stub server. They check the first page, paging through the loading footer, the
 * spinner plus keyword search, and the detail screens. Each test opens a menu with
 * CoreSteps.openMenu, takes the shown fragment's view, and asserts on visible texts and on the
 * request paths the server recorded, so every Screen.requested check comes after the action that
 * should cause it. The helper searchWhilePageTwoLoads makes a page-two answer arrive after a new
 * search has started, then checks the list shows only that search's rows.
 */
package eco.app.courtlib.v2.society;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.society.activity.AcademyDetailActivity;
import eco.app.courtlib.v2.society.activity.SymposiumDetailActivity;

import static eco.app.courtlib.v2.CoreSteps.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Academic societies and the symposium schedule. */
@RunWith(RobolectricTestRunner.class)
public class SocietyTest {

	@Test
	public void academiesByFieldAndKeywordThenDetailAndHomepage() throws Exception {
		CourtMainActivity main = CoreSteps.openMenu("ACADEMY_SEARCH", "/api/academy_list?searchKeyword=&currentCount=1&pageCount=10&instDirNo=ALL");
		View screen = CoreSteps.shown(main).getView();
		ListView list = screen.findViewById(R.id.commonList);
		// Lets the first page's answer be bound before the texts are read.
		CoreSteps.settle();
		assertTrue(Screen.texts(screen).containsAll(List.of("검색건수 : 13건", "한국공법학회", "공법", "대한민국")));
		// Tapping the footer must load more rather than open a detail screen, hence the null
		// next-started check; 13 rows are the 10 of page one (pageCount=10) plus the 3 left on
		// page two.
		CoreSteps.tapLoadingFooter(list);
		assertNull(Screen.nextStarted());
		Screen.waitUntil(() -> list.getAdapter().getCount() == 13, 5000);
		// Page two keeps the same keyword, size and field and only raises currentCount from 1 to
		// 2.
		assertTrue(Screen.requested("/api/academy_list?searchKeyword=&currentCount=2&pageCount=10&instDirNo=ALL"));

		// field 형사법 (third in the list) and a keyword
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(3);
		// Lets the selection take effect before the search, so the search request carries
		// instDirNo=3.
		CoreSteps.settle();
		search(screen, "소송");
		// The keyword goes out EUC-KR encoded, and a new search starts again at currentCount=1.
		assertTrue(Screen.requested("/api/academy_list?searchKeyword=" + URLEncoder.encode("소송", "EUC-KR") + "&currentCount=1&pageCount=10&instDirNo=3"));
		assertTrue(Screen.texts(screen).containsAll(List.of("검색건수 : 1건", "한국형사소송법학회", "형사법")));

		CoreSteps.tapRow(list, 0);
		// Robolectric records started activities without launching them, so the intent is taken
		// here and built with Screen.open.
		Intent open = Screen.nextStarted();
		assertEquals(AcademyDetailActivity.class.getName(), open.getComponent().getClassName());
		AcademyDetailActivity detail = Screen.open(open);
		// The detail fills in asynchronously, so the test waits for one late field before
		// asserting the whole set.
		Screen.waitUntil(() -> Screen.texts(detail).contains("서지민"), 5000);
		assertTrue(Screen.texts(detail).containsAll(List.of("학회검색", "한국형사소송법학회", "2008-02-22", "형사법", "서지민")));

		detail.findViewById(R.id.moveHome).performClick();
		Intent home = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), home.getComponent().getClassName());
		// The homepage URL is built from the academy's seqNo, and the academy name is passed as
		// the page title.
		assertEquals("https://localhost:18443/page/academy_home?seqNo=53", home.getStringExtra("url"));
		assertEquals("한국형사소송법학회", home.getStringExtra("title"));
	}

	@Test
	public void symposiumsByTypeAndKeywordThenDetail() throws Exception {
		CourtMainActivity main = CoreSteps.openMenu("SYMPOSIUM_SCHEDULE", "/api/schedule?searchKeyword=&searchType=0&currentCount=1");
		View screen = CoreSteps.shown(main).getView();
		ListView list = screen.findViewById(R.id.commonList);
		CoreSteps.settle();
		assertTrue(Screen.texts(screen).containsAll(List.of("검색건수 : 13건", "2025년 춘계 학술대회", "한국공법학회", "2025-03-21")));
		CoreSteps.tapLoadingFooter(list);
		assertNull(Screen.nextStarted());
		Screen.waitUntil(() -> list.getAdapter().getCount() == 13, 5000);
		assertTrue(Screen.requested("/api/schedule?searchKeyword=&searchType=0&currentCount=2&pageCount=10"));

		// type 행사명 (event name) and a keyword
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
		CoreSteps.settle();
		search(screen, "국제");
		// searchType=2 follows spinner index 2, and the page counter restarts at 1.
		assertTrue(Screen.requested("/api/schedule?searchKeyword=" + URLEncoder.encode("국제", "EUC-KR") + "&searchType=2&currentCount=1"));
		assertTrue(Screen.texts(screen).containsAll(List.of("검색건수 : 3건", "국제법 연례 학술대회", "아시아 국제법 포럼")));

		CoreSteps.tapRow(list, 0);
		Intent open = Screen.nextStarted();
		assertEquals(SymposiumDetailActivity.class.getName(), open.getComponent().getClassName());
		SymposiumDetailActivity detail = Screen.open(open);
		Screen.waitUntil(() -> Screen.texts(detail).contains("해양법 분쟁 해결"), 5000);
		assertTrue(Screen.texts(detail).containsAll(List.of("학술대회일정", "대한국제법학회", "국제법 연례 학술대회",
				"2025-02-20", "서울 서초구 법원도서관 대강당", "대한국제법학회 학술위원회")));
		// The texts are joined before the substring check, so the programme line is found even
		// inside a longer text holding several lines, which an exact list contains would miss.
		assertTrue(String.join("\n", Screen.texts(detail)).contains("14:00 주제 발표: 해양법 분쟁 해결"));
	}

	@Test
	public void searchWhileANextPageLoadsShowsOnlyItsOwnRows() throws Exception {
		CourtMainActivity main = CoreSteps.openMenu("ACADEMY_SEARCH", "/api/academy_list?searchKeyword=&currentCount=1");
		searchWhilePageTwoLoads(CoreSteps.shown(main).getView(), "/api/academy_list", "소송");
		// The same main activity switches menus, so the second run of the helper works on the
		// schedule fragment's view.
		MenuEvent.menuBtnClick("SYMPOSIUM_SCHEDULE", main);
		// Waits for the schedule's first request so the shown view is the new fragment's and not
		// the academy list.
		Screen.waitUntil(() -> Screen.requested("/api/schedule?"), 5000);
		CoreSteps.settle();
		searchWhilePageTwoLoads(CoreSteps.shown(main).getView(), "/api/schedule", "국제");
	}

	/** Page 2 of the first list comes late; the keyword's search meanwhile shows its own rows only, as many as its count. */
	private static void searchWhilePageTwoLoads(View screen, String path, String keyword) {
		ListView list = screen.findViewById(R.id.commonList);
		// Each answer on the path is held 1.5 s, so page two is still in flight when the search
		// starts; the finally resets the delay before the search, which therefore is answered
		// first.
		Screen.server().delay(path, 1500);
		try {
			CoreSteps.scrollToEnd(list);
		} finally {
			Screen.server().delay(path, 0);
		}
		search(screen, keyword);
		// Long enough for the late page-two answer to arrive; if it were appended, the rows would
		// exceed the count on the label.
		Screen.idle(1500);
		// The adapter counts the loading footer as well, so footers are subtracted; for example, 1
		// search row plus 1 footer gives 1.
		int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
		assertTrue(rows > 0);
		assertTrue(Screen.texts(screen).contains("검색건수 : " + rows + "건"));
	}
}
