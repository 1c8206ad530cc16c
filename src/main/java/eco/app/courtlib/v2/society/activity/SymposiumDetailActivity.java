/*
 * Shows the details of one symposium. onCreate takes a title and request URL from the launching
 * Intent, binds the text views, shows the progress panel and calls searchProcess. That method
 * sends a GET through DataRequestAsyncTask, and its listener copies fields of the ContentsDetail
 * object into the views, then swaps progress for content. On a network or server error it shows
 * the no-data text instead. The homepage URL is only displayed; this screen has no button to open
 * it.
 */
package eco.app.courtlib.v2.society.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonSubActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 심포지엄 정보상세 정보 화면 클래스 
 *
 */
public class SymposiumDetailActivity extends CommonSubActivity {
	private TextView academyName;
	private TextView symName;
	private TextView symPeriod;
	private TextView symTime;
	private TextView symPlace;
	private TextView academyHome;
	private TextView symHost;
	private TextView symSuper;
	private TextView symHits;
	
	private TextView symGreet;
	private TextView symTopic;
	
	private TextView symSchedule;
	private String url = "";
	
	private ScrollView content;
	private LinearLayout progress;
	private CustomProgressDialog progressDialog = null;
	private TextView noDataText;
	
	private DataRequestAsyncTask requestTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symposium_detail);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("title")) {
			setActivityTitle(bundle.getString("title"));
		}
		if(bundle.containsKey("url")) {
			url = bundle.getString("url");
		}
		// The alert for a blank URL does not stop onCreate; binding and the request still proceed
		// with the empty URL.
		if(url.trim().length() == 0) {
			AppUtility.alert(this, "알림", this.getString(R.string.msg_no_datail_data), true);
		}
		academyName = (TextView)findViewById(R.id.academyName);
		symName = (TextView)findViewById(R.id.symName);
		symPeriod = (TextView)findViewById(R.id.symPeriod);
		symTime = (TextView)findViewById(R.id.symTime);
		symPlace = (TextView)findViewById(R.id.symPlace);
		// The field is named academyHome, but it binds the symHome view, which receives
		// HomapageURL.
		academyHome = (TextView)findViewById(R.id.symHome);
		
		symHost = (TextView)findViewById(R.id.symHost);
		symSuper = (TextView)findViewById(R.id.symSuper);
		symHits = (TextView)findViewById(R.id.symHits);
		symGreet = (TextView)findViewById(R.id.symGreet);
		symSchedule = (TextView)findViewById(R.id.symSchedule);
		
		symTopic = (TextView)findViewById(R.id.symTopic);
		noDataText = (TextView)findViewById(R.id.textNoData);
		
		progress = (LinearLayout)findViewById(R.id.layoutProgress);
		content = (ScrollView)findViewById(R.id.scrollLaw);
		
		// The panel is visible before the request starts. onSuccess, onNetworkError and onError
		// hide it, but onFail does not.
		progress.setVisibility(View.VISIBLE);
		searchProcess();
	}
	
	
	
	/**
	 * 서버에서 심포지엄 정보 상세 정보 처리
	 */
	private void searchProcess() {
		requestTask = new DataRequestAsyncTask(url, "GET");
		requestTask.setHttpListener(new HttpListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Any missing key makes getString throw JSONException. The views after it then
					// stay unset, and progress keeps showing because the visibility swap comes
					// last in the try block.
					JSONObject data = response.getJSONObject("ContentsDetail");
					academyName.setText(data.getString("InstName"));
					symName.setText(data.getString("EventName"));
					symPeriod.setText(data.getString("EventDate"));
					symTime.setText(data.getString("EventTime"));
					
					symPlace.setText(data.getString("Place"));
					academyHome.setText(data.getString("HomapageURL"));
					symHost.setText(data.getString("Promotor"));
					
					symSuper.setText(data.getString("Management"));
					symHits.setText(data.getString("ClickCount"));
					// Greetings and schedule are rendered from HTML; the subject, hits and all
					// other fields are set as plain strings.
					symGreet.setText(Html.fromHtml(data.getString("Greetings")));
					symSchedule.setText(Html.fromHtml(data.getString("Schedule")));
					
					symTopic.setText((data.getString("SubJect")));
					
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
				// This only raises an alert. The panels stay as they were, so the progress panel
				// remains visible.
				AppUtility.alert(SymposiumDetailActivity.this, "알림", message, false);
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
