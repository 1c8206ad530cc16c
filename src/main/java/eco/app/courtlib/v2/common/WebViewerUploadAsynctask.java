/*
 * Posts a file's download URL to a web-viewer upload endpoint in the background, records the
 * returned viewer link in the local download database, then opens it. onPreExecute shows a
 * progress dialog; the back key routes through a confirmation dialog whose "OK" cancels the task.
 * doInBackground builds a form-style body, parses the JSON reply and inserts a DownloadCenterVO.
 * onPostExecute dismisses both dialogs and, on success, reads the row back by file name and hands
 * it to HomepageFileManager.webViewFile. The isKeyPressed flag, shared by the key listener and the
 * confirmation dialog, stops a second back press from opening another confirmation.
 */
package eco.app.courtlib.v2.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewerUploadAsynctask extends AsyncTask<String, Integer, Boolean> {
	
	private Activity activity = null;								//Activity 명
	private CustomAlertDialog customDialog = null;					//Dialog
	
	private String menuName = null;
	private String fileName = null;
	private String detailSeq = null;
	private String title = null;
	private String fileType = null;
	
	/**
	 * True from the moment the back key opens the cancel confirmation until "no" is chosen; while
	 * true, further back presses return false and fall through to the dialog's default key
	 * handling.
	 */
	private boolean isKeyPressed = false;
	
	private MyHorizontalDialogHomepage downDialog = null;
	
	/**
	 * Note the parameter order: fileType comes before detailSeq. fileName is both the stored name
	 * and the key onPostExecute uses to read the row back.
	 */
	public WebViewerUploadAsynctask(Activity activity, String menuName, String fileName, String fileType, String detailSeq, String title) {
		this.activity = activity;
		this.menuName = menuName;
		this.fileName = fileName;
		this.detailSeq = detailSeq;
		this.title = title;
		this.fileType = fileType;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		downDialog = new MyHorizontalDialogHomepage(activity);
		downDialog.setTitle(activity.getResources().getString(R.string.msg_downloading));
		downDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(!isKeyPressed){
						isKeyPressed = true;
						// The progress dialog is hidden, not dismissed, so the "no" button in
						// showDialog can show it again.
						downDialog.hide();
						showDialog();
						return true;
					}
				}
				return false;
			}
		});
		downDialog.show();
	}

	@Override
	// 웹뷰어 서버에 파일 URL을 업로드하고 결과를 DB에 저장
	protected Boolean doInBackground(String... fileQueList) {
		
		
		StringBuffer sb = new StringBuffer(); 
		String kwapiUrl = activity.getString(R.string.kukudocs_host) + activity.getString(R.string.kukudocs_upload);
		
		// 디바이스 UUID값과 기본정보중의 detailSeq값 조합으로 doc_id규칙 정의 
		String doc_id = "_" + AppUtility.getDeviceId(activity) + "_" + detailSeq; 
		// Only file_url goes through Uri.encode, so a download URL holding & or = cannot split the
		// body. The other values are appended as they are.
		sb.append("mode=url")
		.append("&token_key=" + activity.getString(R.string.kukudocs_token_key))
		.append("&access_key=" + activity.getString(R.string.kukudocs_access_key))
		.append("&doc_id=" + doc_id) // ex) _3cuem50gka_16523 
		.append("&file_ext=" + fileType)//확장자
		.append("&file_url=" + Uri.encode(fileQueList[1]))//파일다운로드Url
		.append("&return=json"); 
		StringBuffer urlBuffer = new StringBuffer();
		JSONObject returnObj = null;
		
		try {
			
			// kwapiUrl : upload url String
			// sb : upload 파라미터값
			URL url = new URL(kwapiUrl);
			
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoInput(true);
			urlConn.setReadTimeout(AppEnvironment.READ_TIMEOUT);
			urlConn.setConnectTimeout(AppEnvironment.CONNECT_TIMEOUT);
			urlConn.setDoOutput(true);
			
			OutputStream ops = urlConn.getOutputStream();
			// getBytes() uses the platform default charset.
			ops.write(sb.toString().getBytes());
			ops.flush();
			ops.close();
			
			// Any non-200 reply leaves returnObj null, which the next block treats as failure.
			if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String line = "";
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				
				while((line = reader.readLine()) != null) {
					urlBuffer.append(line);
				}
				
				reader.close();
				
				returnObj = new JSONObject(urlBuffer.toString());
			}
			
		} catch(IOException e) {
		} catch(JSONException e) {
		}
		
		boolean isSuccess = false;
		
		try {
			// An "error" value of -1 marks success. A reply without an integer "error" key throws
			// JSONException and returns false. A cancelled task writes nothing to the database.
			if(returnObj != null && returnObj.getInt("error") == -1 && !isCancelled()) {
				Date nowDate = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// Download date is stored as year-month-day joined by dashes.
				String downDate = format.format(nowDate);
				
				DownloadCenterVO fileVo = new DownloadCenterVO();
				// The composed doc_id is stored as the detail sequence, not the raw detailSeq
				// passed in.
				fileVo.setDetailSeq(doc_id);
				fileVo.setDetailTitle(title);
				fileVo.setDownDate(downDate);
				fileVo.setFileName(fileName);
				fileVo.setFileType(fileType);
				fileVo.setMenuId(menuName); //콘텐츠단위별SEQ로 UI 구분
				fileVo.setWebViewerLink(returnObj.optString("url")); //WebViewer
				fileVo.setSdcardFileName(fileName);
				
				FileDbHelper helper = FileDbHelper.getInstance(activity);
				long result = helper.insertDownloadedFile(fileVo);				
				// A row id of -1 from the insert counts as failure; any other value counts as
				// success.
				isSuccess = result == -1 ? false : true;
			} else {
				if(isCancelled()) return isSuccess;
			}
		} catch (JSONException e) {
			return false;
		}
		
		return isSuccess;
		
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		
		// A value above 100 closes the dialog; any other value moves the bar to that value.
		if(progress[0] > 100) {
			if(downDialog != null) {
				downDialog.dismiss();
			}
		} else {
			if(downDialog != null) {
				downDialog.setProgress(progress[0]);
			}
		}
		
		
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		if(downDialog != null) {
			if(downDialog.isShowing()) {
				downDialog.dismiss();
			}
		}
		if(customDialog != null) {
			if(customDialog.isShowing()) {
				customDialog.dismiss();
			}
		}
		
		if(isCancelled()) {
			AppUtility.alert(activity, R.string.msg_cancel_download, false);
			return;
		} else {
			//result가 true 면 뷰어 팝업을 엶
			if(result) {
				FileDbHelper helper = FileDbHelper.getInstance(activity);
				// The row is looked up by fileName, the same value stored by setFileName in
				// doInBackground.
				DownloadCenterVO vo = helper.getDownloadFile(fileName);
				showReadDialog(vo);
			} else {
				AppUtility.alert(activity, "알림", activity.getResources().getString(R.string.msg_down_fail), false);
			}
		}
	}

	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * Builds a non-cancelable confirmation. "OK" dismisses the progress dialog and calls
	 * cancel(true), which may interrupt the background thread. "No" shows the progress dialog
	 * again and clears isKeyPressed so the back key can ask again.
	 */
	private void showDialog() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		builder.setTitle("알림");
		builder.setMessage(R.string.msg_cancel_download);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if(downDialog != null) {
					downDialog.dismiss();
				}
				
				cancel(true);
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(downDialog != null) {
					downDialog.show();
				}
				
				isKeyPressed = false;
				
			}
		});
		customDialog = builder.create();
		customDialog.setCancelable(false);
		customDialog.show();
	}
	
	private void showReadDialog(DownloadCenterVO fileVo) {
		HomepageFileManager.webViewFile(activity, fileVo);
	}

    
}
