/*
 * Robolectric tests cover e-book downloads. A free EPUB reached through a web page link is
 * fetched, unpacked under the files directory, recorded in FileDbHelper and opened in EpubViewer.
 * A DRM publication stops after the licence server's first command, with nothing stored. setUp
 * clears the stub server's request log and the download table, so every test starts with no rows.
 * Further tests feed a hand-built book.epub to EpubFreeDownManager.unzip, one without folder
 * entries and one truncated, and one checks that the image viewer's loading dialog closes when the
 * activity is destroyed mid-load.
 */
package eco.app.courtlib.v2.v1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import courtlib.server.LicenceServer;
import courtlib.server.StubServer;
import eco.app.courtlib.v2.LibrarySteps;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;
import eco.app.courtlib.v2.viewer.EpubViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3 and F4: the free EPUB from a web page link opens in the EPUB viewer; the DRM EPUB is refused by the licence server. */
@RunWith(RobolectricTestRunner.class)
public class EbookDownloadTest {

	@Before
	public void setUp() {
		Screen.server().clearRequests();
		// The download table would otherwise keep rows from earlier tests and break the single-row
		// and empty-table checks.
		FileDbHelper.getInstance(Screen.app()).deleteAll();
	}

	@Test
	public void freeEpubLinkOnAWebPageIsDownloadedUnpackedAndOpened() throws Exception {
		// The court library publications; the yearbook's detail page offers a free EPUB.
		CourtMainActivity main = LibrarySteps.openMenu("COURT_PUBLICATION", "/api/lib_publication");
		ListView list = main.findViewById(R.id.commonList);
		// Checks the row's title first so the tap on row 2 is known to hit the yearbook.
		assertEquals("법원도서관 연보", LibrarySteps.text(list, 2, R.id.listTitle));
		LibrarySteps.tapRow(list, 2);
		Intent open = Screen.nextStarted();
		assertEquals(ListDetailWebActivity.class.getName(), open.getComponent().getClassName());
		ListDetailWebActivity page = Screen.open(open);
		WebView web = page.findViewById(R.id.commonWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(StubServer.HOME + "/page/lib_publication?seqNo=203", url);

		// The page's link "앱에서 내려받기".
		String html = Screen.fetch(url);
		// Group 1 captures the href, which ends in the "||app_down::" marker and sits right before
		// the link text; that URL is what the web view would hand to its client.
		Matcher link = Pattern.compile("href=\"([^\"]*\\|\\|app_down::)\">앱에서 내려받기").matcher(html);
		assertTrue(html, link.find());
		// True means the client handles the link itself instead of loading it as a page; this call
		// is what starts the download.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));

		// A one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a captured local.
		Intent[] started = new Intent[1];
		// Up to 15 s covers the fetch, the unpacking and the start of the viewer.
		assertTrue(Screen.waitUntil(() -> (started[0] = Screen.nextStarted()) != null, 15000));
		assertEquals(EpubViewer.class.getName(), started[0].getComponent().getClassName());
		assertEquals("FREE", started[0].getStringExtra("drmType"));
		assertTrue(Screen.requested("/files/library_guide.epub"));

		List<DownloadCenterVO> rows = FileDbHelper.getInstance(page).getDownFileList("COURT_PUBLICATION");
		assertEquals(1, rows.size());
		assertEquals("EPUB", rows.get(0).getFileType());
		assertEquals("FREE", rows.get(0).getDrmType());
		// The unpacked book sits in a folder named by sdcardFileName, nested twice under
		// library_court.
		File book = new File(page.getFilesDir(), "library_court/" + rows.get(0).getSdcardFileName() + "/" + rows.get(0).getSdcardFileName());
		assertTrue(new File(book, "OEBPS/chapter1.xhtml").isFile());
		// The downloaded archive itself must not remain once it has been unpacked.
		assertTrue(!new File(page.getFilesDir(), "library_court/book.epub").exists());

		EpubViewer viewer = Screen.open(started[0]);
		List<String> texts = Screen.texts(viewer);
		// The first text is the book title; the full list is the failure message, so a wrong
		// screen shows what it held.
		assertEquals(texts.toString(), "법원도서관 이용 안내", texts.get(0));
		assertTrue(texts.toString(), texts.contains("1. chapter1.xhtml"));
		assertTrue(texts.toString(), texts.contains("2. chapter2.xhtml"));
	}

	@Test
	public void drmEpubIsRefusedByTheLicenceServerAndNothingIsStored() {
		CourtMainActivity main = LibrarySteps.openMenu("JURIS_PUBLICATION", "/api/publication");
		// Only the commands sent after this count belong to this download.
		int before = LicenceServer.commands().size();
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// the judicial-administration publication of the DRM type (a YES24 EPUB), eighth of the newest first
		ListView list = main.findViewById(R.id.commonList);
		// Scrolls row 7 into view so its child view exists for tapInRow; settle lets the layout
		// finish first.
		list.setSelection(7);
		LibrarySteps.settle();
		assertEquals("조정실무", LibrarySteps.text(list, 7, R.id.listTitle));
		LibrarySteps.tapInRow(list, 7, R.id.attachFileBtn);
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains("다운로드 실패"), 15000));

