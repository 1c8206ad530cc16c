/*
 * Robolectric tests for the foreign legal term screen. Opening its menu already sends a keyword.
 * Searches typed through CoreSteps.search are checked by their EUC-KR query and by the term texts,
 * which are grouped under one language header each. Other tests drop or delay the server's answers
 * to check the error text and that blank keywords never reach the server. They also check that
 * leaving or coming back while a request is pending does not finish the activity or put a late
 * answer on the new screen.
 */
package eco.app.courtlib.v2.foreignterm;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import eco.app.courtlib.v2.CoreSteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import static eco.app.courtlib.v2.CoreSteps.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Foreign legal terms: the first search, a typed keyword, an empty one. */
@RunWith(RobolectricTestRunner.class)
public class ForeignTermTest {

	@Test
	public void foreignTermsFirstSearchAndTypedKeywordGroupedByLanguage() throws Exception {
		// The first search carries a keyword of its own, so the expected path includes it encoded.
		CourtMainActivity main = CoreSteps.openMenu("FOREIGN_TERM_GROUP", "/api/foreign_term?searchKeyword=" + URLEncoder.encode("헌법", "EUC-KR"));
		View screen = CoreSteps.shown(main).getView();
		List<String> texts = Screen.texts(screen);
		// the language shows once, over its run of words
		assertEquals(1, Collections.frequency(texts, "영어"));
		assertTrue(texts.containsAll(List.of("영어", "Constitution", "Constitutional Court", "독일어", "Bundesverfassungsgericht", "중국어", "宪法")));

		search(screen, "계약");
		assertTrue(Screen.requested("/api/foreign_term?searchKeyword=" + URLEncoder.encode("계약", "EUC-KR")));
		texts = Screen.texts(screen);
		assertTrue(texts.containsAll(List.of("영어", "Contract", "독일어", "Vertrag", "중국어", "合同")));
		// A new search replaces the rows rather than adding to them.
		assertFalse(texts.contains("Constitution"));
	}

	@Test
	public void foreignTermsEmptyKeywordIsRefusedByTheApp() {
		CourtMainActivity main = CoreSteps.openMenu("FOREIGN_TERM_GROUP", "/api/foreign_term");
		View screen = CoreSteps.shown(main).getView();
		// Clearing the request log makes the later requested check see only what the blank search
		// could have sent.
		Screen.server().clearRequests();
		// A keyword of spaces only counts as empty.
		search(screen, "  ");
		assertTrue(Screen.dialogTexts().contains("검색어를 입력하세요"));
		assertFalse(Screen.requested("/api/foreign_term"));
		// The refused search leaves the earlier rows on screen.
		assertTrue(Screen.texts(screen).contains("Constitution"));
	}

	@Test
	public void foreignTermsAfterANetworkErrorThenFoundThenNothingFound() throws Exception {
		CourtMainActivity main;
		// two: the connection asks once more by itself
		Screen.server().dropNext("/api/foreign_term", 2);
		try {
			// Opening the menu inside try lets finally stop the dropping even if opening fails.
			main = CoreSteps.openMenu("FOREIGN_TERM_GROUP", "/api/foreign_term");
		} finally {
			Screen.server().dropNext("/api/foreign_term", 0);
		}
		View screen = CoreSteps.shown(main).getView();
		// The message is read from the app's own resources, so the check follows its strings.
		String failed = main.getString(R.string.msg_homepage_can_not_communication);
		// the first search is lost: the spinner goes and the screen says why it is empty
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Screen.texts(screen).contains(failed));

		// a search that finds rows hides the error text
		search(screen, "계약");
		List<String> texts = Screen.texts(screen);
		assertTrue(texts.contains("Contract"));
		assertFalse(texts.contains(failed));

		// A keyword with no matches shows the no-data text instead of rows.
		search(screen, "없는낱말");
		assertTrue(Screen.texts(screen).contains("조회된 자료가 없습니다."));
	}

	@Test
	public void leavingAsASearchFailsKeepsTheAppRunning() throws Exception {
		CourtMainActivity main = CoreSteps.openMenu("FOREIGN_TERM_GROUP", "/api/foreign_term");
		View screen = CoreSteps.shown(main).getView();
		Screen.server().clearRequests();
		// Both tries of the typed search are dropped.
		Screen.server().dropNext("/api/foreign_term", 2);
		try {
			((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("계약");
			screen.findViewById(R.id.commonSearchBtn).performClick();
			// the main thread waits here, so the failure is on its way to it when the user goes back
			for (int i = 0; i < 250 && Screen.server().requests().size() < 2; i++) {
				Thread.sleep(20);
			}
			Thread.sleep(500);
		} finally {
			Screen.server().dropNext("/api/foreign_term", 0);
		}
		// Popping the back stack leaves the screen while its failure is still pending.
		main.getSupportFragmentManager().popBackStackImmediate();
		// Idling lets the failure callback run after the screen is gone; the activity must still
		// be running.
		Screen.idle(500);
		assertFalse(main.isFinishing());
	}

	@Test
	public void backWhileASearchStillLoadsListsOnlyTheScreensOwnSearch() {
		CourtMainActivity main = CoreSteps.openMenu("FOREIGN_TERM_GROUP", "/api/foreign_term");
		// The delay is set after the first list has loaded, so only the typed search is slowed to
		// 1500 ms.
		Screen.server().delay("/api/foreign_term", 1500);
		try {
			View screen = CoreSteps.shown(main).getView();
			((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("계약");
			screen.findViewById(R.id.commonSearchBtn).performClick();
			// Another menu replaces the screen while the search is still pending.
			MenuEvent.menuBtnClick("COMMUNICATION", main);
			Screen.idle(1000);
			// Back after 1000 ms, before the 1500 ms answer, so the foreign term view is made
			// again.
			main.getSupportFragmentManager().popBackStackImmediate();
			// 4000 ms lets the late answer to the old search arrive.
			Screen.idle(4000);
		} finally {
			Screen.server().delay("/api/foreign_term", 0);
		}
		List<String> texts = Screen.texts(CoreSteps.shown(main).getView());
		// The new view shows its own first search and not the rows from the old screen's search.
		assertTrue(texts.contains("Constitution"));
		assertFalse(texts.contains("Contract"));
	}
}
