package eco.app.courtlib.v2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.db.MenuDBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher to the filled main screen, and the permission the app cannot run without. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsNoticesFromServerAndQuickMenuTiles() {
		CourtMainActivity main = Screen.startApp();
		List<String> texts = Screen.texts(main);

		assertTrue(Screen.requested("/api/notice?currentCount=1&pageCount=10"));
		// the newest three notices of the stand-in's list, with their dates
		assertTrue(texts.containsAll(List.of("2024년 하반기 도서관 휴관 안내", "2024-12-28",
				"전자도서관 서비스 개편 안내", "법원도서관 모바일 앱 업데이트 안내", "2024-11-26")));
		// one tile per quick menu kept in the menu database, then the tile that adds one
		for (String id : MenuDBHelper.getInstance(main).getMyMenu()) {
			assertTrue(id, texts.contains(MenuDBHelper.getInstance(main).getMenuById(id).getMenuTitle()));
		}
		assertTrue(texts.contains("빠른메뉴추가"));
		// the usage statistics ping reaches the stand-in
		assertTrue(Screen.waitUntil(() -> Screen.requested("/api/statics?deviceType=001"), 10000));
	}

	@Test
	public void newerVersionInTheStoreOffersTheMarket() {
		Screen.server();
		System.setProperty("store.version", "2.2.0");
		// a new process: no screen of the app has set the default socket factory yet
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		try {
			Screen.launch();
			assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("업데이트 알림"), 15000));
			assertTrue(Screen.requested("/store/apps/details?id=eco.app.courtlib"));
			ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();

			Intent market = Screen.nextStarted();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=eco.app.courtlib", market.getDataString());
		} finally {
			System.clearProperty("store.version");
		}
	}

	@Test
	public void deniedPhoneStatePermissionClosesTheApp() {
		Screen.server();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent ask = Screen.nextStarted();
		assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());

		TedPermissionActivity prompt = Screen.open(ask);
		// the system's prompt asks for the phone state; the user answers "deny"
		ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(asked.requestedPermissions));
		prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});

		assertTrue(splash.isFinishing());
		assertTrue(Screen.nextStarted().getComponent() == null);  // the prompt only; no main screen
		assertEquals(null, Screen.nextStarted());
	}

	@Test
	public void aRequestCutOffByTheNetworkIsReportedOnTheMainThread() {
		Boolean[] onMainThread = new Boolean[1];
		DataRequestAsyncTask task = new DataRequestAsyncTask(Screen.app().getString(R.string.url_home) + "/api/notice?currentCount=1&pageCount=10", "GET");
		task.setHttpListener(new HttpListener() {
			public void onSuccess(JSONObject data) {
			}

			public void onFail(String message) {
			}

			public void onError(String message) {
				onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
			}

			public void onNetworkError() {
			}
		});
		Screen.server().dropNext("/api/notice", 2);
		try {
			task.execute();
			assertTrue(Screen.waitUntil(() -> onMainThread[0] != null, 10000));
			assertTrue(onMainThread[0]);
		} finally {
			Screen.server().dropNext("/api/notice", 0);
		}
	}
}
