/*
 * Runs the e-book home screen: a four-page ViewPager of BookListFragment pages, each given a
 * "mode" argument, kept in step with four tab buttons, plus a search bar that opens SearchResult
 * with the chosen search field. onCreate wires every view and listener, and the page-change and
 * tab listeners share the hometab fields and viewPager. showGallery posts a form request on a
 * worker thread. Its response handler passes the body to parsingData, which appends parsed books
 * to per-mode lists, then reports the outcome to the UI thread as a Message carrying RESULT and
 * mode keys. The back key asks for confirmation and clears the stored member ID and user name
 * before leaving.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.v1.ebook.furnish.FurnishActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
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

public class Home extends FragmentActivity  {

	CustomProgressDialog pd;
	HttpClient http;

	private final	Gallery			mGallery = null;
	private ListView list1;
	private BookListAdapter mAdapter;

	/**
	 * mList backs the visible list; mList1 to mList4 collect the books parsed for mode1 to mode4,
	 * and handler copies one of them into mList.
	 */
	private ArrayList<BookInfo> mList;
	private ArrayList<BookInfo> mList1;
	private ArrayList<BookInfo> mList2;
	private ArrayList<BookInfo> mList3;
	private ArrayList<BookInfo> mList4;
	private ArrayList<BookInfo> imgList1;

	/**
	 * These four values are the same strings getItem hands to each page as its mode; showGallery
	 * sends mode1 as the mode itself and the other three as category_id.
	 */
	public static final	String mode1= "new";
	public static final	String mode2= "ZB";
	public static final	String mode3= "ZA";
	public static final	String mode4= "ZC";

	private ViewPager viewPager;
	private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	
	Spinner btnsort;
	ImageButton btnsearch;
	EditText etsearch;
	/**
	 * Field name sent to SearchResult as the "searchoption" extra; the sort spinner's listener
	 * sets it.
	 */
	String searchoption;

    Spinner spnCount;
	
	ImageButton hometab1,hometab2,hometab3,hometab4;
	ImageButton hopeEBook, ibNotice;
	
	ImageView larrow,rarrow;
	
	LinearLayout mylinear;
	
	private ImageButton goAppBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		viewPager = (ViewPager)findViewById(R.id.homeList);

		spnCount = (Spinner) findViewById(R.id.testSpinner);
		spnCount.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new String[]{"5","10","20","30"}));


		// Fixed four-page adapter: getItem builds a BookListFragment per position and
		// instantiateItem widens the offscreen limit while pages are still being created.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// keep already created pages alive until all four exist
				if(fragmentList.size() < 4){
					// The limit rises to the index being instantiated, e.g. instantiating page 2
					// sets a limit of 2; ViewPager treats values below 1 as 1, so page 0 keeps the
					// default.
					viewPager.setOffscreenPageLimit(position);
				}
				return super.instantiateItem(container, position);
			}
			@Override
			public Fragment getItem(int position) {
				// Positions 0 to 3 map to the same strings as mode1 to mode4; getCount returns 4,
				// so param never stays empty.
				Bundle b = new Bundle();
				Fragment frg = new BookListFragment();
				String param = "";
				switch(position){
					case 0 :
						param = "new";
						break;
					case 1 :
						param = "ZB";
						break;
					case 2 :
						param = "ZA";
						break;
					case 3 :
						param = "ZC";
						break;		
				}
				b.putString("mode", param);
				frg.setArguments(b);
				// Each created fragment is recorded here, and the list size is what
				// instantiateItem checks to stop raising the limit.
				fragmentList.add(frg);
				return frg;
			}
			@Override
			public int getCount() {
				return 4;
			}
		});

		// Marks exactly one tab button as selected for the page shown, so swiping and tapping
		// leave the tab row in the same state.
		viewPager.addOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						hometab1.setSelected(true);
						hometab2.setSelected(false);
						hometab3.setSelected(false);
						hometab4.setSelected(false);
						break;
					case 1:
						hometab1.setSelected(false);
						hometab2.setSelected(true);
						hometab3.setSelected(false);
						hometab4.setSelected(false);
						break;
					case 2:
						hometab1.setSelected(false);
						hometab2.setSelected(false);
						hometab3.setSelected(true);
						hometab4.setSelected(false);
						break;
					case 3:
						hometab1.setSelected(false);
						hometab2.setSelected(false);
						hometab3.setSelected(false);
						hometab4.setSelected(true);
						break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		mylinear=(LinearLayout)findViewById(R.id.mylinear);

		goAppBtn = (ImageButton)findViewById(R.id.goToLibrary);
		goAppBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Home.this, CourtMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_exit,R.anim.zoom_enter);
				finish();
			}
		});
		// Matches spinner position 0, so a search started before any selection still sends "all".
		searchoption="all";

		// Positions 0 to 3 of this resource array map to all, title, author and publisher; any
		// later position leaves searchoption unchanged.
		final ArrayList<String> spnList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.ebook_search_item)));

		btnsort=(Spinner)findViewById(R.id.commonSearchSpinner);
		btnsort.setAdapter(new CustomSpinnerAdapter(this, R.layout.common_spinner_item_layout,spnList));
		btnsort.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				if(position==0){
					searchoption="all";
				}else if(position==1){
					searchoption="title";
				}else if(position==2){
					searchoption="author";
				}else if(position==3){
					searchoption="publisher";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		btnsearch=(ImageButton)findViewById(R.id.eBookSearch);
		etsearch=(EditText)findViewById(R.id.etsearch);
		
		hometab1=(ImageButton)findViewById(R.id.tab1button);
		hometab2=(ImageButton)findViewById(R.id.tab2button);
		hometab3=(ImageButton)findViewById(R.id.tab3button);
		hometab4=(ImageButton)findViewById(R.id.tab4button);
		
		// Page 0 is the starting page, so its tab starts selected without waiting for a
		// page-change callback.
		hometab1.setSelected(true);
		hometab2.setSelected(false);
		hometab3.setSelected(false);
		hometab4.setSelected(false);
		
		hopeEBook=(ImageButton)findViewById(R.id.hopeEBook);
		ibNotice=(ImageButton)findViewById(R.id.notice);
		
		hopeEBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this,FurnishActivity.class));
			}
		});
		
		ibNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this,Notice.class));
			}
		});
		
		// Only IME_NULL, the action sent with a key event such as Enter, starts a search, and only
		// on key-up so one press searches once; returning true consumes every action.
		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_NULL:
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (etsearch.getText().toString().equals("")) {
							// Empty text shows an alert instead of searching; text made only of
							// spaces is not empty and goes through.
							AppUtility.alert(Home.this, "\uac80\uc0c9\uc5b4 \uc624\ub958", "\uac80\uc0c9\uc5b4\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", false);
						} else {
							try 
							{
								Intent intent = new Intent().setClass(getBaseContext(), SearchResult.class);
								intent.putExtra("searchText", etsearch.getText().toString());
								intent.putExtra("searchoption", searchoption);
								// Request code 1 routes the search screen's result back to
								// onActivityResult.
								startActivityForResult(intent, 1);
							} catch (Exception e) {}
						}
					}
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_NONE:
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_SEND:
					break;
				}
				return true;
			}
		});
		
		// Tapping the background hides the soft keyboard; getCurrentFocus can be null when no view
		// has focus, hence the check.
		mylinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			}
		});

		// Each tab moves the pager only when it is not already selected, so tapping the current
		// tab does nothing; onPageSelected then updates the buttons.
		hometab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hometab1.isSelected() == false){
					viewPager.setCurrentItem(0);
				}
			}
		});
		hometab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hometab2.isSelected() == false){
					viewPager.setCurrentItem(1);
				}
			}
		});
		hometab3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hometab3.isSelected() == false){
					viewPager.setCurrentItem(2);
				}
			}
		});
		hometab4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hometab4.isSelected() == false){
					viewPager.setCurrentItem(3);
				}
			}
		});
		this.imgList1 = new ArrayList<BookInfo>();
		
		// Same checks and extras as the keyboard path, so both ways of searching behave alike.
		btnsearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(etsearch.getText().toString().equals("")){
					AppUtility.alert(Home.this, "\uac80\uc0c9\uc5b4 \uc624\ub958", "\uac80\uc0c9\uc5b4\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", false);
				}else {
					try 
					{
						Intent intent = new Intent().setClass(getBaseContext(), SearchResult.class);
						intent.putExtra("searchText", etsearch.getText().toString());
						intent.putExtra("searchoption", searchoption);
						startActivityForResult(intent, 1);
					} catch (Exception e) {}
				}
			}
		});
		viewPager.setCurrentItem(0);
	}

	/**
	 * Fetches the first page of 20 books for a mode on a new thread; the result reaches the screen
	 * only through handler.
	 */
	private void showGallery(String mode){
		final String Mode = mode;
		// Runs on the worker thread inside execute: parsingData fills the mode's list, then the
		// result is posted to handler so views are touched on the UI thread.
		final ResponseHandler responseHandler = new ResponseHandler<String>(){
			@Override
			public String handleResponse(HttpResponse response) 
					throws IOException {
				HttpEntity entity = response.getEntity();
				String strBookInfo = parsingData(entity.getContent(),Mode);
				Message m = handler.obtainMessage();

				Bundle b = new Bundle();
				// parsingData returns only "success" or "failed", so RESULT is always one of those
				// two values.
				if( strBookInfo.equals("success") ){
					b.putString("RESULT", "success");
				}else{
					b.putString("RESULT", "failed");
				}
				b.putString("mode", Mode);
				m.setData(b);
				handler.sendMessage(m);
				return strBookInfo;
			}
		};
		
		
		new Thread(){
			public void run(){
				// "new" and any search value use sorttype 4, the three category modes use 1; e.g.
				// "ZA" sends mode=category, sorttype=1, category_id=ZA.
				String sorttype = "4";
				if(Mode.equals(mode1)){
					sorttype = "4";
				}else if(Mode.equals(mode2)||Mode.equals(mode3)||Mode.equals(mode4)){
					sorttype = "1";
				}
				
				String SERVER_URL = getResources().getString(R.string.url_yes24) + "/new_xml.asp";
				try {
				
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("currentPage", String.valueOf(1)));
					params.add(new BasicNameValuePair("viewResultCount", String.valueOf(20)));
					if(Mode.equals(mode1)){
						params.add(new BasicNameValuePair("mode", Mode));
						params.add(new BasicNameValuePair("sorttype", sorttype));
						params.add(new BasicNameValuePair("display", "main"));
					}else if(Mode.equals(mode2)||Mode.equals(mode3)||Mode.equals(mode4)){
						params.add(new BasicNameValuePair("mode", "category"));
						params.add(new BasicNameValuePair("sorttype", sorttype));
						params.add(new BasicNameValuePair("display", "main"));
						params.add(new BasicNameValuePair("category_id", Mode));
					}else {
						params.add(new BasicNameValuePair("mode", "search"));
						params.add(new BasicNameValuePair("sorttype", sorttype));
						params.add(new BasicNameValuePair("display", "main"));
						params.add(new BasicNameValuePair("searchcateid", Mode));
					}
					// The stored login key and member ID go with every request to identify the
					// user.
					params.add(new BasicNameValuePair("login_key",AppUtility.getSharedData(Home.this,"loginKey")));
					params.add(new BasicNameValuePair("user_id",AppUtility.getMemberID(Home.this)));
					Home.this.http = AppUtility.getHttpClient();
					
					HttpPost post = new HttpPost(SERVER_URL);
					// The parameters are sent as a URL-encoded form body in the POST.
					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,"UTF_8");
					post.setEntity(ent);
					Home.this.http.execute(post, responseHandler);
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					Message m = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("RESULT", "failed");
					b.putString("mode", Mode);
					m.setData(b);
					handler.sendMessage(m);
				}
				finally{
					// The connection manager is shut down after every request, so the next call
					// fetches a client again from AppUtility.getHttpClient.
					Home.this.http.getConnectionManager().shutdown();
				}

				
			}
		}.start();
	}

	/**
	 * Created as a field with the no-argument constructor, so it binds to the looper of the thread
	 * that builds the activity; messages carry RESULT and mode.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			String strResult = "";
			strResult = msg.getData().getString("RESULT");
			String mode = msg.getData().getString("mode");
			// On success the mode's parsed list is copied into mList, the list scrolls to the top,
			// and its height is set from the row count.
			if(strResult.equalsIgnoreCase("success")){
				if(mode.equals(mode1)){
					mAdapter.clear();
					mList.clear();
					int count = mList1.size();
					for(int i=0; i<count; i++){
						mList.add(mList1.get(i));
					}
					list1.setSelection(0);
					mAdapter.notifyDataSetChanged();
					// The height is 108 dp per book, e.g. 20 books give 2160 dp converted to
					// pixels, so the whole list is laid out at once.
					list1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, AppUtility.dp2px(108.0, Home.this)*mList1.size()));
					pd.dismiss();
				}else if(mode.equals(mode2)){
					mAdapter.clear();
					mList.clear();
					int count = mList2.size();
					for(int i=0; i<count; i++){
						mList.add(mList2.get(i));
					}
					list1.setSelection(0);
					mAdapter.notifyDataSetChanged();
					list1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, AppUtility.dp2px(108.0, Home.this)*mList2.size()));
					pd.dismiss();
				}else if(mode.equals(mode3)){
					mAdapter.clear();
					mList.clear();
					int count = mList3.size();
					for(int i=0; i<count; i++){
						mList.add(mList3.get(i));
					}
					list1.setSelection(0);
					mAdapter.notifyDataSetChanged();
					list1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, AppUtility.dp2px(108.0, Home.this)*mList3.size()));
					pd.dismiss();
				}else if(mode.equals(mode4)){
					mAdapter.clear();
					mList.clear();
					int count = mList4.size();
					for(int i=0; i<count; i++){
						mList.add(mList4.get(i));
					}
					list1.setSelection(0);
					mAdapter.notifyDataSetChanged();
					list1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, AppUtility.dp2px(108.0, Home.this)*mList4.size()));
					pd.dismiss();
				}
				
			}else{
				// Any result other than success shows a fixed alert with no retry.
				AppUtility.alert(Home.this, "\uc81c\ud55c\uc2dc\uac04\ucd08\uacfc", "\uc778\ud130\ub137 \uc5f0\uacb0\uc744 \ud655\uc778\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.", false);
			}
		}
	};
	
	
	/**
	 * Pull-parses the response XML and appends each list entry, parsed by AppUtility.parsingBook,
	 * to the lists for the given mode; returns "success" on reaching the end of the document and
	 * "failed" on any exception.
	 */
	public String parsingData(InputStream is, String mode){
		
		String Result = null;
		
		try{ //receiving data
			
			boolean resultOK = false;
			boolean isList = false;
			boolean isListCount = false;
			
			String selectedTagName = "";
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));
			int eventType = parser.getEventType();
			// Parameter tags count only after a ResultCode of "Y"; a Parameter named
			// odp.main.listCount or odp.main.list sets one flag, ParameterValue keeps the flags,
			// and any other start tag clears both.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					selectedTagName = parser.getName();
					
					if (resultOK == true && selectedTagName.equals("Parameter")) {
						// A Parameter without a Name attribute makes getAttributeValue return
						// null, so equals throws and the whole parse ends as failed.
						if (parser.getAttributeValue(null, "Name").equals("odp.main.listCount"))
						{
							isListCount= true;
							isList = false;
						}
						else if (parser.getAttributeValue(null, "Name").equals("odp.main.list")) {
							isList = true;
							isListCount = false;
						}
					
					}else if (selectedTagName.equals("ParameterValue")) {
						
					}else{
						isListCount = false;
						isList = false;
					}
				}else if (!selectedTagName.equals("") && eventType == XmlPullParser.TEXT) {
					if (selectedTagName.equals("ResultCode")) {
						if (parser.getText().equals("Y")) {
							resultOK = true;
						}else{
							resultOK = false;
						}
					}
					else if (resultOK == true && selectedTagName.equals("ParameterValue")) {
						if (isListCount == true) {
							// A count that is not a whole number throws here and the parse reports
							// failed.
							int total = Integer.parseInt(parser.getText());
						}
						else if (isList == true) {
							// mode1 entries go to both mList and mList1; an unknown mode adds
							// nothing but still reports success.
							if( mode.equals(mode1)){
								mList.add(AppUtility.parsingBook(parser.getText()));
								mList1.add(AppUtility.parsingBook(parser.getText()));
							}
							else if( mode.equals(mode2)){
								mList2.add(AppUtility.parsingBook(parser.getText()));
							}
							else if( mode.equals(mode3)){
								mList3.add(AppUtility.parsingBook(parser.getText()));
							}
							else if( mode.equals(mode4)){
								mList4.add(AppUtility.parsingBook(parser.getText()));
							}
						}
					}
				}else{
					// End tags and other events clear the tag name, so whitespace after a closing
					// tag is not read as that element's text.
					selectedTagName = "";
				}
				eventType = parser.next();
			}
			// Parsing End 
			Result = "success";
			
		}catch (Exception e) {
			e.printStackTrace();
			Result = "failed";
		}
		return Result;
	}

	/**
	 * Opens BookDetail with four string extras and request code 1, the same code the search screen
	 * uses.
	 */
	private void showBookDetail(String vSeq,String vImgURL ,String vLentcnt, String vReservecnt){

		try 
		{
			Intent intent = new Intent().setClass(getBaseContext(), BookDetail.class);

			intent.putExtra("seq", vSeq);
			intent.putExtra("imgURL", vImgURL);
			intent.putExtra("lentcnt", vLentcnt);
			intent.putExtra("reservecnt", vReservecnt);
			startActivityForResult(intent, 1);
		} catch (Exception e) {}
	}
	/**
	 * Handles results from the screens started with startActivityForResult; data is read without a
	 * null check in both branches.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) 
		{
			// RESULT_OK switches the host tab widget to its first tab and clicks it so that tab's
			// content is shown.
			String moveTab = data.getStringExtra("MoveTab");
			TabHost tabHost = MainTabMenu.self.getTabHost();
			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().getChildAt(0).performClick();
		}

		// When the result code equals AppEnvironment.REQUEST_DATA and a "check" extra is present,
		// hideHelp is stored as Y or N from that boolean.
		if (resultCode == AppEnvironment.REQUEST_DATA) {
			Bundle extras = data.getExtras();

			if (extras.containsKey("check")) {
				if (extras.getBoolean("check")) {
					AppUtility.setSharedData(getApplicationContext(),"hideHelp", "Y");
				} else {
					AppUtility.setSharedData(getApplicationContext(),"hideHelp", "N");
				}
			}
		}
	}
	/**
	 * Asks before leaving; only the positive button clears member ID and user name and then runs
	 * the default back behaviour, while the negative button only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle("\ud504\ub85c\uadf8\ub7a8 \uc885\ub8cc");
		builder.setMessage("\ud504\ub85c\uadf8\ub7a8\uc744 \uc885\ub8cc\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
		builder.setPositiveButton("\ud655\uc778",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						AppUtility.setMemberID(getApplicationContext(), "");
						AppUtility.setUserName(getApplicationContext(), "");
						Home.super.onBackPressed();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("\ucde8\uc18c",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
}
