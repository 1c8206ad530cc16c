/*
 * Robolectric tests drive the main activity through the CoreSteps and Screen helpers against the
 * server those helpers reach. Each test opens a menu, waits for that menu's fragment to load, and
 * pages by scrolling to the end of its list. It then checks both the texts on screen and the
 * request paths the server received. The adapter's count includes the loading footer, so row
 * counts subtract getFooterViewsCount. Lost pages are made with dropNext and reset in finally
 * blocks, so the next steps and tests get answers again.
 */
package eco.app.courtlib.v2.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;

import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;

import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.community.activity.SuggestDetailActivity;
import eco.app.courtlib.v2.community.fragment.NoticeListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Notices, the suggestion board and the app rating, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Test
	public void noticesListPageTwoAndOpenOne() {
		// openMenu takes the menu key and the request path that opening it is expected to send.
		CourtMainActivity main = CoreSteps.openMenu("NOTICE", "/api/notice?searchKeyword=");
		NoticeListFragment notices = (NoticeListFragment) CoreSteps.shown(main);
		ListView list = notices.getView().findViewById(R.id.commonList);
		CoreSteps.settle();
		List<String> texts = Screen.texts(notices.getView());
		assertTrue(texts.containsAll(List.of("검색건수 : 14건", "1", "2024년 하반기 도서관 휴관 안내", "2024-12-28")));
		// The label reports 14 items and the first page holds 10; the adapter counts the footer
		// too, so 11 - 1 = 10.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

		// showing the last row asks for page 2; the loading footer is no row: a tap on it opens nothing
		CoreSteps.tapLoadingFooter(list);
		assertNull(Screen.nextStarted());
		// With no footer subtracted, 14 equals the label's total, so once page 2 adds its 4 rows
		// the footer must be gone.
		Screen.waitUntil(() -> list.getAdapter().getCount() == 14, 5000);
		// currentCount is the page number (2 here), and pageCount is the page size.
		assertTrue(Screen.requested("/api/notice?searchKeyword=&currentCount=2&pageCount=10"));
		// A ListView keeps only the rows in view as child views, so the page-2 rows are scrolled
		// in before their texts are read.
		CoreSteps.scrollToEnd(list);
		assertTrue(Screen.texts(list).contains("도서관 홈페이지 개편 안내"));

		// Row 13 is the last of 14 and comes from page 2.
		CoreSteps.tapRow(list, 13);
		Intent open = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/notice?seqNo=127", open.getStringExtra("url"));
		assertEquals("공지사항", open.getStringExtra("title"));
	}

	@Test
	public void suggestionsListPageTwoAndPostWithReply() {
		// Unlike the notice list, the first suggestion request already carries searchType=0 and
		// currentCount=1.
		CourtMainActivity main = CoreSteps.openMenu("SUGGESTION", "/api/suggestion?searchKeyword=&searchType=0&currentCount=1");
		ListView list = CoreSteps.shown(main).getView().findViewById(R.id.commonList);
		CoreSteps.settle();
		// writers are shown by their first letter only; answered posts are marked
		assertTrue(Screen.texts(list.getRootView()).containsAll(List.of("검색건수 : 13건", "야간 열람실 운영 시간 연장 요청", "김00", "답변완료")));

		CoreSteps.tapLoadingFooter(list);
		assertNull(Screen.nextStarted());
		// 13 = 10 rows from page 1 plus 3 from page 2, with the footer gone.
		Screen.waitUntil(() -> list.getAdapter().getCount() == 13, 5000);
		assertTrue(Screen.requested("/api/suggestion?searchKeyword=&searchType=0&currentCount=2&pageCount=10"));

		CoreSteps.scrollToEnd(list);
		CoreSteps.tapRow(list, 12);
		Intent open = Screen.nextStarted();
		assertEquals(SuggestDetailActivity.class.getName(), open.getComponent().getClassName());
		// Screen.open starts the detail activity from the captured intent, so its own request
		// runs.
		SuggestDetailActivity post = Screen.open(open);
		// The post arrives asynchronously, so the test waits for its title before checking the
		// other fields.
		Screen.waitUntil(() -> Screen.texts(post).contains("판례 해설서 비치 요청"), 5000);
		assertTrue(Screen.texts(post).containsAll(List.of("도서관에바란다", "작성자 : 조00", "최신 판례 해설서를 비치해 주세요.",
				"답변부서 : 자료과", "요청하신 해설서를 구입하였습니다.")));
	}

	@Test
	public void failedNextPageIsAskedForAgain() {
		CourtMainActivity main = CoreSteps.openMenu("NOTICE", "/api/notice?searchKeyword=");
		pageAfterAFailure(CoreSteps.shown(main).getView().findViewById(R.id.commonList), "/api/notice", 14);
		MenuEvent.menuBtnClick("SUGGESTION", main);
		// Waiting for the suggestion request first makes settle and the paging steps act on the
		// new list, not the notice list.
		Screen.waitUntil(() -> Screen.requested("/api/suggestion?"), 5000);
		CoreSteps.settle();
		pageAfterAFailure(CoreSteps.shown(main).getView().findViewById(R.id.commonList), "/api/suggestion", 13);
	}

	/** Page 2 is lost on the network (both tries); shown at the end again, the list asks for page 2 again and holds every row. */
	private static void pageAfterAFailure(ListView list, String path, int total) {
		// two: the connection asks once more by itself
		Screen.server().dropNext(path, 2);
		try {
			// Reaching the end asks for page 2, and both tries are dropped.
			CoreSteps.scrollToEnd(list);
		} finally {
			// Resetting to 0 in finally stops the dropping even if scrolling throws, so the repeat
			// request below is answered.
			Screen.server().dropNext(path, 0);
		}
		// Going back to the top and then to the end makes the list show its last row again, which
		// is what asks for page 2 again.
		list.setSelection(0);
		CoreSteps.settle();
		CoreSteps.scrollToEnd(list);
		// total is the label's count (14 notices or 13 suggestions), compared with the adapter
		// count with no footer subtracted.
		assertTrue(Screen.waitUntil(() -> list.getAdapter().getCount() == total, 5000));
	}

	@Test
	public void listsShownAgainAfterBackFromAnotherMenu() {
		// Three menus are stacked, and each of the two back presses below returns one list screen
		// with a new view.
		CourtMainActivity main = CoreSteps.openMenu("NOTICE", "/api/notice?searchKeyword=");
		MenuEvent.menuBtnClick("SUGGESTION", main);
		Screen.waitUntil(() -> Screen.requested("/api/suggestion?"), 5000);
		CoreSteps.settle();
		MenuEvent.menuBtnClick("APP_REVIEW", main);
		CoreSteps.settle();
		// back on each list: its view is made again and shows the first page once
		main.onBackPressed();
		assertFirstPageShown(main, "야간 열람실 운영 시간 연장 요청");
		main.onBackPressed();
		assertFirstPageShown(main, "2024년 하반기 도서관 휴관 안내");
	}

	/**
	 * Right after back, the adapter can still be null, hence the null check inside the wait.
	 * Exactly 10 rows means the first page was added once, not twice.
	 */
	private static void assertFirstPageShown(CourtMainActivity main, String firstTitle) {
		ListView list = CoreSteps.shown(main).getView().findViewById(R.id.commonList);
		assertTrue(Screen.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 10, 5000));
		CoreSteps.settle();
		assertTrue(Screen.texts(list).contains(firstTitle));
	}

	@Test
	public void appRatingSendsStarsAndComment() throws Exception {
		// startApp returns the main activity with no menu opened, so no list request is expected.
		CourtMainActivity main = Screen.startApp();
		MenuEvent.menuBtnClick("APP_REVIEW", main);
		View rating = CoreSteps.shown(main).getView();
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) rating.findViewById(R.id.idea)).setText("검색이 편리합니다");
		// ideaOk sends the stars and the comment together.
		rating.findViewById(R.id.ideaOk).performClick();

		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("소중한 의견 감사합니다."), 5000));
		// The rating is sent as a float (4 becomes "4.0"), and the comment is URL-encoded as
		// EUC-KR.
		assertTrue(Screen.requested("/api/app_review?starPoint=4.0&userComment=" + URLEncoder.encode("검색이 편리합니다", "EUC-KR")));
	}

	@Test
	public void appRatingWithoutStarsShowsTheServersMessage() {
		CourtMainActivity main = Screen.startApp();
		MenuEvent.menuBtnClick("APP_REVIEW", main);
		View rating = CoreSteps.shown(main).getView();
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(0);
		rating.findViewById(R.id.ideaOk).performClick();

		// the stand-in refuses (ResultCode N) and the app shows its message
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("별점을 선택해 주세요."), 5000));
	}
}
