package eco.app.courtlib.v2.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import eco.app.courtlib.v2.Screen;

import static org.junit.Assert.assertEquals;

/** The standalone version program reads the store's details page. */
@RunWith(RobolectricTestRunner.class)
public class GetVersionSampleTest {

	@Test
	public void printsTheVersionOnTheStorePage() {
		Screen.server();
		// a program of its own: no screen of the app has set the default socket factory
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			GetVersionSample.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// the version of the stand-in's data/store.json
		assertEquals("2.1.80", printed.toString().trim());
	}
}
