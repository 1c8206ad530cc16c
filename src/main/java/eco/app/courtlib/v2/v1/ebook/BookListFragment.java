/*
 * Shows a paged list of books for the mode in the fragment arguments, fetching five rows per page
 * by POSTing form parameters to a server and parsing its XML reply. onCreateView starts the first
 * BookDataAsyncTask; parsingData fills pageRows on the background thread, and onPostExecute moves
 * them into bookInfo, which the adapter shares, then creates or refreshes the adapter. Later pages
 * come through the adapter's RequestLoad callback, which raises currentPage and starts a task only
 * while isRunning is false. The footer row stays until the loaded count equals the server's list
 * count, and tapping a book opens BookDetail.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BookListFragment extends Fragment {

	private ListView list;
	/**
	 * The adapter shares this list. onPostExecute appends each loaded page to it on the UI thread.
	 */
	private final ArrayList<BookInfo> bookInfo = new ArrayList<BookInfo>();
	/**
	 * The page parsingData reads on the background thread, moved into bookInfo by onPostExecute.
	 */
	private final ArrayList<BookInfo> pageRows = new ArrayList<BookInfo>();
	private ArrayAdapter<BookInfo> adapter = null;
	private CustomProgressDialog progressDialog;
	/**
	 * True from a task's construction until its onPostExecute; it gates both the first load in
	 * onCreateView and next-page loads.
	 */
	private boolean isRunning = false;
	private final int height = 0;
	private String category_mode = "";
	private TextView textNoData = null;
	private String loginKey = null;
	/**
	 * 1-based page sent to the server; raised before each next-page request and lowered again when
	 * that page fails.
	 */
	private int currentPage = 1;
	/**
	 * Total rows reported by the server's listCount parameter; 0 until a page has been parsed.
	 */
	private int listcount = 0;
	private View footerView = null;
	private BookDataAsyncTask task = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_list_fragment, container, false);
		textNoData = (TextView) view.findViewById(R.id.textNoData);
		list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the loading footer row has no book
				if (position >= bookInfo.size()) return;
				showBookDetail(bookInfo.get(position).get_String("goods_id"), bookInfo.get(position).get_String("thumbnail"), bookInfo
						.get(position).get_String("lentCNT"), bookInfo.get(position).get_String("reserveCNT"));
			}
		});

		footerView = inflater.inflate(R.layout.list_footer, null, false);
		// The footer follows the book rows, so any position at or above bookInfo.size() is the
		// footer.
		list.addFooterView(footerView);

		// A view made again (its page coming back) shows the rows loaded so far; only the first
		// view starts the first load.
		if (adapter != null || isRunning) {
			list.setAdapter(adapter);
			// Equal counts mean every row is loaded, e.g. 12 of 12, so the footer is dropped again
			// on the new list.
			if (adapter != null && listcount == bookInfo.size()) list.removeFooterView(footerView);
			return view;
		}

		if ((progressDialog == null) || !progressDialog.isShowing()) {
			progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the page is not
			// appended.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
		}

		// makeParam runs first and sets category_mode, which execute then hands to the task.
		task = new BookDataAsyncTask(makeParam());
		task.execute(category_mode);

		return view;
	}

	/**
	 * Example: mode "ZB" on page 2 yields
	 * currentPage=2&viewResultCount=5&mode=category&sorttype=1&display=main&category_id=ZB
	 * followed by user_id and login_key; "new" selects the newest-list mode and any other value
	 * becomes a search category id.
	 */
	private String makeParam() {
		// Precondition: the arguments carry a non-null "mode", since it is compared with equals
		// below.
		category_mode = getArguments().getString("mode");

		StringBuffer param = new StringBuffer();

		param.append("currentPage=" + currentPage);
		param.append("&viewResultCount=5");
		if (category_mode.equals("new")) {
			param.append("&mode=" + category_mode);
			param.append("&sorttype=4");
			param.append("&display=main");
		} else if (category_mode.equals("ZA") || category_mode.equals("ZB") || category_mode.equals("ZC")) {
			param.append("&mode=category");
			param.append("&sorttype=1");
			param.append("&display=main");
			param.append("&category_id=" + category_mode);
		} else {
			param.append("&mode=search");
			param.append("&sorttype=4");
			param.append("&display=main");
			param.append("&searchcateid=" + category_mode);
		}

		loginKey = AppUtility.getSharedData(getActivity(), "loginKey");
		param.append("&user_id=" + AppUtility.getMemberID(getActivity()));
		param.append("&login_key=" + loginKey);

		return param.toString();
	}

	private class BookDataAsyncTask extends AsyncTask<String, Integer, String> {

		private String param = "";

		public BookDataAsyncTask(String param) {
			this.param = param;
			// Set here rather than in onPreExecute, so isRunning is already true before execute is
			// called.
			isRunning = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String category = params[0];
			HttpURLConnection conn = null;
			try {
				String requset_url = getString(R.string.url_yes24) + "/new_xml.asp";
				URL url = new URL(requset_url);
				conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				PrintWriter writer = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8));
				writer.write(param);

				writer.flush();

				conn.setReadTimeout(AppEnvironment.READ_TIMEOUT);
				conn.setConnectTimeout(AppEnvironment.CONNECT_TIMEOUT);

				// A non-200 reply falls through to return null, which onPostExecute treats as a
				// failed page.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					InputStream inputStream = conn.getInputStream();
					return parsingData(inputStream, category);
				}

			} catch (MalformedURLException e) {
				this.cancel(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (SocketTimeoutException stoe) {
				// A timeout returns null like the other failure paths, so onPostExecute shows the
				// connection alert.
				return null;
			} catch (IOException e) {
				AppUtility.Log.d("onError", e.getMessage());
				AppUtility.Log.d("onError", e.getMessage());
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} finally {
				// Runs after parsingData has read the whole stream, because the return value is
				// computed before finally.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared before the activity check, so a later load is not blocked when the view is
			// gone.
			isRunning = false;
			// The user left the screen meanwhile: nothing is left to show the page on.
			if (getActivity() == null) return;
			if (result != null && result.equalsIgnoreCase("success")) {
				// Tasks start only while isRunning is false, so pageRows is not refilled while it
				// is copied here.
				bookInfo.addAll(pageRows);
				if (adapter == null) {
					// The adapter receives listcount as parsed from the first page; later values
					// do not reach it.
					adapter = new BookListAdapter(getActivity(), R.layout.booklistcell, bookInfo, listcount);
					LayoutInflater inflater;
					inflater = getActivity().getLayoutInflater();
					View tempView = inflater.inflate(R.layout.booklistcell, null);

					tempView.measure(0, 0);
					tempView.getMeasuredHeight();

					list.setAdapter(adapter);
					// The empty-list message is decided only when the first page arrives.
					if (bookInfo.size() > 0) {
						textNoData.setVisibility(View.GONE);
					} else {
						textNoData.setVisibility(View.VISIBLE);
					}

					((BookListAdapter) adapter).setOnRequestLoadListener(new BookListAdapter.RequestLoad() {

						@Override
						public void load() {
							// Example: listcount 12 gives 5 rows; drawing row 4 loads page 2 (10
							// rows), then page 3 brings 12 and the footer is removed.
							if (!isRunning) {
								currentPage++;
								BookDataAsyncTask task = new BookDataAsyncTask(makeParam());
								task.execute(category_mode);
							}
						}
					});
				} else {
					adapter.notifyDataSetChanged();
				}
				if (listcount == bookInfo.size()) {
					list.removeFooterView(footerView);
				}
			} else {
				// the failed page is asked for again on the next load
				if (adapter != null) currentPage--;
				// On a first-page failure adapter stays null, so a recreated view starts the first
				// load again.
				AppUtility.alert(getActivity(), "제한시간초과", "인터넷 연결을 확인하여 주십시오.", false);
			}
			// Cleared on both paths, so rows from a page that failed midway never reach the next
			// page.
			pageRows.clear();

			if (category_mode.equalsIgnoreCase("new")) {

				// Runs after every page load in "new" mode while hideHelp is unset, "N" or empty.
				if ((AppUtility.getSharedData(getActivity(), "hideHelp") == null)
						|| (AppUtility.getSharedData(getActivity(), "hideHelp").equalsIgnoreCase("N"))
						|| (AppUtility.getSharedData(getActivity(), "hideHelp").length() == 0)) {

					Intent intent = new Intent(getActivity(), UserHelpActivity.class);
					startActivityForResult(intent, AppEnvironment.REQUEST_DATA);

				}
			}
		}
	}

	/**
	 * Walks pull-parser events keeping the last start tag name; after a ResultCode of "Y", a
	 * Parameter named listCount or list sets a flag, and text inside the following ParameterValue
	 * sets listcount or adds one parsed book to pageRows. Returns "success" once the whole
	 * document is read and "failed" on any exception. It runs on the background thread and writes
	 * listcount and pageRows.
	 */
	public String parsingData(InputStream xml, String category) {

		String result = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// InputStreamReader without a charset uses the platform default, which is UTF-8 on
			// Android.
			xpp.setInput(new InputStreamReader(xml));

			int eventType = xpp.getEventType();
			String tagName = "";
			Boolean resultOK = false;
			Boolean isListCount = false;
			Boolean isListData = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					// resultOK becomes true only from ResultCode text, so Parameter tags before
					// ResultCode are ignored.
					if (resultOK && tagName.equals("Parameter")) {
						// A Parameter without a Name attribute gives null here, so equals throws
						// and the page is failed.
						if (xpp.getAttributeValue(null, "Name").equals("odp.main.listCount")) {
							isListCount = true;
							isListData = false;
						} else if (xpp.getAttributeValue(null, "Name").equals("odp.main.list")) {
							isListData = true;
							isListCount = false;
						}
					} else if (tagName.equals("ParameterValue")) {
						// keep the state set by the enclosing Parameter tag
					} else {
						// Any other start tag clears both flags, so a later ParameterValue is
						// ignored until the next matching Parameter.
						isListCount = false;
						isListData = false;
					}
				} else if (!tagName.equals("") && eventType == XmlPullParser.TEXT) {
					if (tagName.equals("ResultCode")) {
						if (xpp.getText().equals("Y")) {
							resultOK = true;
						} else {
							resultOK = false;
						}
					} else if (resultOK && tagName.equals("ParameterValue")) {
						if (isListCount) {
							// Non-numeric text throws, so the result is "failed" and the rows
							// read before that are dropped.
							listcount = Integer.parseInt(xpp.getText());
						}
						if (isListData) {
							// Each text event under the list parameter becomes one row.
							pageRows.add(AppUtility.parsingBook(xpp.getText()));
						}
					}
				} else {
					// End tags reset tagName, so text after a closing tag is not read as a value.
					tagName = "";
				}
				eventType = xpp.next();
			}
			result = "success";

		} catch (Exception e) {
			e.printStackTrace();
			result = "failed";
		}
		return result;
	}

	private void showBookDetail(String seq, String imgURL, String lentCnt, String reserveCnt) {
		// Starts BookDetail with request code 1; any exception while starting is swallowed, so the
		// tap then does nothing.
		try {
			Intent i = new Intent(getActivity(), BookDetail.class);

			i.putExtra("seq", seq);
			i.putExtra("imgURL", imgURL);
			i.putExtra("lentcnt", lentCnt);
			i.putExtra("reservecnt", reserveCnt);

			super.startActivityForResult(i, 1);
		} catch (Exception ex) {
		}
	}
}
