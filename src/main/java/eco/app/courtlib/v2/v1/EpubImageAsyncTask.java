/*
 * Finishes installing an EPUB that is already on storage: in the background a
 * HomepageEpubDownloader passed to execute prepares the book's images. On success the book is
 * registered in the EPUB module's store and in the download records, then opened; on failure its
 * folder is deleted. The DownloadCenterVO given to the constructor supplies the folder name and
 * the epub id, so it must be filled in before execute.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;

import java.io.File;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

public class EpubImageAsyncTask extends AsyncTask<Object, Integer, Boolean> {

	private Activity activity = null;
	
	private DownloadCenterVO homepage = null;

	private MyHorizontalDialogHomepage downDialog = null;
	private DatabaseHelper newDBHelper = null;
	
	public EpubImageAsyncTask(Activity activity , DownloadCenterVO homepage){
		this.activity = activity;
		this.homepage = homepage;
		newDBHelper = DatabaseHelper.getInstance(activity);
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		downDialog = new MyHorizontalDialogHomepage(activity);
		// Not cancelable, so it stays until onPostExecute or a progress value above 100 closes it.
		downDialog.setTitle("다운로드 완료(설치중)");
		downDialog.setCancelable(false);
		downDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Object... param) {
		
		// The cast sits outside the try, so a first argument of another type throws instead of
		// yielding false.
		HomepageEpubDownloader downloader = (HomepageEpubDownloader)param[0];
		String filename = homepage.getSdcardFileName();
		
		boolean result = false;
		try {
			// Exceptions from image setup are swallowed and reported as false, which leads to the
			// folder cleanup in onPostExecute.
			result = downloader.setImageWithoutDrm(this,filename,downDialog);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean isLoaded) {
		// 프로그래스 다이얼로그 있으면 닫는다.
		if(downDialog != null && downDialog.isShowing()){
			downDialog.dismiss();
		}
		
		if(isLoaded){
			
			
			// sdcardFileName is both the folder under the download directory and, cut at its first
			// dot, the inner folder registered with the book store, e.g. 'abc.epub' gives
			// .../abc.epub/abc.
			String sdcardFileName = homepage.getSdcardFileName();
			if(sdcardFileName != null){
				FileDbHelper fileDb = FileDbHelper.getInstance(activity);
				
				//New db 데이터 변경을 위한 것
				newDBHelper.insertOrUpdateBook(
						homepage.getEpubId(),
						AppUtility.getEpubRootPath(
								activity) + "/"+ activity.getResources().getString(R.string.file_down_path) + "/"+ sdcardFileName+"/" + sdcardFileName.split("\\.")[0], null);
				
				
				
				boolean dbSuccess = fileDb.insertDownloadedFile(homepage) != -1;
				
				if(dbSuccess){
					// 다운로드 성공
					isLoaded = true;
				}else{
					// 다운로드 실패
					isLoaded = false;
				}
				
				showReadDialog(homepage);
			}else{
				showMsgDialog("알림", "다운로드 실패", "확인");
			}
		}else{
			
			// 실패 시 파일 삭제
			String fileName = homepage.getSdcardFileName();
			if(fileName != null){
				// Removes the whole book folder named by sdcardFileName so a half-installed book
				// does not stay on storage.
				File epubFile = new File(AppUtility.getEpubRootPath(activity) +"/"+ activity.getResources().getString(R.string.file_down_path),fileName);
				if (epubFile.exists()) {
					EpubFreeDownManager.deleteFolder(epubFile);
				}
			}
			
			showMsgDialog("알림", "다운로드 실패", "확인");
		}
		
		
	}

	// 작업 진행사항 업데이트
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(values[0] > 100){
			if(downDialog != null){
				downDialog.dismiss();
			}
		}else{
			if(downDialog != null){
				// Progress is applied only while the dialog is showing.
				if(downDialog.isShowing()){
					downDialog.setProgress(values[0]);
				}
			}
		}
	
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	private void showReadDialog(DownloadCenterVO download) {
		HomepageFileManager.openFile(activity, download);
	}

	private void showMsgDialog(String title , String msg , String btn){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder( activity );
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
