/*
 * Shows a paged list of newly arrived library items, fetched as JSON from a GET endpoint filtered
 * by an eight-digit start and end value, language and collection. onCreate shows a progress dialog
 * and loads the first page with empty filters. Each success appends rows to returnList, which is
 * also the adapter's backing list. ContentListAdapter.getView asks for the next page when the last
 * loaded row is drawn. A new search comes from the search button, the keyboard action, or filters
 * returned by DetailSearchActivity, and always runs init() before searchProcess() so old rows and
 * the page number are cleared first.
 */
package eco.app.courtlib.v2.collection.activity;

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
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.collection.vo.CollectListVO;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonSubActivity;
import eco.app.courtlib.v2.common.activity.DetailSearchActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewArrivalListActivity extends CommonSubActivity {

    /**
     * Created once in onCreate and dismissed by the success, network-error and fail callbacks;
     * later searches do not show it again.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Stays null until the first successful response, and that null is the signal to attach the
     * footer and the adapter exactly once.
     */
    private ArrayAdapter<CollectListVO> listAdapter = null;

    private TextView searchCount = null;
    private View footerView = null;
    /**
     * One-based page number sent as currentCount: getView raises it, the error callbacks lower it,
     * and init() resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Total row count reported by the server; compared with the loaded row count to decide whether
     * more pages exist.
     */
    private int totalCount = 0;
    /**
     * Empty on the first load, so that request carries empty startDate and endDate; a user search
     * only sends them after they pass the eight-digit checks.
     */
    private String pubStart = "";
    private String pubEnd = "";
    private String searchLang = "";
    private String collection = "";
    /**
     * "Y" only for the automatic load from onCreate; every user-started search sets it to "N"
     * before requesting.
     */
    private String firstSearch = "Y";

    private ListView searchListView;
    private EditText startEditText;
    private EditText endEditText;

    /**
     * Backing list handed to ContentListAdapter, so rows added here appear after
     * notifyDataSetChanged, and clearing the adapter empties this same list.
     */
    private ArrayList<CollectListVO> returnList = new ArrayList<CollectListVO>();

    private ImageButton searchBtn;
    private ImageButton detailSearchBtn;

    /**
     * Kept so the dialog's cancel listener, the next searchProcess call and getView's paging check
     * can cancel or inspect the request in flight.
     */
    private DataRequestAsyncTask requestTask = null;

    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_arrival);

        setActivityTitle(getIntent().getStringExtra("title"));
        searchListView = (ListView) findViewById(R.id.commonList);

        // itemClick event
        searchListView.setOnItemClickListener(onItemClick);

        startEditText = (EditText) findViewById(R.id.pubStartYear);
        endEditText = (EditText) findViewById(R.id.pubEndYear);
        // editor action listeners
        startEditText.setOnEditorActionListener(onEditorAction);
        endEditText.setOnEditorActionListener(onEditorAction);

        searchBtn = (ImageButton) findViewById(R.id.commonSearchBtn);
        detailSearchBtn = (ImageButton) findViewById(R.id.detailBtn);
        noData = (TextView) findViewById(R.id.textNoData);
        footerView = getLayoutInflater().inflate(R.layout.list_footer, null);

        searchBtn.setOnClickListener(onClick);
        detailSearchBtn.setOnClickListener(onClick);

        startEditText.setOnEditorActionListener(onEditorAction);
        endEditText.setOnEditorActionListener(onEditorAction);

        searchCount = (TextView) findViewById(R.id.searchCount);

        // Cancelable, so backing out of the dialog cancels the running request through the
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

        searchProcess();
    }

    /**
     * Returns true only when every character is an ASCII digit: "1234567a" fails at its last
     * character. An empty string returns true because the loop never runs, so callers check the
     * length of 8 first.
     */
    private boolean isValidUserNo(String no) {
        boolean bolResult = true;
        for (int i = 0; i < no.length(); i++) {
            char userChar = no.charAt(i);
            if (userChar >= '0' && userChar <= '9') {

            } else {
                bolResult = false;
                break;
            }
        }
        return bolResult;
    }

    private void searchProcess() {
        AppUtility.hideKeyboard(this, startEditText);
        AppUtility.hideKeyboard(this, endEditText);

        // Values are appended as they are, with no URL encoding, so a null collection is sent as
        // the text "null". pageCount and deviceType are fixed.
        StringBuffer sb = new StringBuffer().append(getString(R.string.url_home)).append(getString(R.string.url_new_arrival))
                .append("?startDate=" + this.pubStart).append("&endDate=" + this.pubEnd).append("&currentCount=" + this.currentPage).append("&pageCount=10")
                .append("&searchLang=" + this.searchLang).append("&collection=" + this.collection).append("&firstSearch=" + this.firstSearch)
                .append("&deviceType=001");


        // An earlier request still running is cancelled, so its rows never reach the new list.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        // A fresh task is made per request, because the field must point at the latest one for the
        // cancel and isRunning checks.
        requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
        requestTask.setHttpListener(new HttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                progressDialog.dismiss();
                try {
                    // TotalCount is read before the rows, so the footer test below compares
                    // against this response's total.
                    totalCount = Integer.parseInt(json.getString("TotalCount"));


                    // Rows are appended, never replaced, so each page extends the list. A missing
                    // key makes getString throw JSONException, which stops the loop, but rows
                    // already added stay and the view updates below still run.
                    JSONArray jsonArr = json.getJSONArray("ContentsList");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        CollectListVO item = new CollectListVO();
                        JSONObject subObj = jsonArr.getJSONObject(i);
                        item.setTitle(subObj.getString("Title"));
                        item.setAuthor(subObj.getString("Author"));
                        item.setPublisher(subObj.getString("Publisher"));
                        item.setPubYear(subObj.getString("PubYear"));
                        item.setCallno(subObj.getString("CallNo"));
                        item.setPage(subObj.getString("Page"));
                        item.setLangDesc(subObj.getString("DataLangDesc"));
                        item.setContentType(subObj.getString("DataTypeDesc"));
                        item.setDetailUrl(subObj.getString("DetailURL"));
                        // Case-insensitive, so both "Y" and "y" mark an item as new.
                        item.setIsNew(subObj.getString("IsNewContentsYn").equalsIgnoreCase("Y"));

                        returnList.add(item);
                    }

                    String searchStr = "검색건수 : " + json.getString("TotalCount") + "건";
                    searchCount.setText(searchStr);
                } catch (JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }
                // Only on the first response is the non-selectable loading footer attached, before
                // setAdapter. Later pages reuse the same adapter and list.
                if (listAdapter == null) {
                    searchListView.addFooterView(footerView, null, false);
                    listAdapter = new ContentListAdapter(NewArrivalListActivity.this, R.layout.new_item_layout, returnList);
                    searchListView.setAdapter(listAdapter);
                }

                // An empty result hides the list and shows the no-data text; any rows switch them
                // back.
                if (listAdapter.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }

                // The footer goes once every row is loaded. For example, with TotalCount 25 and
                // ten rows per page, the third page brings the count to 25 and the footer is
                // removed.
                if (totalCount == listAdapter.getCount()) {
                    searchListView.removeFooterView(footerView);
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetworkError() {
                // The failed page is asked for again when the last row is drawn again.
                if (currentPage > 1) {
                    currentPage--;
                }
                progressDialog.dismiss();
                AppUtility.alert(NewArrivalListActivity.this, R.string.msg_homepage_can_not_communication, true);
            }

            @Override
            public void onError(String msg) {
                // The failed page is asked for again when the last row is drawn again.
                if (currentPage > 1) {
                    currentPage--;
                }
            }

            @Override
            public void onFail(String msg) {
                // A failure removes the footer and hides the whole list behind the no-data text,
                // even if earlier pages were already shown.
                progressDialog.dismiss();
                if (searchListView != null && footerView != null) {
                    searchListView.removeFooterView(footerView);
                }
                AppUtility.alert(NewArrivalListActivity.this, "알림", msg, false);
                noData.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
            }
        });

        requestTask.execute();
    }

    /**
     * Resets paging for a new search. The list is cleared only once an adapter exists; clearing
     * the adapter also empties returnList. totalCount keeps its old value until the next response.
     */
    public void init() {
        currentPage = 1;
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
            returnList.clear();
        }
    }

    /**
     * Shared by both date fields, so Enter in either field searches with both values.
     */
    private TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            // A hardware Enter reports its key-down and then its key-up here: the key-up is taken
            // without a second search.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            // search runs on a key-down IME search, or on the null/done/none/next actions
            if (((keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) || actionId != EditorInfo.IME_ACTION_SEARCH)
                    && actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE
                    && actionId != EditorInfo.IME_ACTION_NONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }

            // Both fields are read whichever one sent the action.
            pubStart = startEditText.getText().toString().trim();
            pubEnd = endEditText.getText().toString().trim();

            // Checks run in order: length, then digits only, then range. An eight-digit number is
            // at most 99999999, which fits in an int, so the parseInt calls below cannot overflow.
            // For example, start 12345678 and end 12345677 triggers the end-before-start alert.
            if (pubStart.length() != 8) {
                AppUtility.alert(NewArrivalListActivity.this, R.string.msg_no_start_year, false);
                return true;
            }

            if (pubEnd.length() != 8) {
                AppUtility.alert(NewArrivalListActivity.this, R.string.msg_no_end_year, false);
                return true;
            }

            if (pubStart.length() == 8 || pubEnd.length() == 8) {
                if (!isValidUserNo(pubStart)) {
                    AppUtility.alert(NewArrivalListActivity.this, R.string.msg_not_date, false);
                    return true;
                }
                if (!isValidUserNo(pubEnd)) {
                    AppUtility.alert(NewArrivalListActivity.this, R.string.msg_not_date, false);
                    return true;
                }

                if (pubStart.length() == 8 && pubEnd.length() == 8) {
                    if (Integer.parseInt(pubEnd) < Integer.parseInt(pubStart)) {
                        AppUtility.alert(NewArrivalListActivity.this, R.string.msg_end_date_bigger_start_date, false);
                        return true;
                    }
                }

            }
            // init() must run before searchProcess(), or the new rows would be appended after the
            // previous search's rows and the page number would carry over.
            firstSearch = "N";
            init();
            searchProcess();
            return true;
        }
    };

    /**
     * One listener serves both the search button and the detail-search button, told apart by view
     * id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commonSearchBtn: {
                    // Same validation sequence and the same reset-then-search order as the
                    // keyboard action.
                    pubStart = startEditText.getText().toString().trim();
                    pubEnd = endEditText.getText().toString().trim();

                    if (pubStart.length() != 8) {
                        AppUtility.alert(NewArrivalListActivity.this, R.string.msg_no_start_year, false);
                        return;
                    }

                    if (pubEnd.length() != 8) {
                        AppUtility.alert(NewArrivalListActivity.this, R.string.msg_no_end_year, false);
                        return;
                    }

                    if (pubStart.length() == 8 || pubEnd.length() == 8) {
                        if (!isValidUserNo(pubStart)) {
                            AppUtility.alert(NewArrivalListActivity.this, R.string.msg_not_date, false);
                            return;
                        }
                        if (!isValidUserNo(pubEnd)) {
                            AppUtility.alert(NewArrivalListActivity.this, R.string.msg_not_date, false);
                            return;
                        }

                        if (pubStart.length() == 8 && pubEnd.length() == 8) {
                            if (Integer.parseInt(pubEnd) < Integer.parseInt(pubStart)) {
                                AppUtility.alert(NewArrivalListActivity.this, R.string.msg_end_date_bigger_start_date, false);
                                return;
                            }
                        }

                    }
                    firstSearch = "N";
                    init();
                    searchProcess();
                }
                break;
                // Starts DetailSearchActivity with REQUEST_DATA, the code onActivityResult checks
                // before applying the returned filters.
                case R.id.detailBtn: {
                    Intent intent = new Intent(NewArrivalListActivity.this, DetailSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getIntent().getStringExtra("title"));
                    bundle.putString("menu", "NEW_ARRIVAL");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, AppEnvironment.REQUEST_DATA);
                }
                break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads through parent's adapter, so the position matches what the ListView passes.
            // The loading footer is not selectable, so a tap on it never reaches here.
            CollectListVO item = (CollectListVO) parent.getAdapter().getItem(position);
            if (item.getDetailUrl() != null && item.getDetailUrl().trim().length() > 0) {
                Intent intent = new Intent(NewArrivalListActivity.this, ListDetailWebActivity.class);
                intent.putExtra("detailTitle", item.getTitle());
                intent.putExtra("menuId", "NEW_ARRIVAL");
                intent.putExtra("title", NewArrivalListActivity.this.getIntent().getStringExtra("title"));
                intent.putExtra("url", item.getDetailUrl());
                startActivity(intent);
            }
        }
    };

    /**
     * Activity 전환 후 결과를 받는 메서드[startActivityForResult()를 이용해서 activity를 전환한 경우 호출됨]
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying a startDate extra starts a search; any other result leaves
        // the current filters and list unchanged.
        if (requestCode == AppEnvironment.REQUEST_DATA && resultCode == AppEnvironment.RESULT_OK && data != null) {
            if (data.hasExtra("startDate")) {
                pubStart = data.getStringExtra("startDate");
                pubEnd = data.getStringExtra("endDate");
                startEditText.setText(pubStart);
                endEditText.setText(pubEnd);
                // The language arrives as an int and is sent as its decimal text, "0" when the
                // extra is absent.
                searchLang = String.valueOf(data.getIntExtra("searchLang", 0));
                collection = data.getStringExtra("collection");
                firstSearch = "N";

                // The returned filters are copied into the fields and shown in the edit boxes
                // first, so the reset-then-search uses them.
                init();
                searchProcess();
            }
        }
    }

    /**
     * Raw ArrayAdapter over returnList; item holds that same list reference, so size checks in
     * getView see every appended page.
     */
    private class ContentListAdapter extends ArrayAdapter {
        private ArrayList<?> item;
        private int layoutRes;

        public ContentListAdapter(Context context, int resource, ArrayList<?> items) {
            super(context, resource, items);
            item = items;
            layoutRes = resource;
        }

        /**
         * Casts to CollectListVO, which lets the item click handler and getView read the fields
         * directly.
         */
        @Override
        public CollectListVO getItem(int position) {
            return (CollectListVO) item.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ListViewHolder holder = null;
            // Views are looked up only when a row is inflated; recycled rows reuse the holder
            // stored in the tag.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(layoutRes, parent, false);
                holder = new ListViewHolder();
                holder.lNum = (TextView) view.findViewById(R.id.listNumber);
                holder.title = (TextView) view.findViewById(R.id.newArrivalTitle);
                holder.author = (TextView) view.findViewById(R.id.author);
                holder.cType = (TextView) view.findViewById(R.id.contentType);
                holder.pYear = (TextView) view.findViewById(R.id.pubYear);
                holder.nIcon = (ImageView) view.findViewById(R.id.iconNew);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) view.getTag();
            }

            holder.title.setText(getItem(position).getTitle());
            // NEW마크 여부 체크
            if (getItem(position).isNew()) {
                holder.nIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nIcon.setVisibility(View.GONE);
            }
            // Row numbers are one-based and follow the position in the combined list across pages,
            // so the first row of page two shows 11 with ten-row pages.
            holder.lNum.setText(String.valueOf(position + 1));
            holder.author.setText(getItem(position).getAuthor());
            holder.cType.setText(getItem(position).getContentType());
            holder.pYear.setText(getItem(position).getPubYear());
            // load the next page when the last row is shown
            if (totalCount > item.size() && position == item.size() - 1 && !requestTask.isRunning()) {
                currentPage++;
                searchProcess();
            }

            return view;
        }

        /**
         * Caches a row's child views so getView does not repeat findViewById on recycled rows.
         */
        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView author;
            TextView cType;
            TextView pYear;
            ImageView nIcon;
        }
    }
}
