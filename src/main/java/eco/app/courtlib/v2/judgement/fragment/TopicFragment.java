/*
 * Shows a paged list of topic rulings fetched from the court server, with a keyword box and a
 * category spinner. onCreateView wires the widgets and runs a first search at once. searchProcess
 * builds a GET URL from the keyword, page number and category code, and appends the response rows
 * to returnList, which the list adapter shows directly. A new search from the button or the
 * keyboard resets the page to 1, while the adapter asks for the next page when the last row is
 * drawn. currentPage, totalCount and requestTask are shared by these paths, and a failed request
 * rolls the page back.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.judgement.vo.TopicVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends Fragment {
    /**
     * Created on the first successful response of each view and set back to null in onCreateView,
     * so a non-null value means the footer and adapter are already on the current list view.
     */
    private ArrayAdapter<TopicVO> listAdapter = null;

    private ListView searchListView;
    /**
     * Loading row shown under the list while more pages remain; removed once the adapter holds
     * totalCount rows.
     */
    private View footerView = null;
    private EditText searchKeyword;
    private ImageButton searchBtn;
    private Spinner contentType;
    private TextView searchCount = null;

    /**
     * Keyword of the search in progress; later pages reuse it even if the field has been edited
     * since.
     */
    private String searchKeywordText = null;
    /**
     * Category code sent as lawGbnCode: "ALL" for the first spinner entry, otherwise "0" followed
     * by the position.
     */
    private String lawGbnCode = "ALL";

    /**
     * 1-based page sent as currentCount; raised by the adapter for paging and lowered again when
     * that request fails.
     */
    private int currentPage = 1;
    private final int pageCount = 10;
    /**
     * Total number of matches reported by the last response; paging stops once the list reaches
     * it.
     */
    private int totalCount = 0;

    /**
     * Backing list of the adapter: the rows of every loaded page are appended here in order.
     */
    private final ArrayList<TopicVO> returnList = new ArrayList<>();

    private TextView noData;

    /**
     * Request currently or last sent; kept so that a new search, a cancelled progress dialog or
     * the end of the view can cancel it.
     */
    private DataRequestAsyncTask requestTask = null;
    private CustomProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_topic, container, false);
        searchListView = rootView.findViewById(R.id.commonList);
        contentType = rootView.findViewById(R.id.commonSearchSpinner);
        footerView = inflater.inflate(R.layout.list_footer, null);
        noData = rootView.findViewById(R.id.textNoData);
        searchCount = rootView.findViewById(R.id.searchCount);
        searchBtn = rootView.findViewById(R.id.commonSearchBtn);
        // Spinner entries come from a string array; onItemSelect turns their positions into
        // category codes.
        ArrayList<String> topicSearchList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.topic_spinner_item)));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), R.layout.common_spinner_item_layout, topicSearchList);
        contentType.setAdapter(adapter);
        contentType.setOnItemSelectedListener(onItemSelect);

        // 검색어 입력필드
        searchKeyword = rootView.findViewById(R.id.commonSearchEditText);
        searchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Every action counts only on key-down or when there is no key event, so one
                // hardware press (Enter sends IME_NULL on key-down and key-up) does not search
                // twice. IME_NULL, DONE, NONE and NEXT also search, so Enter and keyboards with
                // other action labels work.
                boolean searchAction = (event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (
                        (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_NULL) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (actionId == EditorInfo.IME_ACTION_NONE) ||
                        (actionId == EditorInfo.IME_ACTION_NEXT));
                if (searchAction) {
                    searchKeywordText = searchKeyword.getText().toString();
                    // A blank or spaces-only keyword shows an alert and still consumes the key, so
                    // no request is made.
                    if (searchKeywordText == null || searchKeywordText.trim().length() == 0) {
                        AppUtility.alert(getActivity(), R.string.msg_no_keyword, false);
                        return true;
                    }

                    // Starts a fresh search: the list is handed to AppUtility.initList and the
                    // page is reset to 1 before the request.
                    AppUtility.initList(listAdapter, returnList);
                    currentPage = 1;
                    searchProcess();
                    handled = true;
                }
                return handled;
            }
        });
        // The field is pre-filled so that the automatic search at the end of onCreateView has a
        // keyword.
        searchKeyword.setText("대법원");
        searchListView.setOnItemClickListener(onItemClick);

        // Position 0 maps to the "ALL" category.
        contentType.setSelection(0);
        searchBtn.setOnClickListener(onClick);

        // One dialog per view, shown before the first request and dismissed by every callback;
        // cancelling it stops the running request.
        progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestTask != null) requestTask.cancel(true);
            }
        });

        // A view made again, when the screen comes back from the back stack, loads its list from
        // the first page into a new adapter on its new list view.
        listAdapter = null;
        returnList.clear();
        currentPage = 1;
        lawGbnCode = "ALL";

        // First search of this view, with the pre-filled keyword and the "ALL" category.
        searchProcess();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The request still running ends with the view, so its answer does not reach a screen that
        // has gone; a view made again asks anew.
        if (requestTask != null) requestTask.cancel(true);
        super.onDestroyView();
    }

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the search button is wired to this listener; it follows the same steps as the
            // keyboard search.
            if (v.getId() == R.id.commonSearchBtn) {
                searchKeywordText = searchKeyword.getText().toString();
                if (searchKeywordText == null || searchKeywordText.trim().length() == 0) {
                    AppUtility.alert(getActivity(), R.string.msg_no_keyword, false);
                    return;
                }

                AppUtility.initList(listAdapter, returnList);
                currentPage = 1;
                searchProcess();
            }
        }
    };

    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TopicVO vo = (TopicVO) parent.getAdapter().getItem(position);

            if (vo.getDetailURL() == null || vo.getDetailURL().trim().length() <= 0) return;

            // 목록
            Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
            // The web activity gets the case name as its detail title, a fixed menu id, the screen
            // title and the URL to load.
            intent.putExtra("detailTitle", vo.getCaseName());
            intent.putExtra("menuId", "TOPIC");
            intent.putExtra("title", getString(R.string.activity_title_topic));
            intent.putExtra("url", vo.getDetailURL());
            startActivity(intent);
        }
    };

    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Example: position 0 gives "ALL" and position 2 gives "02". The new code applies to
            // the next request only; the current list is not reloaded.
            if (position == 0) {
                lawGbnCode = "ALL";
            } else {
                lawGbnCode = "0"+position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the GET URL from the keyword, page and category, then appends the response rows to
     * returnList. The keyword is read from the field for page 1 only, so later pages keep the
     * keyword of their search. A request still running for an earlier search is cancelled.
     */
    private void searchProcess() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchKeyword.getWindowToken(), 0);

        if (currentPage == 1) searchKeywordText = searchKeyword.getText().toString();
        if (searchKeywordText == null || searchKeywordText.trim().length() == 0) {
            AppUtility.alert(getActivity(), R.string.msg_no_keyword, false);
            return;
        }

        StringBuffer getParam = new StringBuffer();
        getParam.append(getString(R.string.url_home));
        getParam.append(getString(R.string.url_topic));
        try {
            // The keyword is percent-encoded in the EUC-KR charset; if that charset is
            // unsupported, the exception is only logged and the URL goes on without the keyword
            // parameter.
            getParam.append("?searchKeyword="+ URLEncoder.encode(searchKeywordText, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }
        // currentCount carries currentPage, so later pages send 2, 3 and so on, with pageCount
        // rows asked per page.
        getParam.append("&currentCount="+currentPage);
        getParam.append("&pageCount="+pageCount);
        getParam.append("&lawGbnCode="+lawGbnCode);
        getParam.append("&deviceNumber="+ AppUtility.getHomepageDeviceId(getActivity()));
        getParam.append("&deviceType=001");

        if (requestTask != null) requestTask.cancel(true);
        requestTask = new DataRequestAsyncTask(getParam.toString(), "GET");
        requestTask.setHttpListener(new HttpListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // Every callback dismisses the dialog. It is shown only once per view, so on later
                // pages this has no visible effect.
                progressDialog.dismiss();
                try {
                    // TotalCount arrives as a string and is parsed here; the same string is shown
                    // in the count text below.
                    totalCount = Integer.parseInt(json.getString("TotalCount"));
                    JSONArray array = json.getJSONArray("PanreTotpicList");

                    // Each row is copied field by field. getString throws if a field is missing,
                    // which ends the loop with the earlier rows of this page already added and
                    // leaves the count text unchanged.
                    for (int i=0; i<array.length(); i++) {
                        TopicVO item = new TopicVO();
                        JSONObject object = array.getJSONObject(i);
                        item.setPronounceDate(object.getString("PronounceDate"));
                        item.setCourtName(object.getString("CourtName"));
                        item.setCaseNum(object.getString("CaseNum"));
                        item.setControlId(object.getString("ControlId"));
                        item.setDecisionType(object.getString("DecisionType"));
                        item.setCaseName(object.getString("CaseName"));
                        item.setDetailURL(object.getString("DetailURL"));
                        item.setCaseSubName(object.getString("CaseSubName"));
                        item.setRawInfoUrl(object.getString("RawInfoUrl"));

                        // IsNewContentsYn is optional; only "Y", in any letter case, marks the row
                        // as new.
                        if (object.has("IsNewContentsYn")) {
                            item.setIsNew(object.getString("IsNewContentsYn").equalsIgnoreCase("Y"));
                        } else {
                            item.setIsNew(false);
                        }

                        returnList.add(item);
                    }

                    // 검색 갯수 설정
                    String countText = "검색건수 : "+json.getString("TotalCount")+"건";
                    searchCount.setText(countText);
                } catch (JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }

                // The adapter and footer are set up on the first response of a view only. The footer is
                // added before setAdapter, as older ListView versions require.
                if (listAdapter == null) {
                    searchListView.addFooterView(footerView, null, false);

                    listAdapter = new ContentListAdapter(getActivity(), R.layout.topic_item_layout, returnList);
                    searchListView.setAdapter(listAdapter);
                }

                // 데이타 유무에 따른 컨트롤러제어
                if (listAdapter.isEmpty()){
                    // With no rows at all, the empty-state text takes the place of the list.
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }

                // 푸터 화면 정리
                if (listAdapter.getCount() >= totalCount) searchListView.removeFooterView(footerView);

                // Runs after every response so that rows appended to returnList appear, because
                // the adapter reads that list itself.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetworkError() {
                progressDialog.dismiss();
                // A failed next page is asked for again when the last row is shown again.
                if (currentPage > 1) currentPage--;
                AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, false);
            }

            @Override
            public void onError(String err) {
                progressDialog.dismiss();
                // Same page rollback as on a network error, but without an alert.
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onFail(String msg) {
                progressDialog.dismiss();
                if (currentPage > 1) currentPage--;
            }
        });
        requestTask.execute();
    }

    /**
     * Array adapter over returnList that draws each ruling row and asks for the next page when the
     * last row is drawn.
     */
    private class ContentListAdapter extends ArrayAdapter<TopicVO> {
        private final int res;
        /**
         * Same list object as returnList, so it grows as pages arrive.
         */
        private final ArrayList<TopicVO> item;

        public ContentListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<TopicVO> objects) {
            super(context, resource, objects);
            item = objects;
            res = resource;
        }

        /**
         * Holds a row's views so that a recycled row does not search its layout again.
         */
        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView type;
            TextView cNum;
            TextView pDate;
            TextView cName;

            ImageView nIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder listViewHolder;
            View view = convertView;

            // A new row is inflated and its views are cached in a holder stored as the tag; a
            // recycled row reads the holder back.
            if(view == null){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(res, parent, false);
                listViewHolder = new ListViewHolder();
                listViewHolder.lNum = view.findViewById(R.id.listNumber);
                listViewHolder.title = view.findViewById(R.id.topicTitle);
                listViewHolder.type = view.findViewById(R.id.topicType);
                listViewHolder.cNum = view.findViewById(R.id.caseNum);
                listViewHolder.pDate = view.findViewById(R.id.pronounceDate);
                listViewHolder.cName = view.findViewById(R.id.courtName);

                listViewHolder.nIcon = view.findViewById(R.id.iconNew);

                view.setTag(listViewHolder);
            } else {
                listViewHolder = (ListViewHolder) convertView.getTag();
            }

            // Numbers rows from 1 by their position in the whole list, across pages.
            listViewHolder.lNum.setText(String.valueOf(position+1));
            listViewHolder.title.setText(item.get(position).getCaseName());
            listViewHolder.type.setText(item.get(position).getDecisionType());
            listViewHolder.cNum.setText(item.get(position).getCaseNum());
            listViewHolder.pDate.setText(item.get(position).getPronounceDate());
            listViewHolder.cName.setText(item.get(position).getCourtName());

            TopicVO currentListData = getItem(position);

            // The icon is set both ways because a recycled row may still show the state of an
            // earlier row.
            if(currentListData.isNew()){
                listViewHolder.nIcon.setVisibility(View.VISIBLE);
            }else{
                listViewHolder.nIcon.setVisibility(View.GONE);
            }

            // 마지막 항목 표시 시 다음 페이지 조회
            if(totalCount > item.size() && position == item.size()-1 && !requestTask.isRunning()){
                // Example: with totalCount 25 and 10 rows loaded, drawing position 9 raises the
                // page to 2 and appends the next rows. The running-request check stops a redraw of
                // that row from asking again. Once the list holds 25 rows, nothing more is asked
                // and the footer is removed.
                currentPage++;
                searchProcess();
            }

            return view;
        }
    }
}
