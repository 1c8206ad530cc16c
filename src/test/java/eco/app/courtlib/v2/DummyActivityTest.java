/*
 * Robolectric test that opens DummyActivity and clicks its third button. It checks that the button
 * starts Html5ViewerActivity, and that the viewer's WebView loads exactly the url extra of that
 * intent with JavaScript turned on.
 */
package eco.app.courtlib.v2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eco.app.courtlib.v2.viewer.Html5ViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F5: a button of the test viewer screen opens its document in the HTML5 viewer. */
@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

	@Test
	public void aButtonOpensItsDocumentInTheHtml5Viewer() {
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class).setup().get();
		// The activity's content view holds one container at child 0; the buttons are its
		// children.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dummy.findViewById(android.R.id.content)).getChildAt(0);
		// The button tags count from zero, so tag "2" is the third button, whose label ends in 3.
		View third = buttons.findViewWithTag("2");
		assertEquals("테스트 문서 3", Screen.texts(third).get(0));
		third.performClick();

		Intent started = Screen.nextStarted();
		assertEquals(Html5ViewerActivity.class.getName(), started.getComponent().getClassName());
		// Screen.open builds the started activity from the intent, so the viewer runs with the
		// same extras.
		Html5ViewerActivity viewer = Screen.open(started);
		WebView web = viewer.findViewById(R.id.viewerFrame);
		// Comparing against the intent's own extra shows that the viewer loads the url it was
		// given unchanged. The next line pins what that url is.
		assertEquals(started.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertEquals("http://library.example:84/v/ejatEFaHkh1", shadowOf(web).getLastLoadedUrl());
		assertEquals(true, web.getSettings().getJavaScriptEnabled());
	}
}
