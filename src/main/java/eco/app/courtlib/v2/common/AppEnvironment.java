/*
 * Shared app-wide constants for request codes, result codes, list sizes and network timeouts.
 */
package eco.app.courtlib.v2.common;

public class AppEnvironment {
	public static int USER_HELP_REQ = 10;
	
	public static int REQUEST_LOGIN_EBOOK = 15;
	public static int REQUEST_LOGIN_AUDIOBOOK = 16;
	public static final int REQUEST_DATA = 99;
	
	/**
	 * 30 * 1000 equals the 30000 used for the HTTP client timeouts in AppUtility.
	 */
	public static int CONNECT_TIMEOUT = 30 * 1000;
	public static int READ_TIMEOUT = 30 * 1000;
	
	public static int RESULT_OK = 0;
	public static int RESULT_FAIL = -1;
	
	public static int MAIN_ITEM_COUNT = 3;
	
	public static int CONTENT_PER_PAGE = 10;
}
