/*
 * Downloads a book for a detail page in the background while a progress dialog is shown, and lets
 * the user cancel through the back key. doInBackground creates a HomepageEpubDownloader for the id
 * in params[0] and gets back a folder name, then, if not cancelled, packs the page fields, today's
 * date and that folder into a DownloadCenterVO. onPostExecute closes the dialogs and then reports
 * cancellation, starts EpubImageAsyncTask with the same downloader, or reports failure. The
 * downloader field is written in the background and read on the UI thread after completion.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * epub file 다운로드 하는 Asynctask 
 * 
 *
 */
public class EpubDownloadAsynctask extends AsyncTask<String, Integer, DownloadCenterVO> {

		/**
		 * 부모액티비티
		 */
		private Activity activity = null;
		
		/**
		 * 다운로드 취소 dialog
		 */
		private CustomAlertDialog customDialog = null;
		
		/**
		 * 메뉴명
		 */
		private String menuName = null;
		
		/**
		 * 파일명
		 */
		private String fileName = null;
		
		/**
		 * 상세일련번호
		 */
		private String detailSeq = null;
		
		/**
		 * 상세페이지 제목
		 */
		private String title = null;
		
		/**
		 * epub 구분삼아 넣은 값을 넣어주는 변수 
		 */
		private String platformType = null;
		
		/**
		 * 홈페이지 epub downloader
		 */
		private HomepageEpubDownloader downloader = null;
		
		/**
		 * 취소버튼 다이얼로그 pop됐는지 여부
		 */
		private boolean isKeyPressed = false;
		
		/**
		 * 다운로드 dialog
		 */
		private MyHorizontalDialogHomepage downDialog = null;

		/**
		 * The values are stored as given and copied into the result record; platformType becomes
		 * the drm type and menuName the menu id.
		 */
		public EpubDownloadAsynctask(Activity activity,String menuName,String fileName,String detailSeq,String title,String platformType) {

			this.activity = activity;
			this.menuName = menuName;
			this.fileName = fileName;
			this.detailSeq = detailSeq;
			this.title = title;
			this.platformType = platformType;

		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// 오래걸리는 작업일때 다운로드 돌아가는 중임을 알리기 위한 다이얼로그
			downDialog = new MyHorizontalDialogHomepage(activity);
			downDialog.setTitle("다운로드 중입니다.");
			// A back press hides the progress dialog and asks for confirmation; isKeyPressed stops
			// further back presses from opening a second prompt until "닫기" resets it, and
			// returning true consumes the key.
			downDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && !isKeyPressed) {
						isKeyPressed = true;
						downDialog.hide();
						showDialog();
						return true;
					}
						
					return false;
				}
			});
			downDialog.show();
		
			
		}

		@Override
		protected DownloadCenterVO doInBackground(String ... params) {
			DownloadCenterVO downloadCenterVO = null;
			// A missing or null id leaves the result null, which onPostExecute reports as a
			// failure.
			if (params.length > 0) {
				if(params[0] != null){
					String epubId = params[0];
					
					// Kept in a field so onPostExecute can hand the same downloader to
					// EpubImageAsyncTask.
					downloader = new HomepageEpubDownloader(activity, epubId);
					String epubFolderName = null;
					// An exception leaves epubFolderName null, which takes the failure path.
					try {
						epubFolderName = downloader.epubFileDownload(EpubDownloadAsynctask.this, downDialog);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					
					// Cancellation can arrive while the download runs, so it is checked after the
					// downloader returns.
					if(epubFolderName != null && !isCancelled()){
						Date date = new Date();
						// A day-only date string formatted in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String downDate = sdf.format(date);
						
						downloadCenterVO = new DownloadCenterVO();
						downloadCenterVO.setDetailSeq(this.detailSeq);
						downloadCenterVO.setDetailTitle(this.title);
						downloadCenterVO.setDownDate(downDate);
						downloadCenterVO.setFileName(this.fileName);
						downloadCenterVO.setFileType("EPUB");
						downloadCenterVO.setDrmType(this.platformType);
						downloadCenterVO.setMenuId(this.menuName);
						downloadCenterVO.setSdcardFileName(epubFolderName);
						downloadCenterVO.setEpubId(epubId);
					}
					else if(isCancelled()){
						
						// On cancel, a folder already created under the file_down_path folder is
						// removed; a blank name is skipped.
						if(epubFolderName != null && epubFolderName.trim().length() != 0){
							File epubFolderFile = new File(AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.file_down_path), epubFolderName);
							if(epubFolderFile.exists()){
								HomepageFileManager.deleteFolder(epubFolderFile);
							}
						}
						
					}
				}
			}	
			
			return downloadCenterVO;
		}
		

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Unlike the dismiss path in onPostExecute, there is no isShowing check here, so the
			// bar keeps updating while hidden behind the cancel prompt.
			if (values[0] > 100) {
				if (downDialog != null) {
					downDialog.dismiss();
				}
			}
			else {
				if (downDialog != null) {		
					downDialog.setProgress(values[0]);
				}
			}
		}
		
		@Override
		protected void onPostExecute(DownloadCenterVO result) {
			
			if (downDialog != null && downDialog.isShowing()) {
				downDialog.dismiss();
			}
			
			// The cancel prompt may still be open when the task finishes, so it is closed along
			// with the progress dialog.
			if (customDialog != null && customDialog.isShowing()) {
				customDialog.dismiss();
			}

			if (isCancelled()) {
				AppUtility.alert(activity, "알림", "다운로드가 취소되었습니다.", false);
				return;
			}
			
			// Both a built record and the downloader are needed to start the image step; if either
			// is missing, a failure alert is shown.
			if(result != null && downloader != null){
				
				// epub 이미지 처리 작업 실행
				new EpubImageAsyncTask(activity, result).execute(downloader);
			}
			else{
				AppUtility.alert(this.activity, "알림", "다운로드 실패", false);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * "취소" dismisses both dialogs and calls cancel(true), which also interrupts the background
		 * thread; "닫기" shows the hidden progress dialog again and re-arms the back key.
		 */
		private void showDialog(){
			CustomAlertDialog.Builder alertDialog = new CustomAlertDialog.Builder(activity);
			alertDialog.setTitle("알림");
			alertDialog.setMessage("다운로드를 취소하시겠습니까?");
			alertDialog.setPositiveButton("취소", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (EpubDownloadAsynctask.this.downDialog != null) {
						EpubDownloadAsynctask.this.downDialog.dismiss();
					}
					cancel(true);
				}
			});
			alertDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (EpubDownloadAsynctask.this.downDialog != null) {
						downDialog.show();
					}
					isKeyPressed = false;
				}
			});
			
			customDialog = alertDialog.create();
			// Not cancellable, so the prompt closes only through a button, which keeps
			// isKeyPressed and the progress dialog's visibility in step.
			customDialog.setCancelable(false);
			customDialog.show();
		}
}
