/*
 * Shows a paged, searchable list of publications loaded as JSON from the homepage server, and lets
 * the user download the file attached to a row. The search button, the keyboard action and the
 * order spinner all reset paging through init and then call searchProcess. searchProcess builds a
 * GET URL from the keyword, page, order and device id, and runs a DataRequestAsyncTask. On success
 * it appends rows to returnList, which the adapter also uses as its backing list. The adapter's
 * getView asks for the next page when the last loaded row is drawn and totalCount is still larger
 * than the number of loaded rows.
 */
package eco.app.courtlib.v2.publication.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.publication.vo.PublicationVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationListFragment extends Fragment{
    private final String code = "E";
    private MenuDBHelper menuDBHelper = null;
    private Context context = null;
    private ListView searchListView = null;
    private Spinner commonSpinner = null;
    private EditText commonEditText = null;
    private ImageButton commonSearchBtn = null;
    private TextView noData;
    private View footerView = null;
    private TextView searchCount = null;

    /**
     * The one list of loaded rows. The adapter is built on this same list, and getItem and getView
     * read it directly, so rows from every page pile up here until init clears them.
     */
    private final ArrayList<PublicationVO> returnList = new ArrayList<>();
    private ArrayAdapter<PublicationVO> listAdapter = null;
    /**
     * The 1-based page number sent as currentCount. getView raises it by one per page and the
     * error callbacks lower it again, so the third request sends currentCount=3 with pageCount=10.
     */
    private int currentCount = 1;
    private final int pageCount = 10;
    /**
     * Set from the server's TotalCount. Comparing it with the number of loaded rows decides
     * whether more pages exist and whether the footer stays.
     */
    private int totalCount = 0;
    private String searchKeyword = "";
    /**
     * The spinner position as a string, so "0" matches the first entry of
     * publication_spinner_item.
     */
    private String orderType = "0";
    /**
     * Stays false until some response to the first request has arrived. Until then, a spinner
     * selection only records orderType and does not start a search of its own.
     */
    private boolean isInit = false;
    private DataRequestAsyncTask requestTask = null;
    private CustomProgressDialog progressDialog = null;

    private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // the search action only counts on key down (or without a key event)
            boolean searchKey = actionId == EditorInfo.IME_ACTION_SEARCH && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);
            // Besides the search action, the unspecified, done, none and next actions also run a
            // fresh search from page 1 with the current text.
            if(searchKey || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                searchKeyword = commonEditText.getText().toString();
                init();
                searchProcess();
            }

            // Returning false leaves the editor free to carry on with its default handling of the
            // action.
            return false;
        }
    };

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attachFileBtn:
                    // getView stores the row position in the button's tag, so the tag indexes
                    // straight into returnList.
                    final PublicationVO selectData = returnList.get((Integer)v.getTag());
                    final String fileName  = selectData.getFileName();
                    final String fileType = selectData.getFileFormat();
                    final String platform  = selectData.getPlatFormType();
                    final String goodsId = selectData.getGoodsId();
                    final String url = selectData.getDownLoadURL();
                    final String key = selectData.getSeqNo();
                    final String title = selectData.getTitle();
                    final String urlNew = selectData.getDownLoadURLNew();
                    // getView selects the button only for rows on one particular platform value.
                    // An epub row from any other platform therefore gets the alert and no
                    // download.
                    if(fileType.equalsIgnoreCase("epub") && !v.isSelected()) {
                        AppUtility.alert(getActivity(), "알림", getString(R.string.msg_available_homepage), false);
                        return;
                    }
                    // The download runs only after write access to external storage is granted.
                    // All row values are captured as finals beforehand so the listener can use
                    // them later.
                    TedPermission.with(getActivity())
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                HomepageFileManager.downFile(getActivity(), fileName, fileType, platform, url, urlNew, goodsId, key, title,
                                    "JURIS_PUBLICATION");
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        })
                        .setDeniedMessage("콘텐츠 다운로드를 위해서는 저장공간 권한을 허용 해 주셔야 합니다.")
                        .check();
                    break;

                // Same path as the keyboard action: take the text, reset to page 1, then search.
                case R.id.commonSearchBtn:
                    searchKeyword = commonEditText.getText().toString();
                    init();
                    searchProcess();
                    break;
            }
        }
    };

    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            orderType = String.valueOf(position);

            if (isInit) {
                // init also brings the page back to 1 for the new order.
                init();
                searchProcess();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept here because the adapter's getView uses it to get a
        // layout inflater.
        context = getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.fragment_court_search, container, false);
        menuDBHelper = MenuDBHelper.getInstance(getActivity());
        searchListView = (ListView) rootView.findViewById(R.id.commonList);
        commonSpinner = (Spinner) rootView.findViewById(R.id.commonSearchSpinner);
        commonEditText = (EditText) rootView.findViewById(R.id.commonSearchEditText);
        commonSearchBtn = (ImageButton) rootView.findViewById(R.id.commonSearchBtn);
        noData = (TextView) rootView.findViewById(R.id.textNoData);
        // The footer is inflated with no parent. onSuccess adds it to the list only when it first
        // creates the adapter.
        footerView = inflater.inflate(R.layout.list_footer, null);
        searchCount = (TextView) rootView.findViewById(R.id.searchCount);
        Resources res = getResources();
        String[] itemList = res.getStringArray(R.array.publication_spinner_item);
        ArrayList<String> spinnerList = new ArrayList<>(Arrays.asList(itemList));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), R.layout.common_spinner_item_layout, spinnerList);
        commonSpinner.setAdapter(adapter);
        commonSearchBtn.setOnClickListener(onClick);
        commonSpinner.setOnItemSelectedListener(onItemSelect);
        commonEditText.setOnEditorActionListener(onEditorAction);
        // The dialog is cancelable and is shown only here, for the first load. Every callback
        // dismisses it, and cancelling it stops any request that is still running.
        progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // back key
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
     * Builds the request URL and starts a new request whose callbacks fill the list. With an empty
     * keyword on the first page and the first order, the query is
     * ?searchKeyword=&currentCount=1&pageCount=10&orderType=0&deviceNumber=…&deviceType=001.
     */
    private void searchProcess() {
        AppUtility.hideKeyboard(getActivity(), commonEditText);
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.url_home));
        sb.append(getString(R.string.url_publication_search));

        try {
            // The keyword is URL-encoded in EUC-KR, not UTF-8, before it goes into the query.
            sb.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }

        sb.append("&currentCount=" + currentCount)
            .append("&pageCount=" + pageCount)
            .append("&orderType=" + orderType)
            .append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()))
            .append("&deviceType=001");

        // An earlier request still running is cancelled, so its rows never reach the new list.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        // The field always holds the newest task. getView checks its isRunning flag and the
        // dialog's cancel listener cancels it.
        requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
        requestTask.setHttpListener(new HttpListener() {
            @Override
            public void onSuccess(JSONObject result) {
                progressDialog.dismiss();

                try {
                    // TotalCount arrives as a string and is parsed to an int before the rows are
                    // read.
                    totalCount = Integer.parseInt(result.getString("TotalCount"));
                    JSONArray jArr = result.getJSONArray("ContentsList");

                    // Rows are appended, not swapped in, so each page adds to the rows before it.
                    // getString throws JSONException if a key is missing. In that case the loop
                    // stops, the rows added so far stay, and the count text is not updated.
                    for (int i = 0; i < jArr.length(); i++) {
                        PublicationVO vo = new PublicationVO();
                        JSONObject jObject = jArr.getJSONObject(i);
                        vo.setTitle(jObject.getString("Title"));
                        vo.setAuthor(jObject.getString("Author"));
                        vo.setPublisher(jObject.getString("Publisher"));
                        vo.setPubYears(jObject.getString("PubYears"));
                        vo.setSeqNo(jObject.getString("SeqNo"));
                        vo.setBuyInfo(jObject.getString("BuyInfo"));
                        vo.setPublicUseInfo(jObject.getString("PublicUseInfo"));
                        vo.setDownLoadURL(jObject.getString("DownLoadURL"));
                        vo.setPlatFormType(jObject.getString("PlatFormType"));
                        vo.setFileFormat(jObject.getString("FileFormat"));
                        vo.setGoodsId(jObject.getString("GoodsId"));
                        vo.setFileName(jObject.getString("FileName"));
                        vo.setRowNumber(jObject.getString("RowNumber"));
                        vo.setInputDate(jObject.getString("InputDate"));
                        vo.setDownLoadURLNew(jObject.getString("DownLoadURLNew"));
                        returnList.add(vo);
                    }

                    searchCount.setText("검색건수 : " + result.getString("TotalCount") + "건");
                }
                catch (JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }

                // The adapter and footer are created only on the view's first successful response.
                // Until then listAdapter is null, which init checks for.
                if(listAdapter==null) {
                    // The footer goes in before setAdapter, which older Android versions require
                    // for list footers. Passing false makes the footer not selectable.
                    searchListView.addFooterView(footerView, null, false);
                    listAdapter = new ContentListAdapter<PublicationVO>(getActivity(), R.layout.publication_item_layout, returnList);
                    searchListView.setAdapter(listAdapter);
                }

                // Only one of the empty-result text and the list is shown at a time, chosen by
                // whether the adapter holds any rows.
                if(listAdapter.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }
                else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }

                // With 23 results, pages give 10, then 20, then 23 rows. The footer is removed
                // only after the third page, when 23 >= 23.
                if(listAdapter.getCount() >= totalCount) {
                    searchListView.removeFooterView(footerView);
                }

                listAdapter.notifyDataSetChanged();
                // Set only after the first response has been handled, so spinner changes from now
                // on start searches.
                isInit = true;
            }

            @Override
            public void onError(String errMsg) {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    // If page 3 fails, currentCount drops back to 2. The next draw of the last row
                    // raises it to 3 and asks for that page again. Page 1 is never lowered, so it
                    // stays at least 1.
                    currentCount--;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                isInit = true;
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

                isInit = true;
            }

            // The server's message is shown in an alert. Unlike onError and onNetworkError, the
            // page number is not rolled back here.
            @Override
            public void onFail(String result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                AppUtility.alert(getActivity(), "알림", result, false);
                isInit = true;
            }
        });

        requestTask.execute();
    }


    /**
     * 새로 조회시 초기화
     */
    public void init() {
        // Paging starts over at page 1. Rows are cleared only once an adapter exists; before the
        // first response the list is still empty.
        currentCount = 1;

        if(listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
            returnList.clear();
        }
    }

    /**
     * A raw ArrayAdapter over the fragment's returnList. The item field is the same list object,
     * so its size is the number of loaded rows.
     */
    private class ContentListAdapter<T> extends ArrayAdapter {
        private final ArrayList<T> item;
        private final int res;

        public ContentListAdapter(Context context, int textViewResourceId, ArrayList<T> object) {
            super(context, textViewResourceId, object);

            this.item = object;
            this.res = textViewResourceId;
        }

        @Override
        public PublicationVO getItem(int position) {
            // Reads the shared list by position, which matches the adapter's own backing list.
            return returnList.get(position) ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            View rowView = convertView;

            // Standard view-holder reuse: row views are inflated and looked up only when no
            // recycled view is given. Otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(res, parent, false);
                holder = new ListViewHolder();
                holder.lNum = (TextView) rowView.findViewById(R.id.listNumber);
                holder.title = (TextView) rowView.findViewById(R.id.listTitle);
                holder.pName = (TextView) rowView.findViewById(R.id.sub1);
                holder.iDate = (TextView) rowView.findViewById(R.id.sub4);
                holder.fBtn = (ImageButton) rowView.findViewById(R.id.attachFileBtn);
                rowView.setTag(holder);
            }
            else {
                holder = (ListViewHolder) rowView.getTag();
            }

            // Positions past the loaded rows skip binding but still reach the paging check below.
            if(this.item.size() > position) {
                holder.lNum.setText(returnList.get(position).getRowNumber());
                holder.title.setText(returnList.get(position).getTitle());
                holder.pName.setText(returnList.get(position).getPublisher());
                holder.iDate.setText(returnList.get(position).getInputDate());

                // The platform check comes before the format check. Matching rows show the
                // "viewable" icon and are marked selected, which onClick reads for epub files.
                // Other epub rows are marked unselected.
                if(returnList.get(position).getPlatFormType() != null && returnList.get(position).getPlatFormType().equalsIgnoreCase("yes24")) {
                    holder.fBtn.setImageResource(R.drawable.view_possible);
                    holder.fBtn.setSelected(true);
                }
                else if(returnList.get(position).getFileFormat() != null) {
                    if(returnList.get(position).getFileFormat().equalsIgnoreCase("hwp"))
                        holder.fBtn.setImageResource(R.drawable.icon_hwp);
                    else if(returnList.get(position).getFileFormat().equalsIgnoreCase("epub")) {
                        holder.fBtn.setImageResource(R.drawable.view_impossible);
                        holder.fBtn.setSelected(false);
                    }
                    else if(returnList.get(position).getFileFormat().equalsIgnoreCase("jpg"))
                        holder.fBtn.setImageResource(R.drawable.icon_img);
                    else if(returnList.get(position).getFileFormat().equalsIgnoreCase("ppt")
                        || returnList.get(position).getFileFormat().equalsIgnoreCase("doc")
                        || returnList.get(position).getFileFormat().equalsIgnoreCase("xls")) {
                        holder.fBtn.setImageResource(R.drawable.icon_office);
                    }
                    else if(returnList.get(position).getFileFormat().equalsIgnoreCase("pdf"))
                        holder.fBtn.setImageResource(R.drawable.icon_pdf);
                    else
                        holder.fBtn.setImageResource(R.drawable.inform_download);
                }

                // All rows share one click listener, and the position stored in the tag tells
                // onClick which row was tapped.
                holder.fBtn.setOnClickListener(onClick);
                holder.fBtn.setTag(position);
            }

            // Paging trigger. With totalCount 23 and 10 rows loaded, drawing position 9 while no
            // request is running sets currentCount to 2 and fetches the next page. The isRunning
            // check stops repeated draws of that row from starting more requests.
            if(totalCount > item.size() && position == item.size()-1 && !requestTask.isRunning()) {
                currentCount++;
                searchProcess();
            }

            return rowView;
        }

        /**
         * Holds the looked-up views of one row so recycled rows skip findViewById.
         */
        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView pName;
            TextView iDate;
            ImageButton fBtn;
        }
    }
}
