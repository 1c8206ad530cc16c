/*
 * Covers four library menus that share the list screen: court library publications,
 * judicial-administration publications, precious materials and foreign judicial news. Before each
 * test storage write permission is granted, as the user's answer to the download prompt. Each test
 * opens its menu with LibrarySteps.openMenu, pages to its 13 rows, searches or filters, taps
 * attachment buttons and checks either a notice dialog or a /files request, and some then tap a
 * row and read the extras of the ListDetailWebActivity intent. The last test taps the loading row
 * on three menus in one app run.
 */
package eco.app.courtlib.v2.publication;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1-B4: court library publications, judicial-administration publications, precious materials, foreign judicial news. */
@RunWith(RobolectricTestRunner.class)
public class PublicationTest {

	@Before
	public void storageAllowed() {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void courtPublicationsPageSearchOpenAndDownload() {
		String path = "/api/lib_publication";
		CourtMainActivity main = LibrarySteps.openMenu("COURT_PUBLICATION", path);
		ListView list = main.findViewById(R.id.commonList);
		assertTrue(Screen.texts(main).contains("검색건수 : 13건"));
		LibrarySteps.scrollToEnd(list);
		Screen.waitUntil(() -> lastAsked(path).contains("currentCount=2&"), 10000);
		LibrarySteps.settle();
		assertEquals(13, LibrarySteps.rows(list));
		// Once the last page is in, the loading footer is removed, so 13 rows and no footer.
		assertEquals("loading row gone after the last page", 0, list.getFooterViewsCount());

		((EditText) main.findViewById(R.id.commonSearchEditText)).setText("대법원판례해설");
		main.findViewById(R.id.commonSearchBtn).performClick();
		// The keyword search restarts the list at currentCount=1.
		Screen.waitUntil(() -> lastAsked(path).contains("searchKeyword=대법원판례해설&currentCount=1&"), 10000);
		LibrarySteps.settle();
		assertTrue(Screen.texts(main).contains("검색건수 : 2건"));
		assertTrue(Screen.texts(main).containsAll(java.util.Arrays.asList("제134호", "제133호")));

		// Row 0's attachment is not offered yet and shows a notice; row 1's starts a download of
		// libpub_209.pdf.
		LibrarySteps.tapInRow(list, 0, R.id.attachFileBtn);
		assertTrue(Screen.dialogTexts().contains(main.getString(R.string.msg_not_service_yet)));
		LibrarySteps.tapInRow(list, 1, R.id.attachFileBtn);
		Screen.waitUntil(() -> Screen.requested("/files/libpub_209.pdf"), 10000);
		assertTrue(Screen.requested("/files/libpub_209.pdf"));

		LibrarySteps.tapRow(list, 1);
		Intent open = Screen.nextStarted();
		// The tap may start other activities first, so intents are drained until the detail web
		// activity's.
		while (open != null && !ListDetailWebActivity.class.getName().equals(open.getComponent().getClassName())) {
			open = Screen.nextStarted();
		}
		assertEquals("https://localhost:18443/page/lib_publication?seqNo=209", open.getStringExtra("url"));
		// The detail page is told which menu opened it.
		assertEquals("COURT_PUBLICATION", open.getStringExtra("menuId"));
	}

	@Test
	public void judicialPublicationsNewOrderFromFirstPageAndDownload() {
		String path = "/api/publication";
		CourtMainActivity main = LibrarySteps.openMenu("JURIS_PUBLICATION", path);
		ListView list = main.findViewById(R.id.commonList);
		assertTrue(Screen.texts(main).contains("검색건수 : 13건"));
		// The first list asks with orderType=0.
		assertTrue(lastAsked(path).contains("orderType=0&"));
		LibrarySteps.scrollToEnd(list);
		Screen.waitUntil(() -> lastAsked(path).contains("currentCount=2&"), 10000);
		LibrarySteps.settle();
		assertEquals(13, LibrarySteps.rows(list));

		// Choosing order 1 asks again at once, from page 1, without the search button.
		LibrarySteps.select(main.findViewById(R.id.commonSearchSpinner), 1);
		Screen.waitUntil(() -> lastAsked(path).contains("orderType=1&"), 10000);
		LibrarySteps.settle();
		assertTrue(lastAsked(path), lastAsked(path).contains("currentCount=1&"));
		assertEquals("가사소송 실무", LibrarySteps.text(list, 0, R.id.listTitle));

		LibrarySteps.tapInRow(list, 0, R.id.attachFileBtn);
		// Row 0's attachment is only offered on the homepage, so it shows that notice instead of
		// downloading.
		assertTrue(Screen.dialogTexts().contains(main.getString(R.string.msg_available_homepage)));
		LibrarySteps.tapInRow(list, 1, R.id.attachFileBtn);
		Screen.waitUntil(() -> Screen.requested("/files/pub_309.pdf"), 10000);
		assertTrue(Screen.requested("/files/pub_309.pdf"));
	}

	@Test
	public void preciousMaterialsByCategoryAndLanguage() {
		String path = "/api/precious_list";
		CourtMainActivity main = LibrarySteps.openMenu("PRECIOUS_CONTENT", path);
		ListView list = main.findViewById(R.id.commonList);
		assertTrue(Screen.texts(main).contains("검색건수 : 13건"));
		// Opening the menu sends exactly one list request.
		assertEquals(1, asked(path).size());

		// a filter is chosen, then the search button searches
		LibrarySteps.select(main.findViewById(R.id.spinner1), 2);
		// Picking a category alone asks nothing; only the search button sends the filter.
		assertEquals(1, asked(path).size());
		main.findViewById(R.id.commonSearchBtn).performClick();
		// Category choice 2 is sent as gubun=0002, with language=0 until the language spinner
		// changes.
		Screen.waitUntil(() -> lastAsked(path).contains("gubun=0002&language=0&currentCount=1&"), 10000);
		LibrarySteps.settle();
		assertTrue(Screen.texts(main).contains("검색건수 : 6건"));
		LibrarySteps.select(main.findViewById(R.id.spinner2), 1);
		main.findViewById(R.id.commonSearchBtn).performClick();
		Screen.waitUntil(() -> lastAsked(path).contains("gubun=0002&language=1&currentCount=1&"), 10000);
		LibrarySteps.settle();
		assertTrue(Screen.texts(main).contains("검색건수 : 4건"));
		// Three requests in all: the opening list and the two filtered searches.
		assertEquals(3, asked(path).size());
		assertEquals(4, LibrarySteps.rows(list));
		assertEquals("국역 심리록", LibrarySteps.text(list, 2, R.id.listTitle));

		LibrarySteps.tapInRow(list, 2, R.id.attachFileBtn);
		Screen.waitUntil(() -> Screen.requested("/files/precious_404.pdf"), 10000);
		assertTrue(Screen.requested("/files/precious_404.pdf"));
		// the row's newer link is the one asked first
		assertTrue(Screen.requested("/files/precious_404.pdf?link=new"));
	}

	@Test
	public void foreignNewsPageAndOpen() {
		String path = "/api/foreign_news";
		CourtMainActivity main = LibrarySteps.openMenu("FOREIGN_JURIS", path);
		ListView list = main.findViewById(R.id.commonList);
		assertTrue(Screen.texts(main).contains("검색건수 : 13건"));
		assertTrue(Screen.texts(main).contains("[미국] 연방대법원, 소셜미디어 차단 사건에 관한 판단"));
		LibrarySteps.scrollToEnd(list);
		Screen.waitUntil(() -> lastAsked(path).contains("currentCount=2&"), 10000);
		LibrarySteps.settle();
		assertEquals(13, LibrarySteps.rows(list));

		// Scrolling back to the top puts row 0 on screen before it is tapped.
		list.setSelection(0);
		LibrarySteps.settle();
		LibrarySteps.tapRow(list, 0);
		Intent open = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/foreign_news?seqNo=501", open.getStringExtra("url"));
		// The detail page gets the foreign-news screen title as its title extra.
		assertEquals(main.getString(R.string.activity_title_foreign_news), open.getStringExtra("title"));
	}

	@Test
	public void loadingFooterTapOpensNothing() {
		CourtMainActivity main = LibrarySteps.openMenu("COURT_PUBLICATION", "/api/lib_publication");
		tapFooter(main);
		// For each further menu, the tap waits until that menu's list request count has risen by
		// one.
		for (String[] menu : new String[][] {{"JURIS_PUBLICATION", "/api/publication"}, {"PRECIOUS_CONTENT", "/api/precious_list"}}) {
			int before = asked(menu[1]).size();
			MenuEvent.menuBtnClick(menu[0], main);
			LibrarySteps.waitFor(menu[1], before + 1);
			tapFooter(main);
		}
	}

	private static void tapFooter(CourtMainActivity main) {
		// One pending started intent is taken off first, so the null check sees only what the
		// footer tap starts.
		Screen.nextStarted();
		CoreSteps.tapLoadingFooter(main.findViewById(R.id.commonList));
		assertNull(Screen.nextStarted());
	}
}
