package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;

import java.io.File;
import java.util.ArrayList;

/**
 * ECO MOA 전자책 설치 (암호화된 파일 복호화). params: licence information, stored file name,
 * MyLibraryVO, position in delBtnList. Decrypting needs the ECO MOA DRM client, which is not part
 * of this build: the licence is refused, the downloaded file is removed and failure is shown.
 */
public class EBookImageDrmEcoMoaAsyncTask extends AsyncTask<Object, Integer, Boolean> {

	private Activity activity = null;
	private String fileType = null;
	private ArrayList<ImageView> delBtnList = null;
	private MyHorizontalDialogHomepage downDialog = null;
	private String fileName = null;

	public EBookImageDrmEcoMoaAsyncTask(Activity activity, String fileType, ArrayList<ImageView> delBtnList) {
		this.activity = activity;
		this.fileType = fileType;
		this.delBtnList = delBtnList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		downDialog = new MyHorizontalDialogHomepage(activity);
		downDialog.setTitle("다운로드 완료(설치중)");
		downDialog.setCancelable(false);
		downDialog.show();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		fileName = (String) params[1];
		// ECO MOA DRM 클라이언트 없음: 라이선스 거절
		return false;
	}

	@Override
	protected void onPostExecute(Boolean isOK) {
		if (downDialog != null && downDialog.isShowing()) {
			downDialog.dismiss();
		}

		if (fileName != null) {
			File file = new File(AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.sdcard_dir_name), fileName);
			EpubFreeDownManager.deleteFolder(file);
		}

		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		builder.setTitle("알림");
		builder.setMessage("다운로드 실패");
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
