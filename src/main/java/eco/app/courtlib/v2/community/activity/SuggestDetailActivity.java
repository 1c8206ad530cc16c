/*
 * Shows one suggestion post and its reply. The detail URL comes from the intent's "url" extra.
 * onCreate binds the text views, opens a cancelable progress dialog and starts one GET request.
 * The success callback parses the "ContentsDetail" object into the string fields and then writes
 * them, with Korean labels, to the views. Every callback dismisses the dialog, and only onFail
 * also shows an alert.
 */
package eco.app.courtlib.v2.community.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonSubActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestDetailActivity extends CommonSubActivity {
	/**
	 * Stays empty when the intent has no "url" extra, and the request is then sent with an empty
	 * URL.
	 */
	private String requestUrl = "";
	private TextView title = null;
	private TextView date = null;
	private TextView hits = null;
	private TextView writer = null;
	private TextView email = null;
	private TextView content = null;
	private TextView replyDate = null;
	private TextView replyPart = null;
	private TextView replyContent = null;
	private CustomProgressDialog progressDialog = null;
	private DataRequestAsyncTask requestTask = null;
	
	/**
	 * Each text defaults to empty, so any field not parsed before a JSON error shows as blank
	 * after its label.
	 */
	private String titleText = "";
	private String dateText = "";
	private String hitsText = "";
	private String contentText = "";
	/**
	 * Built by appending rather than assigned, so it is final and filled in onSuccess.
	 */
	private final StringBuffer writerText = new StringBuffer();
	private String emailText = "";
	private String replyDateText = "";
	private String replyPartText = "";
	private String replyContentText = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_detail);
        
		String activityTitle = getIntent().getStringExtra("title");
		this.setActivityTitle(activityTitle);
		
		if (getIntent().hasExtra("url")) {
			requestUrl = getIntent().getStringExtra("url");
        }
		
		this.title = (TextView) findViewById(R.id.detailTitle);
		this.date = (TextView) findViewById(R.id.registDate);
		this.hits = (TextView) findViewById(R.id.hits);
		this.content = (TextView) findViewById(R.id.detailContent);
		this.writer = (TextView) findViewById(R.id.writer);
		this.email = (TextView) findViewById(R.id.email);
		this.replyDate = (TextView) findViewById(R.id.replyDate);
		this.replyPart = (TextView) findViewById(R.id.replyPart);
		this.replyContent = (TextView) findViewById(R.id.replyContent);

		// Shown before the request starts; cancelling it cancels the running task through the
		// listener below.
		progressDialog = CustomProgressDialog.show(this, "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});
		
		// Runs last, after the views are bound, because the callbacks write to them.
		this.searchProcess();
	}
	
	private void searchProcess() {
		this.requestTask = new DataRequestAsyncTask(this.requestUrl, "GET");
		this.requestTask.setHttpListener(new HttpListener() {
			@Override
			public void onSuccess(JSONObject object) {
				
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				try {
					JSONObject contentsDetail = object.getJSONObject("ContentsDetail");
					titleText = contentsDetail.getString("Title");
					dateText = contentsDetail.getString("InputDate");
					hitsText = contentsDetail.getString("ClickCount");
					contentText = contentsDetail.getString("Contents");
					// 작성자명은 첫 글자만 남기고 마스킹
					if (TextUtils.isEmpty(contentsDetail.getString("Writer")) == false) {
						char [] writer = contentsDetail.getString("Writer").toCharArray();
						writerText.append(writer[0]);
						for (int i = 1; i < writer.length; i++) {
							writerText.append("0");
						}
					}
					emailText = contentsDetail.getString("Email");
					replyDateText = contentsDetail.getString("ReplyDate");
					// The reply department name is read from the "RepetName" key.
					replyPartText = contentsDetail.getString("RepetName");
					replyContentText = contentsDetail.getString("ReplyContents");
				} catch (JSONException e) {
					// A missing key stops parsing at that field; fields read before it keep their
					// values, and the views are still filled below.
					AppUtility.Log.d("exception", e.getMessage());
				}

				title.setText(titleText);
				date.setText("등록일 : " + dateText);
				hits.setText("조회수 : " + hitsText);
				// Post and reply bodies are rendered as HTML; the other fields are plain text.
				content.setText(Html.fromHtml(contentText));
				writer.setText("작성자 : " + writerText);
				email.setText("이메일 : " + emailText);
				replyDate.setText("답변일 : " + replyDateText);
				replyPart.setText("답변부서 : " + replyPartText);
				replyContent.setText(Html.fromHtml(replyContentText));
			}

			@Override
			public void onError(String errorLog) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			@Override
			public void onNetworkError() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			@Override
			public void onFail(String errorMessage) {
				
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only the fail path tells the user, showing the server's message; error and
				// network-error paths just close the dialog.
				AppUtility.alert(SuggestDetailActivity.this, "알림", errorMessage, false);
			}
		});
		// The task runs asynchronously, so onCreate returns before any callback.
		this.requestTask.execute();
	}
}
