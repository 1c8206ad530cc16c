/*
 * Runs the settings screen. It shows either a login form or the signed-in member's name, plus a
 * three-row info list that opens the help, notice and homepage screens. Login posts the entered ID
 * and password over HTTP on a worker thread and parses the XML reply for a login key. The result
 * reaches the main-thread handler as a "RESULT" string. That handler saves the credentials and
 * key, then runs DeviceAsyncTask to register the member through OPMSManager. Logout clears the
 * stored credentials. The loadedFromTab flag decides whether back asks to quit the app or simply
 * closes the screen.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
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

public class Setting extends Activity {

	ImageButton btnback;
	TextView tvUserName;
	EditText etmemberID;
	EditText etuserName;
	LinearLayout stateLogin;
	LinearLayout stateLogout;
	ImageButton btnLogin;
	ImageButton btnLogout;
	ListView list;

	String memberID;
	String userName;
	boolean autoLogin;
	CustomProgressDialog pd;

	SharedPreferences prefs;
	SharedPreferences.Editor ed;
	HttpClient http;

	/**
	 * Defaults to true; onCreate clears it only when the launching intent's "loadedFromTab" extra
	 * is exactly the string "false".
	 */
	boolean loadedFromTab = true;

	ImageButton btnSave;

	/**
	 * Row order must match the positions 0, 1 and 2 handled by the item click listener in
	 * onCreate, so reordering rows means changing both.
	 */
	String[] infoList = { "  이용안내", "  공지사항", "  법원도서관 모바일 웹 홈페이지" };

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so the visible panel follows AppUtility's stored
		// member ID; an empty ID means nobody is logged in and the login form (stateLogout) is
		// shown.
		if (AppUtility.getMemberID(getApplicationContext()).equals("")) {
			stateLogin.setVisibility(View.GONE);
			stateLogout.setVisibility(View.VISIBLE);
		} else {
			stateLogin.setVisibility(View.VISIBLE);
			stateLogout.setVisibility(View.GONE);
			tvUserName.setText(AppUtility
					.getMemberID(getApplicationContext())
					+ " 님");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		final Intent intent = getIntent();
		if (intent.getExtras() == null) {
			loadedFromTab = true;
		} else {
			if (intent.getExtras().getString("loadedFromTab").equals("false")) {
				loadedFromTab = false;
			} else {
				loadedFromTab = true;
			}
		}

		stateLogin = (LinearLayout) findViewById(R.id.statelogin);
		stateLogout = (LinearLayout) findViewById(R.id.statelogout);
		tvUserName = (TextView) findViewById(R.id.tvusername);

		etmemberID = (EditText) findViewById(R.id.etmemberid);
		etuserName = (EditText) findViewById(R.id.etusername);

		btnback = (ImageButton) findViewById(R.id.tableftbtn);
		btnLogin = (ImageButton) findViewById(R.id.btnlogin);
		btnLogout = (ImageButton) findViewById(R.id.btnlogout);

		list = (ListView) findViewById(R.id.list);

		// The editor is kept as a field and shared by the logout dialog and the login handler,
		// each of which commits its own changes.
		prefs = getSharedPreferences("hanbitgil.courtlibrary", Context.MODE_PRIVATE);
		ed = prefs.edit();
		autoLogin = prefs.getBoolean("autoLogin", false);

		// The back button is hidden when the screen sits inside the tab host, where back instead
		// triggers the quit prompt in onBackPressed.
		if (loadedFromTab) {
			btnback.setVisibility(View.INVISIBLE);
		} else {
			btnback.setVisibility(View.VISIBLE);
		}

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomAlert(Setting.this, "로그아웃", "로그아웃하시겠습니까?", "확인",
						"취소");
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed before the empty check, so whitespace-only input is
				// rejected and no request is sent; the second field is sent as user_pw.
				if (etmemberID.getText().toString().trim().equals("")) {
					AppUtility.alert(Setting.this, "입력오류", "아이디를 입력해주세요.",
							false);
				} else if (etuserName.getText().toString().trim().equals("")) {
					AppUtility.alert(Setting.this, "입력오류", "비밀번호를 입력해주세요",
							false);
				} else {
					doLogin();
				}
			}
		});

		infoAdapter infoList_adapter = new infoAdapter(Setting.this,
				R.layout.infocell, infoList);

		list.setAdapter(infoList_adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				switch (i) {
				case 0:
					Intent intent = new Intent(Setting.this, UserHelp.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent(Setting.this, Notice.class);
					startActivity(intent1);
					break;
				case 2:
					Intent intent2 = new Intent(Setting.this, LibHomepage.class);
					startActivity(intent2);
					break;
				}
			}
		});
	}

	/**
	 * Shows the progress dialog, then posts the form on a new thread; the response handler turns
	 * the body into a login key with parseData and passes it to the main-thread handler as
	 * "RESULT", while any error sends "failed" instead.
	 */
	public void doLogin() {
		pd = CustomProgressDialog.show(Setting.this, "", "", true, true, null);
		final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(final HttpResponse response)
					throws ClientProtocolException, IOException {
				// parseData returns "" when the reply has no LoginKey element; that empty string
				// is passed on unchanged and the main handler treats it as a rejected login.
				String result = null;
				try {
					final HttpEntity entity = response.getEntity();
					result = parseData(entity.getContent());
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("RESULT", result);
					msg.setData(b);
					handler.sendMessage(msg);
					return result;
				} catch (Exception e) {
					// Error paths dismiss the progress dialog here because the handler's "failed"
					// branch does not dismiss it.
					pd.dismiss();
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("RESULT", "failed");
					msg.setData(b);
					handler.sendMessage(msg);
					return null;
				}
			}
		};

		Thread t = new Thread() {
			public void run() {
				// The form fields are read on the worker thread, after the click that started it
				// has already passed validation.
				String url = getResources().getString(R.string.url_yes24_ssl) + "/new_reader_login.asp";
				String userID = etmemberID.getText().toString().trim();
				String userPW = etuserName.getText().toString().trim();
				try {
					List<NameValuePair> params1;
					params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("user_id", userID));
					params1.add(new BasicNameValuePair("user_pw", userPW));
					http = AppUtility.getHttpClient();
					HttpPost httpPost = new HttpPost(url);
					// Parameters are form-encoded as UTF-8 with the keys user_id and user_pw.
					httpPost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
					http.execute(httpPost, responseHandler);
				} catch (Exception e) {
					pd.dismiss();
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("RESULT", "failed");
					msg.setData(b);
					handler.sendMessage(msg);
				} finally {
					// A fresh client comes from AppUtility.getHttpClient for each attempt, and its
					// connection manager is shut down once the request finishes or fails.
					http.getConnectionManager().shutdown();
				}
			}
		};
		t.start();
	}

	// Reads the login response as XML and returns its first LoginKey, or "" if there is none
	private String parseData(final InputStream in) throws Exception {
		String result = "";
		if (in != null) {
			final Writer writer = new StringWriter();
			final char[] buffer = new char[1024];
			try {
				Reader reader;
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				int n;
				// Reads the whole body in 1024-character chunks; a read error is only logged, so
				// any text read before it is still parsed.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (Exception e) {
				AppUtility.Log.d("exception", e.getMessage());
			} finally {
				try {
					in.close();
				} catch (final IOException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
			}
			result = writer.toString();
		}
		String resultCode = "";
		String loginKey = null;

		// The current element name is kept in what, and end tags reset it, so text is captured
		// only inside ResultCode or LoginKey. For example,
		// <R><ResultCode>0</ResultCode><LoginKey>abc</LoginKey></R> yields "abc".
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		final XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(result));
		int eventType = xpp.getEventType();
		String what = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				what = xpp.getName();
			} else if (eventType == XmlPullParser.END_TAG) {
				what = "";
			} else if (!what.equals("") && eventType == XmlPullParser.TEXT) {
				if (what.equalsIgnoreCase("ResultCode")) {
					resultCode = xpp.getText();
				} else if (what.equalsIgnoreCase("LoginKey")) {
					// Only the first LoginKey's text is kept; a later LoginKey in the same reply
					// is ignored.
					if (loginKey == null) {
						loginKey = xpp.getText();
					}
				}
			}
			eventType = xpp.next();
		}
		return loginKey == null ? "" : loginKey;
	}

	/**
	 * Decodes the body as EUC-KR and reports "true" if the text contains the substring "true"
	 * anywhere. A body of "untrue" therefore also gives "true"; a null stream gives "false".
	 */
	public String parsingData(final InputStream in) throws IOException {
		String result = "";
		if (in != null) {
			final Writer writer = new StringWriter();
			final char[] buffer = new char[1024];
			try {
				Reader reader;
				reader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			result = writer.toString();
		}
		if (result.indexOf("true") > -1) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * Whatever titles are passed in, the positive button always logs out. It blanks the member ID
	 * and user name in AppUtility and prefs, sets autoLogin true and autoDelete false, and swaps
	 * the panels back to the login form.
	 */
	public void showCustomAlert(Context context, String title, String message,
			String okBtnTitle, String cancelBtnTitle) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okBtnTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppUtility.setMemberID(getApplicationContext(), "");
						AppUtility.setUserName(getApplicationContext(), "");
						ed.putString("memberID", "");
						ed.putString("userName", "");
						ed.putBoolean("autoLogin", true);
						ed.putBoolean("autoDelete", false);
						ed.commit();
						stateLogin.setVisibility(View.GONE);
						stateLogout.setVisibility(View.VISIBLE);
						dialog.dismiss();

						// For "OUT" the task does no background work and shows no result dialog;
						// it only shows and then dismisses the progress dialog.
						new DeviceAsyncTask().execute("OUT", "", "");
					}
				});
		builder.setNegativeButton(cancelBtnTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. There are three cases:
	 * null or "failed" shows a connection alert, a non-blank key completes the login, and a blank
	 * key shows a login-failure alert.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String res = msg.getData().getString("RESULT");
			if (res == null || res.equalsIgnoreCase("failed")) {
				AppUtility.alert(Setting.this, "제한시간초과",
						"인터넷 연결을 확인하여 주십시오.", false);
			} else if (res != null && res.trim().length() > 0) {
				// The ID and password must be stored before the fields are cleared a few lines
				// below, because the stored values are read back for prefs and registration.
				AppUtility.setMemberID(Setting.this.getApplicationContext(),
						etmemberID.getText().toString().trim());
				AppUtility.setUserName(Setting.this.getApplicationContext(),
						etuserName.getText().toString().trim());
				final long currentTimeMillis = System.currentTimeMillis();

				tvUserName.setText(AppUtility
						.getMemberID(getApplicationContext())
						+ " 님 회원인증 되었습니다.");

				stateLogin.setVisibility(View.VISIBLE);
				stateLogout.setVisibility(View.GONE);
				etmemberID.setText("");
				etuserName.setText("");

				ed.putString("memberID",
						AppUtility.getMemberID(getApplicationContext()));
				ed.putString("userName",
						AppUtility.getUserName(getApplicationContext()));

				ed.putBoolean("autoLogin", true);
				ed.putBoolean("autoDelete", false);
				ed.putBoolean("loginHistory", true);

				ed.commit();
				// The login key is saved separately through AppUtility.setSharedData under
				// "loginKey", outside the prefs editor committed just above.
				AppUtility.setSharedData(Setting.this, "loginKey", res);

				String memberID = AppUtility
						.getMemberID(Setting.this.getApplicationContext());
				String loginID = AppUtility
						.getUserName(Setting.this.getApplicationContext());
				// The login dialog is dismissed before DeviceAsyncTask replaces the shared pd
				// field with its own progress dialog.
				pd.dismiss();
				// Both values were checked as non-blank before the request, so registration
				// normally runs after every successful login.
				if (memberID != null && memberID.length() != 0 && loginID != null && loginID.length() != 0) {
					new DeviceAsyncTask().execute(
							"IN",
							memberID,
							loginID
							);
				}
			} else if (res.trim().length() == 0) {
				pd.dismiss();
				AppUtility.alert(Setting.this,
						"로그인 실패",
						"로그인 정보가 존재하지 않습니다."
						, false);
			}
		}
	};

	/**
	 * Reuses a recycled row when one is given, otherwise inflates infocell, and writes the item
	 * text into its title view when both exist.
	 */
	private class infoAdapter extends ArrayAdapter<String> {
		private String[] items;

		public infoAdapter(final Context context,
				final int textViewResourceId, final String[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.infocell, null);
			}
			final String o = items[position];
			if (o != null) {
				final TextView tv1 = (TextView) v.findViewById(R.id.title);
				if (tv1 != null) {
					tv1.setText(o);
				}
			}
			return v;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Inside the tab host, back asks whether to quit. Confirming blanks the member ID and user
		// name in AppUtility only, not in prefs, before the default back handling runs.
		if (loadedFromTab) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

			builder.setTitle("프로그램 종료");
			builder.setMessage("프로그램을 종료하시겠습니까?");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AppUtility.setMemberID(getApplicationContext(), "");
					AppUtility.setUserName(getApplicationContext(), "");
					Setting.super.onBackPressed();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			// Outside the tab host, back closes this screen directly without a prompt.
			loadedFromTab = true;
			super.onBackPressed();
			finish();
		}
	}

	/**
	 * Confirming switches to the first tab only when the screen belongs to the tab host; otherwise
	 * the dialog just closes.
	 */
	private void showMsgDialogMoveToMain(String title, String msg) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				if (loadedFromTab) {
					moveTab();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Relies on the static MainTabMenu.self instance to reach the tab host and select index 0.
	 */
	public void moveTab() {
		MainTabMenu mainTabMenu =  MainTabMenu.self;
		TabHost tabHost = mainTabMenu.getTabHost();
		tabHost.setCurrentTab(0);
	}

	/**
	 * Takes the parameters action, memberID and loginID, and returns the action plus "true" when
	 * registration ran for "IN". For any other action the second slot stays null.
	 */
	private class DeviceAsyncTask extends AsyncTask<String, Integer, String[]> {
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CustomProgressDialog.show(Setting.this, "", "", true, true,
					null);
		}

		protected String[] doInBackground(String... params) {
			String[] ret = new String[2];
			ret[0] = params[0];
			String registerYN = "false";
			OPMSManager opmsManager = new OPMSManager();
			// For "IN" the result is marked "true" once registMember returns, without checking
			// what that call did.
			if (params[0] != null && params[0].equals("IN")) {
				opmsManager.registMember(Setting.this, params[1],
						params[2]);
				registerYN = "true";
				ret[1] = registerYN;
			}
			return ret;
		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onPostExecute(String[] result) {
			// Dismisses only a dialog that is still showing, since the user may have cancelled the
			// cancelable progress dialog.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			String msg = "";
			String title = "알림";

			if (result[0] != null && result[0].equals("IN")) {
				String resultYN = result[1];
				if (resultYN != null && result[1].equalsIgnoreCase("TRUE")) {
					msg = "회원인증 완료.\n메인화면으로 이동하시겠습니까?";
					// The message differs only by loadedFromTab. Inside the tabs it asks whether
					// to move to the main screen, which the dialog's confirm button then does
					// through moveTab; otherwise it is only a completion notice.
					if (!loadedFromTab) {
						msg = "회원인증 완료.";
					}
				} else {
					msg = "회원인증 완료.\n메인화면으로 이동하시겠습니까?";
					if (!loadedFromTab) {
						msg = "회원인증 완료.\n";
					}
				}
				showMsgDialogMoveToMain(title, msg);
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
