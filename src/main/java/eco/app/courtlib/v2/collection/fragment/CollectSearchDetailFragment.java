/*
 * Collects detailed search conditions: keyword, publication year range, content type, language and
 * search position. Spinner choices are kept as position strings by onItemSelect. The button and
 * the keyboard action both call search, which checks the input and returns it to the calling
 * activity as a result Intent before finishing that activity.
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

public class CollectSearchDetailFragment extends Fragment {

	private Spinner contentType; // 자료유형2
	private Spinner languange; // 발행언어코드
	private Spinner searchIndex;
	private EditText searchKeyword;
	private Button searchBtn;
	private EditText pubStartYear;
	private EditText pubEndYear;
	private Context context;

	/**
	 * Positions as strings, as in the list screen. They keep these defaults until onItemSelect
	 * records a selection.
	 */
	private String contentTypeValue = "1"; // 콘텐츠 타입
	private String languangeValue = "1"; // 언어
	private String searchIndexValue = "0"; // 검색어 위치
	private String pubStartYearValue = "";
	private String pubEndYearValue = "";
	private String searchKeywordText = "";

	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			search();
		}
	};

	private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 검색 액션은 key down 일 때만, 그 외 허용된 IME 액션은 항상 처리
			if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN
					|| actionId != EditorInfo.IME_ACTION_SEARCH)
					&& actionId != EditorInfo.IME_NULL
					&& actionId != EditorInfo.IME_ACTION_DONE
					&& actionId != EditorInfo.IME_ACTION_NONE
					&& actionId != EditorInfo.IME_ACTION_NEXT) {
				return false;
			}

			search();
			return true;
		}
	};

	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// Each spinner id stores its position in its own field; other ids are ignored.
			int viewId = parent.getId();
			if (viewId == R.id.contentType) {
				contentTypeValue = String.valueOf(pos);
			} else if (viewId == R.id.pubLanguage) {
				languangeValue = String.valueOf(pos);
			} else if (viewId == R.id.searchIndex) {
				searchIndexValue = String.valueOf(pos);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_possess_search, container, false);
		context = getActivity().getApplicationContext();
		contentType = (Spinner) view.findViewById(R.id.contentType);
		languange = (Spinner) view.findViewById(R.id.pubLanguage);
		searchIndex = (Spinner) view.findViewById(R.id.searchIndex);
		searchKeyword = (EditText) view.findViewById(R.id.searchKeyword);
		searchBtn = (Button) view.findViewById(R.id.searchButton);
		pubStartYear = (EditText) view.findViewById(R.id.pubStartYear);
		pubEndYear = (EditText) view.findViewById(R.id.pubEndYear);

		searchBtn.setOnClickListener(onClick);
		searchKeyword.setOnEditorActionListener(onEditorAction);

		// 자료유형2
		ArrayList<String> contentTypeArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item)));
		// 언어
		ArrayList<String> languageArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_item_language)));
		// 검색어 위치
		ArrayList<String> searchIndexArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.possess_spinner_item)));

		contentType.setAdapter(new CustomSpinnerAdapter(getActivity(),
				R.id.spinnerItem, contentTypeArray));
		contentType.setOnItemSelectedListener(onItemSelect);
		languange.setAdapter(new CustomSpinnerAdapter(getActivity(),
				R.id.spinnerItem, languageArray));
		languange.setOnItemSelectedListener(onItemSelect);
		searchIndex.setAdapter(new CustomSpinnerAdapter(getActivity(),
				R.id.spinnerItem, searchIndexArray));
		searchIndex.setOnItemSelectedListener(onItemSelect);

		languange.setSelection(0);
		contentType.setSelection(0);

		return view;
	}

	/**
	 * 숫자 체크
	 */
	private boolean isValidUserNo(String userNo) {
		// True only if every character is 0 to 9, so "20a1" fails; an empty string has no
		// characters and passes.
		for (int i = 0; i < userNo.length(); i++) {
			if ((userNo.charAt(i) < '0') || (userNo.charAt(i) > '9')) {
				return false;
			}
		}

		return true;
	}

	private void search() {
		searchKeywordText = searchKeyword.getText().toString();
		pubStartYearValue = pubStartYear.getText().toString();
		pubEndYearValue = pubEndYear.getText().toString();
		if (searchKeywordText == null
				|| searchKeywordText.trim().length() == 0) {
			AppUtility.alert(getActivity(), R.string.msg_no_keyword, false);
			return;
		}
		// Each year must be empty or exactly four characters: "199" shows an alert and nothing is
		// returned.
		if ((pubStartYearValue.length() != 0)
				&& (pubStartYearValue.length() != 4)) {
			AppUtility.alert(getActivity(), R.string.msg_no_start_year, false);
			return;
		}
		if ((pubEndYearValue.length() != 0)
				&& (pubEndYearValue.length() != 4)) {
			AppUtility.alert(getActivity(), R.string.msg_no_end_year, false);
			return;
		}

		// When either year is given, both get the digit check; an empty one passes because it has
		// no characters.
		if ((pubStartYearValue.length() == 4)
				|| (pubEndYearValue.length() == 4)) {
			if (!isValidUserNo(pubStartYearValue)) {
				AppUtility.alert(getActivity(), R.string.msg_not_date, false);
				return;
			}
			if (!isValidUserNo(pubEndYearValue)) {
				AppUtility.alert(getActivity(), R.string.msg_not_date, false);
				return;
			}
			// The range check needs both years: 2020 to 2010 is rejected, while 2010 to 2010 is
			// accepted.
			if ((pubStartYearValue.length() == 4)
					&& (pubEndYearValue.length() == 4)) {
				int start = Integer.parseInt(pubStartYearValue);
				int end = Integer.parseInt(pubEndYearValue);
				if (end < start) {
					AppUtility.alert(getActivity(), R.string.msg_end_date_bigger_start_date, false);
					return;
				}
			}
		}

		// These keys are the ones CollectListFragment reads in onActivityResult and from its
		// arguments.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("searchKeyword", searchKeywordText);
		b.putString("startYear", pubStartYearValue);
		b.putString("endYear", pubEndYearValue);
		b.putString("searchLang", languangeValue);
		b.putString("searchType", searchIndexValue);
		b.putString("collection", contentTypeValue);
		intent.putExtras(b);

		// Ends the host activity, so its caller receives these fields with RESULT_OK.
		getActivity().setResult(AppEnvironment.RESULT_OK, intent);
		getActivity().finish();
	}
}
