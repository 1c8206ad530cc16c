/*
 * Takes an ID and password in a dialog-styled activity, posts them to a login endpoint and, if a
 * login key comes back, saves the credentials and key and then registers the member for the
 * device. goConfirm checks the fields and starts LoginAsyncTask, whose background POST is read by
 * responseHandler and parseData, which return the LoginKey element of the XML reply. onPostExecute
 * writes the values to preferences and starts DeviceAsyncTask, which calls
 * OPMSManager.registMember; the alert it then shows finishes this activity with RESULT_OK when OK
 * is pressed. Both tasks use the progressDialog field, and cancelling that dialog cancels the task
 * that opened it.
 */
package eco.app.courtlib.v2.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.v1.ebook.OPMSManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginDialogActivity extends Activity {
	
	/**
	 * Used by both tasks: each onPreExecute replaces it and each onPostExecute dismisses it if it
	 * is showing.
	 */
	private CustomProgressDialog progressDialog = null;
	private EditText editId = null, editPw = null;
	
	private final TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// SEARCH (on key down or with no event), NULL, DONE, NONE and NEXT all submit, so
			// pressing Next in the ID field already tries to log in; returning false still lets
			// the default IME handling run.
			if( ( ( event == null || event.getAction() == KeyEvent.ACTION_DOWN ) && actionId == EditorInfo.IME_ACTION_SEARCH ) ||
					actionId == EditorInfo.IME_NULL ||
					actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_NONE ||
					actionId == EditorInfo.IME_ACTION_NEXT) {
						goConfirm();
			}
			return false;
		}
	};
	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch( id ) {
				case R.id.positiveButton: goConfirm(); break;
				case R.id.negativeButton: finish(); break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked on every API level except Build.VERSION_CODES.O.
		if ( Build.VERSION.SDK_INT != Build.VERSION_CODES.O  ){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Must come before setContentView, because requestWindowFeature throws once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.activity_login_dialog);
		editId = (EditText) findViewById(R.id.id);
		editPw = (EditText) findViewById(R.id.pw);
		findViewById(R.id.positiveButton).setOnClickListener(onClick);
		findViewById(R.id.negativeButton).setOnClickListener(onClick);
		editId.setOnEditorActionListener(editorAction);
		editPw.setOnEditorActionListener(editorAction);
	}
	
	private class LoginAsyncTask extends AsyncTask< String , Integer , String > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(LoginDialogActivity.this, "", "", true, true, null);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			// params are [id, pw] as passed by goConfirm; result stays "failed" unless execute
			// returns, and onPostExecute reports "failed" as a connection problem.
			String url = getResources().getString(R.string.url_yes24_ssl)+"/new_reader_login.asp";
			String id = params[0];
			String pw = params[1];
		    String result = "failed";
	        HttpClient httpClient = null;
	        try {
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("user_id", id));
		        nameValuePairs.add(new BasicNameValuePair("user_pw", pw));
		        
		        httpClient = AppUtility.getHttpClient();
		        HttpPost post = new HttpPost(url);
		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity( nameValuePairs, "UTF-8" );
		        post.setEntity( entity );
		        // responseHandler turns the reply into the LoginKey text: "" when the element is
		        // missing, or null if reading or parsing throws.
		        result = httpClient.execute( post, responseHandler );
	        } catch( Exception e ){
	        } finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String strResult) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null from the handler and "failed" from an exception are both reported as a
			// timeout or connection problem.
			if(strResult == null || strResult.equalsIgnoreCase("failed")) {
				AppUtility.alert(LoginDialogActivity.this, "제한시간초과", "인터넷 연결을 확인하여 주십시오.", false);
				return;
			}
			
			// A non-blank key counts as success; a blank one, meaning no LoginKey element, falls
			// through to the failure alert.
			if( strResult != null && strResult.trim().length() > 0 ) {
				editId = (EditText) findViewById(R.id.id);
				editPw = (EditText) findViewById(R.id.pw);
				// The trimmed text of both fields goes to AppUtility and to the private
				// preferences; the password field's text is stored under the userName key, which
				// the check below reads back.
				AppUtility.setMemberID(getApplicationContext(), editId.getText().toString().trim());
				AppUtility.setUserName(getApplicationContext(), editPw.getText().toString().trim());
				long current = System.currentTimeMillis();
				SharedPreferences pref = getSharedPreferences("hanbitgil.courtlibrary", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("memberID", editId.getText().toString().trim());
				editor.putString("userName", editPw.getText().toString().trim());
				editor.putBoolean("autoLogin", true);
				editor.putBoolean("autoDelete", false);
				editor.putBoolean("loginHistory", true);
				// commit writes synchronously, so the preferences are saved before the device task
				// starts.
				editor.commit();
				
				AppUtility.setSharedData(LoginDialogActivity.this, "loginKey", strResult);
				
				String memberID = AppUtility.getMemberID(getApplicationContext()); //회원ID
				String userName = AppUtility.getUserName(getApplicationContext()); //비밀번호
				// Registration starts only when both stored values read back non-empty, and it
				// gets ["IN", ID, stored password text].
				if(memberID != null && memberID.length() != 0 && userName != null && userName.length() != 0) {
					new DeviceAsyncTask().execute("IN", memberID, userName);
				}
			} else {
				if(strResult == null || strResult.trim().length() == 0) {
					AppUtility.alert(LoginDialogActivity.this, "로그인 실패", "로그인 정보가 존재하지 않습니다.", false);
				}
			}
		}
	}
	
	private class DeviceAsyncTask extends AsyncTask<String, Integer, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(LoginDialogActivity.this, "", "", true, true, null);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DeviceAsyncTask.this.cancel(true);
				}
			});
		}
		@Override
		protected String[] doInBackground(String... params) {
			// result[0] echoes the action; result[1] becomes "true" only for "IN", after
			// registMember returns, and stays null otherwise.
			String[] result = new String[2];
			result[0] = params[0];
			
			OPMSManager opmsManger = new OPMSManager();
			if(params[0]!=null && params[0].equals("IN")) {
				opmsManger.registMember(LoginDialogActivity.this, params[1], params[2]);
				result[1] = "true";
			}
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String[] strResult) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (strResult[0] != null && strResult[0].equals("IN")) {
			    String msgStr = "";
			    // Both branches report success; a missing "true" only adds the note about limited
			    // features.
			    if(strResult[1] != null && strResult[1].equalsIgnoreCase("TRUE")) {
			    	msgStr = "회원인증 완료.";
				} else {
					msgStr = "회원인증 완료.\n(일부기능 이용에 제한이 있을 수 있습니다.)";
				}
				// This dialog's OK button is what closes the activity with RESULT_OK.
				showCustomAlertHomepage(LoginDialogActivity.this, "알림", msgStr, "확인");
			} 
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks, logging any read error and parsing
	 * whatever text was read; a null stream parses as an empty string. Returns the LoginKey text,
	 * or "" if there is none.
	 */
	private String parseData(InputStream istream) throws Exception {
	    String strData = "";
	    if(istream != null) {
			Writer writer = new StringWriter();
			char buff[] = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(istream, StandardCharsets.UTF_8));
				int n;
				while( (n = reader.read(buff) ) != -1 ) {
					writer.write( buff , 0 , n );
				}
			} catch (Exception e) {
				AppUtility.Log.d("exception", e.getMessage());
			} finally {
				try {
					istream.close();
				} catch (IOException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
			}
			strData = writer.toString();
	    }
	    
	    String resultCode = "";
	    String loginKey = "";
	    
	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(true);
	    XmlPullParser xpp = factory.newPullParser();
	    xpp.setInput(new StringReader(strData));
	    int eventType = xpp.getEventType();
	    String tagName = "";
	    // The last start tag is remembered and cleared at each end tag, so whitespace between
	    // elements is not taken as a value; e.g. <LoginKey>abc</LoginKey> sets loginKey to "abc".
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	    	if (eventType == XmlPullParser.START_TAG) {
	    		tagName = xpp.getName();
	    	} else if (eventType == XmlPullParser.END_TAG) {
	    		tagName = "";
	    	} else if (!tagName.equals("") && eventType == XmlPullParser.TEXT) {
	    		if (tagName.equalsIgnoreCase("ResultCode")) resultCode = xpp.getText();
	    		else if (tagName.equalsIgnoreCase("LoginKey")) loginKey = xpp.getText();
	    	}
	    	else if (eventType == XmlPullParser.END_DOCUMENT) {
	    		break;
	    	}
	    	eventType = xpp.next();
	    }
		return loginKey;
	}
	
	/**
	 * Reads the stream as EUC-KR and reduces it to "true" if the text contains "true" anywhere,
	 * otherwise "false"; a null stream gives "false".
	 */
	private String parsingData(InputStream istream) throws IOException {
		String strData = "";
	    if(istream != null) {
			Writer writer = new StringWriter();
			char buff[] = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(istream, "EUC-KR"));
				int n;
				while( (n = reader.read(buff) ) != -1 ) {
					writer.write( buff , 0 , n );
				}
			} catch (Exception e) {
				AppUtility.Log.d("exception", e.getMessage());
			} finally {
				try {
					istream.close();
				} catch (IOException e) {
					AppUtility.Log.d("exception", e.getMessage());
				}
			}
			strData = writer.toString();
	    }
	    String result = "";
	    if(strData.indexOf("true") > -1) result = "true";
	    else result = "false";
		return result;
	}
	
	/**
	 * Runs on the background thread inside httpClient.execute; any exception from reading or
	 * parsing is caught and gives null, which onPostExecute treats like "failed".
	 */
	final ResponseHandler <String> responseHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response) throws IOException {
			HttpEntity entity = response.getEntity();
			String responseText = null;
			
			InputStream istream = null;
			try {
				istream = entity.getContent();
				responseText = parseData(istream);
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return responseText;
		}
    };

    /**
     * Both fields are trimmed before the check, so whitespace-only input counts as empty; the
     * first empty field is reported and nothing is sent.
     */
    private void goConfirm() {
    	String id = editId.getText().toString().trim();
    	String pw = editPw.getText().toString().trim();
	    if( id.length() == 0 ) {
	    	AppUtility.alert(LoginDialogActivity.this, "알림", "아이디를 입력하세요.", false);
	    	return;
	    }
	    if( pw.length() == 0 ) {
	    	AppUtility.alert(LoginDialogActivity.this, "알림", "비밀번호를 입력하세요.", false);
	    	return;
	    }
		new LoginAsyncTask().execute(id, pw);
	}
    
    /**
     * OK dismisses the dialog, sets RESULT_OK with an empty intent and finishes, so a caller that
     * started this activity for a result gets RESULT_OK.
     */
    private void showCustomAlertHomepage(Context context, String title, String message, String okStr) {
  	  CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
  	  builder.setTitle(title).setMessage(message).setPositiveButton(okStr,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  Intent intent = new Intent();
                  setResult(RESULT_OK, intent);
                  finish();
              }
            });
  	  builder.create().show();
  	}
}
