package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import eco.app.courtlib.v2.Screen;

/** Starts the e-book front as its launcher entry does, and finds what its tabs show. */
final class EbookScreens {

	private EbookScreens() {
	}

	/** MainTabMenu started from its launcher entry, against the stand-in server. */
	static MainTabMenu start() {
		Screen.server();
		return Robolectric.buildActivity(MainTabMenu.class).setup().get();
	}

	/** Taps the tab (0 my library, 1 categories, 2 home, 3 settings) and returns its activity. */
	static Activity tab(MainTabMenu tabs, int index) {
		tabs.getTabWidget().getChildAt(index).performClick();
		Screen.idle(200);
		return tabs.getCurrentActivity();
	}

	/** The visible view showing exactly this text, or null. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits until the activity shows the text, then returns its view. */
	static View waitFor(Activity activity, String text) {
		View[] found = new View[1];
		Screen.waitUntil(() -> (found[0] = withText(activity.getWindow().getDecorView(), text)) != null, 10000);
		if (found[0] == null) throw new AssertionError("not shown: " + text + " in " + Screen.texts(activity));
		return found[0];
	}
}
