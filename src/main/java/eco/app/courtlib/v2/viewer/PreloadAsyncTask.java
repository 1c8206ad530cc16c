package eco.app.courtlib.v2.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.ebook.drm.yes24.AndroidZipUtil4IDS;
import eco.app.courtlib.v2.ebook.drm.yes24.IDSClientDecrypt;
import eco.app.courtlib.v2.v1.EBookDownloadYES24;
import eco.app.courtlib.v2.v1.EpubFreeDownManager;
import eco.app.courtlib.v2.v1.HomepageEpubDownloader;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * 전자책 열기 준비. For YES24 and ECO_MOA books the stored book <filePath>/<file>/<file> is
 * unpacked again into <file>/<name before the first dot> (EpubViewer deletes that folder on exit)
 * and every manifest item is decrypted; then EpubViewer is started with the book data, the id and
 * password given to execute(id, pw), the DRM type, the file name and the folder. filePath null
 * means the member's e-book folder (R.string.sdcard_dir_name). If preparing fails, the unpacked
 * folder is removed and a message is shown.
 */
public class PreloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private Activity activity = null;
	private String epubFileName = null;
	private String drmType = null;
	private String bookData = null;
	private String filePath = null;
	private String storeLicense = null;
	private String id = null;
	private String pw = null;
	private CustomProgressDialog progressDialog = null;

	public PreloadAsyncTask(Activity activity, String epubFileName, String drmType, String bookData, String filePath, String storeLicense) {
		this.activity = activity;
		this.epubFileName = epubFileName;
		this.drmType = drmType;
		this.bookData = bookData;
		this.filePath = filePath != null ? filePath : activity.getResources().getString(R.string.sdcard_dir_name);
		this.storeLicense = storeLicense;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = CustomProgressDialog.show(activity, "", "", true, false);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		id = params[0];
		pw = params[1];

		if (drmType == null || !(drmType.equalsIgnoreCase("YES24") || drmType.equalsIgnoreCase("ECO_MOA"))) {
			return true;
		}

		try {
			File folder = new File(AppUtility.getEpubRootPath(activity) + "/" + filePath);
			File book = HomepageEpubDownloader.resolveInside(folder, epubFileName + "/" + epubFileName);
			File bookDir = HomepageEpubDownloader.resolveInside(folder, epubFileName + "/" + epubFileName.split("\\.")[0]);
			if (!book.exists()) {
				return false;
			}
			bookDir.mkdirs();
			AndroidZipUtil4IDS.decompressFile(book, bookDir);

			ArrayList<String> items = EBookDownloadYES24.manifestItems(bookDir);
			if (items == null) {
				return false;
			}

			IDSClientDecrypt yes24 = null;
			if (drmType.equalsIgnoreCase("YES24")) {
				yes24 = new IDSClientDecrypt(activity, filePath, epubFileName, id, pw);
			}
			for (String item : items) {
				File itemFile = HomepageEpubDownloader.resolveInside(bookDir, item);
				byte[] decrypted;
				if (yes24 != null) {
					decrypted = yes24.getDecryptedContent(item);
				} else {
					// ECO MOA 는 저장된 라이선스(storeLicense)로 복호화: DRM 클라이언트 없음
					throw new GeneralSecurityException("ECO MOA DRM 복호화를 사용할 수 없습니다.");
				}
				if (decrypted != null && decrypted.length != 0) {
					EpubFreeDownManager.writeFile(decrypted, itemFile.getPath());
				}
			}
			return true;
		} catch (Exception e) {
			AppUtility.Log.d("PreloadAsyncTask", String.valueOf(e.getMessage()));
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean prepared) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (!prepared) {
			if (epubFileName != null) {
				try {
					File folder = new File(AppUtility.getEpubRootPath(activity) + "/" + filePath);
					EpubFreeDownManager.deleteFolder(HomepageEpubDownloader.resolveInside(folder, epubFileName + "/" + epubFileName.split("\\.")[0]));
				} catch (IOException e) {
				}
			}
			AppUtility.alert(activity, "알림", "전자책을 열 수 없습니다.", false);
			return;
		}

		Bundle bun = new Bundle();
		Intent intent = new Intent(activity, EpubViewer.class);
		intent.putExtra("EPUB_BOOK_DATA", bookData);
		bun.putString("id", id);
		bun.putString("pw", pw);
		bun.putString("drmType", drmType);
		bun.putString("epubFileName", epubFileName);
		bun.putString("filePath", filePath);
		intent.putExtras(bun);
		activity.startActivity(intent);
	}
}
