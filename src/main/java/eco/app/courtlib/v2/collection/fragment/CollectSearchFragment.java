/*
 * Collects a holdings search query from three dropdowns, a keyword field and an optional
 * publication year range, and hands it back to the activity that opened this screen as its result.
 * onCreateView binds the widgets and wires the listeners. The shared dropdown listener stores each
 * chosen position in a field. The search button and the keyboard action both route to search(),
 * which checks the text fields, packs them with the stored positions into the result intent and
 * finishes the activity.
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
import android.widget.AdapterView;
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

/**
 * 소장자료검색 분기 페이지
 * 
 */
public class CollectSearchFragment extends Fragment {

	private Context        context;		    // Context
	private Spinner		  contentType;		// 컨텐츠 유형
	private Spinner		  languange;		// 언어
	private Spinner       searchIndex;		// 검색색인
	private EditText     searchKeyword;		// 검색키워드
	private EditText      pubStartYear;		// 시작년도			
	private EditText      pubEndYear;		// 종료년도
	private Button       searchBtn;		    // 검색버튼

	// 컨텐츠 유형
	private String contentTypeValue     = null;	
	// 언어
	private String languangeValue       = null;
	// 검색색인
	private String searchIndexValue     = null;
	// 시작년도
	private String pubStartYearValue    = null;
	// 종료년도	
	private String pubEndYearValue      = null;
	// 검색키워드
	private String searchKeywordText    = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_possess_search, container, false);

		this.context = this.getActivity().getApplicationContext();

		this.contentType     = (Spinner) layout.findViewById(R.id.contentType);
		this.languange       = (Spinner) layout.findViewById(R.id.pubLanguage);
		this.searchIndex     = (Spinner) layout.findViewById(R.id.searchIndex);
		this.searchKeyword   = (EditText) layout.findViewById(R.id.searchKeyword);
		this.searchBtn       = (Button) layout.findViewById(R.id.searchButton);
		this.pubStartYear    = (EditText) layout.findViewById(R.id.pubStartYear);
		this.pubEndYear      = (EditText) layout.findViewById(R.id.pubEndYear);

		searchBtn.setOnClickListener(onClick);
		searchKeyword.setOnEditorActionListener(onEditorAction);

		// Each dropdown's entries come from a string array resource, and only the chosen position
		// is kept, so the order of each array is what the receiver sees.
		ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item)));
		ArrayList<String> itemLang = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item_language)));
		ArrayList<String> itemIndex = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item_index)));

		 // 컨텐츠 유형
		contentType.setAdapter(new CustomSpinnerAdapter(this.getActivity(), R.id.spinnerItem, itemList));
		contentType.setOnItemSelectedListener(onItemSelect);

		// 언어
		languange.setAdapter(new CustomSpinnerAdapter(this.getActivity(), R.id.spinnerItem, itemLang));
		languange.setOnItemSelectedListener(onItemSelect);

		// 검색색인
		searchIndex.setAdapter(new CustomSpinnerAdapter(this.getActivity(), R.id.spinnerItem, itemIndex));
		searchIndex.setOnItemSelectedListener(onItemSelect);

		// Preselects index 1 in the language and index dropdowns; once each spinner reports that
		// selection, the listener stores "1" for it.
		languange.setSelection(1);		
		searchIndex.setSelection(1);	

		return layout;
	}

	/**
	 * 숫자 유효성 체크
	 * 
	 * @param value
	 * @return
	 */
	private boolean isValidUserNo(String value)
	{
		// Walks the characters and stops at the first non-digit, so "19a5" fails at 'a'; an empty
		// string never enters the loop and passes, which search relies on when only one year is
		// filled in.
		boolean result = true;

		for (int i = 0; i < value.length(); i++){ 
			char c = value.charAt(i);

			if (c < '0' || c > '9') {
				result = false;
				break;
			}
		}

		return result;
	}


	/**
	 * 검색 
	 * 
	 */
	private void search() {

		// 검색키워드
		this.searchKeywordText = searchKeyword.getText().toString();
		// 시작년도	
		this.pubStartYearValue   = this.pubStartYear.getText().toString();
		// 종료년도
		this.pubEndYearValue     = this.pubEndYear.getText().toString();

		// 검색 키워드 체크
		if (searchKeywordText == null || searchKeywordText.trim().length() == 0) {
			// Reached when the keyword is empty or whitespace only, since it is trimmed before the
			// length test.
			AppUtility.alert(this.getActivity(), R.string.msg_no_keyword, false);  
			return;
		}

		// 시작년도
		if (pubStartYearValue.length() != 0 && pubStartYearValue.length() != 4) {
			// A year is optional, but if given it must be exactly four characters, so "202" or
			// "20201" stop here.
			AppUtility.alert(this.getActivity(), R.string.msg_no_start_year, false);  
			return;
		}

		// 종료년도
		if (pubEndYearValue.length() != 0 && pubEndYearValue.length() != 4 ) {
			AppUtility.alert(this.getActivity(), R.string.msg_no_end_year, false);
			return;
		}
		
		// Runs when at least one year was typed; both go through the digit check, which lets the
		// empty one pass, so start "1999" with an empty end is accepted and the ordering test
		// below is skipped.
		if (pubStartYearValue.length() == 4 || pubEndYearValue.length() == 4){
			if(!isValidUserNo(pubStartYearValue)){
				AppUtility.alert(this.getActivity(), R.string.msg_not_date, false);
				return;
			}
			if(!isValidUserNo(pubEndYearValue)){
				AppUtility.alert(this.getActivity(), R.string.msg_not_date, false);
				return;
			}
			if(pubStartYearValue.length() == 4 && pubEndYearValue.length() == 4){
				// Four digits always fit in an int; start 2021 with end 2019 is rejected because
				// 2019 < 2021.
				int startnum = Integer.parseInt(pubStartYearValue);
				int endnum = Integer.parseInt(pubEndYearValue);
				if(endnum < startnum){
					AppUtility.alert(this.getActivity(), R.string.msg_end_date_bigger_start_date, false);
					return;
				}
			}
		}
		
		// The receiver reads these keys; the three dropdown values are positions as strings, such
		// as "1", and stay null for any spinner whose selection was never reported.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// 파라메타 전달 
		bundle.putString("searchKeyword", searchKeywordText);   // 검색키워드
		bundle.putString("startYear",  pubStartYearValue);      // 시작년도
		bundle.putString("endYear",    pubEndYearValue);        // 종료년도
		bundle.putString("searchLang", languangeValue);         // 언어
		bundle.putString("searchType", searchIndexValue);       // 검색색인
		bundle.putString("collection", contentTypeValue);       // 컨텐츠 유형

		intent.putExtras(bundle);
		intent.putExtra("title", getString(R.string.activity_title_possess));

		// Returns the intent to the activity that started this screen and closes it.
		this.getActivity().setResult(AppEnvironment.RESULT_OK, intent);
		this.getActivity().finish();
	}
	
	/**
	 * on Action 
	 *  
	 */
	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() { 
		@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) { 
		
			// A search action counts only on key-down or when there is no event, so the matching
			// key-up does not search a second time; done, next, none and IME_NULL, which the Enter
			// key sends, trigger regardless of the event.
			if (((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEARCH) || 
					actionId == EditorInfo.IME_NULL || 
					actionId == EditorInfo.IME_ACTION_DONE || 
					actionId == EditorInfo.IME_ACTION_NONE || 
					actionId == EditorInfo.IME_ACTION_NEXT) {
				
				search();
				// True consumes the action; the false below leaves any other action to default
				// handling.
				return true;
			} 
			
			return false;  
		}
	
	};

	/**
	 * on Click 
	 * 
	 */
	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			search();
		} 
	};

	/**
	 * 콤보 아이템 처리  
	 * 
	 */
	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() { 
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// One listener serves all three spinners and tells them apart by view id; the position
			// becomes a string, so the third entry is stored as "2".
			switch (parent.getId()) {
				case R.id.contentType: 
					contentTypeValue = String.valueOf(position);
					break;
					
				case R.id.pubLanguage:  
					languangeValue = String.valueOf(position);
					break;

				case R.id.searchIndex: 
					searchIndexValue = String.valueOf(position);
					break;
			}
		} 
		
		// Leaves the last stored value in place.
		@Override public void onNothingSelected(AdapterView<?> parent) { 
			
		}
	};

}
