/*
 * Static helpers shared across the app: session identity kept both in static fields and in
 * SharedPreferences, dialogs and small UI helpers, device identifiers, HTTP client factories, and
 * parsing of a book-list XML response into BookInfo objects. parsingData walks the response
 * envelope and passes each book fragment through bookCut and parsingBook. Member ID and user name
 * live in one preferences file, while getSharedData and setSharedData use another. sessionExpire
 * clears values in both files. The nested Log class takes the place of android.util.Log inside
 * this class, so the exception messages passed to Log.d here are discarded.
 */
package eco.app.courtlib.v2.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import eco.app.courtlib.v2.v1.ebook.BookInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUtility {
    public static final boolean DEBUG_MODE = false;
	public static String memberid = "";
	public static String username = "";
    static int YesNo;
    public static ImageManager imageManager = null;

    public static String getEpubRootPath(Context context)
    {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns the SHA-1 digest of the file as uppercase hex. It reads the file in 1024-byte chunks
     * so the whole file need not fit in memory, and the stream is closed in finally whether or not
     * reading fails.
     */
    public static String checkHash(String filePath) throws IOException, NoSuchAlgorithmException
    {
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;

        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            fis = new FileInputStream(filePath);
            byte[] dataBytes = new byte[1024];

            int nread = 0;

            while ((nread = fis.read(dataBytes)) != -1)
            {
                md.update(dataBytes, 0, nread);
            }

            byte[] mdbytes = md.digest();

            for (int i = 0; i < mdbytes.length; i++)
            {
                // Adding 0x100 forces a three-digit hex string whose first digit is then dropped,
                // which zero-pads each byte: 0x0A becomes 266, then "10a", then "0a".
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString().toUpperCase();
        }catch (Throwable e) {
            throw e;
        } finally
        {
            if (fis != null) fis.close();
        }
    }

    /**
     * Reports root access if launching su succeeds. Only if that throws does it check a fixed list
     * of su binary and superuser package paths, returning true on the first one that exists.
     */
    public static boolean rootCheck()
    {
        boolean result = false;

        try
        {
            // Success here only means the process could be started; its exit status is not
            // checked.
            Runtime.getRuntime().exec("su");
            result = true;
        }catch(Exception e)
        {
            String file1 = "/sbin/su";
            String file2 = "/system/su";
            String file3 = "/system/sbin/su";
            String file4 = "/system/xbin/su";
            String file5 = "/data/data/com.noshufou.android.su";
            String file6 = "/system/app/Superuser.apk";

            String file[] = {file1, file2, file3, file4, file5, file6};

            for(int i=0; i<file.length; i++)
            {
                File tempFile = new File(file[i]);
                if(tempFile.exists())
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The getters and setters without a Context use in-memory static fields, while the Context
     * overloads use the preferences file, so each form reads only what its matching setter wrote.
     */
    public static String getMemberID() {
		return memberid;
	}
	
	public static String getMemberID(Context context) {
		SharedPreferences appData = context.getSharedPreferences("hanbitgil.courtlibrary", context.MODE_PRIVATE);
		// Returns an empty string when no member ID has been stored.
		return appData.getString("currentMemberID", "");
	}
	
	public static String getUserName() {
		return username;
	}

	public static String getUserName(Context context) {
		SharedPreferences appData = context.getSharedPreferences("hanbitgil.courtlibrary", context.MODE_PRIVATE);
		return appData.getString("currentUserName", "");
	}

	public static void setMemberID(String id) {
		memberid = id;
	}
	
	public static void setMemberID(Context context, String id) {
		SharedPreferences appData = context.getSharedPreferences("hanbitgil.courtlibrary", context.MODE_PRIVATE);
		SharedPreferences.Editor ed = appData.edit();
		ed.putString("currentMemberID", id);
		// commit writes synchronously, so the value is stored before this method returns.
		ed.commit();
	}
	
	public static void setUserName(String name) {
		username = name;
	}

	public static void setUserName(Context context, String name) {
		SharedPreferences appData = context.getSharedPreferences("hanbitgil.courtlibrary", context.MODE_PRIVATE);
		SharedPreferences.Editor ed = appData.edit();
		ed.putString("currentUserName", name);
		ed.commit();
	}

	/**
	 * Logs the user out locally. The two setters and setSharedData commit through their own
	 * editors. The editor opened here carries only the four keys put below, and they reach storage
	 * only at the final commit, so that commit must stay.
	 */
	public static void sessionExpire(Context context) {
		SharedPreferences appData = context.getSharedPreferences("hanbitgil.courtlibrary", context.MODE_PRIVATE);		
		SharedPreferences.Editor ed = appData.edit();
		
		AppUtility.setMemberID(context, "");
		AppUtility.setUserName(context, "");

		ed.putString("memberID", "");
		ed.putString("userName", "");
		// autoLogin is switched on and autoDelete off as part of the reset, rather than being
		// removed.
		ed.putBoolean("autoLogin", true);
		ed.putBoolean("autoDelete", false);

		AppUtility.setSharedData(context,"loginKey","");
		
		ed.commit();
	}
	
	// No-op logger: log output is disabled.
	public static class Log {
		/**
		 * Because this nested class takes the name Log, every Log call in this class, including
		 * those in catch blocks, lands here and does nothing.
		 */
		public static void i(String tag, String msg) {
		}

		public static void d(String tag, String msg) {
		}

		public static void v(String tag, String msg) {
		}

		public static void w(String tag, String msg) {
		}

		public static void e(String tag, String msg) {
		}
	}
	
	/**
	 * applyDimension multiplies by the display density, and the cast truncates: 10.5 dp at density
	 * 1.5 is 15.75, returned as 15.
	 */
	public static int dp2px(double dp, Context context)	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Looks up a drawable in this app's package by resource name; Resources.getIdentifier returns
	 * 0 when no such drawable exists.
	 */
	public static int getDrawableIdByName(String name, Context context) {
		String packageName = context.getPackageName();
		return context.getResources().getIdentifier(name, "drawable", packageName);
	}

	/**
	 * The three close-flag overloads show a one-button dialog; when close is true, pressing OK
	 * also finishes the activity after dismissing the dialog.
	 */
	public static void alert(final Activity activity, int msgId ,
			final boolean close) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(msgId);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (close) {
							activity.finish();
						}
					}
				});
		builder.create().show();
	}

	public static void alert(final Activity activity, String title, String msg,
			final boolean close) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (close) {
							activity.finish();
						}
					}
				});
		builder.create().show();
	}

	public static void alert(final Activity activity, int titleId, int msgId ,
			final boolean close) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (close) {
							activity.finish();
						}
					}
				});
		builder.create().show();
	}
	
    /**
     * These listener overloads mark the dialog non-cancelable and leave OK handling to the
     * caller's listener; nothing here dismisses the dialog or finishes the activity.
     */
    public static void alert(Activity activity, int titleId, int msgId, DialogInterface.OnClickListener clickListener)
    {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.create().show();   	
    }

    public static void alert(Activity activity, String title, String msg, DialogInterface.OnClickListener clickListener)
    {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.create().show();
    }
	
	/**
	 * Returns the Settings.Secure ANDROID_ID. If that is null or blank, it falls back to the name
	 * of the last account AccountManager lists, and it returns the original null or blank value if
	 * there are no accounts.
	 */
	public static String getDeviceId(Activity activity) {

		final TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId;
		androidId = android.provider.Settings.Secure.getString(activity
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		if (androidId == null || androidId.trim().length() == 0) {
			AccountManager manager = AccountManager.get( activity ); 
			Account[] accounts = manager.getAccounts(); 
			for (Account account : accounts) { 
				androidId = account.name;
			}
		}

		return androidId;
	}

	/**
	 * Builds the fallback-resolved ID, then "||", then the raw ANDROID_ID read again, and
	 * URL-encodes the whole string as UTF-8: an ID of abc gives abc||abc, returned as
	 * abc%7C%7Cabc.
	 */
	public static String getHomepageDeviceId(Activity activity) {

		final TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId, homeDeviceId;
		androidId = android.provider.Settings.Secure.getString(activity
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		if (androidId == null || androidId.trim().length() == 0) {
			AccountManager manager = AccountManager.get( activity ); 
			Account[] accounts = manager.getAccounts(); 
			for (Account account : accounts) { 
				androidId = account.name;
			}
		}
		// String concatenation turns a null ANDROID_ID into the text null rather than throwing.
		homeDeviceId = "" + androidId + "||" +
				android.provider.Settings.Secure.getString(activity
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		try {
			homeDeviceId = URLEncoder.encode(homeDeviceId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.d("exception", e.getMessage());
		}
		return homeDeviceId;
	}

	/**
	 * Joins with delim, skipping earlier elements that are empty or only spaces; the last element
	 * is always appended, trimmed, with no delimiter after it. For example, {"a", " ", "b "} with
	 * "," gives a,b. A blank last element leaves a trailing delimiter ("a,"), and an empty array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String implode(String[] ary, String delim) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ary.length - 1; i++) {
			if (ary[i].matches(" *")) {
				continue;
			}
			sb.append(ary[i]).append(delim);
		}
		return sb.append(ary[ary.length - 1].trim()).toString();

	}

	/**
	 * True only if every character is an ASCII digit 0 to 9 (codes 48 to 57), so other digit forms
	 * such as full-width ones are rejected. An empty string has nothing to reject and returns
	 * true.
	 */
	public static boolean isValidUserNo(String no) {
		boolean flag = true;
		for (int i = 0; i < no.length(); i++) {
			char c = no.charAt(i);
			if (c < 48 || c > 57) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Does nothing when adapter is null, so al is then left untouched; otherwise it empties the
	 * adapter, refreshes its views, then empties al.
	 */
	public static void initList(ArrayAdapter adapter, ArrayList al) {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			al.clear();
		}
	}

	/**
	 * The first client is built only to borrow its default parameters and scheme registry. The
	 * returned client reuses them with a ThreadSafeClientConnManager, so one instance can serve
	 * requests from several threads.
	 */
	public static DefaultHttpClient getThreadSafeClient() {

		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(
				params, mgr.getSchemeRegistry()), params);
		return client;
	}

	/**
	 * Same construction as getThreadSafeClient, but the borrowed parameters carry a 30-second
	 * connect timeout and a 30-second socket read timeout (30000 ms).
	 */
	public static DefaultHttpClient getThreadSafeClientWithTimeOut() {

		final HttpParams httpParams = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000); 
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams); 
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}

	/**
	 * Registers http on port 80 and https on port 443 with the default SSL socket factory and the
	 * same 30-second timeouts. If any step throws, it returns a plain DefaultHttpClient with
	 * default settings and no timeouts set here.
	 */
	public static DefaultHttpClient getHttpClient() {
		
		try { 
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory(); 
			HttpParams params = new BasicHttpParams(); 
			HttpConnectionParams.setConnectionTimeout(params, 30000); 
			HttpConnectionParams.setSoTimeout(params, 30000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}

	}

	/**
	 * Walks a result envelope with a pull parser and returns one BookInfo per ParameterValue found
	 * under a Parameter named odp.main.list. The ResultCode text must be Y and must appear before
	 * the Parameter elements, because result gates all later parameter handling. Any exception
	 * ends parsing and returns the books collected so far, possibly an empty list. The stream is
	 * not closed here.
	 */
	public static ArrayList<BookInfo> parsingData(InputStream input) {

		XmlPullParserFactory xmlFactoty;
		XmlPullParser parser;
		
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		
		try {
            xmlFactoty = XmlPullParserFactory.newInstance();
            parser = xmlFactoty.newPullParser();
            parser.setInput(new InputStreamReader(input));
            
            
			int eventType = parser.getEventType();
            String tagName = "";
            Boolean result = false;
            Boolean bookList = false;
            Boolean listCount = false;
            
            // tagName holds the element whose text is expected. It is cleared on any event that is
            // neither a start tag nor text under a named element, so text after a closing tag is
            // not mistaken for element content.
            while (eventType != XmlPullParser.END_DOCUMENT)	{
            	if (eventType == XmlPullParser.START_TAG) {
            			tagName = parser.getName();
            			// A Parameter start tag picks which flag is active by its Name attribute,
            			// and one with any other name leaves the flags as they were. A missing
            			// Name attribute makes getAttributeValue return null and the equals call
            			// throw, ending the parse.
            			if (result && tagName.equals("Parameter")) {
            				if (parser.getAttributeValue(null, "Name").equals("odp.main.listCount")) {
            					listCount = true;
            					bookList = false;
            				}
            				else if (parser.getAttributeValue(null, "Name").equals("odp.main.list")) {
            					bookList = true;
            					listCount = false;
            				}
            			}
            			else if (!tagName.equals("ParameterValue")) {
            				bookList = false;
            				listCount = false;
            			}
            		}
            		else if(!(tagName.equals("")) && eventType == XmlPullParser.TEXT)
                	{
                		if (tagName.equals("ResultCode")) {
                			if (parser.getText().equals("Y")) {
                				result = true;
                			}
                			else {
                				result = false;
                			}
                		}
                		else if (result) {
                			if(tagName.equals("ParameterValue")) {
                				if (listCount) {
                					Integer.parseInt(parser.getText()); 
                				}
                				else if (bookList) {
                					// Each book arrives as escaped XML text and is parsed into its
                					// own BookInfo; a malformed one throws and ends the parse,
                					// keeping the books added so far.
                					list.add(AppUtility.parsingBook(AppUtility.bookCut(parser.getText())));
                				}	
                			}
                		}
                	}
            		else {
            			tagName = "";
            		}
        			eventType = parser.next();
            }
        }
        catch (Exception e) {
        	Log.d("exception", e.getMessage());
        }
		return list;
	}
	
	/**
	 * Wraps the text of the thumbnail, pdName, author, publisher, bookIntrd and ebookYMD elements
	 * in CDATA, so characters such as & or < inside those free-text fields do not break the pull
	 * parser. It also renames thumbnamil tags to thumbnail. Other elements, such as goods_id and
	 * the counts, pass through unchanged.
	 */
	private static String bookCut(String xml) {
		xml = xml.replace("<thumbnamil>", "<thumbnail><![CDATA[");
		xml = xml.replace("</thumbnamil>", "]]></thumbnail>");
		xml = xml.replace("<pdName>", "<pdName><![CDATA[");
		xml = xml.replace("</pdName>", "]]></pdName>");
		xml = xml.replace("<author>", "<author><![CDATA[");
		xml = xml.replace("</author>", "]]></author>");
		xml = xml.replace("<publisher>", "<publisher><![CDATA[");
		xml = xml.replace("</publisher>", "]]></publisher>");
		xml = xml.replace("<bookIntrd>", "<bookIntrd><![CDATA[");
		xml = xml.replace("</bookIntrd>", "]]></bookIntrd>");
		xml = xml.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
		xml = xml.replace("</ebookYMD>", "]]></ebookYMD>");
		return xml;
	}
	
	/**
	 * Parses one book fragment into a BookInfo, storing the text of each recognised element under
	 * a key equal to its tag name and ignoring unknown elements. bookCut is applied first, and
	 * next() reports CDATA content as TEXT, so wrapped fields arrive as plain text. Parser errors
	 * are thrown to the caller.
	 */
	public static BookInfo parsingBook(String xml) throws XmlPullParserException, IOException {
		BookInfo bk = new BookInfo();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput( new StringReader ( AppUtility.bookCut(xml) ) );
        int eventType = xpp.getEventType();
        String tagName = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
                 if(eventType == XmlPullParser.START_DOCUMENT) {
               	  
                 } else if(eventType == XmlPullParser.START_TAG) {
               	  tagName = xpp.getName();
                 } else if(eventType == XmlPullParser.END_TAG) {
               	  // Clearing tagName at each end tag keeps whitespace or text between elements
               	  // from being stored under the previous tag.
               	  tagName = "";
                 } else if(eventType == XmlPullParser.TEXT) {
               	  if(!tagName.equals("")){
               		  if(tagName.equals("thumbnail")){
               			  bk.set_String("thumbnail", xpp.getText());
               		  } else if(tagName.equals("goods_id")) {
               			  bk.set_String("goods_id", xpp.getText());
               		  } else if(tagName.equals("pdName")) {
               			  bk.set_String("pdName", xpp.getText());
               		  } else if(tagName.equals("author")) {
               			  bk.set_String("author", xpp.getText());
               		  } else if(tagName.equals("publisher")) {
               			  bk.set_String("publisher", xpp.getText());
               		  } else if(tagName.equals("lentCNT")) {
               			  bk.set_String("lentCNT", xpp.getText());
               		  } else if(tagName.equals("reserveCNT")) {
               			  bk.set_String("reserveCNT", xpp.getText());
               		  } else if(tagName.equals("volumeCNT")) {
               			  bk.set_String("volumeCNT", xpp.getText());
               		  } else if(tagName.equals("ebookYMD")) {
               			  bk.set_String("ebookYMD", xpp.getText());
               		  } else if(tagName.equals("comcode")) {
               			  bk.set_String("comcode", xpp.getText());
               		  } else if(tagName.equals("bookIntrd")) {
               			  bk.set_String("bookIntrd", xpp.getText());
               		  }
               	  }
                 }
        eventType = xpp.next();
        }
		
		return bk;
	}
	
	/**
	 * URLEncoder produces form encoding, and the replacements turn it into percent-encoding with
	 * spaces as %20, * escaped and ~ left literal: "a b*~" becomes a+b*%7E, then a%20b%2A~.
	 * Returns null only if UTF-8 is unsupported.
	 */
	public static String urlencode(String val) {
		try {
			return URLEncoder.encode(val, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Returns true once the parsed due time is at or before the current time; null arguments or
	 * text that does not parse return false. A date-only pattern parses to midnight local time at
	 * the start of that day, so the due day itself already counts as over.
	 */
	public static boolean isDueDateOver(String dueDate, String pattern) {
		boolean result = false;
		
		if (dueDate == null || pattern == null) {
			return result;
		}
		
		Date due = null;
		
		try {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			due = df.parse(dueDate);
		} catch (ParseException e) {
			Log.d("exception", e.getMessage());
		}
		
		if ((due != null) && (due.getTime() <= System.currentTimeMillis())) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Fetches the app's public store page, takes the text of the last element matching the XPath
	 * and splits it on dots into integers: 2.1.5 gives {2, 1, 5}. With no match the text stays
	 * "0", and any result with fewer than three parts gives {0, 0, 0}. A non-numeric part throws
	 * NumberFormatException. The fetch is a blocking network call, so it cannot run on the Android
	 * main thread.
	 */
	public static int[] getNewVersion() throws IOException, XPatherException {
		HtmlCleaner cleaner = new HtmlCleaner(); 
		URL url = new URL("https://play.google.com/store/apps/details?id=eco.app.courtlib");
		TagNode node = cleaner.clean(url);
		String curVersion = "0";

		Object[] res = node.evaluateXPath("//div[@class='xyOfqd']//div[4][@class='hAyfc']//span[@class='htlgb']");

		for (Object x : res) {
			curVersion = ((TagNode)x).getText().toString().trim();
		}
		
		String[] verStr = curVersion.split("\\.");
		
		int[] intVer = new int[verStr.length];
		
		if (verStr.length < 3) {
			intVer = new int[] {0, 0, 0};
		} else {
			for (int i = 0; i < verStr.length; i++) {
				intVer[i] = Integer.valueOf(verStr[i]);
			}
		}
		
		return intVer;
	}

	/**
	 * Uses the EditText's window token to tell the input method which window's soft keyboard to
	 * hide.
	 */
	public static void hideKeyboard(Context context, EditText search) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	/**
	 * Places copyStr on the system clipboard as plain text under the label courtData, then shows a
	 * short toast.
	 */
	public static void copy(Context context, String copyStr) {
		ClipboardManager clipboard = (ClipboardManager)
				context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("courtData", copyStr);

		clipboard.setPrimaryClip(clip);

		Toast.makeText(context, "클립보드에 저장되었습니다.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses a different preferences file from the member ID and user name methods, and returns an
	 * empty string for a missing key.
	 */
	public static String getSharedData(Context context ,String key)
	{
		SharedPreferences appData = context.getSharedPreferences("eco.app.court", Activity.MODE_PRIVATE);
		return appData.getString(key, "");
	}
	
	/**
	 * commit writes synchronously, so the value is stored before this method returns.
	 */
	public static void setSharedData(Context context, String key, String value)
	{
		SharedPreferences appData = context.getSharedPreferences("eco.app.court", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = appData.edit();
		ed.putString(key, value);
		ed.commit();
	}
	
}
