/*
 * Shows a server-backed list of rows in pages of ten, filtered by a type spinner and a language
 * spinner, and lets each row's button start a file download. searchProcess builds a GET URL from
 * the current filter and page fields. It then runs a DataRequestAsyncTask whose success callback
 * appends the parsed rows to returnList, the list the adapter is built over.
 * ContentListAdapter.getView asks for the next page when the last loaded row is drawn and fewer
 * rows are held than the server's TotalCount. A new search must call init before searchProcess, so
 * that currentCount returns to 1 and the old rows are cleared before new ones are appended.
 */
package eco.app.courtlib.v2.publication.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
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
import eco.app.courtlib.v2.publication.vo.PreciousListVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreciousListFragment extends Fragment {
	
	/**
	 * Application context taken in onCreateView; getView uses it to get the layout inflater, so it
	 * must be set before the adapter draws any row.
	 */
	private Context context = null;
	private ListView searchListView = null;
	private final EditText commonEditText = null;
	private final ImageButton commonSearchBtn = null;
	private View footerView = null;
	private Spinner typeSpinner = null;
	private Spinner languageSpinner = null;
	private TextView searchCount = null;
	private TextView noData = null;
	/**
	 * Rows of every page loaded so far, in arrival order; the adapter is constructed over this
	 * same list, so rows appended here show once notifyDataSetChanged runs.
	 */
	private final ArrayList<PreciousListVO> returnList = new ArrayList<PreciousListVO>();
	private ArrayAdapter<PreciousListVO> listAdapter = null;
	
	/**
	 * One-based page index sent as currentCount: set to 1 by init, raised by getView before each
	 * next-page request, and lowered again by onError and onNetworkError.
	 */
	private int currentCount = 1;
	private final int pageCount = 10;
	/**
	 * Server's TotalCount from the latest successful response; it stays 0 until then, so no
	 * next-page request can start before the first page arrives.
	 */
	private int totalCount = 0;
	private final String searchKeyword = "";
	/**
	 * Sent as gubun: "ALL" or "000" followed by the type spinner position, see onItemSelected.
	 */
	private String searchType = "ALL";
	/**
	 * Language spinner position as a string, sent as the language parameter.
	 */
	private String language = "0";
	private final boolean isInit = false;
	
	/**
	 * Latest request; each searchProcess call cancels it and replaces it, and getView checks
	 * whether it is still running before paging.
	 */
	private DataRequestAsyncTask requestTask = null;
	/**
	 * Shown once in onCreateView and dismissed by the first response of any kind, so later page
	 * loads run without it.
	 */
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Treats the key as a search when actionId is IME_NULL, DONE, NONE or NEXT, or when it is
	 * IME_ACTION_SEARCH with no event or a key-down event; anything else returns false so default
	 * handling runs.
	 */
	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
			if (((event != null && event.getAction() != KeyEvent.ACTION_DOWN) || actionId != EditorInfo.IME_ACTION_SEARCH)
                    && actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NONE
                    && actionId != EditorInfo.IME_ACTION_NEXT) {
				return false;
			}

			init();
			searchProcess();
			return true;
		}
	};
	
	/**
	 * Adapter over returnList that reuses row views through ListViewHolder tags and, while drawing
	 * the last row, may start the next page load.
	 */
	private class ContentListAdapter extends ArrayAdapter {
		private final ArrayList<?> item;
		private final int res;
		
		private class ListViewHolder {
			TextView lNum;
			TextView title;
			TextView author;
			TextView pName;
			TextView pDate;
			ImageButton fBtn;
		}
		
		public ContentListAdapter(final Context context, final int textViewResourceId, final ArrayList<?> item) {
			super(context, textViewResourceId, item);
			this.item = item;
			res = textViewResourceId;
		}
		
		/**
		 * The cast holds because returnList, the list passed in, is typed for PreciousListVO.
		 */
		@Override
		public PreciousListVO getItem(final int position) {
			return (PreciousListVO) item.get(position);
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ListViewHolder holder;
			
			// A new row view is inflated from the layout id given at construction, and its child
			// views are looked up once and kept in the tag; recycled views reuse that holder.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(res, parent, false);
				holder = new ListViewHolder();
				holder.lNum = (TextView) convertView.findViewById(R.id.listNumber);
				holder.title = (TextView) convertView.findViewById(R.id.listTitle);
				holder.author = (TextView) convertView.findViewById(R.id.sub1);
				holder.pName = (TextView) convertView.findViewById(R.id.sub2);
				holder.pDate = (TextView) convertView.findViewById(R.id.sub3);
				holder.fBtn = (ImageButton) convertView.findViewById(R.id.attachFileBtn);
				
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			
			if (item.size() > position) {
				holder.lNum.setText(getItem(position).getRowNumber());
				holder.title.setText(getItem(position).getTitle());
				holder.author.setText(getItem(position).getAuthor());
				holder.pName.setText(getItem(position).getPublisher());
				holder.pDate.setText(getItem(position).getPubYears());
				
				// Platform type "yes24", matched case-insensitively, takes precedence over file
				// format; otherwise the icon follows the format, and any format not listed gets
				// the download icon.
				if (returnList.get(position).getPlatFormType() != null && returnList.get(position).getPlatFormType().equalsIgnoreCase("yes24")) {
					
					holder.fBtn.setImageResource(R.drawable.view_possible);
					holder.fBtn.setSelected(true);
				} else if (returnList.get(position).getFileFormat() != null) { //not yes24
					
					if (returnList.get(position).getFileFormat().equalsIgnoreCase("hwp")) {
						holder.fBtn.setImageResource(R.drawable.icon_hwp);
					} else if (returnList.get(position).getFileFormat().equalsIgnoreCase("epub")) {
						holder.fBtn.setImageResource(R.drawable.view_impossible);
						holder.fBtn.setSelected(false);
					} else if (returnList.get(position).getFileFormat().equalsIgnoreCase("jpg")) {
						holder.fBtn.setImageResource(R.drawable.icon_img);
					} else if (returnList.get(position).getFileFormat().equalsIgnoreCase("ppt") || returnList.get(position).getFileFormat().equalsIgnoreCase("doc") || returnList.get(position).getFileFormat().equalsIgnoreCase("xls")) {
						holder.fBtn.setImageResource(R.drawable.icon_office);
					} else if (returnList.get(position).getFileFormat().equalsIgnoreCase("pdf")) {
						holder.fBtn.setImageResource(R.drawable.icon_pdf);
					} else {
						holder.fBtn.setImageResource(R.drawable.inform_download);
					}
				}
				// The row position goes in the button's tag so onClick can look up the same
				// returnList entry.
				holder.fBtn.setOnClickListener(onClick);
				holder.fBtn.setTag(position);
			}
			
			// Load the next page once the last loaded row is shown
			if (totalCount > item.size()) {
				// Example: totalCount 25 with 10 rows held; drawing position 9 raises currentCount
				// from 1 to 2 and requests the second page. requestTask is non-null here because
				// the adapter exists only after a request has returned.
				if (position == item.size() - 1) {
					// A request still running blocks another one, so repeated draws of the last
					// row during loading do not raise currentCount more than once.
					if (!requestTask.isRunning()) {
						currentCount++;
						searchProcess();
					}
				}
			}
			return convertView;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		this.context = getActivity().getApplicationContext();
		
		View view = inflater.inflate(R.layout.fragment_precious_list, container, false);
		searchListView = view.findViewById(R.id.commonList);
		noData = view.findViewById(R.id.textNoData);
		
		// Inflated without a parent; it is attached to the list only when the adapter is first
		// created in onSuccess.
		footerView = inflater.inflate(R.layout.list_footer, null);
		
		searchCount = view.findViewById(R.id.searchCount);
		
		typeSpinner = view.findViewById(R.id.spinner1);
		languageSpinner = view.findViewById(R.id.spinner2);
		
		ArrayList<String> typeItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.precious_type_spinner_item)));
		ArrayList<String> languageItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.precious_language_spinner_item)));
		
		
		// Both spinners list string-array resources; the selected positions become searchType and
		// language in onItemSelect.
		typeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.id.spinnerItem, typeItems));
		languageSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.id.spinnerItem, languageItems));
		
		typeSpinner.setOnItemSelectedListener(onItemSelect);
		languageSpinner.setOnItemSelectedListener(onItemSelect);
		view.findViewById(R.id.commonSearchBtn).setOnClickListener(onClick);
		
		progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		// Cancelling the progress dialog also cancels the running request
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if ((requestTask != null) && (requestTask.isRunning())) {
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
	
	private void searchProcess() {
		// The URL is the two string resources followed by the keyword, filter, page, page size and
		// device query parameters; the keyword is encoded as EUC-KR.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.url_home));
		sb.append(getString(R.string.url_precious_list));
		
		try {
			sb.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		
		sb.append("&gubun=" + searchType);
		sb.append("&language=" + language);
		sb.append("&currentCount=" + currentCount);
		sb.append("&pageCount=" + pageCount);
		sb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		sb.append("&deviceType=001");
		
		// An earlier request still running is cancelled, so its rows never reach the new list.
		if (requestTask != null) {
			requestTask.cancel(true);
		}
		// The task reports through the listener below; every callback dismisses the progress
		// dialog before its own work.
		requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {
			@Override
			public void onSuccess(JSONObject data) {
				String countCaption;
				progressDialog.dismiss();
				try {
					// TotalCount arrives as a string and is parsed; it drives the footer removal
					// here and the paging check in getView.
					totalCount = Integer.parseInt(data.getString("TotalCount"));
					
					JSONArray jsonArr = data.getJSONArray("ContentsList");
					
					// Rows are appended, not replaced, so a new search depends on init having
					// cleared the list. A missing key throws JSONException and ends the loop; rows
					// added before it stay, and the count caption is not updated.
					for (int i = 0; i < jsonArr.length(); i++) {
						PreciousListVO vo = new PreciousListVO();
						JSONObject obj = jsonArr.getJSONObject(i);
						vo.setTitle(obj.getString("Title"));
						vo.setAuthor(obj.getString("Author"));
						vo.setPublisher(obj.getString("Publisher"));
						vo.setPubYears(obj.getString("PubYears"));
						vo.setSeqNo(obj.getString("SeqNo"));
						vo.setRowNumber(obj.getString("RowNumber"));
						vo.setXmlViewYn(obj.getString("XmlViewYn").equalsIgnoreCase("Y"));
						vo.setXmlViewURL(obj.getString("XmlViewURL"));
						
						vo.setDownLoadURL(obj.getString("DownLoadURL"));
						vo.setFileName(obj.getString("FileName"));
						vo.setFileFormat(obj.getString("FileFormat"));
						vo.setIsDownLoadYn(obj.getString("IsDownLoadYn").equalsIgnoreCase("Y"));
						vo.setPlatFormType(obj.getString("PlatFormType"));
						vo.setGoodsId(obj.getString("GoodsId"));
						vo.setClickCount(obj.getString("ClickCount"));
						vo.setDownLoadURLNew(obj.getString("DownLoadURLNew"));
						returnList.add(vo);
					}
					
					countCaption = "\uac80\uc0c9\uac74\uc218 : " + data.getString("TotalCount") + "\uac74";
					searchCount.setText(countCaption);
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
				
				// The adapter and footer are created only on the view's first successful response.
				// Later pages just notify the existing adapter.
				if (listAdapter == null) {
					searchListView.addFooterView(footerView, null, false);
					listAdapter = new ContentListAdapter(getActivity(), R.layout.precious_item_layout, returnList);
					searchListView.setAdapter(listAdapter);
				}
				
				// An empty adapter after the response, for example when TotalCount is 0, hides the
				// list and shows the no-data text instead.
				if (listAdapter.isEmpty()) {
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}
				
				
				// Removes the loading footer once every server row is held. The footer is added
				// only when the adapter is created.
				if (totalCount <= listAdapter.getCount()) {
					searchListView.removeFooterView(footerView);
				}
				
				// Needed because rows went into returnList directly rather than through the
				// adapter's add methods.
				listAdapter.notifyDataSetChanged();
			}
			
			// Example: the request for page 3 fails, currentCount drops to 2, and the next draw of
			// the last row raises it back to 3.
			@Override
			public void onError(String message) {
				// The failed page is asked for again when the last row is drawn again.
				if (currentCount > 1) {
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
			
			// Unlike the two callbacks above, this one leaves currentCount unchanged and shows
			// errorMsg in an alert.
			@Override
			public void onFail(String errorMsg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				AppUtility.alert(getActivity(), "\uc54c\ub9bc", errorMsg, false);
				
			}
		});
		requestTask.execute();
	}

	
	/**
	 * Resets paging to the first page and empties the rows; before an adapter exists there is
	 * nothing to clear, because the first rows are added in the same response that creates it.
	 */
	public void init() {
		currentCount = 1;
		if (listAdapter != null && returnList != null) {
			// The adapter is cleared and notified so the list view drops the old rows before the
			// next response appends new ones.
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
			returnList.clear();
		}
	}
	
	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.attachFileBtn:
					// The tag holds the row position set in getView and indexes returnList, so it
					// refers to the row that was drawn only while the list has not been cleared
					// since.
					final int position = (int) v.getTag();
					PreciousListVO vo = returnList.get(position);
					String fileName = vo.getFileName();
					String fileType = vo.getFileFormat();
					String key = vo.getSeqNo();
					String title = vo.getTitle();
					String downUrl = vo.getDownLoadURL();
					String downUrlNew = vo.getDownLoadURLNew();
					String platformType = vo.getPlatFormType();
					String goodId = vo.getGoodsId();
					
					// The download starts only after WRITE_EXTERNAL_STORAGE is granted; on denial
					// nothing happens here beyond the library's denied message.
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							HomepageFileManager.downFile(getActivity(), fileName, fileType, platformType, downUrl, downUrlNew, goodId, key, title, "PRECIOUS_CONTENT");
						}
						
						@Override
						public void onPermissionDenied(List<String> deniedPermissions) {

						}
					};
					
					TedPermission.with(getActivity())
							.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							.setPermissionListener(permissionListener)
							.setDeniedMessage("\ucee8\ud150\uce20 \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc704\ud574\uc11c\ub294 \uc800\uc7a5\uacf5\uac04 \uad8c\ud55c\uc744 \ud5c8\uc6a9 \ud574 \uc8fc\uc154\uc57c \ud569\ub2c8\ub2e4.")
							.check();
					
					break;
				case R.id.commonSearchBtn:
					// A search button press restarts from page 1 with the current spinner values.
					init();
					searchProcess();
					break;
			}
		}
	};
	
	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.spinner1:
					// Example: position 0 gives "ALL" and position 3 gives "0003". A selection
					// only resets paging and rows; the new filter is sent by the next
					// searchProcess call, such as the one from the search button.
					searchType = (position == 0) ? "ALL" : "000" + position;
					init();
					break;
				case R.id.spinner2:
					// The language parameter is the raw position, so position 2 sends "2".
					language = String.valueOf(position);
					init();
					break;
			}
		}
		
		@Override
		public void onNothingSelected(final AdapterView<?> parent) {
		}
	};
}
