/*
 * Runs a paged keyword search of foreign precedents, in English or Chinese according to the "code"
 * argument, and lists the results. The search button, the editor's action key and a spinner choice
 * each reset paging to the first page, empty the rows and call searchProcess. searchProcess builds
 * a GET URL and starts a DataRequestAsyncTask after cancelling the one before. httpListener
 * appends the parsed rows to foreignList, the list that ContentListAdapter draws, and the adapter
 * asks for the next page when its last row is drawn. Tapping a title opens ForeignDetailActivity.
 */
package eco.app.courtlib.v2.judgement.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.judgement.activity.ForeignDetailActivity;
import eco.app.courtlib.v2.judgement.vo.ForeignPrecedentsVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeignPrecedentsFragment extends Fragment {

	/**
	 * Application context, set in onCreateView; the adapters use it for inflaters and
	 * searchProcess uses it for the input method service.
	 */
	private Context context = null; 
	private ListView searchListView = null;
	private ArrayAdapter<ForeignPrecedentsVO> foreignAdapter = null;
	private View footerView = null;
	private CustomProgressDialog progressDialog = null;
	private TextView searchCount = null;
	private TextView noData = null;
	
	private final ArrayList<String[]> courtList = new ArrayList<String[]>();
	/**
	 * Rows loaded so far across all pages of the current search. ContentListAdapter is built on
	 * this same list, so appending or clearing here changes what the list shows once
	 * notifyDataSetChanged runs.
	 */
	private final ArrayList<ForeignPrecedentsVO> foreignList = new ArrayList<ForeignPrecedentsVO>();
	
	private EditText commonEditText = null;
	private ImageButton commonSearchBtn = null;
	private final Button subStanceBtn = null, fullTextBtn = null;
	private Spinner commonSpinner = null;
	
	/**
	 * Language code from the arguments, E by default. onCreateView uses it to pick the spinner
	 * items and the request path, and it is passed to ForeignDetailActivity as lCode.
	 */
	private String code = "E"; //default
	private String searchKeyword = "";
	/**
	 * Position of the chosen spinner item, sent as is in the query.
	 */
	private String searchType = "0";
	/**
	 * Page number sent with each request, starting at 1. It goes up by one when the last row is
	 * drawn and back down when that page's request fails.
	 */
	private int currentCount = 1;
	/**
	 * Rows asked for per page. With TotalCount 25, pages 1, 2 and 3 bring 10, 10 and 5 rows, and
	 * the footer goes once all 25 are held.
	 */
	private final int pageCount = 10;
	/**
	 * TotalCount from the latest successful response. It is compared with the loaded row count to
	 * decide whether another page and the footer are still needed.
	 */
	private int totalCount = 0; 
	private String url = "", reqUrl = "";

	/**
	 * Holds only the latest request. searchProcess cancels it before replacing it, and the
	 * progress dialog and onDestroyView can cancel it too.
	 */
	private DataRequestAsyncTask requestTask = null;

	public ForeignPrecedentsFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();

		View rootView = inflater.inflate(R.layout.fragment_court_search, container, false);
		searchListView = (ListView)rootView.findViewById(R.id.commonList);
		commonSpinner = (Spinner)rootView.findViewById(R.id.commonSearchSpinner);
		commonEditText = (EditText)rootView.findViewById(R.id.commonSearchEditText);
		commonSearchBtn = (ImageButton)rootView.findViewById(R.id.commonSearchBtn);
		noData = (TextView)rootView.findViewById(R.id.textNoData);
		footerView = inflater.inflate(R.layout.list_footer, null);
		searchCount = (TextView)rootView.findViewById(R.id.searchCount);

		commonSearchBtn.setOnClickListener(onClick);
		
		searchListView.setOnItemClickListener(onItemClick);
		commonSpinner.setOnItemSelectedListener(onItemSelect);
		commonEditText.setOnEditorActionListener(onEditorAction);

		// Both item arrays are read up front, but only the one matching code goes to the spinner.
		ArrayList<String> eItems = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.english_spinner_item)));
		ArrayList<String> cItems = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.chinese_spinner_item)));
		
		// Arguments must be set on the fragment, and a missing code key falls back to E. A value
		// other than E or C leaves the spinner without an adapter and reqUrl empty.
		this.code = getArguments().getString("code", "E");
		if(this.code != null && this.code.equalsIgnoreCase("E")) {
			commonSpinner.setAdapter(new CustomSpinnerAdapter(context, R.layout.common_spinner_item_layout, eItems));
			reqUrl = getString(R.string.url_english);
		} else if(this.code != null && this.code.equalsIgnoreCase("C")) {
			commonSpinner.setAdapter(new CustomSpinnerAdapter(context, R.layout.common_spinner_item_layout, cItems));
			reqUrl = getString(R.string.url_chinese);
		}

		// Shown once per view and cancellable. Whichever httpListener callback comes first
		// dismisses it, and cancelling it stops the running request.
		progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});

		// A view made again, when the screen comes back from the back stack, gets a new adapter
		// on its new list view with the first response.
		foreignAdapter = null;
		foreignList.clear();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The request still running ends with the view, so its answer does not reach a screen that
		// has gone; a view made again asks anew.
		if(requestTask != null) {
			requestTask.cancel(true);
		}
		super.onDestroyView();
	}
	
	/**
	 * Spinner adapter over plain strings. Drop-down rows use common_spinner_item_layout with a
	 * cached holder, and the closed spinner uses the platform simple_spinner_item.
	 */
	private class CourtListAdapter extends ArrayAdapter<String> {
		private final ArrayList<String> item;
		private final int res;

		public CourtListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			item = objects;
			res = textViewResourceId;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			ListViewHolder holder;

			// Inflating only when convertView is null, and caching the TextView in the tag, lets
			// recycled rows skip findViewById.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.common_spinner_item_layout, null);
				holder = new ListViewHolder(); 
				holder.item = (TextView)convertView.findViewById(R.id.spinnerItem);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			holder.item.setText(item.get(position));

			return convertView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
				TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
				tv.setText(item.get(position));
			}
			return convertView;

		}

		public class ListViewHolder {
			TextView item;
		}
	}
	
	/**
	 * Draws foreignList rows from the given layout and also serves as the trigger for loading
	 * further pages.
	 */
	private class ContentListAdapter extends ArrayAdapter<ForeignPrecedentsVO> {
		private final ArrayList<ForeignPrecedentsVO> item;
		private final int res;

		public ContentListAdapter(Context context, int textViewResourceId, ArrayList<ForeignPrecedentsVO> objects) {
			super(context, textViewResourceId, objects);
			item = objects;
			res = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListViewHolder holder;
			
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(res, parent, false);
				holder = new ListViewHolder(); 
				holder.lNum = (TextView)convertView.findViewById(R.id.listNumber); 
				holder.fTitle = (TextView)convertView.findViewById(R.id.foreignTitle);
				holder.kTitle = (TextView)convertView.findViewById(R.id.korTitle);
				holder.nIcon = (ImageView)convertView.findViewById(R.id.iconNew);
				
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			// Row number and both titles come straight from the VO. The new icon shows only for
			// rows whose IsNewContentsYn was Y.
			holder.lNum.setText(item.get(position).getRowNumber());
			holder.fTitle.setText(item.get(position).getForeignTitle());
			holder.kTitle.setText(item.get(position).getKorTitle());
			if(getItem(position).isNew()) {
				holder.nIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nIcon.setVisibility(View.GONE);
			}
			if(item.size() > position) {
				// Both titles share the fragment's onClick. The tag holds the row position, which
				// onClick uses to index foreignList.
				holder.fTitle.setOnClickListener(onClick);
				holder.kTitle.setOnClickListener(onClick);
				holder.fTitle.setTag(position);
				holder.kTitle.setTag(position);
			}
			// Load the next page when the last loaded row is shown
			if(totalCount > item.size() && position == item.size()-1) {
				// requestTask is not null here, because the adapter exists only after a response.
				// While a page is still loading the check skips it, so redrawing the last row does
				// not ask twice. With 10 rows held and totalCount 25, drawing position 9 raises
				// currentCount to 2.
				if (!requestTask.isRunning()){
					currentCount++;
					searchProcess();
				}
			}

			return convertView;

		}

		public class ListViewHolder {
			TextView lNum;
			TextView fTitle;
			TextView kTitle;
			ImageView nIcon;
		}
	}

	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Every action counts only on key down or when there is no key event, so a hardware
			// key does not trigger two searches. Returning false lets the editor go on with its
			// default handling.
			if((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
					actionId == EditorInfo.IME_ACTION_SEARCH) {
					handled = true;
			} else if((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
					 (actionId == EditorInfo.IME_NULL ||
					  actionId == EditorInfo.IME_ACTION_DONE ||
					  actionId == EditorInfo.IME_ACTION_NONE ||
					  actionId == EditorInfo.IME_ACTION_NEXT)) {
					handled = true;
			}
			if(handled) {
				// A keyboard search starts over at page one with the typed keyword and drops the
				// earlier rows before asking.
				currentCount = 1;
				searchKeyword = commonEditText.getText().toString();
				if(foreignAdapter != null) {
					foreignAdapter.clear();
					foreignList.clear();
					foreignAdapter.notifyDataSetChanged();
				}
				searchProcess();
			}
			return false;
		}
	};
	
	private final View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			int id = v.getId();
			// The title views carry their row position as tag. The foreign title opens the
			// foreign-language content URL and the Korean title opens the Korean one.
			if(id == R.id.foreignTitle) {
				//확장판례상세 웹뷰로 이동.
				ForeignPrecedentsVO fData = foreignList.get((Integer)v.getTag());
				intent = new Intent(getActivity(), ForeignDetailActivity.class);
				intent.putExtra("title", fData.getForeignTitle());
				intent.putExtra("url", fData.getForeignContentURL());
				intent.putExtra("lCode", code);
				startActivity(intent);
			} else if(id == R.id.korTitle) {
				//한글요약 상세화면으로 이동.
				ForeignPrecedentsVO dData = foreignList.get((Integer)v.getTag());
				intent = new Intent(getActivity(), ForeignDetailActivity.class);
				intent.putExtra("title", dData.getKorTitle());
				intent.putExtra("url", dData.getKorContentURL());
				intent.putExtra("lCode", code);
				startActivity(intent);
			} else if(id == R.id.commonSearchBtn) {
				// The button does the same reset as the editor action: new keyword, no rows, page
				// one.
				searchKeyword = commonEditText.getText().toString();
				if(foreignAdapter != null) {
					foreignAdapter.clear();
					foreignList.clear();
					foreignAdapter.notifyDataSetChanged();
				}
				currentCount = 1;
				searchProcess();
			}
		}
	};

	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// A new search type also restarts at page one. It uses the keyword last searched, not
			// the text now in the field.
			if(parent.getId() == R.id.commonSearchSpinner) {
				searchType = String.valueOf(position);
				if(foreignAdapter != null) {
					foreignAdapter.clear();
					foreignList.clear();
					foreignAdapter.notifyDataSetChanged();
				}
				currentCount = 1;
				searchProcess();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * 판례검색을 요청한다.
	 */
	private void searchProcess() {

		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commonEditText.getWindowToken(), 0);

		// The URL is url_home, then reqUrl, then the query. The keyword is percent-encoded as
		// EUC-KR bytes, and if that throws, the keyword parameter is left out.
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(getString(R.string.url_home));
		sbUrl.append(reqUrl);
		try {
			sbUrl.append("?searchKeyword="+URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch(UnsupportedEncodingException u) {
			AppUtility.Log.d("exception", u.getMessage());
		}
		sbUrl.append("&currentCount="+currentCount);
		sbUrl.append("&pageCount="+pageCount);
		sbUrl.append("&searchType="+searchType);
		sbUrl.append("&deviceNumber="+AppUtility.getHomepageDeviceId(getActivity()));
		sbUrl.append("&deviceType="+"001");
		// A request still running for an earlier search is cancelled, so its rows do not join the new list.
		if(requestTask != null) {
			requestTask.cancel(true);
		}
		// A new task is built for every page and every search, and each one reports back through
		// httpListener.
		requestTask = new DataRequestAsyncTask(sbUrl.toString(), "GET");
		requestTask.setHttpListener(httpListener);
		requestTask.execute();
	}
	
	/**
	 * 판례 검색 후 데이터를 리스너.
	 */
	private HttpListener httpListener = new HttpListener() {

		@Override
		public void onSuccess(JSONObject jsonObj) {

			// The dialog is dismissed before parsing, so it goes even when the response cannot be
			// read.
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			try {
				// TotalCount is read first and kept even if a later row fails to parse. Rows
				// parsed before a JSONException stay in foreignList.
				totalCount = Integer.parseInt(jsonObj.getString("TotalCount"));
				JSONArray jsonArray = jsonObj.getJSONArray("ContentsList");
				// Each entry becomes one VO appended after the rows of earlier pages, so page two
				// lands below page one.
				for(int i=0; i<jsonArray.length(); i++) {
					ForeignPrecedentsVO vo = new ForeignPrecedentsVO();
					JSONObject insertData = jsonArray.getJSONObject(i);
					vo.setMainIssue(insertData.getString("MainIssue"));
					vo.setKorTitle(insertData.getString("KorTitle"));
					// code picks the key: E reads EngTitle and EngContentURL, and any other value
					// reads ChiTitle and ChiContentURL.
					vo.setForeignTitle(insertData.getString((code.equalsIgnoreCase("E")?"EngTitle":"ChiTitle")));
					vo.setForeignContentURL(insertData.getString((code.equalsIgnoreCase("E")?"EngContentURL":"ChiContentURL")));
					vo.setKorContentURL(insertData.getString("KorContentURL"));
					vo.setRowNumber(insertData.getString("RowNumber"));
					vo.setDownLoadURL(insertData.getString("DownLoadURL"));
					// Only a Y in IsNewContentsYn, in either case, marks the row as new.
					vo.setIsNew(insertData.getString("IsNewContentsYn").equalsIgnoreCase("Y"));
					foreignList.add(vo);
				}
				// The label shows the TotalCount string as received, not the number of rows
				// loaded.
				String tCount = "검색건수 : "+jsonObj.getString("TotalCount")+"건";
				searchCount.setText(tCount);
			} catch(JSONException j) {
				AppUtility.Log.d("exception", j.getMessage());
			}
			// The adapter and footer are created only once a view, on its first response. The footer is
			// added before setAdapter, which older Android versions require.
			if(foreignAdapter == null) {
				searchListView.addFooterView(footerView);
				foreignAdapter = new ContentListAdapter(getActivity(), R.layout.foreign_item_layout, foreignList);
				searchListView.setAdapter(foreignAdapter);
			}
			// The adapter's rows are foreignList, so an empty first page hides the list and shows
			// noData.
			if(foreignAdapter.isEmpty()) {
				noData.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
			} else {
				noData.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
			}
			// 모든 판례를 불러오면 footer 제거
			if(totalCount <= foreignList.size()) {
				searchListView.removeFooterView(footerView);
			}
			foreignAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String errorMessage) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A failed next page is asked for again when the last row is shown again.
			if(currentCount > 1) {
				currentCount--;
			}
		}

		@Override
		public void onNetworkError() {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Same rollback as onError. After a failed third page, currentCount goes from 3 back
			// to 2, and the next draw of the last row asks for page 3 again. Page one is never
			// rolled back below 1.
			if(currentCount > 1) {
				currentCount--;
			}
		}

		@Override
		public void onFail(String failMessage) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(currentCount > 1) {
				currentCount--;
			}
			// Only onFail shows the failure to the user, passing the server's message to an
			// AppUtility alert.
			AppUtility.alert(getActivity(), "알림", failMessage, false);
		}
	};
}
