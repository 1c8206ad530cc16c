/*
 * Shows a paged, searchable list of whole-court judgements. When its view is created it first
 * downloads the court code list, fills the spinner with code/name pairs and then sends the first
 * search, which reuses the same endpoint with keyword, court type and page parameters. Each
 * successful page is appended to wholeJudgeList, which backs the list adapter, and the adapter's
 * getView asks for the next page when the last loaded row is drawn. The keyword field, search
 * button and spinner each reset the list to page 1 before searching, and one requestTask slot
 * holds the latest request so cancelling the dialog or leaving the view can stop it. Tapping a row
 * opens its detail URL in ListDetailWebActivity.
 */
package eco.app.courtlib.v2.judgement.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.judgement.vo.WholeCourtVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeCourtSearchFragment extends Fragment {
	
	/**
	 * Application context taken in onCreateView; ContentListAdapter inflates its rows with it.
	 */
	private Context context 	= null;
	private ListView searchListView = null;
	private final Button subStanceBtn = null;
	private final Button fullTextBtn = null;
	private Spinner commonSpinner = null;
	private EditText commonEditText = null;
	private ImageButton commonSearchBtn = null;
	private TextView noData;
	private View footerView = null;
	
	private CustomProgressDialog progressDialog = null;
	private TextView searchCount		= null;
	
	/**
	 * Court choices as {code, name} pairs: index 0 is sent as searchType, index 1 is shown in the
	 * spinner.
	 */
	private final ArrayList<String[]> courtList = new ArrayList<String[]>();
	/**
	 * Rows of every page loaded for the current search, in arrival order; judgeAdapter is built on
	 * this same list.
	 */
	private final ArrayList<WholeCourtVO> wholeJudgeList = new ArrayList<WholeCourtVO>();
	private ArrayAdapter<WholeCourtVO> judgeAdapter = null;
	
	/**
	 * Page number sent as currentCount, starting at 1; raised by one for each next page and
	 * lowered again when that page's request fails.
	 */
	private int currentCount = 1;
	/**
	 * Number of rows asked for per page.
	 */
	private final int pageCount = 10;
	/**
	 * Hit count from the last response's TotalCount; paging stops once the loaded row count
	 * reaches it.
	 */
	private int totalCount = 0;
	private String url = "";
	
	private String searchKeyword = "";
	/**
	 * "ALL" until the spinner selects a court, then that court's code.
	 */
	private String searchType = "ALL";
	
	/**
	 * Set after the first search response of any kind; until then spinner selections do not start
	 * a search.
	 */
	private boolean firstSearchDone = false;
	
	/**
	 * Latest request; the court list and all searches share this slot, so a new request replaces
	 * the handle to the older one.
	 */
	private DataRequestAsyncTask requestTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = this.getActivity().getApplicationContext();
		
		View view	= inflater.inflate(R.layout.fragment_court_search, container, false);
		
		searchListView = (ListView) view.findViewById(R.id.commonList);
		commonSpinner = (Spinner)view.findViewById(R.id.commonSearchSpinner);
		commonSpinner.setOnItemSelectedListener(onItemSelect);
		
		commonEditText = (EditText)view.findViewById(R.id.commonSearchEditText);
		
		commonSearchBtn = (ImageButton)view.findViewById(R.id.commonSearchBtn);
		
		noData = (TextView)view.findViewById(R.id.textNoData);
		
		// The footer is inflated without a parent and is added to the list only when the adapter
		// is first created.
		footerView = inflater.inflate(R.layout.list_footer, null);
		searchCount = (TextView)view.findViewById(R.id.searchCount);
		
		commonSearchBtn.setOnClickListener(onClick);
		
		searchListView.setOnItemClickListener(onItemClick);
		commonEditText.setOnEditorActionListener(onEditorAction);
		
		progressDialog = new CustomProgressDialog(getActivity());
		// Cancelling the progress dialog cancels whatever request is in requestTask at that
		// moment.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				if(requestTask != null)	requestTask.cancel(true);
				
			}
			
		});
		
		// A view made again, when the screen comes back from the back stack, fills its spinner anew
		// and loads its list from the first page into a new adapter on its new list view.
		courtList.clear();
		judgeAdapter = null;
		wholeJudgeList.clear();
		currentCount = 1;
		
		// The court list request must succeed before the first search, since its success handler
		// is what sends that search.
		setCourtList();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		
		// Leaving the screen cancels the court-list or search request still running, so its answer
		// does not reach a fragment that has no view or activity any more.
		if(requestTask != null)	requestTask.cancel(true);
		super.onDestroyView();
	}
	
	private void setCourtList() {
		
		// Fetches the court list from the same base path as searches, but without query
		// parameters.
		requestTask = new DataRequestAsyncTask(getString(R.string.url_home) + getString(R.string.url_whole_list), "GET");
		requestTask.setHttpListener(new HttpListener() {
			
			@Override
			public void onSuccess(JSONObject jb) {
			
				if(progressDialog.isShowing())	progressDialog.dismiss();
				
				try {
					
					// Each CourtCodeList entry becomes one {CourtCode, CourtCodeName} pair; a
					// missing key throws and ends the loop, keeping the pairs read so far.
					for(int i = 0; i < jb.getJSONArray("CourtCodeList").length(); i++) {
						
						String[] temp = new String[2];
						temp[0] = jb.getJSONArray("CourtCodeList").getJSONObject(i).getString("CourtCode");
						temp[1] = jb.getJSONArray("CourtCodeList").getJSONObject(i).getString("CourtCodeName"); 
						courtList.add(temp);
						
					}
					
					
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
				
				// The spinner is filled even if parsing stopped early, and stays empty when no
				// pair was read.
				commonSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.id.spinnerItem, courtList));
				commonSpinner.setSelection(0);
				
				// The first search starts here with the current searchType; the spinner's own
				// callback searches only after firstSearchDone is set.
				searchProcess();
				
			}
			
			// On a network error or failed response the spinner stays empty and no search is sent.
			@Override
			public void onNetworkError() {
			}
			
			@Override
			public void onFail(String errMsg) {
			}
			
			@Override
			public void onError(String errMsg) {
				AppUtility.Log.d("onError", errMsg);
			}
		});
		
		requestTask.execute();

	}
	
	/**
	 * Builds the search URL from the current keyword, type and page and sends it; responses append
	 * rows rather than replace them, so callers starting a new search clear the list and set
	 * currentCount to 1 first.
	 */
	private void searchProcess() {
		
		// Runs for every page load, not only for new searches.
		AppUtility.hideKeyboard(getActivity(), commonEditText);
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(getString(R.string.url_home));
		urlBuffer.append(getString(R.string.url_whole_list));
		
		try {
			
			// Keyword and type are percent-encoded as EUC-KR bytes; an empty keyword is sent as an
			// empty value.
			urlBuffer.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
			urlBuffer.append("&searchType=" + URLEncoder.encode(searchType,"euc-kr"));
			
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		
		// For example the second page of a search sends currentCount=2&pageCount=10, along with
		// the device id and the fixed deviceType 001.
		urlBuffer.append("&currentCount=" + currentCount).append("&pageCount=" + pageCount)
		.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())).append("&deviceType=" + "001");
		
		// A request still running for an earlier search is cancelled, so its rows do not join the new list.
		if(requestTask != null)	requestTask.cancel(true);
		requestTask = new DataRequestAsyncTask(urlBuffer.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {
			
			@Override
			public void onSuccess(JSONObject jb) {
				
				if(progressDialog.isShowing())	progressDialog.dismiss();
				
				try {
					
					// TotalCount is read before the rows, so it is set even if a later row fails
					// to parse.
					totalCount = Integer.parseInt(jb.getString("TotalCount"));
					JSONArray contentList = jb.getJSONArray("ContentsList");
					// Rows are added after those already loaded, in response order; a row missing
					// any key throws, so it and the rows after it are skipped.
					for (int i = 0; i < contentList.length(); i++) {
						WholeCourtVO item = new WholeCourtVO();
						JSONObject content = contentList.getJSONObject(i);
						item.setTitle(content.getString("Title"));
						item.setSeqNo(content.getString("SeqNo"));
						item.setRowNumber(content.getString("RowNumber"));
						item.setClickCount(content.getString("ClickCount"));
						item.setInputDate(content.getString("InputDate"));
						item.setDetailURL(content.getString("DetailURL"));
						// IsNewContentsYn of "Y" or "y" marks the row new; any other value does
						// not.
						item.setIsNew(content.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						item.setCourtName(content.getString("CodeName"));
						wholeJudgeList.add(item);
					}
					
					// The counter shows the server's TotalCount, not the number of rows loaded.
					String count = "검색건수 : " + jb.getString("TotalCount") + "건";
					searchCount.setText(count);
					
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
				
				// The adapter and footer are created once a view, on its first successful response. Later
				// pages append to wholeJudgeList and only need notifyDataSetChanged. The footer is
				// added before setAdapter because older ListView versions reject footers added
				// after an adapter is set.
				if(judgeAdapter == null) {
					
					searchListView.addFooterView(footerView, null, false);
					
					judgeAdapter = new ContentListAdapter(getActivity(), R.layout.whole_judge_item_layout, wholeJudgeList);
					searchListView.setAdapter(judgeAdapter);
				}
				
				// An empty adapter after a response means no hits, so the no-data text replaces
				// the list.
				if(judgeAdapter.isEmpty()) {
					
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {

					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}
				
				// Once every hit is loaded the loading footer is dropped. With totalCount 25 and
				// 10 rows per page this holds after page 3, when 10+10+5 rows are held; with
				// totalCount 0 and no rows it holds at once.
				if(totalCount == judgeAdapter.getCount()) {
					
					searchListView.removeFooterView(footerView);
				}
				
				judgeAdapter.notifyDataSetChanged();
				
				// From here on, spinner selections start searches.
				firstSearchDone = true;
				
			}
			
			@Override
			public void onNetworkError() {
				
				if(progressDialog.isShowing())	progressDialog.dismiss();
				
				// A failed next page is asked for again when the last row is shown again.
				if(currentCount > 1)	currentCount--;
				firstSearchDone = true;
			}
			
			@Override
			public void onFail(String errMsg) {
				
				if(progressDialog.isShowing())	progressDialog.dismiss();
				
				if(currentCount > 1)	currentCount--;
				firstSearchDone = true;
				// Besides rolling back the page, a failed response shows the server's message in
				// an alert.
				AppUtility.alert(getActivity(), "알림", errMsg, false);
			}
			
			@Override
			public void onError(String errMsg) {
				
				if(progressDialog.isShowing())	progressDialog.dismiss();
				
				if(currentCount > 1)	currentCount--;
				firstSearchDone = true;
			}
			
		});
		
		requestTask.execute();
	}
	   
	/**
	 * Enter or IME actions on the keyword field start a new search from page 1 with the field's
	 * text as keyword.
	 */
	private final android.widget.TextView.OnEditorActionListener onEditorAction = new android.widget.TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			// The search, done/next/none and unspecified actions start a new search, each on key down or without a key event
			if( ( event == null || ( event != null && event.getAction() == KeyEvent.ACTION_DOWN ) ) && ( actionId == EditorInfo.IME_ACTION_SEARCH || 
				actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NONE || 
				actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ) ) {
				
				searchKeyword = commonEditText.getText().toString();
				// The adapter is built on wholeJudgeList, so clearing empties the shown rows; with
				// no adapter yet there are no rows to clear.
				if(judgeAdapter != null) {
					judgeAdapter.clear();
					wholeJudgeList.clear();
					judgeAdapter.notifyDataSetChanged();
				}
				currentCount = 1;
				searchProcess();
			}
			
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
		
	};
	
    /**
     * The search button works like the editor action: take the text, clear the rows, search from
     * page 1.
     */
    private final OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			
				case R.id.commonSearchBtn : 
					searchKeyword = commonEditText.getText().toString();
					if(judgeAdapter != null) {
						judgeAdapter.clear();
						wholeJudgeList.clear();
						judgeAdapter.notifyDataSetChanged();
					}
					currentCount = 1;
					searchProcess();
					
					break;

			}
			
		}
		
	};
	
	private final OnItemClickListener onItemClick = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			
			// The detail page is opened from the row's DetailURL, with a fixed title and menu id
			// for ListDetailWebActivity.
			url = ((WholeCourtVO)l.getAdapter().getItem(position)).getDetailURL();
			
			Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", getString(R.string.activity_title_whole_court));
			bundle.putString("menuId", "WHOLE_PRECEDENTS");
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	};
	
	/**
	 * Draws judgement rows and drives paging, since drawing the last loaded row is what asks for
	 * the next page.
	 */
	private class ContentListAdapter extends ArrayAdapter<WholeCourtVO> {
		
		final private ArrayList<WholeCourtVO> item;
        final private int res;
    
        public ContentListAdapter(Context context, int textViewResourceId, ArrayList<WholeCourtVO> item) {
            super(context, textViewResourceId, item);
            this.item = item;
            res = textViewResourceId;  
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ListViewHolder viewHolder;
        	
            View view = convertView;
            if (view == null) {
                // Inflates with the fragment's application context rather than the one passed to
                // the adapter.
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(res, parent, false);
                viewHolder = new ListViewHolder();
                viewHolder.lNum = (TextView) view.findViewById(R.id.listNumber);
                viewHolder.lTitle = (TextView) view.findViewById(R.id.listTitle);
                viewHolder.pDate = (TextView) view.findViewById(R.id.pronounceDate);
                viewHolder.cName = (TextView) view.findViewById(R.id.courtName);
                viewHolder.nIcon = (ImageView) view.findViewById(R.id.iconNew);
                view.setTag(viewHolder);
            } else {
            	viewHolder = (ListViewHolder)view.getTag();
            }
            
            viewHolder.lNum.setText(item.get(position).getRowNumber());
            viewHolder.lTitle.setText(item.get(position).getTitle());
            viewHolder.pDate.setText(item.get(position).getInputDate());
            viewHolder.cName.setText(item.get(position).getCourtName());
            
            // The new icon is set both ways because row views are reused for other positions.
            if(getItem(position).isNew()) {
    			viewHolder.nIcon.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.nIcon.setVisibility(View.GONE);
    		}
            
            if(item.size() > position) {
            	// The row view carries its SeqNo under the R.string.seq tag key.
            	view.setTag(R.string.seq, item.get(position).getSeqNo());
            }
            
            // Load the next page once the last loaded row is shown
            if ((totalCount > item.size()) && (position == (item.size() - 1))) {

    			// Only when no request is running, so redrawing the last row while its page loads
    			// does not ask twice. With 25 hits and 10 loaded, drawing position 9 asks for page
    			// 2; after page 3, 25 is not greater than 25 and paging stops.
    			if(!requestTask.isRunning()) {
    				
    				currentCount++;
    				searchProcess();
    			}
    		}
            
            return view;
        }
        
        public class ListViewHolder {
        	TextView lNum, lTitle, pDate, cName;
        	ImageView nIcon;
        }
        
    }
	
	/**
	 * Picking a court sets its code as searchType and restarts the list from page 1.
	 */
	private final OnItemSelectedListener onItemSelect = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			switch(parent.getId()) {
			
				case R.id.commonSearchSpinner : 
					// The spinner adapter's items are the {code, name} arrays from courtList, so
					// index 0 is the court code.
					searchType = ((String[])parent.getAdapter().getItem(position))[0];
					if(judgeAdapter != null) {
						judgeAdapter.clear();
						wholeJudgeList.clear();
						judgeAdapter.notifyDataSetChanged();
					}
					currentCount = 1;
					// Before firstSearchDone only the type and the reset are kept; the search
					// already sent by setCourtList covers the first load.
					if(firstSearchDone)	
						searchProcess();
					break;
			}
			
		}
		
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	/**
	 * Shows court names from courtList in the spinner; its items stay the full arrays so
	 * onItemSelected can read the codes.
	 */
	public class CustomSpinnerAdapter extends ArrayAdapter {
		
		final private ArrayList<String[]> item;
        final private int res;
		final private Context context;
    
        public CustomSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String[]> item) {
            super(context, textViewResourceId, item);
            this.item = item;
            this.res = textViewResourceId;  
			this.context = context;
        }
    
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
			
			ListViewHolder viewHolder;

			View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.common_spinner_item_layout, null);
                viewHolder = new ListViewHolder();
                viewHolder.item = (TextView) view.findViewById(R.id.spinnerItem);
                view.setTag(viewHolder);
            } else {
				viewHolder = (ListViewHolder)view.getTag();
            }
			
            // Drop-down rows show the court name, index 1 of the pair.
            viewHolder.item.setText(item.get(position)[1]);

            return view;
        }
        
        public class ListViewHolder {
        	TextView item;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // The closed spinner shows the court name, index 1, of the position it is inflated
                // for.
                view = layoutInflater.inflate(R.layout.common_spinner_item_layout, parent, false);
				TextView spinnerItem = (TextView)view.findViewById(R.id.spinnerItem);
				spinnerItem.setText(item.get(position)[1]);
            }
			
			return view;
		}
    }
	
}
