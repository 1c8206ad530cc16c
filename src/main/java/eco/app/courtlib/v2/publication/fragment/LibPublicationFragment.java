/*
 * Shows a searchable, page-by-page list of publications fetched as JSON from the homepage server,
 * and lets a row open its detail page or download its file. A search from the edit box or the
 * button resets paging through init and calls searchProcess, which builds a GET URL and runs a
 * DataRequestAsyncTask whose listener appends the parsed rows to returnList. The adapter wraps
 * that same list, so each response only needs notifyDataSetChanged. The adapter's getView asks for
 * the next page once the last loaded row is drawn and totalCount says more remain. currentCount,
 * totalCount and requestTask are shared by the listener and the adapter, so that only one request
 * runs at a time.
 */
package eco.app.courtlib.v2.publication.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.publication.vo.LibPublicationVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibPublicationFragment extends Fragment {

	private Context context = null;
	private ListView searchListView = null;
	private EditText commonEditText = null;
	private ImageButton commonSearchBtn = null;
	private View footerView = null;
	private TextView noData = null;
	private TextView searchCount = null;
	/**
	 * Backs the adapter directly: rows from each page are appended here, and the adapter built on
	 * this list sees them after notifyDataSetChanged. init empties it for a new search.
	 */
	private final ArrayList<LibPublicationVO> returnList = new ArrayList<>();
	private ArrayAdapter<LibPublicationVO> listAdapter = null;
	/**
	 * Page number sent to the server, starting at 1. getView raises it by one before each
	 * next-page request, and the error callbacks lower it again when that request fails.
	 */
	private int currentCount = 1;
	/**
	 * Rows asked for per request. With 25 matches, the list holds 10, 20 and then 25 rows after
	 * pages 1, 2 and 3.
	 */
	private final int pageCount = 10;
	/**
	 * Total matches reported by the last response. It is compared with the rows loaded to decide
	 * whether to fetch more and whether to keep the footer.
	 */
	private int totalCount = 0;
	private String searchKeyword = "";
	private String url = "";

	/**
	 * The request in flight. It is cancelled before a new one starts and when the progress dialog
	 * is cancelled.
	 */
	private DataRequestAsyncTask requestTask = null;
	private CustomProgressDialog progressDialog = null;

	public LibPublicationFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The application context is kept for the adapter, which inflates its rows from it.
		context = getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.fragment_lib_publication, container, false);
		searchListView = (ListView) view.findViewById(R.id.commonList);
		commonEditText = (EditText) view.findViewById(R.id.commonSearchEditText);
		commonSearchBtn = (ImageButton) view.findViewById(R.id.commonSearchBtn);
		noData = (TextView) view.findViewById(R.id.textNoData);
		footerView = inflater.inflate(R.layout.list_footer, null);

		commonEditText.setOnEditorActionListener(onEditorAction);
		searchCount = (TextView) view.findViewById(R.id.searchCount);
		searchListView.setOnItemClickListener(onItemClick);
		commonSearchBtn.setOnClickListener(onClick);

		// The dialog is shown only here, for the first page; later page requests run without it,
		// and each outcome dismisses it.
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

		return view;
	}

	/* 자료검색 */
	private void searchProcess() {
		AppUtility.hideKeyboard(getActivity(), commonEditText);

		// The URL is the homepage base plus the search path, with the keyword encoded as euc-kr
		// and the page, page size, device id and a fixed device type appended.
		StringBuffer urlSb = new StringBuffer();
		urlSb.append(getString(R.string.url_home));
		urlSb.append(getString(R.string.url_lib_publication_search));

		try {
			urlSb.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		urlSb.append("&currentCount=" + currentCount);
		urlSb.append("&pageCount=" + pageCount);
		urlSb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		urlSb.append("&deviceType=001");

		// An earlier request still running is cancelled, so its rows never reach the new list.
		if (this.requestTask != null) {
			this.requestTask.cancel(true);
		}
		this.requestTask = new DataRequestAsyncTask(urlSb.toString(), "GET");
		this.requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject responseJSON) {
				progressDialog.dismiss();
				try {
					// TotalCount arrives as a string and is parsed first, so it is kept even if a
					// later row fails to parse.
					totalCount = Integer.parseInt(responseJSON.getString("TotalCount"));
					JSONArray jsonArr = responseJSON.getJSONArray("ContentsList");
					// Every field except IsNewContentsYn and PopupOpenYn must be present. A
					// missing one throws JSONException, which ends the loop: rows added before it
					// stay in the list and the rest of the page is dropped.
					for (int i = 0; i < jsonArr.length(); i++) {
						LibPublicationVO vo = new LibPublicationVO();

						JSONObject obj = jsonArr.getJSONObject(i);
						vo.setTitle(obj.getString("Title"));
						vo.setVolName(obj.getString("VolName"));
						vo.setPubDate(obj.getString("PubDate"));
						vo.setSeqNo(obj.getString("SeqNo"));
						vo.setFileName(obj.getString("FileName"));
						// The Y/N flags compare case-insensitively, and any value other than Y
						// counts as false.
						vo.setIsDownLoadUseYn(obj.getString("IsDownLoadUseYn").equalsIgnoreCase("Y"));
						vo.setDownLoadURL(obj.getString("DownLoadURL"));
						vo.setPubNameSort(obj.getString("PubNameSort"));
						vo.setFileFormat(obj.getString("FileFormat"));
						vo.setDetailURL(obj.getString("DetailURL"));
						vo.setRowNumber(obj.getString("RowNumber"));
						vo.setDownLoadURLNew(obj.getString("DownLoadURLNew"));

						if (obj.has("IsNewContentsYn")) {
							vo.setIsNew(obj.getString("IsNewContentsYn").equalsIgnoreCase("Y"));
						} else {
							vo.setIsNew(false);
						}

						if (obj.has("PopupOpenYn")) {
							vo.setPopupOpenYn(obj.getString("PopupOpenYn").equalsIgnoreCase("Y"));
						} else {
							vo.setPopupOpenYn(false);
						}

						returnList.add(vo);

					}

					// The count label uses the raw TotalCount text from the response.
					String count = "검색건수 : " + responseJSON.getString("TotalCount") + "건";
					searchCount.setText(count);

				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// The adapter and footer are set up only on the view's first response, and the
				// footer is added before setAdapter. Later pages only append to returnList.
				if (listAdapter == null) {
					searchListView.addFooterView(footerView, null, false);
					listAdapter = new ContentListAdapter<>(getActivity(), R.layout.lib_publication_item_layout, returnList);
					searchListView.setAdapter(listAdapter);
				}

				// 자료가 없을시 경고글 표시
				if (listAdapter.isEmpty()) {
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}

				// 모든 자료를 불러오면 footer 제거
				if (totalCount <= listAdapter.getCount()) {
					searchListView.removeFooterView(footerView);
				}

				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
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

			@Override
			public void onFail(String errorMSG) {
				// Unlike the two error paths, a failure reported by the server leaves currentCount
				// as it is and shows the server's message in an alert.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				AppUtility.alert(getActivity(), "알림", errorMSG, false);
			}
		});
		this.requestTask.execute();
	}

	/**
	 * Draws each LibPublicationVO row and drives paging. item is the same list as returnList, so
	 * the size checks here see rows added by later responses.
	 */
	private class ContentListAdapter<T> extends ArrayAdapter {

		private final ArrayList<T> item;
		private final int res;

		public ContentListAdapter(Context context, int resource, ArrayList<T> objects) {
			super(context, resource, objects);
			this.item = objects;
			this.res = resource;
		}

		@Override
		public LibPublicationVO getItem(int position) {
			// The cast is needed because the superclass is raw, while the list only ever holds
			// LibPublicationVO objects.
			return (LibPublicationVO) this.item.get(position);
		}

		/**
		 * Caches each row's views, found once per inflated row and stored in the row's tag.
		 */
		public class ListViewHolder {
			TextView lNum;
			TextView title;
			TextView vName;
			TextView pDate;
			ImageView iLine;
			LinearLayout flayout;
			ImageButton fBtn;
			ImageView nIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListViewHolder holder;

			// Rows are reused through convertView, and a new one is inflated only when there is
			// none to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(res, parent, false);

				holder = new ListViewHolder();
				holder.lNum = (TextView) convertView.findViewById(R.id.listNumber);
				holder.title = (TextView) convertView.findViewById(R.id.listTitle);
				holder.vName = (TextView) convertView.findViewById(R.id.sub1);
				holder.pDate = (TextView) convertView.findViewById(R.id.sub2);
				holder.iLine = (ImageView) convertView.findViewById(R.id.itemVerticalLine);
				holder.flayout = (LinearLayout) convertView.findViewById(R.id.itemIcon);
				holder.fBtn = (ImageButton) convertView.findViewById(R.id.attachFileBtn);
				holder.nIcon = (ImageView) convertView.findViewById(R.id.iconNew);

				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			holder.lNum.setText(getItem(position).getRowNumber());
			holder.title.setText(getItem(position).getTitle());
			holder.vName.setText(getItem(position).getVolName());
			holder.pDate.setText(getItem(position).getPubDate());

			// Each branch sets visibility and, below, the image too, since a recycled row keeps
			// whatever the previous row set.
			if (getItem(position).isNew()) {
				holder.nIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nIcon.setVisibility(View.GONE);
			}

			// The download flag is checked before the popup flag, so a row with both shows the
			// download icon. INVISIBLE keeps the icon's space in the layout.
			if (getItem(position).isDownLoadUseYn()) {
				holder.flayout.setVisibility(View.VISIBLE);
				holder.fBtn.setImageResource(R.drawable.inform_download);
			} else if (getItem(position).isPopupOpenYn()) {
				holder.flayout.setVisibility(View.VISIBLE);
				holder.fBtn.setImageResource(R.drawable.btn_not_service);
			} else {
				holder.flayout.setVisibility(View.INVISIBLE);
				holder.fBtn.setImageResource(R.drawable.inform_download);
			}

			if (item.size() > position) {
				// onClick reads the position from this tag to find the row in returnList.
				holder.fBtn.setOnClickListener(onClick);
				holder.fBtn.setTag(position);
			}

			// 마지막 항목이 보이면 다음 페이지 요청
			if (totalCount > item.size() && position == item.size() - 1) {
				if (!requestTask.isRunning()) {
					currentCount++;
					searchProcess();
				}
			}

			return convertView;
		}

	}

	/**
	 * Resets paging to page 1 and empties the rows before a new search. When no adapter exists
	 * yet, only the counter changes.
	 */
	public void init() {
		currentCount = 1;

		if (listAdapter != null) {
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
			returnList.clear();
		}
	}

	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A hardware Enter reports its key-down and then its key-up here: the key-up is taken
			// without a second search.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// Accepted actions are the search key (when it is not a key-up), hardware Enter
			// (IME_NULL), Done, None and Next; each reads the keyword, resets and searches. Any
			// other action returns false, so the editor handles it.
			if (
					((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEARCH) ||
					actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_NEXT) {

				searchKeyword = commonEditText.getText().toString();

				init();
				searchProcess();

				return true;
			}

			return false;
		}
	};

	private final View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The search button does the same as an accepted editor action.
			if (id == R.id.commonSearchBtn) {
				searchKeyword = commonEditText.getText().toString();
				init();
				searchProcess();

			} else if (id == R.id.attachFileBtn) {
				// getView stored the row index in the button's tag.
				final int position = (Integer) v.getTag();
				// Rows flagged for a popup only get a not-in-service alert and no download.
				if (returnList.get(position).isPopupOpenYn()) {
					AppUtility.alert(getActivity(), "알림", getString(R.string.msg_not_service_yet), false);
				} else {

					final String url = returnList.get(position).getDownLoadURL();
					final String urlNew = returnList.get(position).getDownLoadURLNew();
					final String fileType = returnList.get(position).getFileFormat();
					final String fileName = returnList.get(position).getFileName();
					final String key = returnList.get(position).getSeqNo();
					final String title = returnList.get(position).getTitle();

					// Storage write permission is requested first, and the download starts only
					// once it is granted. On denial nothing is done here; TedPermission shows the
					// message set below.
					TedPermission.with(getActivity())

							.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)


							.setPermissionListener(new PermissionListener() {
								@Override
								public void onPermissionGranted() {
									// The row's values were read into final locals before the
									// permission request, so this callback uses that row even if
									// returnList is cleared by a new search meanwhile.
									HomepageFileManager.downFile(
											getActivity(),
											fileName,
											fileType,
											null,
											url,
											urlNew,
											null,
											key,
											title,
											"COURT_PUBLICATION"
									);
								}

								@Override
								public void onPermissionDenied(List<String> deniedPermissions) {

								}
							})
							.setDeniedMessage("컨텐츠 다운로드를 위해서는 저장공간 권한을 허용 해 주셔야 합니다.")
							.check();


				}
			}
		}
	};

	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The detail URL is stored in the url field and passed, with a fixed title and menu
			// id, to ListDetailWebActivity. The footer was added as not selectable, so clicking it
			// never reaches here.
			url = ((LibPublicationVO)parent.getAdapter().getItem(position)).getDetailURL();

			Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", getString(R.string.activity_title_lib_publication));
			bundle.putString("menuId", "COURT_PUBLICATION");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
