package eco.app.courtlib.v2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import courtlib.server.StubServer;
import eco.app.courtlib.v2.common.CourtSSLSocketFactory;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app the way the launcher does, under Robolectric, and reads back what the screen shows. */
public final class Screen {

	private Screen() {
	}

	public static StubServer server() {
		return StubServer.start();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper for the given time, letting background work and its callbacks finish. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; false if it did not within the time. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			sleep(20);
		}
		shadowOf(getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches MainActivity as the launcher does, with READ_PHONE_STATE granted. */
	public static MainActivity launch() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Launches MainActivity with READ_PHONE_STATE granted and returns the main screen once its home lists have loaded. */
	public static CourtMainActivity startApp() {
		server().clearRequests();
		launch();
		Intent[] main = new Intent[1];
		if (!waitUntil(() -> (main[0] = nextStarted()) != null, 15000)) {
			throw new AssertionError("the main screen was not started");
		}
		CourtMainActivity activity = open(main[0]);
		String lastList = activity.getString(R.string.url_substance_list);
		waitUntil(() -> requested(lastList), 15000);
		idle(300);
		return activity;
	}

	/** Whether the app has asked the stand-in server for the path. */
	public static boolean requested(String path) {
		for (String request : server().requests()) {
			if (request.contains(" " + path)) return true;
		}
		return false;
	}

	/** What the stand-in serves at the address, over the app's pinned connection. */
	public static String fetch(String url) throws Exception {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		connection.setSSLSocketFactory(CourtSSLSocketFactory.getSslSocketFactory());
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The texts of the visible views in screen order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the dialog shown last, or an empty list. */
	public static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return new ArrayList<>();
		return texts(dialog.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}

	/** Draws the activity into a PNG under target/; only where native graphics runs. */
	public static void savePng(Activity activity, String name) {
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
		try {
			View view = activity.getWindow().getDecorView();
			int width = view.getWidth() > 0 ? view.getWidth() : 480;
			int height = view.getHeight() > 0 ? view.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File file = new File("target", name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + file.getPath());
		} catch (Throwable e) {
			System.out.println("no picture: " + e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
