/*
 * Shows the signed-in member's e-book library as four tabs, chosen by the currentTab and
 * serviceName pair: the lent shelf (0, "lent"), reservations (1, "reserve"), loan history (2,
 * "return") and wish-book requests (3, "hope"). The shelf and reservation tabs load one page
 * through MyLibraryAsyncTask and hand it to MyLibraryManager, which lays out book cells and their
 * action buttons in a scroll layout. The history and request tabs use a ListView that loads more
 * pages on scroll, through MyLibraryAsyncTask or a Retrofit call, and both paths end in showList.
 * Return, extension, lending and cancellation requests run through ActionAsyncTask, which reloads
 * the current tab when the server reports success. onResume makes every tab depend on a stored
 * member ID, and the shared loadingMore, footerExist and page-counter fields keep the scroll
 * listener in step with each load.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.EBookService;
import eco.app.courtlib.v2.common.ResultXML;
import eco.app.courtlib.v2.common.RetrofitClient;
import eco.app.courtlib.v2.db.EBookDBHelper;
import eco.app.courtlib.v2.v1.EBookDownloadAsyncTask;
import eco.app.courtlib.v2.v1.MyLibraryVO;
import eco.app.courtlib.v2.v1.ebook.furnish.FurnishBook;
import eco.app.courtlib.v2.v1.ebook.furnish.HopeListAdapter;
import eco.app.courtlib.v2.viewer.Html5ViewerActivity;
import eco.app.courtlib.v2.viewer.PreloadAsyncTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.co.smartandwise.eco_epub3_module.Model.Book;
import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;
import kr.co.smartandwise.eco_epub3_module.Util.EpubViewerParamUtil;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends ListActivity, so getListView() returns the layout's single list; the history and request
 * tabs share that one ListView by swapping adapters.
 */
public class Menu4 extends ListActivity {

	/**
	 * Static so that moveTab1 can reach the button without an instance; it is assigned in
	 * onCreate, so moveTab1 needs a Menu4 that has already been created.
	 */
	private static ImageButton myLibBtn = null;

	private CustomAlertDialog.Builder alert = null;
	private ArrayList<Book> myBookList = null;
	/**
	 * Holds the page from the latest MyLibraryAsyncTask; doInBackground replaces it with the
	 * parser's list, so showDelBtn and showList read whichever load finished last.
	 */
	private ArrayList<MyLibraryVO> myLibraryList = null;
	private ArrayList<FurnishBook> hopeList = null;

	/**
	 * Action buttons of the shelf cells, in shelf order, filled by MyLibraryManager.setShelf;
	 * showDelBtn pairs index i here with index i of myLibraryList, and onPostExecute empties the
	 * list before each relayout.
	 */
	private final ArrayList<ImageView> delBtnList = new ArrayList<ImageView>();
	private EBookDBHelper ebookDBHelper = null;
	private DatabaseHelper newDBHelper = null;
	private MyLibraryManager shelfManager = null;
	private CustomProgressDialog progressDialog = null;
	private LinearLayout ebookShelfScrollLayout = null;

	private ScrollView ebookShelfScroll = null;
	private TextView myLibraryTitleText = null;
	private ImageButton tabrightbtn = null;
	private TextView myLibNoDataText = null;
	/**
	 * Set from the parser after each load; false means the server did not accept the session, and
	 * onPostExecute then expires it and routes to Setting instead of showing data.
	 */
	private boolean checkSession = false;
	private ImageButton reserveListBtn = null;
	private ImageButton loanHistoryBtn = null;
	private ImageButton hopeListBtn = null;

	/**
	 * Mode string sent as the mode query parameter; it also chooses the parser, the titles, and
	 * shelf versus list handling. It starts as "lent" and only the tab buttons change it.
	 */
	private String serviceName = null;
	private String serviceUrl = null;
	private String userId = "";
	private String title = "";
	/**
	 * True while the shelf is in return/extend mode, toggled by tabrightbtn; on the lent tab it
	 * makes a shelf button open the return dialog instead of downloading or opening the book, and
	 * every reload resets it.
	 */
	private boolean delBtnIsShow = false;

	/**
	 * Rows requested for the shelf and reservation tabs, which only ever load page 1, so at most
	 * 99 books appear there.
	 */
	private final int itemsPerPage = 99;
	private int currentTab = 0;
	private ListView ebookShelfListView = null;
	private ReturnedListAdapter returnedListAdapter = null;
	private HopeListAdapter hopeListAdapter = null;

