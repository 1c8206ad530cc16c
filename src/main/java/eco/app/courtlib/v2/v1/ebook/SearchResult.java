/*
 * Shows a paged list of books, from either a keyword search or a category, loaded from the server
 * as XML by HTTP POST. onCreate reads the intent extras to choose the mode, sets up the spinners,
 * the search box and the footer, and starts the first load on a background thread.
 * loadMoreListItems posts the current page, sort and query; parsingData fills mList from the
 * response, and page advances only when parsing succeeds. returnRes then runs on the UI thread to
 * add the rows, show the no-data message, or drop the footer after a short page. The loadingMore
 * flag lets only one load run at a time, and a change of sort resets paging through
 * initializeValues before reloading.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.QuickAction;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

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

public class SearchResult extends ListActivity {

	ImageButton btnback;
	Spinner btnsort;
	private View footerView;
	/**
	 * Sent as viewResultCount, and also used by returnRes, which takes any page with fewer than 15
	 * rows as the last one.
	 */
	int itemsPerPage = 15;
	/** The page to select */
	int page = 1;

	/**
	 * Set from the odp.list.listCount parameter while parsing and reset to 0 by initializeValues.
	 */
	int listcount = 0;

	/**
	 * Holds the sort spinner position plus one (1 to 4) and is sent as sorttype. Starting at 1
	 * means the spinner's first callback, at position 0, matches it and does not reload.
	 */
	int sortType = 1;

	private ArrayList<BookInfo> mList;
	private BookListAdapter mAdapter;

	/** Flag for loading in progress */
	boolean loadingMore = false;

	/** Flag for footer existence */
	boolean footerExist = true;

	/** Flag for scroll capture */
	boolean scrollCapture = true;

	/** Flag for running search */
	boolean searchIsRunning = false;

	/** Flag for QuickActionShowing */
	boolean isQuickActionIsShowing = false;

	private ImageButton btnsearch = null;

	private EditText etsearch = null;

	private Spinner btnCondition = null;

	/**
	 * Flag to determine whether the result comes from a keyword search or a
	 * category
	 */
	String mode = "";
	/**
	 * Keeps the name of the latest start tag across parser events, so a later TEXT event knows
	 * which element it belongs to. It is set to "" at other events so whitespace between elements
	 * is skipped.
	 */
	String tagName = "";
	HttpClient http;
	ProgressBar pgb;
	TextView tvloading;
	URL url;
	private ListView mlv;
	QuickAction quickAction;
	String uri = "";
	String searchoption = "";
	String searchText = "";
	String categoryID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		
		Intent myIntent = getIntent();
		this.searchText = myIntent.getExtras().getString("searchText");
		// The searchText extra must be present. An empty value selects category mode, and then the
		// categoryID extra serves as both searchText and categoryID.
		if (this.searchText.equals("")) {
			this.mode = "category";
			this.searchText = myIntent.getExtras().getString("categoryID");
			this.categoryID = this.searchText;
			this.searchoption = "";
		} else {
			this.mode = "search";
			this.categoryID = "";
			this.searchoption = myIntent.getExtras().getString("searchoption");
		}

		btnback = (ImageButton) findViewById(R.id.tableftbtn);
		ArrayList<String> sortMenu = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.ebook_sort_item)));
		ArrayList<String> searchMenu = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.ebook_search_item)));

		btnCondition = (Spinner) findViewById(R.id.searchSpinner);
		CustomSpinnerAdapter searchSpinAdapter = new CustomSpinnerAdapter(this, R.layout.common_spinner_item_layout, searchMenu);
		btnCondition.setAdapter(searchSpinAdapter);
		// An option not in the list, or the empty option of category mode, gives indexOf -1, which
		// is clamped to 0 ("all").
		btnCondition.setSelection(Math.max(0, Arrays.asList("all", "title", "author", "publisher").indexOf(searchoption)));
		btnCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Android also calls this for the initial selection, the option passed in.
				if (position == 0) {
					SearchResult.this.searchoption = "all";
				} else if (position == 1) {
					SearchResult.this.searchoption = "title";
				} else if (position == 2) {
					SearchResult.this.searchoption = "author";
				} else if (position == 3) {
					SearchResult.this.searchoption = "publisher";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		btnsearch = (ImageButton) findViewById(R.id.eBookSearch);
		etsearch = (EditText) findViewById(R.id.etsearch);

		btnsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-empty query opens a new SearchResult on top of this one instead of
				// reloading in place. Request code 1 lets its RESULT_OK reach onActivityResult.
				if ((etsearch.getText().toString()).equals("")) {
					AppUtility.alert(SearchResult.this, "검색어 오류", "검색어를 입력해주세요.", false);
				} else {
					try {
						Intent intent = new Intent().setClass(getBaseContext(), SearchResult.class);
						intent.putExtra("searchText", etsearch.getText().toString());
						intent.putExtra("searchoption", SearchResult.this.searchoption.toString());
						startActivityForResult(intent, 1);
					} catch (Exception e) {

					}

				}

			}
		});

		btnsort = (Spinner) findViewById(R.id.commonSearchSpinner);
		CustomSpinnerAdapter sortSpinAdapter = new CustomSpinnerAdapter(this, R.layout.common_spinner_item_layout, sortMenu);
		btnsort.setAdapter(sortSpinAdapter);
		btnsort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (sortType != (position + 1)) {
					// scrollCapture is off while the list is emptied, so onScroll cannot start a
					// second load. loadingMore is set only after initializeValues, because that
					// method clears it.
					scrollCapture = false;
					initializeValues();
					loadingMore = true;

					if (position == 0) {
						sortType = 1;
					} else if (position == 1) {
						sortType = 2;
					} else if (position == 2) {
						sortType = 3;
					} else if (position == 3) {
						sortType = 4;
					}

					pgb.setVisibility(View.VISIBLE);
					tvloading.setText("데이터 로딩중...");
					new Thread(null, loadMoreListItems).start();
					scrollCapture = true;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		pgb = (ProgressBar) findViewById(R.id.progressBar1);
		tvloading = (TextView) findViewById(R.id.tvloading);

		mlv = getListView();
		mList = new ArrayList<BookInfo>();
		mAdapter = new BookListAdapter(this, R.layout.booklistcell, mList, 0);

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.footerView = inflater.inflate(R.layout.listfooter, null, false);
		getListView().addFooterView(this.footerView);

		mlv.setAdapter(mAdapter);

		mlv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Loads the next page when the last row is visible. Example: 15 books plus the
				// footer give totalItemCount 16; with firstVisibleItem 5 and visibleItemCount 11,
				// the sum is 16, so a load starts.
				if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (loadingMore == false) && scrollCapture) {
					loadingMore = true;
					Thread thread = new Thread(null, loadMoreListItems);
					thread.start();
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		pgb.setVisibility(View.VISIBLE);
		tvloading.setText("데이터 로딩중...");
		// Set before the thread starts, so scroll callbacks caused by attaching the adapter do not
		// start a duplicate load.
		loadingMore = true;
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();

		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// the loading footer row has no book
				if (pos >= mAdapter.getCount()) return;
				showBookDetail(mAdapter.getItem(pos).get_String("goods_id"), mAdapter.getItem(pos).get_String("thumbnail"),
						mAdapter.getItem(pos).get_String("lentCNT"), mAdapter.getItem(pos).get_String("reserveCNT"));
			}
		});

	}

	/**
	 * Runnable to load the items
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {

			searchIsRunning = true;
			// A fresh list for each load: parsingData appends to it, and returnRes copies it into
			// the adapter.
			mList = new ArrayList<BookInfo>();

			ResponseHandler<String> response_handler = new ResponseHandler<String>() {
				public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
					HttpEntity entity = response.getEntity();
					String result = parsingData(entity.getContent());

					// page advances only after a successful parse, so after a failure the next
					// load asks for the same page again.
					if (result.equals("failed"))
						AppUtility.alert(SearchResult.this, "Error", "관리자에 문의하세요.", false);
					else
						page++;

					return result;
				}
			};

			String sendURI = getResources().getString(R.string.url_yes24) + "/new_xml.asp";
			// Each load has its own client, so a load never shuts down another one's connections.
			HttpClient http = null;

			try {
				ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("currentPage", "" + page));
				paramList.add(new BasicNameValuePair("viewResultCount", "" + itemsPerPage));
				paramList.add(new BasicNameValuePair("mode", mode));
				paramList.add(new BasicNameValuePair("sorttype", "" + sortType));
				paramList.add(new BasicNameValuePair("display", "list"));
				if (mode.equals("category")) {
					paramList.add(new BasicNameValuePair("category_id", categoryID));
				} else {
					paramList.add(new BasicNameValuePair("strSearch", searchText));
					paramList.add(new BasicNameValuePair("searchoption", searchoption));
				}

				// Each request carries the stored login key and member id from AppUtility.
				paramList.add(new BasicNameValuePair("login_key", AppUtility.getSharedData(SearchResult.this, "loginKey")));
				paramList.add(new BasicNameValuePair("user_id", AppUtility.getMemberID(SearchResult.this)));

				http = AppUtility.getThreadSafeClientWithTimeOut();
				HttpPost httppost = new HttpPost(sendURI);

				// 파라메터 데이터로 넣기
				httppost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));

				// execute runs response_handler on this same background thread before it returns,
				// so mList is filled before returnRes is posted.
				http.execute(httppost, response_handler);

			} catch (Exception e) {
				searchIsRunning = false;
				// returnRes reports the failure
				mList = null;
			} finally {
				http.getConnectionManager().shutdown();
			}

			// The adapter and views are changed in returnRes, so it must run on the UI thread.
			runOnUiThread(returnRes);
		}
	};

	/**
	 * Runnable to return the list
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {

			if (mList == null) {
				// A failed load is not the last page: the footer stays and the next scroll asks for
				// the same page again.
				mList = new ArrayList<BookInfo>();
				AppUtility.alert(SearchResult.this, "Error", "관리자에 문의하세요.", false);
				loadingMore = false;
				searchIsRunning = false;
				return;
			}
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++)
					mAdapter.add(mList.get(i));

				mAdapter.notifyDataSetChanged();

				loadingMore = false;
			}

			// An empty page hides the progress bar and shows the no-data text.
			if (mList.size() == 0) {
				pgb.setVisibility(View.INVISIBLE);
				tvloading.setText("조회할 데이터가 없습니다.");
			}

			// A short page is taken as the last one. The footer is removed, and loadingMore stays
			// true so onScroll never loads again until initializeValues clears it. Example: a
			// search with 7 results drops the footer after the first load.
			if (mList.size() < itemsPerPage && footerExist == true) {
				mlv.removeFooterView(footerView);
				footerExist = false;
				loadingMore = true;
			}

			searchIsRunning = false;

		}
	};

	public String parsingData(InputStream in) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(in));

			int eventType = xpp.getEventType();

			Boolean resultCode = false;
			Boolean bookList = false;
			Boolean listcnt = false;

			// A Parameter start tag, seen after ResultCode Y, picks which ParameterValue text
			// counts: the list count or a book. Any other start tag except ParameterValue clears
			// both flags, so text in unrelated elements is ignored.
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();

					if (resultCode && tagName.equals("Parameter")) {
						if (xpp.getAttributeValue(null, "Name").equals("odp.list.listCount")) {
							listcnt = true;
							bookList = false;
						} else if (xpp.getAttributeValue(null, "Name").equals("odp.list.list")) {
							bookList = true;
							listcnt = false;
						}
					} else if (!tagName.equals("ParameterValue")) {
						bookList = false;
						listcnt = false;

					}
				} else if (tagName.equals("")) {
					;
				} else if (eventType == XmlPullParser.TEXT) {
					if (tagName.equals("ResultCode")) {
						// ResultCode has to come before the Parameter elements. Only the text "Y"
						// turns on reading them.
						resultCode = xpp.getText().equals("Y") ? true : false;
					} else if (resultCode && tagName.equals("ParameterValue")) {
						if (listcnt) {
							listcount = Integer.parseInt(xpp.getText());
						} else if (bookList) {
							// Each ParameterValue text under odp.list.list is one book, built by
							// AppUtility.parsingBook.
							mList.add(AppUtility.parsingBook(xpp.getText()));
						}

					}

				} else {
					tagName = "";

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "failed";
		}
		return "success";
	}

	/**
	 * Opens BookDetail with the row's goods_id as seq, plus its thumbnail and counts. Request code
	 * 1 routes its result to onActivityResult.
	 */
	private void showBookDetail(String seq, String imgurl, String lentcnt, String reservecnt) {

		try {
			Intent intent = new Intent().setClass(getBaseContext(), BookDetail.class);
			intent.putExtra("seq", seq);
			intent.putExtra("imgURL", imgurl);
			intent.putExtra("lentcnt", lentcnt);
			intent.putExtra("reservecnt", reservecnt);
			startActivityForResult(intent, 1);
		} catch (Exception e) {

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from any child, a BookDetail or a stacked search, is passed upward with
		// MoveTab "3" and this screen closes, so a chain of stacked searches unwinds one by one.
		if (resultCode == RESULT_OK) {
			data.getStringExtra("MoveTab");
			Intent returnIntent = new Intent();
			returnIntent.putExtra("MoveTab", "3");
			setResult(RESULT_OK, returnIntent);
			this.onBackPressed();
		}

	}

	/**
	 * Returns paging to page 1 and empties both mList and the adapter. Callers that start a load
	 * must set loadingMore afterward, since it is cleared here.
	 */
	private void initializeValues() {
		loadingMore = false;
		footerExist = true;
		page = 1;
		listcount = 0;

		mList.clear();
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

}
