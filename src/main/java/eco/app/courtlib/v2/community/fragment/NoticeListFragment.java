/*
 * Shows a paged list of notices fetched from the server and opens a web detail screen for the row
 * that is tapped. onCreateView binds the views, shows a cancelable progress dialog, resets paging
 * and starts the first request through searchProcess. Each successful response appends parsed
 * NoticeVO rows to returnList, which the adapter shares, so pages accumulate in one list. When the
 * last loaded row is drawn and the server reports more rows, the adapter's getView asks for the
 * next page. currentCount is the page number sent to the server, and it is stepped back when a
 * page request errors.
 */
package eco.app.courtlib.v2.community.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.community.vo.NoticeVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지사항 목록 프래그먼트 클래스
 */
public class NoticeListFragment extends Fragment {
	
    /**
     * Context 객체
     */
    private Context context = null;

    /**
     * 결과 목록 뷰
     */
    private ListView searchListView = null;

    /**
     * 검색조건 스피너 뷰
     */
    private Spinner commonSpinner = null;

    /**
     * 검색어 입력 폼 뷰
     */
    private EditText commonEditText = null;

    /**
     * 검색어 버튼 뷰
     */
    private ImageButton commonSearchBtn = null;

    /**
     * 결과 목록 푸터 뷰
     */
    private View footerView = null;

    /**
     * 검색결과 텍스트 뷰
     */
    private TextView searchCount = null;

    /**
     * 데이터 결과 리스트
     */
    private final ArrayList<NoticeVO> returnList = new ArrayList<>();

    /**
     * 리스트 어댑터 객체
     */
    private ArrayAdapter<NoticeVO> listAdapter = null;

    /**
     * 현재 조회건수
     */
    private int currentCount = 1;
    
    /**
     * 페이징 처리시 페이지 건수
     */
    private final int pageCount = 10;
    
    /**
     * 전체 조회건수
     */
    private int totalCount = 0;

    /**
     * 데이터가 없을 때 보여지는 뷰
     */
    private TextView noData;

    /**
     * 검색어
     */
    private final String searchKeyword = "";

    /**
     * 검색 타입
     */
    private String searchType = "0";
    
    /**
     * Both fields are overwritten on every row tap with values from the tapped NoticeVO.
     */
    private String url = "";
    private String reqUrl = "";
    
    /**
     * 데이터 요청 처리를 위한 멤버
     */
    private DataRequestAsyncTask requestTask = null;

