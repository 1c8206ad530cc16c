/*
 * Drives the e-book lending flows in Robolectric. A member signs in with Lending.start, and a
 * title tapped on Home yields a BookDetail intent. The detail's button lends or reserves, and the
 * detail's result is handed back to Home so the tab host switches to the my-library screen
 * (Menu4), where the shelf and lists are checked. tapLendOrReserve must run before toMyLibrary,
 * because toMyLibrary reads the result of the detail that is finishing. Other tests cover a copy
 * taken between two sign-ins, a login key the server rejects, detail requests dropped on the
 * network, and parsers fed a reply whose count element follows its record.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import courtlib.server.Reply;
import courtlib.server.StubServer;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.AppUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Book detail with lend and reserve, and My library: lent, reserved and returned lists with return,
 * extension and cancellation; the last copy gone meanwhile, an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class EbookLendingTest {

	/** Opens the detail that Home started, waits until it shows the title and taps its lend/reserve button. */
	private static BookDetail tapLendOrReserve(Intent intent, String title) {
		// setup() takes the activity through create, start and resume, so the detail request is
		// already sent when the activity is returned.
		BookDetail detail = Robolectric.buildActivity(BookDetail.class, intent).setup().get();
		// Waiting for the title means the detail reply has been applied, so the button and its tag
		// are set before the click.
		EbookScreens.waitFor(detail, title);
		detail.findViewById(R.id.btnlend).performClick();
		return detail;
	}

	/** Confirms "go to my library" and hands BookDetail's result to Home, which opens the my-library tab. */
	private static Menu4 toMyLibrary(MainTabMenu tabs, Home home, Intent intent, BookDetail detail, String message) {
		// The alert text is the action's own first line followed by the question; the positive
		// button accepts the move to my library.
		Lending.press(message + "내서재로 이동하시겠습니까?", R.id.alertPositive);
		// Accepting must finish the detail; otherwise its result is not final and the hand-over
		// below would pass stale values.
		assertTrue(detail.isFinishing());
		// The two activities were built separately, so nothing delivers the result to Home;
		// receiveResult feeds Home the intent it started, plus the detail's result code and data.
		shadowOf(home).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Lets Home act on the result and switch tabs before the current activity is read.
		Screen.idle(200);
		// The cast fails with ClassCastException if Home did not switch to the my-library tab.
		return (Menu4) tabs.getCurrentActivity();
	}

	@Test
	public void lendingFromTheDetailPutsTheBookInMyLibrary() {
		MainTabMenu tabs = Lending.start("court04", "reader4040");
		Home home = (Home) tabs.getCurrentActivity();
		Intent intent = Lending.tapOnHome(home, "형사소송법 강의");
		// The seq extra carries the goods id that the shelf lookups below search for.
		assertEquals("B0006", intent.getStringExtra("seq"));

		BookDetail detail = tapLendOrReserve(intent, "형사소송법 강의");
		// containsAll ignores the order in which the detail's texts appear on screen.
		assertTrue(Screen.texts(detail).containsAll(List.of("한수진", "YES24", "4", "1")));
		// The tag tells the tests whether the button lends or reserves; this book has a free copy,
		// so it lends.
		assertEquals("대출", detail.findViewById(R.id.btnlend).getTag());
		Menu4 menu = toMyLibrary(tabs, home, intent, detail, "대출이 완료되었습니다.\n");

		Lending.waitShelf(menu, "B0006", true);
		// Lending.day(14) is today plus 14 days in ISO form, so a loan made today shows a due date
		// fourteen days ahead, followed by " 까지".
		assertEquals(Lending.day(14) + " 까지", Lending.shelfText(menu, "B0006"));
	}

	@Test
	public void aReservationShowsInTheReservedListUntilCancelled() {
		MainTabMenu tabs = Lending.start("court04", "reader4040");
		Home home = (Home) tabs.getCurrentActivity();
		Intent intent = Lending.tapOnHome(home, "판사의 일기");
		BookDetail detail = tapLendOrReserve(intent, "판사의 일기");
		// This title has no free copy, so the same button reserves.
		assertEquals("예약", detail.findViewById(R.id.btnlend).getTag());
		Menu4 menu = toMyLibrary(tabs, home, intent, detail, "예약이 완료되었습니다.\n");

		// Switches the shelf from lent books to the reserved list, whose title text changes with
		// it.
		menu.findViewById(R.id.reserveListBtn).performClick();
		Lending.waitShelf(menu, "B0019", true);
		assertEquals("예약목록", ((TextView) menu.findViewById(R.id.myLibraryTitleText)).getText().toString());
		// A reservation shows its expected date with " 예정" instead of a due date.
		assertEquals(Lending.day(14) + " 예정", Lending.shelfText(menu, "B0019"));

		Lending.shelfButton(menu, "B0019").performClick();
		// Cancelling takes two alerts: a confirmation, then the result; the empty-list message
		// follows once the list reloads.
		Lending.press("판사의 일기 도서 예약을 취소하시겠습니까?", R.id.alertPositive);
		Lending.press("예약이 취소되었습니다.", R.id.alertPositive);
		EbookScreens.waitFor(menu, "예약목록이 존재하지 않습니다.");
	}

	@Test
	public void extendingThenReturningALoanChangesTheShelfAndTheHistory() {
		MainTabMenu tabs = Lending.start("court03", "reader3030");
		Menu4 menu = (Menu4) EbookScreens.tab(tabs, 0);
		Lending.waitShelf(menu, "B0010", true);
		// court03 starts with B0010 lent and due nine days from today.
		assertEquals(Lending.day(9) + " 까지", Lending.shelfText(menu, "B0010"));

		menu.findViewById(R.id.tabrightbtn).performClick();
		Lending.shelfButton(menu, "B0010").performClick();
		// In the book's alert the neutral button extends the loan; the positive button (used for
		// the return below) returns it.
		Lending.press("부동산 등기 실무", R.id.alertNeutral);
		// The extension moves the due date from day 9 to day 16, seven days later, and the alert
		// states the new date.
		Lending.press("대출기간이 " + Lending.day(16) + "까지 연장되었습니다.", R.id.alertPositive);
		// The shelf reloads asynchronously after the alert, so the new date is polled for up to
		// ten seconds.
		assertTrue(Screen.waitUntil(() -> (Lending.day(16) + " 까지").equals(Lending.shelfText(menu, "B0010")), 10000));

		menu.findViewById(R.id.tabrightbtn).performClick();
		Lending.shelfButton(menu, "B0010").performClick();
		Lending.press("부동산 등기 실무", R.id.alertPositive);
		Lending.press("반납되었습니다.", R.id.alertPositive);
		// A returned book leaves the lent shelf.
		Lending.waitShelf(menu, "B0010", false);

		// the loan history: newest return first, 15 a page, the next page on scrolling to the end
		menu.findViewById(R.id.loanHistoryBtn).performClick();
		ListView history = menu.getListView();
		Screen.waitUntil(() -> history.getAdapter().getCount() > 1, 10000);
		// Scrolling to the top makes child 0 the first history row, which the assertion below
		// reads.
		history.setSelection(0);
		Screen.idle(100);
		assertEquals(List.of("부동산 등기 실무", "강민호", "법원도서관(2022-03-18)", "대출일(" + Lending.day(-5) + ")",
				"반납일(" + Lending.day(0) + ")"), Screen.texts(history.getChildAt(0)));
		// Position 15 lies past the first page of 15 rows, so reaching it asks for page 2; the
		// adapter then holds 17 items.
		history.setSelection(15);
		assertTrue(Screen.waitUntil(() -> history.getAdapter().getCount() == 17, 10000));
		// The server's request log proves page 2 was fetched with 15 rows per page in return mode
		// for court03.
		assertTrue(Screen.requested("/ebook/my_library_list.asp?currentPage=2&viewResultCount=15&mode=return&user_id=court03"));
	}

	@Test
	public void theLastCopyLentMeanwhileIsRefused() {
		// the lists showed one of the two copies free; court04 takes it, then court03 tries
		Intent intent = new Intent(Screen.app(), BookDetail.class).putExtra("seq", "B0011").putExtra("imgURL", "")
				.putExtra("lentcnt", "1").putExtra("reservecnt", "0");
		Lending.start("court04", "reader4040");
		tapLendOrReserve(intent, "민사집행 실무 해설");
		// The negative button keeps court04 on the detail rather than moving to my library.
		Lending.press("대출이 완료되었습니다.\n내서재로 이동하시겠습니까?", R.id.alertNegative);

		Lending.start("court03", "reader3030");
		// The same intent still reports a free copy, so court03's detail tries to lend and the
		// server refuses.
		tapLendOrReserve(intent, "민사집행 실무 해설");
		// press returns every text of the alert; 처리실패 is its title.
		assertTrue(Lending.press("대출 가능한 도서가 없습니다.", R.id.alertPositive).contains("처리실패"));
	}

	@Test
	public void anExpiredSessionOnTheDetailSignsTheMemberOut() {
		MainTabMenu tabs = EbookScreens.start();
		// a login key from an earlier session, which the service no longer holds
		AppUtility.setMemberID(Screen.app(), "court04");
		// The member id and key are written straight into the stored data, with no login request.
		AppUtility.setSharedData(Screen.app(), "loginKey", "5A17E0C3");
		Intent intent = Lending.tapOnHome((Home) tabs.getCurrentActivity(), "민사재판 실무");
		// The detail's request carries the rejected key, which brings up the expiry alert.
		Activity detail = Robolectric.buildActivity(BookDetail.class, intent).setup().get();
		Lending.press("세션이 만료되었습니다. 다시 로그인 해 주세요.", R.id.alertPositive);
		// Accepting the alert clears the stored member id.
		assertEquals("", AppUtility.getMemberID(detail));
		// started() skips other started screens until it finds the settings screen.
		assertEquals(Setting.class.getName(), Lending.started(Setting.class).getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aDetailRequestLostOnTheNetworkIsReported() {
		Intent intent = new Intent(Screen.app(), BookDetail.class).putExtra("seq", "B0011").putExtra("imgURL", "")
				.putExtra("lentcnt", "1").putExtra("reservecnt", "0");
		EbookScreens.start();
		// the client tries a request that got no answer again, up to three times
		Screen.server().dropNext("/ebook/detail.asp", 4);
		try {
			Robolectric.buildActivity(BookDetail.class, intent).setup();
			Lending.press("시스템 장애입니다.", R.id.alertPositive);
		} finally {
			// The drop count is reset even when the press fails, so the route answers again
			// afterwards.
			Screen.server().dropNext("/ebook/detail.asp", 0);
		}
	}

	/** A list reply whose count block comes after its one record, and the address it is served at. */
	private static String countLast(String path, String name, String record) {
		// The record's angle brackets are escaped so it travels as text inside ParameterValue; the
		// listCount parameter, set to 1, comes after the list entry with Index 1.
		Screen.server().route(path, request -> Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Result>\n<ResultCode>Y</ResultCode>\n"
				+ "<Parameter Name=\"" + name + ".list\" Index=\"1\"><ParameterValue>" + record.replace("<", "&lt;").replace(">", "&gt;")
				+ "</ParameterValue></Parameter>\n<Parameter Name=\"" + name + ".listCount\"><ParameterValue>1</ParameterValue></Parameter>\n</Result>\n"));
		// Prefixing StubServer.EBOOK turns the path into the full address the parsers fetch.
		return StubServer.EBOOK + path;
	}

	@Test
	public void aCountBlockAfterTheRecordsIsReadAsTheCount() {
		String url = countLast("/ebook/count_last/my_library.asp", "odp.mylibrary",
				"<book><goods_id>B0010</goods_id><pdName>부동산 등기 실무</pdName></book>");
		MyLibraryParser reserved = new MyLibraryParser();
		// Both my-library parsers read the same reply; each must find the one record and still
		// take 1 from the count that follows it.
		assertEquals(1, reserved.getMyLibrary(url, "court03").size());
		assertEquals(1, reserved.getTotalCount());
		MyLibraryLentParser lent = new MyLibraryLentParser();
		assertEquals(1, lent.getMyLibrary(url, "court03").size());
		assertEquals(1, lent.getTotalCount());

		url = countLast("/ebook/count_last/category.asp", "odp.category",
				"<category><main_cate_id>01</main_cate_id><main_cate_name>헌법</main_cate_name><category_cnt>3</category_cnt></category>");
		// The category parser gets its own reply under the odp.category names.
		assertEquals(1, new EBookCategoryParser().getCategory(url).size());
	}
}
