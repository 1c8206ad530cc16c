/*
 * Runs the image step for a downloaded book off the UI thread behind a non-cancellable progress
 * dialog, passing itself and that dialog to the downloader's setImageWithoutDrm. On success
 * onPostExecute builds the book folder path, stores it through newDBHelper, records the download
 * through ebookDBHelper, shows a notice and switches the matching delete button to its checked
 * image. Otherwise, or when no file name is stored, it shows a failure notice.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;
import eco.app.courtlib.v2.db.EBookDBHelper;

import java.io.File;
import java.util.ArrayList;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

/**
 * Epub 다운로드 서비스
 * 
 */
public class EBookImageDrmAsyncTask extends AsyncTask<Object, Integer, Object[]> {

	private Activity activity = null;
	private MyLibraryVO myLibrary = null;
	/**
	 * Buttons indexed by the value passed as params[2]; only the one at that index changes, and
	 * only on success.
	 */
	private ArrayList<ImageView> delBtnList = null;
	private EBookDBHelper ebookDBHelper = null;
	private DatabaseHelper newDBHelper = null;
	private MyHorizontalDialogHomepage downDialog = null;
	
	public EBookImageDrmAsyncTask(Activity activity,MyLibraryVO myLibrary,ArrayList<ImageView> delBtnList, EBookDBHelper ebookDBHelper, DatabaseHelper newDBHelper) {
		this.activity = activity;
		this.myLibrary = myLibrary;
		this.delBtnList = delBtnList;
		this.ebookDBHelper = ebookDBHelper;
		this.newDBHelper = newDBHelper;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Built in onPreExecute on the UI thread before doInBackground starts, so the dialog
		// exists when it is handed to the downloader.
		downDialog = new MyHorizontalDialogHomepage(activity);
		downDialog.setTitle("다운로드 완료(설치중)");
		downDialog.setCancelable(false);
		downDialog.show();
	}
	
	/**
	 * params[0] is the EBookDownloadYES24 downloader, params[1] the stored file name, and
	 * params[2] an Integer index into delBtnList, passed through as result[1]. Any exception
	 * leaves isOK false, which is reported as a failure.
	 */
	@Override
	protected Object[] doInBackground(Object... params) {
		EBookDownloadYES24 downloader = (EBookDownloadYES24)params[0];
		Boolean isOK = false;
		String fileName = (String)params[1];
		
		try {
			isOK = downloader.setImageWithoutDrm(this, fileName, downDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The third slot is always null; onPostExecute reads only the first two.
		return new Object[] {isOK, params[2], null};
	}
	
	@Override
	protected void onPostExecute(Object[] result) {
		// The progress dialog is closed before any result notice is shown.
		if (downDialog != null && downDialog.isShowing()) {			
			downDialog.dismiss();
		}
		
		// 다운로드 받은 epub에 대한 추가적인 작업(DB저장)
		if ((Boolean)result[0]) {
			
			// A true result alone is not enough; without a stored file name the outcome is shown
			// as a failure.
			if (myLibrary.getEpubFileName() != null) {
								
				String path = AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.sdcard_dir_name);
				path += "/" + myLibrary.getEpubFileName();
				// For a file name "abc.BXP" the path becomes root/sdcard/abc.BXP/abc, since
				// splitting on a literal dot keeps the text before the first dot.
				path += "/" + myLibrary.getEpubFileName().split("\\.")[0];

				// BXP -> db저장
				newDBHelper.insertOrUpdateBook(myLibrary.getEpubId(), path, null);
				
				// 다운로드 목록 저장(epub or pdf)
				ebookDBHelper.insertDownloadedEpub(myLibrary, "YES24",1);
				
				showMsgDialog("알림", "다운로드 완료", "확인");
				
				// The bounds check guards the list lookup, and a null entry in the list is
				// skipped.
				if ((Integer)result[1] < delBtnList.size()) {
					ImageView delBtn = delBtnList.get((Integer)result[1]);
					if (delBtn != null) {
						delBtn.setImageResource(R.drawable.btn_check_on);
					}
				}
			}
			else {
				showMsgDialog("알림", "다운로드 실패", "확인");
			}

		}
		else {
			
			File delDir = null; 
			
			if (myLibrary.getEpubFileName() != null) {
				String delPath = AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.sdcard_dir_name);
				delDir = new File(delPath, myLibrary.getEpubFileName());
				
				delDir.exists();
			}
			
			showMsgDialog("알림", "다운로드 실패", "확인");

		}
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Values above 100 close the progress dialog; 100 or less only update the bar while it is
		// showing.
		if (values[0] > 100) {
			if (downDialog != null) {
				downDialog.dismiss();
			}
		}
		else {
			if (downDialog != null && downDialog.isShowing()) {		
				downDialog.setProgress(values[0]);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * Builds a one-button notice whose button only dismisses it; both the success and failure
	 * messages use it.
	 */
	private void showMsgDialog(String title, String message, String buttonLabel) {
		CustomAlertDialog.Builder msg = new CustomAlertDialog.Builder(activity);
		msg.setTitle(title);
		msg.setMessage(message);
		msg.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomAlertDialog ad = msg.create();
		ad.show();
	}
	
}
