/*
 * Builds the app's home screen: five summary sections (notices, communications, library
 * publications, new arrivals and a court list), a row of quick-menu tiles, and a keyword box that
 * opens the holdings search. onCreateView finds the views, wires the shared click and editor
 * listeners, and starts a chain of GET requests in which each section's success callback fills its
 * own LinearLayout and then starts the next request, in the order notice, communication,
 * publication, new arrival, court list. Only one DataRequestAsyncTask runs at a time, and the
 * requestTask field always holds the latest one, so onDestroyView can cancel whatever is in
 * flight. Tapping a row opens a detail web page, a file list or a file download, depending on the
 * section.
 */
package eco.app.courtlib.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.collection.fragment.CollectListFragment;
import eco.app.courtlib.v2.collection.vo.CollectListVO;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CourtFragmentManager;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.MenuEvent;
import eco.app.courtlib.v2.common.activity.CommonFileListActivity;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.community.fragment.NoticeListFragment;
import eco.app.courtlib.v2.community.vo.NoticeVO;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.judgement.vo.CommunicationVO;
import eco.app.courtlib.v2.judgement.vo.ScourtPointVO;
import eco.app.courtlib.v2.mymenu.vo.MenuVO;
import eco.app.courtlib.v2.publication.vo.LibPublicationVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment; the host activity must contain mainLogoBar, fragmentTitleBar and btnViewMenu,
 * because onResume and onCreateView look them up through getActivity().
 */
public class MainFragment extends Fragment {
	// 로딩 프로그레스.
	private CustomProgressDialog progressDialog;

	/**
	 * Containers that each request callback appends inflated rows and divider lines to; they start
	 * empty with every new view, so rows are only ever added, never replaced.
	 */
	private LinearLayout mainNewList;
	private LinearLayout mainNoticeList;
	private LinearLayout mainCommuList;
	private LinearLayout mainLibPubList;
	private LinearLayout mainScourtList;
	private ListView mainNewListView;
	private ListView mainPublicationListView;
	private ListView mainScourtListView;

	/**
	 * Section shortcut buttons; onClick forwards their view tag as a menu id to
	 * MenuEvent.menuBtnClick.
	 */
	private ImageButton menu1;
	private ImageButton menu2;
	private ImageButton menu3;
	private ImageButton menu4;

	/**
	 * "More" buttons for each section; noticeBtn is handled on its own, while the rest go through
	 * the same tag-based menu dispatch as menu1 to menu4.
	 */
	private ImageButton comMoreBtn;
	private ImageButton pubMoreBtn;
	private ImageButton newListMoreBtn;
	private ImageButton scourtMoreBtn;
	private ImageButton noticeMoreBtn;

	private EditText searchKeywordEditText;
	private ImageButton searchBtn;

	private TextView noData;

	private View footerView;

	private HorizontalScrollView horizontalScrollView;

	private LinearLayout quickMenu;

	/**
	 * The one task in the request chain that is currently running; each search method overwrites
	 * it before executing, so onDestroyView cancels only this one.
	 */
	private DataRequestAsyncTask requestTask = null;

	/**
	 * Singleton helper that quickMenuinit reads the user's saved quick-menu ids and menu details
	 * from; it must be assigned before quickMenuinit runs.
	 */
	private MenuDBHelper menuDBHelper;

	/**
	 * Every request asks for the first page, so the home screen only ever shows the newest items
	 * of each list.
	 */
	private final int currentCount = 1;

	/**
	 * Collects each NoticeVO built in the notice callback, in display order.
	 */
	private final ArrayList<NoticeVO> noticeArrayList = new ArrayList<>();

	/**
	 * Page size sent to the notice, communication, publication and new-arrival requests; fewer
	 * rows than this may be drawn, because the loops stop at AppEnvironment.MAIN_ITEM_COUNT.
	 */
	private final int pageCount = 10;
	private int totalCount = 0;

