/*
 * Collects a new-arrivals date range, content type and language, and returns them to the activity
 * that opened this screen as its result. onCreateView fills the end date with today and the start
 * date with 30 days earlier, both as yyyyMMdd, and empties a date field whenever it gains focus.
 * The search button calls searchProcess directly. The keyboard action on either date field checks
 * the dates first, then calls searchProcess, which hides the keyboard, checks them again and reads
 * the spinner positions before finishing the activity.
 */
package eco.app.courtlib.v2.collection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 신착 도서 분기 페이지
 * 
 */
public class NewArrivalSearchFragment extends Fragment {

	private Button searchButton = null;		// 신착 도서 검색버튼
	private Button eraseButton = null;		// 신착 도서검색 초기화 버튼

	private EditText endEditText;    		// 신착 도서검색 조건 종료일자
	private EditText startEditText;  		// 신착 도서검색 조건 시작일자
	private Spinner languageSpinner; 		// 신착 도서검색 조건 언어 설정
	private Spinner contentTypeSpinner;		// 신착 도서검색 조건 콘텐츠 유형 설정

	/**
	 * Shared by the editor listener and searchProcess, and holds the full eight-character text
	 * last read from the start field.
	 */
	private String pubStartYear = "";		// 시작일
	private String pubEndYear = "";			// 종료일

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_new_arrival_search, container, false);

		this.contentTypeSpinner = (Spinner)    layout.findViewById(R.id.contentTypeSpinner);
		this.languageSpinner    = (Spinner)    layout.findViewById(R.id.languageSpinner);
		this.startEditText      = (EditText)   layout.findViewById(R.id.pubStartYear);
		this.endEditText        = (EditText)   layout.findViewById(R.id.pubEndYear);
		this.searchButton       = (Button)     layout.findViewById(R.id.searchBtn);			
		this.eraseButton		= (Button)     layout.findViewById(R.id.eraseInput);			

		searchButton.setOnClickListener(onClick);
		
		// 현재일을 구해서 종료일자로 설정 & 30일 전을 구해서 시작일자로 설정
		String year,month,day;		
		Calendar cal = Calendar.getInstance();		
		year  = String.valueOf(cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, hence the +1; months and days below 10 get a leading
		// zero so the text is always eight characters, e.g. month 3 and day 7 give "03" and "07".
		month = cal.get(Calendar.MONTH)+1 <= 9 ? "0"+(cal.get(Calendar.MONTH)+1) : String.valueOf(cal.get(Calendar.MONTH)+1);		
		if(cal.get(Calendar.DAY_OF_MONTH) <=9){
			day   = "0"+cal.get(Calendar.DAY_OF_MONTH);		
		} else {
			day   = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));		
		}		
		this.endEditText.setText(year+month+day);

		// Subtracting days through DAY_OF_MONTH carries into the month and year, so the start can
		// fall in the previous month or year.
		cal.add(Calendar.DAY_OF_MONTH, -30);
		year  = String.valueOf(cal.get(Calendar.YEAR));
		month = cal.get(Calendar.MONTH)+1 <= 9 ? "0"+(cal.get(Calendar.MONTH)+1) : String.valueOf(cal.get(Calendar.MONTH)+1);
		if(cal.get(Calendar.DAY_OF_MONTH) <=9){
			day   = "0"+cal.get(Calendar.DAY_OF_MONTH);		
		} else {
			day   = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));		
		}		
		this.startEditText.setText(year+month+day);
		endEditText.setOnEditorActionListener(onEditorAction);
		startEditText.setOnEditorActionListener(onEditorAction);

		/** 포커스를 받으면 입력값 초기화 */
		endEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Because the field is emptied on focus, tapping a prefilled date erases it, and
			// leaving it empty then fails the eight-character check.
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					EditText input = (EditText)view;
					input.setText("");
				}
			}
		});
		
		startEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					EditText input = (EditText)view;
					input.setText("");
				}
			}
		});

		// Uses the same arrays as the holdings search, so positions line up with that screen's
		// numbering.
		ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item)));
		ArrayList<String> itemLang = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item_language)));

		contentTypeSpinner.setAdapter(new CustomSpinnerAdapter(this.getActivity(), R.id.spinnerItem, itemList));
		languageSpinner.setAdapter(new CustomSpinnerAdapter(this.getActivity(), R.id.spinnerItem, itemLang));

		// Language defaults to index 1 and content type to index 0.
		languageSpinner.setSelection(1);		

		return layout;
	}

	/**
	 * on Action 
	 * 
	 * */
	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() { 
		
		@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) { 
			
			// Same trigger rule as the holdings keyword field: search only on key-down or with no
			// event; done, next, none and Enter act regardless.
			if (((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEARCH) ||
					actionId == EditorInfo.IME_NULL || 
					actionId == EditorInfo.IME_ACTION_DONE || 
					actionId == EditorInfo.IME_ACTION_NONE || 
					actionId == EditorInfo.IME_ACTION_NEXT) {
				
				pubStartYear = startEditText.getText().toString();
				pubEndYear = endEditText.getText().toString();

				// 시작년도
				if (pubStartYear.length() != 8 ) {
					// Any length but 8 is rejected, empty included, so unlike the holdings year
					// range both dates are required here.
					AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_no_start_year, false);   
					return true;
				}

				// 종료년도
				if (pubEndYear.length() != 8) {
					AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_no_end_year, false);   
					return true;
				}

				if (pubStartYear.length() == 8 || pubEndYear.length() == 8){
					if (!AppUtility.isValidUserNo(pubStartYear)){
						AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_not_date, false);  
						return true;
					}
					if (!AppUtility.isValidUserNo(pubEndYear)){
						AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_not_date, false);  
						return true;
					}
					
					if (pubStartYear.length() == 8 && pubEndYear.length() == 8){
						// Eight-digit yyyyMMdd values fit in an int, topping out at 99999999, and
						// numeric order matches date order because the year digits come first; a
						// December start against a January end of the next year compares
						// correctly.
						int startnum = Integer.parseInt(pubStartYear);
						int endnum = Integer.parseInt(pubEndYear);

						if (endnum < startnum){
							AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_end_date_bigger_start_date, false); 
							// Returns true even on failure so the action is still consumed.
							return true;
						}
					}
				}
				
				// searchProcess re-reads both fields and runs the same checks again before
				// finishing.
				searchProcess();
				return true;
			}
			
			return false;
		}

	};

	/**
	 * on Click 
	 * 
	 * */
	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override public void onClick(View view) {
			
			// The button relies only on the checks inside searchProcess.
			searchProcess();
		} 
	};

	// 검색 정보 체크 처리
	private void searchProcess() {	

		// 입력창 자판 내리는 역할
    	InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The end field's window token stands for the whole window, so the keyboard is hidden
    	// whichever field had focus.
    	imm.hideSoftInputFromWindow(this.endEditText.getWindowToken() , 0);
		
		// 신착 도서 검색 조건 세팅하기
		pubStartYear = startEditText.getText().toString();
		pubEndYear = endEditText.getText().toString();
		
		// 시작년도
		if (pubStartYear.length() != 8) {
			AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_no_start_year, false);
			return;
		}

		// 종료년도
		if (pubEndYear.length() != 8) {
			AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_no_end_year, false);
			return;
		}


		if (pubStartYear.length() == 8 || pubEndYear.length() == 8){
			if (!AppUtility.isValidUserNo(pubStartYear)){
				AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_not_date, false);
				return;
			}
			if (!AppUtility.isValidUserNo(pubEndYear)){
				AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_not_date, false);
				return;
			}
			if (pubStartYear.length() == 8 && pubEndYear.length() == 8){
				int startnum = Integer.parseInt(pubStartYear);
				int endnum = Integer.parseInt(pubEndYear);
				if (endnum < startnum){
					AppUtility.alert(NewArrivalSearchFragment.this.getActivity(), R.string.msg_end_date_bigger_start_date, false);
					return;
				}
			}
		}

		// Content type is sent as "0" plus its position, so position 2 becomes "02", while
		// language is sent as the bare position.
		String contentType = "0" + contentTypeSpinner.getSelectedItemPosition();
		pubStartYear = startEditText.getText().toString();
		pubEndYear = endEditText.getText().toString();

		StringBuffer url = new StringBuffer();
		 
		url.append(getString(R.string.url_home))
		   .append(getString(R.string.url_new_arrival))
		   .append("?startDate=" + pubStartYear)
	       .append("&endDate=" + pubEndYear)
	       .append("&searchLang=" + languageSpinner.getSelectedItemPosition())
	       .append("&collection=" + contentType)
	       .append("&firstSearch=Y"); // 첫 검색 여부
		
		// The caller reads these extras; searchLang is an int extra here, unlike the string values
		// in the holdings search result, and the rest are strings.
		Intent intent = new Intent();
		
		intent.putExtra("startDate", pubStartYear);
		intent.putExtra("endDate", pubEndYear);
		intent.putExtra("searchLang", languageSpinner.getSelectedItemPosition());
		intent.putExtra("collection", contentType);
		intent.putExtra("firstSearch", "Y"); // 첫 검색 여부

		// Returns the intent to the activity that started this screen and closes it.
		this.getActivity().setResult(AppEnvironment.RESULT_OK, intent);
		this.getActivity().finish();
	}
}
