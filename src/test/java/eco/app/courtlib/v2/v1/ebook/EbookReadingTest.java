/*
 * Checks downloading and opening lent books. shelf() signs court03 in and waits for the book on my
 * library's shelf, and download() taps the book, accepts the download prompt and dismisses the
 * result alert. The web-viewer test follows the link stored in EBookDBHelper into
 * Html5ViewerActivity, then checks that returning the book deletes its row. The licence test reads
 * the licence server's command log and checks that no row, key file or book file remains. The last
 * test builds an old database file by hand, so opening it runs the helper's upgrade path.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import courtlib.server.LicenceServer;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.db.EBookDBHelper;
import eco.app.courtlib.v2.viewer.Html5ViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a lent book from My library's shelf and opening it: the web-viewer type, and the types a licence server refuses. */
@RunWith(RobolectricTestRunner.class)
public class EbookReadingTest {

	private static Menu4 shelf(String goodsId) {
		// Tab 0 of the e-book front is my library.
		Menu4 menu = (Menu4) EbookScreens.tab(Lending.start("court03", "reader3030"), 0);
		Lending.waitShelf(menu, goodsId, true);
		return menu;
	}

	private static void download(Menu4 menu, String goodsId, String title, String result) {
		Lending.shelfButton(menu, goodsId).performClick();
		Lending.press(title + " 도서를 다운로드 받으시겠습니까?", R.id.alertPositive);
		Lending.press(result, R.id.alertPositive);
	}

	@Test
	public void aWebViewerBookOpensInItsViewerAndIsRemovedOnReturn() {
		Menu4 menu = shelf("B0007");
		download(menu, "B0007", "민사재판 실무", "다운로드 완료");
		assertTrue(Screen.requested("/viewer/upload_new?goods_id=B0007&user_id=court03&login_key="));
		EBookDBHelper books = new EBookDBHelper(menu);
		String link = "https://localhost:18443/viewer/book?goods_id=B0007&user_id=court03";
		// The download stored the web-viewer link in the local book record, keyed by goods id.
		assertEquals(link, books.getEpubFileGoodsId("B0007").getWebViewerLink());

		Lending.shelfButton(menu, "B0007").performClick();
		// Tapping a downloaded web-viewer book starts the viewer with the stored link as its url
		// extra.
		Intent viewer = Lending.started(Html5ViewerActivity.class);
		assertEquals(link, viewer.getStringExtra("url"));
		Html5ViewerActivity page = Screen.open(viewer);
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.viewerFrame)).getLastLoadedUrl());

		// returning the book removes its local record
		menu.findViewById(R.id.tabrightbtn).performClick();
		Lending.shelfButton(menu, "B0007").performClick();
		Lending.press("민사재판 실무", R.id.alertPositive);
		Lending.press("반납되었습니다.", R.id.alertPositive);
		Lending.waitShelf(menu, "B0007", false);
		// No row for the goods id remains after the return.
		assertEquals(0, books.getCountGoodsId("B0007"));
	}

	@Test
	public void licenceServersRefuseAndNoKeyOrBookIsKept() {
		Menu4 menu = shelf("B0001");
		// The command log persists across calls, so only entries added after this index belong to
		// this download.
		int asked = LicenceServer.commands().size();
		download(menu, "B0001", "헌법 강의", "다운로드 실패");
		List<String> commands = LicenceServer.commands();
		// Only the initial handshake command is sent before the refusal.
		assertEquals(List.of("handshake-init"), commands.subList(asked, commands.size()));

		// the OPMS book: its content id from the CID look-up, then its file server refuses
		assertTrue(Screen.requested("/IEPub/dnbycall.asp?eancode=B0004"));
		download(menu, "B0004", "상법 입문", "다운로드 실패");
		assertTrue(Screen.requested("/DRMCon/files/OPMS0004.BXP"));

		EBookDBHelper books = new EBookDBHelper(menu);
		// getEpubFile returns null here because no book record was kept.
		assertNull(books.getEpubFile());
		assertFalse(new File(menu.getFilesDir(), "court03.xml").exists());
		String[] files = new File(menu.getFilesDir(), menu.getString(R.string.sdcard_dir_name)).list();
		// list() returns null when the directory was never created; both outcomes mean no book
		// file was written.
		assertTrue(files == null || files.length == 0);
	}

	@Test
	public void anUpdateFromAnEarlyBookDatabaseKeepsItsBooks() {
		// The file must exist before EBookDBHelper opens it; otherwise the helper would create a
		// fresh database.
		File path = Screen.app().getDatabasePath("MYEBOOKINFO");
		path.getParentFile().mkdirs();
		// the database as version 2 of the app left it: no licence or web-viewer column yet
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE MY_EBOOK_INFO_TBL (_id INTEGER PRIMARY KEY AUTOINCREMENT,EPUB_FILE_NAME TEXT,LOAN_DATE TEXT,RETURN_DATE TEXT,TITLE TEXT,AUTHOR TEXT,PUBLISHER TEXT,EBOOK_COVER_IMAGE TEXT,EPUB_ID TEXT,GOODS_ID TEXT,DRM TEXT,DRM_FILE_COUNT INTEGER)");
		old.execSQL("INSERT INTO MY_EBOOK_INFO_TBL (EPUB_FILE_NAME, EPUB_ID, GOODS_ID) VALUES ('B0002', 'B0002', 'B0002')");
		// Marking the file as version 2 makes the helper run its upgrade from that version when it
		// opens the file.
		old.setVersion(2);
		old.close();

		// The row inserted before the upgrade is still readable afterwards.
		assertEquals("B0002", new EBookDBHelper(Screen.app()).getEpubFile().get(0).getGoodsId());
	}
}
