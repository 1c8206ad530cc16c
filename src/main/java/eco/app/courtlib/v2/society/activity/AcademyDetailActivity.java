/*
 * Shows the details of one academic society. onCreate reads a title and request URL from the
 * launching Intent, binds the text views, shows the progress panel and calls searchProcess.
 * searchProcess sends a GET through DataRequestAsyncTask, and its listener fills the views from
 * the response's ContentsDetail object, then swaps progress for content. The homepage button reads
 * the text the success callback wrote into academyHome, so it depends on that callback having
 * filled the field.
 */
package eco.app.courtlib.v2.society.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonSubActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 학회정보 상세 정보 화면 클래스 
 *
 */
public class AcademyDetailActivity extends CommonSubActivity {
	private TextView academyName;
	private TextView academyDate;
	private TextView academyNation;
	private TextView academyDir;
	private TextView academyChief;
	private TextView academyHome;
	private TextView academySummary;
	private ImageButton homepageBtn;
	/**
	 * This starts empty so that the blank check in onCreate still works when the Intent has no url
	 * extra.
	 */
	private String url = "";
	
	private ScrollView content;
	private LinearLayout progress;
	private CustomProgressDialog progressDialog = null;
	private TextView noDataText;
	
	private DataRequestAsyncTask requestTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_academy_detail);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("title")) {
			setActivityTitle(bundle.getString("title"));
		}
		if(bundle.containsKey("url")) {
			url = bundle.getString("url");
		}
		// A blank URL triggers the alert, but onCreate does not return here. The views are still
		// bound and searchProcess still runs with the empty URL.
		if(url.trim().length() == 0) {
			AppUtility.alert(this, "알림", this.getString(R.string.msg_no_datail_data), true);
		}
		academyName = (TextView)findViewById(R.id.academyName);
		academyDate = (TextView)findViewById(R.id.academyDate);
		academyNation = (TextView)findViewById(R.id.academyNation);
		academyDir = (TextView)findViewById(R.id.academyDir);
		academyChief = (TextView)findViewById(R.id.academyChief);
		academyHome = (TextView)findViewById(R.id.academyHome);
		
		academySummary = (TextView)findViewById(R.id.academySummary);
		noDataText = (TextView)findViewById(R.id.textNoData);
		
		progress = (LinearLayout)findViewById(R.id.layoutProgress);
		content = (ScrollView)findViewById(R.id.scrollLaw);
		
		homepageBtn = (ImageButton)findViewById(R.id.moveHome);
		homepageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only non-blank homepage text starts ListDetailWebActivity, passing that text as
				// url and the institute name as title. A blank field makes the tap do nothing.
				if(!(academyHome.getText() == null) && academyHome.getText().toString().trim().length() > 0) {
					Intent intent = new Intent(AcademyDetailActivity.this,ListDetailWebActivity.class);
					intent.putExtra("url", academyHome.getText().toString());
	        		intent.putExtra("title", academyName.getText().toString());
	        		startActivity(intent);
				}
			}
		});
		
		// The loading panel is shown before the request so it covers the wait. The success,
		// network-error and error callbacks hide it again.
		progress.setVisibility(View.VISIBLE);
		searchProcess();
	}
	
	/**
	 * 서버에서 학회정보 상세 정보 처리
	 */
	private void searchProcess() {
		requestTask = new DataRequestAsyncTask(url, "GET");
		requestTask.setHttpListener(new HttpListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// getJSONObject and getString throw JSONException on a missing key. One absent
					// field therefore skips every later setText and the visibility swap, leaving
					// the progress panel on screen.
					JSONObject data = response.getJSONObject("ContentsDetail");
					academyName.setText(data.getString("InstName"));
					academyDate.setText(data.getString("EstablishDate"));
					academyNation.setText(data.getString("Country"));
					academyDir.setText(data.getString("InstDirName"));
					academyChief.setText(data.getString("ChairmanName"));
					
					academyHome.setText(data.getString("HomapageURL"));
					
					// Only the summary goes through Html.fromHtml, so its markup is rendered; the
					// other fields show the raw strings.
					academySummary.setText(Html.fromHtml(data.getString("Contents")));
					progress.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
			       AppUtility.Log.d("exception", e.getMessage());
				}
			}
			
			@Override
			public void onNetworkError() {
				progress.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFail(String message) {
				// A failure only raises an alert. Unlike the two error callbacks, it leaves the
				// progress panel visible and the no-data text hidden.
				AppUtility.alert(AcademyDetailActivity.this, "알림", message, false);
			}
			
			@Override
			public void onError(String message) {
				progress.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			}
		});
		requestTask.execute();
	}
}
