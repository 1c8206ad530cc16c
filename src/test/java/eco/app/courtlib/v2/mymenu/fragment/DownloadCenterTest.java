/*
 * Checks the download centre against rows inserted straight into FileDbHelper, with or without a
 * matching file in the app's download folder. setUp empties the table before each test, stored
 * writes a small file plus a DownloadCenterVO row, and openCentre starts the app, opens the centre
 * through MenuEvent and advances the main looper so the list is built. Tests then filter by the
 * menu spinner, open a row in the PDF viewer activity, delete rows through each row's delete
 * button, and check the file on disk, the database counts, the list size and the dialog texts.
 */
package eco.app.courtlib.v2.mymenu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.epapyrus.plugpdf.PdfViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;
import eco.app.courtlib.v2.mymenu.vo.MenuVO;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F2: the download centre lists the stored files by menu, opens one and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

	private FileDbHelper db;

	@Before
	public void setUp() {
		// deleteAll clears rows left by earlier tests, so each test's counts start from zero.
		db = FileDbHelper.getInstance(Screen.app());
		db.deleteAll();
	}

	/** A file stored as FileDownloadAsynctask stores it (written to the download folder unless it is gone). */
	private File stored(String name, String type, String menuId, String title, boolean onDisk) throws Exception {
		// The file lives under the app's files directory in the folder named by file_down_path,
		// where the centre looks for it.
		File file = new File(Screen.app().getFilesDir(), Screen.app().getString(R.string.file_down_path) + "/" + name);
		// With onDisk false only the database row exists, which sets up the already-gone case.
		if (onDisk) {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A one-line PDF header is enough content for the file to exist with a pdf shape.
				out.write("%PDF-1.4\n".getBytes());
			}
		}
		DownloadCenterVO vo = new DownloadCenterVO();
		vo.setMenuId(menuId);
		vo.setFileType(type);
		vo.setFileName(name);
		// The sdcard name equals the file name, so getDownFileCountUsingSdcard can count the row
		// by it.
		vo.setSdcardFileName(name);
		vo.setDetailTitle(title);
		// The detail seq is derived from the name, giving each stored file its own seq.
		vo.setDetailSeq("S-" + name);
		vo.setDownDate("2024-05-02");
		db.insertDownloadedFile(vo);
		return file;
	}

	private static View openCentre() {
		CourtMainActivity main = Screen.startApp();
		MenuEvent.menuBtnClick(MenuEvent.DOWNLOAD_CENTER, main);
		frames();
		return main.findViewById(R.id.mainContainer);
	}

	/** Lets the screen lay itself out, as the display's frames do. */
	private static void frames() {
		// Advancing the paused main looper by 100 ms runs the posted layout and adapter work.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static ListView list(View centre) {
		return centre.findViewById(R.id.commonList);
	}

	private static void delete(View centre, int position) {
		ListView list = list(centre);
		// The row view is built straight from the adapter, so its delete button can be clicked
		// whether or not the row is on screen.
		list.getAdapter().getView(position, null, list).findViewById(R.id.delFile).performClick();
	}

	@Test
	public void listsTheStoredFilesFiltersByMenuAndOpensOne() throws Exception {
		File pdf = stored("court_library_guide.pdf", "pdf", "COMMUNICATION", "법원도서관 이용 안내", true);
		stored("judgement_summary.hwp", "hwp", "PRECIOUS_CONTENT", "귀중본 해제", true);
		View centre = openCentre();

		// With the spinner on its first choice both menus' files are listed.
		assertEquals(2, list(centre).getAdapter().getCount());
		List<String> texts = Screen.texts(centre);
		assertTrue(texts.toString(), texts.contains("파일명 : court_library_guide.pdf"));
		// The PRECIOUS_CONTENT row shows its menu's title rather than the menu id.
		assertTrue(texts.toString(), texts.contains("귀중본국역자료"));

		Spinner spinner = centre.findViewById(R.id.commonSearchSpinner);
		// Three choices for two stored menus; choice 1 leaves only the COMMUNICATION file.
		assertEquals(3, spinner.getAdapter().getCount());
		spinner.setSelection(1);
		frames();
		assertEquals(1, list(centre).getAdapter().getCount());
		assertEquals("court_library_guide.pdf", ((DownloadCenterVO) list(centre).getAdapter().getItem(0)).getSdcardFileName());

		ListView list = list(centre);
		// Opening a pdf row passes the absolute path of the stored file to the viewer.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent started = Screen.nextStarted();
		assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(pdf.toString(), started.getStringExtra("INTENT_FILE_PATH"));
	}

	@Test
	public void deletesAStoredFileAndAWebViewerRow() throws Exception {
		File pdf = stored("court_library_guide.pdf", "pdf", "COMMUNICATION", "법원도서관 이용 안내", true);
		// A web-viewer row has no file name, only a link and a seq that begins with _device_.
		DownloadCenterVO web = new DownloadCenterVO();
		web.setMenuId("COMMUNICATION");
		web.setFileType("hwp");
		web.setDetailTitle("웹 뷰어 문서");
		web.setDetailSeq("_device_F100");
		web.setWebViewerLink("https://localhost:18443/viewer/F100");
		db.insertDownloadedFile(web);
		View centre = openCentre();

		// The first delete removes the pdf from disk and its row from the database, leaving the
		// web-viewer row.
		delete(centre, 0);
		frames();
		assertTrue(Screen.dialogTexts().contains("파일을 삭제하였습니다."));
		assertFalse(pdf.exists());
		assertEquals(0, db.getDownFileCountUsingSdcard("court_library_guide.pdf"));
		assertEquals(1, list(centre).getAdapter().getCount());

		delete(centre, 0);
		// The web-viewer row's removal is polled for rather than checked after one frame.
		assertTrue(Screen.waitUntil(() -> list(centre).getAdapter().getCount() == 0, 5000));
		assertTrue(Screen.dialogTexts().contains("파일을 삭제하였습니다."));
		assertTrue(db.getDownFileList("ALL").isEmpty());
	}

	@Test
	public void deletingAFileThatIsAlreadyGoneLeavesItsRow() throws Exception {
		stored("court_library_guide.pdf", "pdf", "COMMUNICATION", "법원도서관 이용 안내", false);
		View centre = openCentre();

		// The latest dialog is kept so the test can show that the delete opened none.
		Dialog before = ShadowDialog.getLatestDialog();
		delete(centre, 0);
		frames();
		// Deleting a file that is no longer on disk shows no dialog and keeps both its database
		// row and its list row.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(1, db.getDownFileCount("court_library_guide.pdf"));
		assertEquals(1, list(centre).getAdapter().getCount());
	}

	@Test
	public void aFileWithoutTypeIsListedAndDeleted() throws Exception {
		// A null file type must neither hide the row nor stop its deletion.
		File file = stored("court_library_form", null, "COMMUNICATION", "신청서 양식", true);
		View centre = openCentre();
		assertTrue(Screen.texts(centre).contains("파일명 : court_library_form"));

		delete(centre, 0);
		frames();
		assertFalse(file.exists());
		assertEquals(0, db.getDownFileCountUsingSdcard("court_library_form"));
	}

	@Test
	public void aRecycledMenuChoiceShowsItsOwnTitle() throws Exception {
		stored("court_library_guide.pdf", "pdf", "COMMUNICATION", "법원도서관 이용 안내", true);
		Spinner spinner = openCentre().findViewById(R.id.commonSearchSpinner);
		View recycled = spinner.getAdapter().getView(0, null, spinner);
		// Passing row 0's view as the recycled view must still show choice 1's title and nothing
		// else.
		View row = spinner.getAdapter().getView(1, recycled, spinner);
		assertEquals(List.of(((MenuVO) spinner.getAdapter().getItem(1)).getMenuTitle()), Screen.texts(row));
	}
}
