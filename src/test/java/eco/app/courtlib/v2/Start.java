package eco.app.courtlib.v2;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

/**
 * The start: runs the app as Android's launcher does, against the stand-in server, and prints the
 * texts of each screen it reaches (saving a PNG under target/ where native graphics runs).
 *   mvn -B -q test -Dtest=Start                     the main screen
 *   mvn -B -q test -Dtest=Start -Dmenu=NOTICE       then a menu, opened as the menu list does
 *   mvn -B -q test -Dtest=Start -Dactivity=eco.app.courtlib.v2.v1.ebook.MainTabMenu   another front
 *   mvn -B -q test -Dtest=Start -Dstore.version=2.2.0   the store has a newer version: the update dialog
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Screen.server();
		String front = System.getProperty("activity", "");
		Activity screen;
		if (!System.getProperty("store.version", "").isEmpty()) {
			screen = Screen.launch();
			Screen.waitUntil(() -> !Screen.dialogTexts().isEmpty(), 15000);
			print("update check", screen);
		} else if (front.isEmpty()) {
			CourtMainActivity main = Screen.startApp();
			print("main screen", main);
			String menu = System.getProperty("menu", "");
			if (!menu.isEmpty()) {
				Screen.nextStarted();
				MenuEvent.menuBtnClick(menu, main);
				Screen.idle(1500);
				Intent started = Screen.nextStarted();
				screen = started == null ? main : Screen.open(started);
				Screen.idle(1500);
				print("menu " + menu, screen);
			}
		} else {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(front);
			screen = Robolectric.buildActivity(type).setup().get();
			Screen.idle(3000);
			print(front, screen);
		}
	}

	private static void print(String title, Activity activity) {
		System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ") ===");
		for (String text : Screen.texts(activity)) System.out.println(text);
		for (String text : Screen.dialogTexts()) System.out.println("[dialog] " + text);
		Screen.savePng(activity, title.replaceAll("[^A-Za-z0-9]+", "_"));
	}
}
