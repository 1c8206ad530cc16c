/*
 * Loads a paged list of foreign judicial news as JSON from the homepage server and appends each
 * page to returnList, which is also the adapter's backing list. When the last loaded row is drawn,
 * the adapter raises currentCount and requests the next page, while totalCount and requestTask
 * keep extra loads from starting. A new search from the keyboard or the button first calls init()
 * to restart at page 1 with an empty list, then calls searchProcess(). A row tap opens the detail
 * page in ListDetailWebActivity. The attachment button asks for storage permission and then hands
 * the file fields to HomepageFileManager.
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
import eco.app.courtlib.v2.publication.vo.ForeignNewsVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 해외사법소식 목록: 키워드 검색, 페이지 단위 목록, 상세보기, 첨부파일 다운로드.
 */
public class ForeignNewsFragment extends Fragment {

	private Context context = null;
	private ListView searchListView = null;
	private EditText commonEditText = null;
	private View footerView = null;
	private TextView noData = null;
	private TextView searchCount = null;
	/**
	 * The adapter is built on this same list, so adding to it or clearing it changes what the
	 * ListView shows once notifyDataSetChanged runs.
	 */
	private final ArrayList<ForeignNewsVO> returnList = new ArrayList<>();
	private ContentListAdapter listAdapter = null;
	/**
	 * The page number sent to the server. It starts at 1 and goes up by one each time the adapter
	 * asks for the next page.
	 */
	private int currentCount = 1;
	/**
	 * Rows asked for per request. For example, page 3 is sent as currentCount=3&pageCount=10.
	 */
	private final int pageCount = 10;
	/**
	 * The server's TotalCount. Comparing it with returnList.size() decides whether the footer
	 * stays and whether another page is fetched.
	 */
	private int totalCount = 0;
	/**
	 * Empty at first, so the load made in onCreateView asks for the list with no keyword.
	 */
	private String searchKeyword = "";

	/**
	 * The most recent request. The adapter checks isRunning() on it so only one page load runs at
	 * a time, and cancelling the progress dialog cancels it.
	 */
	private DataRequestAsyncTask requestTask = null;
	private CustomProgressDialog progressDialog = null;

