/*
 * An activity that lists e-book categories fetched from a web service. An AsyncTask first requests
 * the main categories, then the subcategories of each main category, and on the UI thread appends
 * them to two parallel lists that back the ListView adapter. Each row shows a main category with a
 * search button and, when open, one TextView per subcategory; tapping either one starts
 * SearchResult with a category ID. A text box and a spinner start SearchResult with free text and
 * a search field option. A RESULT_OK return switches the shared tab host to its first tab, and
 * back asks before quitting.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class EBookCategory extends Activity {
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute of the loading task.
	 */
	private CustomProgressDialog progressDialog = null;
	private LayoutInflater layoutInflater = null;

	//Yes24에서 받아온 데이터를 저장할 변수들 생성
	private ArrayAdapter<EBookCategoryVO> ebookListAdapter = null;
	/**
	 * Main categories in the order the server returns them; a row's position indexes this list.
	 */
	private final ArrayList<EBookCategoryVO> ebookCategoryList = new ArrayList<EBookCategoryVO>();
	/**
	 * This runs parallel to ebookCategoryList: entry i holds the subcategories of main category i,
	 * and getView and onClick index both lists with the same row position. The categories are
	 * fetched on the background thread; both lists are filled in onPostExecute, where the adapter
	 * is notified.
	 */
	private final ArrayList<ArrayList<EBookCategoryVO>> ebookCategoryChildList = new ArrayList<ArrayList<EBookCategoryVO>>();
	
	
	//추후 클릭된 상태를 저장하는 변수
	private final int clickedItem = 0;
	
	
	private ListView ebookListView = null;
	private ImageButton btnsearch = null;
	private EditText etsearch = null;
	private Spinner btnsort = null;
	private EBookCategoryParser ebookCategoryParser = null;
	/**
	 * One of "all", "title", "author" or "publisher", set from spinner positions 0 to 3; any other
	 * position leaves the previous value in place.
	 */
	private String searchoption = "all";
	/**
	 * Stays true until a first request returns a non-null list; after that, the task treats
	 * results only as a check for whether subcategories exist.
	 */
	private boolean isInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_category);
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ebookCategoryParser = new EBookCategoryParser();

		//ListView 선언
		ebookListView = (ListView)findViewById(R.id.eBookCategoryListView);
		//adapter 생성해서 ListView와 연결
		ebookListAdapter = new EBookListArrayAdapter(getApplicationContext(), R.layout.ebook_category_form, R.id.eBookTitle, ebookCategoryList);
		// The adapter is given the same ebookCategoryList the task later appends to, so
		// notifyDataSetChanged is enough to show new rows.
		ebookListView.setAdapter(ebookListAdapter);
		//각 항목에 대한 onItemClickListener 추가
		ebookListView.setOnItemClickListener(onListItemClick);
		//Spinner 내부에 들어갈 세부내용 ArrayList<String>을 만들기 :  values 배열에 있는값들
		ArrayList<String> values = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.ebook_search_item)));
		//버튼과 레이아웃을 담당해서 값들을 저장해놓는 변수 :  btnsort
		btnsort = (Spinner)findViewById(R.id.commonSearchSpinner);
		//CustomSpinnerAdapter는 그 버튼에 들어갈 레이아웃의 값을 담당하는 어댑터
		//그것을 위에서 불러왔던 ArrayList<String>인 values 파라미터로 넘겨주는 역할을 한다
		btnsort.setAdapter(new CustomSpinnerAdapter(this, R.layout.common_spinner_item_layout, values));
		//아이템 클릭시 발생하는 리스너
		btnsort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0){
					//0은 전체를 선택했을때
					searchoption = "all";
				}
				else if (position == 1){
					searchoption = "title";
				}
				else if (position == 2){
					searchoption = "author";
				}
				else if (position == 3){
					searchoption = "publisher";
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});		
		//돋보기 모양 검색 버튼 불러와서 연결
		btnsearch = (ImageButton)findViewById(R.id.eBookSearch);
		etsearch = (EditText)findViewById(R.id.etsearch);
		btnsearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Only an exactly empty box triggers the alert; whitespace-only text, such as "
				// ", is still sent as a search.
				if(etsearch.getText().toString().equals("")){
					AppUtility.alert(EBookCategory.this, "검색어 오류", "검색어를 입력해주세요.", false);
				}else{
					try {
							// Request code 1 is used for every search start; the result comes back
							// through onActivityResult. Any exception here is swallowed, so the
							// tap simply does nothing.
							Intent intent = new Intent().setClass(getBaseContext(), SearchResult.class);
							intent.putExtra("searchText", etsearch.getText().toString());
							intent.putExtra("searchoption", searchoption);
							
							startActivityForResult(intent, 1);
						} catch (Exception e) {
						}
				}
			}

		});
		
		ImageButton tableftbtn = (ImageButton)findViewById(R.id.tableftbtn);
		// The button is hidden on this screen, although a click listener is still attached.
		tableftbtn.setVisibility(View.GONE);
		tableftbtn.setOnClickListener(onClick);
		
		
		FrameAsyncTask fas = new FrameAsyncTask();
		
		// Mode "main" asks for the top-level categories; the login key from shared data and the
		// member ID are appended as they are.
		fas.execute(getResources().getString(R.string.url_yes24)+getResources().getString(R.string.url_category)+"?mode=main&login_key="+AppUtility.getSharedData(this, "loginKey")+"&user_id="+AppUtility.getMemberID(this));
	}
	
	//검색페이지나 독후감 작성페이지를 갔다가 되돌아왔을때를 위해 onActivityResult를 넣어둠
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK from a started screen, the tab host is moved to tab 0, Menu4.moveTabByCode
		// is set, and then Menu4.moveTab1 is called, in that order.
		if(resultCode == RESULT_OK){
			data.getStringExtra("MoveTab");
		
			MainTabMenu.self.getTabHost().setCurrentTab(0);
			Menu4.moveTabByCode = true;
			Menu4.moveTab1();
		}
			
	}
	
	//리스트뷰의 내부에 있는 각 아이템에 대한 OnItemClickListener
	private final AdapterView.OnItemClickListener onListItemClick 
	= new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	private final View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.categorySearchBtn:
				// The tag is the row position that getView stored, used to read the main category
				// ID from ebookCategoryList.
				if(v.getTag() != null){
					//대분류 ID로 검색
					try {
							Intent intent = new Intent().setClass(getBaseContext(), SearchResult.class);
							intent.putExtra("categoryID", ebookCategoryList.get((Integer)v.getTag()).getCategoryId());
							intent.putExtra("searchText", "");
							
							startActivityForResult(intent, 1);
						} catch (Exception e) {
						}
				}
				break;
			case R.id.tableftbtn:
				onBackPressed();
				break;
			default:
				// Any other tagged view is taken to be a subcategory TextView, which carries the
				// row position as its plain tag and the subcategory index under the
				// R.string.menuId key. For example, row 2 with ID "01" and its child 0 with ID
				// "03" search for "0103", because the two IDs are joined as strings.
				if(v.getTag() != null){
					//소분류 클릭 시 대분류 ID + 소분류 ID로 검색
					try {
							Intent intent = new Intent().setClass(getBaseContext(), SearchResult.class);
							String cateID = ebookCategoryList.get((Integer)v.getTag()).getCategoryId();
							EBookCategoryVO tempCategory = ebookCategoryChildList.get((Integer)v.getTag()).get(((Integer)v.getTag(R.string.menuId)));
							cateID += tempCategory.getCategoryId();
							
							intent.putExtra("categoryID", cateID); 
							intent.putExtra("searchText", "");
							
							startActivityForResult(intent, 1);
						} catch (Exception e) {
						}
				}
				break;
			}
		}
	};
	
	/**
	 * Always asks first; confirming clears the stored member ID and user name to empty strings and
	 * then runs the default back handling.
	 */
	public void onBackPressed() {
		CustomAlertDialog.Builder helpbuilder = new CustomAlertDialog.Builder(this);
		helpbuilder.setTitle("프로그램 종료");
		helpbuilder.setMessage("프로그램을 종료하시겠습니까?");
		helpbuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppUtility.setMemberID(getApplicationContext(), "");
				AppUtility.setUserName(getApplicationContext(), "");
				dialog.dismiss();
				EBookCategory.super.onBackPressed();
				
			}
		});
		helpbuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		CustomAlertDialog helpAlertDialog = helpbuilder.create();
		helpAlertDialog.show();
	}

	private class FrameAsyncTask extends AsyncTask<String, Integer, Boolean> {
		// the categories read on the background thread, handed to the adapter's lists in onPostExecute
		private final ArrayList<EBookCategoryVO> mainList = new ArrayList<EBookCategoryVO>();
		private final ArrayList<ArrayList<EBookCategoryVO>> childList = new ArrayList<ArrayList<EBookCategoryVO>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = CustomProgressDialog.show(EBookCategory.this, "", "", true, true, null);

		}

		@Override
		protected Boolean doInBackground(String... urls) {
			Boolean returnValue = true;
			//STEP1. 대 카테고리 가져오기
			ArrayList<EBookCategoryVO> itemList = ebookCategoryParser.getCategory(urls[0]);
			if(itemList != null){
				// On the first run this makes one request for the main list plus one more per main
				// category, so N main categories cost N+1 requests.
				if(isInit){
				
					for(int i=0;i<itemList.size();i++){
						mainList.add(itemList.get(i));
					}
					
					//STEP2. 대 카테고리 ID로 소 카테고리 가져오기
					for(int i=0;i<mainList.size();i++){
						String linkURL = getResources().getString(R.string.url_yes24)+getResources().getString(R.string.url_category)+"?mode=middle&main_cate_id="+mainList.get(i).getCategoryId();
						linkURL += "&login_key="+AppUtility.getSharedData(EBookCategory.this, "loginKey");
						linkURL += "&user_id="+AppUtility.getMemberID(EBookCategory.this);
						// Added in main-category order, one entry per main category, keeping the
						// indexes aligned with the main list; a failed request adds an empty one.
						ArrayList<EBookCategoryVO> children = ebookCategoryParser.getCategory(linkURL);
						childList.add(children != null ? children : new ArrayList<EBookCategoryVO>());
					}
					//STEP3. 모든 대 카테고리를 펼친 상태로 설정
					for(int i=0;i<mainList.size();i++){
						// Every main category starts open, so getView renders each row's
						// subcategories right away.
						mainList.get(i).setOpen(true);
					}
					
					// Flips only after a non-null main list; a failed first request leaves isInit
					// true.
					isInit = false;
				}else{
					//하위카테고리가 존재하지 않습니다.
					if(itemList.size() == 0){
						returnValue = false;
					}
				}
				
				
			}

			return returnValue;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			//하위카테고리가 존재하지 않습니다. 표시
			if(!isInit && !result){
				Toast.makeText(EBookCategory.this, "하위카테고리가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
			}else{
				ebookCategoryList.addAll(mainList);
				ebookCategoryChildList.addAll(childList);
				ebookListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private class EBookListArrayAdapter extends ArrayAdapter<EBookCategoryVO> {
		/**
		 * The same list object the activity owns, so rows added there are visible through
		 * items.get(position).
		 */
		private final ArrayList<EBookCategoryVO> items; 
		private final int rsrc;    

		public EBookListArrayAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<EBookCategoryVO> objects) {
			super(context, resource, textViewResourceId, objects);
			items = objects;
			rsrc = resource;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every listener, tag, image and child view below is reset on
			// each call; removeAllViews drops subcategory views left from the previous row.
			if (convertView == null) {
				convertView = layoutInflater.inflate(rsrc, null);
			}

			EBookCategoryVO data = items.get(position);
			if (data != null) {

				if(data.getCategoryName() != null && data.getCategoryName().length() != 0){
					((TextView)convertView.findViewById(R.id.eBookTitle)).setText(data.getCategoryName());
				}else{
					((TextView)convertView.findViewById(R.id.eBookTitle)).setText("");
				}

				//대분류 검색 버튼
				convertView.findViewById(R.id.categorySearchBtn).setOnClickListener(onClick);
				// onClick reads this position back to find the main category.
				convertView.findViewById(R.id.categorySearchBtn).setTag(position);

				//하위 카테고리
				LinearLayout li = (LinearLayout)convertView.findViewById(R.id.categoryLayout);
				li.removeAllViews();

				if(data.isOpen()){
					//하위카테고리가 존재하지 않는 경우
					if(ebookCategoryChildList == null || ebookCategoryChildList.size() == 0){
						//아무것도 안함
					}else{
						li.setFocusable(true);
						ImageView imageView = (ImageView)convertView.findViewById(R.id.newBookCategoryStateImg);
						imageView.setImageResource(R.drawable.img_minus);

						for(int i=0;i<ebookCategoryChildList.get(position).size();i++){
							TextView text = new TextView(EBookCategory.this);
							text.setOnClickListener(onClick);
							text.setBackgroundColor(Color.parseColor("#f2f2f2"));
							// setTag(int, Object) needs an app resource ID as its key, which is
							// why R.string.menuId is used to hold the subcategory index next to
							// the row position.
							text.setTag(position);
							text.setTag(R.string.menuId, i);
							text.setTextSize(15);
							text.setText(ebookCategoryChildList.get(position).get(i).getCategoryName());
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							//여백 설정
							text.setPadding(AppUtility.dp2px(30, EBookCategory.this),AppUtility.dp2px(10, EBookCategory.this),AppUtility.dp2px(10, EBookCategory.this),AppUtility.dp2px(10, EBookCategory.this));
							li.addView(text);
						}
					}

				}else{
					// A closed row gets the plus image and no subcategory views, because
					// removeAllViews already cleared them above.
					li.setFocusable(false);

					ImageView imageView = (ImageView)convertView.findViewById(R.id.newBookCategoryStateImg);
					imageView.setImageResource(R.drawable.img_plus);
				}
			}
			return convertView;
		}
	}
}
