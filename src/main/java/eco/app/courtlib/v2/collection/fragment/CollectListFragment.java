/*
 * Shows a paged list of library holdings found by a keyword search. searchProcess builds a GET URL
 * from the search fields and runs it through DataRequestAsyncTask. Its listener parses the JSON
 * into CollectListVO rows, appends them to returnList and shows them through ContentListAdapter. A
 * search starts from the keyword box or button, from fragment arguments or a default keyword in
 * onCreateView, or from the detail search result in onActivityResult. Each new search calls init
 * first to go back to page 1 and drop old rows. getView asks for the next page when the last row
 * is drawn and the server reported more.
 */
package eco.app.courtlib.v2.collection.fragment;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.collection.vo.CollectListVO;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.DetailSearchActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListFragment extends Fragment {

	private TextView noData;
	private EditText searchEditText;
	private Spinner searchTypeSpinner;
	private ImageButton searchBtn; // 검색버튼
	private ImageButton detailBtn; // 상세검색버튼
	private ArrayAdapter<CollectListVO> listAdapter = null;
	private TextView searchCount = null; // 건수
	private View footerView = null; // 목록 footer MORE 뷰
	private ListView searchListView;
	private CustomProgressDialog progressDialog;

	/**
	 * These values are sent unchanged as query parameters; "0" values are spinner positions or the
	 * no-filter default.
	 */
	private String searchType = "0"; // 검색 타입, 초기 0
	private String searchKeyword = ""; // 검색 키워드
	private String startPubyear = ""; // 검색 시작 년도
	private String endPubyear = ""; // 검색 마지막 년도
	private String searchLang = "0"; // 검색 언어
	private String collection = "0"; // 콘텐츠 타입
	private String contentTypeValue; // 콘텐츠 타입 선택값

	/**
	 * Sent as currentCount. getView raises it, a failed request lowers it again, and init sets it
	 * back to 1.
	 */
	private int currentPage = 1; // 현재 페이지
	private final int pageCount = 10; // 페이지당 개수
	/**
	 * Taken from the server's TotalCount and compared with the rows held, both to decide whether
	 * to fetch another page and whether to keep the footer.
	 */
	private int totalCount = 0; // 총 개수

	/**
	 * Backing list of ContentListAdapter, so rows added in onSuccess show once
	 * notifyDataSetChanged runs; rows from every page build up here.
	 */
	private final ArrayList<CollectListVO> returnList = new ArrayList<CollectListVO>();
	/**
	 * The latest request, kept so it can be cancelled by a new search or the progress dialog and
	 * so getView can ask whether it is still running.
	 */
	private DataRequestAsyncTask requestTask = null; // request call task

	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A hardware Enter reports its key-down and then its key-up here: the key-up is taken
			// without a second search.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// 검색 액션은 key down 일 때만, 그 외 허용된 IME 액션도 처리
			if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN
					|| actionId != EditorInfo.IME_ACTION_SEARCH)
					&& actionId != EditorInfo.IME_NULL
					&& actionId != EditorInfo.IME_ACTION_DONE
					&& actionId != EditorInfo.IME_ACTION_NONE
					&& actionId != EditorInfo.IME_ACTION_NEXT) {
				return false;
			}
			// get search string
			searchKeyword = searchEditText.getText().toString();
			startPubyear = "";
			endPubyear = "";
			searchLang = "0";
			searchType = String.valueOf(searchTypeSpinner
					.getSelectedItemPosition());
			collection = "0";
			// An empty or all-space keyword shows an alert and consumes the action without a
			// request; the current list stays.
			if (searchKeyword == null || searchKeyword.trim().length() == 0) {
				AppUtility.alert(getActivity(), R.string.msg_no_keyword, false);
				return true;
			}

			init();
			searchProcess();
			return true;
		}
	};

	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Same reset and keyword check as the editor path, so button and keyboard give the
			// same query.
			if (id == R.id.commonSearchBtn) {
				// get search string
				searchKeyword = searchEditText.getText().toString();
				startPubyear = "";
				endPubyear = "";
				searchLang = "0";
				searchType = String.valueOf(searchTypeSpinner.getSelectedItemPosition());
				collection = "0";
				if (searchKeyword == null || searchKeyword.trim().length() == 0) {
					AppUtility.alert(getActivity(), R.string.msg_no_keyword, false);
					return;
				}
				init();
				searchProcess();
			} else if (id == R.id.detailBtn) {
				// The result comes back in onActivityResult under REQUEST_DATA, which runs a new
				// search with the returned fields.
				Intent intent = new Intent(getActivity(), DetailSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.activity_title_possess_detail));
				bundle.putString("menu", "POSSESSION");
				intent.putExtras(bundle);
				startActivityForResult(intent, AppEnvironment.REQUEST_DATA);
			}
		}
	};

	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			if(parent.getId() == R.id.commonSearchSpinner) {
				searchType = String.valueOf(pos);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};

	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			CollectListVO vo = (CollectListVO) parent.getAdapter().getItem(position);
			// Rows with no DetailURL do nothing when tapped.
			if(vo.getDetailUrl() != null && vo.getDetailUrl().trim().length() > 0) {
				Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
				intent.putExtra("detailTitle", vo.getTitle());
				intent.putExtra("menuId", "POSSESSION");
				intent.putExtra("title", getString(R.string.activity_title_possess));
				intent.putExtra("url", vo.getDetailUrl());
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.activity_possess_search_list, container, false);
		
        noData = (TextView) mainView.findViewById(R.id.textNoData);
		searchEditText = (EditText) mainView.findViewById(R.id.commonSearchEditText);
		searchBtn = (ImageButton) mainView.findViewById(R.id.commonSearchBtn);
		detailBtn = (ImageButton) mainView.findViewById(R.id.detailBtn);
		searchListView = (ListView) mainView.findViewById(R.id.commonList);
		// Inflated without a parent. onSuccess adds it when the adapter is first made and removes
		// it once all rows are loaded.
		footerView = inflater.inflate(R.layout.list_footer, null);
		searchCount = (TextView) mainView.findViewById(R.id.searchCount);
		searchListView.setOnItemClickListener(onItemClick);

		searchEditText.setOnEditorActionListener(onEditorAction);
		// 검색조건 설정
		ArrayList<String> searchIndexArray = new
				ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_spinner_item)));
		searchTypeSpinner = (Spinner) mainView.findViewById(R.id.commonSearchSpinner);
		searchTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(),
				R.id.spinnerItem, searchIndexArray));
		searchTypeSpinner.setOnItemSelectedListener(onItemSelect);
		searchBtn.setOnClickListener(onClick);
		detailBtn.setOnClickListener(onClick);


		// 검색 파라미터 가져오기
		if(getArguments() != null) {
			Bundle b = getArguments();
		    searchKeyword = b.getString("searchKeyword");
		    startPubyear = b.getString("startYear");
		    endPubyear = b.getString("endYear");
		    searchLang = b.getString("searchLang");
		    collection = b.getString("collection");
		    searchType = b.getString("searchType");
		} else {
			// Without arguments, a default keyword is searched with no year, language or
			// collection filter.
			searchKeyword = "대법원";
			startPubyear = "";
			endPubyear = "";
			searchLang = "0";
			collection = "0";
			searchType = "0";
		}

		// Shown only here, for the first request. Cancelling it cancels whichever request is
		// running.
		progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

				if (requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});
		// A view made again (back from the back stack) starts over from page 1 with a new adapter,
		// which is set on this new list.
		init();
		listAdapter = null;
		searchProcess();

		return mainView;
	}

	/**
	 * 검색 수행
	 */
	private void searchProcess() {
		// Runs for every request, including next-page requests started from getView.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		StringBuffer url = new StringBuffer();
		url.append(getString(R.string.url_home));
		url.append(getString(R.string.url_possess_search));

		try {
			// Only the keyword is percent-encoded, as EUC-KR; the other values go in as they are.
			url.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr").trim());
		} catch (UnsupportedEncodingException e1) {
			AppUtility.Log.d("exception", e1.getMessage());
		}
		// Example: the second page of a search asks for currentCount=2&pageCount=10, always with
		// sortType=8.
		url.append("&currentCount=" + currentPage)
		   .append("&pageCount=" + pageCount)
		   .append("&sortType=8")
		   .append("&startPubyear=" + startPubyear)
		   .append("&finishPubyear=" + endPubyear)
		   .append("&searchLang=" + searchLang)
		   .append("&collection=" + collection)
		   .append("&searchType=" + searchType)
		   .append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()))
		   .append("&deviceType=001");
		// 서버 호출
		// An earlier request still running is cancelled, so its rows never reach the new list.
		if (requestTask != null) {
			requestTask.cancel(true);
		}
		requestTask = new DataRequestAsyncTask(url.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject responseObject) {
				progressDialog.dismiss();

				try {
					totalCount = Integer.parseInt(responseObject.getString("TotalCount"));
 					JSONArray contentList = responseObject.getJSONArray("ContentsList");
					// A missing key throws JSONException and ends the loop: rows added so far stay
					// and the count text is not updated.
					for (int i = 0; i < contentList.length(); i++) {
						CollectListVO vo = new CollectListVO();
						JSONObject jo = contentList.getJSONObject(i);

						vo.setTitle(jo.getString("Title"));
						vo.setAuthor(jo.getString("Author"));
						vo.setPublisher(jo.getString("Publisher"));
						vo.setPubYear(jo.getString("PubYear"));
						vo.setCallno(jo.getString("CallNo"));
						vo.setPage(jo.getString("Page"));
						vo.setLangDesc(jo.getString("DataLangDesc"));
						vo.setContentType(jo.getString("DataTypeDesc"));
						vo.setDetailUrl(jo.getString("DetailURL"));
						// IsNewContentsYn may be absent. "Y" in any case marks the row new; any
						// other value, or none, does not.
						if(jo.has("IsNewContentsYn"))
							vo.setIsNew(jo.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						else
							vo.setIsNew(false);

						returnList.add(vo);
					}
					String searchStr = "검색건수 : " + responseObject.getString("TotalCount") + "건";
					searchCount.setText(searchStr);
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// The adapter is created only on the view's first response. The footer is added
				// before setAdapter, which older Android versions require. Later pages reuse this
				// adapter.
				if (listAdapter == null) {
					searchListView.addFooterView(footerView, null, false);
					listAdapter = new ContentListAdapter(getActivity(), R.layout.possess_item_layout, returnList);
					searchListView.setAdapter(listAdapter);
				}

				// 데이터 NOTFOUND 체크
				if(listAdapter.isEmpty()) {
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}

				// footer 체크
				if(totalCount <= listAdapter.getCount()) {
					searchListView.removeFooterView(footerView);
				}

				// On later pages the adapter already exists, so this call is what shows the newly
				// added rows.
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetworkError() {
				// The failed page is asked for again when the last row is drawn again.
				if (currentPage > 1) {
					currentPage--;
				}
				progressDialog.dismiss();
				AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, true);
			}

			@Override
			public void onFail(String message) {
				// A failure hides the list and shows the no-data text, even when earlier pages
				// were loaded.
				progressDialog.dismiss();
				if(searchListView != null && footerView != null)
					searchListView.removeFooterView(footerView);

				// 데이터 NOTFOUND 체크
				noData.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
			}

			@Override
			public void onError(String message) {
				// The failed page is asked for again when the last row is drawn again.
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});

		requestTask.execute();
	}


	/**
	 * 기존 데이터를 지우고 갱신한다.
	 */
	public void init() {
		// Rows are dropped only once an adapter exists. ArrayAdapter.clear empties returnList too,
		// because it is the adapter's list.
		currentPage = 1;
		if(listAdapter != null) {
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
			returnList.clear();
		}
	}

	/**
	 * Raw ArrayAdapter over returnList; getItem casts each entry back to CollectListVO.
	 */
	private class ContentListAdapter extends ArrayAdapter {
		private final ArrayList<?> item;
		private final int res;

		public ContentListAdapter(Context context, int textViewResourceId, ArrayList<?> objects) {
			super(context, textViewResourceId, objects);
			item = objects;
			res = textViewResourceId;
		}

		@Override
		public CollectListVO getItem(int position) {
			return (CollectListVO) item.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ListViewHolder viewHolder = null;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only for
			// newly inflated rows.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(res, parent, false);
				viewHolder = new ListViewHolder();
				viewHolder.lNum = (TextView) v.findViewById(R.id.listNumber);
				viewHolder.title = (TextView) v.findViewById(R.id.possessTitle);
				viewHolder.cType = (TextView) v.findViewById(R.id.possessType);
				viewHolder.pYear = (TextView) v.findViewById(R.id.possessPubYear);
				viewHolder.nIcon = (ImageView) v.findViewById(R.id.iconNew);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}

			// Numbers run on across pages because returnList keeps every page: the first row of
			// page 2 shows 11.
			viewHolder.lNum.setText(String.valueOf(position + 1));
			viewHolder.title.setText(getItem(position).getTitle() + " / " + getItem(position).getAuthor());
			viewHolder.cType.setText(getItem(position).getContentType());
			viewHolder.pYear.setText(getItem(position).getPubYear());

			if (getItem(position).isNew())
				viewHolder.nIcon.setVisibility(View.VISIBLE);
			else
				viewHolder.nIcon.setVisibility(View.GONE);

			// 마지막 항목 표시 시 다음 페이지 요청
			if (totalCount > item.size() && position == item.size() - 1
					&& (!requestTask.isRunning())) {
				currentPage++;
				searchProcess();
			}

			return v;
		}

		public class ListViewHolder {
			TextView lNum;
			TextView title;
			TextView cType;
			TextView pYear;
			ImageView nIcon;
		}
	}

	/**
	 * onActivityResult 처리
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 상세검색 결과로 재검색
		if (requestCode == AppEnvironment.REQUEST_DATA) {
			// Only an OK result with data reruns the search; a cancelled detail search leaves the
			// list as it was.
			if (resultCode == AppEnvironment.RESULT_OK) {

				if (data != null) {
					searchKeyword = data.getStringExtra("searchKeyword");
					startPubyear = data.getStringExtra("startYear");
					endPubyear = data.getStringExtra("endYear");
					searchLang = data.getStringExtra("searchLang");
					collection = data.getStringExtra("collection");
					searchType = data.getStringExtra("searchType");
					init();
					searchProcess();
				}
			}
		}
	}
}
