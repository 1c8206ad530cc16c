package eco.app.courtlib.v2.judgement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import courtlib.server.StubServer;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.judgement.activity.ForeignDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 nationwide-court judgements, J4 topic judgements, J5 English and Chinese precedents. */
@RunWith(RobolectricTestRunner.class)
public class JudgementSearchTest {

	@Test
	public void wholeCourtSearchByCourtAndKeywordOpensAResult() throws Exception {
		View screen = Screens.screen(Screens.openMenu("WHOLE_PRECEDENTS", "/api/whole_list"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		Screen.idle(1000); // a spinner selection may report twice here, each time searching; let the list settle
		Spinner courts = screen.findViewById(R.id.commonSearchSpinner);
		assertEquals(8, courts.getCount());
		courts.setSelection(2);
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		Screen.idle(1000);
		assertTrue(Screen.texts(screen).contains("서울중앙지방법원"));

		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("전세");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 1건"));
		assertTrue(Screen.texts(screen).contains("전세사기 피해자의 보증금 반환 청구 사건"));
		assertTrue(Screen.requested("/api/whole_list?searchKeyword=" + URLEncoder.encode("전세", "euc-kr") + "&searchType=000210&currentCount=1"));

		Screens.tap(screen.findViewById(R.id.commonList), 0);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(StubServer.HOME + "/page/whole?seqNo=410", detail.getStringExtra("url"));
	}

	@Test
	public void topicSearchByFieldOpensAResult() throws Exception {
		View screen = Screens.screen(Screens.openMenu("TOPIC", "/api/topic"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
		Screen.idle(200);
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		assertTrue(Screen.texts(screen).contains("사기 [가상자산 거래소 시세조종]"));
		assertTrue(Screen.requested("/api/topic?searchKeyword=" + URLEncoder.encode("대법원", "euc-kr") + "&currentCount=1&pageCount=10&lawGbnCode=02"));

		Screens.tap(screen.findViewById(R.id.commonList), 0);
		Intent detail = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(StubServer.HOME + "/page/topic?controlId=T002", detail.getStringExtra("url"));
		assertEquals("사기 [가상자산 거래소 시세조종]", detail.getStringExtra("detailTitle"));
	}

	@Test
	public void topicEmptyKeywordAsksForOneWithoutSearching() {
		View screen = Screens.screen(Screens.openMenu("TOPIC", "/api/topic"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		long asked = Screen.server().requests().stream().filter(r -> r.contains("/api/topic")).count();
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText(" ");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		Screen.idle(300);
		assertTrue(Screen.dialogTexts().contains("검색어를 입력하세요."));
		assertEquals(asked, Screen.server().requests().stream().filter(r -> r.contains("/api/topic")).count());
	}

	@Test
	public void englishPrecedentsSearchByCaseNumberAndOpenEitherTitle() {
		View screen = Screens.screen(Screens.openMenu("ENGLISH", "/api/english"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 13건"));
		assertTrue(Screen.texts(screen).contains("Damages (Etc.)"));
		((Spinner) screen.findViewById(R.id.commonSearchSpinner)).setSelection(2);
		Screen.idle(1000); // the type spinner searches by itself; let that list settle
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText("2016");
		screen.findViewById(R.id.commonSearchBtn).performClick();
		assertTrue(Screens.waitFor(screen, "검색건수 : 3건"));
		assertTrue(Screen.requested("/api/english?searchKeyword=2016&currentCount=1&pageCount=10&searchType=2"));

		View row = Screens.row(screen.findViewById(R.id.commonList), 0);
		assertTrue(Screen.texts(row).contains("Ownership Transfer Registration"));
		row.findViewById(R.id.foreignTitle).performClick();
		Intent english = Screen.nextStarted();
		assertEquals(ForeignDetailActivity.class.getName(), english.getComponent().getClassName());
		Activity detail = Screen.open(english);
		assertTrue(Screen.texts(detail).contains("영문판례"));
		assertEquals(StubServer.HOME + "/page/foreign?seqNo=502&lang=E",
				shadowOf((WebView) detail.findViewById(R.id.commonWebView)).getLastLoadedUrl());

		row.findViewById(R.id.korTitle).performClick();
		assertEquals(StubServer.HOME + "/page/foreign?seqNo=502&lang=K", Screen.nextStarted().getStringExtra("url"));
	}

	@Test
	public void chineseLastPageAsksNoFurtherAndDropsTheLoadingRow() {
		View screen = Screens.screen(Screens.openMenu("CHINESE", "/api/chinese"));
		assertTrue(Screens.waitFor(screen, "검색건수 : 12건"));
		assertTrue(Screen.texts(screen).contains("损害赔偿(其他)"));
		ListView list = screen.findViewById(R.id.commonList);
		Screens.row(list, 9);
		assertTrue(Screen.waitUntil(() -> Screen.requested("/api/chinese?searchKeyword=&currentCount=2&pageCount=10&searchType=0"), 10000));
		assertTrue(Screen.waitUntil(() -> Screen.texts(Screens.row(list, 11)).contains("违反公职选举法"), 10000));
		Screen.idle(500);
		assertFalse(Screen.server().requests().stream().anyMatch(r -> r.contains("currentCount=3")));
		assertFalse(Screen.texts(screen).contains("불러오는 중..."));
	}
}
