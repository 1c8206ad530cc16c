/*
 * Loads the suggestion board from the server one page at a time and shows it in a list with a row
 * count, an empty-list text and a footer that stays while more rows remain. onCreateView resets
 * paging and calls searchProcess, which builds a GET URL for page currentCount and runs a
 * DataRequestAsyncTask. Its onSuccess appends the parsed rows to returnList, the same list the
 * adapter wraps, creates the adapter on the first response, and then updates the empty text and
 * footer. ContentListAdapter.getView asks for the next page when the last loaded row is drawn,
 * more rows exist and no request is running. Tapping a row opens SuggestDetailActivity with that
 * row's detail link.
 */
package eco.app.courtlib.v2.community.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.community.activity.SuggestDetailActivity;
import eco.app.courtlib.v2.community.vo.SuggestionVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestListFragment extends Fragment {

    private Context context = null;
    private ListView searchListView = null;
    private View footerView = null;
    private TextView searchCount = null;
    private TextView noData;
    /**
     * The same list object is handed to ContentListAdapter, so rows added here appear after
     * notifyDataSetChanged; it is final and only ever cleared or appended to.
     */
    private final ArrayList<SuggestionVO> returnList = new ArrayList<>();
    private ArrayAdapter<SuggestionVO> listAdapter = null;
    /**
     * Page number sent as currentCount. It starts at 1 and grows through the paging check in
     * getView; init sets it back to 1.
     */
    private int currentCount = 1;
    /**
     * Rows asked for per page, sent as pageCount.
     */
    private final int pageCount = 10;
    /**
     * TotalCount from the latest response; it stays 0 until the first response and is compared
     * with the loaded row count to decide on paging and on removing the footer.
     */
    private int totalCount = 0;
    private final String searchKeyword = "";
    /**
     * Sent as searchType; onItemSelect replaces it with the selected position as text.
     */
    private String searchType = "0";
    private String url = "";

    /**
     * The latest request; getView checks it is not running before paging, and cancelling the
     * progress dialog cancels it.
     */
    private DataRequestAsyncTask requestTask = null;
    private CustomProgressDialog progressDialog = null; // 프로그레스바 객체

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for ContentListAdapter.getView, which takes its LayoutInflater from it.
        context = getActivity().getApplicationContext();

        // define --------------------------------------
        View returnView = inflater.inflate(R.layout.fragment_suggest_list, container, false);
        searchListView = (ListView) returnView.findViewById(R.id.commonList);
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.suggest_spinner_item)));
        searchCount = (TextView) returnView.findViewById(R.id.searchCount);
        noData = (TextView) returnView.findViewById(R.id.textNoData);
        // Inflated with no parent and added to the list as a non-selectable footer on the first
        // response.
        footerView = inflater.inflate(R.layout.list_footer, null);
        searchListView.setOnItemClickListener(onItemClick);
        // ---------------------------------------------
        progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestTask != null)
                    requestTask.cancel(true);
            }
        });

        // A view made again (back from the back stack) starts over from page 1 with a new adapter,
        // which is set on this new list.
        init();
        listAdapter = null;
        searchProcess();

        return returnView;
    }

    /**
     * Goes back to page 1 and empties the shown list. The list is untouched before the first
     * response has created the adapter.
     */
    public void init() {
        currentCount = 1;
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
            returnList.clear();
        }
    }

    /**
     * Builds the request URL from the paging and search fields and starts one request for page
     * currentCount.
     */
    private void searchProcess() {

        /** 제안게시판 파라미터
         * pageCount : 페이지당 건수
         * currentCount : 현재 페이지 번호
         * searchKeyword : 검색어
         */

        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(getString(R.string.url_home));
        urlBuf.append(getString(R.string.url_suggestion));
        try {
            // The keyword is percent-encoded as EUC-KR bytes; if that charset throws, only a log
            // line is written and the URL goes on without the searchKeyword pair.
            urlBuf.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }
        // With currentCount 3 and pageCount 10 the query asks for the third block of ten rows.
        urlBuf.append("&searchType=" + searchType).append("&currentCount=" + String.valueOf(currentCount)).append("&pageCount=" + pageCount)
                .append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())).append("&deviceType=001");

        // An earlier request still running is cancelled, so its rows never reach the new list.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        requestTask = new DataRequestAsyncTask(urlBuf.toString(), "GET");
        requestTask.setHttpListener(new HttpListener() {

            @Override
            public void onSuccess(JSONObject apiReturnObject) {

                // Dismissed before parsing, so it closes even when the JSON is bad.
                progressDialog.dismiss();

                // listview에 보여질 검색결과
                try {
                    // TotalCount arrives as a string; a JSONException from any missing key stops
                    // the loop, but rows already added stay in returnList.
                    totalCount = Integer.parseInt(apiReturnObject.getString("TotalCount"));

                    JSONArray jsonArray = apiReturnObject.getJSONArray("ContentsList");
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        SuggestionVO mapVO = new SuggestionVO();
                        JSONObject jobj = jsonArray.getJSONObject(idx);
                        mapVO.setTitle(jobj.getString("Title"));
                        mapVO.setWriter(jobj.getString("Writer"));
                        mapVO.setSeqNo(jobj.getString("SeqNo"));
                        mapVO.setEmail(jobj.getString("Email"));
                        mapVO.setRowNumber(jobj.getString("RowNumber"));
                        mapVO.setDetailVeiwLink(jobj.getString("DetailURL"));
                        mapVO.setRepetName(jobj.getString("RepetName"));
                        mapVO.setReplyDate(jobj.getString("ReplyDate"));
                        mapVO.setInputDate(jobj.getString("InputDate"));
                        returnList.add(mapVO);
                    }

                    String s = "검색건수 : " + apiReturnObject.getString("TotalCount") + "건";
                    searchCount.setText(s);
                } catch (JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }


                // Runs only on the first response; the footer is added before setAdapter, which
                // older ListView versions require.
                if (listAdapter == null) {
                    searchListView.addFooterView(footerView, null, false);
                    listAdapter = new ContentListAdapter(getActivity(), R.layout.suggest_item_layout, returnList);
                    searchListView.setAdapter(listAdapter);
                }


                // An empty result hides the list and shows the no-data text instead.
                if (listAdapter.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }


                // getCount counts rows only, not the footer; with TotalCount 23 the third page
                // brings the count to 23 and the footer is removed.
                if (listAdapter.getCount() >= totalCount) {
                    searchListView.removeFooterView(footerView);
                }


                // Needed because rows were added to returnList directly, not through the adapter.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    // If page 3 fails, currentCount drops to 2, and the next paging step adds 1
                    // and asks for page 3 again; page 1 stays at 1.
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
            public void onFail(String msg) {
                // Unlike onError and onNetworkError, currentCount is left as it is here and the
                // server message is shown in an alert.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                AppUtility.alert(getActivity(), "알림", msg, false);
            }
        });
        requestTask.execute();

    }

    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long itemId) {
            // The footer was added as not selectable, so clicks come from rows, and getItem
            // returns that row's SuggestionVO.
            url = ((SuggestionVO) parent.getAdapter().getItem(position)).getDetailVeiwLink();
            Intent intent = new Intent(getActivity(), SuggestDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putString("url", url);
            extras.putString("title", getString(R.string.activity_title_suggestion));
            intent.putExtras(extras);
            startActivity(intent);
        }
    };

    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Takes effect on the next call to searchProcess.
            searchType = String.valueOf(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Draws each SuggestionVO into suggest_item_layout and, from getView, triggers loading of the
     * next page.
     */
    private class ContentListAdapter extends ArrayAdapter<SuggestionVO> {

        private final ArrayList<?> item;
        private final int res;

        public ContentListAdapter(Context _context, int _resource, ArrayList<?> items) {
            // ArrayAdapter keeps the given list itself, so item, the adapter's own data and
            // returnList are one list.
            super(_context, _resource, (ArrayList<SuggestionVO>) items);
            this.item = items;
            this.res = _resource;
        }

        @Override
        public SuggestionVO getItem(int position) {
            return (SuggestionVO) this.item.get(position);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ListViewHolder holder;

            // A new row view is inflated and its TextViews are looked up once, then kept in the
            // tag so recycled views skip findViewById.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(res, parent, false);
                holder = new ListViewHolder();
                holder.lNum = (TextView) v.findViewById(R.id.listNumber);
                holder.title = (TextView) v.findViewById(R.id.listTitle);
                holder.wName = (TextView) v.findViewById(R.id.sub1);
                holder.iDate = (TextView) v.findViewById(R.id.sub2);
                holder.rComp = (TextView) v.findViewById(R.id.sub3);

                v.setTag(holder);
            } else {
                holder = (ListViewHolder) v.getTag();
            }

            holder.lNum.setText(getItem(position).getRowNumber());
            holder.title.setText(getItem(position).getTitle());

            // 작성자 이름은 첫 글자만 보여준다
            if (!TextUtils.isEmpty(getItem(position).getWriter())) {
                // The writer keeps its first character and every later character becomes "0":
                // "abc" is shown as "a00"; an empty writer leaves the field as it was.
                char[] sArray = getItem(position).getWriter().toCharArray();
                StringBuffer sb = new StringBuffer();
                sb.append(sArray[0]);
                for (int i = 1; i < sArray.length; i++) {
                    sb.append("0");
                }
                holder.wName.setText(sb.toString());
            }

            holder.iDate.setText(getItem(position).getInputDate());

            // The reply mark shows only when ReplyDate has non-blank text.
            if (getItem(position).getReplyDate() != null && getItem(position).getReplyDate().trim().length() > 0) {
                holder.rComp.setVisibility(View.VISIBLE);
            } else {
                holder.rComp.setVisibility(View.GONE);
            }


            // 마지막 항목이 보이면 다음 페이지를 불러온다
            if (totalCount > item.size()
                    && (position == item.size() - 1)
                    && !requestTask.isRunning()) {
                currentCount = currentCount + 1;
                searchProcess();
            }


            return v;
        }


        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView wName;
            TextView iDate;
            TextView rComp;
        }
    }
}
