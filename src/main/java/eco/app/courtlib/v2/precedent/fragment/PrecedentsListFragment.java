/*
 * Shows a paged list of court precedent search results fetched from a server, with a quick search
 * by type, a sort spinner and a separate detailed-search screen. Every search path overwrites the
 * criteria fields, calls init() to reset the page and rows, then calls searchProcess(), which
 * builds a GET URL from those fields and the page counter and starts a DataRequestAsyncTask. Its
 * listener parses the JSON rows into returnList, which the adapter displays. The adapter's getView
 * asks for the next page when it draws the last loaded row and the server reports more. The
 * criteria fields, currentCount, totalCount and requestTask are shared by all these paths, and
 * onCreateView must run first because it binds every view and the dialog they use.
 */
package eco.app.courtlib.v2.precedent.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.DetailSearchActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.precedent.vo.PrecedentsVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrecedentsListFragment extends Fragment {

	/**
	 * Application context set in onCreateView; ContentListAdapter uses it to get the layout
	 * inflater for new rows.
	 */
	private Context context = null;

	/**
	 * Created and shown in onCreateView; every HTTP callback dismisses it if it is showing, and
	 * the search listeners show it again before a new search.
	 */
	private CustomProgressDialog progressDialog = null;

	private Spinner searchTypeSpinner = null;
	private Spinner sortSpinner = null;
	private EditText searchKeywordEditText = null;
	private ImageButton searchButton = null;
	private ImageButton detailButton = null;
	private ListView searchListView = null;

	private TextView searchCount = null;

	private View footerView = null;
	private TextView noData = null;

	/**
	 * Page number sent as currentCount. It starts at 1, getView raises it by one to load the next
	 * page, each failure callback lowers it again when above 1, and init() resets it to 1.
	 */
	private int currentCount = 1;
	/**
	 * Rows per page, sent with every request as pageCount.
	 */
	private final int pageCount = 10;
	/**
	 * Server's TotalCount from the latest answer, compared with the number of loaded rows to
	 * decide on the footer and on loading more.
	 */
	private int totalCount = 0;

	// 정렬
	private String sortOption = "1";
	// 검색키워드
	private String searchKeyword = "*";
	// 검색범위
	private String searchRange = "";
	// 법원이름
	private String courtName = "";
	// 심급
	private String instType = "";
	// 사건번호
	private String instNo = "";
	// 사건명
	private String instName = "";
	// 참고법령
	private String refProv = "";
	// 선고일자(시작일자)
	private String startDate = "";
	// 선고일자(종료일자)
	private String endDate = "";
	// 선고일자
	private String pronounceDate = "";

	private final Bundle bundle = null;

	// 정렬 스피너의 첫 선택 통보 여부
	private boolean sortShown = false;

	// 통신Task
	private DataRequestAsyncTask requestTask = null;
	// 연결URL
	private final String recvUrl = null;

	// 리스트 결과값
	private final ArrayList<PrecedentsVO> returnList = new ArrayList<PrecedentsVO>();
	// 리스트 어댑터
	private ArrayAdapter<PrecedentsVO> listAdapter = null;

	/**
	 * Binds the views and listeners, creates the progress dialog and starts loading page 1 with
	 * whatever criteria the fields hold. The criteria are fragment fields, so a view made again
	 * searches with the last criteria, not the defaults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.activity_precedents_list,
				container, false);

		// 어플리케이션 콘텍스트
		context = getActivity().getApplicationContext();

		// 상단검색목록
		searchTypeSpinner = (Spinner) mainView
				.findViewById(R.id.commonSearchSpinner);
		// 상단검색입력필드
		searchKeywordEditText = (EditText) mainView
				.findViewById(R.id.commonSearchEditText);
		// 정렬스피너
		sortSpinner = (Spinner) mainView.findViewById(R.id.sortSpinner);
		// 검색
		searchButton = (ImageButton) mainView.findViewById(R.id.commonSearchBtn);
		// 상세검색
		detailButton = (ImageButton) mainView.findViewById(R.id.detailBtn);
		// 검색결과리스트
		searchListView = (ListView) mainView.findViewById(R.id.commonList);

		// Inflated with no parent so it can be added later as a list footer; it stays below the
		// rows until every result has been loaded.
		footerView = inflater.inflate(R.layout.list_footer, null);
		noData = (TextView) mainView.findViewById(R.id.textNoData);

		// 검색count
		searchCount = (TextView) mainView.findViewById(R.id.searchCount);

		// 리스트아이템클릭리스너
		searchListView.setOnItemClickListener(itemClickListener);
		// 키보드입력리스너
		searchKeywordEditText.setOnEditorActionListener(editActionListener);

		// Options for the search-type spinner. Positions 0 to 4 select the five branches in the
		// editor and click listeners; any other position changes no criteria field.
		final ArrayList<String> searchTypes = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(
						R.array.precedents_list_spinner)));
		final ArrayList<String> sortValues = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(
						R.array.precedents_spinner_item)));

		// Both spinners use itemSelectListener, which acts only when the reporting view has the
		// sort spinner's id.
		sortSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(),
				R.layout.common_spinner_item_layout, sortValues));
		sortSpinner.setOnItemSelectedListener(itemSelectListener);

		searchTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(),
				R.layout.common_spinner_item_layout, searchTypes));
		searchTypeSpinner.setOnItemSelectedListener(itemSelectListener);

		// 이벤트 할당
		searchButton.setOnClickListener(onClickListener);
		detailButton.setOnClickListener(onClickListener);

		// The dialog is shown here, so it already covers the first request, which starts at the
		// end of this method.
		progressDialog = CustomProgressDialog.show(getActivity(), "", "", true,
				true, null);

		// Cancelling the dialog cancels the running request, if there is one.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});

		// A view made again, when the screen comes back from the back stack, loads its list from
		// the first page into a new adapter on its new list view, and its sort spinner's first
		// report again only stores the order.
		listAdapter = null;
		returnList.clear();
		currentCount = 1;
		sortShown = false;

		// 검색프로세스
		searchProcess();

		return mainView;
	}

	@Override
	public void onDestroyView() {
		// The request still running ends with the view, so its answer does not reach a screen that
		// has gone; a view made again asks anew.
		if (requestTask != null) {
			requestTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * 검색
	 */
	private void searchProcess() {
		// 검색창의 포커스를 제거함.
		searchKeywordEditText.clearFocus();
		// 키보드 가림.
		AppUtility.hideKeyboard(getActivity(), searchKeywordEditText);

		// 결과url
		StringBuffer buffer = new StringBuffer();

		// 도메인URL
		buffer.append(getString(R.string.url_home));
		// The URL is the home address plus the precedents path, followed by every criteria field
		// as a query parameter.
		buffer.append(getString(R.string.url_precedents));
		// 정렬조건
		buffer.append("?sortOption=" + sortOption);
		// Free-text fields are URL-encoded as EUC-KR. If that charset were unavailable, the
		// exception is logged, the text parameters after the failing one are left out, and the URL
		// is still sent with the rest. Type, range and date fields are appended without encoding.
		try {
			// 검색키워드
			buffer.append("&searchKeyword="
					+ URLEncoder.encode(searchKeyword, "euc-kr"));
			// 사건명
			buffer.append("&instName=" + URLEncoder.encode(instName, "euc-kr"));
			// 참고법령
			buffer.append("&refProv=" + URLEncoder.encode(refProv, "euc-kr"));
			// 법원명
			buffer.append("&courtName="
					+ URLEncoder.encode(courtName, "euc-kr"));
			// 사건번호
			buffer.append("&instNo=" + URLEncoder.encode(instNo, "euc-kr"));
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		// 심급
		buffer.append("&instType=" + instType);
		// 검색범위
		buffer.append("&searchRange=" + searchRange);
		// 선고일자(시작일자)
		buffer.append("&startDate=" + startDate);
		// 선고일자(종료일자)
		buffer.append("&endDate=" + endDate);
		// 선고일자
		buffer.append("&pronounceDate=" + pronounceDate);
		// 현재카운트
		buffer.append("&currentCount=" + String.valueOf(currentCount));
		// 페이지 카운트
		buffer.append("&pageCount=" + String.valueOf(pageCount));
		// 디바이스 번호
		buffer.append("&deviceNumber="
				+ AppUtility.getHomepageDeviceId(getActivity()));
		// 디바이스 타입
		buffer.append("&deviceType=001");

		// 이전 검색의 요청이 아직 돌고 있으면 취소해서 그 결과가 새 목록에 붙지 않게 함.
		if (requestTask != null) {
			requestTask.cancel(true);
		}
		// Each search gets its own task, with its URL fixed at creation. The field keeps the
		// newest task so the cancel paths and getView reach it.
		requestTask = new DataRequestAsyncTask(buffer.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {
			@Override
			public void onSuccess(JSONObject object) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				try {
					// TotalCount is read once per answer. Each element of ContentsList becomes a
					// PrecedentsVO appended to returnList, so later pages add to the rows already
					// shown.
					totalCount = Integer.parseInt(object
							.getString("TotalCount"));

					// A missing key throws JSONException, which ends the loop. Rows added before
					// it stay in the list, and the count text is not updated for that answer.
					JSONArray array = object.getJSONArray("ContentsList");
					JSONObject obj = null;

					for (int i = 0; i < array.length(); i++) {
						PrecedentsVO vo = new PrecedentsVO();
						obj = array.getJSONObject(i);

						vo.setTitle(obj.getString("Abstract"));
						vo.setPronounceDate(obj.getString("PronounceDate"));
						vo.setCourtName(obj.getString("CourtName"));
						vo.setCaseNum(obj.getString("CaseNum"));
						vo.setDetailUrl(obj.getString("DetailURL"));
						vo.setReportInfo(obj.getString("ReportInfo"));
						vo.setPronounce(obj.getString("Pronounce"));
						vo.setDecisionType(obj.getString("DecisionType"));
						vo.setCaseName(obj.getString("CaseName"));
						// Any case of "Y" marks the row as new, and getView then shows the new
						// icon; every other value hides it.
						vo.setIsNew(obj.getString("IsNewContentsYn")
								.equalsIgnoreCase("Y") ? true : false);

						returnList.add(vo);
					}

					// 검색건수
					String count = "검색건수 : " + object.getString("TotalCount")
							+ "건";
					// The count shown is the server's total, not the number of rows loaded so far.
					searchCount.setText(count);

				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// The footer is added only once a view, when its adapter is first created, and
				// before setAdapter. Later searches reuse the same adapter and list.
				if (listAdapter == null) {
					searchListView.addFooterView(footerView, null, false);

					listAdapter = new ContentListAdapter(getActivity(),
							R.layout.precedents_item_layout, returnList);
					searchListView.setAdapter(listAdapter);
				}

				// With no rows, the no-data text replaces the list; otherwise the list is shown.
				if (listAdapter.isEmpty()) {
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}

				// 전체 카운트 하고 최종적으로 결과로 불러와서 맵핑한 카운트 같으면 푸터 지워야지
				if (totalCount == listAdapter.getCount()) {
					// Example: with TotalCount 23 and 10 rows per page, the third answer brings
					// the row count to 23, so the footer is removed and getView stops asking for
					// more.
					searchListView.removeFooterView(footerView);
				}

				// Redraws the list with the appended rows. Drawing the last row can start the next
				// page through getView.
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				// Dismisses the dialog before undoing the page step.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// A failed next page is asked for again when the last row is shown again.
				if (currentCount > 1)
					currentCount--;
			}

			@Override
			public void onNetworkError() {
				// A network failure is handled like onError: the dialog is dismissed and the page
				// step is undone, with no message.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (currentCount > 1)
					currentCount--;
			}

			@Override
			public void onFail(String msg) {
				// Like onError, but it also shows the server's message in an alert.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (currentCount > 1)
					currentCount--;

				AppUtility.alert(getActivity(), "알림", msg, false);
			}
		});

		// Starts the request; getView checks requestTask.isRunning() so that it does not start a
		// second page load while this one runs.
		requestTask.execute();
	}

	/**
	 * 초기화
	 */
    public void init() {
        // Resets the page to 1. The adapter was built on returnList, so clearing the adapter
        // empties that same list before the next request fills it again. Before the first answer
        // the adapter is null, and nothing is cleared.
        this.currentCount = 1;

        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
            returnList.clear();
        }
    }

	/**
	 * Runs a quick search from the keyboard, with the same rules as the search button in
	 * onClickListener.
	 */
	private final TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView exampleView, int actionId,
				KeyEvent event) {

			// 모든 액션은 눌림 이벤트(또는 이벤트 없음)일 때만 처리: Enter는 누름과 뗌에 두 번 옴
			if ((event == null || (event != null && event.getAction() == KeyEvent.ACTION_DOWN))
					&& (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NONE
					|| actionId == EditorInfo.IME_ACTION_NEXT)) {

				// The typed text is read once and used by whichever branch matches the search-type
				// position.
				final String keyword = searchKeywordEditText.getText()
						.toString();

				// 통합검색
				if (searchTypeSpinner.getSelectedItemPosition() == 0) {
					// Whole-text search: the keyword goes into searchKeyword and every other
					// criterion is blanked, so no detailed-search value carries over.
					sortOption = "1";
					searchKeyword = keyword;
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = "";
					instName = "";
					refProv = "";
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}
				// 판례명
				else if (searchTypeSpinner.getSelectedItemPosition() == 1) {
					// Name search: only instName carries the keyword.
					sortOption = "1";
					searchKeyword = "";
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = "";
					instName = keyword;
					refProv = "";
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}
				// 사건번호
				else if (searchTypeSpinner.getSelectedItemPosition() == 2) {
					// Case-number search: only instNo carries the keyword.
					sortOption = "1";
					searchKeyword = "";
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = keyword;
					instName = "";
					refProv = "";
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}
				// 선고일자
				else if (searchTypeSpinner.getSelectedItemPosition() == 3) {
					// Date search needs exactly 8 characters. The digit test is done by
					// AppUtility.isValidUserNo, and the month test below reads characters 5 and 6.
					// Any failure shows an alert and consumes the action without searching.
					if (keyword.length() != 8) {
						AppUtility
								.alert(getActivity(),
										"알림",
										"선고일자를 입력하세요."
												+ "\n선고일자는 8자리만 가능합니다.",
										false);
						return true;
					}

					if (!AppUtility.isValidUserNo(keyword)) {
						AppUtility.alert(getActivity(), "알림",
								"선고일자는 숫자만 가능합니다.", false);
						return true;
					}

					// Example: "00000701" gives substring(4, 6) = "07", month 7, which passes;
					// "00001301" gives 13, which is rejected.
					int checkMonth = Integer.parseInt(keyword.substring(4, 6));
					// 월 체크
					if (checkMonth <= 0 || checkMonth >= 13) {
						AppUtility.alert(getActivity(), "알림",
								"월은 01~12의 숫자만 가능합니다. ", false);
						return true;
					}
					// The validated text is sent only as pronounceDate, and every other criterion
					// is blanked.
					searchKeyword = "";
					instNo = "";
					instName = "";
					refProv = "";
					instType = "";
					pronounceDate = keyword;
					searchRange = "";
					sortOption = "1";
					startDate = "";
					endDate = "";
					courtName = "";
				}
				// 참고법령
				else if (searchTypeSpinner.getSelectedItemPosition() == 4) {
					// Reference-law search: only refProv carries the keyword.
					sortOption = "1";
					searchKeyword = "";
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = "";
					instName = "";
					refProv = keyword;
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}

				// This check runs after the branch has already written the fields. For date
				// search, an empty keyword has already been stopped by the length check.
				if (keyword == null || keyword.length() == 0) {
					AppUtility.alert(getActivity(), "알림",
							getString(R.string.msg_no_keyword), false);
					return true;
				}

				// The dialog is shown before the request. init() runs before searchProcess() so
				// the request asks for page 1 and the answer fills an empty list.
				progressDialog.show();
				init();
				searchProcess();

				// Returning true consumes the action, including the failed-validation cases above.
				return true;
			}

			// Key-up events and other action ids are left to the default handling.
			return false;
		}
	};

	/**
	 * The search button repeats the editor listener's rules, and the detail button opens the
	 * detailed-search form.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final String keyword = searchKeywordEditText.getText().toString();

			switch (view.getId()) {
			case R.id.commonSearchBtn:
				// 통합검색
				if (searchTypeSpinner.getSelectedItemPosition() == 0) {
					sortOption = "1";
					searchKeyword = keyword;
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = "";
					instName = "";
					refProv = "";
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}
				// 판례명
				else if (searchTypeSpinner.getSelectedItemPosition() == 1) {
					sortOption = "1";
					searchKeyword = "";
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = "";
					instName = keyword;
					refProv = "";
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}
				// 사건번호
				else if (searchTypeSpinner.getSelectedItemPosition() == 2) {
					sortOption = "1";
					searchKeyword = "";
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = keyword;
					instName = "";
					refProv = "";
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}
				// 선고일자
				else if (searchTypeSpinner.getSelectedItemPosition() == 3) {
					if (keyword.length() != 8) {
						AppUtility
								.alert(getActivity(),
										"알림",
										"선고일자를 입력하세요."
												+ "\n선고일자는 8자리만 가능합니다.",
										false);
						return;
					}

					if (!AppUtility.isValidUserNo(keyword)) {
						AppUtility.alert(getActivity(), "알림",
								"선고일자는 숫자만 가능합니다.", false);
						return;
					}

					int checkMonth = Integer.parseInt(keyword.substring(4, 6));
					// 월 체크
					if (checkMonth <= 0 || checkMonth >= 13) {
						AppUtility.alert(getActivity(), "알림",
								"월은 01~12의 숫자만 가능합니다. ", false);
						return;
					}
					searchKeyword = "";
					instNo = "";
					instName = "";
					refProv = "";
					instType = "";
					pronounceDate = keyword;
					searchRange = "";
					sortOption = "1";
					startDate = "";
					endDate = "";
					courtName = "";
				}
				// 참고법령
				else if (searchTypeSpinner.getSelectedItemPosition() == 4) {
					sortOption = "1";
					searchKeyword = "";
					searchRange = "";
					courtName = "";
					instType = "";
					instNo = "";
					instName = "";
					refProv = keyword;
					startDate = "";
					endDate = "";
					pronounceDate = "";
				}

				if (keyword == null || keyword.length() == 0) {
					AppUtility.alert(getActivity(), "알림",
							getString(R.string.msg_no_keyword), false);
					return;
				}

				progressDialog.show();
				init();
				searchProcess();

				break;
			// Opens the form with the precedents title and the "PRECEDENTS" menu key; its answer
			// comes back in onActivityResult under REQUEST_DATA.
			case R.id.detailBtn:
				final Intent detailIntent = new Intent(getActivity(),
						DetailSearchActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("title",
						getString(R.string.activity_title_precedents));
				bundle.putString("menu", "PRECEDENTS");

				detailIntent.putExtras(bundle);

				startActivityForResult(detailIntent, AppEnvironment.REQUEST_DATA);

				break;
			}
		}
	};

	/**
	 * Maps the sort spinner's position to the server's sortOption and reruns the search from page
	 * 1 after the first report.
	 */
	private final AdapterView.OnItemSelectedListener itemSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent.getId() == R.id.sortSpinner) {
				// Spinner positions are 0-based and the server's sortOption starts at 1, so
				// position 0 sends "1". The search-type spinner shares this listener but triggers
				// no search. The first report comes with the spinner's first layout and only
				// stores the order: onCreateView already asked for page 1.
				sortOption = String.valueOf(position + 1);

				if (sortShown) {
					init();
					searchProcess();
				}
				sortShown = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Opens the selected row's detail page in ListDetailWebActivity. The footer was added as not
	 * selectable, so a click here comes from a data row.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final PrecedentsVO item = (PrecedentsVO) parent.getAdapter()
					.getItem(position);

			// A row with no detail URL, or only whitespace, does nothing when tapped.
			if (item.getDetailUrl() != null
					&& item.getDetailUrl().trim().length() > 0) {
				final Intent i = new Intent(getActivity(),
						ListDetailWebActivity.class);
				i.putExtra("detailTitle", item.getCaseName());
				i.putExtra("menuId", "PRECEDENTS");
				i.putExtra("title",
						getString(R.string.activity_title_precedents));
				i.putExtra("url", item.getDetailUrl());
				startActivity(i);
			}

		}
	};

	/**
	 * Takes the detailed-search form's criteria and reruns the search from page 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 상세검색 결과 처리 */

		switch (requestCode) {

		case AppEnvironment.REQUEST_DATA:
			// Any other result code, or no data, leaves the current criteria and list unchanged.
			if (resultCode == AppEnvironment.RESULT_OK && data != null) {

				// Each key is copied into its field, and an absent key becomes "". An absent
				// sortOption is therefore sent as an empty value, not as "1".
				Bundle bundle = data.getExtras();

				// 정렬
				sortOption = bundle.getString("sortOption") != null ? bundle
						.getString("sortOption") : "";

				// 검색키워드
				searchKeyword = bundle.getString("searchKeyword") != null ? bundle
						.getString("searchKeyword") : "";

				// 검색범위
				searchRange = bundle.getString("searchRange") != null ? bundle
						.getString("searchRange") : "";

				// 법원명
				courtName = bundle.getString("courtName") != null ? bundle
						.getString("courtName") : "";

				// 심급
				instType = bundle.getString("instType") != null ? bundle
						.getString("instType") : "";

				// 사건번호
				instNo = bundle.getString("instNo") != null ? bundle
						.getString("instNo") : "";

				// 사건명
				instName = bundle.getString("instName") != null ? bundle
						.getString("instName") : "";

				// 참고법령
				refProv = bundle.getString("refProv") != null ? bundle
						.getString("refProv") : "";

				// 선고일자(시작)
				startDate = bundle.getString("startDate") != null ? bundle
						.getString("startDate") : "";

				// 선고일자(끝)
				endDate = bundle.getString("endDate") != null ? bundle
						.getString("endDate") : "";

				// 선고일자: the form has no such field, so a date from an earlier quick search is dropped
				pronounceDate = "";

				// Resets the page and rows, then requests page 1 with the new criteria.
				init();
				searchProcess();
			}
			break;
		default:
			break;

		}
	}

	// Adapter class
	private class ContentListAdapter extends ArrayAdapter {
		/**
		 * res is the row layout, and item is the same list as returnList, so rows appended by the
		 * listener are visible here after notifyDataSetChanged().
		 */
		private final int res;
		private final ArrayList<?> item;

		public ContentListAdapter(Context context, int res, ArrayList<?> item) {
			super(context, res, item);
			this.item = item;
			this.res = res;
		}

		@Override
		public PrecedentsVO getItem(int pos) {
			// Typed access to a row; the rows in this list are always PrecedentsVO, because only
			// onSuccess adds to it.
			return (PrecedentsVO) item.get(pos);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final View view;
			final ListViewHolder holder;

			// A new row view is inflated only when there is none to reuse. Its child views are
			// looked up once and kept in a ListViewHolder tag, so a recycled view skips
			// findViewById.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(res, parent, false);

				holder = new ListViewHolder();
				holder.lNum = (TextView) view.findViewById(R.id.listNumber);
				holder.iName = (TextView) view.findViewById(R.id.caseName);
				holder.cName = (TextView) view.findViewById(R.id.courtName);
				holder.pDate = (TextView) view.findViewById(R.id.registDate);
				holder.cNum = (TextView) view.findViewById(R.id.caseNum);
				holder.nIcon = (ImageView) view.findViewById(R.id.iconNew);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ListViewHolder) view.getTag();
			}

			// Rows are numbered from 1. Because pages accumulate in one list, numbering continues
			// across pages: the first row of page 2 shows 11.
			holder.lNum.setText(String.valueOf(position + 1));
			holder.iName.setText(getItem(position).getCaseName());
			holder.cName.setText(getItem(position).getCourtName());
			holder.pDate.setText(getItem(position).getPronounceDate());
			holder.cNum.setText(getItem(position).getCaseNum());

			// 1.신규판례여부
			if (getItem(position).isNew()) {
				holder.nIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nIcon.setVisibility(View.GONE);
			}

			// 맨끝
			if (totalCount > item.size() && position == item.size() - 1) {
				// 통신 중 아닐때만
				if (!requestTask.isRunning()) {
					// Drawing the last loaded row while the server reports more starts the next
					// page. Example: TotalCount 23 with 10 rows loaded, drawing position 9 moves
					// currentCount to 2 and requests it. The isRunning check stops a second
					// request while one is running, and requestTask is already set because rows
					// exist only after a request.
					currentCount++;
					searchProcess();
				}
			}

			return view;
		}

		/**
		 * Holds one row's child views, stored as the row view's tag so that getView can reuse
		 * them.
		 */
		public class ListViewHolder {
			TextView lNum;
			TextView iName;
			TextView cName;
			TextView pDate;
			TextView cNum;
			ImageView nIcon;
		}
	}
}
