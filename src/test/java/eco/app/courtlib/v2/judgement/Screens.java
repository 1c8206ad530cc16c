package eco.app.courtlib.v2.judgement;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the judgement tests share: opening a menu as the menu list does, and reading and tapping list rows. */
final class Screens {

	private Screens() {
	}

	/** Starts the app, opens the menu and waits until the screen has asked the server for its list (if it asks at once). */
	static CourtMainActivity openMenu(String menu, String listPath) {
		CourtMainActivity main = Screen.startApp();
		while (Screen.nextStarted() != null) {
			// drops what the start itself launched
		}
		MenuEvent.menuBtnClick(menu, main);
		if (listPath == null) Screen.idle(500);
		else Screen.waitUntil(() -> Screen.requested(listPath), 10000);
		return main;
	}

	/** The view of the screen shown in the main container. */
	static View screen(CourtMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
	}

	static boolean waitFor(View root, String text) {
		return Screen.waitUntil(() -> Screen.texts(root).contains(text), 10000);
	}

	/** Scrolls the list to the position and returns that row's view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		Screen.idle(200);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		Screen.idle(200);
	}

	/** The user's answer to the storage prompt of a download. */
	static void grantStorage() {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Whether the app asked the server for the file, i.e. started its download. */
	static boolean downloaded(String fileName) {
		return Screen.waitUntil(() -> Screen.requested("/files/" + fileName), 10000);
	}
}
