/*
 * Shows a paged list of official letters fetched from the server and lets the user open a row's
 * file list or download its attachment. onCreateView resets the paging state and calls
 * searchProcess, which sends a GET request for one page and appends each JSON row to returnList.
 * ContentListAdapter draws those rows and, when the last loaded row is drawn while more remain,
 * moves currentCount on by one and calls searchProcess again. The fields hold state shared by the
 * response listener, the adapter and the click handlers, so a failed page request steps
 * currentCount back.
 */
package eco.app.courtlib.v2.judgement.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.DownloadWebClient;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.CommonFileListActivity;
import eco.app.courtlib.v2.judgement.vo.CommunicationVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공문/서신 목록 Fragment
 * 
 */
public class CommunicationListFragment extends Fragment 
{
	/**
	 * Application context, so the adapter's inflater does not hold the activity.
	 */
	private Context					context						= null;
	private CustomProgressDialog	progressDialog				= null; // 프로그래스 바
	private ListView				searchListView				= null;
	private View					footerView					= null;
	/**
	 * Page number sent as the currentCount parameter; it starts at 1 and rises by one for each
	 * further page asked for.
	 */
	private int 					currentCount				= 1;	
	private final int 				pageCount					= 10;
	/**
	 * Total row count reported by the server; paging stops once returnList holds this many rows.
	 */
	private int 					totalCount					= 0;										
	private TextView 				searchCount					= null;
	/**
	 * Built in code and not placed in the layout; it is used only to load a row's download URL.
	 */
	private WebView					webView						= null;
	private DataRequestAsyncTask	requestTask					= null;

