/*
 * Starts the app by asking for READ_PHONE_STATE, then runs a chain of calls: compare the installed
 * versionName with a server version, optionally offer the market page, and then try an automatic
 * login on a background thread. Login outcomes return to the main thread through handler as a
 * Bundle string under "RESULT". That string decides whether saved credentials and a login key are
 * stored or cleared, before CourtMainActivity starts, this activity finishes and a statistics
 * request is sent. prefs, memberid and username are loaded in onCreate and read by the later
 * steps, and pd is created at the start of the chain and dismissed at its end.
 */
package eco.app.courtlib.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.ImageManager;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity {
    /**
     * Reassigned by each background request in doLogin and doStatics, and each request's finally
     * block shuts down this client's connection manager.
     */
    HttpClient http;
    /**
     * An empty string means nothing is saved, which makes doLogin skip the network request.
     */
    String memberid = "";
    String username = "";
    SharedPreferences prefs;
    /**
     * Loaded in onCreate, but doLogin reads the "autoLogin" preference again rather than this
     * field.
     */
    boolean autoLogin = false;
    /**
     * Created once permission is granted and dismissed by handler after the login result arrives.
     */
    CustomProgressDialog pd;

    /**
     * Holds the activity instance itself, not the application context, and is exposed through
     * getAppContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sAppContext;    // 전역 어디서든 사용할 수 있도록

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        sAppContext = this;    // 전역 어디서든 사용할 수 있도록
        AppUtility.imageManager = new ImageManager(getApplicationContext());

        // Private preference file holding the saved "memberID", "userName" and "autoLogin" values,
        // plus "loginHistory", which handler writes.
        prefs = getSharedPreferences("hanbitgil.courtlibrary", Context.MODE_PRIVATE);
        memberid = prefs.getString("memberID", "");
        username = prefs.getString("userName", "");
        autoLogin = prefs.getBoolean("autoLogin", false);

        // Granting the permission starts the version check behind a progress dialog, and denying
        // it closes this activity.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                pd = CustomProgressDialog.show(MainActivity.this, "", "", true, true, null);

                doVersionCheck();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                MainActivity.this.finish();
            }
        };

        // check() shows the rationale, requests READ_PHONE_STATE and then calls exactly one of the
        // listener methods above.
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(R.string.msg_permission_information)
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .setDeniedMessage("앱을 사용하기위한 필수 권한입니다. 해당 권한을 허용해주셔야 앱 이용이 가능합니다.")
                .check();
    }

    /**
     * Shows a progress dialog, runs a root check, then sends a GET with the device type,
     * versionCode and a hash of the installed APK. Success continues with doVersionCheck. Every
     * failure path shows the same alert, whose button closes all activities in the task and ends
     * the process.
     */
    private void doRC() {
        pd = CustomProgressDialog.show(this, "", "", true, true, null);

        // 루팅단말에서 예외처리
        if (AppUtility.rootCheck()) {
            // alert does not block, so the version request below is still built and sent while
            // this dialog is showing.
            AppUtility.alert(this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAffinity(MainActivity.this);
                    System.exit(0);
                }
            });
        }

        try {
            // Uses the integer versionCode, while doVersionCheck compares the dotted versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            String version = String.valueOf(info.versionCode);
            String apkPath = getPackageResourcePath();
            // Hashes the file at the APK path, and it can throw NoSuchAlgorithmException or
            // IOException, which the catch blocks below handle.
            String hashValue = AppUtility.checkHash(apkPath);
            String deviceType = getString(R.string.device_type);

            StringBuffer sb = new StringBuffer();
            sb.append("http://library.scourt.go.kr/jsp/court/common/app_version_check.jsp");
            sb.append("?device_type=").append(deviceType);
            sb.append("&version=").append(version);
            sb.append("&hash_value=").append(hashValue);

            // The task runs the request asynchronously, and the listener methods receive the
            // outcome.
            DataRequestAsyncTask dataRequestAsyncTask = new DataRequestAsyncTask(sb.toString(), "GET");
            dataRequestAsyncTask.setHttpListener(new HttpListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    doVersionCheck();
                }

                @Override
                public void onError(String r) {
                    AppUtility.alert(MainActivity.this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.finishAffinity(MainActivity.this);
                            System.exit(0);
                        }
                    });
                }

                @Override
                public void onNetworkError() {
                    AppUtility.alert(MainActivity.this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.finishAffinity(MainActivity.this);
                            System.exit(0);
                        }
                    });
                }

                @Override
                public void onFail(String s) {
                    AppUtility.alert(MainActivity.this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.finishAffinity(MainActivity.this);
                            System.exit(0);
                        }
                    });
                }
            });
            dataRequestAsyncTask.execute();
        } catch (PackageManager.NameNotFoundException e) {
            AppUtility.alert(MainActivity.this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAffinity(MainActivity.this);
                    System.exit(0);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            AppUtility.alert(MainActivity.this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAffinity(MainActivity.this);
                    System.exit(0);
                }
            });
        } catch (IOException e) {
            AppUtility.alert(MainActivity.this, "알림", "앱 초기화에 실패하였습니다.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAffinity(MainActivity.this);
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Runs the auto-login request off the main thread and always ends by sending one "RESULT"
     * message to handler: a login key, an empty string, or "failed".
     */
    private void doLogin() {
        // Turns the response body into a login key with parseData and posts it. Any exception is
        // rewrapped as IOException, which http.execute passes on to the thread's catch, which then
        // posts "failed" instead.
        final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                try {
                    HttpEntity entity = response.getEntity();
                    String resBody = parseData(entity.getContent());

                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("RESULT", resBody);
                    message.setData(bundle);
                    handler.sendMessage(message);

                    return resBody;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Login is attempted only when the preference is on and both memberid and username
                // are non-empty.
                if (prefs.getBoolean("autoLogin", false) && !memberid.equals("") && !username.equals("")) {
                    String yes24url = getResources().getString(R.string.url_yes24_ssl) + "/new_reader_login.asp";

                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("user_id", memberid));
                        params.add(new BasicNameValuePair("user_pw", username));

                        http = AppUtility.getHttpClient();

                        HttpPost post = new HttpPost(yes24url);
                        // Parameters are sent as a UTF-8 url-encoded form body.
                        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        http.execute(post, responseHandler);
                    } catch (Exception e) {
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("RESULT", "failed");
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } finally {
                        // Runs after both success and failure, so each attempt releases its
                        // connections.
                        http.getConnectionManager().shutdown();
                    }
                } else {
                    // With no saved login, the thread waits two seconds and then posts an empty
                    // result, which handler treats as logged out and clears the stored IDs.
                    SystemClock.sleep(2000);

                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("RESULT", "");
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Sends a GET to the statistics URL on a new thread. The response handler returns null without
     * reading the body, and exceptions are swallowed, so nothing reports back. handler calls it
     * after finishing this activity.
     */
    private void doStatics() {
        final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                return null;
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Home URL plus statistics path, with a fixed deviceType query value.
                String url = getResources().getString(R.string.url_home) + getResources().getString(R.string.url_statics) + "?deviceType=001";

                try {
                    // Unlike doLogin, this uses the thread-safe client with a timeout.
                    http = AppUtility.getThreadSafeClientWithTimeOut();

                    HttpGet get = new HttpGet(url);
                    http.execute(get, responseHandler);
                } catch (Exception e) {
                    // nothing to do;
                } finally {
                    http.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Fetches the newest version in the background and compares it on the main thread. Either
     * branch ends in doLogin: directly when no update applies, or when the update dialog is
     * dismissed.
     */
    private void doVersionCheck() {
        AsyncTask<String, Integer, int[]> task = new AsyncTask<String, Integer, int[]>() {
            /**
             * 웹서버에서 버전,빌드 정보 획득
             */
            @Override
            protected int[] doInBackground(String... params) {
                try {
                    // Any exception turns into null, and onPostExecute treats null as no update
                    // available.
                    return AppUtility.getNewVersion();
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * 웹서버에서 획득한 정보와 현재 정보를 비교
             */
            @Override
            protected void onPostExecute(int[] result) {
                super.onPostExecute(result);

                int[] version;

                try {
                    String versionName = getApplicationContext()
                            .getPackageManager().getPackageInfo(
                                    getPackageName(), 0)
                            .versionName;
                    // Splits the dotted name into integers, so "2.1.3" becomes {2, 1, 3}.
                    String[] versionArr = versionName.split("\\.");
                    version = new int[versionArr.length];
                    for (int i = 0; i < versionArr.length; i++) {
                        version[i] = Integer.valueOf(versionArr[i]);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // Fallback of 0.0.0, so any server version above zero triggers the prompt.
                    version = new int[] { 0, 0, 0};
                }

                // Compares component by component over the first three parts, so both arrays need
                // at least three entries. For installed 2.1.3 against server 2.2.0, the majors tie
                // and 1 < 2, so the prompt shows. For 2.1.3 against 2.1.3 nothing is smaller, so
                // doLogin runs directly.
                if (result != null
                        && (version[0] < result[0]
                        || (version[0] == result[0] && version[1] < result[1])
                        || (version[0] == result[0] && version[1] == result[1] && version[2] < result[2]))) {

                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(MainActivity.this);
                    builder.setTitle("업데이트 알림");
                    builder.setMessage("최신버젼의 앱이 존재합니다.\n마켓으로 이동하시겠습니까?");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for this package. Returning from it reaches
                            // onActivityResult, which also calls doLogin.
                            String appUrl = "market://details?id=" + getApplicationContext().getPackageName();

                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                            marketLaunch.setData(Uri.parse(appUrl));
                            startActivityForResult(marketLaunch, 0);

                            dialog.dismiss();
                        }

                    });
                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    CustomAlertDialog alert = builder.create();
                    // Either button dismisses the dialog, so login continues whether or not the
                    // user opens the market.
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            doLogin();
                        }

                    });
                    alert.show();
                } else {
                    doLogin();
                }
            }

        };

        task.execute();
    }

    //  _로그인에서 쓰는
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            // Holds "failed" after an exception, an empty string when no login happened or no
            // LoginKey was found, and otherwise the login key.
            String result = bundle.getString("RESULT");

            // The comparison ignores case, so a result of "FAILED" also takes the failure branch.
            if (!result.equalsIgnoreCase("failed")) {
                SharedPreferences.Editor editor = prefs.edit();

                // trim makes a whitespace-only result count as empty, so it takes the clearing
                // branch.
                if (result != null && result.trim().length() > 0) {
                    AppUtility.setMemberID(getApplicationContext(), memberid);
                    AppUtility.setUserName(getApplicationContext(), username);

                    editor.putString("memberID", memberid);
                    editor.putString("userName", username);
                    editor.putBoolean("loginHistory", true);
                    // commit writes synchronously on the main thread before the login key is
                    // stored.
                    editor.commit();

                    AppUtility.setSharedData(MainActivity.this,
                            "loginKey", result);
                } else {
                    // Clears both the AppUtility copies and the preferences, so a later launch
                    // will not try auto-login with these values.
                    AppUtility.setMemberID(getApplicationContext(), "");
                    AppUtility.setUserName(getApplicationContext(), "");

                    editor.putString("memberID", "");
                    editor.putString("userName", "");
                    editor.commit();

                    AppUtility.setSharedData(MainActivity.this,
                            "loginKey", "");
                }
            } else {
                // After this alert the method still goes on to open the main screen, so a failed
                // auto-login leaves the user logged out.
                AppUtility.alert(MainActivity.this, "자동인증 실패", "인터넷 연결을 확인해주세요.", false);
            }

            // pd was created in onPermissionGranted, so it is dismissed here after the login step
            // ends.
            pd.dismiss();

            Intent intent = new Intent().setClass(MainActivity.this.getBaseContext(), CourtMainActivity.class);
            startActivity(intent);
            // Finishing removes this launcher screen from the back stack, and doStatics then runs
            // independently of any activity.
            MainActivity.this.finish();

            doStatics();
        }
    };

    /**
     * Reads the stream as UTF-8 text and pull-parses it as XML, returning the text of the first
     * LoginKey element, matched case-insensitively, or "" when there is none. A read error is
     * logged and the text read so far is still parsed. For "<R><LoginKey>abc</LoginKey></R>" the
     * result is "abc".
     */
    private String parseData(InputStream is) throws Exception {
        String xmlStr = "";

        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // A read failure is only logged, and parsing goes on with the partial text.
                AppUtility.Log.d("exception", e.getMessage());
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }
            }

            xmlStr = writer.toString();
        }

        // Create a new XmlPullParserFactory
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        // Enable XML namespaces
        pullParserFactory.setNamespaceAware(true);

        // Get the XmlPullParser
        XmlPullParser parser = pullParserFactory.newPullParser();
        // A null stream leaves xmlStr empty, and that empty string is still passed to the parser.
        parser.setInput(new StringReader(xmlStr));

        String nodeName = "";

        String loginKey = "";

        // nodeName tracks the element currently open and is reset at each end tag, so text after a
        // closing tag, such as whitespace, is not tied to the previous element.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    nodeName = parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    nodeName = "";
                    break;
                case XmlPullParser.TEXT:
                    // Inside the switch, continue goes to the loop update, which calls
                    // parser.next().
                    if (nodeName.equals(""))
                        continue;
                    else {
                        // 첫 번째 LoginKey 값만 사용
                        if (nodeName.equalsIgnoreCase("LoginKey")
                                && TextUtils.isEmpty(loginKey)) {
                            loginKey = parser.getText();
                        }
                    }
                    break;
            }
        }

        return loginKey;
    }

    /**
     * Reads the stream as EUC-KR and reports "true" if the body contains the substring "true"
     * anywhere, otherwise "false". A null stream gives "false".
     */
    public String parsingData(InputStream is) throws IOException {
        String xmlStr = "";

        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "EUC-KR"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (Exception e) {
                AppUtility.Log.d("exception", e.getMessage());
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }
            }
            xmlStr = writer.toString();
        }

        // For a body of "<ok>true</ok>" indexOf returns 4, so the result is "true". For
        // "<ok>false</ok>" it returns -1, giving "false".
        return xmlStr.indexOf("true") > -1 ? "true" : "false";
    }

    /**
     * Reached when the market screen opened by the update dialog returns. requestCode and
     * resultCode are not checked, and login runs from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doLogin();
    }

    /**
     * Returns the activity stored in onCreate, or null if onCreate has not run yet.
     */
    public static Context getAppContext() {
        return MainActivity.sAppContext;
    }
}
