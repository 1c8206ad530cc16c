/*
 * Downloads a generic file with FileDownloader behind a progress dialog, and records each finished
 * download through FileDbHelper. A first back press turns the dialog into a cancel prompt:
 * isKeyPressed is set, the progress dialog is hidden and the prompt appears. Confirming cancels
 * the task, while declining restores the dialog and re-arms the key. A cancelled run deletes the
 * partial file from the app's internal files folder. On success, onPostExecute opens the file.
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
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDownloadAsynctask extends AsyncTask<String, Integer, Boolean> {

	private Activity activity = null;

	private CustomAlertDialog customDialog = null;
	private String menuName = null;
	private String fileName = null;
	private String detailSeq = null;
	private String title = null;
	private String fileType = null;
	/**
	 * Guards the back key: true while the cancel prompt is up, so repeated presses do not open a
	 * second prompt until the user declines.
	 */
	private boolean isKeyPressed = false;
	
	private MyHorizontalDialogHomepage downDialog = null;
	
	/**
	 * 생성자
	 * @param activity
	 * @param menuName
	 * @param fileName
	 * @param detailSeq
	 * @param title
	 * @param fileType
	 */
	public FileDownloadAsynctask(Activity activity,String menuName , String fileName , String fileType, String detailSeq, String title){
		this.activity = activity;
		this.menuName = menuName;
		this.fileName = fileName;
		this.detailSeq = detailSeq;
		this.title = title;
		this.fileType = fileType;
	}

	// 기 설정
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		downDialog = new MyHorizontalDialogHomepage(activity);
		downDialog.setTitle(activity.getResources().getString(R.string.msg_downloading));
		downDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					// Only the first back press opens the prompt and is consumed; while the prompt
					// is up, further presses return false.
					if(!isKeyPressed){
						isKeyPressed = true;
						// hide keeps the dialog object alive so the negative button can show it
						// again.
						downDialog.hide();
						showDialog();
						return true;
					}
					return false;
				}
				return false;
			}
		});
		downDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		// Callers must pass at least two arguments: the URL and the header string forwarded to
		// FileDownloader.
		String urlText = args[0];
		String reportCommonHeader = args[1];
		
		FileDownloader downloader = new FileDownloader(activity);
		boolean success = downloader.down(this, urlText , reportCommonHeader, fileName);
		// The record is written on the background thread, and only when the download succeeded and
		// the task was not cancelled meanwhile.
		if (success && !isCancelled()) {
			Date date = new Date();
			String nowTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
			
			
			DownloadCenterVO down = new DownloadCenterVO();
			down.setDetailSeq(detailSeq);
			down.setDetailTitle(title);
			down.setDownDate(nowTime);
			down.setFileName(fileName);
			down.setFileType(fileType);
			down.setMenuId(menuName);
			down.setSdcardFileName(fileName);
			
			FileDbHelper fileDb = FileDbHelper.getInstance(activity);
			boolean dbSuccess = fileDb.insertDownloadedFile(down) != -1;
			if (dbSuccess) {
				success = true;
			} else {
				success = false;
			}
		} else if (isCancelled()) {
			// A blank name is skipped so the path below never resolves to the download folder
			// itself.
			if(fileName != null && fileName.trim().length() != 0){
				// The partial file is under the app's internal files folder, not under the EPUB
				// root used by the EPUB tasks.
				File deleteFile = new File(activity.getFilesDir().getAbsolutePath() +"/"+ activity.getResources().getString(R.string.file_down_path), fileName);
				deleteFolder(deleteFile);
			}
		}
		return success;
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
				downDialog.setProgress(values[0]);
			}
		}
	
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		// 프로그래스 다이얼로그 있으면 닫는다.
		if(downDialog != null && downDialog.isShowing()){
			downDialog.dismiss();
		}
		

		// 다운로드취소시 dialog 닫는다
		if(customDialog != null && customDialog.isShowing()){
			customDialog.dismiss();
		}
		
		if(isCancelled()){
			AppUtility.alert(activity, R.string.msg_cancel_download, false);
			return;
		}
		
		if (result) {
			
			// Only the file type and storage name are needed to open the file; the full record was
			// already stored in doInBackground.
			DownloadCenterVO down = new DownloadCenterVO();
			down.setFileType(fileType);
			down.setSdcardFileName(fileName);
			
			showReadDialog(down);
		} else {
			AppUtility.alert(activity, "알림", activity.getResources().getString(R.string.msg_down_fail), false);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * 다이얼로그를 띄워 다운로드를 취소한다
	 */
	private void showDialog() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		builder.setTitle("알림");
		builder.setMessage(R.string.msg_cancel_download);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						if (downDialog != null) {
							downDialog.dismiss();
						}
						
						// cancel(true) may interrupt the background thread; doInBackground checks
						// isCancelled after the download to skip the record and delete the partial
						// file.
						FileDownloadAsynctask.this.cancel(true);
						
					}
				});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (downDialog != null) {
					downDialog.show();
				}
				// Re-arms the back key so the prompt can be shown again.
				isKeyPressed = false;
			}
		});
		customDialog = builder.create();
		customDialog.setCancelable(false);
		customDialog.show();
	}
	
	private void showReadDialog(DownloadCenterVO homepageFile) {

		HomepageFileManager.openFile(activity, homepageFile);

	}
	
	/**
	 * 파일 및 폴더 삭제
	 * 
	 * @param file
	 *            삭제할 파일 또는 디렉토리
	 * @return boolean
	 */
	public static boolean deleteFolder(File file) {
		// Same rules as EpubFreeDownManager.deleteFolder: true for a null or missing file,
		// otherwise the result of deleting file itself after its children.
		boolean result = false;
		if (null != file && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (null != files) {
					int length = files.length;
					if (length > 0) {
						for (int i = 0 ; i < length ; i++) {
							if (files[i].isFile()) {
								files[i].delete();
							} else {
								deleteFolder(files[i]);
							}
						}
					}
				}
				result = file.delete();
			} else {
				result = file.delete();
			}
		} else {
			result = true;
		}

		
		return result;
	}
}
