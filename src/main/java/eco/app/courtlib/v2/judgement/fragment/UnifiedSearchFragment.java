/*
 * Runs a paged keyword search against the server named by R.string.url_home and shows the hits in
 * a list that grows as the user scrolls. A search starts from the search button, from the
 * keyboard's action key, or from a result returned by the detail search screen. Each of these
 * resets paging through init() and then calls searchProcess(), which builds a GET URL from the
 * shared fields searchKeyword, searchType, yearStart, yearEnd and currentPage. Responses are
 * appended to returnList, which is also the list behind the adapter. When getView draws the last
 * loaded row and more hits remain, it raises currentPage and calls searchProcess() again; the
 * failure callbacks lower it again so that page can be asked for once more. Tapping a row opens a
 * file list screen or a web detail screen, chosen by the row's detail URL.
 */
package eco.app.courtlib.v2.judgement.fragment;

import android.app.Activity;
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
import eco.app.courtlib.v2.common.CourtFragmentManager;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonFileListActivity;
import eco.app.courtlib.v2.common.activity.DetailSearchActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 통합 검색 프래그먼트.
 */
@SuppressWarnings("deprecation")
public class UnifiedSearchFragment extends Fragment {

    private ImageButton searchBtn;
    private ImageButton detailSearchBtn;
    private Spinner searchTypeSpinner;
    private ListView searchListView;
    private EditText searchKeywordEditText;
    private TextView noData;
    /**
     * Reused by onItemClick on each tap, so it holds only the intent for the most recently tapped
     * row.
     */
    private Intent intent;
    /**
     * Stays null until the current view gets its first response; the success callback treats null
     * as the sign to attach the footer and build the adapter.
     */
    private ArrayAdapter<UnifiedSearchVO> listAdapter = null;
    /**
     * Loading row shown under the results while more pages remain; it is removed once the loaded
     * row count reaches totalCount.
     */
    private View footerView = null;
    private TextView searchCount = null;
    /**
     * One-based page number sent as currentCount. getView raises it before a next-page request,
     * and the failure callbacks lower it again but never below 1.
     */
    private int currentPage = 1;
    /**
     * Full hit count taken from the last parsed TotalCount. getView compares it with the loaded
     * row count to decide whether another page exists; if a response fails to parse, the earlier
     * value is kept.
     */
    private int totalCount = 0;
    private String searchType = "0"; // 검색구분
    /**
     * Every search path reloads this from the edit text or from the detail search result before
     * searchProcess runs, and searchProcess rejects a blank value.
     */
    private String searchKeyword = "*"; // 검색어
    /**
     * Stay empty unless a detail search fills them; empty values are still sent, as "startYear="
     * and "endYear=".
     */
    private String yearStart = ""; // 시작년도
    private String yearEnd = ""; // 끝년도
    private ArrayList<String> checkList;
    /**
     * Set by both keyword entry paths; each response callback dismisses it if it is set.
     */
    private CustomProgressDialog progressDialog;
    private Activity activity;
    /**
     * Application context, which the adapter uses to get its LayoutInflater.
     */
    private Context context;
    private Bundle bundle;
    /**
     * Loaded rows, shared with ContentListAdapter as its backing list. The field is final so the
     * adapter keeps pointing at the same list across searches, and init() empties it rather than
     * replacing it.
     */
    private final ArrayList<UnifiedSearchVO> returnList = new ArrayList<UnifiedSearchVO>();
    /**
     * The latest request, kept so that a new search, a cancelled progress dialog or a destroyed
     * view can cancel it.
     */
    private DataRequestAsyncTask requestTask = null;

