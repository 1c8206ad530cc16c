/*
 * Robolectric tests drive the main activity the way a user does. They tap buttons, rows and tiles,
 * then check which fragment fills the main container, which intent was started and with which
 * extras, what dialogs say, and which requests reached the test server. Most tests call
 * Screen.startApp and discard the intent the launch started. The last two tests build the activity
 * themselves and take it through stop and restart. Private helpers tap expandable-list groups by
 * group index, tap the first row of home lists and find quick-menu editor cells by their menu-id
 * tag.
 */
package eco.app.courtlib.v2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import eco.app.courtlib.v2.collection.activity.NewArrivalListActivity;
import eco.app.courtlib.v2.collection.fragment.CollectListFragment;
import eco.app.courtlib.v2.common.CourtFragmentManager;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CommonFileListActivity;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.common.fragment.MenuListFragment;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.community.fragment.NoticeListFragment;
import eco.app.courtlib.v2.foreignterm.fragment.ForeignTermFragment;
import eco.app.courtlib.v2.judgement.fragment.CommunicationListFragment;
import eco.app.courtlib.v2.judgement.fragment.ScourtSearchFragment;
import eco.app.courtlib.v2.mymenu.fragment.MyMenuFragment;
import eco.app.courtlib.v2.mymenu.fragment.MyMenuFragmentTest;
import eco.app.courtlib.v2.precedent.fragment.PrecedentsListFragment;
import eco.app.courtlib.v2.publication.fragment.LibPublicationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's buttons, lists, search box and quick menu, the full menu and the law e-book link. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The full menu is an ExpandableListView where opening one group closes the other. Groups that
	 * have no rows open a screen or dialog directly.
	 */
	@Test
	public void fullMenuExpandsOneGroupAtATimeAndOpensScreens() {
		CourtMainActivity main = Screen.startApp();
		// Discards the intent started at launch, so later nextStarted calls return only what the
		// taps start.
		Screen.nextStarted();
		main.findViewById(R.id.btnViewMenu).performClick();
		assertTrue(CoreSteps.shown(main) instanceof MenuListFragment);
		CoreSteps.settle();
		ExpandableListView menu = main.findViewById(R.id.menuListView);
		assertTrue(Screen.texts(main).containsAll(List.of("전체메뉴", "나의 메뉴", "자료검색", "판례검색")));

		// The positions are flat list positions: with every group closed, group 1 is at position
		// 1. Once it is open, its rows take positions 2 and 3, so position 3 is its second row.
		CoreSteps.tapRow(menu, 1);  // 자료검색
		assertTrue(menu.isGroupExpanded(1));
		assertTrue(Screen.texts(menu).containsAll(List.of("소장자료검색", "신착자료")));
		CoreSteps.tapRow(menu, 3);  // 신착자료
		Intent open = Screen.nextStarted();
		assertEquals(NewArrivalListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("신착자료", open.getStringExtra("title"));

		CoreSteps.tapRow(menu, 0);  // 나의 메뉴: the other group closes
		assertTrue(menu.isGroupExpanded(0));
		assertFalse(menu.isGroupExpanded(1));

		// the groups without rows are screens of their own: 외국어법률용어찾기, 법률전자책, 판례검색
		tapGroup(menu, 6);
		assertTrue(CoreSteps.shown(main) instanceof ForeignTermFragment);
		assertTrue(Screen.texts(main).contains("외국어법률용어찾기"));
		main.getSupportFragmentManager().popBackStackImmediate();
		CoreSteps.settle();
		// The list is looked up again after the back-stack pop, so the taps reach the list now on
		// screen.
		menu = main.findViewById(R.id.menuListView);
		tapGroup(menu, 5);
		assertTrue(Screen.dialogTexts().contains("법률전자책은 외부링크로 연동됩니다."));
		ShadowDialog.getLatestDialog().dismiss();
		tapGroup(menu, 2);
		assertTrue(CoreSteps.shown(main) instanceof PrecedentsListFragment);
		// Gives the precedent screen time for its first answer before the test ends.
		Screen.idle(500);
	}

	private static void tapGroup(ExpandableListView menu, int group) {
		// getPackedPositionForGroup and getFlatListPosition map the group index to the row the
		// list shows, whatever groups are open.
		CoreSteps.tapRow(menu, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
	}

	/**
	 * Each home list's first row starts its detail screen with url, title and menuId extras. A
	 * Supreme Court row fetches its file. Each section button either swaps in its list fragment or
	 * starts the new-arrivals activity.
	 */
	@Test
	public void homeRowsAndSectionButtonsOpenTheirScreens() {
		CourtMainActivity main = Screen.startApp();
		Screen.nextStarted();
		Intent open = tapFirstRow(main, R.id.mainNoticeList);
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/notice?seqNo=140", open.getStringExtra("url"));
		assertEquals("공지사항", open.getStringExtra("title"));
		assertEquals("NOTICE", open.getStringExtra("menuId"));

		open = tapFirstRow(main, R.id.mainComView);
		assertEquals(CommonFileListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("301", open.getStringExtra("seq"));
		assertEquals("판례공보 2024년 4월 1일자", open.getStringExtra("detailTitle"));
		assertEquals("공보", open.getStringExtra("title"));
		assertEquals("COMMUNICATION", open.getStringExtra("menuId"));

		open = tapFirstRow(main, R.id.mainPubView);
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/lib_publication?seqNo=201", open.getStringExtra("url"));
		assertEquals("법원도서관간행물", open.getStringExtra("title"));
		assertEquals("COURT_PUBLICATION", open.getStringExtra("menuId"));

		open = tapFirstRow(main, R.id.mainNewListView);
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://localhost:18443/page/holding?seqNo=601", open.getStringExtra("url"));
		assertEquals("대법원판례집 제71권 민사편", open.getStringExtra("detailTitle"));
		assertEquals("신착자료 상세", open.getStringExtra("title"));
		assertEquals("NEW_ARRIVAL", open.getStringExtra("menuId"));

		// a Supreme Court row downloads its file once storage may be written
		ViewGroup scourt = main.findViewById(R.id.mainScourtView);
		// The storage permission is granted first, so the click leads to the request the next line
		// waits for.
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		scourt.getChildAt(0).performClick();
		assertTrue(Screen.waitUntil(() -> Screen.requested("/files/scourt_101.pdf"), 5000));
		Screen.idle(1000);
		// Drains what the download started, so the button checks below start from an empty queue.
		Screen.nextStarted();

		Object[][] buttons = {{R.id.noticeBtn, NoticeListFragment.class}, {R.id.mainComBtn, CommunicationListFragment.class},
				{R.id.comBtn, CommunicationListFragment.class}, {R.id.mainPublicationBtn, LibPublicationFragment.class},
				{R.id.pubBtn, LibPublicationFragment.class}, {R.id.mainScourtBtn, ScourtSearchFragment.class},
				{R.id.scourtBtn, ScourtSearchFragment.class}};
		// Popping the back stack after each button brings the main screen back, so the next button
		// is on screen.
		for (Object[] button : buttons) {
			main.findViewById((Integer) button[0]).performClick();
			assertEquals(button[1], CoreSteps.shown(main).getClass());
			Screen.idle(500);  // its first page comes in while it is shown
			main.getSupportFragmentManager().popBackStackImmediate();
		}
		// These two buttons start an activity instead of showing a fragment.
		for (int button : new int[]{R.id.mainNewBtn, R.id.newListBtn}) {
			main.findViewById(button).performClick();
			assertEquals(NewArrivalListActivity.class.getName(), Screen.nextStarted().getComponent().getClassName());
		}
	}

	/**
	 * Searching from the home box shows the holdings-search fragment and sends the keyword to the
	 * possess_search request, encoded as the app sends it.
	 */
	@Test
	public void homeSearchButtonOpensHoldingsSearchResultsForTheKeyword() {
		CourtMainActivity main = Screen.startApp();
		((EditText) main.findViewById(R.id.commonSearchEditText)).setText("민법");
		main.findViewById(R.id.commonSearchBtn).performClick();

		assertTrue(CoreSteps.shown(main) instanceof CollectListFragment);
		assertTrue(Screen.waitUntil(() -> Screen.requested("/api/possess_search?searchKeyword=%B9%CE%B9%FD&"), 5000));
		Screen.idle(500);
		List<String> texts = Screen.texts(main);
		assertTrue(texts.containsAll(List.of("소장자료검색", "검색건수 : 1건", "민법주해 제1권 / 곽윤직")));
	}

	/**
	 * In the quick-menu editor, toggled cells can be reverted with reset or stored with save, and
	 * the home tiles show what was saved.
	 */
	@Test
	public void quickMenuToggleResetSaveAndTheHomeTilesFollow() {
		CourtMainActivity main = Screen.startApp();
		ViewGroup tiles = main.findViewById(R.id.quickMenu);
		// The last home tile is tagged QUICK_MENU; tapping it opens the editor.
		assertEquals("QUICK_MENU", tiles.getChildAt(tiles.getChildCount() - 1).getTag());
		tiles.getChildAt(tiles.getChildCount() - 1).performClick();
		assertTrue(CoreSteps.shown(main) instanceof MyMenuFragment);
		CoreSteps.settle();
		GridView grid = main.findViewById(R.id.myMenuListView);

		// a toggle that is not saved goes back with 초기화
		cell(grid, "POSSESSION").performClick();
		main.findViewById(R.id.quick_init).performClick();
		assertTrue(Screen.dialogTexts().contains("빠른메뉴를 저장된 상태로 되돌렸습니다."));
		ShadowDialog.getLatestDialog().dismiss();
		CoreSteps.settle();
		// After the reset, the cell's icon is no longer selected, so the unsaved toggle was
		// undone.
		assertFalse(cell(grid, "POSSESSION").findViewById(R.id.mainQuickIcon).isSelected());

		cell(grid, "POSSESSION").performClick();
		// The checks below show that the first click added POSSESSION (소장자료검색) and this one took
		// DOWNLOAD_CENTER (다운로드센터) off.
		cell(grid, "DOWNLOAD_CENTER").performClick();
		main.findViewById(R.id.quick_save).performClick();
		assertTrue(Screen.dialogTexts().contains("빠른메뉴를 저장하였습니다."));
		// Pressing the dialog's positive button goes back to the main screen, whose tiles are read
		// next.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		CoreSteps.settle();

		// back on the main screen: the saved tiles
		List<String> texts = Screen.texts(main.findViewById(R.id.quickMenu));
		assertTrue(texts.containsAll(List.of("소장자료검색", "법률전자책", "열람안내", "빠른메뉴추가")));
		assertFalse(texts.contains("다운로드센터"));
	}

	/**
	 * The law e-book tile asks first. Cancelling starts nothing; confirming starts a VIEW intent
	 * for the external e-book site.
	 */
	@Test
	public void lawEbookTileAsksThenOpensTheBrowser() {
		CourtMainActivity main = Screen.startApp();
		Screen.nextStarted();
		View tile = main.findViewById(R.id.quickMenu).findViewWithTag("LAW_EBOOK_GROUP");

		tile.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Screen.dialogTexts().containsAll(List.of("외부링크 연동", "법률전자책은 외부링크로 연동됩니다.")));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screen.idle(100);
		// A null result means no intent was started after the negative button.
		assertNull(Screen.nextStarted());

		tile.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle(100);
		Intent browse = Screen.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://openebook.scourt.go.kr/FxLibrary/", browse.getDataString());
	}

	/** Taps the first row of a home list and returns what it started. */
	private static Intent tapFirstRow(CourtMainActivity main, int list) {
		((ViewGroup) main.findViewById(list)).getChildAt(0).performClick();
		// Returns the intent the row's click started, or null when nothing was started.
		return Screen.nextStarted();
	}

	/** The quick-menu editor's cell of the menu. */
	private static View cell(GridView grid, String menuId) {
		// Only cells that have a view are searched, matched on the tag stored under the
		// R.string.menuId key; if none matches, the test fails.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (menuId.equals(grid.getChildAt(i).getTag(R.string.menuId))) return grid.getChildAt(i);
		}
		throw new AssertionError("no cell " + menuId);
	}

	/**
	 * After the app goes to the background and comes back, back from the quick-menu editor still
	 * empties the back stack and so returns to the main screen.
	 */
	@Test
	public void quickMenuBackAfterTheAppReturnsStillGoesToTheMainScreen() {
		// Starts the test server without starting the app, because the activity is built here
		// directly.
		Screen.server();
		ActivityController<CourtMainActivity> app = Robolectric.buildActivity(CourtMainActivity.class).setup();
		CourtMainActivity main = app.get();
		main.findViewById(R.id.btnViewMenu).performClick();
		MenuEvent.menuBtnClick(MenuEvent.QUICKMENU_SETTING, main);
		CoreSteps.settle();
		assertTrue(CoreSteps.shown(main) instanceof MyMenuFragment);

		// A full lifecycle round trip stands for the user leaving the app and returning.
		app.pause().stop().restart().start().resume();
		main.onBackPressed();
		CoreSteps.settle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * After the app returns, taking a stored quick menu off and pressing back still shows the save
	 * prompt.
	 */
	@Test
	public void leaveToSaveQuickMenuAsksAfterTheAppReturns() {
		Screen.server();
		ActivityController<CourtMainActivity> app = Robolectric.buildActivity(CourtMainActivity.class).setup();
		CourtMainActivity main = app.get();
		// The fragment is swapped in directly rather than through the menu.
		CourtFragmentManager.replaceFragment(main, new MyMenuFragmentTest(), "quick");
		CoreSteps.settle();

		app.pause().stop().restart().start().resume();
		CoreSteps.settle();
		// a stored quick menu is taken off
		cell(main.findViewById(R.id.myMenuListView), MenuDBHelper.getInstance(main).getMyMenu().get(0)).performClick();
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_my_menu_notify), shadowOf(ask).getMessage().toString());
	}
}
