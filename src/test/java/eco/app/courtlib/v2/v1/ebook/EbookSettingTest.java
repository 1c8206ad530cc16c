/*
 * Drives the settings tab (tab 3) and the app's start-up login. logIn fills the id and password
 * fields and taps login; confirm waits up to ten seconds for an alert text and presses its
 * positive button. Results are read both through AppUtility and from the stored preferences that
 * member() opens, so stored values are checked directly. launchApp writes a member, password and
 * auto-login flag before MainActivity starts, then waits for the next screen it starts. openInfo
 * reaches the settings list's information rows after draining the intents the other tabs started.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import eco.app.courtlib.v2.MainActivity;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.activity.LoginDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-book settings tab: log in and out, a wrong password, an expired session, auto-login at start, user help, homepage. */
@RunWith(RobolectricTestRunner.class)
public class EbookSettingTest {

	private static SharedPreferences member() {
		// Mode 0 is MODE_PRIVATE; these are the stored member values the tests write and check.
		return Screen.app().getSharedPreferences("hanbitgil.courtlibrary", 0);
	}

	private static void logIn(Setting setting, String id, String password) {
		((EditText) setting.findViewById(R.id.etmemberid)).setText(id);
		((EditText) setting.findViewById(R.id.etusername)).setText(password);
		// The login request runs asynchronously; the tests wait for its message afterwards.
		setting.findViewById(R.id.btnlogin).performClick();
	}

