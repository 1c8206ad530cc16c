/*
 * Shows a searchable, paged list of academy institutions fetched as JSON from a server, and opens
 * a detail screen for a tapped row. Each search or page load goes through searchProcess, which
 * builds a GET URL from the keyword, page number, page size and the spinner's directory filter,
 * then runs one DataRequestAsyncTask whose listener appends the returned rows to returnList. The
 * list adapter wraps returnList, and its getView asks for the next page when the last row is drawn
 * while totalCount exceeds the rows held. A new search calls init() first, so paging restarts at 1
 * and old rows are dropped before the response arrives.
 */
package eco.app.courtlib.v2.society.fragment;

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
import eco.app.courtlib.v2.society.activity.AcademyDetailActivity;
import eco.app.courtlib.v2.society.vo.AcademyVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 법학전문대학원 기관 목록 Fragment
 *
 */
public class AcademySearchFragment extends Fragment {
    /**
     * Application context set in onCreateView; the spinner adapter and row inflation use it.
     */
    private Context context = null;

    // 리스트 화면 변수
    private ListView searchListView = null;
    private Spinner commonSpinner = null;
    private EditText commonEditText = null;
    private ImageButton commonSearchBtn = null;
    /**
     * Footer shown under the list while more pages remain; it is removed once the rows held reach
     * totalCount.
     */
    private View footerView = null;
    private TextView noData = null;
    private TextView searchCount = null;

    // 기관 목록 변수
    private final ArrayList<AcademyVO> returnList = new ArrayList<AcademyVO>();
    private ArrayAdapter<AcademyVO> listAdapter = null;

    /**
     * Page number sent as currentCount, starting at 1; getView raises it before each next-page
     * request, and error callbacks lower it again.
     */
    private int currentCount = 1;
    /**
     * Rows asked for per page, e.g. with totalCount 25 the third page brings the list to 25 and
     * paging stops.
     */
    private final int pageCount = 10;
    /**
     * Total match count from the server's TotalCount; paging continues while it exceeds the rows
     * held.
     */
    private int totalCount = 0;
    /**
     * Keyword taken from the edit box when a search starts; page loads reuse it, so typing alone
     * does not change later pages.
     */
    private String searchKeyword = "";
    /**
     * Detail URL of the row last tapped.
     */
    private String url = "";
    /**
     * Directory filter sent as instDirNo: "ALL" for the first spinner entry, else the entry's
     * position as text.
     */
    private String instDirNo = "ALL";

    private final boolean isInit = false;

    // Data read task 변수
    private DataRequestAsyncTask requestTask = null;
    /**
     * Shown for the first load and for each explicit search, but not for page loads while
     * scrolling; cancelling it cancels requestTask.
     */
    private CustomProgressDialog progressDialog = null;

