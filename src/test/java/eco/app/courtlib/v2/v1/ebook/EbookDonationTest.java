/*
 * Robolectric tests cover donated (hope) books. They check the paged RecyclerView list and title
 * search in FurnishActivity, the detail screen's request button, and the member's request history
 * in Menu4. They also cover failed pages and a detail opened before its data arrives.
 * Lending.start opens the tabs for member court03, Lending.started picks up started screens and
 * Lending.press answers dialogs. RecyclerView waits idle the main looper inside the condition so
 * smooth scrolling keeps moving.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.v1.ebook.furnish.FurnishActivity;
import eco.app.courtlib.v2.v1.ebook.furnish.FurnishBookDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Donated (hope) books: list and search, detail, a request, and the member's request history in My library. */
@RunWith(RobolectricTestRunner.class)
public class EbookDonationTest {

	@Test
	public void aDonatedBookFoundByTitleIsRequestedAndShowsInTheHistory() {
		MainTabMenu tabs = Lending.start("court03", "reader3030");
		tabs.getCurrentActivity().findViewById(R.id.hopeEBook).performClick();
		FurnishActivity books = Screen.open(Lending.started(FurnishActivity.class));
		RecyclerView rows = books.findViewById(R.id.furnish_book_list);
		assertTrue(Screen.waitUntil(() -> Screen.texts(rows).contains("[교양]법률가의 글쓰기"), 10000));
		// The first page holds ten books.
		assertEquals(10, rows.getAdapter().getItemCount());
		// the next page on scrolling to the last row
		rows.smoothScrollToPosition(9);
		assertTrue(Screen.waitUntil(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return rows.getAdapter().getItemCount() == 13;
		}, 10000));

		((EditText) books.findViewById(R.id.etsearch)).setText("법원");
		books.findViewById(R.id.eBookSearch).performClick();
		// One matching book shows as one item with three texts.
		assertTrue(Screen.waitUntil(() -> rows.getAdapter().getItemCount() == 1 && Screen.texts(rows).size() == 3, 10000));
		assertEquals(List.of("[교양]법원의 역사", "황보석|법원도서관", "보유권수 : 0권, 신청권수 : 0권"), Screen.texts(rows));
		// The search starts again at page 1, with mode=search, SearchOption=title and the keyword
		// percent-encoded.
		assertTrue(Screen.requested("/ebook/xml_hope_list.asp?currentPage=1&viewResultCount=10&mode=search&SearchOption=title&strSearch=%EB%B2%95%EC%9B%90"));

		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		FurnishBookDetailActivity detail = Screen.open(Lending.started(FurnishBookDetailActivity.class));
		EbookScreens.waitFor(detail, "법원의 역사");
		assertTrue(Screen.texts(detail).containsAll(List.of("황보석", "법원도서관", "우리 법원의 역사를 시대별로 정리했다.")));
		detail.findViewById(R.id.btnRequest).performClick();
		Lending.press("희망도서 신청이 완료되었습니다.", R.id.alertPositive);

		// the member's requests, newest first, ten a page
		Menu4 menu = (Menu4) EbookScreens.tab(tabs, 0);
		menu.findViewById(R.id.hopeListBtn).performClick();
		ListView history = menu.getListView();
		Screen.waitUntil(() -> history.getAdapter().getCount() > 1, 10000);
		history.setSelection(0);
		Screen.idle(100);
		// Newest first puts the request just made on top, dated today by Lending.day(0).
		assertEquals(List.of("[교양]법원의 역사", "황보석", "법원도서관", "신청일 : " + Lending.day(0)), Screen.texts(history.getChildAt(0)));
		history.setSelection(10);
		// Selecting row 10 reaches the end of the first ten and loads page two; 12 rows are 10
		// plus 2.
		assertTrue(Screen.waitUntil(() -> history.getAdapter().getCount() == 12, 10000));
		assertTrue(Screen.requested("/ebook/xml_hope_library_list.asp?user_id=court03&mallid=Y000000034&currentPage=2&viewResultCount=10"));
	}

	@Test
	public void failedDonatedBookPagesAreReportedAndAskedForAgain() {
		Screen.server();
		FurnishActivity books = Screen.open(new Intent(Screen.app(), FurnishActivity.class));
		RecyclerView rows = books.findViewById(R.id.furnish_book_list);
		assertTrue(Screen.waitUntil(() -> rows.getAdapter().getItemCount() == 10, 10000));
		try {
			// the request and the client's retries on other pooled connections
			Screen.server().dropNext("/ebook/xml_hope_list.asp", 5);
			rows.smoothScrollToPosition(9);
			assertTrue(Screen.waitUntil(() -> {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
				// Page two was asked for, yet the count stays 10: a failed page neither adds nor
				// clears rows.
				return Screen.requested("/ebook/xml_hope_list.asp?currentPage=2") && rows.getAdapter().getItemCount() == 10;
			}, 10000));
		} finally {
			Screen.server().dropNext("/ebook/xml_hope_list.asp", 0);
		}
		// The no-data message is kept hidden when only a later page fails.
		assertEquals(View.GONE, books.findViewById(R.id.textNoData).getVisibility());
		rows.scrollToPosition(0);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolling back to the top and down again asks for page two anew, which now succeeds: 10
		// plus 3 rows.
		rows.smoothScrollToPosition(9);
		assertTrue(Screen.waitUntil(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return rows.getAdapter().getItemCount() == 13;
		}, 10000));

		// a failed search shows the no-data message
		try {
			Screen.server().dropNext("/ebook/xml_hope_list.asp", 5);
			((EditText) books.findViewById(R.id.etsearch)).setText("법원");
			books.findViewById(R.id.eBookSearch).performClick();
			assertTrue(Screen.waitUntil(() -> books.findViewById(R.id.textNoData).getVisibility() == View.VISIBLE, 10000));
		} finally {
			Screen.server().dropNext("/ebook/xml_hope_list.asp", 0);
		}
		// The progress view is hidden again after a failed search.
		assertEquals(View.GONE, books.findViewById(R.id.data_progress).getVisibility());
	}

	@Test
	public void theDetailTabsWorkBeforeItLoadsAndARequestAfterLoggingInIsTheMembers() {
		// The detail answer is held 1 s, so the three tab buttons are tapped before the data
		// arrives; they must not throw.
		Screen.server().delay("/ebook/xml_hope_detail.asp", 1000);
		FurnishBookDetailActivity detail;
		try {
			detail = Screen.open(new Intent(Screen.app(), FurnishBookDetailActivity.class).putExtra("goodsId", "H0004"));
			detail.findViewById(R.id.ivindex).performClick();
			detail.findViewById(R.id.ivauthor).performClick();
			detail.findViewById(R.id.ivintroduce).performClick();
		} finally {
			Screen.server().delay("/ebook/xml_hope_detail.asp", 0);
		}
		EbookScreens.waitFor(detail, "세법 첫걸음");
		// The member ID is set only after the screen has loaded, and the request that follows must
		// still complete.
		AppUtility.setMemberID(Screen.app(), "court01");
		detail.findViewById(R.id.btnRequest).performClick();
		Lending.press("희망도서 신청이 완료되었습니다.", R.id.alertPositive);
	}
}
