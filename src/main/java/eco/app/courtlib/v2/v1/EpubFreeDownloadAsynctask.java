/*
 * Runs a free EPUB download in the background behind a non-cancelable progress dialog, then
 * records and opens the book. doInBackground hands the URL to HomepageEpubFreeDownloader, passing
 * itself along, and wraps the returned storage name in a DownloadCenterVO. onPostExecute registers
 * the book in the EPUB module's DatabaseHelper under a new UUID. It then saves the same UUID in
 * the download record through FileDbHelper, and opens the file or shows a failure alert.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

public class EpubFreeDownloadAsynctask extends AsyncTask<String, Integer, DownloadCenterVO> {
	
	private Activity activity = null;
	private String menuName = null;
	private String fileName = null;
	private String detailSeq = null;
	private String title = null;
	
	private HomepageEpubFreeDownloader downloader = null;
	private DatabaseHelper newDBHelper = null;

	private MyHorizontalDialogHomepage downDialog = null;
	
	/**
	 * 생성자
	 * @param activity
	 * @param menuName
	 * @param fileName
	 * @param detailSeq
	 * @param title
	 */
	public EpubFreeDownloadAsynctask(Activity activity,String menuName , String fileName, String detailSeq, String title){
		this.activity = activity;
		this.menuName = menuName;
		this.fileName = fileName;
		this.detailSeq = detailSeq;
		this.title = title;
		// A shared DatabaseHelper instance of the EPUB module's book store, fetched once here and
		// used in onPostExecute.
		newDBHelper = DatabaseHelper.getInstance(activity);
	}
	
	// 기 설정
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		downDialog = new MyHorizontalDialogHomepage(activity);
		// setCancelable(false) keeps the dialog up until onPostExecute or a progress value above
		// 100 closes it.
		downDialog.setTitle("다운로드 중입니다.");
		downDialog.setCancelable(false);
		downDialog.show();
	}
	
	// URL 다운로드
	@Override
	protected DownloadCenterVO doInBackground(String... args) {
		
		String result = null;
		DownloadCenterVO down = null;
		
		if(args.length > 0){
			
			if(args[0] != null){
				String urlText = args[0];
				downloader = new HomepageEpubFreeDownloader();
				
				try {
					// The downloader receives this task, the type that EpubFreeDownManager.unzip
					// reports progress to; any exception becomes a null result and so ends in the
					// failure alert.
					result = downloader.down(activity, urlText , this );
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
	
				if (result != null) {
					Date date = new Date();
					String nowTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
					
					
					down = new DownloadCenterVO();
					down.setDetailSeq(detailSeq);
					down.setDetailTitle(title);
					down.setDownDate(nowTime);
					down.setFileName(fileName);
					down.setFileType("EPUB");
					down.setDrmType("FREE");
					down.setMenuId(menuName);
					down.setSdcardFileName(result);
				}
			}
			
		}
		
	
		// Null when no URL was given or the download failed; onPostExecute then shows the failure
		// alert.
		return down;
		
	}
	
	// 작업 진행사항 업데이트
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Values above 100 close the dialog instead of moving the bar; 0 to 100 set the progress.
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
	protected void onPostExecute(DownloadCenterVO result) {
		
		// 프로그래스 다이얼로그 있으면 닫는다.
		if(downDialog != null && downDialog.isShowing()){
			downDialog.dismiss();
		}
		
		if (result != null) {
			
			// 다운로드 파일 방법 - DB insert
			FileDbHelper fileDb = FileDbHelper.getInstance(activity);

			// This new UUID, not the folder name, becomes the epub id linking the book store entry
			// to the download record. The stored path cuts the storage name at its first dot:
			// 'abc.epub' gives <root>/<file_down_path>/abc.epub/abc, while a name without dots,
			// such as a UUID, repeats in full.
			String uuid = UUID.randomUUID().toString();

			// New db 데이터 변경을 위한 것
			newDBHelper.insertOrUpdateBook(
					uuid,
					AppUtility.getEpubRootPath(
							activity) + "/"+ activity.getResources().getString(R.string.file_down_path) +"/" +result.getSdcardFileName() + "/" + result.getSdcardFileName().split("\\.")[0], null);

			// 다운로드 db에 저장
			result.setEpubId(uuid);
			// insertDownloadedFile returning -1 counts as failure; only a stored record leads to
			// opening the book.
			boolean dbSuccess = fileDb.insertDownloadedFile(result) != -1;
			if (dbSuccess) {
				showReadDialog(result);
			} else {
				showMsgDialog("알림", "다운로드 실패", "확인");
			}
		} else {
			showMsgDialog("알림", "다운로드 실패", "확인");
		}
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private void showReadDialog(DownloadCenterVO homepageFile) {

		HomepageFileManager.openFile(activity, homepageFile);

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