    /**
     * 프로그래스바 객체
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The application context is kept rather than the activity itself. The adapter's getView
    	// uses it to obtain the LayoutInflater.
    	context = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_notice_list, container, false);
        searchListView = (ListView)v.findViewById(R.id.commonList);
        noData = (TextView)v.findViewById(R.id.textNoData);
        // The footer is inflated without a parent. It is attached to the list only on the first
        // response, before setAdapter.
        footerView = inflater.inflate(R.layout.list_footer, null);
        searchCount = (TextView)v.findViewById(R.id.searchCount);

        searchListView.setOnItemClickListener(onItemClick);
        
        // The dialog covers the first load. It is dismissed by onSuccess and by each error
        // callback, and cancelling it cancels whatever request is running.
        progressDialog = CustomProgressDialog.show(getActivity(),"","",true, true,null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});
        // A view made again (back from the back stack) starts over from page 1 with a new adapter,
        // which is set on this new list.
        init();
        listAdapter = null;
        searchProcess();

        return v;
    }

    /**
     * 검색 처리
     */
    private void searchProcess()
    {
    	StringBuffer reqUrl = new StringBuffer();
    	
    	/**
    	 * 요청 URL 작성 (?searchKeyword={0}&currentCount={1}&pageCount={2}&deviceNumber={3}&deviceType={4})
    	 * {0} : 검색어
    	 * {1} : 조회 페이지 번호
    	 * {2} : 페이징 당 건수
    	 * {3} : 디바이스 식별자
    	 * {4} : 디바이스 타입
    	 */
    	reqUrl.append(getString(R.string.url_home));
    	reqUrl.append(getString(R.string.url_notice));
        try {
            // The keyword parameter is always the encoded empty string, whatever the searchKeyword
            // field holds.
            reqUrl.append("?searchKeyword=" + URLEncoder.encode("", "euc-kr"));
        } catch (UnsupportedEncodingException e) {
        	AppUtility.Log.d("exception", e.getMessage());
        }
        // currentCount is the page index and pageCount the rows per page. For example,
        // currentCount 3 with pageCount 10 asks for the third page of ten rows.
        reqUrl.append("&currentCount=" + String.valueOf(currentCount));
        reqUrl.append("&pageCount=" + String.valueOf(pageCount));
        reqUrl.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
        reqUrl.append("&deviceType=" + "001");

        // An earlier request still running is cancelled, so its rows never reach the new list.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        requestTask = new DataRequestAsyncTask(reqUrl.toString(), "GET");
        requestTask.setHttpListener(new HttpListener() {

            @Override
            public void onSuccess(JSONObject result) {
            	progressDialog.dismiss();
            	try {
            		// TotalCount arrives as a string and is parsed to an int. The parsed value
            		// drives both the footer removal and the paging check in getView.
            		totalCount = Integer.parseInt(result.getString("TotalCount"));
            		JSONArray jsonArray = result.getJSONArray("ContentsList");
            		
                    // Every key below is read with getString except IsNewContentsYn. A missing key
                    // throws JSONException, which ends the loop; rows already added stay in
                    // returnList, and the count text is not updated.
                    for(int i=0; i < jsonArray.length(); i++)
                    {
                    	NoticeVO vo = new NoticeVO();
                    	JSONObject jsonObject = jsonArray.getJSONObject(i);
                    	
                    	vo.setSeq(jsonObject.getString("RowNumber"));
                    	vo.setTitle(jsonObject.getString("Title"));
                    	vo.setDetailViewUrl(jsonObject.getString("DetailVeiwLink"));
                    	vo.setPriority(jsonObject.getString("Priority"));
                    	vo.setFileName(jsonObject.getString("FileName"));
                    	vo.setKey(jsonObject.getString("SeqNo"));
                    	vo.setFileType(jsonObject.getString("FileFormat"));
                    	// The attachment flag is set only for an exact, case-sensitive "Y". The
                    	// new-content flag below is optional and compared without regard to case.
                    	vo.setAttach((jsonObject.getString("IsDownLoadYn").equals("Y"))?true:false);
                    	vo.setReadCount(jsonObject.getString("ClickCount"));
                    	vo.setDownloadUrl(jsonObject.getString("DownLoadURL"));
                    	vo.setDownloadUrlNew(jsonObject.getString("DownLoadURLNew"));
                    	vo.setRegistDate(jsonObject.getString("InputDate"));
                    	
                    	if(jsonObject.has("IsNewContentsYn")) {
                            vo.setIsNew((jsonObject.getString("IsNewContentsYn").equalsIgnoreCase("Y"))?true:false);
                    	} else {
                    		vo.setIsNew(false);
                    	}

                    	// Rows go into the list the adapter was built on, so they appear once
                    	// notifyDataSetChanged runs at the end of this callback.
                    	returnList.add(vo);
                    }
                    
                    
                    // The label shows the raw TotalCount string from the response, not the number
                    // of rows loaded so far.
                    String searchText = "검색건수 : " + result.getString("TotalCount") + "건";
                    searchCount.setText(searchText);
            	} catch (JSONException e) {
            		AppUtility.Log.d("exception", e.getMessage());
            	}

                // Built on the view's first response. The footer is added before setAdapter, which
                // older ListView versions require.
                if (listAdapter == null)
                {
                    searchListView.addFooterView(footerView, null, false);

                    listAdapter = new ContentListAdapter (
                            getActivity(), R.layout.notice_item_layout,
                            returnList);
                    
                    searchListView.setAdapter(listAdapter);

                } 
                
                // With no rows loaded, the list is hidden and the no-data text is shown instead.
                if(listAdapter.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }

                // The footer is removed once every row is loaded. For example, with TotalCount 23,
                // pages of 10, 10 and 3 rows give a count of 23 after the third page, so the
                // footer is removed then. Through a partial page, the count stays below 23 and the
                // footer stays.
                if(totalCount == listAdapter.getCount()) {
                    searchListView.removeFooterView(footerView);
                }
                
                listAdapter.notifyDataSetChanged();
            }

			@Override
			public void onError(String message) {
				// The failed page is asked for again when the last row is drawn again.
				if (currentCount > 1) {
					// Example: if the request for page 3 errors, currentCount drops back to 2, and
					// the next draw of the last row raises it to 3 again. Page 1 is never stepped
					// below 1.
					currentCount--;
				}
				if(progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
			}

            @Override
            public void onNetworkError() {
                // The failed page is asked for again when the last row is drawn again.
                if (currentCount > 1) {
                    currentCount--;
                }
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

			@Override
			public void onFail(String message) {
				// Unlike onError and onNetworkError, a failure keeps currentCount as it is and
				// shows the server's message to the user.
				if(progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
                AppUtility.alert(getActivity(), "알림", message, false);
			}
        });
        requestTask.execute();
    }

    /**
     * 데이터 목록 뷰에서 항목 선택시 발생하는 액션 처리
     */
    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The item is taken from the list's own adapter, which wraps ContentListAdapter
        	// because a footer was added. The footer was added as not selectable.
        	url = ((NoticeVO)parent.getAdapter().getItem(position)).getDetailViewUrl();
        	reqUrl = ((NoticeVO)parent.getAdapter().getItem(position)).getDownloadUrlNew();

            Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);

            Bundle b = new Bundle();
            // Only the detail link, a fixed title and the menu id "NOTICE" are passed to
            // ListDetailWebActivity.
            b.putString("url", url);
            b.putString("title", getString(R.string.activity_title_notice));
            b.putString("menuId", "NOTICE");

            intent.putExtras(b);

            startActivity(intent);
        }
    };