	private final Parcelable listState = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs every time this screen comes back to the front, so the logo bar is shown and the
	 * fragment title bar is hidden again after another screen changed them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().findViewById(R.id.mainLogoBar).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.fragmentTitleBar).setVisibility(View.GONE);
	}

	/**
	 * Cancelling here stops the running task before its callback can add rows to views that no
	 * longer belong to a visible fragment; tasks that have already finished are not touched.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (requestTask != null && requestTask.isRunning()) {
			requestTask.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated fresh on each call, so every view recreation reloads all sections
		// from the server.
		View fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
		horizontalScrollView = fragmentView.findViewById(R.id.quickScrollView);

		mainNoticeList = fragmentView.findViewById(R.id.mainNoticeList);
		mainCommuList = fragmentView.findViewById(R.id.mainComView);
		mainLibPubList = fragmentView.findViewById(R.id.mainPubView);
		mainNewList = fragmentView.findViewById(R.id.mainNewListView);
		mainScourtList = fragmentView.findViewById(R.id.mainScourtView);

		// The application context is used so that the singleton helper does not keep a reference
		// to this activity.
		menuDBHelper = MenuDBHelper.getInstance(getActivity().getApplicationContext());

		quickMenu = fragmentView.findViewById(R.id.quickMenu);

		searchBtn = fragmentView.findViewById(R.id.commonSearchBtn);
		searchKeywordEditText = fragmentView.findViewById(R.id.commonSearchEditText);

		footerView = inflater.inflate(R.layout.list_footer, null);

		menu1 = fragmentView.findViewById(R.id.mainComBtn);
		menu2 = fragmentView.findViewById(R.id.mainPublicationBtn);
		menu3 = fragmentView.findViewById(R.id.mainScourtBtn);
		menu4 = fragmentView.findViewById(R.id.mainNewBtn);
		noticeMoreBtn = fragmentView.findViewById(R.id.noticeBtn);
		comMoreBtn = fragmentView.findViewById(R.id.comBtn);
		pubMoreBtn = fragmentView.findViewById(R.id.pubBtn);
		newListMoreBtn = fragmentView.findViewById(R.id.newListBtn);
		scourtMoreBtn = fragmentView.findViewById(R.id.scourtBtn);

		noData = fragmentView.findViewById(R.id.noDataText);

		// All shortcut, "more" and search buttons share the single onClick listener, which
		// branches on the view id.
		menu1.setOnClickListener(onClick);
		menu2.setOnClickListener(onClick);
		menu3.setOnClickListener(onClick);
		menu4.setOnClickListener(onClick);

		noticeMoreBtn.setOnClickListener(onClick);
		comMoreBtn.setOnClickListener(onClick);
		pubMoreBtn.setOnClickListener(onClick);
		newListMoreBtn.setOnClickListener(onClick);
		scourtMoreBtn.setOnClickListener(onClick);
		searchBtn.setOnClickListener(onClick);

		// Keyboard actions in the search box go to onEditAction, which opens the same result
		// screen as the search button but with different option values.
		searchKeywordEditText.setOnEditorActionListener(onEditAction);

		fragmentView.findViewById(R.id.testBtn).setVisibility(View.GONE);

		NoticeVO noticeVO = new NoticeVO();

		// Starts the request chain; only the first request starts here, and the callbacks start
		// the rest, so each section fills in after the one before it.
		searchProcess();
		// Built synchronously from the local database, so the quick menu appears before any
		// network result arrives.
		quickMenuinit(inflater, container, quickMenu);

		// Clears the selected state of the host's menu button when the home screen is shown.
		getActivity().findViewById(R.id.btnViewMenu).setSelected(false);
		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 공지사항 조회 후 이어서 다른 목록들을 차례로 조회
	 */
	private void searchProcess() {
		// Example: with url_home H and url_notice N, this builds H + N +
		// "?currentCount=1&pageCount=10"; unlike the later requests it sends no device parameters.
		StringBuffer requestUrl = new StringBuffer().append(getString(R.string.url_home)) // 문헌정보 URL
				.append(getString(R.string.url_notice)) // 리스트 조회
				.append("?currentCount=").append(currentCount) // 현재 카운트
				.append("&pageCount=").append(pageCount); // 페이지당 글 개수

		// Stored in the field first so that onDestroyView can cancel it while it runs.
		requestTask = new DataRequestAsyncTask(requestUrl.toString(), "GET");
		// The callbacks run after the response arrives; onSuccess fills the notice section and
		// then calls searchCommunication, while onFail and onError do nothing, so the chain stops
		// there and the later sections stay empty.
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject result) {
				boolean isAttach = true;
				try {
					// TotalCount arrives as a string and is parsed here; a non-numeric value
					// throws NumberFormatException, which the JSONException catch below does not
					// handle.
					totalCount = Integer.parseInt(result.getString("TotalCount"));

					JSONArray arr = result.getJSONArray("ContentsList");
					// Draws exactly MAIN_ITEM_COUNT rows; if ContentsList has fewer entries,
					// getJSONObject throws JSONException at the first missing index, the rows
					// already added stay, and the catch still lets the chain go on.
					for (int i = 0; i < AppEnvironment.MAIN_ITEM_COUNT; i++) {
						NoticeVO noticeVO = new NoticeVO();
						JSONObject jO = arr.getJSONObject(i);
						noticeVO.setTitle(jO.getString("Title"));
						noticeVO.setDetailViewUrl(jO.getString("DetailVeiwLink"));
						noticeVO.setPriority(jO.getString("Priority"));
						noticeVO.setFileName(jO.getString("FileName"));
						noticeVO.setSeq(jO.getString("SeqNo"));
						noticeVO.setFileType(jO.getString("FileFormat"));
						// The download flag matches only an exact "Y"; for example "y" gives
						// false, while the new-item flag below ignores case.
						isAttach = jO.getString("IsDownLoadYn").equals("Y") ? true : false;
						noticeVO.setAttach(isAttach);
						noticeVO.setReadCount(jO.getString("ClickCount"));
						noticeVO.setDownloadUrl(jO.getString("DownLoadURL"));
						noticeVO.setRegistDate(jO.getString("InputDate"));

						// IsNewContentsYn is optional and defaults to false, but every other key
						// read here is required, and a missing one ends the loop through
						// JSONException.
						if (jO.has("IsNewContentsYn")) {
							noticeVO.setIsNew(jO.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						} else {
							noticeVO.setIsNew(false);
						}

						// The same row layout is used by all five sections; the noticeDate text
						// view shows a different second-line value in each of them.
						View viewItem = getActivity().getLayoutInflater().inflate(R.layout.main_notice_content_layout, null);
						View lineItem = getActivity().getLayoutInflater().inflate(R.layout.horizontal_line, null);
						// Only the detail URL is kept on the row, which is all the click handler
						// needs.
						viewItem.setTag(noticeVO.getDetailViewUrl());

						viewItem.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// The tag set above is read back from the clicked view rather than
								// captured from the loop, so each row opens its own URL.
								String detailUrl = (String) v.getTag();

								Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", detailUrl);
								bundle.putString("title", getString(R.string.activity_title_notice));
								bundle.putString("menuId", "NOTICE");

								intent.putExtras(bundle);

								startActivity(intent);

							}
						});

						((TextView) viewItem.findViewById(R.id.noticeTitle)).setText(noticeVO.getTitle());
						((TextView) viewItem.findViewById(R.id.noticeDate)).setText(noticeVO.getRegistDate());

						if (noticeVO.isNew()) {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.VISIBLE);
						} else {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.GONE);
						}

						// Each row is followed by a divider line, so the layout holds two children
						// per item.
						mainNoticeList.addView(viewItem);
						mainNoticeList.addView(lineItem);

						noticeArrayList.add(noticeVO);
					}
				} catch (JSONException e) {
					// Parse failures are only logged; whatever rows were added before the failure
					// remain on screen.
					AppUtility.Log.d("exception", e.getMessage());
				}

				// Called after both success and parse failure, so the next section always loads
				// once this request has succeeded at the HTTP level.
				searchCommunication();

			}

			@Override
			public void onFail(String errorMessage) {

			}

			@Override
			public void onError(String errorMessage) {

			}

			// A network failure shows an alert and does not call the next search, so later
			// sections are not loaded.
			@Override
			public void onNetworkError() {
				AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, false);
			}
		});
		requestTask.execute();
	}

	private void searchCommunication() {
		// Same paging as the notice request, plus deviceNumber from AppUtility.getHomepageDeviceId
		// and a fixed deviceType of 001, which the remaining three requests also send.
		StringBuffer requestUrl = new StringBuffer().append(getString(R.string.url_home)) // 문헌정보 URL
				.append(getString(R.string.url_communication_list)) // 리스트 조회
				.append("?currentCount=").append(currentCount) // 현재 카운트
				.append("&pageCount=").append(pageCount) // 페이지당 글 개수
				.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())).append("&deviceType=001");

		// Replaces the finished notice task in the field, so cancellation now targets this
		// request.
		requestTask = new DataRequestAsyncTask(requestUrl.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {

					JSONArray arr = result.getJSONArray("ContentsList");
					// Same fixed-count loop and failure behaviour as the notice section; the rows
					// are added to mainCommuList.
					for (int i = 0; i < AppEnvironment.MAIN_ITEM_COUNT; i++) {
						CommunicationVO communicationVO = new CommunicationVO();

						JSONObject jO = arr.getJSONObject(i);
						// SeqNo becomes the key used to open the file list, while RowNumber is
						// stored separately as the seq.
						communicationVO.setKey(jO.getString("SeqNo"));
						communicationVO.setSeq(jO.getString("RowNumber"));
						communicationVO.setTitle(jO.getString("Title"));
						communicationVO.setVolumn(jO.getString("HoNumber"));
						communicationVO.setPrecedentCount(jO.getString("PanNumber"));
						communicationVO.setPublishDate(jO.getString("PubDate"));
						communicationVO.setReadCount(jO.getString("ClickCount"));
						communicationVO.setFileName(jO.getString("FileName"));
						communicationVO.setFileType(jO.getString("FileFormat"));
						communicationVO.setDownloadUrl(jO.getString("DownLoadURL"));
						communicationVO.setDownloadurlNew(jO.getString("DownLoadURLNew"));

						if (jO.has("IsNewContentsYn")) {
							communicationVO.setIsNew(jO.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						} else {
							communicationVO.setIsNew(false);
						}

						View viewItem = getActivity().getLayoutInflater().inflate(R.layout.main_notice_content_layout, null);
						View lineItem = getActivity().getLayoutInflater().inflate(R.layout.horizontal_line, null);
						// The whole VO is stored on the row so that the click handler can read
						// both its key and its title.
						viewItem.setTag(communicationVO);

						viewItem.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// The file list screen is opened with the item's key as "seq", its
								// title as "detailTitle" and the menu id COMMUNICATION.
								CommunicationVO vo = (CommunicationVO) v.getTag();
								String seq = vo.getKey();

								Intent intent = new Intent(getActivity(), CommonFileListActivity.class);
								intent.putExtra("seq", seq);
								intent.putExtra("title", getString(R.string.activity_title_communicate));
								intent.putExtra("detailTitle", ((CommunicationVO) v.getTag()).getTitle());
								intent.putExtra("menuId", "COMMUNICATION");
								startActivity(intent);
							}
						});

						((TextView) viewItem.findViewById(R.id.noticeTitle)).setText(communicationVO.getTitle());
						((TextView) viewItem.findViewById(R.id.noticeDate)).setText(communicationVO.getPublishDate());

						if (communicationVO.isNew()) {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.VISIBLE);
						} else {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.GONE);
						}

						mainCommuList.addView(viewItem);
						mainCommuList.addView(lineItem);

					}
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// Runs after success or a parse failure; onFail and onError below are empty, so
				// those outcomes end the chain.
				searchLibPulication();

			}

			@Override
			public void onFail(String errorMessage) {

			}

			@Override
			public void onError(String errorMessage) {

			}

			@Override
			public void onNetworkError() {
				AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, false);
			}
		});
		requestTask.execute();
	}

	private void searchLibPulication() {
		// Example: H + url_lib_publication_search +
		// "?searchKeyword=&currentCount=1&pageCount=10&deviceNumber=…&deviceType=001"; the empty
		// keyword asks for an unfiltered list.
		StringBuffer requestUrl = new StringBuffer().append(getString(R.string.url_home)) // 문헌정보 URL
				.append(getString(R.string.url_lib_publication_search)).append("?searchKeyword=") // 문헌 정보 키워드
				.append("&currentCount=").append(currentCount) // 현재 카운트
				.append("&pageCount=").append(pageCount) // 페이지당 글 개수
				.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())).append("&deviceType=001");

		requestTask = new DataRequestAsyncTask(requestUrl.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {

					JSONArray arr = result.getJSONArray("ContentsList");
					// Fills mainLibPubList; each row shows the title with VolName as its second
					// line.
					for (int i = 0; i < AppEnvironment.MAIN_ITEM_COUNT; i++) {
						LibPublicationVO libPublicationVO = new LibPublicationVO();

						JSONObject jO = arr.getJSONObject(i);
						libPublicationVO.setTitle(jO.getString("Title"));
						libPublicationVO.setVolName(jO.getString("VolName"));
						libPublicationVO.setPubDate(jO.getString("PubDate"));
						libPublicationVO.setSeqNo(jO.getString("SeqNo"));
						libPublicationVO.setFileName(jO.getString("FileName"));
						// Unlike the notice flag, the download-use flag here is compared ignoring
						// case.
						libPublicationVO.setIsDownLoadUseYn(jO.getString("IsDownLoadUseYn").equalsIgnoreCase("Y") ? true : false);
						libPublicationVO.setDownLoadURL(jO.getString("DownLoadURL"));
						libPublicationVO.setPubNameSort(jO.getString("PubNameSort"));
						libPublicationVO.setFileFormat(jO.getString("FileFormat"));
						libPublicationVO.setDetailURL(jO.getString("DetailURL"));
						libPublicationVO.setRowNumber(jO.getString("RowNumber"));

						if (jO.has("IsNewContentsYn")) {
							libPublicationVO.setIsNew(jO.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						} else {
							libPublicationVO.setIsNew(false);
						}

						View viewItem = getActivity().getLayoutInflater().inflate(R.layout.main_notice_content_layout, null);
						View lineItem = getActivity().getLayoutInflater().inflate(R.layout.horizontal_line, null);
						viewItem.setTag(libPublicationVO);

						// Opens the DetailURL of the tapped publication in the web detail screen
						// with the menu id COURT_PUBLICATION.
						viewItem.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								String detailUrl = ((LibPublicationVO) v.getTag()).getDetailURL();

								Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", detailUrl);
								bundle.putString("title", getString(R.string.activity_title_lib_publication));
								bundle.putString("menuId", "COURT_PUBLICATION");
								intent.putExtras(bundle);
								startActivity(intent);

							}
						});

						((TextView) viewItem.findViewById(R.id.noticeTitle)).setText(libPublicationVO.getTitle());
						((TextView) viewItem.findViewById(R.id.noticeDate)).setText(libPublicationVO.getVolName());

						if (libPublicationVO.isNew()) {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.VISIBLE);
						} else {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.GONE);
						}

						mainLibPubList.addView(viewItem);
						mainLibPubList.addView(lineItem);

					}
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// Continues the chain with the new-arrival request after success or a parse
				// failure.
				searchNewList();

			}

			@Override
			public void onFail(String errorMessage) {

			}

			@Override
			public void onError(String errorMessage) {

			}

			@Override
			public void onNetworkError() {
				AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, false);
			}
		});
		requestTask.execute();
	}

	private void searchNewList() {
		// Year range, language and collection are sent empty and firstSearch is Y, so the request
		// carries no filters beyond paging and device parameters.
		StringBuffer requestUrl = new StringBuffer().append(getString(R.string.url_home)) // 문헌정보 URL
				.append(getString(R.string.url_new_arrival)).append("?startPubyear=") // 시작 출판년도
				.append("&finishPubyear=") // 끝 출판년도
				.append("&currentCount=").append(currentCount) // 현재 카운트
				.append("&pageCount=").append(pageCount) // 페이지당 글 개수
				.append("&searchLang=")// 출판언어
				.append("&collection=")// 소장 / 기증 자료
				.append("&firstSearch=Y") // 처음 검색 여부

				.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())).append("&deviceType=001");

		// This is the only step whose onFail and onError also go on to the next request, so the
		// court list still loads when this one fails.
		requestTask = new DataRequestAsyncTask(requestUrl.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {

					JSONArray arr = result.getJSONArray("ContentsList");
					// Rows go into mainNewList and show the publication year as their second line.
					for (int i = 0; i < AppEnvironment.MAIN_ITEM_COUNT; i++) {
						CollectListVO dataVO = new CollectListVO();

						JSONObject jO = arr.getJSONObject(i);
						dataVO.setTitle(jO.getString("Title"));
						dataVO.setAuthor(jO.getString("Author"));
						dataVO.setPublisher(jO.getString("Publisher"));
						dataVO.setPubYear(jO.getString("PubYear"));
						dataVO.setCallno(jO.getString("CallNo"));
						dataVO.setPage(jO.getString("Page"));
						dataVO.setLangDesc(jO.getString("DataLangDesc"));
						dataVO.setContentType(jO.getString("DataTypeDesc"));
						dataVO.setDetailUrl(jO.getString("DetailURL"));

						if (jO.has("IsNewContentsYn")) {
							dataVO.setIsNew(jO.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						} else {
							dataVO.setIsNew(false);
						}

						View viewItem = getActivity().getLayoutInflater().inflate(R.layout.main_notice_content_layout, null);
						View lineItem = getActivity().getLayoutInflater().inflate(R.layout.horizontal_line, null);
						viewItem.setTag(dataVO);

						viewItem.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								CollectListVO dataVo = (CollectListVO) v.getTag();

								// A row with a null or blank DetailURL, for example "  ", ignores
								// taps instead of opening an empty page.
								if (dataVo.getDetailUrl() != null && dataVo.getDetailUrl().trim().length() > 0) {
									Intent intent = new Intent(getActivity(), ListDetailWebActivity.class);
									intent.putExtra("detailTitle", dataVo.getTitle());
									intent.putExtra("menuId", "NEW_ARRIVAL");
									intent.putExtra("title", getString(R.string.activity_title_new_arrival_detail));
									intent.putExtra("url", dataVo.getDetailUrl());
									startActivity(intent);
								}
							}
						});

						((TextView) viewItem.findViewById(R.id.noticeTitle)).setText(dataVO.getTitle());
						((TextView) viewItem.findViewById(R.id.noticeDate)).setText(dataVO.getPubYear());

						if (dataVO.isNew()) {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.VISIBLE);
						} else {
							viewItem.findViewById(R.id.iconNew).setVisibility(View.GONE);
						}

						mainNewList.addView(viewItem);
						mainNewList.addView(lineItem);

					}
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}

				// The court list is the last link; it is started here after success or a parse
				// failure, and below after onFail and onError.
				searchScourt();

			}

			@Override
			public void onFail(String errorMessage) {
				searchScourt();
			}

			@Override
			public void onError(String errorMessage) {
				searchScourt();
			}

			@Override
			public void onNetworkError() {
				AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, false);
			}
		});
		requestTask.execute();
	}

	private void searchScourt() {
		// Example: H + url_substance_list +
		// "?searchKeyword=&searchType=1&currentCount=1&pageCount=" + MAIN_ITEM_COUNT + device
		// parameters; this request asks for only as many items as the loop draws.
		StringBuffer requestUrl = new StringBuffer().append(getString(R.string.url_home)) // 문헌정보 URL
				.append(getString(R.string.url_substance_list)) // 리스트 조회
				.append("?searchKeyword=") // 검색어
				.append("&searchType=1") // 검색타입
				.append("&currentCount=").append(currentCount) // 현재 카운트
				.append("&pageCount=").append(AppEnvironment.MAIN_ITEM_COUNT) // 페이지당 글 개수
				.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity())).append("&deviceType=001");

		// Last task in the chain; its callbacks start no further request.
		requestTask = new DataRequestAsyncTask(requestUrl.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {

			@Override
			public void onSuccess(JSONObject result) {

				try {

					JSONArray arr = result.getJSONArray("ContentsList");
					// Fills mainScourtList; unlike the other sections, its rows never change the
					// visibility of the new-item icon, so the icon keeps its layout default.
					for (int i = 0; i < AppEnvironment.MAIN_ITEM_COUNT; i++) {
						ScourtPointVO scourtPointVo = new ScourtPointVO();
						JSONObject jO = arr.getJSONObject(i);
						scourtPointVo.setKey(jO.getString("SeqNo"));
						scourtPointVo.setSeq(jO.getString("RowNumber"));
						scourtPointVo.setPronounceDate(jO.getString("DeciDate"));
						scourtPointVo.setTitle(jO.getString("Title"));
						scourtPointVo.setFileName(jO.getString("FileName"));
						scourtPointVo.setFileType(jO.getString("FileFormat"));
						scourtPointVo.setDownUrl(jO.getString("DownLoadURL"));
						scourtPointVo.setReadCount(jO.getString("ClickCount"));

						if (jO.has("IsNewContentsYn")) {
							scourtPointVo.setIsNew(jO.getString("IsNewContentsYn").equalsIgnoreCase("Y") ? true : false);
						} else {
							scourtPointVo.setIsNew(false);
						}

						// DownLoadURLNew is optional and becomes an empty string when absent, so
						// downFile never receives null for it.
						if (jO.has("DownLoadURLNew")) {
							scourtPointVo.setDownUrlNew(jO.getString("DownLoadURLNew"));
						} else {
							scourtPointVo.setDownUrlNew("");
						}

						View viewItem = getActivity().getLayoutInflater().inflate(R.layout.main_notice_content_layout, null);
						View lineItem = getActivity().getLayoutInflater().inflate(R.layout.horizontal_line, null);
						viewItem.setTag(scourtPointVo);

						viewItem.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Declared final so that the permission callback below can use it
								// after the permission check finishes.
								final ScourtPointVO file = (ScourtPointVO) v.getTag();

								// Storage write permission is checked through TedPermission each
								// time a row is tapped; the download starts only in
								// onPermissionGranted, and the denied message string is shown by
								// the library when permission is refused.
								TedPermission.with(getActivity()).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).setPermissionListener(new PermissionListener() {
									@Override
									public void onPermissionGranted() {
										// Passes the file name, type, both download URLs, key and
										// title, with null in the fourth and seventh positions and
										// "SCOURT" as the menu identifier.
										HomepageFileManager.downFile(getActivity(), file.getFileName(), file.getFileType(), null, file.getDownUrl(),
												file.getDownUrlNew(), null, file.getKey(), file.getTitle(), "SCOURT");
									}

									// Nothing happens on refusal beyond the library's own denied
									// message.
									@Override
									public void onPermissionDenied(List<String> deniedPermissions) {

									}
								}).setDeniedMessage("\ucee8\ud150\uce20 \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc704\ud574\uc11c \uc800\uc7a5\uacf5\uac04 \uc811\uadfc \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.").check();

							}
						});

						((TextView) viewItem.findViewById(R.id.noticeTitle)).setText(scourtPointVo.getTitle());
						((TextView) viewItem.findViewById(R.id.noticeDate)).setText(scourtPointVo.getPronounceDate());

						mainScourtList.addView(viewItem);
						mainScourtList.addView(lineItem);
					}
				} catch (JSONException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
			}

			// Failures of the last request are ignored; there is no next step to skip.
			@Override
			public void onFail(String errorMessage) {

			}

			@Override
			public void onError(String errorMessage) {

			}

			@Override
			public void onNetworkError() {
				AppUtility.alert(getActivity(), R.string.msg_homepage_can_not_communication, false);
			}
		});
		requestTask.execute();
	}

	/**
	 * Adds one tile per saved menu id, in the order getMyMenu returns them, and then a fixed tile
	 * for adding quick menus; with an empty saved list only that last tile appears.
	 */
	private void quickMenuinit(LayoutInflater inflater, ViewGroup container, ViewGroup quickMenuView) {

		// Each id is resolved with getMenuById to get its icon name, title and menu id.
		ArrayList<String> menuIdList = menuDBHelper.getMyMenu();
		for (int i = 0; i < menuIdList.size(); i++) {
			MenuVO menuVO = menuDBHelper.getMenuById(menuIdList.get(i));
			View lineItem = inflater.inflate(R.layout.vertical_divider, null);

			// Inflated against the container for layout parameters but not attached, so it can be
			// added to quickMenuView by hand.
			LinearLayout viewItem = (LinearLayout) inflater.inflate(R.layout.main_quick_menu_layout, container, false);
			ImageView mainQuickIcon = viewItem.findViewById(R.id.mainQuickIcon);
			TextView mainQuickText = viewItem.findViewById(R.id.mainQuickText);

			// The icon is found by drawable resource name, so the name stored in the menu database
			// must match a drawable in the app.
			mainQuickIcon.setImageResource(AppUtility.getDrawableIdByName(menuVO.getMenuIcon(), getActivity().getApplicationContext()));
			mainQuickText.setText(menuVO.getMenuTitle());
			viewItem.setTag(menuVO.getMenuId());

			viewItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					MenuEvent.menuBtnClick(id, getActivity());
				}
			});
			// Only the tile is added; the divider inflated above is not placed in the layout.
			quickMenuView.addView(viewItem);
		}

		// 빠른메뉴 추가 화면으로 이동하는 버튼
		LinearLayout viewItem = (LinearLayout) inflater.inflate(R.layout.main_quick_menu_layout, container, false);
		// The closing tile uses the same layout as saved menus, so it scrolls with them in the
		// horizontal quick menu.
		ImageView mainQuickIcon = viewItem.findViewById(R.id.mainQuickIcon);
		TextView mainQuickText = viewItem.findViewById(R.id.mainQuickText);

		mainQuickIcon.setImageResource(AppUtility.getDrawableIdByName("menu_quick_add_icon", getActivity().getApplicationContext()));
		mainQuickText.setText("빠른메뉴추가");
		// QUICK_MENU is passed to MenuEvent.menuBtnClick just like a real menu id, which routes
		// the tap to the quick-menu add screen.
		viewItem.setTag("QUICK_MENU");

		viewItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				MenuEvent.menuBtnClick(id, getActivity());
			}
		});

		quickMenuView.addView(viewItem);
	}

	// 키보드의 검색, 완료, 다음, 엔터 키 입력 시 소장자료 검색 화면으로 이동
	private final TextView.OnEditorActionListener onEditAction = new TextView.OnEditorActionListener() {
		// Returns true to consume the action once navigation starts, and false so the system
		// handles any other key action.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The key-down or null-event check applies only to IME_ACTION_SEARCH; IME_NULL, DONE,
			// NONE and NEXT match for any event, including a hardware Enter that arrives as
			// IME_NULL.
			if (((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_SEARCH)) || (actionId == EditorInfo.IME_NULL)
					|| (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
				// Holdings search arguments with an empty year range; the keyword is taken as
				// typed, and an empty box is passed on as "".
				Bundle bundle = new Bundle();
				bundle.putString("searchKeyword", searchKeywordEditText.getText().toString());
				bundle.putString("startYear", "");
				bundle.putString("endYear", "");
				// searchLang, searchType and collection are all "0" here, while the search button
				// sends searchLang "1" and collection "1".
				bundle.putString("searchLang", "0");
				bundle.putString("searchType", "0");
				bundle.putString("collection", "0");// 소장
				CollectListFragment frg = new CollectListFragment();
				frg.setArguments(bundle);
				CourtFragmentManager.replaceFragment(getActivity(), frg, getResources().getString(R.string.activity_title_possess));
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * One listener for every button wired in onCreateView; ids it does not handle fall through to
	 * the default branch and do nothing.
	 */
	private final OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Branches on resource ids with constant case labels, which requires R.id values to be
			// compile-time constants in this module.
			switch (v.getId()) {
				case R.id.commonSearchBtn:
					// Same argument set as the keyboard path except searchLang and collection,
					// which are "1" here.
					Bundle bundle = new Bundle();
					bundle.putString("searchKeyword", searchKeywordEditText.getText().toString());
					bundle.putString("startYear", "");
					bundle.putString("endYear", "");
					bundle.putString("searchLang", "1");
					bundle.putString("searchType", "0");
					bundle.putString("collection", "1");
					CollectListFragment frg = new CollectListFragment();
					frg.setArguments(bundle);
					CourtFragmentManager.replaceFragment(getActivity(), frg, getResources().getString(R.string.activity_title_possess));
					break;
				// All eight shortcut and "more" buttons share one branch; each button's tag must
				// hold a String menu id, or the cast below fails.
				case R.id.mainComBtn:
				case R.id.mainPublicationBtn:
				case R.id.mainScourtBtn:
				case R.id.mainNewBtn:
				case R.id.comBtn:
				case R.id.pubBtn:
				case R.id.newListBtn:
				case R.id.scourtBtn:
					// Delegates navigation to MenuEvent, the same entry point the quick-menu tiles
					// use.
					String id = (String) v.getTag();
					MenuEvent.menuBtnClick(id, getActivity());
					break;
				// The notice "more" button opens the notice list directly instead of going through
				// MenuEvent.
				case R.id.noticeBtn:
					NoticeListFragment noticeListFragment = new NoticeListFragment();
					CourtFragmentManager.replaceFragment(getActivity(), noticeListFragment, getResources().getString(R.string.activity_title_notice));
					break;
				default:
					break;
			}

		}
	};

}
