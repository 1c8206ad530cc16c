/*
 * Tests the attachment list of one gazette issue end to end against the stub server. openList
 * brings up the list with its three files, tap clicks a row, and each test then checks the stored
 * file, the download record kept by FileDbHelper, and the intent that opens the file. Before each
 * test, setUp empties the download records and FileProvider's cached paths so neither carries over
 * from an earlier test. The download tests grant storage permission first; the permission test
 * leaves it out, so its tap starts a prompt instead of a download.
 */
package eco.app.courtlib.v2.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import androidx.core.content.FileProvider;

import com.epapyrus.plugpdf.PdfViewerActivity;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import eco.app.courtlib.v2.MainActivity;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: an item's attachment list, a tap downloads the file, stores and records it, and opens it. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest {

	@Before
	public void setUp() throws Exception {
		// This runs before each test, so getDownFileCount and getDownFileList see only that test's
		// rows.
		FileDbHelper.getInstance(Screen.app()).deleteAll();
		// FileProvider keeps the files folder of the test that used it first; each test has its own
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The cache is a private static field, hence setAccessible and get(null).
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Launches the app (MainActivity keeps the context its pinned certificate is read with; it waits at its phone
	 * permission prompt), then opens the list screen as the gazette list starts it, on the files of issue 302.
	 */
	static CommonFileListActivity openList() {
		// create() alone is enough here, and the intent it queues is dropped on the next line so
		// the list's own intents come next.
		Robolectric.buildActivity(MainActivity.class).create();
		Screen.nextStarted();
		// This clears recorded requests, so the request checks below see only the list's and the
		// downloads' requests.
		Screen.server().clearRequests();
		Intent intent = new Intent(Screen.app(), CommonFileListActivity.class);
		// seq selects issue 302, and detailTitle and menuId are the values the download record
		// must carry afterwards.
		intent.putExtra("seq", "302");
		intent.putExtra("title", Screen.app().getString(R.string.activity_title_communicate));
		intent.putExtra("detailTitle", "판례공보 2024년 3월 15일자");
		intent.putExtra("menuId", "COMMUNICATION");
		CommonFileListActivity activity = Screen.open(intent);
		ListView list = activity.findViewById(R.id.commonList);
		// The test waits until the adapter holds the issue's three files, which the tests tap at
		// positions 0, 1 and 2.
		Screen.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
		return activity;
	}

	private static void tap(CommonFileListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.commonList);
		// The row view passed is made by the adapter, and the position is also used as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static File stored(String name) {
		// Downloads are stored under the app's files directory, in the folder named by
		// file_down_path.
		return new File(Screen.app().getFilesDir(), Screen.app().getString(R.string.file_down_path) + "/" + name);
	}

	@Test
	public void pdfIsDownloadedRecordedAndOpenedInThePdfViewer() throws Exception {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonFileListActivity activity = openList();
		assertTrue(Screen.requested("/api/communication_file_list?seqNo=302&guBun=0"));
		assertTrue(Screen.texts(activity).contains("gazette_682.pdf"));

		// Row 0 is the PDF. The test polls for the started viewer because it is started only after
		// the download completes.
		tap(activity, 0);
		Intent[] started = new Intent[1];
		assertTrue(Screen.waitUntil(() -> (started[0] = Screen.nextStarted()) != null, 15000));
		assertEquals(PdfViewerActivity.class.getName(), started[0].getComponent().getClassName());

		File file = stored("gazette_682.pdf");
		// The stored bytes must equal the stub's source file exactly, and the viewer must receive
		// that stored path.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/gazette_682.pdf").toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(file.toString(), started[0].getStringExtra("INTENT_FILE_PATH"));
		// The file request must carry the issue's seqNo and a WMONID parameter.
		assertTrue(Screen.requested("/files/gazette_682.pdf?seqNo=302&WMONID="));

		List<DownloadCenterVO> rows = FileDbHelper.getInstance(activity).getDownFileList("COMMUNICATION");
		// There must be exactly one record under the menu id, carrying the title and issue number
		// that openList passed.
		assertEquals(1, rows.size());
		assertEquals("판례공보 2024년 3월 15일자", rows.get(0).getDetailTitle());
		assertEquals("302", rows.get(0).getDetailSeq());

		// Opened on the stored file, the viewer shows the file name and the sample's total page
		// count of 2.
		PdfViewerActivity viewer = Screen.open(started[0]);
		List<String> texts = Screen.texts(viewer);
		assertTrue(texts.toString(), texts.contains("gazette_682.pdf"));
		assertTrue(texts.toString(), texts.contains("전체 2 페이지"));
	}

	@Test
	public void hwpOpensThroughAViewIntentWithAFileProviderUri() {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonFileListActivity activity = openList();

		// Row 1 is an HWP file, opened with a view intent on a content uri from the app's
		// FileProvider rather than with an in-app viewer.
		tap(activity, 1);
		Intent[] started = new Intent[1];
		assertTrue(Screen.waitUntil(() -> (started[0] = Screen.nextStarted()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("content://eco.app.courtlib.provider/files/library_court/gazette_682_summary.hwp", started[0].getData().toString());
		assertTrue(stored("gazette_682_summary.hwp").length() > 0);
		assertEquals(1, FileDbHelper.getInstance(activity).getDownFileCount("gazette_682_summary.hwp"));
	}

	@Test
	public void aFileTheServerAnswersWithAnErrorFailsAfterItsRetries() {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonFileListActivity activity = openList();

		// Row 2 is answered with an error. Once the failure dialog shows, the test expects 5
		// requests for it in all, with no stored file and no record left.
		tap(activity, 2);
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains(activity.getString(R.string.msg_down_fail)), 15000));
		long tries = Screen.server().requests().stream().filter(r -> r.contains("/files/gazette_682_errata.pdf?seqNo=302&")).count();
		assertEquals(5, tries);
		assertFalse(stored("gazette_682_errata.pdf").exists());
		assertEquals(0, FileDbHelper.getInstance(activity).getDownFileCount("gazette_682_errata.pdf"));
	}

	@Test
	public void storagePermissionDeniedDownloadsNothing() {
		// No storage permission is granted here, so the tap starts the permission prompt instead
		// of a download.
		CommonFileListActivity activity = openList();

		tap(activity, 0);
		Intent ask = Screen.nextStarted();
		assertNotNull(ask);
		TedPermissionActivity prompt = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
		String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		// After the prompt's WRITE_EXTERNAL_STORAGE request is denied, the app must show the
		// toast, the prompt must finish, and no file request or record may follow.
		prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked,
				new int[] {PackageManager.PERMISSION_DENIED});
		Screen.idle(500);

		assertEquals("컨텐츠 다운로드를 위해서는 저장공간 권한을 허용 해 주셔야 합니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isFinishing());
		assertFalse(Screen.requested("/files/gazette_682.pdf"));
		assertEquals(0, FileDbHelper.getInstance(activity).getDownFileCount("gazette_682.pdf"));
	}

	@Test
	public void aDownloadedDocOpensThroughAViewIntentWithAFileProviderUri() throws Exception {
		// A bare activity is enough, because openFile receives the record directly without any
		// list or download.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric's MIME map has no doc entry until one is added, so the test registers it
		// before opening the file.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("doc", "application/msword");
		File doc = stored("pub_307.doc");
		doc.getParentFile().mkdirs();
		// The stub's doc is copied into the download folder as if a download had stored it there.
		Files.copy(new File("stubs/server/data/files/pub_307.doc").toPath(), doc.toPath(), StandardCopyOption.REPLACE_EXISTING);
		DownloadCenterVO row = new DownloadCenterVO();
		row.setFileType("doc");
		row.setSdcardFileName("pub_307.doc");

		// Only the file type and the stored name are set on the record passed to openFile.
		HomepageFileManager.openFile(activity, row);
		Intent started = Screen.nextStarted();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("content://eco.app.courtlib.provider/files/library_court/pub_307.doc", started.getData().toString());
	}
}
