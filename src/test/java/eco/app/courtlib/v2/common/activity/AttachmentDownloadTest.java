package eco.app.courtlib.v2.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.epapyrus.plugpdf.PdfViewerActivity;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import courtlib.server.StubServer;
import eco.app.courtlib.v2.MainActivity;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.Screen;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;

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
	public void setUp() {
		FileDbHelper.getInstance(Screen.app()).deleteAll();
	}

	/**
	 * Launches the app (MainActivity keeps the context its pinned certificate is read with; it waits at its phone
	 * permission prompt), then opens the list screen as the gazette list starts it, on the stand-in's files of item F100.
	 */
	static CommonFileListActivity openList() {
		Robolectric.buildActivity(MainActivity.class).create();
		Screen.nextStarted();
		Screen.server().clearRequests();
		Intent intent = new Intent(Screen.app(), CommonFileListActivity.class);
		intent.putExtra("seq", "F100");
		intent.putExtra("title", "공보");
		intent.putExtra("detailTitle", "법원도서관 이용 안내");
		intent.putExtra("menuId", "COMMUNICATION");
		intent.putExtra("url", StubServer.HOME + "/filebox/list?seqNo=F100");
		CommonFileListActivity activity = Screen.open(intent);
		ListView list = activity.findViewById(R.id.commonList);
		Screen.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000);
		return activity;
	}

	private static void tap(CommonFileListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.commonList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static File stored(String name) {
		return new File(Screen.app().getFilesDir(), Screen.app().getString(R.string.file_down_path) + "/" + name);
	}

	@Test
	public void pdfIsDownloadedRecordedAndOpenedInThePdfViewer() throws Exception {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonFileListActivity activity = openList();
		assertTrue(Screen.texts(activity).contains("court_library_guide.pdf"));

		tap(activity, 0);
		Intent[] started = new Intent[1];
		assertTrue(Screen.waitUntil(() -> (started[0] = Screen.nextStarted()) != null, 15000));
		assertEquals(PdfViewerActivity.class.getName(), started[0].getComponent().getClassName());

		File file = stored("court_library_guide.pdf");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/court_library_guide.pdf").toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(file.toString(), started[0].getStringExtra("INTENT_FILE_PATH"));
		assertTrue(Screen.requested("/files/court_library_guide.pdf&WMONID="));

		List<DownloadCenterVO> rows = FileDbHelper.getInstance(activity).getDownFileList("COMMUNICATION");
		assertEquals(1, rows.size());
		assertEquals("법원도서관 이용 안내", rows.get(0).getDetailTitle());
		assertEquals("F100", rows.get(0).getDetailSeq());

		PdfViewerActivity viewer = Screen.open(started[0]);
		List<String> texts = Screen.texts(viewer);
		assertTrue(texts.toString(), texts.contains("court_library_guide.pdf"));
		assertTrue(texts.toString(), texts.contains("전체 2 페이지"));
	}

	@Test
	public void hwpOpensThroughAViewIntentWithAFileProviderUri() {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonFileListActivity activity = openList();

		tap(activity, 1);
		Intent[] started = new Intent[1];
		assertTrue(Screen.waitUntil(() -> (started[0] = Screen.nextStarted()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("content://eco.app.courtlib.provider/files/library_court/judgement_summary.hwp", started[0].getData().toString());
		assertTrue(stored("judgement_summary.hwp").length() > 0);
		assertEquals(1, FileDbHelper.getInstance(activity).getDownFileCount("judgement_summary.hwp"));
	}

	@Test
	public void aFileTheServerAnswersWithAnErrorFailsAfterItsRetries() {
		shadowOf(Screen.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonFileListActivity activity = openList();

		tap(activity, 3);
		assertTrue(Screen.waitUntil(() -> Screen.dialogTexts().contains(activity.getString(R.string.msg_down_fail)), 15000));
		long tries = Screen.server().requests().stream().filter(r -> r.contains("/files/withdrawn_notice.pdf&")).count();
		assertEquals(5, tries);
		assertFalse(stored("withdrawn_notice.pdf").exists());
		assertEquals(0, FileDbHelper.getInstance(activity).getDownFileCount("withdrawn_notice.pdf"));
	}

	@Test
	public void storagePermissionDeniedDownloadsNothing() {
		CommonFileListActivity activity = openList();

		tap(activity, 0);
		Intent ask = Screen.nextStarted();
		assertNotNull(ask);
		TedPermissionActivity prompt = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
		String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked,
				new int[] {PackageManager.PERMISSION_DENIED});
		Screen.idle(500);

		assertEquals("컨텐츠 다운로드를 위해서는 저장공간 권한을 허용 해 주셔야 합니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isFinishing());
		assertFalse(Screen.requested("/files/court_library_guide.pdf"));
		assertEquals(0, FileDbHelper.getInstance(activity).getDownFileCount("court_library_guide.pdf"));
	}
}