	/**
	 * Shared with the adapter as its backing list, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<CommunicationVO> returnList			= new ArrayList<CommunicationVO>(); // 공문/서신 목록 ArrayList
	private ArrayAdapter<CommunicationVO>	 listAdapter		= null; // 공문/서신 Adapter

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		this.context		= getActivity().getApplicationContext();
		
		View v = inflater.inflate(R.layout.fragment_communication_list, container, false);

		this.searchListView = (ListView) v.findViewById(R.id.commonList);
		// Created with the activity rather than the application context.
		this.webView		= new WebView(getActivity());
		this.footerView		= inflater.inflate(R.layout.list_footer, null);
		searchCount			= (TextView) v.findViewById(R.id.searchCount);

		// Shown only here, so only the first page of a view waits behind it; cancelling it cancels
		// the running request.
		progressDialog		= CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				if(requestTask != null) 
					requestTask.cancel(true);
			}
		});

		// A view made again, when the screen comes back from the back stack, loads its list from
		// the first page into a new adapter on its new list view.
		listAdapter = null;
		returnList.clear();
		currentCount = 1;

		searchProcess(); // 공문/서신 조회 처리

		return v;
	}

	@Override
	public void onDestroyView() 
	{
		// The request still running ends with the view, so its answer does not reach a screen that
		// has gone; a view made again asks anew.
		if(requestTask != null) 
			requestTask.cancel(true);
		super.onDestroyView();
	}

	// -----------------------------------------------------------------
	// @ Private Method
	// -----------------------------------------------------------------

	/**
	 * 공문/서신 조회 처리
	 */
	private void searchProcess() 
	{
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer
				.append(getString(R.string.url_home)) // 홈페이지 URL
				.append(getString(R.string.url_communication_list)) // 조회 URL
				.append("?currentCount=" + currentCount) // 조회 URL Parameter: 시작번호
				.append("&pageCount=" + pageCount) // 조회 URL Parameter: 조회건수
				.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())) // 조회 URL Parameter: 접속 디바이스 KEY
				.append("&deviceType=" + "001"); // 조회 URL Parameter: 접속 디바이스 구분
		
		// 서버 요청 AsyncTask 객체 생성
		requestTask = new DataRequestAsyncTask(urlBuffer.toString(), "GET");
		// 서버 요청 AsyncTask 결과 수신 Listener 설정
		requestTask.setHttpListener(new HttpListener() 
		{
			@Override
			public void onSuccess(JSONObject result) 
			{
				// Later pages reach this listener with the dialog already closed, so the check
				// keeps dismiss from running twice.
				if(progressDialog.isShowing()) 
					progressDialog.dismiss();	
				
				try 
				{
					// A JSONException on any key stops the loop, keeping rows already added and
					// the count already read.
					totalCount = Integer.parseInt(result.getString("TotalCount"));
					JSONArray array = result.getJSONArray("ContentsList");
					for(int i = 0; i < array.length(); i++) 
					{
						CommunicationVO vo = new CommunicationVO();
						JSONObject line = array.getJSONObject(i);
	
						vo.setKey(line.getString("SeqNo"));
						vo.setSeq(line.getString("RowNumber"));
						vo.setTitle(line.getString("Title"));
						vo.setVolumn(line.getString("HoNumber"));
						vo.setPrecedentCount(line.getString("PanNumber"));
						vo.setPublishDate(line.getString("PubDate"));
						vo.setReadCount(line.getString("ClickCount"));
						vo.setFileName(line.getString("FileName"));
						vo.setFileType(line.getString("FileFormat"));
						vo.setDownloadUrl(line.getString("DownLoadURL"));
						vo.setDownloadurlNew(line.getString("DownLoadURLNew"));
						vo.setIsNew(line.getString("IsNewContentsYn").equalsIgnoreCase("Y"));
						returnList.add(vo);
					}
				
					// Shows the server's total, not the number of rows loaded so far.
					String text = "검색건수 : " + result.getString("TotalCount") + "건";
					searchCount.setText(text);
				}catch(JSONException e){AppUtility.Log.d("exception", e.getMessage());}
				
				// The adapter is created only on the first response of a view; later pages reuse it.
				if(listAdapter == null) 
				{
					// The footer is added before setAdapter and then removed again once all rows
					// are loaded.
					searchListView.addFooterView(footerView);
					listAdapter = new ContentListAdapter(context, R.layout.communication_item_layout, returnList);
					searchListView.setAdapter(listAdapter);
				}

				// Example: with TotalCount 23 and 10 rows per page, the third response brings the
				// list to 23 rows and the footer goes.
				if(totalCount <= returnList.size()) 
					searchListView.removeFooterView(footerView);

				// An empty first response hides the list entirely.
				if(listAdapter.isEmpty()) 
					searchListView.setVisibility(View.GONE);
				else 
					searchListView.setVisibility(View.VISIBLE);

				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) 
			{
				if(progressDialog.isShowing()) 
					progressDialog.dismiss();
				// A failed next page is asked for again when the last row is shown again.
				if(currentCount > 1) 
					currentCount--;
			}

			@Override
			public void onNetworkError() 
			{
				if(progressDialog.isShowing()) 
					progressDialog.dismiss();
				if(currentCount > 1) 
					currentCount--;
			}

			@Override
			public void onFail(String message) 
			{
				if(progressDialog.isShowing()) 
					progressDialog.dismiss();
				// Unlike the other two failure paths, this one also shows the server's message in
				// an alert.
				if(currentCount > 1) 
					currentCount--;

				AppUtility.alert(getActivity(), "알림", message, false);
			}
		});
					
		requestTask.execute();
	}

	/**
	 * 공문/서신 목록 ArrayAdapter
	 *
	 */
	private class ContentListAdapter extends ArrayAdapter<CommunicationVO> 
	{
		/**
		 * The same list object as returnList.
		 */
		private final ArrayList<CommunicationVO>	item;
		private final int							res;

		public ContentListAdapter(Context context, int res, ArrayList<CommunicationVO> item) 
		{
			super(context, res, item);
			this.item	= item;
			this.res	= res;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			ListViewHolder holder;

			// A recycled row keeps its holder in its tag, so the child views are looked up only
			// when a row is first inflated.
			if(v == null) 
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(res, parent, false);

				holder				= new ListViewHolder();
				holder.lNum			= (TextView)	v.findViewById(R.id.listNumber);
				holder.lTitle		= (TextView)	v.findViewById(R.id.listTitle);
				holder.cNum			= (TextView)	v.findViewById(R.id.communicateNumber);
				holder.pCount		= (TextView)	v.findViewById(R.id.precedentsNumber);
				holder.fileBtn		= (ImageButton)	v.findViewById(R.id.attachFileBtn);
				holder.fullBtn		= (ImageButton) v.findViewById(R.id.fullTextBtn);
				holder.nIcon		= (ImageView)	v.findViewById(R.id.iconNew);

				v.setTag(holder);
			}else 
			{
				holder = (ListViewHolder) v.getTag();
			}

			holder.lNum.setText(item.get(position).getSeq());
			holder.lTitle.setText(item.get(position).getTitle());
			holder.cNum.setText(item.get(position).getVolumn());
			holder.pCount.setText(item.get(position).getPrecedentCount());
			// Icons are set on every bind because recycled rows are reused for any position.
			holder.fileBtn.setImageResource(R.drawable.inform_download);
			holder.fullBtn.setImageResource(R.drawable.inform_fulltext);

			final CommunicationVO vo = getItem(position);

			// Rows are recycled, so the badge must be hidden explicitly when a row is not new.
			if(vo.isNew())
				holder.nIcon.setVisibility(View.VISIBLE);
			else
				holder.nIcon.setVisibility(View.GONE);

			if(item.size() > position) 
			{
				// Both buttons share one listener; the tag carries the position so the listener
				// can find the row in returnList.
				holder.fileBtn.setOnClickListener	(onClick);
				holder.fileBtn.setTag				(position);

				holder.fullBtn.setOnClickListener(onClick);
				holder.fullBtn.setTag(position);
			}

			// 마지막 항목 표시 시 다음 페이지 조회
			if(totalCount > item.size() && position == item.size() - 1)
			{
				// getView runs repeatedly while the last row stays on screen; this check stops a
				// second request for the same page. Example: 10 rows loaded of 23, so drawing
				// position 9 asks for page 2.
				if(!requestTask.isRunning()) 
				{
					currentCount++;
					searchProcess(); // 공문/서신 조회 실행
				}
			}

			return v;
		}

		/**
		 * Caches a row's child views so a recycled row does not look them up again.
		 */
		public class ListViewHolder 
		{
			TextView	lNum;
			TextView	lTitle;
			TextView	cNum;
			TextView	pCount;
			ImageButton	fileBtn;
			ImageButton fullBtn;
			ImageView	nIcon;
		}
	}

	/**
	 * 공문/서신 목록 ListView Item 클릭 이벤트 핸들러
	 */
	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			String key		= null;
			// The clicked item is read from whatever adapter the list view holds, cast to
			// CommunicationVO.
			key				= ((CommunicationVO) parent.getAdapter().getItem(position)).getKey();

			// Opens the same screen with the same extras as the full text button.
			Intent i = new Intent(getActivity(), CommonFileListActivity.class);
			i.putExtra	("seq",			key);
			i.putExtra	("title",		getString(R.string.activity_title_communicate));
			i.putExtra	("detailTitle",	((CommunicationVO) parent.getAdapter().getItem(position)).getTitle());
			i.putExtra	("menuId",		"COMMUNICATION");

			startActivity(i);
		}
	};

	/**
	 * 첨부파일 다운로드 / 전문 보기 버튼 클릭 이벤트 핸들러
	 */
	private final View.OnClickListener onClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The tag set in getView holds the row's position within returnList.
			int position = (Integer) v.getTag();
			CommunicationVO vo = returnList.get(position);

			switch(v.getId()) 
			{
			case R.id.attachFileBtn: 
				// The WebView is reused for every download, so each click replaces its client with
				// one holding that row's file details before loading the URL.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new DownloadWebClient(getActivity(), vo.getFileName(), vo.getFileType(), vo.getDownloadurlNew(), vo.getKey(), vo.getTitle(), "COMMUNICATION"));
				webView.loadUrl(vo.getDownloadurlNew());
				break;
				
			case R.id.fullTextBtn:
				String key		= vo.getKey();
	
				// The row's key goes out as "seq", with "COMMUNICATION" as the menu id for the
				// file list screen.
				Intent i = new Intent(getActivity(), CommonFileListActivity.class);
				i.putExtra	("seq",			key);
				i.putExtra	("title",		getString(R.string.activity_title_communicate));
				i.putExtra	("detailTitle",	vo.getTitle());
				i.putExtra	("menuId",		"COMMUNICATION");
	
				startActivity(i);
				break;
			}
		}
	};
}
