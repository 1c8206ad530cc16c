package eco.app.courtlib.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Steps the precedent, publication and holdings tests share. */
public final class LibrarySteps {

	private LibrarySteps() {
	}

	/** Starts the app, opens the menu as the menu list does and waits until the screen has its first answer. */
	public static CourtMainActivity openMenu(String id, String path) {
		CourtMainActivity main = Screen.startApp();
		Screen.nextStarted();
		int before = asked(path).size();
		MenuEvent.menuBtnClick(id, main);
		waitFor(path, before + 1);
		return main;
	}

	/** Waits until the path has been asked the given number of times, then lets the answer reach the screen. */
	public static void waitFor(String path, int times) {
		Screen.waitUntil(() -> asked(path).size() >= times, 10000);
		settle();
	}

	/** The requests for the path so far, with their query decoded as the app encodes it (EUC-KR). */
	public static List<String> asked(String path) {
		List<String> out = new ArrayList<>();
		for (String request : Screen.server().requests()) {
			if (!request.contains(" " + path + "?") && !request.endsWith(" " + path)) continue;
			try {
				out.add(URLDecoder.decode(request, "EUC-KR"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	public static String lastAsked(String path) {
		List<String> all = asked(path);
		return all.isEmpty() ? "" : all.get(all.size() - 1);
	}

	/** Lets the main looper's clock run, so layout passes (and the spinners' reports) happen and answers arrive. */
	public static void settle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		Screen.idle(400);
	}

	/** Picks a spinner entry as the user does: the spinner reports it once, after its next layout. */
	public static void select(Spinner spinner, int position) {
		spinner.setSelection(position, false);
		settle();
	}

	/** Scrolls the list to its last loaded row, as the user does to see more. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		settle();
	}

	/** The data rows the list holds (footer left out). */
	public static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The text of a view of the row at the position (the row must be on screen). */
	public static String text(ListView list, int position, int viewId) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	/** Taps the list's row at the position (the first rows are on screen). */
	public static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Taps a view of the row at the position, e.g. its file button. */
	public static void tapInRow(ListView list, int position, int viewId) {
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(viewId).performClick();
		settle();
	}

	/**
	 * Runs the detail-search form the list screen started: opens DetailSearchActivity with that intent, lets the
	 * test fill it, presses its search button and hands the form's result back to the list's activity, as Android does.
	 * Returns the form (finished when it accepted the input).
	 */
	public static Activity detailSearch(Activity host, Form fill, int searchButton) {
		Intent request = Screen.nextStarted();
		Activity form = Screen.open(request);
		settle();
		fill.fill(form);
		form.findViewById(searchButton).performClick();
		settle();
		if (form.isFinishing()) {
			shadowOf(host).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
			settle();
		}
		return form;
	}

	public interface Form {
		void fill(Activity form);
	}
}