	private static void confirm(String message) {
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains(message), 10000));
		// Presses the positive button of the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
	}

	/** Opens the settings tab's information row (0 user help, 1 notices, 2 library homepage). */
	private static <T extends android.app.Activity> T openInfo(int row) {
		Setting setting = (Setting) EbookScreens.tab(EbookScreens.start(), 3);
		ListView list = setting.findViewById(R.id.list);
		// Draining makes the next started intent the one this row tap starts.
		while (Screen.nextStarted() != null) {
			// what the other tabs started
		}
		// The row index serves as both the click position and the id.
		list.performItemClick(list.getChildAt(row), row, row);
		return Screen.open(Screen.nextStarted());
	}

	@Test
	public void memberLogsInThenOut() {
		MainTabMenu tabs = EbookScreens.start();
		Setting setting = (Setting) EbookScreens.tab(tabs, 3);
		logIn(setting, "court01", "court1234");
		EbookScreens.waitFor(setting, "court01 님 회원인증 되었습니다.");
		String key = AppUtility.getSharedData(setting, "loginKey");
		// An issued key is longer than the eight-character key the expiry tests plant.
		assertTrue(key.length() > 8);
		// A successful login turns auto-login on in the stored preferences.
		assertTrue(member().getBoolean("autoLogin", false));
		assertEquals("court01", member().getString("memberID", ""));

		// to my library, which the service shows only for a valid login key
		confirm("회원인증 완료.\n메인화면으로 이동하시겠습니까?");
		EbookScreens.waitFor(tabs.getCurrentActivity(), "내서재 목록이 존재하지 않습니다.");
		// My library is fetched with the issued key, 99 rows, page 1, in lent mode.
		assertTrue(Screen.requested("/ebook/my_library_list.asp?currentPage=1&viewResultCount=99&mode=lent&user_id=court01&login_key=" + key));

		// Returns to tab 3 and taps logout, which asks for confirmation first.
		EbookScreens.tab(tabs, 3).findViewById(R.id.btnlogout).performClick();
		confirm("로그아웃하시겠습니까?");
		assertEquals("", AppUtility.getMemberID(setting));
		// The default "x" makes the assertion pass only if an empty member id is actually stored.
		assertEquals("", member().getString("memberID", "x"));
		// The login button shows again after logout.
		assertTrue(setting.findViewById(R.id.btnlogin).isShown());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Setting setting = (Setting) EbookScreens.tab(EbookScreens.start(), 3);
		logIn(setting, "court01", "court9999");
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("로그인 정보가 존재하지 않습니다."), 10000));
		assertEquals("", AppUtility.getMemberID(setting));
		// A refused login stores neither a member id nor a key.
		assertEquals("", AppUtility.getSharedData(setting, "loginKey"));
	}

	@Test
	public void expiredSessionLogsTheMemberOut() {
		Application app = Screen.app();
		AppUtility.setMemberID(app, "court01");
		AppUtility.setSharedData(app, "loginKey", "5A17E0C3");
		// Opening my library sends the planted key; the reply expires the session and both stored
		// values are cleared.
		EbookScreens.tab(EbookScreens.start(), 0);
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("세션이 만료되었습니다. 다시 로그인 해 주세요."), 10000));
		assertEquals("", AppUtility.getMemberID(app));
		assertEquals("", AppUtility.getSharedData(app, "loginKey"));
	}

	private static void launchApp(boolean autoLogin) {
		Screen.server();
		// commit() writes synchronously, so MainActivity reads these values when it starts.
		member().edit().putString("memberID", "court02").putString("userName", "library5678")
				.putBoolean("autoLogin", autoLogin).commit();
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Start-up may log in first, so the wait for the next started screen is longer here.
		assertTrue(Screen.waitUntil(() -> Screen.nextStarted() != null, 15000));
	}

	@Test
	public void autoLoginSignsTheStoredMemberInAtStart() {
		launchApp(true);
		// With auto-login on, the start signs court02 in from the stored values.
		assertEquals("court02", AppUtility.getMemberID(Screen.app()));
		MainTabMenu tabs = EbookScreens.start();
		Setting setting = (Setting) EbookScreens.tab(tabs, 3);
		// The settings tab shows the signed-in id followed by " 님".
		assertEquals("court02 님", ((TextView) setting.findViewById(R.id.tvusername)).getText().toString());
		// the stored key is the one the service issued: my library opens without a session alert
		EbookScreens.waitFor(EbookScreens.tab(tabs, 0), "내서재 목록이 존재하지 않습니다.");
	}

	@Test
	public void withoutAutoLoginNobodyIsSignedInAtStart() {
		launchApp(false);
		assertEquals("", AppUtility.getMemberID(Screen.app()));
		// With auto-login off, no member id or key is stored after start.
		assertEquals("", AppUtility.getSharedData(Screen.app(), "loginKey"));
	}

	@Test
	public void userHelpShowsTheGuideWhoseLinkOpensTheLogin() throws Exception {
		UserHelp help = openInfo(0);
		WebView web = help.findViewById(R.id.userHelpWebView);
		// The guide loads from the app's assets.
		assertEquals("file:///android_asset/userHelp_phone.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = help.getAssets().open("userHelp_phone.html")) {
			// The asset must contain the toapp||login link the test follows next.
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("href=\"toapp||login\""));
		}
		// Handing the link to the page's WebViewClient makes the app start its login dialog
		// instead of loading a page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "toapp||login");
		Intent intent = Screen.nextStarted();
		assertEquals(LoginDialogActivity.class.getName(), intent.getComponent().getClassName());

		LoginDialogActivity login = Screen.open(intent);
		((EditText) login.findViewById(R.id.id)).setText("court02");
		((EditText) login.findViewById(R.id.pw)).setText("library5678");
		login.findViewById(R.id.positiveButton).performClick();
		// After a successful login the dialog's own alert confirms it, and the dialog then
		// finishes.
		confirm("회원인증 완료.");
		assertEquals("court02", AppUtility.getMemberID(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void libraryHomepageOpensInItsWebView() {
		LibHomepage homepage = openInfo(2);
		WebView web = homepage.findViewById(R.id.libWebView);
		// The homepage address comes from the string resource url_lib_homepage.
		assertEquals(homepage.getString(R.string.url_lib_homepage), shadowOf(web).getLastLoadedUrl());
	}
}