		List<String> commands = LicenceServer.commands();
		assertEquals("handshake-init", commands.get(before));
		// Exactly one command, the handshake start, means the exchange ended at its first step.
		assertEquals(before + 1, commands.size());
		assertTrue(FileDbHelper.getInstance(main).getDownFileList("ALL").isEmpty());
		String[] stored = new File(main.getFilesDir(), "library_court").list();
		// File.list returns null when the folder was never created, which counts as nothing
		// stored.
		assertEquals(0, stored == null ? 0 : stored.length);
	}

	/** The download's book.epub as a zip of the entries (each 4 KB of data), listing no folders. */
	private static File archive(Activity activity, String... names) throws Exception {
		// The zip is placed where a download would leave it: the EPUB root path plus the
		// file_down_path string.
		File zip = new File(AppUtility.getEpubRootPath(activity) + "/" + activity.getString(R.string.file_down_path), "book.epub");
		zip.getParentFile().mkdirs();
		byte[] data = new byte[4096];
		// Seed 1 gives the same bytes on each run, and random bytes barely compress, so each entry
		// keeps about 4 KB in the archive.
		new Random(1).nextBytes(data);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(data);
				out.closeEntry();
			}
		}
		return zip;
	}

	private static String unzip(Activity activity, File zip) throws Exception {
		// A fresh task object is passed for COURT_PUBLICATION; the returned id names the folder
		// the book is unpacked into.
		return EpubFreeDownManager.unzip(activity, zip, zip.getName(), new EpubFreeDownloadAsynctask(activity, "COURT_PUBLICATION", "b.epub", "1", "b"));
	}

	@Test
	public void aBookWhoseZipListsNoFoldersIsUnpackedWhole() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only file entries are written, with no "OEBPS/" or "OEBPS/text/" directory entries, so
		// unpacking must create the parent folders itself.
		File zip = archive(activity, "mimetype", "OEBPS/text/chapter1.xhtml");
		String id = unzip(activity, zip);
		assertTrue(new File(zip.getParentFile(), id + "/" + id + "/OEBPS/text/chapter1.xhtml").isFile());
	}

	@Test
	public void aTruncatedBookIsNotTakenForADownloadedOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File zip = archive(activity, "mimetype", "OEBPS/chapter1.xhtml");
		byte[] whole = Files.readAllBytes(zip.toPath());
		// Keeping the first half drops the end of the archive, where the zip format keeps its
		// central directory.
		Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
		assertThrows(Exception.class, () -> unzip(activity, zip));
	}

	@Test
	public void closingTheImageViewerWhileTheImageLoadsClosesItsDialog() {
		// The image answer is held 3 s so the loading dialog is still showing when the activity is
		// destroyed.
		Screen.server().delay("/files/photo.jpg", 3000);
		try {
			ActivityController<HomepageImageViewerActivity> viewer = Robolectric.buildActivity(HomepageImageViewerActivity.class,
					new Intent().putExtra("url", StubServer.HOME + "/files/photo.jpg")).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			viewer.pause().stop().destroy();
			assertFalse(dialog.isShowing());
		} finally {
			Screen.server().delay("/files/photo.jpg", 0);
			// the request still in flight holds the tasks' worker thread until it is answered
			Screen.idle(3000);
		}
	}
}