	public ForeignNewsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.fragment_lib_publication, container, false);
		searchListView = (ListView) view.findViewById(R.id.commonList);
		commonEditText = (EditText) view.findViewById(R.id.commonSearchEditText);
		noData = (TextView) view.findViewById(R.id.textNoData);
		searchCount = (TextView) view.findViewById(R.id.searchCount);
		// The footer is shown under the list while more pages remain. It is added only when the
		// adapter is first created.
		footerView = inflater.inflate(R.layout.list_footer, null);

		commonEditText.setOnEditorActionListener(onEditorAction);
		view.findViewById(R.id.commonSearchBtn).setOnClickListener(onClick);
		searchListView.setOnItemClickListener(onItemClick);

		// Shown once for the first load. It is cancellable, and the listener below stops the
		// running request when it is cancelled.
		progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});

		// The first page loads straight away, with the empty keyword.
		searchProcess();

		return view;
	}

	/* 자료검색 */
	private void searchProcess() {
		AppUtility.hideKeyboard(getActivity(), commonEditText);

		StringBuffer urlSb = new StringBuffer();
		urlSb.append(getString(R.string.url_home));
		urlSb.append(getString(R.string.url_foreign_news));
		try {
			// The keyword is encoded as EUC-KR. If that encoding is unsupported, the exception is
			// only logged and no searchKeyword parameter is added.
			urlSb.append("?searchKeyword=" + URLEncoder.encode(searchKeyword, "euc-kr"));
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		urlSb.append("&currentCount=" + currentCount);
		urlSb.append("&pageCount=" + pageCount);
		urlSb.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		urlSb.append("&deviceType=001");

		requestTask = new DataRequestAsyncTask(urlSb.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject responseJSON) {
				progressDialog.dismiss();
				try {
					// TotalCount is read again on each page, so it follows the server's latest
					// count.
					totalCount = Integer.parseInt(responseJSON.getString("TotalCount"));
					JSONArray jsonArr = responseJSON.getJSONArray("ContentsList");
					// Rows are appended in response order, so each page lands after the pages
					// already loaded.
					for (int i = 0; i < jsonArr.length(); i++) {
						ForeignNewsVO vo = new ForeignNewsVO();

						JSONObject obj = jsonArr.getJSONObject(i);
						vo.setDownLoadURL(obj.getString("DownLoadURL"));
						vo.setTitle(obj.getString("Title"));
						vo.setSeqNo(obj.getString("SeqNo"));
						vo.setInputDate(obj.getString("InputDate"));
						vo.setClickCount(obj.getString("ClickCount"));
						vo.setFileName(obj.getString("FileName"));
						// Only the value Y, in any letter case, marks a row as downloadable.
						vo.setIsDownLoadYn(obj.getString("IsDownLoadYn").equalsIgnoreCase("Y"));
						vo.setFileFormat(obj.getString("FileFormat"));
						vo.setDetailURL(obj.getString("DetailURL"));
						vo.setRowNumber(obj.getString("RowNumber"));
						vo.setDownloadURLNew(obj.getString("DownLoadURLNew"));
						// IsNewContentsYn may be missing from a row; in that case the row is
						// treated as not new.
						if (obj.has("IsNewContentsYn")) {
							vo.setIsNew(obj.getString("IsNewContentsYn").equalsIgnoreCase("Y"));
						} else {
							vo.setIsNew(false);
						}

						returnList.add(vo);
					}

					searchCount.setText("검색건수 : " + responseJSON.getString("TotalCount") + "건");
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// The adapter exists only after the first successful response. The footer is added
				// as non-selectable before the adapter is set.
				if (listAdapter == null) {
					searchListView.addFooterView(footerView, null, false);
					listAdapter = new ContentListAdapter(getActivity(), R.layout.lib_publication_item_layout, returnList);
					searchListView.setAdapter(listAdapter);
				}

				// Example: with totalCount 23, after pages of 10, 10 and 3 rows the list holds 23
				// rows, so the footer is removed.
				if (returnList.size() >= totalCount) {
					searchListView.removeFooterView(footerView);
				}

				// 자료가 없을시 경고글 표시
				if (listAdapter.isEmpty()) {
					noData.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}

				listAdapter.notifyDataSetChanged();
			}

			// onError and onNetworkError only close the dialog and show no message. Only onFail
			// below alerts the user.
			@Override
			public void onError(String error) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onNetworkError() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFail(String errorMSG) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				AppUtility.alert(getActivity(), "알림", errorMSG, false);
			}
		});
		requestTask.execute();
	}

	/**
	 * Binds ForeignNewsVO rows to list items. It also drives paging, because drawing the last row
	 * starts the next request.
	 */
	private class ContentListAdapter extends ArrayAdapter<ForeignNewsVO> {

		private final ArrayList<ForeignNewsVO> item;
		private final int res;

		public ContentListAdapter(Context context, int resource, ArrayList<ForeignNewsVO> objects) {
			super(context, resource, objects);
			this.item = objects;
			this.res = resource;
		}

		public class ListViewHolder {
			TextView lNum;
			TextView title;
			TextView iDate;
			TextView cCount;
			LinearLayout flayout;
			ImageButton fBtn;
			ImageView nIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListViewHolder holder;

			// A recycled row keeps its ListViewHolder in the tag, so findViewById runs only when a
			// new row view is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(res, parent, false);

				holder = new ListViewHolder();
				holder.lNum = (TextView) convertView.findViewById(R.id.listNumber);
				holder.title = (TextView) convertView.findViewById(R.id.listTitle);
				holder.iDate = (TextView) convertView.findViewById(R.id.sub1);
				holder.cCount = (TextView) convertView.findViewById(R.id.sub2);
				holder.flayout = (LinearLayout) convertView.findViewById(R.id.itemIcon);
				holder.fBtn = (ImageButton) convertView.findViewById(R.id.attachFileBtn);
				holder.nIcon = (ImageView) convertView.findViewById(R.id.iconNew);

				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			ForeignNewsVO vo = getItem(position);
			holder.lNum.setText(vo.getRowNumber());
			holder.title.setText(vo.getTitle());
			holder.iDate.setText(vo.getInputDate());
			holder.cCount.setText("조회 " + vo.getClickCount());
			holder.nIcon.setVisibility(vo.isNew() ? View.VISIBLE : View.GONE);
			// INVISIBLE, unlike GONE, keeps the icon's space, so rows without a file keep the same
			// layout.
			holder.flayout.setVisibility(vo.isDownLoadYn() ? View.VISIBLE : View.INVISIBLE);
			holder.fBtn.setOnClickListener(onClick);
			// The row position travels in the button tag. onClick uses it as an index into
			// returnList, the same list the adapter shows.
			holder.fBtn.setTag(position);

			// 마지막 항목이 보이면 다음 페이지 요청
			if (totalCount > item.size() && position == item.size() - 1 && !requestTask.isRunning()) {
				currentCount++;
				searchProcess();
			}

			return convertView;
		}
	}

	/* 첫 페이지부터 다시 검색 */
	private void init() {
		// Resets paging to the first page and empties the shared list. totalCount is left as it is
		// until the next response replaces it.
		currentCount = 1;
		returnList.clear();

		if (listAdapter != null) {
			// The footer may have been removed after the last page, so it is added back for the
			// new search.
			if (searchListView.getFooterViewsCount() == 0) {
				searchListView.addFooterView(footerView, null, false);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A search action counts only on key-down or with no key event. IME_NULL, DONE, NONE
			// and NEXT start a search whatever the event.
			if (((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEARCH) ||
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
			if (id == R.id.commonSearchBtn) {
				searchKeyword = commonEditText.getText().toString();
				init();
				searchProcess();
			} else if (id == R.id.attachFileBtn) {
				// The position stored in the button tag picks the row from returnList.
				final ForeignNewsVO vo = returnList.get((Integer) v.getTag());

				// The download starts only after storage permission is granted. On refusal nothing
				// happens apart from the denied message.
				TedPermission.with(getActivity())
						.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.setPermissionListener(new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								HomepageFileManager.downFile(getActivity(), vo.getFileName(), vo.getFileFormat(), null,
										vo.getDownLoadURL(), vo.getDownloadURLNew(), null, vo.getSeqNo(), vo.getTitle(),
										"FOREIGN_JURIS");
							}

							@Override
							public void onPermissionDenied(List<String> deniedPermissions) {

							}
						})
						.setDeniedMessage("컨텐츠 다운로드를 위해서는 저장공간 권한을 허용 해 주셔야 합니다.")
						.check();
			}
		}
	};

	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the list's adapter. The footer was added as non-selectable.
			ForeignNewsVO vo = (ForeignNewsVO) parent.getAdapter().getItem(position);
			// A row with a null or blank detail URL does nothing when tapped.
			if (vo.getDetailURL() == null || vo.getDetailURL().trim().length() == 0) {
				return;
			}

			Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
			intent.putExtra("url", vo.getDetailURL());
			intent.putExtra("title", getString(R.string.activity_title_foreign_news));
			intent.putExtra("detailTitle", vo.getTitle());
			intent.putExtra("menuId", "FOREIGN_JURIS");
			startActivity(intent);
		}
	};
}