    /**
     * Handles the result of the detail search screen started by the detail button. A search starts
     * only for REQUEST_DATA with RESULT_OK and a searchKeyword extra, which copies the keyword,
     * type and publication years from the extras. No new progress dialog is opened on this path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppEnvironment.REQUEST_DATA && resultCode == AppEnvironment.RESULT_OK && data != null) {
            if (data.hasExtra("searchKeyword")) {
                this.searchKeyword = data.getStringExtra("searchKeyword");
                this.searchType = data.getStringExtra("searchType");
                this.yearStart = data.getStringExtra("pubStartYear");
                this.yearEnd = data.getStringExtra("pubEndYear");

                // 검색 데이터 초기화, 현재 페이지 초기화
                this.currentPage = 1;
                this.init();

                // 검색
                this.searchProcess();
            }
        }
    }

    /**
     * Binds the views, fills the type spinner and wires one shared click listener to both buttons.
     * This runs again each time the view is rebuilt, so the per-view adapter state is reset here
     * too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity().getApplicationContext();
        this.bundle = new Bundle();
        this.checkList = new ArrayList<String>();

        View view = inflater.inflate(R.layout.fragment_unified_search, container, false);
        this.searchBtn = (ImageButton) view.findViewById(R.id.commonSearchBtn);
        this.detailSearchBtn = (ImageButton) view.findViewById(R.id.detailBtn);
        this.searchTypeSpinner = (Spinner) view.findViewById(R.id.commonSearchSpinner);
        this.searchListView = (ListView) view.findViewById(R.id.commonList);
        this.searchKeywordEditText = (EditText) view.findViewById(R.id.commonSearchEditText);
        this.searchCount = (TextView) view.findViewById(R.id.searchCount);
        this.footerView = inflater.inflate(R.layout.list_footer, null);
        this.noData = (TextView) view.findViewById(R.id.textNoData);

        // onItemSelect maps spinner positions to type codes, so the order of this string array
        // decides which code each entry sends.
        final ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.unify_search_item)));
        this.searchTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.common_spinner_item_layout, arrayList));

        this.searchKeywordEditText.setText(""); // EditText 초기 검색어

        this.searchBtn.setOnClickListener(this.onClick);
        this.detailSearchBtn.setOnClickListener(this.onClick);
        this.searchListView.setOnItemClickListener(this.onItemClick);
        this.searchTypeSpinner.setOnItemSelectedListener(this.onItemSelect);

        this.searchKeywordEditText.setOnEditorActionListener(this.onEditorAction);

        // A view made again, when the screen comes back from the back stack, gets a new adapter on
        // its new list view with its first response.
        this.listAdapter = null;
        this.returnList.clear();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The request still running ends with the view, so its answer does not reach a screen that
        // has gone.
        if (this.requestTask != null) {
            this.requestTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * One listener serves both buttons and dispatches on the view id.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
            case R.id.commonSearchBtn:
                // 검색어 입력체크
                UnifiedSearchFragment.this.searchKeyword = UnifiedSearchFragment.this.searchKeywordEditText.getText().toString();
                // A keyword of only spaces is rejected before any dialog is created, so no
                // progress dialog is left open for a search that never starts.
                if (UnifiedSearchFragment.this.searchKeyword == null || UnifiedSearchFragment.this.searchKeyword.trim().length() == 0) {
                    AppUtility.alert(UnifiedSearchFragment.this.getActivity(), R.string.msg_no_keyword, false);
                    break;
                }

                // 1. 다이얼로그 생성
                UnifiedSearchFragment.this.progressDialog = CustomProgressDialog.show(UnifiedSearchFragment.this.getActivity(), "", "", true, true, null);
                // 2. 다이얼로그 취소 리스너 구현
                UnifiedSearchFragment.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (UnifiedSearchFragment.this.requestTask != null) {
                            UnifiedSearchFragment.this.requestTask.cancel(true); // 3. 현재 수행중인 통신 태스크가 있으면 취소한다.
                        }
                    }
                });

                // 검색 데이터 초기화, 현재 페이지 초기화,
                UnifiedSearchFragment.this.init();

                // 검색
                UnifiedSearchFragment.this.searchProcess();
                break;
            case R.id.detailBtn:
                // 상세 검색 화면으로 이동
                Intent intent = new Intent(UnifiedSearchFragment.this.getActivity(), DetailSearchActivity.class);

                Bundle bundle = new Bundle();
                // The title passed on is the tag of the fragment CourtFragmentManager reports as
                // current, not a string resource.
                Fragment fragment = CourtFragmentManager.getCurrentFragment(getActivity());
                bundle.putString("title", fragment.getTag());
                bundle.putString("menu", "UNIFIED_SEARCH");
                intent.putExtras(bundle);
                // Calling startActivityForResult on the fragment routes the result back to this
                // fragment's onActivityResult under REQUEST_DATA.
                startActivityForResult(intent, AppEnvironment.REQUEST_DATA);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 백그라운드 통신을 실행한다.
     */
    private void searchProcess() {
        AppUtility.hideKeyboard(this.getActivity(), this.searchKeywordEditText);

        // Checked again here because onActivityResult reaches this method without the button's
        // blank check.
        if (this.searchKeyword == null || this.searchKeyword.trim().length() == 0) {
            AppUtility.alert(this.getActivity(), R.string.msg_no_keyword, false);
            return;
        }

        // The page is sent as currentCount and pageCount is fixed at 10. Example: for the third
        // page the query carries currentCount=3&pageCount=10, followed by the year and device
        // parameters.
        final StringBuffer buffer = new StringBuffer();
        buffer.append(this.getString(R.string.url_home));
        buffer.append(this.getString(R.string.url_unified_Search));
        try {
            // The keyword is URL-encoded as EUC-KR, not UTF-8. If that charset were unsupported,
            // the exception is only logged and the URL is built without the keyword parameter.
            buffer.append("?searchKeyword=" + URLEncoder.encode(this.searchKeyword, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }
        // The stored spinner code is sent as it is, for example "02" for the second spinner entry.
        buffer.append("&searchType=" + this.searchType);
        buffer.append("&sortOption=4");
        buffer.append("&currentCount=" + this.currentPage);
        buffer.append("&pageCount=10");
        buffer.append("&startYear=" + this.yearStart);
        buffer.append("&endYear=" + this.yearEnd);
        buffer.append("&deviceType=001");

        // A request still running for an earlier search is cancelled, so its rows do not join the
        // new list.
        if (this.requestTask != null) {
            this.requestTask.cancel(true);
        }
        // A new task is made for each request, and the field is pointed at it so that later
        // cancels reach this one.
        this.requestTask = new DataRequestAsyncTask(buffer.toString(), "GET");
        this.requestTask.setHttpListener(new HttpListener() {

            @Override
            public void onSuccess(final JSONObject result) {
                // Each callback dismisses the dialog if one exists. On a next-page request started
                // from getView, this is the dialog from the search that began the list.
                if (UnifiedSearchFragment.this.progressDialog != null) {
                    UnifiedSearchFragment.this.progressDialog.dismiss();
                }
                try {
                    // TotalCount arrives as a string and is the full hit count, not the size of
                    // this page.
                    UnifiedSearchFragment.this.totalCount = Integer.parseInt(result.getString("TotalCount"));
                    final JSONArray contentsList = result.getJSONArray("ContentsList");

                    // Rows are appended, not replaced, so a next page adds to the rows already
                    // shown; only init() empties the list. A missing field throws and ends the
                    // loop, and the rows added before it are kept.
                    for (int i = 0; i < contentsList.length(); i++) {
                        final UnifiedSearchVO data = new UnifiedSearchVO();
                        final JSONObject jObj = contentsList.getJSONObject(i);
                        data.setTitle(jObj.getString("Title"));
                        data.setContentType(jObj.getString("DataTypeDesc"));
                        data.setControlNo(jObj.getString("ControlNo"));
                        data.setCourtName(jObj.getString("CourtName"));
                        data.setPronounceDate(jObj.getString("PronounceDate"));
                        data.setDownloadUrl(jObj.getString("DownLoadURL"));
                        data.setDetailUrl(jObj.getString("DetailURL"));

                        UnifiedSearchFragment.this.returnList.add(data);
                    }

                    // Example: a TotalCount of 37 shows "검색건수 : 37건".
                    final String searchCntTxt = "검색건수 : " + result.getString("TotalCount") + "건";
                    UnifiedSearchFragment.this.searchCount.setText(searchCntTxt);
                } catch (JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }

                // The adapter and footer are created once a view, on its first response. The footer is
                // added before setAdapter because older ListView versions reject addFooterView
                // after an adapter is set.
                if (UnifiedSearchFragment.this.listAdapter == null) {
                    UnifiedSearchFragment.this.searchListView.addFooterView(UnifiedSearchFragment.this.footerView, null, false);
                    UnifiedSearchFragment.this.listAdapter = new ContentListAdapter(UnifiedSearchFragment.this.getActivity(), R.layout.unified_item_layout,
                            UnifiedSearchFragment.this.returnList);
                    UnifiedSearchFragment.this.searchListView.setAdapter(UnifiedSearchFragment.this.listAdapter);
                }

                // isEmpty counts only adapter rows, not the footer, so an empty result hides the
                // list and shows the no-data text.
                if (UnifiedSearchFragment.this.listAdapter.isEmpty()) {
                    UnifiedSearchFragment.this.noData.setVisibility(View.VISIBLE);
                    UnifiedSearchFragment.this.searchListView.setVisibility(View.GONE);
                } else {
                    UnifiedSearchFragment.this.noData.setVisibility(View.GONE);
                    UnifiedSearchFragment.this.searchListView.setVisibility(View.VISIBLE);
                }

                // getCount leaves out the footer, so the footer goes away once every hit is
                // loaded. Example: with TotalCount 23 and pages of 10, 10 and 3 rows, getCount
                // reaches 23 after the third response and the footer is removed.
                if (UnifiedSearchFragment.this.totalCount == UnifiedSearchFragment.this.listAdapter.getCount()) {
                    UnifiedSearchFragment.this.searchListView.removeFooterView(UnifiedSearchFragment.this.footerView);
                }

                // Needed because rows were added straight to returnList instead of through the
                // adapter's add methods, which would have notified on their own.
                UnifiedSearchFragment.this.listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(final String message) {
                if (UnifiedSearchFragment.this.progressDialog != null) {
                    UnifiedSearchFragment.this.progressDialog.dismiss();
                }
                // A failed next page is asked for again when the last row is shown again.
                if (UnifiedSearchFragment.this.currentPage > 1) {
                    UnifiedSearchFragment.this.currentPage--;
                }
                AppUtility.alert(getActivity(), "알림", message, false);
            }

            @Override
            public void onNetworkError() {
                if (UnifiedSearchFragment.this.progressDialog != null) {
                    UnifiedSearchFragment.this.progressDialog.dismiss();
                }
                if (UnifiedSearchFragment.this.currentPage > 1) {
                    UnifiedSearchFragment.this.currentPage--;
                }
                AppUtility.alert(UnifiedSearchFragment.this.getActivity(), R.string.msg_homepage_can_not_communication, false);
            }

            // Dismisses the dialog and steps the page back like the other two failure callbacks,
            // but shows no alert.
            @Override
            public void onError(final String message) {
                if (UnifiedSearchFragment.this.progressDialog != null) {
                    UnifiedSearchFragment.this.progressDialog.dismiss();
                }
                if (UnifiedSearchFragment.this.currentPage > 1) {
                    UnifiedSearchFragment.this.currentPage--;
                }
            }
        });
        this.requestTask.execute();
    }

    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The footer was added as not selectable, so taps arrive here only for result rows and
            // the item cast holds.
            final String controlNo = ((UnifiedSearchVO) parent.getAdapter().getItem(position)).getControlNo();
            String detailUrl = ((UnifiedSearchVO) parent.getAdapter().getItem(position)).getDetailUrl();
            // A detail URL containing downfiles.jsp opens the file list screen, and any other URL
            // opens the web detail screen; both get the same extras.
            if (detailUrl.contains("downfiles.jsp")) {
                UnifiedSearchFragment.this.intent = new Intent(UnifiedSearchFragment.this.getActivity(), CommonFileListActivity.class);
            } else {
                UnifiedSearchFragment.this.intent = new Intent(UnifiedSearchFragment.this.getActivity(), ListDetailWebActivity.class);
            }

            final Bundle bundle = new Bundle();
            bundle.putString("url", detailUrl);
            bundle.putString("title", UnifiedSearchFragment.this.getString(R.string.activity_title_unified_search));
            bundle.putString("detailTitle", ((UnifiedSearchVO) parent.getAdapter().getItem(position)).getTitle());
            bundle.putString("menuId", "COMMUNICATION");
            UnifiedSearchFragment.this.intent.putExtras(bundle);
            startActivity(UnifiedSearchFragment.this.intent);
        }
    };

    private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(final TextView arg0, final int actionId, final KeyEvent event) {
            // 검색 키는 키 누름(또는 이벤트 없음)일 때만 처리한다. The other actions too: a hardware
            // Enter sends IME_NULL on key down and again on key up.
            final boolean keyDown = event == null || event.getAction() == KeyEvent.ACTION_DOWN;
            final boolean searchAction = actionId == EditorInfo.IME_ACTION_SEARCH;
            // Example: IME_ACTION_GO with a down event returns false and is left to the editor,
            // while IME_ACTION_SEARCH with a null event goes on to the search.
            if (!keyDown || !searchAction && actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE
                    && actionId != EditorInfo.IME_ACTION_NONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }

            // 검색어 입력체크
            UnifiedSearchFragment.this.searchKeyword = UnifiedSearchFragment.this.searchKeywordEditText.getText().toString();
            if (UnifiedSearchFragment.this.searchKeyword == null || UnifiedSearchFragment.this.searchKeyword.trim().length() == 0) {
                AppUtility.alert(UnifiedSearchFragment.this.getActivity(), R.string.msg_no_keyword, false);
                // Returns true to mark the action as handled even when the keyword is rejected, so
                // the editor does nothing further with it.
                return true;
            }

            // 1. 다이얼로그 생성
            UnifiedSearchFragment.this.progressDialog = CustomProgressDialog.show(UnifiedSearchFragment.this.getActivity(), "", "", true, true, null);
            // 2. 다이얼로그 취소 리스너 구현
            UnifiedSearchFragment.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    if (UnifiedSearchFragment.this.requestTask != null) {
                        UnifiedSearchFragment.this.requestTask.cancel(true); // 3. 현재 수행중인 통신 태스크가 있으면 취소한다.
                    }
                }
            });

            // 검색 데이터 초기화, 현재 페이지 초기화
            UnifiedSearchFragment.this.init();
            // 검색
            UnifiedSearchFragment.this.searchProcess();
            return true;
        }
    };

    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Position 0 sends "0", 1 sends "02", 2 sends "03" and 3 sends "01"; any other
            // position keeps the previous type. The choice applies only to the next search and
            // fetches nothing by itself.
            switch (position) {
            case 0:
                UnifiedSearchFragment.this.searchType = String.valueOf(position);
                break;

            case 1:
                UnifiedSearchFragment.this.searchType = "02";
                break;

            case 2:
                UnifiedSearchFragment.this.searchType = "03";
                break;

            case 3:
                UnifiedSearchFragment.this.searchType = "01";
                break;

            default:
                break;
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };

    /**
     * One result row, built field by field from the response JSON in onSuccess; getView reads
     * isNew to decide whether to show the new-item icon.
     */
    private class UnifiedSearchVO {

        private String contentType;
        private String controlNo;
        private String title;
        String detailUrl;
        boolean isNew;
        private String pronounceDate;
        private String courtName;
        String downloadUrl;

        public boolean isNew() {
            return this.isNew;
        }

        public void setIsNew(final boolean isNew) {
            this.isNew = isNew;
        }

        public String getDetailUrl() {
            return this.detailUrl;
        }

        public void setDetailUrl(final String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getControlNo() {
            return this.controlNo;
        }

        public void setControlNo(final String controlNo) {
            this.controlNo = controlNo;
        }

        public String getContentType() {
            return this.contentType;
        }

        public void setContentType(final String contentType) {
            this.contentType = contentType;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public String getPronounceDate() {
            return this.pronounceDate;
        }

        public void setPronounceDate(final String pronounceDate) {
            this.pronounceDate = pronounceDate;
        }

        public String getCourtName() {
            return this.courtName;
        }

        public void setCourtName(final String courtName) {
            this.courtName = courtName;
        }

        public String getDownloadUrl() {
            return this.downloadUrl;
        }

        public void setDownloadUrl(final String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }
    }

    /**
     * Adapter over returnList. Besides drawing rows, it starts the next-page request when the last
     * loaded row is drawn.
     */
    private class ContentListAdapter extends ArrayAdapter<UnifiedSearchVO> {
        private final ArrayList<UnifiedSearchVO> item;
        private final int res;

        public ContentListAdapter(final Context context, final int resource, final ArrayList<UnifiedSearchVO> objects) {
            super(context, resource, objects);
            // item is the same list the ArrayAdapter holds, so the adapter's clear() in init()
            // empties it too.
            this.item = objects;
            this.res = resource;
        }

        /**
         * Rows are recycled with a ListViewHolder kept in the view's tag, so findViewById runs
         * only when a new row view is inflated.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ListViewHolder holderView;
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) UnifiedSearchFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(this.res, parent, false);

                holderView = new ListViewHolder();
                holderView.lNum = (TextView) convertView.findViewById(R.id.listNumber);
                holderView.title = (TextView) convertView.findViewById(R.id.unifiedTitle);
                holderView.cType = (TextView) convertView.findViewById(R.id.contentType);
                holderView.dIcon = (ImageView) convertView.findViewById(R.id.iconDesc);
                holderView.court = (TextView) convertView.findViewById(R.id.courtType);
                holderView.pDate = (TextView) convertView.findViewById(R.id.pronounceDate);
                holderView.nIcon = (ImageView) convertView.findViewById(R.id.iconNew);

                convertView.setTag(holderView);
            } else {
                holderView = (ListViewHolder) convertView.getTag();
            }

            // Row numbers are one-based: position 0 shows "1".
            holderView.lNum.setText(String.valueOf(position + 1));
            holderView.title.setText(this.item.get(position).getTitle());
            holderView.cType.setText(this.item.get(position).getContentType());
            holderView.court.setText(this.item.get(position).getCourtName());
            holderView.pDate.setText(this.item.get(position).getPronounceDate());
            if (getItem(position).isNew()) {
                holderView.nIcon.setVisibility(View.VISIBLE);
            } else {
                holderView.nIcon.setVisibility(View.GONE);
            }

            // The icon comes from the first of these words found in the content type text, checked
            // in this order.
            if (this.item.get(position).getContentType().contains("대법원")) {
                holderView.dIcon.setImageResource(R.drawable.menu_scourt_judgement_icon);
            } else if (this.item.get(position).getContentType().contains("공보")) {
                holderView.dIcon.setImageResource(R.drawable.menu_communication_icon);
            } else if (this.item.get(position).getContentType().contains("전국")) {
                holderView.dIcon.setImageResource(R.drawable.menu_whole_precedents_icon);
            } else {
                holderView.dIcon.setVisibility(View.GONE);
            }

            // 마지막 항목이 보이면 다음 페이지를 요청한다.
            if (UnifiedSearchFragment.this.totalCount > this.item.size() && position == this.item.size() - 1) {
                // Skipped while the current request reports it is running, so drawing the last row
                // again during a load does not ask for the same page twice. Example: with 10 rows
                // loaded and totalCount 23, drawing row index 9 raises the page to 2 and starts
                // its request.
                if (!UnifiedSearchFragment.this.requestTask.isRunning()) {
                    UnifiedSearchFragment.this.currentPage++;
                    UnifiedSearchFragment.this.searchProcess();
                }
            }

            return convertView;
        }

        /**
         * Caches a row's child views so that recycled rows skip the lookups.
         */
        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView cType;
            ImageView dIcon;
            TextView court;
            TextView pDate;
            ImageView nIcon;
        }
    }

    /**
     * 검색 데이터와 현재 페이지를 초기화한다.
     */
    public void init() {
        this.currentPage = 1;

        // A null adapter means no response has arrived since onCreateView emptied returnList, so
        // there are no rows to clear.
        if (this.listAdapter != null) {
            this.listAdapter.clear();
            this.listAdapter.notifyDataSetChanged();
            this.returnList.clear();
        }
    }
}
