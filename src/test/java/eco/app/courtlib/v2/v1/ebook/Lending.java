package eco.app.courtlib.v2.v1.ebook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.activity.LoginDialogActivity;
import eco.app.courtlib.v2.v1.MyLibraryVO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs a member of the lending stand-in in, and finds books on Home's list and on My library's shelf. */
final class Lending {

	private Lending() {
	}

	/** Signs the member in on the app's login screen, then starts the e-book front (its Home tab shows). */
	static MainTabMenu start(String id, String password) {
		Screen.server();
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoginDialogActivity login = Screen.open(new Intent(Screen.app(), LoginDialogActivity.class));
		((EditText) login.findViewById(R.id.id)).setText(id);
		((EditText) login.findViewById(R.id.pw)).setText(password);
		login.findViewById(R.id.positiveButton).performClick();
		press("회원인증 완료.", R.id.alertPositive);
		return EbookScreens.start();
	}

	/** Waits for the alert showing the text, presses its button (alertPositive, alertNeutral, alertNegative) and returns the alert's texts. */
	static List<String> press(String text, int button) {
		assertTrue("no alert " + text + " in " + Screen.dialogTexts(),
				Screen.waitUntil(() -> Screen.dialogTexts().contains(text), 10000));
		List<String> texts = Screen.dialogTexts();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Screen.idle(100);
		return texts;
	}

	/** Taps the book's row on Home's newest-books page and returns the BookDetail intent it starts. */
	static Intent tapOnHome(Home home, String title) {
		View page = null;
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if ("new".equals(fragment.getArguments().getString("mode"))) page = fragment.getView();
		}
		ListView list = page.findViewById(R.id.list);
		int[] row = {-1};
		Screen.waitUntil(() -> (row[0] = position(list, title)) >= 0, 10000);
		list.setSelection(row[0]);
		Screen.idle(100);
		list.performItemClick(list.getChildAt(row[0] - list.getFirstVisiblePosition()), row[0], row[0]);
		return started(BookDetail.class);
	}

	/** The next started activity of the class, skipping others (the help overlay). */
	static Intent started(Class<? extends Activity> type) {
		Intent[] intent = new Intent[1];
		Screen.waitUntil(() -> (intent[0] = Screen.nextStarted()) != null
				&& intent[0].getComponent().getClassName().equals(type.getName()), 5000);
		return intent[0];
	}

	/** The action button of the book on My library's shelf, or null when the shelf does not hold it. */
	static View shelfButton(Menu4 menu, String goodsId) {
		return find(menu.findViewById(R.id.ebookShelfScrollLayout), goodsId);
	}

	/** The text under the book on the shelf ("<date> 까지" for a loan, "<date> 예정" for a reservation). */
	static String shelfText(Menu4 menu, String goodsId) {
		View item = (View) shelfButton(menu, goodsId).getParent().getParent();
		return ((TextView) item.findViewById(R.id.shelfBookEtcText)).getText().toString();
	}

	/** Waits until the shelf holds (or no longer holds) the book. */
	static void waitShelf(Menu4 menu, String goodsId, boolean holds) {
		assertTrue(goodsId + (holds ? " not on" : " still on") + " the shelf",
				Screen.waitUntil(() -> (shelfButton(menu, goodsId) != null) == holds, 10000));
	}

	/** The list position of the book with the title, or -1. */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof BookInfo && title.equals(((BookInfo) item).get_String("pdName"))) return i;
		}
		return -1;
	}

	static String day(int fromToday) {
		return LocalDate.now().plusDays(fromToday).toString();
	}

	private static View find(View view, String goodsId) {
		Object book = view.getTag(R.id.myLibrary);
		if (view.getId() == R.id.ebookDeleteBtn && book != null && goodsId.equals(((MyLibraryVO) book).getGoodsId())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), goodsId);
				if (found != null) return found;
			}
		}
		return null;
	}
}