	/**
	 * History page size, used both in the request URL and in showList as the threshold that marks
	 * the last page.
	 */
	private final int itmsPerListPage = 15;
	/**
	 * Next history page to request; the history tab resets it to 1 and showList advances it.
	 */
	private int listPage = 1;
	/**
	 * Next wish-book request page; the request tab resets it to 1 and showList advances it.
	 */
	private int listPageHope = 1;
	/**
	 * Guard for the scroll listener, true while a page request is pending or after the last page
	 * arrived, so reaching the end of the list starts at most one request.
	 */
	private boolean loadingMore = false;
	/**
	 * Whether footerView is currently attached, so the tab buttons re-add it and showList removes
	 * it exactly once.
	 */
	private boolean footerExist = true;
	private View footerView = null;
	/**
	 * Set by showBookDetail so that the next onResume on the history tab skips its reload and
	 * keeps the pages already loaded.
	 */
	private boolean showingDetail = false;
	/**
	 * Blocks a second viewer launch while one is starting; cleared to false when a launch begins
	 * and set true again on early exits or when onPostExecute lays out a shelf.
	 */
	private boolean canViewerExe = true;
	/**
	 * Whether the last lent load reached the server; when it did not, the shelf comes from the
	 * local database and return/extension are refused.
	 */
	private boolean isNetworkSuccess = false;
	private EBookService service = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu4);

		title = "내서재";
		// Retrofit service used only for the wish-book request tab.
		service = RetrofitClient.getClient().create(EBookService.class);
		ebookShelfScrollLayout = findViewById(R.id.ebookShelfScrollLayout);
		ebookShelfScroll = findViewById(R.id.ebookShelfScroll);
		myLibraryTitleText = findViewById(R.id.myLibraryTitleText);
		tabrightbtn = findViewById(R.id.tabrightbtn);
		myLibNoDataText = findViewById(R.id.myLibNoDataText);
		myLibBtn = findViewById(R.id.myLibBtn);
		reserveListBtn = findViewById(R.id.reserveListBtn);
		loanHistoryBtn = findViewById(R.id.loanHistoryBtn);
		ImageButton tableftbtn = findViewById(R.id.tableftbtn);
		hopeListBtn = findViewById(R.id.hopeListBtn);
		tableftbtn.setVisibility(View.INVISIBLE);

		myLibraryTitleText.setText(title);

		ebookDBHelper = new EBookDBHelper(getApplicationContext());
		newDBHelper = DatabaseHelper.getInstance(getApplicationContext());
		shelfManager = new MyLibraryManager(this, ebookDBHelper, onClick);
		// Base address for every list load; getUrl appends the page and mode query to it.
		serviceUrl = getResources().getString(R.string.url_yes24)
				+ getResources().getString(R.string.url_my_library_list);
		// The lent tab is the starting tab, matching currentTab 0 and the myLibBtn selection at
		// the end of onCreate.
		serviceName = "lent";
		ebookShelfListView = getListView();
		myLibraryList = new ArrayList<>();
		hopeList = new ArrayList<>();
		myBookList = new ArrayList<>();
		// The history adapter is built on the initial myLibraryList object; showList appends each
		// loaded history page into the adapter.
		returnedListAdapter = new ReturnedListAdapter(this,
				R.layout.returnedlistcell, myLibraryList);
		hopeListAdapter = new HopeListAdapter(this, R.layout.returnedlistcell,
				hopeList);
		LayoutInflater temp = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and reused across tabs; footerExist tracks whether it is
		// attached.
		footerView = temp.inflate(R.layout.list_footer, null, false);
		// Added before the first setAdapter call, because ListView before Android 4.4 accepted
		// footers only before an adapter was set.
		ebookShelfListView.addFooterView(footerView);
		ebookShelfListView.setAdapter(returnedListAdapter);

		ebookShelfListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// True when the last row, footer included, is on screen. For example, 15
						// history rows plus the footer give totalItemCount 16, and
						// firstVisibleItem 10 with 6 visible rows reaches it.
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							if (!loadingMore) {
								loadingMore = true;
								// History pages go through the same task as the shelf; serviceName
								// is "return" here, so getUrl asks for 15 rows.
								if (currentTab == 2) {
									new MyLibraryAsyncTask()
											.execute(getUrl(listPage));
								} else if (currentTab == 3) {
									// Requests page listPageHope of the member's wish-book
									// requests, 10 per page, the same size showList uses to detect
									// the last page.
									service.furnishHistory(
											AppUtility.getMemberID(Menu4.this),
											"Y000000034", listPageHope, 10)
											.enqueue(new Callback<ResultXML>() {
												@Override
												public void onResponse(
														Call<ResultXML> call,
														Response<ResultXML> response) {
													// an error status has no body
													if (response.body() == null)
														return;
													ArrayList<String> bookText = response
															.body()
															.getContent();
													// Each content string is one XML record; encodeGtLt
													// wraps its free-text fields in CDATA before Simple
													// XML reads it into a FurnishBook.
													for (int i = 0; i < bookText
															.size(); i++) {
														FurnishBook item = null;
														Serializer serializer = new Persister();
														try {
															item = serializer
																	.read(FurnishBook.class,
																			new StringReader(
																					encodeGtLt(bookText
																							.get(i))));
														} catch (Exception e) {
															// A record that fails to parse still adds a row, as
															// an empty FurnishBook, so the list keeps one row
															// per record.
															item = new FurnishBook();
														}
														hopeList.add(item);
														hopeListAdapter
																.notifyDataSetChanged();
													}
													// Cleared before showList, which advances the page
													// counters and sets it true again when a short page
													// shows the end was reached.
													loadingMore = false;
													showList();
												}

												@Override
												public void onFailure(
														Call<ResultXML> call,
														Throwable t) {
												}
											});
								}

							}
						}
					}
				});
		ebookShelfListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// the loading footer row has no book
						if (currentTab == 2 && position < returnedListAdapter.getCount()) {
							// Passes the row's goods id, thumbnail, and lend and reservation
							// counts to BookDetail; only history rows open a detail screen.
							showBookDetail(returnedListAdapter.getItem(position)
									.getGoodsId(), returnedListAdapter
									.getItem(position).getThumbNail(),
									returnedListAdapter.getItem(position)
											.getLendCount(), returnedListAdapter
											.getItem(position).getResvCount());
						}
					}
				});

		// Marks the lent tab as selected, since onCreate starts in that mode.
		myLibBtn.setSelected(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 화면 자동 잠김 방지
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// An empty member ID means no authentication: every tab listener is detached so no load
		// can start, and the alert offers to open Setting.
		String myLibraryID = AppUtility.getMemberID(getApplicationContext());
		if (myLibraryID.equals("")) {
			ebookShelfScrollLayout.removeAllViews();
			tabrightbtn.setOnClickListener(null);
			myLibBtn.setOnClickListener(null);
			reserveListBtn.setOnClickListener(null);
			loanHistoryBtn.setOnClickListener(null);
			hopeListBtn.setOnClickListener(null);
			showCustomAlert(Menu4.this, "인증확인",
					"회원인증 정보가 없습니다. 인증화면으로 이동하시겠습니까?", "확인", "취소");
		} else {
			// Listeners are reattached on each resume because an earlier resume without a member
			// ID may have cleared them.
			tabrightbtn.setOnClickListener(onClick);
			myLibBtn.setOnClickListener(onClick);
			reserveListBtn.setOnClickListener(onClick);
			loanHistoryBtn.setOnClickListener(onClick);
			hopeListBtn.setOnClickListener(onClick);

			userId = AppUtility.getMemberID(getApplicationContext());
			// Any tab other than history reloads page 1 on every resume unless moveTabByCode is
			// set; onPostExecute clears that flag after laying out a non-empty shelf.
			if (!serviceName.equals("return")) {
				ebookShelfScrollLayout.removeAllViews();
				if (!moveTabByCode)
					new MyLibraryAsyncTask().execute(getUrl(1));
			} else {
				// Returning from BookDetail keeps the loaded history; the flag is consumed here,
				// so the following resume reloads.
				if (showingDetail) {
					showingDetail = false;
				} else {
					if (returnedListAdapter != null)
						returnedListAdapter.clear();

					// Restarts history paging at page 1; loadingMore blocks the scroll listener
					// until this page arrives.
					listPage = 1;
					loadingMore = true;
					new MyLibraryAsyncTask().execute(getUrl(listPage));
				}
			}

		}
	}

	/**
	 * Loads one list page off the main thread and renders it. The URL from getUrl is param[0], and
	 * the result travels through the myLibraryList, isNetworkSuccess and checkSession fields
	 * instead of the return value.
	 */
	private class MyLibraryAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the progressDialog field that ActionAsyncTask also uses; onPostExecute and
			// onDestroy dismiss it.
			progressDialog = CustomProgressDialog.show(Menu4.this, "", "", true,
					true, null);
		}

		@Override
		protected String doInBackground(String... param) {

			if (myLibraryList != null) {
				myLibraryList.clear();
			}
			if (serviceName.equals("lent")) {
				MyLibraryLentParser parser = new MyLibraryLentParser();
				myLibraryList = parser.getMyLibrary(param[0], userId);
				isNetworkSuccess = parser.getNetworkSuccess();

				// On success, MyLibraryManager matches the local database to the server list and
				// sets each book's downloaded flag, which showDelBtn later uses to choose icons.
				if (parser.getNetworkSuccess()) {
					shelfManager.compareListToDb(myLibraryList);
					shelfManager.setIsDownloaded(myLibraryList);

				} else {
					// Without a server response the shelf falls back to the books stored locally,
					// so downloaded books can still be opened.
					myLibraryList = ebookDBHelper.getEpubFile();
				}

				checkSession = parser.getCheckSession();
			} else {
				// Reservation, history and any other mode share MyLibraryParser; only the lent
				// mode has a local fallback.
				MyLibraryParser parser = new MyLibraryParser();
				myLibraryList = parser.getMyLibrary(param[0], userId);
				isNetworkSuccess = parser.getNetworkSuccess();
				checkSession = parser.getCheckSession();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Existing cells and buttons are removed before relayout, and delete mode is turned
			// off, so delBtnList is rebuilt by setShelf in step with the new list.
			ebookShelfScrollLayout.removeAllViews();
			delBtnList.clear();
			delBtnIsShow = false;

			// A rejected session expires the stored login and sends the member to Setting once the
			// alert is confirmed; no data is shown.
			if (!checkSession) {
				AppUtility.sessionExpire(Menu4.this);
				AppUtility.alert(Menu4.this, "알림",
						"세션이 만료되었습니다. 다시 로그인 해 주세요.",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {

								Intent intent = new Intent().setClass(
										getBaseContext(), Setting.class);
								intent.putExtra("loadedFromTab", "false");

								startActivity(intent);
								dialog.dismiss();
							}
						});

			} else {

				if (serviceName.equals("lent")) {
					tabrightbtn.setVisibility(View.VISIBLE);
					myLibraryTitleText.setText("내서재");
					myLibNoDataText.setText("내서재 목록이 존재하지 않습니다.");
				} else if (serviceName.equals("reserve")) {
					tabrightbtn.setVisibility(View.INVISIBLE);
					myLibraryTitleText.setText("예약목록");
					myLibNoDataText.setText("예약목록이 존재하지 않습니다.");
				} else if (serviceName.equals("return")) {
					tabrightbtn.setVisibility(View.INVISIBLE);
					myLibraryTitleText.setText("대출이력");
					myLibNoDataText.setText("대출이력이 존재하지 않습니다.");
				}

				// History loads release the paging guard here; an empty page sets it again just
				// below, and a short page sets it again in showList.
				if (serviceName.equals("return")) {
					loadingMore = false;
				}

				// An empty result stops paging. On history an empty page after page 1 only means
				// the end was reached, so the no-data text stays hidden; for example, an empty
				// page 3 leaves the 30 rows already loaded on screen with no message.
				if (myLibraryList == null || myLibraryList.size() == 0) {
					loadingMore = true;
					if (serviceName.equals("return") && listPage != 1) {
						myLibNoDataText.setVisibility(View.GONE);
					} else {
						myLibNoDataText.setVisibility(View.VISIBLE);
					}
				} else {

					myLibNoDataText.setVisibility(View.GONE);
					if (!serviceName.equals("return")) {
						// Lent and reservation lists become shelf cells, and setShelf wires each
						// cell button to onClick.
						shelfManager.setShelf(myLibraryList, delBtnList,
								ebookShelfScrollLayout, serviceName);
						// A fresh layout re-enables viewer launches and clears moveTabByCode.
						canViewerExe = true;
						moveTabByCode = false;
					}

				}
				if (serviceName.equals("return")) {
					// History always goes through showList, even when empty, so the counters
					// advance and the footer is removed after a short page.
					showList();
				}

			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	/**
	 * Sends one action URL (return, extension, lending or cancellation) and shows the server's
	 * message. Callers pass either the URL alone or the URL plus the book's epub or goods id, the
	 * tab kind and the comcode.
	 */
	private class ActionAsyncTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(Menu4.this, "", "", true,
					true, null);
		}

		@Override
		protected String[] doInBackground(String... param) {
			// Slots are 0 result flag, 1 message, 2 book id, 3 kind, 4 comcode; slots 2 to 4 stay
			// null for calls with only a URL.
			String[] returnStr = new String[5];
			MyLibraryResultParser parser = new MyLibraryResultParser();
			parser.getResult(param[0]);
			String resultYN = parser.getResultYN();
			String resultMsg = parser.getResultMsg();

			returnStr[0] = resultYN;
			returnStr[1] = resultMsg;

			if (param.length > 2) {
				returnStr[2] = param[1];
				returnStr[3] = param[2];
				if (param[3] != null)
					returnStr[4] = param[3];
			}

			return returnStr;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (result[0] != null && result[1] != null) {
				// Only a "Y" result changes local state and reloads; any other flag just shows the
				// message.
				if (!result[0].equals("Y")) {
				} else {
					// A successful return of a lent book removes its local copy, so the shelf no
					// longer lists it as downloaded.
					if (result[3] != null && result[3].equals("lent")) {
						if (result[2] != null) {
							// The id may be an epub id or a goods id, so both lookups are tried;
							// each match deletes the row from both databases and the file named in
							// the stored record.
							int exist = ebookDBHelper.getEpubFileCount(result[2]);
							int exist2 = ebookDBHelper.getCountGoodsId(result[2]);
							if (exist > 0) {
								String fileName = ebookDBHelper
										.getEpubFileName(result[2]);
								newDBHelper.deleteBook(result[2]);
								ebookDBHelper.deleteEpubFile(result[2]);
								String fileDir = result[4];

								if (fileName != null && fileName.length() != 0) {
									shelfManager.delEpubFile(fileName, "");
								}

							}

							if (exist2 > 0) {
								String fileName = ebookDBHelper
										.getEpubFileName(result[2]);
								newDBHelper.deleteBook(result[2]);
								ebookDBHelper.deleteEpubFileGoodsId(result[2]);
								String fileDir = result[4];

								if (fileName != null && fileName.length() != 0) {
									shelfManager.delEpubFile(fileName, "");
								}

							}
						}
					}
					// Reloads page 1 of the current tab so the shelf reflects the action.
					new MyLibraryAsyncTask().execute(getUrl(1));
				}
			}
			// The server message is shown for every result, success or not.
			showMsgDialog("알림", result[1], "확인");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	/**
	 * Confirming exit clears the stored member ID and user name, so the next onResume finds no
	 * member ID and asks for authentication again.
	 */
	@Override
	public void onBackPressed() {
		CustomAlertDialog.Builder alert_confirm = new CustomAlertDialog.Builder(
				Menu4.this);
		alert_confirm.setTitle("프로그램 종료");
		alert_confirm.setMessage("프로그램을 종료하시겠습니까?");
		alert_confirm.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtility.setMemberID(getApplicationContext(), "");
						AppUtility.setUserName(getApplicationContext(), "");
						dialog.dismiss();
						Menu4.super.onBackPressed();
					}
				});
		alert_confirm.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		alert_confirm.create().show();
	}

	/**
	 * Two-button prompt whose confirm opens Setting with loadedFromTab "false"; the builder is
	 * kept in the alert field.
	 */
	public void showCustomAlert(final Context context, final String title,
			final String message, final String okBtn, String cancelBtn) {

		alert = new CustomAlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					android.content.DialogInterface dialog,
					int which) {

				Intent intent = new Intent().setClass(getBaseContext(),
						Setting.class);
				intent.putExtra("loadedFromTab", "false");

				startActivity(intent);
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(cancelBtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create().show();

	}

	/**
	 * showingDetail is set before BookDetail starts so that the resume after coming back keeps the
	 * history list instead of reloading it.
	 */
	private void showBookDetail(String goodsId, String thumbnail,
			String lentcnt, String reservecnt) {

		try {
			showingDetail = true;
			Intent intent = new Intent().setClass(getBaseContext(),
					BookDetail.class);
			intent.putExtra("seq", goodsId);
			intent.putExtra("imgURL", thumbnail);
			intent.putExtra("lentcnt", lentcnt);
			intent.putExtra("reservecnt", reservecnt);
			startActivity(intent);

		} catch (Exception e) {
		}
	}

	/**
	 * Appends the fetched history page to the history adapter (tab 2 only) and advances both page
	 * counters. Fewer than itmsPerListPage rows means the last page was reached. For example, 15
	 * rows keep the footer and page 2 comes next, while 7 rows remove the footer. loadingMore is
	 * then left true so scrolling stops requesting.
	 */
	private void showList() {
		// Both counters advance on every call, whatever the tab; each tab button resets its own
		// counter to 1 before its first request.
		listPage++;
		listPageHope++;
		if (currentTab == 2 && myLibraryList != null && myLibraryList.size() > 0) {
			for (int i = 0; i < myLibraryList.size(); i++) {
				returnedListAdapter.add(myLibraryList.get(i));
			}
			returnedListAdapter.notifyDataSetChanged();
			loadingMore = false;
		}
		if (currentTab == 2) {
			if (myLibraryList.size() < itmsPerListPage) {
				if (footerExist) {
					ebookShelfListView.removeFooterView(footerView);
					footerExist = false;
					loadingMore = true;
				}
			}
		} else if (currentTab == 3) {
			// On tab 3 a page holds 10 requests, so fewer than that many per page loaded so far
			// means the last page was reached.
			if (hopeList.size() < (listPageHope - 1) * 10) {
				// For example, after the first request page listPageHope is 2, so the threshold is
				// 10: with 6 requests loaded the footer goes and loadingMore stays true, while 10
				// loaded keeps paging.
				if (footerExist) {
					ebookShelfListView.removeFooterView(footerView);
					footerExist = false;
					loadingMore = true;
				}
			}
		}
	}

	/**
	 * Builds the list request for the current serviceName; history asks for itmsPerListPage rows
	 * and every other mode for itemsPerPage. For example, history page 2 gives
	 * "?currentPage=2&viewResultCount=15&mode=return&user_id=" followed by the member ID and the
	 * stored login key.
	 */
	private String getUrl(int page) {
		if (serviceName.equals("return")) {
			return serviceUrl + "?currentPage=" + page
					+ "&viewResultCount=" + itmsPerListPage + "&mode="
					+ serviceName + "&user_id=" + userId + "&login_key="
					+ AppUtility.getSharedData(this, "loginKey");
		} else {
			return serviceUrl + "?currentPage=" + page
					+ "&viewResultCount=" + itemsPerPage + "&mode="
					+ serviceName + "&user_id=" + userId + "&login_key="
					+ AppUtility.getSharedData(this, "loginKey");
		}
	}

	/**
	 * In return/extend mode every button shows the delete image and is made visible. Otherwise, on
	 * the lent tab, button i shows the magnifier when book i is downloaded and the download image
	 * when it is not. Buttons past the end of myLibraryList are left as they are.
	 */
	private void showDelBtn() {
		for (int i = 0; i < delBtnList.size(); i++) {
			if (delBtnIsShow) {
				delBtnList.get(i).setImageResource(R.drawable.btn_delete);
				delBtnList.get(i).setVisibility(View.VISIBLE);
			}

			else {
				if (serviceName.equals("lent")) {
					if (myLibraryList.size() > i && myLibraryList.get(i) != null) {
						if (myLibraryList.get(i).isDownloaded()) {
							// 뷰어버튼으로 전환
							delBtnList.get(i).setImageResource(
									R.drawable.btn_magnifier);
						} else {
							delBtnList.get(i).setImageResource(
									R.drawable.btn_download);
						}
					}
				}
			}
		}
	}

	/**
	 * One-button dialog used for server messages and short warnings; the button only dismisses it.
	 */
	private void showMsgDialog(String title, String message, String btnStr) {
		CustomAlertDialog.Builder alert_confirm = new CustomAlertDialog.Builder(
				Menu4.this);
		alert_confirm.setTitle(title);
		alert_confirm.setMessage(message);
		alert_confirm.setPositiveButton(btnStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alert_confirm.create().show();
	}

	/**
	 * Only records the tab index (0 shelf, 1 reservations, 2 history, 3 requests) that the scroll
	 * listener, the item listener and showList branch on.
	 */
	private void changeTabBtn(int index) {
		currentTab = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the flag added in onResume, so the screen stays on only while the activity is
		// visible.
		this.getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Single handler for the tab buttons, the mode toggle and every shelf cell button; setShelf
	 * also receives it, so shelf buttons arrive here with the id ebookDeleteBtn.
	 */
	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.hopeListBtn:
				// Requests share the ListView with history by swapping adapters; the shelf scroll
				// view is hidden below.
				ebookShelfListView.setAdapter(hopeListAdapter);

				myLibBtn.setSelected(false);
				reserveListBtn.setSelected(false);
				loanHistoryBtn.setSelected(false);
				hopeListBtn.setSelected(true);

				myLibraryTitleText.setText("희망도서신청이력");
				serviceName = "hope";
				changeTabBtn(3);

				tabrightbtn.setVisibility(View.INVISIBLE);
				ebookShelfListView.setVisibility(View.VISIBLE);
				ebookShelfScroll.setVisibility(View.GONE);

				myLibNoDataText.setVisibility(View.GONE);

				if (hopeListAdapter != null)
					hopeListAdapter.clear();

				// Restarts request paging at page 1 and re-attaches the footer if a previous short
				// page removed it.
				listPageHope = 1;
				loadingMore = true;
				if (!footerExist) {
					ebookShelfListView.addFooterView(footerView);
					footerExist = true;
				}
				// The same request the scroll listener sends for later pages, here for page 1.
				service.furnishHistory(AppUtility.getMemberID(Menu4.this),
						"Y000000034", listPageHope, 10).enqueue(
						new Callback<ResultXML>() {
							@Override
							public void onResponse(Call<ResultXML> call,
									Response<ResultXML> response) {
								// an error status has no body
								if (response.body() == null)
									return;
								ArrayList<String> bookText = response.body()
										.getContent();
								for (int i = 0; i < bookText.size(); i++) {
									FurnishBook item = null;
									Serializer serializer = new Persister();
									try {
										item = serializer.read(
												FurnishBook.class,
												new StringReader(
														encodeGtLt(bookText
																.get(i))));
									} catch (Exception e) {
										item = new FurnishBook();
									}
									hopeList.add(item);
									hopeListAdapter.notifyDataSetChanged();
								}
								loadingMore = false;
								showList();
							}

							@Override
							public void onFailure(Call<ResultXML> call,
									Throwable t) {
							}
						});

				break;
			case R.id.myLibBtn:
				myLibBtn.setSelected(true);
				reserveListBtn.setSelected(false);
				loanHistoryBtn.setSelected(false);
				hopeListBtn.setSelected(false);

				// The lent and reservation tabs draw into the scroll layout, so the list is
				// hidden.
				if (ebookShelfListView.getVisibility() == View.VISIBLE) {
					ebookShelfListView.setVisibility(View.GONE);
					ebookShelfScroll.setVisibility(View.VISIBLE);
				}

				changeTabBtn(0);
				serviceName = "lent";
				// Each switch to a shelf tab reloads page 1, even when that tab is already
				// showing.
				new MyLibraryAsyncTask().execute(getUrl(1));
				break;
			case R.id.reserveListBtn:

				myLibBtn.setSelected(false);
				reserveListBtn.setSelected(true);
				loanHistoryBtn.setSelected(false);
				hopeListBtn.setSelected(false);

				if (ebookShelfListView.getVisibility() == View.VISIBLE) {
					ebookShelfListView.setVisibility(View.GONE);
					ebookShelfScroll.setVisibility(View.VISIBLE);
				}

				changeTabBtn(1);
				serviceName = "reserve";
				new MyLibraryAsyncTask().execute(getUrl(1));
				break;
			case R.id.loanHistoryBtn:

				ebookShelfListView.setAdapter(returnedListAdapter);

				myLibBtn.setSelected(false);
				reserveListBtn.setSelected(false);
				loanHistoryBtn.setSelected(true);
				hopeListBtn.setSelected(false);

				myLibraryTitleText.setText("대출이력");
				serviceName = "return";
				changeTabBtn(2);

				tabrightbtn.setVisibility(View.INVISIBLE);
				ebookShelfListView.setVisibility(View.VISIBLE);
				ebookShelfScroll.setVisibility(View.GONE);

				myLibNoDataText.setVisibility(View.GONE);
				// Clearing the adapter and resetting listPage restarts history from page 1; the
				// footer is re-attached if a short page removed it.
				if (returnedListAdapter != null)
					returnedListAdapter.clear();
				listPage = 1;
				loadingMore = true;
				if (!footerExist) {
					ebookShelfListView.addFooterView(footerView);
					footerExist = true;
				}
				new MyLibraryAsyncTask().execute(getUrl(listPage));
				break;
			case R.id.ebookDeleteBtn:

				// Checked once per tap; the download branch later reads this captured value.
				final boolean permissionGranted = ActivityCompat
						.checkSelfPermission(Menu4.this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED;

				// Runs the tapped cell's action once storage permission is available: directly
				// when it is already granted, otherwise after TedPermission's request succeeds.
				PermissionListener permissionListener = new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						// The tapped button carries its book and its shelf index as tags; if
						// either is missing, nothing happens.
						if (v.getTag(R.id.myLibrary) != null
								&& v.getTag(R.id.clickedNum) != null) {
							final MyLibraryVO myLibrary = (MyLibraryVO) v
									.getTag(R.id.myLibrary);
							int clickedNum = (Integer) v
									.getTag(R.id.clickedNum);
							if (serviceName.equals("lent")) {
								if (delBtnIsShow) {
									// Return and extension need a server connection, so a shelf
									// loaded from the local database refuses them with a message.
									if (isNetworkSuccess) {
										CustomAlertDialog.Builder returnBookAlert = new CustomAlertDialog.Builder(
												Menu4.this);
										returnBookAlert
												.setTitle("알림");
										returnBookAlert
												.setMessage(myLibrary
														.getPdName());
										returnBookAlert.setPositiveButton(
												"반납",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();

														// The return request carries the epub id when it is
														// non-blank, otherwise the goods id, as the key
														// ActionAsyncTask later uses to delete the local
														// copy.
														if (myLibrary
																.getEpubId() != null
																&& myLibrary
																		.getEpubId()
																		.trim()
																		.length() > 0) {
															new ActionAsyncTask()
																	.execute(getResources()
																			.getString(
																					R.string.url_yes24)
																			+ getResources()
																					.getString(
																							R.string.url_my_library_action)
																			+ "?mode=return&goods_id="
																			+ myLibrary
																					.getGoodsId()
																			+ "&user_id="
																			+ userId
																			+ "&lending_idx="
																			+ myLibrary
																					.getLendingIdx()
																			+ "&login_key="
																			+ AppUtility
																					.getSharedData(
																							Menu4.this,
																							"loginKey"),
																			myLibrary
																					.getEpubId(),
																			"lent",
																			myLibrary
																					.getComcode());
														} else if (myLibrary
																.getGoodsId() != null
																&& myLibrary
																		.getGoodsId()
																		.trim()
																		.length() > 0) {
															new ActionAsyncTask()
																	.execute(getResources()
																			.getString(
																					R.string.url_yes24)
																			+ getResources()
																					.getString(
																							R.string.url_my_library_action)
																			+ "?mode=return&goods_id="
																			+ myLibrary
																					.getGoodsId()
																			+ "&user_id="
																			+ userId
																			+ "&lending_idx="
																			+ myLibrary
																					.getLendingIdx()
																			+ "&login_key="
																			+ AppUtility
																					.getSharedData(
																							Menu4.this,
																							"loginKey"),
																			myLibrary
																					.getGoodsId(),
																			"lent",
																			myLibrary
																					.getComcode());
														}

													}
												});
										returnBookAlert
												.setNeutralButton(
														"대출연장",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

																// Extension passes only the URL, so ActionAsyncTask
																// deletes nothing and only reloads.
																new ActionAsyncTask()
																		.execute(getResources()
																				.getString(
																						R.string.url_yes24)
																				+ getResources()
																						.getString(
																								R.string.url_my_library_action)
																				+ "?mode=extension&goods_id="
																				+ myLibrary
																						.getGoodsId()
																				+ "&user_id="
																				+ userId
																				+ "&login_key="
																				+ AppUtility
																						.getSharedData(
																								Menu4.this,
																								"loginKey"));
															}
														});
										returnBookAlert.setNegativeButton(
												"취소",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();

													}
												});
										returnBookAlert.create().show();
									} else {
										showMsgDialog(
												"알림",
												"네트워크 이상으로 반납/연기 기능을 사용할 수 없습니다.",
												"확인");
									}

								}

								else {
									// Without a writable app files directory, downloading and
									// opening stop with a message.
									if (!getFilesDir().canWrite()) {
										showMsgDialog("알림",
												"SD 카드를 이용하셔야 서비스를 이용할 수 있습니다.",
												"확인");
										return;
									}

									// The local record is looked up by epub id first, and by goods
									// id if that finds nothing.
									MyLibraryVO bookInfo = ebookDBHelper
											.getEpubFile(myLibrary
													.getEpubId());

									if (bookInfo == null) {
										bookInfo = ebookDBHelper
												.getEpubFileGoodsId(myLibrary
														.getGoodsId());
									}

									// With neither a downloaded file nor a web viewer link, the
									// book is offered for download; otherwise it is opened.
									if (bookInfo == null
											|| (bookInfo
													.getEpubFileName() == null && bookInfo
													.getWebViewerLink() == null)) {

										CustomAlertDialog.Builder downloadAlert = new CustomAlertDialog.Builder(
												Menu4.this);
										downloadAlert.setTitle("알림");
										downloadAlert
												.setMessage(myLibrary
														.getPdName()
														+ " 도서를 다운로드 받으시겠습니까?");
										downloadAlert
												.setPositiveButton(
														"확인",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

																String userID =
																		AppUtility.getMemberID
																				(getApplicationContext());
																String username =
																		AppUtility.getUserName
																				(getApplicationContext());
																// Download needs both a member ID and a user name;
																// if either is missing, it stops without a message.
																if (userID == null ||
																		userID.length() ==
																				0) {
																	return;
																} else if (username == null ||
																		username.length() ==
																				0) {
																	return;
																}

																// OPMS books are refused below API 21, the same rule
																// the viewer branch applies.
																if (permissionGranted &&
																		myLibrary
																		!= null &&
																		myLibrary
																				.getComcode
																						() != null &&
																		myLibrary
																				.getComcode
																						()
																				.equalsIgnoreCase
																						("OPMS") &&
																		Build.VERSION
																				.SDK_INT <
																		Build
																				.VERSION_CODES
																				.LOLLIPOP) {

																	AppUtility.alert(
																			Menu4.this,
																			"알림",
																			"안드로이드 OS 5.0부터 읽을 수 있습니다.",
																			null);
																	return;
																}

																// The task receives the shelf index and delBtnList
																// so it can update the tapped cell's button.
																new EBookDownloadAsyncTask(
																		Menu4.this,
																		myLibrary,
																		delBtnList,
																		ebookDBHelper,
																		newDBHelper)
																		.execute(
																				String
																						.valueOf
																								(clickedNum),
																				userID,
																				username);
															}
														});
										downloadAlert
												.setNegativeButton(
														"취소",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										downloadAlert.create().show();

									} else {

										if (canViewerExe) {

											// Set before any check so that repeated taps get the
											// toast below; each early exit sets it back to true.
											canViewerExe = false;
											String userID = AppUtility
													.getMemberID(getApplicationContext());
											String username = AppUtility
													.getUserName(getApplicationContext());

											if (userID == null || userID.length() == 0) {
												canViewerExe = true;
												return;
											} else if (username == null || username.length() == 0) {
												canViewerExe = true;
												return;
											}

                                            if(bookInfo.getComcode() != null){
                                                // For these comcodes the book is read through the
                                                // epub viewer database record keyed by the epub id.
                                                if(bookInfo
                                                    .getComcode()
                                                    .equalsIgnoreCase("YES24")
                                                    || bookInfo
                                                    .getComcode()
                                                    .equalsIgnoreCase("ECO_MOA")) {

                                                    Book book = null;
                                                    book = newDBHelper
                                                        .getBookById(String
                                                            .valueOf(bookInfo
                                                                .getEpubId()));

                                                    book.setBookName(bookInfo.getPdName());

                                                    // When the record has no viewer parameter string,
                                                    // one is built from the content id and root path,
                                                    // encoded to Base64 and saved, so later opens reuse
                                                    // it.
                                                    if (book.getBookData() == null
                                                        || book.getBookData()
                                                        .trim().length() == 0) {
                                                        EpubViewerParam p = EpubViewerParamUtil
                                                            .createNewObject(
                                                                String.valueOf(book
                                                                    .getContentId()),
                                                                book.getRootPath());
                                                        try {
                                                            String base64 = EpubViewerParamUtil
                                                                .createNewBase64FromObject(p);
                                                            book.setBookData(base64);
                                                            newDBHelper
                                                                .updateBookById(
                                                                    String.valueOf(book
                                                                        .getContentId
                                                                            ()),
                                                                    book.getBookData());
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }

                                                    if (book != null) {
                                                        // The preload task gets the file name, comcode,
                                                        // viewer data and store license, and runs with the
                                                        // member ID and user name; within this class only a
                                                        // shelf layout in onPostExecute sets canViewerExe
                                                        // true again after this branch.
                                                        PreloadAsyncTask asyncTask = new PreloadAsyncTask(
                                                            Menu4.this, bookInfo.getEpubFileName(),
                                                            bookInfo.getComcode(), book.getBookData(),
                                                            null, bookInfo.getStoreLicense());
                                                        asyncTask.execute(AppUtility
                                                            .getMemberID(Menu4.this
                                                                .getBaseContext()), AppUtility
                                                            .getUserName(Menu4.this
                                                                .getBaseContext()));
                                                    }

                                                }else if((bookInfo.getComcode().equalsIgnoreCase("OPMS"))){
                                                    Book book = new Book();

                                                    if (myLibrary != null &&
                                                        myLibrary.getComcode() != null &&
                                                        myLibrary.getComcode()
                                                            .equalsIgnoreCase("OPMS") &&
                                                        Build.VERSION.SDK_INT <
                                                            Build.VERSION_CODES
                                                                .LOLLIPOP) {

                                                        // Below API 21 OPMS books only get an alert, and the
                                                        // viewer guard is released.
                                                        AppUtility.alert(Menu4.this,
                                                            "알림",
                                                            "안드로이드 OS 5.0부터 읽을 수 있습니다.",
                                                            new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }});
                                                        canViewerExe = true;
                                                        return;
                                                    }
                                                    canViewerExe = true;
                                                }else if(bookInfo.getComcode().equalsIgnoreCase("HTML5")){
                                                    // HTML5 books open their stored web viewer link in
                                                    // Html5ViewerActivity instead of a local file.
                                                    String link  = bookInfo.getWebViewerLink();
                                                    Intent intent = new Intent(Menu4.this, Html5ViewerActivity.class);
                                                    intent.putExtra("url", link);
                                                    startActivity(intent);
                                                    canViewerExe = true;
                                                    return;
                                                }
                                            }

										} else {
											Toast.makeText(
													Menu4.this,
													"뷰어를 실행 중입니다.",
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								}
							} else if (serviceName.equals("reserve")) {

								String msg = "";
								// The due date is taken to end at 23:59:59 that day; once that has
								// passed, the dialog offers to lend the reserved book, and before
								// then it offers to cancel the reservation.
								if (AppUtility.isDueDateOver(
										myLibrary.getLendingDueDate()
												+ " 23:59:59",
										"yyyy-MM-dd hh:mm:ss")) {
									msg = myLibrary.getPdName()
											+ " 도서를 대출하시겠습니까?";
								} else {
									msg = myLibrary.getPdName()
											+ " 도서 예약을 취소하시겠습니까?";
								}

								CustomAlertDialog.Builder cancelReserveAlert = new CustomAlertDialog.Builder(
										Menu4.this);
								cancelReserveAlert.setTitle("알림");
								cancelReserveAlert.setMessage(msg);
								cancelReserveAlert.setPositiveButton(
										"확인", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

												// Checked again at confirmation, so the request sent
												// matches the time the confirm button is tapped.
												if (AppUtility
														.isDueDateOver(
																myLibrary
																		.getLendingDueDate()
																		+ " 23:59:59",
																"yyyy-MM-dd hh:mm:ss")) {
													// 예약 대출: 즉시 대출
													new ActionAsyncTask()
															.execute(getResources()
																	.getString(
																			R.string.url_yes24)
																	+ getResources()
																			.getString(
																					R.string.url_my_library_action)
																	+ "?mode=lent&goods_id="
																	+ myLibrary
																			.getGoodsId()
																	+ "&user_id="
																	+ userId
																	+ "&login_key="
																	+ AppUtility
																			.getSharedData(
																					Menu4.this,
																					"loginKey"));

												} else {
													// 예약 취소
													new ActionAsyncTask()
															.execute(getResources()
																	.getString(
																			R.string.url_yes24)
																	+ getResources()
																			.getString(
																					R.string.url_my_library_action)
																	+ "?mode=cancel&goods_id="
																	+ myLibrary
																			.getGoodsId()
																	+ "&user_id="
																	+ userId
																	+ "&login_key="
																	+ AppUtility
																			.getSharedData(
																					Menu4.this,
																					"loginKey"));

												}
											}
										});
								cancelReserveAlert.setNegativeButton(
										"취소", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								cancelReserveAlert.create().show();
							}
						}
					}

					@Override
					public void onPermissionDenied(
							List<String> deniedPermissions) {

					}
				};

				// When the permission is already held, the action runs at once without a
				// permission request.
				if (permissionGranted) {
					permissionListener.onPermissionGranted();
				} else {
					TedPermission.with(Menu4.this)
							.setPermissions(
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
							.setPermissionListener(permissionListener)
							.setDeniedMessage("컨텐츠 다운로드/반납을 위해서는 저장공간 권한을 허용 해 주셔야 합니다.")
							.check();
				}

				break;
			case R.id.tabrightbtn:
				// Switches between the normal shelf and return/extend mode, updating the title,
				// and showDelBtn redraws every cell button to match.
				if (delBtnIsShow) {
					delBtnIsShow = false;
					myLibraryTitleText.setText("내서재");
				} else {
					delBtnIsShow = true;
					myLibraryTitleText.setText("반납/연기");
				}
				showDelBtn();
				break;
			}
		}
	};

	/**
	 * Wraps the text of pdName, author, publisher and ebookYMD in CDATA so that characters such as
	 * & or < in those fields don't break the XML parse. For example, "<author>A & B</author>"
	 * becomes "<author><![CDATA[A & B]]></author>".
	 */
	private String encodeGtLt(String source) {
		return source
				.replace("<pdName>", "<pdName><![CDATA[")
				.replace("</pdName>", "]]></pdName>")
				.replace("<author>", "<author><![CDATA[")
				.replace("</author>", "]]></author>")
				.replace("<publisher>", "<publisher><![CDATA[")
				.replace("</publisher>", "]]></publisher>")
				.replace("<ebookYMD>", "<ebookYMD><![CDATA[")
				.replace("</ebookYMD>", "]]></ebookYMD>");
	}

	/**
	 * Switches the Menu4 instance that last set myLibBtn to the lent tab by clicking that button,
	 * which reloads page 1.
	 */
	public static void moveTab1() {
		myLibBtn.performClick();
	}

	/**
	 * While true, onResume on a tab other than history starts no load; onPostExecute sets it false
	 * after laying out a non-empty shelf.
	 */
	static boolean moveTabByCode = false;

	private void doLendForWebViewer() {
	}
}