    public AcademySearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.fragment_academy_list, container, false);

        searchListView = (ListView) rootView.findViewById(R.id.commonList);
        commonSpinner = (Spinner) rootView.findViewById(R.id.commonSearchSpinner);
        commonEditText = (EditText) rootView.findViewById(R.id.commonSearchEditText);
        commonSearchBtn = (ImageButton) rootView.findViewById(R.id.commonSearchBtn);
        noData = (TextView) rootView.findViewById(R.id.textNoData);
        // Inflated without a parent; it is attached to the list only when the adapter is first
        // built.
        footerView = inflater.inflate(R.layout.list_footer, null);
        searchCount = (TextView) rootView.findViewById(R.id.searchCount);

        String[] itemArr = getActivity().getResources().getStringArray(R.array.academy_spinner_item);
        ArrayList<String> items = new ArrayList<String>(Arrays.asList(itemArr));

        commonSpinner.setAdapter(new CustomSpinnerAdapter(context, R.layout.common_spinner_item_layout, items));
        // Picking an entry only sets instDirNo; the list uses it from the next search on.
        commonSpinner.setOnItemSelectedListener(onItemSelect);

        searchListView.setOnItemClickListener(onItemClick);
        commonSearchBtn.setOnClickListener(onClick);
        commonEditText.setOnEditorActionListener(onEditorAction);

        // Shown at once for the first load below; because it is cancelable, dismissing it runs the
        // cancel listener.
        progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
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

        return rootView;
    }

    /**
     * Builds the request for the current keyword, page and filter and starts it; results are
     * appended, not replaced, so a fresh search must call init() first.
     */
    private void searchProcess() {

        AppUtility.hideKeyboard(getActivity(), commonEditText);

        StringBuffer url = new StringBuffer();
        url.append(getString(R.string.url_home));
        url.append(getString(R.string.url_academy_list));

        try {
            // The keyword is percent-encoded as EUC-KR bytes.
            url.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }
        url.append("&currentCount=" + currentCount).append("&pageCount=" + pageCount)
                .append("&instDirNo=" + instDirNo)
                .append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()))
                .append("&deviceType=" + "001");

        // An earlier request still running is cancelled, so its rows never reach the new list.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        requestTask = new DataRequestAsyncTask(url.toString(), "GET");

        requestTask.setHttpListener(new HttpListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressDialog.dismiss();

                JSONArray jArray;
                try {
                    // TotalCount is read before the rows, so the footer check below uses this
                    // response's total even if row parsing stops early.
                    totalCount = Integer.parseInt(jsonObject.getString("TotalCount"));
                    jArray = jsonObject.getJSONArray("ContentsList");

                    // Each row is copied field by field; a missing key throws JSONException, which
                    // keeps the rows already added and skips the count text.
                    for (int i = 0; i < jArray.length(); i++) {
                        AcademyVO returnVO = new AcademyVO();

                        JSONObject object = jArray.getJSONObject(i);
                        returnVO.setInstName(object.getString("InstName"));
                        returnVO.setSeqNo(object.getString("SeqNo"));
                        returnVO.setInstDirNo(object.getString("InstDirNo"));
                        returnVO.setInstDirName(object.getString("InstDirName"));
                        returnVO.setRowNumber(object.getString("RowNumber"));
                        returnVO.setCountry(object.getString("Country"));
                        returnVO.setHomapageURL(object.getString("HomapageURL"));
                        returnVO.setDetailURL(object.getString("DetailURL"));
                        returnVO.setInputDate(object.getString("InputDate"));

                        returnList.add(returnVO);
                    }

                    searchCount.setText("검색건수 : " + jsonObject.getString("TotalCount") + "건");
                } catch (JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }
                
                // The adapter is built once per view, on its first successful response, and wraps
                // returnList itself. Later pages only append to returnList, and
                // notifyDataSetChanged below makes them visible.
                if (listAdapter == null)
                {
                	// The footer is added before setAdapter, as older Android versions require,
                	// and with isSelectable false, so tapping it does not reach onItemClick.
                	searchListView.addFooterView(footerView, null, false);
                	listAdapter = new ContentListAdapter(getActivity(), R.layout.academy_item_layout, returnList);
                	searchListView.setAdapter(listAdapter);
                	
                }

                if (listAdapter.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }

  
                // Example: total 25, after pages 1 to 3 the adapter holds 25 rows, so the footer
                // goes; an empty result with total 0 also removes it.
                if (listAdapter.getCount() >= totalCount)
                {
                    searchListView.removeFooterView(footerView);
                }

                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    currentCount--;
                }
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onNetworkError() {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    currentCount--;
                }
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onFail(String message) {
                // Unlike the two error callbacks, currentCount is left as it is here; the server's
                // message is shown in an alert.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                AppUtility.alert(getActivity(), "알림", message, false);
            }
        });

        requestTask.execute();
    }

    /**
     * Resets paging to page 1 and drops loaded rows, keeping the keyword and filter; it fetches
     * nothing itself.
     */
    public void init() {
        currentCount = 1;

        // List 관련 변수 초기화
        if (listAdapter != null) {
            // ArrayAdapter.clear empties the list it was given, which is returnList.
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();

            returnList.clear();
        }
    }

    /**
     * 리스트 어댑터
     *
     */
    private class ContentListAdapter extends ArrayAdapter {
        private final ArrayList<?> item;
        private final int res;

        public ContentListAdapter(Context context, int textViewResourceId, ArrayList<?> objects) {
            super(context, textViewResourceId, objects);
            this.item = objects;
            this.res = textViewResourceId;
        }

        @Override
        public AcademyVO getItem(int position) {
            return (AcademyVO) item.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ListViewHolder holder;

            // A new row view is inflated from res, with a holder caching its six TextViews;
            // recycled views reuse the holder from their tag.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(res, parent, false);
                holder = new ListViewHolder();

                holder.lNum = (TextView) v.findViewById(R.id.listNumber);
                holder.iName = (TextView) v.findViewById(R.id.listTitle);
                holder.dName = (TextView) v.findViewById(R.id.sub1);
                holder.country = (TextView) v.findViewById(R.id.sub2);
                holder.iDate = (TextView) v.findViewById(R.id.sub3);
                holder.url = (TextView) v.findViewById(R.id.sub4);

                v.setTag(holder);
            } else {
                holder = (ListViewHolder) v.getTag();
            }

            holder.lNum.setText(getItem(position).getRowNumber());
            holder.iName.setText(getItem(position).getInstName());
            holder.dName.setText(getItem(position).getInstDirName());
            holder.country.setText(getItem(position).getCountry());
            holder.iDate.setText(getItem(position).getInputDate());
            holder.url.setText(getItem(position).getHomapageURL());

            // List 하단에 도달한 경우 다음 페이지 데이터 요청
            if (totalCount > item.size()) {
                // Example: totalCount 25 and 10 rows held; drawing position 9 raises currentCount
                // to 2 and loads the next page, while isRunning keeps further draws of that row
                // from starting more requests.
                if (position == item.size() - 1 && !requestTask.isRunning()) {
                    currentCount++;

                    searchProcess();
                }
            }

            return v;
        }

        public class ListViewHolder {
            TextView lNum;
            TextView iName;
            TextView dName;
            TextView country;
            TextView iDate;
            TextView url;
        }
    }

    private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The search key counts only on key-down or when no event is sent; the other listed
            // actions trigger at once.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {

                // Same steps as the search button: reset, take the keyword, show the dialog, fetch
                // page 1.
                init();
                searchKeyword = commonEditText.getText().toString();
                progressDialog.show();
                searchProcess();
            }

            // Returning false lets the editor also run its default handling of the action.
            return false;
        }

    };

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the search button is handled here.
                case R.id.commonSearchBtn:

                    init();
                    searchKeyword = commonEditText.getText().toString();
                    progressDialog.show();
                    searchProcess();

                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // With the footer attached, the list's adapter is a wrapper; getItem maps the position
            // to the row, and the footer cannot be clicked.
            AcademyVO returnVO = (AcademyVO) parent.getAdapter().getItem(position);

            url = returnVO.getDetailURL();

            Intent intent = new Intent(getActivity(), AcademyDetailActivity.class);
            Bundle extras = new Bundle();
            // The detail screen receives the row's detail URL and the academy title as extras.
            extras.putString("url", url);
            extras.putString("title", getString(R.string.activity_title_academy));
            intent.putExtras(extras);

            startActivity(intent);
        }
    };

    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Example: the entry at position 3 sends instDirNo "3".
            if (position == 0) {
                instDirNo = "ALL";
            } else {
                instDirNo = String.valueOf(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
