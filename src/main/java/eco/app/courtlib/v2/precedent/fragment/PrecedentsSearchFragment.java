/*
 * Collects search criteria for precedents and hands them back to the calling activity as a result;
 * the search itself runs elsewhere. The user chooses which field the typed text fills (general
 * keyword, case name, case number or reference provision), a court, a case type and an optional
 * date range. When the view is created, all widgets are wired to shared listeners, a progress
 * dialog is shown and the court list is fetched over HTTP to fill the court spinner. Spinner
 * selections and searchProcess write the same string fields, which searchProcess validates and
 * copies into the result Intent before finishing the activity.
 */
package eco.app.courtlib.v2.precedent.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PrecedentsSearchFragment extends Fragment {

	private Context context							    = null;
	private CustomProgressDialog progressDialog			= null;

	private Spinner searchKeywordSpinner				= null;
	private EditText searchKeywordEditText				= null;
	private Spinner courtNameSpinner					= null;
	private Spinner caseTypeSpinner						= null;

	private EditText startDateEditText					= null;
	private EditText endDateEditText					= null;

	private Button searchButton							= null;
	private Button eraseButton							= null;

	/**
	 * Criteria filled from the spinners and the edit text. After a selection or a search, at most
	 * one of keyword, caseName, instNo and ref holds text, because each branch blanks the other
	 * three.
	 */
	private String keyword								= "";
	private String instNo								= "";
	private String ref									= "";
	private String caseName								= "";
	private String sortType								= "1";
	private String courtName							= "";
	/**
	 * Case-type spinner position as a string, so the first entry gives "0".
	 */
	private String instType								= "0";
	private final String checkCondition					= "0";
	private final ArrayList<String> checkConditionArray = new ArrayList<String>();
	/**
	 * Each entry is {CourtCode, CourtCodeName} from the server. The court spinner's adapter is
	 * built over this list, and selection reads index 1.
	 */
	private final ArrayList<String []> courtList 		= new ArrayList<String []>();

	/**
	 * Kept in a field so the progress dialog's cancel listener can stop the court-list request.
	 */
	private DataRequestAsyncTask requestTask 			= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		context					= getActivity().getApplicationContext();

		View view 				= inflater.inflate(R.layout.fragment_precedents_search, container, false);
		searchKeywordSpinner 	= (Spinner) view.findViewById(R.id.commonSearchSpinner);
		searchKeywordEditText	= (EditText) view.findViewById(R.id.commonSearchEditText);
		courtNameSpinner		= (Spinner) view.findViewById(R.id.courtNameSpinner);
		caseTypeSpinner			= (Spinner) view.findViewById(R.id.caseSpinner);

		startDateEditText		= (EditText) view.findViewById(R.id.startDate);
		endDateEditText			= (EditText) view.findViewById(R.id.endDate);

		searchButton			= (Button) view.findViewById(R.id.searchBtn);
		eraseButton				= (Button) view.findViewById(R.id.eraseInput);

		ArrayList<String> categoryItems	= new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.precedents_keyword_item)));
		ArrayList<String> caseItems		= new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.case_spinner_item)));

		// The court spinner gets no adapter here; it only gets one once the court list arrives.
		searchKeywordSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.id.spinnerItem, categoryItems));
		caseTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.id.spinnerItem, caseItems));
		searchKeywordSpinner.setSelection(0);

		// One listener serves all three spinners and branches on the spinner's view id.
		searchKeywordSpinner.setOnItemSelectedListener(onItemSelect);
		courtNameSpinner.setOnItemSelectedListener(onItemSelect);
		caseTypeSpinner.setOnItemSelectedListener(onItemSelect);


		searchButton.setOnClickListener(onClick);
		eraseButton.setOnClickListener(onClick);

		searchKeywordEditText.setOnEditorActionListener(onEditAction);
		startDateEditText.setOnEditorActionListener(onEditAction);
		endDateEditText.setOnEditorActionListener(onEditAction);

		checkConditionArray.add(checkCondition);

		// The dialog must exist before setCourtList starts the request, because the request
		// callbacks dismiss it. It can be cancelled, and cancelling also cancels the pending
		// request.
		progressDialog	= CustomProgressDialog.show(getActivity(), "", "", true, true, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (requestTask != null) {
					requestTask.cancel(true);
				}
			}
		});

		setCourtList();

		return view;
	}

	/**
	 * Each listed IME action on the three edit texts runs searchProcess and consumes the event. A
	 * search action that comes with a key event counts only on ACTION_DOWN, so the matching key-up
	 * is passed on instead of searching again.
	 */
	private final TextView.OnEditorActionListener onEditAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
			AppUtility.Log.d("adtionid", "id : " + actionId);
			// The search key only triggers on key down; other actions trigger regardless of the event
			if (actionId == EditorInfo.IME_ACTION_SEARCH && event != null) {
				if (event == null || event.getAction() != KeyEvent.ACTION_DOWN ) {
					return false;
				}
			}

			switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_NONE:
				case EditorInfo.IME_ACTION_NEXT:
					searchProcess();
					return true;
			}

			return false;
		}
	};

	private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
			switch (adapterView.getId()) {
				// Puts the current text into the field for the chosen category and blanks the
				// rest; for example, position 2 puts it into instNo.
				case R.id.commonSearchSpinner:
					switch (pos) {
						case 0:
							keyword = searchKeywordEditText.getText().toString().trim();
							caseName = "";
							instNo = "";
							ref = "";
							break;

						case 1:
							keyword = "";
							caseName = searchKeywordEditText.getText().toString().trim();
							instNo = "";
							ref = "";
							break;

						case 2:
							keyword = "";
							caseName = "";
							instNo = searchKeywordEditText.getText().toString().trim();
							ref = "";
							break;

						case 3:
							keyword = "";
							caseName = "";
							instNo = "";
							ref = searchKeywordEditText.getText().toString().trim();
							break;

						default:
							break;
					}

					// Position 0 gives "1" and position 3 gives "4".
					sortType = String.valueOf(pos +1);
					break;

				case R.id.caseSpinner:
					instType = String.valueOf(pos);
					break;

				case R.id.courtNameSpinner:
					// The court adapter's items are the String[] pairs from courtList, so index 1
					// is the court's name, not its code.
					final String [] court = (String [])adapterView.getAdapter().getItem(pos);
					courtName = court[1];
					break;

				default:
					break;
			}

		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			// 선택된 아이템이 없을 때
		}
	};

	/**
	 * Requests the court list with GET from the home URL plus the court-list path, then fills the
	 * court spinner from the reply on success.
	 */
	private void setCourtList() {
		requestTask = new DataRequestAsyncTask(getString(R.string.url_home)+getString(R.string.url_court_list), "GET");
		requestTask.setHttpListener(new HttpListener() {
			@Override
			public void onNetworkError() {
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject jsonResult) {
				progressDialog.dismiss();

				try {
					// Rows are added in reply order. A missing key throws JSONException, which
					// ends the loop but keeps the rows already added, and the spinner below is
					// still built.
					for (int i = 0; i < jsonResult.getJSONArray("ContentsList").length(); i++) {
						String [] courtInfo = new String[]{
								jsonResult.getJSONArray("ContentsList").getJSONObject(i).getString("CourtCode"),
								jsonResult.getJSONArray("ContentsList").getJSONObject(i).getString("CourtCodeName")
						};

						courtList.add(courtInfo);
					}
				}
				catch (JSONException je) {
					AppUtility.Log.d("exception", je.getMessage());
				}

				// The adapter shares courtList itself, and selecting 0 makes the first court the
				// current choice.
				courtNameSpinner.setAdapter(new CourtNameSpinner(getActivity(), R.layout.common_spinner_item_layout, courtList));
				courtNameSpinner.setSelection(0);
			}

			@Override
			public void onError(String sMessage) {
				AppUtility.Log.d("onError", sMessage);
			}

			@Override
			public void onFail(String sMessage) {
				progressDialog.dismiss();
			}
		});

		requestTask.execute();
	}


	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Only the search button's id has a case in this switch.
				case R.id.searchBtn:
					searchProcess();
					break;
			}
		}
	};

	/**
	 * Adapter over courtList that shows each court's name, element 1 of its pair, in both the
	 * closed spinner and the drop-down list.
	 */
	private class CourtNameSpinner extends ArrayAdapter {
		private final Context context;
		private final ArrayList<String []> item;
		private final int res;

		@Override
		public View getDropDownView(int pos, View convertView, ViewGroup parent) {
			ListViewHolder holder;

			// A row is inflated only when there is no recycled view. Its TextView is cached in a
			// ListViewHolder tag so that reused rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.common_spinner_item_layout, null);
				holder = new ListViewHolder();

				holder.item = (TextView)convertView.findViewById(R.id.spinnerItem);

				convertView.setTag(holder);
			}
			else {
				holder = (ListViewHolder)convertView.getTag();
			}

			holder.item.setText(item.get(pos)[1]);

			return convertView;
		}

		public CourtNameSpinner(Context context, int res, ArrayList<String[]> items) {
			super(context, res, items);

			this.item = items;
			this.res = res;
			this.context = context;
		}

		public class ListViewHolder {
			TextView item;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;

			// The text is set only on the branch that inflates a new view.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.common_spinner_item_layout, parent, false);

				TextView textView = (TextView) view.findViewById(R.id.spinnerItem);
				textView.setText(item.get(pos)[1]);
			}

			return view;
		}
	}

	/**
	 * Reads the edit text again into the field for the category selected now, since the text may
	 * have changed after the spinner last fired. It then validates the input and returns the
	 * criteria as the activity result, or shows an alert and returns early.
	 */
	private void searchProcess() {
		switch (searchKeywordSpinner.getSelectedItemPosition()) {
			case 0:
				keyword = searchKeywordEditText.getText().toString().trim();
				caseName = "";
				instNo = "";
				ref = "";
				break;

			case 1:
				keyword = "";
				caseName = searchKeywordEditText.getText().toString().trim();
				instNo = "";
				ref = "";
				break;

			case 2:
				keyword = "";
				caseName = "";
				instNo = searchKeywordEditText.getText().toString().trim();
				ref = "";
				break;

			case 3:
				keyword = "";
				caseName = "";
				instNo = "";
				ref = searchKeywordEditText.getText().toString().trim();
				break;

			default:
				break;
		}

		String sKeyword 		= keyword.toString();
		String sInstNo			= instNo.toString();
		String sCaseName		= caseName.toString();
		String sRef				= ref.toString();
		String startDate 		= startDateEditText.getText().toString().trim();
		String endDate	 		= endDateEditText.getText().toString().trim();

		// The alert states that at least one of the text criteria or a date is required.
		if ((sKeyword.length() == 0)
				&& (sInstNo.length() == 0)
				&& (sCaseName.length() == 0)
				&& (sRef.length() == 0)
				&& (startDate.length() == 0)
				&& (endDate.length() == 0)) {

			AppUtility.alert(getActivity(), "알림", "전체, 사건명, 사건번호, 선고일자, 참조조문중 한 가지는 필수 입력사항입니다.", false);
			return;
		}

		// Each date must be empty or exactly eight characters, read as year, month and day.
		if (startDate.length() != 0 && startDate.length() != 8) {
			AppUtility.alert(getActivity(), "알림", "선고일자의 시작일자를 입력하세요.\n시작일자는 안넣거나, 8자리만 가능합니다.", false);
			return;
		}

		if (endDate.length() != 0 && endDate.length() != 8) {
			AppUtility.alert(getActivity(), "알림", "선고일자의 종료일자를 입력하세요.\n종료일자는 안넣거나, 8자리만 가능합니다.", false);
			return;
		}

		// The value must pass AppUtility.isValidUserNo; then characters 4 and 5 must form a month
		// from 01 to 12, so 12341305 is rejected for month 13. The day is not checked here. A
		// valid 12340501 is rewritten as 1234.05.01 for the parse below.
		if (startDate.length() == 8) {
			if (AppUtility.isValidUserNo(startDate) == false) {
				AppUtility.alert(getActivity(), "알림", "선고일자는 숫자만 가능합니다.", false);
				return;
			}

			int month = Integer.parseInt(startDate.substring(4, 6));
			if (month <= 0 || month >= 13) {
				AppUtility.alert(getActivity(), "알림", "월은 01~12의 숫자만 가능합니다. ", false);
				return;
			}

			startDate = startDate.substring(0, 4) + "." + startDate.substring(4, 6) + "." + startDate.substring(6);
		}

		if (endDate.length() == 8) {
			if (AppUtility.isValidUserNo(endDate) == false) {
				AppUtility.alert(getActivity(), "알림", "선고일자는 숫자만 가능합니다.", false);
				return;
			}

			int month = Integer.parseInt(endDate.substring(4, 6));
			if (month <= 0 || month >= 13) {
				AppUtility.alert(getActivity(), "알림", "월은 01~12의 숫자만 가능합니다. ", false);
				return;
			}

			endDate = endDate.substring(0, 4) + "." + endDate.substring(4, 6) + "." + endDate.substring(6);
		}

		// Both strings are non-null at this point. If either is still empty, parse throws; the
		// exception is logged and the range check skipped, so a single date is accepted.
		if (startDate != null && endDate != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy.MM.dd");

			try {
				Date firstDate 	= dateFormat.parse(startDate);
				Date secondDate	= dateFormat.parse(endDate);

				// The latest allowed end is one month after the start, minus a day. A start on the
				// 15th permits ends up to the 14th of the next month, and a start on the 31st
				// followed by a 30-day month caps at the 29th. An end before the start passes this
				// check.
				Calendar c = Calendar.getInstance();
				c.setTime(firstDate);
				c.add(Calendar.MONTH, 1);
				c.add(Calendar.DATE, -1);

				if (secondDate.compareTo(c.getTime()) > 0) {
					AppUtility.alert(getActivity(), "알림", "선고일자는 시작일에서 부터 1개월만 가능합니다.", false);
					return;
				}
			}
			catch (Exception e) {
				AppUtility.Log.d("exception", e.getMessage());
			}
		}

		Intent returnIntent = new Intent();

		Bundle bundle = new Bundle();
		// sortOption is always "1" and searchRange always empty here, while at most one of
		// searchKeyword, instNo, instName and refProv carries text.
		bundle.putString("sortOption", "1");
		bundle.putString("searchKeyword", keyword);
		bundle.putString("searchRange", "");
		bundle.putString("courtName", courtName);
		bundle.putString("instType", instType);
		bundle.putString("instNo", instNo);
		bundle.putString("instName", caseName);
		bundle.putString("refProv", ref);
		// The dates are taken from the fields as typed: untrimmed and without the dotted form
		// built above.
		bundle.putString("startDate", startDateEditText.getText().toString());
		bundle.putString("endDate", endDateEditText.getText().toString());

		returnIntent.putExtras(bundle);
		returnIntent.putExtra("title", getActivity().getString(R.string.activity_title_precedents));
		// Finishing right after setResult returns control, with these criteria, to the activity
		// that started this one.
		getActivity().setResult(AppEnvironment.RESULT_OK, returnIntent);
		getActivity().finish();
	}
}