    /**
     * 검색조건 선택시 검색 타입 변경
     */
    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position is stored as text; for example, the third entry gives "2".
            searchType = String.valueOf(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * 데이터 리스트 어댑더 클래스
     */
    private class ContentListAdapter extends ArrayAdapter<NoticeVO> {

        /**
         * 데이터
         */
        private final ArrayList<?> items;

        /**
         * 리스트 레이아웃 아이디
         */
        private final int layoutRes;

        /**
         * 생성자
         *
         * @param context : Context 객체
         * @param textViewResourceId : 레이아웃 ID
         * @param objects : 데이터
         */
        public ContentListAdapter (Context context, int textViewResourceId, ArrayList<?> objects) {
            // The unchecked cast lets the superclass and items share the same list as returnList.
            // Because of this, listAdapter.clear() in init also empties returnList, and rows added
            // to returnList become adapter items.
            super(context, textViewResourceId, (ArrayList<NoticeVO>) objects);
            this.items = objects;
            this.layoutRes = textViewResourceId;
        }

        /**
         * 뷰 홀더
         */
        public class ListViewHolder {
            TextView lNum;
            TextView title;
            TextView rDate;
            ImageView nIcon;
        }

        @Override
        public NoticeVO getItem(int position) {
            // Reads from the same shared list that backs getCount in the superclass.
            return (NoticeVO)this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            
            ListViewHolder holder;
            
            // A row view is inflated only when there is no recycled view. Its looked-up child
            // views are cached in the tag so that recycled rows skip findViewById.
            if(v == null){

                LayoutInflater vi =
                        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(layoutRes, parent, false);

                holder = new ListViewHolder();
                holder.lNum = (TextView)v.findViewById(R.id.listNumber);
                holder.title = (TextView)v.findViewById(R.id.listTitle);
                holder.rDate = (TextView)v.findViewById(R.id.sub1);
                holder.nIcon = (ImageView)v.findViewById(R.id.iconNew);
                v.setTag(holder);
            } else {
            	holder = (ListViewHolder) v.getTag();
            }

            holder.lNum.setText(getItem(position).getSeq());
            holder.title.setText(getItem(position).getTitle());
            holder.rDate.setText(getItem(position).getRegistDate());

            // Calling findViewById on the icon with its own id returns the icon itself, so this
            // toggles the icon's visibility.
            if(getItem(position).isNew())
                holder.nIcon.findViewById(R.id.iconNew).setVisibility(View.VISIBLE);
            else
                holder.nIcon.findViewById(R.id.iconNew).setVisibility(View.GONE);

            @SuppressWarnings("unused")
			boolean attach = getItem(position).isAttach();

            final int size = this.items.size();

            // 마지막 항목 표시 시 다음 페이지 조회
            if(totalCount > items.size()) {
                if(position == items.size() - 1){
                    if(!requestTask.isRunning()) {
                        currentCount++;
                        searchProcess();
                    }
                }
            }

            return v;
        }
    }
    
    public void init() {
		// Paging restarts at page 1. The adapter and returnList are cleared only if an adapter
		// already exists, and on first creation both start empty.
		currentCount = 1;
		if(listAdapter != null) {
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
			returnList.clear();
			
		}
	}

}
