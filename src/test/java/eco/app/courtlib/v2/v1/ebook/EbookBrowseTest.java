/*
 * Robolectric tests cover the e-book front end started by EbookScreens.start: Home's paged book
 * lists per mode, the help overlay, the jump to the court library, categories and notices. They
 * also cover failed pages and answers that come after a screen is gone. The page, fragment and
 * texts helpers find Home's fragments by their "mode" argument so a test reads one page's views;
 * books reads BookInfo items from an adapter, and scrollUntil scrolls a list in steps until a
 * condition holds. Failures are forced with the stub server's dropNext and delay, and every test
 * resets them in a finally block so later requests are answered normally.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-book front: Home's book lists and help overlay, the switch to the court library, categories, notices. */
@RunWith(RobolectricTestRunner.class)
public class EbookBrowseTest {

	/** The view of Home's page for the mode (new, ZB, ZA, ZC). */
	private static View page(Home home, String mode) {
		return fragment(home, mode).getView();
	}

	private static Fragment fragment(Home home, String mode) {
		// Every fragment in the manager must have arguments, since getArguments() is dereferenced
		// for each one.
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (mode.equals(fragment.getArguments().getString("mode"))) return fragment;
		}
		// An AssertionError fails the test with the missing mode named instead of returning null.
		throw new AssertionError("no page " + mode);
	}

	private static List<String> texts(Home home, String mode) {
		return Screen.texts(page(home, mode));
	}

	@Test
	public void homeListsNewestAndCategoryBooksAndHelpOverlayIsHidden() {
		MainTabMenu tabs = EbookScreens.start();
		Home home = (Home) tabs.getCurrentActivity();
		Screen.waitUntil(() -> texts(home, "new").contains("가사소송 실무"), 10000);
		List<String> newest = texts(home, "new");
		// The first seven texts are the newest book's title, author, publisher and three count
		// fields, then the second book's title.
		assertEquals(List.of("가사소송 실무", "서윤아/법원도서관", "YES24", "3", "0", "0", "시민을 위한 법률 상식"), newest.subList(0, 7));
		// The third tab shows the ZA page, whose list must not repeat the newest list's books.
		home.findViewById(R.id.tab3button).performClick();
		Screen.waitUntil(() -> texts(home, "ZA").contains("헌법 강의"), 10000);
		assertFalse(texts(home, "ZA").contains("가사소송 실무"));

		// the first-run help overlay: ticked, Home keeps it hidden from then on
		Intent help = Screen.nextStarted();
		assertEquals(UserHelpActivity.class.getName(), help.getComponent().getClassName());
		// Robolectric does not launch the started overlay, so it is built from the captured
		// intent.
		UserHelpActivity overlay = Robolectric.buildActivity(UserHelpActivity.class, help).setup().get();
		((CheckBox) overlay.findViewById(R.id.noticeCheck)).setChecked(true);
		// Ticking the check box alone finishes the overlay.
		assertTrue(overlay.isFinishing());
		// The result is delivered to Home by hand; Home then stores hideHelp as "Y".
		shadowOf(home).receiveResult(help, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
		assertEquals("Y", AppUtility.getSharedData(home, "hideHelp"));
	}

	@Test
	public void homeListPagesOnScroll() {
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		Screen.waitUntil(() -> texts(home, "new").contains("가사소송 실무"), 10000);
		ListView rows = page(home, "new").findViewById(R.id.list);
		// Selecting row 4 nears the end of the first rows and asks for the next page; selecting
		// row 6 then shows a book from that page.
		rows.setSelection(4);
		Screen.waitUntil(() -> rows.getAdapter().getCount() > 6, 10000);
		rows.setSelection(6);
		assertTrue(Screen.waitUntil(() -> Screen.texts(rows).contains("민법 총칙 해설"), 5000));
	}

	@Test
	public void homeButtonOpensTheCourtLibrary() {
		MainTabMenu tabs = EbookScreens.start();
		Home home = (Home) tabs.getCurrentActivity();
		// Drops the help overlay's intent so the next one taken is the library's.
		Screen.nextStarted();
		home.findViewById(R.id.goToLibrary).performClick();
		assertEquals(CourtMainActivity.class.getName(), Screen.nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void categoriesShowTheirMiddleCategoriesAndBooks() {
		// Clearing first means requested() sees only this test's requests.
		Screen.server().clearRequests();
		MainTabMenu tabs = EbookScreens.start();
		EBookCategory categories = (EBookCategory) EbookScreens.tab(tabs, 1);
		EbookScreens.waitFor(categories, "법률");
		assertTrue(Screen.texts(categories).containsAll(List.of("헌법·행정법", "민사·상사법", "형사법", "재판실무")));
		assertTrue(Screen.requested("/ebook/category.asp?mode=middle&main_cate_id=ZB"));

		EbookScreens.withText(categories.getWindow().getDecorView(), "민사·상사법").performClick();
		Intent search = Screen.nextStarted();
		// Tapping a middle category opens the search screen with that category's ID.
		assertEquals("ZA02", search.getStringExtra("categoryID"));
		SearchResult result = Screen.open(search);
		EbookScreens.waitFor(result, "상법 입문");
		assertTrue(Screen.texts(result).contains("민법 총칙 해설"));
		assertEquals(3, result.getListView().getAdapter().getCount());
	}

	@Test
	public void noticesListAndOpenOne() {
		MainTabMenu tabs = EbookScreens.start();
		tabs.getCurrentActivity().findViewById(R.id.notice).performClick();
		Intent started;
		// Skips other started screens, such as the help overlay, until the Notice intent comes.
		do {
			started = Screen.nextStarted();
		} while (!started.getComponent().getClassName().equals(Notice.class.getName()));
		Notice notice = Screen.open(started);
		EbookScreens.waitFor(notice, "총 13 건");
		assertTrue(Screen.texts(notice).contains("13. 도서관 모바일 홈페이지 개편 안내"));

		ListView list = notice.findViewById(R.id.noticeListView);
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(Screen.waitUntil(() -> Screen.texts(notice).stream().anyMatch(t -> t.startsWith("도서관 모바일 홈페이지 개편 안내에 관한 공지입니다.")), 10000));
		// The tapped row is the notice numbered 13, so its content is asked for with idx=13.
		assertTrue(Screen.requested("/ebook/new_xml_notice_content.asp?idx=13"));
	}

	/** The books that the list's adapter holds. */
	private static List<String> books(ListView rows) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			// Items that are not BookInfo, such as a footer's placeholder, are skipped.
			if (item instanceof BookInfo) out.add(((BookInfo) item).get_String("pdName"));
		}
		return out;
	}

	@Test
	public void homeListSurvivesAFooterTapAFailedPageAndANewView() {
		Home home = (Home) EbookScreens.start().getCurrentActivity();
		Screen.waitUntil(() -> texts(home, "new").contains("가사소송 실무"), 10000);
		Screen.idle(1000);
		ListView rows = page(home, "new").findViewById(R.id.list);
		int loaded = books(rows).size();
		// Position loaded is one past the last book, the footer row; tapping it must not break the
		// list.
		rows.performItemClick(null, loaded, 0);

		// a failed page is reported and asked for again on the next load
		try {
			// the request and the connection's one retry
			Screen.server().dropNext("/ebook/new_xml.asp", 2);
			rows.setSelection(loaded);
			// The network error dialog must appear and is dismissed with its positive button.
			Lending.press("인터넷 연결을 확인하여 주십시오.", R.id.alertPositive);
		} finally {
			Screen.server().dropNext("/ebook/new_xml.asp", 0);
		}
		// Six trips from top to bottom each reach the end again, so the failed page is asked for
		// again and later pages follow.
		for (int i = 0; i < 6; i++) {
			rows.setSelection(0);
			Screen.idle(100);
			rows.setSelection(rows.getAdapter().getCount() - 1);
			Screen.idle(300);
		}
		// 20 distinct titles show the failed page was loaded later and paging went on without
		// gaps.
		assertEquals(20, books(rows).stream().distinct().count());

		// the page's view made again shows the rows loaded so far
		FragmentManager fragments = home.getSupportFragmentManager();
		Fragment newest = fragment(home, "new");
		// Detach and attach with commitNow destroy and rebuild the view of the same fragment
		// instance at once.
		fragments.beginTransaction().detach(newest).commitNow();
		fragments.beginTransaction().attach(newest).commitNow();
		Screen.idle(500);
		// A plain size of 20, not a distinct count, shows the rebuilt view neither lost nor
		// doubled rows.
		assertEquals(20, books(page(home, "new").findViewById(R.id.list)).size());
	}

	@Test
	public void homeLeftBeforeItsListArrives() {
		// The list answer is held 500 ms, so it arrives after the tabs are destroyed; the 1.5 s
		// idle lets it arrive, and the test passes if nothing throws.
		Screen.server().delay("/ebook/new_xml.asp", 500);
		try {
			ActivityController<MainTabMenu> tabs = Robolectric.buildActivity(MainTabMenu.class).setup();
			tabs.pause().stop().destroy();
			Screen.idle(1500);
		} finally {
			Screen.server().delay("/ebook/new_xml.asp", 0);
		}
	}

	@Test
	public void aCategoryWhoseSubcategoriesFailedShowsWithoutThem() {
		MainTabMenu tabs = EbookScreens.start();
		Screen.server().clearRequests();
		// The held answer to the main request gives time to arm dropNext after that request is
		// seen and before the subcategory request is answered.
		Screen.server().delay("/ebook/category.asp", 500);
		try {
			tabs.getTabWidget().getChildAt(1).performClick();
			Screen.waitUntil(() -> Screen.requested("/ebook/category.asp?mode=main"), 5000);
			// its first subcategory request and the connection's one retry fail
			Screen.server().dropNext("/ebook/category.asp", 2);
			Screen.waitUntil(() -> Screen.requested("/ebook/category.asp?mode=middle&main_cate_id=ZB"), 5000);
		} finally {
			Screen.server().dropNext("/ebook/category.asp", 0);
			Screen.server().delay("/ebook/category.asp", 0);
		}
		EBookCategory categories = (EBookCategory) tabs.getCurrentActivity();
		EbookScreens.waitFor(categories, "재판·소송");
		// All three main categories are still listed, but the failed ZB subcategories are missing.
		assertEquals(3, categories.<ListView>findViewById(R.id.eBookCategoryListView).getAdapter().getCount());
		assertTrue(Screen.texts(categories).containsAll(List.of("법률", "재판실무", "등기·집행")));
		assertFalse(Screen.texts(categories).contains("헌법·행정법"));
	}

	/** Scrolls the list from its top down in small steps, as a finger does, until the condition holds. */
	private static boolean scrollUntil(ListView list, java.util.function.BooleanSupplier condition) {
		list.setSelection(0);
		Screen.idle(100);
		// At most 150 steps of 20 px, idling 20 ms each, then up to 5 s more for the condition.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			list.scrollListBy(20);
			Screen.idle(20);
		}
		return Screen.waitUntil(condition, 5000);
	}

	@Test
	public void noticeFooterTapOpensNothingAndAFailedPageKeepsTheNotices() {
		// The return value is ignored; the call comes before Notice is opened so its side effect
		// happens first.
		Screen.server();
		Notice notice = Screen.open(new Intent(Screen.app(), Notice.class));
		EbookScreens.waitFor(notice, "총 13 건");
		ListView list = notice.findViewById(R.id.noticeListView);
		list.performItemClick(null, 11, 0);
		try {
			// the request and the connection's one retry
			Screen.server().dropNext("/ebook/new_xml_notice_list.asp", 2);
			assertTrue(scrollUntil(list, () -> Screen.requested("/ebook/new_xml_notice_list.asp?currentPage=2")));
			Screen.idle(500);
		} finally {
			Screen.server().dropNext("/ebook/new_xml_notice_list.asp", 0);
		}
		// After the failed page the list stays visible and the no-data text stays hidden.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, notice.findViewById(R.id.myLibNoDataText).getVisibility());
		// Header and footer rows are subtracted, so 13 means every notice loaded once the page was
		// asked for again.
		assertTrue(scrollUntil(list, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13));
	}
}
