package eco.app.courtlib.v2.common;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.db.FileDbHelper;

/**
 * Removes a web-viewer document from the download list. Such a record holds only the viewer link
 * (WebViewerUploadAsynctask stores it under DETAIL_SEQ), so there is no local file to delete; the
 * record is removed by its detail seq and the screen showing the list is rebuilt.
 */
public class WebViewerDeleteAsynctask extends AsyncTask<String, Integer, Boolean> {

	private Activity activity = null;
	private String detailSeq = null;

	private CustomProgressDialog progressDialog = null;

	public WebViewerDeleteAsynctask(Activity activity, String detailSeq) {
		this.activity = activity;
		this.detailSeq = detailSeq;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = CustomProgressDialog.show(activity, "", "", true, false, null);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// 삭제된 행이 있으면 성공
		return FileDbHelper.getInstance(activity).deleteEpubFileDocId(detailSeq) > 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result) {
			AppUtility.alert(activity, R.string.msg_alert, R.string.msg_app_delete_success, false);
			refreshList();
		} else {
			AppUtility.alert(activity, R.string.msg_alert, R.string.msg_app_delete_fail, false);
		}
	}

	/**
	 * Rebuilds the view of the current screen (the download centre), which reloads its list and
	 * menu choices from the database, then puts its title back.
	 */
	private void refreshList() {
		if (!(activity instanceof FragmentActivity)) {
			return;
		}
		FragmentActivity fragmentActivity = (FragmentActivity) activity;
		Fragment current = CourtFragmentManager.getCurrentFragment(fragmentActivity);
		if (current != null) {
			fragmentActivity.getSupportFragmentManager().beginTransaction().detach(current).commitNow();
			fragmentActivity.getSupportFragmentManager().beginTransaction().attach(current).commitNow();
		}
		if (activity instanceof CourtMainActivity) {
			((CourtMainActivity) activity).setFragmentTitle();
		}
	}
}
