package eco.app.courtlib.v2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Steps the main-screen, menu, community and society tests share. */
public final class CoreSteps {

	private CoreSteps() {
	}

	/** The screen shown in the main screen's container. */
	public static Fragment shown(CourtMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
	}

	/** Starts the app and opens the menu as the menu list does, then waits for its first answer. */
	public static CourtMainActivity openMenu(String id, String path) {
		CourtMainActivity main = Screen.startApp();
		Screen.nextStarted();
		MenuEvent.menuBtnClick(id, main);
		Screen.waitUntil(() -> Screen.requested(path), 5000);
		Screen.idle(500);
		return main;
	}

	/** Lets the main looper's clock run, so layout passes and delayed clicks happen. */
	public static void settle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		Screen.idle(300);
	}

	/** Scrolls the list to its last loaded row, as the user does to see more. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		settle();
	}

	/** Scrolls to the end and, while the next page loads, taps the loading footer shown under the last row. */
	public static void tapLoadingFooter(ListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// one layout pass now: the last row shows, its page is asked for, and the footer is tapped while it loads
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		tap(list, list.getChildAt(list.getChildCount() - 1));
	}

	/** Taps a visible row of the list the way a finger does. */
	public static void tap(ListView list, View row) {
		float x = list.getWidth() / 2f, y = (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), list.getHeight())) / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		list.dispatchTouchEvent(down);
		list.dispatchTouchEvent(up);
		settle();
	}

	/** Taps the list's row at the position, scrolling to it first when it is out of sight. */
	public static void tapRow(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			settle();
		}
		tap(list, list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Types the keyword into the screen's search box and presses its search button. */
	public static void search(View screen, String keyword) {
		((EditText) screen.findViewById(R.id.commonSearchEditText)).setText(keyword);
		screen.findViewById(R.id.commonSearchBtn).performClick();
		Screen.idle(1500);
		settle();
	}
}
