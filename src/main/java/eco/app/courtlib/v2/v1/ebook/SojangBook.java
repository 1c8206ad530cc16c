/*
 * Shows a paged book list in three tabs, fetching each page as XML over an HTTP POST on a
 * background thread. The loadMoreListItems runnable is started from onCreate, from the scroll
 * listener and from the tab buttons. It builds the request from page, sortType and currentAdapter,
 * fills mList through parsingData, and then posts returnRes to the UI thread, which appends the
 * rows to mAdapter. The flags loadingMore, searchIsRunning and scrollCapture decide when a new
 * fetch may start. When a tab is left, its rows, page, loading flag and footer state are parked in
 * the Temp lists and numbered fields. The search box opens SearchResult, and tapping a row opens
 * BookDetail.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.QuickAction;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SojangBook extends ListActivity {

	/**
	 * Loading row shown under the list while more pages may exist. It is attached or detached per
	 * tab, and it is removed once a short page arrives.
	 */
	private View footerView;
	private BookListAdapter mAdapter;
	/**
	 * Rows of the page being fetched. It is replaced with a new list at the start of each fetch
	 * and set to null when the request throws, which returnRes treats as failure.
	 */
	private ArrayList<BookInfo> mList;
	/**
	 * These hold a tab's rows while another tab is shown: mListTemp1 goes with currentAdapter 1,
	 * mListTemp2 with 2 and mListTemp3 with 3.
	 */
	private ArrayList<BookInfo> mListTemp1; // 분류를 고른다.
	private ArrayList<BookInfo> mListTemp2; // 검색
	private ArrayList<BookInfo> mListTemp3; // default

	private ListView mlv;
	ProgressDialog pd;
	int itemsPerPage = 15; // 한번에 가져올 데이타 개수
	/**
	 * Advanced only after a successful parse, so a failed request asks for the same page again.
	 */
	int page = 1; // 현재 페이지
	/**
	 * Set from the count parameter while parsing a response.
	 */
	int listcount = 0; // 전체 목록 개수
	int sortType = 1;
	HttpClient http;

	/**
	 * loadingMore blocks scroll-started fetches both while one is pending and after the last page.
	 * scrollCapture is false only during a tab switch. footerExist mirrors whether footerView is
	 * attached now, and footerExist1 to 3 remember that state per tab.
	 */
	boolean loadingMore = false, // 검색이 진행중임을 제어
			loadingMoreTemp1 = false, loadingMoreTemp2 = false, loadingMoreTemp3 = false, scrollCapture = true, // 스크롤을
																												// 캡쳐할지
																												// 중이
																												// 중단할지 제어
			footerExist = true, // 푸터가 존재하는지?
			footerExist1 = true, // 푸터가 존재하는지?
			footerExist2 = true, // 푸터가 존재하는지?
			footerExist3 = true, // 푸터가 존재하는지?
			searchIsRunning = false, isQuickActionIsShowing = false;

	EditText etsearch;
	ImageButton btncategory, btntab1, btntab2, btntab3, btnsearch;
	ArrayList<String> myListItems;
	ArrayAdapter<String> adapter;

	Spinner btnsort;
	String searchoption;

	URL url;
	AlertDialog.Builder alert;

	Calendar d = Calendar.getInstance();
	QuickAction quickAction;

	String tagName = "";
	String uri = "";

	int currentAdapter = 3; // 1 = category, 2 = search, 3 = new
	/**
	 * Each tab's page number, saved when the tab is left and copied back into page when it is
	 * shown again.
	 */
	int list1page = 1;
	int list2page = 1;
	int list3page = 1;

	private int prevTab = 0;

	/**
	 * Runs on a worker thread. searchIsRunning stays true from here until returnRes finishes or
	 * the request throws, and it blocks tab switches meanwhile.
	 */
	private Runnable loadMoreListItems = new Runnable() {

		@Override
		public void run() {

			searchIsRunning = true;
			mList = new ArrayList<BookInfo>();
			// Parses the body into mList on the worker thread, so returnRes only has to copy rows
			// into the adapter.
			ResponseHandler resp = new ResponseHandler<String>() {

				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

					HttpEntity httpEntity = response.getEntity();

					String result = parsingData(httpEntity.getContent());

					// On failure page is left unchanged. Rows parsed before the error stay in
					// mList and are still appended by returnRes.
					if (result.equals("failed")) {
						AppUtility.alert(SojangBook.this, "Error", "\uad00\ub9ac\uc790\uc5d0 \ubb38\uc758\ud558\uc138\uc694.", false);

					} else {
						page++; // 다음 페이지로 이동...
					}

					return result;
				}
			};
			// Every tab posts to the same new_xml.asp address, and the mode field below chooses
			// the list.
			String requestURL = getResources().getString(R.string.url_yes24) + "/new_xml.asp";
			try {

				// POST Variables
				List<NameValuePair> Nvp = new ArrayList<NameValuePair>();

				Nvp.add(new BasicNameValuePair("currentPage", String.valueOf(page)));
				Nvp.add(new BasicNameValuePair("viewResultCount", String.valueOf(itemsPerPage)));
				Nvp.add(new BasicNameValuePair("sorttype", String.valueOf(sortType)));
				Nvp.add(new BasicNameValuePair("display", "list"));

				// Tab button 2 sets currentAdapter to 1, tab button 3 sets it to 2, and tab button
				// 1 sets it to 3, so each button gets its own mode here.
				if (currentAdapter == 1) {
					Nvp.add(new BasicNameValuePair("mode", "category"));
					Nvp.add(new BasicNameValuePair("category_id", "ZC"));
				} else if (currentAdapter == 2) {
					Nvp.add(new BasicNameValuePair("mode", "search"));
					Nvp.add(new BasicNameValuePair("searchcateid", "law"));
				} else if (currentAdapter == 3) {
					Nvp.add(new BasicNameValuePair("mode", "new"));
				}

				Nvp.add(new BasicNameValuePair("login_key", AppUtility.getSharedData(SojangBook.this, "loginKey")));

				Nvp.add(new BasicNameValuePair("user_id", AppUtility.getMemberID(SojangBook.this)));

				http = AppUtility.getThreadSafeClientWithTimeOut();

				AppUtility.Log.d("url", requestURL);
				HttpPost httppost = new HttpPost(requestURL);
				httppost.setEntity(new UrlEncodedFormEntity(Nvp, "UTF-8"));

				if (isQuickActionIsShowing)
					quickAction.dismiss();
				http.execute(httppost, resp);

			} catch (Exception e) {
				// On failure the running flag is cleared here, and returnRes reports the failure.
				searchIsRunning = false;
				mList = null;
			} finally {
				// The client is shut down after each request, whether it succeeded or not, and a
				// new one is taken on the next fetch.
				http.getConnectionManager().shutdown();
			}

			// Posted after both success and failure, because loadingMore and the footer are only
			// updated on the UI thread inside returnRes.
			runOnUiThread(returnRes);
		}
	};

	/**
	 * Runs on the UI thread after each fetch. It appends the page to the adapter and decides
	 * whether more pages are expected.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if (mList == null) {
				// A failed fetch is not the last page: the footer stays and the next scroll asks
				// for the same page again.
				AppUtility.alert(SojangBook.this, "Error", "\uad00\ub9ac\uc790\uc5d0 \ubb38\uc758\ud558\uc138\uc694.", false);
				loadingMore = false;
				return;
			}
			if (mList != null && mList.size() > 0) {

				for (int i = 0; i < mList.size(); i++) {
					mAdapter.add(mList.get(i));
				}

				mAdapter.notifyDataSetChanged();
				loadingMore = false;
			}

			// A page shorter than itemsPerPage counts as the last one. With itemsPerPage 15, a
			// full page of 15 keeps the footer. A page of 7, or of 0 (which includes a response
			// whose ResultCode was not Y), removes the footer, clears this tab's footer flag and
			// leaves loadingMore true so that scrolling stops asking.
			if (mList.size() < itemsPerPage && footerExist) {
				mlv.removeFooterView(footerView);

				if (currentAdapter == 1) {
					footerExist1 = false;
				} else if (currentAdapter == 2) {
					footerExist2 = false;
				} else if (currentAdapter == 3) {
					footerExist3 = false;
				}

				footerExist = false;
				loadingMore = true;

			}
			searchIsRunning = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sojangbook);

		// Search field used until the spinner reports a selection.
		searchoption = "title";

		btncategory = (ImageButton) findViewById(R.id.btncategory);
		btnsort = (Spinner) findViewById(R.id.commonSearchSpinner);
		btnsearch = (ImageButton) findViewById(R.id.btnsearch);
		btntab1 = (ImageButton) findViewById(R.id.tab1button);
		btntab2 = (ImageButton) findViewById(R.id.tab2button);
		btntab3 = (ImageButton) findViewById(R.id.tab3button);
		etsearch = (EditText) findViewById(R.id.etsearch);

		btntab1.setSelected(true);
		btntab2.setSelected(false);
		btntab3.setSelected(false);

		ArrayList<String> ebook_search_item = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.ebook_search_item)));

		// Spinner 설정
		CustomSpinnerAdapter searchAdapter = new CustomSpinnerAdapter(SojangBook.this, R.layout.common_spinner_item_layout, ebook_search_item);
		btnsort.setAdapter(searchAdapter);

		btnsort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int searchpos, long arg3) {

				// Spinner positions 0 to 3 map to the field name passed to SearchResult. Any other
				// position keeps the previous value.
				if (searchpos == 0) {
					searchoption = "all";
				} else if (searchpos == 1) {
					searchoption = "title";
				} else if (searchpos == 2) {
					searchoption = "author";
				} else if (searchpos == 3) {
					searchoption = "publisher";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				// Only the key-up half of an IME_NULL action opens the search, so one Enter press
				// does not start it twice.
				if (actionId == EditorInfo.IME_NULL) {
					if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
						// An empty box shows an alert instead of opening SearchResult. The text is
						// not trimmed, so a box holding only spaces still opens it.
						if (etsearch.getText().toString().equals("")) {
							AppUtility.alert(SojangBook.this, "\uac80\uc0c9\uc5b4 \uc624\ub958", "\uac80\uc0c9\uc5b4\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", false);
						} else {

							try {
								Intent i = new Intent().setClass(getBaseContext(), SearchResult.class);
								i.putExtra("searchText", etsearch.getText().toString());
								i.putExtra("searchoption", searchoption);
								startActivityForResult(i, 1);
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							} catch (Exception e) {
							}
						}
					}
				}

				return true;
			};
		});

		// Same check and the same two extras as the keyboard path, with request code 1 handled in
		// onActivityResult.
		btnsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etsearch.getText().toString().equals("")) {
					AppUtility.alert(SojangBook.this, "\uac80\uc0c9\uc5b4 \uc624\ub958", "\uac80\uc0c9\uc5b4\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", false);
				} else {

					try {
						Intent i = new Intent().setClass(getBaseContext(), SearchResult.class);
						i.putExtra("searchText", etsearch.getText().toString());
						i.putExtra("searchoption", searchoption);
						startActivityForResult(i, 1);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					} catch (Exception e) {
					}
				}
			}
		});

		// Tab button 1 shows the new-items list (currentAdapter 3). It parks the current tab's
		// rows, page and loadingMore, switches currentAdapter, restores this tab's page and
		// loadingMore, matches the footer, and then either restores parked rows or fetches a page.
		btntab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switching while a fetch runs is refused, because the fetch reads currentAdapter
				// and page and its rows would land in whichever tab is shown when returnRes runs.
				if (searchIsRunning)
					return;

				if (!searchIsRunning && !btntab1.isSelected()) {

					// Stops onScroll from starting a fetch while the adapter is emptied and
					// refilled in this handler.
					scrollCapture = false;

					btntab1.setSelected(true);
					btntab2.setSelected(false);
					btntab3.setSelected(false);

					if (currentAdapter == 1) {
						copyAdapter(mListTemp1, mAdapter);
						list1page = page;
						loadingMoreTemp1 = loadingMore;
					} else if (currentAdapter == 2) {
						copyAdapter(mListTemp2, mAdapter);
						list2page = page;
						loadingMoreTemp2 = loadingMore;
					}

					currentAdapter = 3;
					loadingMore = loadingMoreTemp3;

					mAdapter.clear();
					page = list3page;

					// The shared footer is added or removed only when its attached state differs
					// from this tab's remembered state, so it is not added twice.
					if (footerExist && !footerExist3) {
						getListView().removeFooterView(footerView);
					} else if (!footerExist && footerExist3) {
						getListView().addFooterView(footerView);
					}

					footerExist = footerExist3;

					// An empty parked list means this tab has no rows to restore. loadingMore goes
					// true before the thread starts so that onScroll cannot start a second fetch.
					if (mListTemp3.size() == 0) {
						loadingMore = true;
						new Thread(null, loadMoreListItems).start();
					} else {

						copyList(mAdapter, mListTemp3);
						mAdapter.notifyDataSetChanged();

					}

					scrollCapture = true;
				}
			}
		});

		// Tab button 2 shows the category list (currentAdapter 1) and follows the same
		// park-and-restore steps as tab button 1.
		btntab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (searchIsRunning)
					return;

				if (!searchIsRunning && !btntab2.isSelected()) {

					scrollCapture = false;

					btntab1.setSelected(false);
					btntab2.setSelected(true);
					btntab3.setSelected(false);

					if (currentAdapter == 2) {
						copyAdapter(mListTemp2, mAdapter);
						list2page = page;
						loadingMoreTemp2 = loadingMore;
					} else if (currentAdapter == 3) {
						copyAdapter(mListTemp3, mAdapter);
						list3page = page;
						loadingMoreTemp3 = loadingMore;
					}

					loadingMore = loadingMoreTemp1;
					page = list1page;
					currentAdapter = 1;

					mAdapter.clear();

					if (footerExist && !footerExist1) {
						getListView().removeFooterView(footerView);
					} else if (!footerExist && footerExist1) {
						getListView().addFooterView(footerView);
					}

					footerExist = footerExist1;

					if (mListTemp1.size() == 0) {
						loadingMore = true;
						new Thread(null, loadMoreListItems).start();
					} else {

						copyList(mAdapter, mListTemp1);
						mAdapter.notifyDataSetChanged();

					}

					scrollCapture = true;
				}
			}
		});

		// Tab button 3 shows the search list (currentAdapter 2) and follows the same
		// park-and-restore steps as tab button 1.
		btntab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (searchIsRunning)
					return;
				if (!searchIsRunning && !btntab3.isSelected()) {

					scrollCapture = false;

					btntab1.setSelected(false);
					btntab2.setSelected(false);
					btntab3.setSelected(true);

					if (currentAdapter == 1) {
						copyAdapter(mListTemp1, mAdapter);
						list1page = page;
						loadingMoreTemp1 = loadingMore;
					} else if (currentAdapter == 3) {
						copyAdapter(mListTemp3, mAdapter);
						list3page = page;
						loadingMoreTemp3 = loadingMore;
					}

					loadingMore = loadingMoreTemp2;
					currentAdapter = 2;
					mAdapter.clear();

					page = list2page;

					if (footerExist && !footerExist2) {
						getListView().removeFooterView(footerView);
					} else if (!footerExist && footerExist2) {
						getListView().addFooterView(footerView);
					}

					footerExist = footerExist2;

					if (mListTemp2.size() == 0) {
						loadingMore = true;
						new Thread(null, loadMoreListItems).start();
					} else {

						copyList(mAdapter, mListTemp2);
						mAdapter.notifyDataSetChanged();

					}

					scrollCapture = true;
				}
			}
		});

		mlv = getListView();
		mList = new ArrayList<BookInfo>();
		mListTemp1 = new ArrayList<BookInfo>();
		mListTemp2 = new ArrayList<BookInfo>();
		mListTemp3 = new ArrayList<BookInfo>();
		mAdapter = new BookListAdapter(this, R.layout.booklistcell, mList, 0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.listfooter, null, false);
		// The footer is added before setAdapter, matching footerExist and footerExist1 to 3, which
		// all start true.
		getListView().addFooterView(footerView);
		mlv.setAdapter(mAdapter);
		mlv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 목록 끝에 닿으면 다음 페이지를 불러온다
				if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && scrollCapture) {
					// totalItemCount counts the footer. With 15 rows plus the footer it is 16, so
					// showing rows 6 to 15 gives 6 + 10 = 16 and starts the next page. loadingMore
					// is set here, before the thread starts, so further scroll events cannot start
					// another fetch.
					loadingMore = true;
					new Thread(null, loadMoreListItems).start();
				}

			}
		});
		// Fetching data
		loadingMore = true;
		// First page of the new-items list, because currentAdapter starts at 3.
		new Thread(null, loadMoreListItems).start();

		// ListView Item Click Listener
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position is used as an adapter index directly. The footer sits after all
				// items, so item positions line up, and the footer itself opens nothing.
				if (position >= mAdapter.getCount()) return;
				// Passes four string fields of the tapped row to BookDetail.
				showBookDetail(mAdapter.getItem(position).get_String("goods_id"), mAdapter.getItem(position).get_String("thumbnail"), mAdapter.getItem(position).get_String("lentCNT"), mAdapter.getItem(position).get_String("reserveCNT"));

			}
		});

	}

	/**
	 * A small state machine over pull-parser events. ResultCode Y opens the header state, a
	 * Parameter's Name attribute picks count or row mode, and the ParameterValue text is read in
	 * that mode. It returns "failed" if any exception is thrown and "success" otherwise.
	 */
	public String parsingData(InputStream response) {

		String result = "";
		String value = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(response));

			int parserEvent = parser.getEventType();
			Boolean header = false;
			Boolean body = false;
			Boolean count = false;

			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					// tagName stays set for the text that follows it and is cleared at every end
					// tag, so text after a closing tag is skipped by the empty-name check.
					tagName = parser.getName();

					// A Parameter named as the list count switches to count mode, and one named as
					// the list switches to row mode. Each mode turns the other off.
					if (header && tagName.equals("Parameter")) {

						if (parser.getAttributeValue(null, "Name").equals("odp.list.listCount")) {
							count = true;
							body = false;

						} else if (parser.getAttributeValue(null, "Name").equals("odp.list.list")) {
							body = true;
							count = false;
						}

					} else if (tagName.equals("ParameterValue")) {
						// 값 태그에서는 현재 상태를 유지한다
					} else {
						// Any other start tag ends both modes, so ParameterValue text is only used
						// under a matching Parameter.
						body = false;
						count = false;
					}
					break;

				case XmlPullParser.TEXT:

					if (tagName.equals(""))
						break;

					if (tagName.equals("ResultCode")) {
						value = parser.getText();

						// A ResultCode other than Y closes the header state. Later values are then
						// ignored, and the parse still ends as success with no rows.
						if (value.equals("Y")) {

							header = true;

						} else {

							header = false;

						}
					} else if (header && tagName.equals("ParameterValue")) {

						if (count) {
							// parseInt throws on non-numeric text, which ends the whole parse as
							// failed.
							listcount = Integer.parseInt(parser.getText());
						} else if (body) {

							String bookText = parser.getText();

							// Each row value becomes one BookInfo in mList, the list that
							// returnRes appends to the adapter.
							mList.add(AppUtility.parsingBook(bookText));

						}
					}

					break;
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_TAG:
				default:
					tagName = "";
					break;
				}

				parserEvent = parser.next();
			}
			result = "success";

		} catch (Exception e) {
			e.printStackTrace();

			result = "failed";
		}
		return result;
	}

	/**
	 * Opens BookDetail with the row's fields as extras, using request code 1. Any exception while
	 * starting it is swallowed.
	 */
	private void showBookDetail(String seq, String imgURL, String lentcnt, String reservecnt) {

		try {
			Intent i = new Intent().setClass(getBaseContext(), BookDetail.class);
			i.putExtra("seq", seq);
			i.putExtra("imgURL", imgURL);
			i.putExtra("lentcnt", lentcnt);
			i.putExtra("reservecnt", reservecnt);
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		} catch (Exception e) {

		}

	}

	/**
	 * Moves the adapter's rows into list, after emptying the list, and leaves the adapter empty.
	 * The tab handlers use it to park the tab being left.
	 */
	private void copyAdapter(ArrayList<BookInfo> list, BookListAdapter mAdapter) {

		if (list != null)
			list.clear();
		int count = mAdapter.getCount();

		for (int i = 0; i < count; i++) {
			list.add(mAdapter.getItem(i));
		}

		if (mAdapter != null)
			mAdapter.clear();
	}

	/**
	 * Moves parked rows back into the adapter and empties the parked list. An empty parked list
	 * therefore means the tab has nothing waiting to restore.
	 */
	private void copyList(BookListAdapter mAdapter, ArrayList<BookInfo> list) {

		if (mAdapter != null)
			mAdapter.clear();
		int count = list.size();

		for (int i = 0; i < count; i++) {
			mAdapter.add(list.get(i));
		}

		if (list != null)
			list.clear();
	}

	/**
	 * When SearchResult or BookDetail returns RESULT_OK, the app switches the main tab host to
	 * index 3 and calls Menu4.moveTab1 with moveTabByCode set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String MoveTab = data.getStringExtra("MoveTab");

			MainTabMenu.self.getTabHost().setCurrentTab(3);
			Menu4.moveTabByCode = true;
			Menu4.moveTab1();
		}
	}

	/**
	 * Asks for confirmation before leaving. Confirming stores the member ID and user name as empty
	 * strings before the default back handling, and cancelling only closes the dialog.
	 */
	@Override
	public void onBackPressed() {

		CustomAlertDialog.Builder alertbox = new CustomAlertDialog.Builder(SojangBook.this);

		alertbox.setTitle("\ud504\ub85c\uadf8\ub7a8 \uc885\ub8cc");
		alertbox.setMessage("\ud504\ub85c\uadf8\ub7a8\uc744 \uc885\ub8cc\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");

		alertbox.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {

				AppUtility.setMemberID(getApplicationContext(), "");
				AppUtility.setUserName(getApplicationContext(), "");

				SojangBook.super.onBackPressed();

				dialoginterface.dismiss();

			}
		});

		alertbox.setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		alertbox.create().show();
	}

}
