/*
 * Shows a searchable, paged list of symposium entries fetched as JSON from a server, and opens a
 * detail screen for the tapped entry. Creating the view, the search button and the keyboard's
 * action key each call init() to reset paging, then call searchProcess(). searchProcess() builds a
 * GET URL from the keyword, the spinner type and the page number, and keeps one
 * DataRequestAsyncTask as the current request. Successful responses append rows to returnList, the
 * list the adapter is built over; when the adapter draws the last loaded row and the server
 * reports more, it raises the page number and calls searchProcess() again. A progress dialog
 * covers requests, and cancelling it cancels the running task.
 */
package eco.app.courtlib.v2.society.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.society.activity.SymposiumDetailActivity;
import eco.app.courtlib.v2.society.vo.SymposiumListVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymposiumListFragment extends Fragment {

    /**
     * Application context set in onCreateView; both adapters use it to reach the layout inflater
     * service.
     */
    private Context context = null;

    private ListView searchListView = null;
    private Spinner commonSpinner = null;
    private EditText commonEditText = null;
    private ImageButton commonSearchBtn = null;
    /**
     * Row shown under the list while more pages remain; it is attached once, together with the
     * adapter, and removed once every reported row is loaded.
     */
    private View footerView = null;
    private CustomProgressDialog progressDialog = null;
    private TextView searchCount = null;
    private TextView noData;

    /**
     * Backing list shared with ContentListAdapter, which is built over this same list, so rows
     * added here appear after notifyDataSetChanged, and the attach button's position tag indexes
     * into it.
     */
    private final ArrayList<SymposiumListVO> returnList = new ArrayList<>();
    private ArrayAdapter<SymposiumListVO> listAdapter = null;

    /**
     * 1-based page number sent as currentCount; init() resets it to 1 and the adapter raises it by
     * one for each further page.
     */
    private int currentCount = 1;
    /**
     * Rows asked for in each request.
     */
    private final int pageCount = 10;
    /**
     * Row count the server reports in TotalCount; it stays 0 until the first successful response,
     * so getView's last-row check asks for no further page before then.
     */
    private int totalCount = 0;

    private String url = "";
    private String searchKeyword = "";
    /**
     * Spinner position as text, "0" until the spinner reports a selection.
     */
    private String searchType = "0";
    /**
     * Latest request, kept so that a newer search or a cancelled dialog can cancel it and so that
     * getView can skip paging while it runs.
     */
    private DataRequestAsyncTask requestTask = null;

    /**
     * Fragment를 생성하고 view를 설정한다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = this.getActivity().getApplicationContext();

        //layout
        View view = inflater.inflate(R.layout.fragment_symposium_list, container, false);

        //객체 설정
        searchListView = (ListView) view.findViewById(R.id.commonList);
        commonSpinner = (Spinner) view.findViewById(R.id.commonSearchSpinner);
        commonEditText = (EditText) view.findViewById(R.id.commonSearchEditText);
        commonSearchBtn = (ImageButton) view.findViewById(R.id.commonSearchBtn);
        noData = (TextView) view.findViewById(R.id.textNoData);

        searchCount = (TextView) view.findViewById(R.id.searchCount);

        // Inflated without a parent because it is attached to the list later, in onSuccess.
        footerView = inflater.inflate(R.layout.list_footer, null);
        final ArrayList<String> spinnerData = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.symposium_spinner_item)));
        // Labels come from a string-array resource; the chosen index, not the label, becomes
        // searchType.
        commonSpinner.setAdapter(new SpinnerItemAdapter(this.getActivity(), R.id.spinnerItem, spinnerData));

        //리스너 설정
        commonSearchBtn.setOnClickListener(onClick);
        searchListView.setOnItemClickListener(onItemClick);
        commonSpinner.setOnItemSelectedListener(onItemSelect);
        commonEditText.setOnEditorActionListener(onEditorAction);

        // The dialog is cancelable and shows at once for the first load; later searches call
        // show() on this same dialog again.
        progressDialog = CustomProgressDialog.show(this.getActivity(), "", "", true, true, null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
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

        return view;
    }

    //버튼 클릭 이벤트
    private final OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commonSearchBtn:
                    init();
                    // The keyword is read only here and in onEditorAction, so text typed without
                    // starting a search does not change later page requests.
                    searchKeyword = commonEditText.getText().toString();
                    progressDialog.show();
                    searchProcess();
                    break;
                // The tag holds the row position set in getView, which picks the row from
                // returnList.
                case R.id.attachFileBtn: {
                    // obtain the corresponding position
                    final int pos = (Integer) v.getTag();
                    final SymposiumListVO item = returnList.get(pos);
                    // obtain values for the corresponding element
                    item.getDownLoadURL();
                    item.getFileFormat();
                    item.getFileName();
                    item.getSeqNo();
                    item.getInstName();

                    break;
                }

            }
        }
    };

    //스피너 선택 이벤트
    private final OnItemSelectedListener onItemSelect = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // Position 0 becomes "0", position 1 becomes "1", and so on; the value is only read
            // when the next URL is built, so changing the spinner alone starts no search.
            searchType = String.valueOf(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    };


    //검색버튼 이벤트
    private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A search runs for the search action on key-down or with no key event, and for the
            // unspecified, done, none and next actions whatever the event.
            if ((((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) && (actionId == EditorInfo.IME_ACTION_SEARCH)) || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                init();
                searchKeyword = commonEditText.getText().toString();
                progressDialog.show();
                searchProcess();
            }
            // Returning false leaves the action to the editor's default handling as well.
            return false;
        }
    };

    //리스트 선택 이벤트
    private final OnItemClickListener onItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // The footer was added as not selectable, so only data rows reach this listener.
            url = ((SymposiumListVO) adapterView.getAdapter().getItem(i)).getDetailURL(); // data source of list
            Intent intent = new Intent(getActivity(), SymposiumDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", getString(R.string.activity_title_schedule));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 검색 처리
     */
    private void searchProcess() {

        // The keyboard is hidden before every request, including page loads started from getView.
        AppUtility.hideKeyboard(getActivity(), commonEditText);

        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getString(R.string.url_home));
        httpUrl.append(getString(R.string.url_schedule));
        try {
            // The keyword is encoded as EUC-KR form data, so "a b" is sent as "a+b".
            httpUrl.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }

        httpUrl.append("&searchType=" + searchType);
        httpUrl.append("&currentCount=" + currentCount);
        httpUrl.append("&pageCount=" + pageCount);
        httpUrl.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
        httpUrl.append("&deviceType=001");

        // An earlier request still running is cancelled, so its rows never reach the new list.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        // A new task is made for every request; its callbacks run through the listener set below.
        requestTask = new DataRequestAsyncTask(httpUrl.toString(), "GET");
        requestTask.setHttpListener(new HttpListener() {

            @Override
            public void onSuccess(JSONObject jso) {
                // Dismissed before parsing so that the dialog closes even when the JSON is
                // malformed.
                progressDialog.dismiss();
                try {
                    // TotalCount arrives as a string; its int value drives paging and footer
                    // removal, and the raw string fills the count label below.
                    totalCount = Integer.parseInt(jso.getString("TotalCount"));

                    JSONArray jsa = jso.getJSONArray("ContentsList");
                    // Rows are appended, not replaced; a new search starts from an empty list
                    // because init() clears it first.
                    for (int i = 0; i < jsa.length(); i++) {
                        SymposiumListVO data = new SymposiumListVO();
                        JSONObject obj = jsa.getJSONObject(i);
                        data.setInstName(obj.getString("InstName"));
                        data.setSeqNo(obj.getString("SeqNo"));
                        data.setTitle(obj.getString("Title"));
                        data.setCountry(obj.getString("Country"));
                        data.setFileName(obj.getString("FileName"));
                        data.setRowNumber(obj.getString("RowNumber"));
                        data.setStartDate(obj.getString("StartDate"));
                        data.setDetailURL(obj.getString("DetailURL"));
                        data.setClickCount(obj.getString("ClickCount"));
                        // Only "Y", in any letter case, turns downloads on; any other value hides
                        // the attach controls in getView.
                        data.setIsDownLoadUseYn(obj.getString("IsDownLoadUseYn").equalsIgnoreCase("Y"));
                        data.setFileFormat(obj.getString("FileFormat"));
                        data.setDownLoadURL(obj.getString("DownLoadURL"));
                        returnList.add(data);
                    }

                    String count = "검색건수 : " + jso.getString("TotalCount") + "건";
                    searchCount.setText(count);
                } catch (JSONException ex) {
                    AppUtility.Log.d("exception", ex.getMessage());
                }

                // The adapter and footer are created only on the view's first successful response.
                // Later pages are appended to returnList, which this adapter was built over, so the
                // notifyDataSetChanged call below is enough. addFooterView comes before
                // setAdapter, which older ListView versions require.
                if (listAdapter == null) {
                    searchListView.addFooterView(footerView, null, false);
                    listAdapter = new ContentListAdapter(getActivity(), R.layout.symposium_item_layout, returnList);
                    searchListView.setAdapter(listAdapter);
                }

                // With zero rows, for example a keyword with no matches, the no-data text replaces
                // the list.
                if (listAdapter.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }

                // Example: TotalCount 23 with 10 rows a page; after the third page the adapter
                // holds 23 rows, 23 >= 23, so the footer goes. With TotalCount 0 it goes after the
                // first response.
                if (listAdapter.getCount() >= totalCount) {
                    searchListView.removeFooterView(footerView);
                }

                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    // Example: if page 3 fails, currentCount drops from 3 to 2, and the next draw
                    // of the last row raises it back to 3; page 1 is never lowered below 1.
                    currentCount--;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNetworkError() {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    currentCount--;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFail(String msg) {
                // Unlike onError and onNetworkError, this path leaves currentCount as is and shows
                // the server's message in an alert.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtility.alert(getActivity(), "알림", msg, false);
            }
        });
        requestTask.execute();
    }

    /**
     * 변수 재설정
     */
    public void init() {
        // The page is reset first so that the following searchProcess asks for page 1.
        currentCount = 1;
        // Rows are cleared only once an adapter exists; the adapter's clear empties the list it
        // was built over, which is returnList.
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
            returnList.clear();
        }
    }

    /**
     * Row adapter over returnList: each row shows number, title, institution, country and start
     * date, shows attach controls when downloads are allowed, and starts loading the next page
     * when the last row is drawn.
     */
    private class ContentListAdapter extends ArrayAdapter {
        private final ArrayList<?> item;
        private final int res;

        /**
         * 생성자
         */
        public ContentListAdapter(Context context, int textViewResourceId, ArrayList<?> objects) {
            super(context, textViewResourceId, objects);
            // Same list as returnList; item.size() is the loaded row count used by the paging
            // check below.
            this.item = objects;
            this.res = textViewResourceId;
        }

        @Override
        public SymposiumListVO getItem(int position) {
            return (SymposiumListVO) this.item.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            // Row views are inflated and looked up once, then reused through the holder kept in
            // the view's tag.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(res, parent, false);

                holder = new ListViewHolder();
                holder.lNum = (TextView) convertView.findViewById(R.id.listNumber);
                holder.title = (TextView) convertView.findViewById(R.id.listTitle);
                holder.iName = (TextView) convertView.findViewById(R.id.sub1);
                holder.country = (TextView) convertView.findViewById(R.id.sub2);
                holder.sDate = (TextView) convertView.findViewById(R.id.sub3);
                holder.iLine = (ImageView) convertView.findViewById(R.id.itemVerticalLine);
                holder.flayout = (LinearLayout) convertView.findViewById(R.id.itemIcon);
                holder.fBtn = (ImageButton) convertView.findViewById(R.id.attachFileBtn);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            holder.lNum.setText(getItem(position).getRowNumber());
            holder.title.setText(getItem(position).getTitle());
            holder.iName.setText(getItem(position).getInstName());
            holder.country.setText(getItem(position).getCountry());
            holder.sDate.setText(getItem(position).getStartDate());

            // Both branches set all three views because a recycled row may still show the other
            // state.
            if (getItem(position).isDownLoadUseYn()) {
                holder.fBtn.setVisibility(View.VISIBLE);
                holder.flayout.setVisibility(View.VISIBLE);
                holder.iLine.setVisibility(View.VISIBLE);
            } else {
                holder.fBtn.setVisibility(View.GONE);
                holder.flayout.setVisibility(View.GONE);
                holder.iLine.setVisibility(View.GONE);
            }

            if (item.size() > position) {
                // The position tag and the fragment's shared onClick let the attach button find
                // its row in returnList.
                holder.fBtn.setTag(position);
                holder.fBtn.setOnClickListener(onClick);
            }

            // load the next page once the last row becomes visible
            if (totalCount > item.size() && position == item.size() - 1 && !requestTask.isRunning()) {
                currentCount++;
                searchProcess();
            }


            return convertView;
        }

        /**
         * Holds one row's views so getView skips findViewById on reuse.
         */
        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView iName;
            TextView country;
            TextView sDate;
            ImageButton fBtn;
            ImageView iLine;
            LinearLayout flayout;
        }
    }

    /**
     * Spinner adapter that shows the given labels in common_spinner_item_layout, both in the
     * closed spinner and in its dropdown.
     */
    private class SpinnerItemAdapter extends ArrayAdapter {
        private final ArrayList<String> item;
        private final int res;

        /**
         * 생성자
         */
        public SpinnerItemAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.item = objects;
            this.res = textViewResourceId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Dropdown rows are inflated without a parent, then cached through their own
                // holder like list rows.
                convertView = inflater.inflate(R.layout.common_spinner_item_layout, null);

                holder = new ListViewHolder();
                holder.item = (TextView) convertView.findViewById(R.id.spinnerItem);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            holder.item.setText(item.get(position));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated and labelled only when no view is passed in; a passed-in view
            // is returned as is.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.common_spinner_item_layout, parent, false);
                TextView t = (TextView) convertView.findViewById(R.id.spinnerItem);
                t.setText(item.get(position));
            }
            return convertView;
        }

        public class ListViewHolder {
            TextView item;
        }
    }


}
