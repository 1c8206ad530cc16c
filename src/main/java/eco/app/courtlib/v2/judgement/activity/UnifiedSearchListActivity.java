/*
 * Runs a paged unified search and lists the results. onCreate reads the keyword, the checked types
 * and the year range from the "param" bundle, joins the types, shows a cancelable progress dialog
 * and calls searchProcess for page 1. searchProcess builds a GET URL and runs
 * DataRequestAsyncTask. Its onSuccess appends parsed rows to resultList, which the adapter wraps
 * by reference, then toggles the empty-state text. The adapter's getView requests the next page
 * when the last loaded row is drawn, and tapping a row opens ListDetailWebActivity with that row's
 * detail URL.
 */
package eco.app.courtlib.v2.judgement.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonSubActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedSearchListActivity extends CommonSubActivity {
	private CustomProgressDialog progressDialog;
	private ListView contentListView;
	private TextView noData;
	private ArrayAdapter<UnifiedSearchVO> listAdapter = null;
	/**
	 * Page number sent as currentCount; it starts at 1 and getView advances it.
	 */
	private int currentPage = 1;
	/**
	 * Server-reported hit count; getView compares it with the rows already loaded to decide
	 * whether more pages remain.
	 */
	private int totalCount = 0;
	private String searchType = null;
	private String searchKeyword = null;
	private String yearStart = null;
	private String yearEnd = null;
	/**
	 * Accumulates rows across all pages; the adapter holds this same list, so appending here
	 * followed by notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<UnifiedSearchVO> resultList = new ArrayList<UnifiedSearchVO>();
	/**
	 * Latest request; the dialog's cancel listener cancels it and getView checks whether it is
	 * still running.
	 */
	private DataRequestAsyncTask requestTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unified_search);
		setActivityTitle(getString(R.string.activity_title_unified_search));
		
		contentListView = (ListView) findViewById(R.id.unifiedContentList);
		contentListView.setOnItemClickListener(onItemClick);
		noData = (TextView) findViewById(R.id.noDataText);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("param");
		StringBuffer searchTypes = new StringBuffer();
		searchKeyword = bundle.getString("searchKeyword");
		// Each type is followed by a comma, e.g. ["A","B"] becomes "A,B,", and the next step trims
		// the last comma to give "A,B". checkList must hold at least one entry, because with an
		// empty list delete(-1, 0) throws.
		for(int i=0; i<bundle.getStringArrayList("checkList").size(); i++){
			searchTypes.append(bundle.getStringArrayList("checkList").get(i));
			searchTypes.append(",");
		}
		searchType = searchTypes.delete(searchTypes.length() -1, searchTypes.length()).toString(); 
		yearStart = bundle.getString("yearStart");
		yearEnd = bundle.getString("yearEnd");
		
		// The dialog is shown only here, so it covers the first page; onSuccess and the failure
		// callbacks dismiss it.
		progressDialog = CustomProgressDialog.show(this, "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(requestTask != null){
					requestTask.cancel(true);
				}
			}
		});

		searchProcess();
	}
	
	 /**
	  * 실제 조회 호출부분
	  */
	private void searchProcess(){
		StringBuffer urlStr = new StringBuffer();
		urlStr.append(getString(R.string.url_home));
		urlStr.append(getString(R.string.url_unified_Search));
		try {
			// Only the keyword is URL-encoded, in EUC-KR; every other parameter is appended as it
			// is.
			urlStr.append("?searchKeyword="+URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		urlStr.append("&searchType="+searchType);
		urlStr.append("&sortOption=0");
		urlStr.append("&currentCount="+currentPage);
		// The page size is fixed at 10 rows per request.
		urlStr.append("&pageCount=10");
		urlStr.append("&startYear="+yearStart);
		urlStr.append("&endYear="+yearEnd);
		urlStr.append("&deviceType=001");
		requestTask = new DataRequestAsyncTask(urlStr.toString(),"GET");
		requestTask.setHttpListener(new HttpListener() {
			
			public void onSuccess(JSONObject jo) {
				progressDialog.dismiss();
				try {
					// TotalCount arrives as a string and is parsed to an int.
					totalCount = Integer.parseInt(jo.getString("TotalCount"));
					JSONArray jArray = jo.getJSONArray("ContentsList");
					// A JSONException stops the loop at the bad item, but rows added before it
					// stay in resultList.
					for(int i=0; i<jArray.length(); i++){
						UnifiedSearchVO item = new UnifiedSearchVO();
						JSONObject object = jArray.getJSONObject(i);
						item.setTitle(object.getString("Title"));
						item.setContentType(object.getString("DataTypeDesc"));
						item.setControlNo(object.getString("ControlNo"));
						item.setCourtName(object.getString("CourtName"));
						item.setPronounceDate(object.getString("PronounceDate"));
						item.setDownloadUrl(object.getString("DownLoadURL"));
						item.setDetailUrl(object.getString("DetailURL"));
						resultList.add(item);
					}
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
				// The adapter is created on the first success only; later pages reuse it and only
				// need the notify below.
				if(listAdapter == null){
					listAdapter = new ContentListAdapter(getApplicationContext(), R.layout.unified_item_layout, resultList);
					contentListView.setAdapter(listAdapter);
				}
				// The empty check counts rows from every page loaded so far, not just the latest
				// response.
				if(listAdapter.isEmpty()){
					noData.setVisibility(View.VISIBLE);
					contentListView.setVisibility(View.GONE);
				}else{
					noData.setVisibility(View.GONE);
					contentListView.setVisibility(View.VISIBLE);
				}
				listAdapter.notifyDataSetChanged();
					
			}@Override
			public void onFail(String message) {
				progressDialog.dismiss();
				AppUtility.alert(UnifiedSearchListActivity.this, "알림", message, true);
			}@Override
			public void onNetworkError() {
				progressDialog.dismiss();
				AppUtility.alert(UnifiedSearchListActivity.this, R.string.msg_homepage_can_not_communication, true);
				
			}@Override
			public void onError(String message) {
				// An I/O error is shown as a network error.
				onNetworkError();
			}
		
		});
		requestTask.execute();
	}
	/**
	 * ListView에 표시할 items
	 *
	 */
	private class UnifiedSearchVO{
		String detailUrl;
		String controlNo;
		String contentType;
		String title;
		String pronounceDate;
		String courtName;
		String downloadUrl;
		
		public String getDetailUrl() {
			return detailUrl;
		}
		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}
		public String getControlNo() {
			return controlNo;
		}
		public void setControlNo(String controlNo) {
			this.controlNo = controlNo;
		}
		public String getContentType() {
			return contentType;
		}
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPronounceDate() {
			return pronounceDate;
		}
		public void setPronounceDate(String pronounceDate) {
			this.pronounceDate = pronounceDate;
		}
		public String getCourtName() {
			return courtName;
		}
		public void setCourtName(String courtName) {
			this.courtName = courtName;
		}
		public String getDownloadUrl() {
			return downloadUrl;
		}
		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}
	/**
	 * ListView Adapter
	 *
	 */
	private class ContentListAdapter extends ArrayAdapter<UnifiedSearchVO>{
		private ArrayList<UnifiedSearchVO> item;
		private int res;
		
		public ContentListAdapter(Context context, int textViewResourceId, ArrayList<UnifiedSearchVO> items) {
			super(context, textViewResourceId, items);
			this.item = items;
			this.res = textViewResourceId;
		}
		
		/**
		 * Recycled row views keep their ListViewHolder in the tag, so findViewById runs only when
		 * a row is first inflated.
		 */
		public View getView(int position, View v, ViewGroup parent){
			ListViewHolder holder;
			if(v == null){
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(res, parent, false);
				holder = new ListViewHolder();
				holder.title = (TextView) v.findViewById(R.id.unifiedTitle);
				holder.cType = (TextView) v.findViewById(R.id.contentType);
				holder.court = (TextView) v.findViewById(R.id.courtType);
				holder.pDate = (TextView) v.findViewById(R.id.pronounceDate);
				
				v.setTag(holder);
			}else{
				holder = (ListViewHolder)v.getTag();
			}
			
			holder.title.setText(item.get(position).getTitle());
			holder.cType.setText(item.get(position).getContentType());
			holder.court.setText(item.get(position).getCourtName());
			holder.pDate.setText(item.get(position).getPronounceDate());
			
			// Load the next page once the last loaded row is shown
			if((totalCount > item.size()) && (position == item.size()-1) && !requestTask.isRunning()){
				currentPage++;
				searchProcess();
			}
			
			return v;
		}
		
		public class ListViewHolder{
			TextView title;
			TextView cType;
			TextView court;
			TextView pDate;
		}
		
	}
	/**
	 * Reads the tapped row from the adapter, not from resultList directly.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String contentNo = ((UnifiedSearchVO)parent.getAdapter().getItem(position)).getControlNo();
			String detailUrl = ((UnifiedSearchVO)parent.getAdapter().getItem(position)).getDetailUrl();
			
			// The detail screen receives the row's DetailURL, a fixed unified title and the menuId
			// "NOTICE".
			Intent intent = new Intent(UnifiedSearchListActivity.this, ListDetailWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", detailUrl);
			bundle.putString("title", getString(R.string.activity_title_unified));
			bundle.putString("menuId", "NOTICE");
			intent.putExtras(bundle);
			startActivity(intent);
			
		}
	};
}
