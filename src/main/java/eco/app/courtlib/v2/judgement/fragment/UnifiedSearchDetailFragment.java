/*
 * Collects the options of a detailed search (a keyword, a content type from the spinner, and a
 * start and end year) and hands them back to the activity that opened this screen. The search
 * button and the keyboard's action key run the same steps. Each reads the fields, maps the spinner
 * position to a type code and puts the four values into a result Intent. It then sets RESULT_OK
 * and finishes the host activity, so the caller reads the values from the extras.
 */
package eco.app.courtlib.v2.judgement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomSpinnerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class UnifiedSearchDetailFragment extends Fragment {
    private EditText searchKeywordEditText;
    private Spinner contentTypeSpinner;
    private EditText startYearEditText;
    private EditText endYearEditText;
    private Button searchBtn;
    /**
     * Last values read from the form; they start empty and are overwritten on each search before
     * going into the result.
     */
    private String searchKeyword = "";
    /**
     * Type code sent back as searchType; it keeps its previous value, empty at first, if the
     * spinner position has no mapping.
     */
    private String contentType = "";
    private String pubStartYear = "";
    private String pubEndYear = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unified_search_detail, container, false);
        searchKeywordEditText = rootView.findViewById(R.id.searchKeyword);
        contentTypeSpinner = rootView.findViewById(R.id.contentType);
        startYearEditText = rootView.findViewById(R.id.pubStartYear);
        endYearEditText = rootView.findViewById(R.id.pubEndYear);
        searchBtn = rootView.findViewById(R.id.searchButton);

        // 종류스피너 생성
        ArrayList<String> unified_search = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.unify_search_item)));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), R.layout.common_spinner_item_layout, unified_search);
        contentTypeSpinner.setAdapter(adapter);

        searchBtn.setOnClickListener(onClick);
        searchKeywordEditText.setOnEditorActionListener(onEditorAction);
        return rootView;
    }

    private final TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // SEARCH counts only on key-down or when there is no key event; IME_NULL, DONE, NONE
            // and NEXT count for any event. Other actions return false and are left to the default
            // handling.
            boolean searchAction =
                    (actionId == EditorInfo.IME_ACTION_SEARCH && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) ||
                            (actionId == EditorInfo.IME_NULL) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) ||
                            (actionId == EditorInfo.IME_ACTION_NONE) ||
                            (actionId == EditorInfo.IME_ACTION_NEXT);
            if (!searchAction) return handled;
            searchKeyword = searchKeywordEditText.getText().toString();
            int intType = contentTypeSpinner.getSelectedItemPosition();
            // Example: the fourth entry, position 3, is sent as "01"; the codes do not follow the
            // position order.
            switch (intType){
                case 0: contentType = "0"; break;
                case 1: contentType = "02"; break;
                case 2: contentType = "03"; break;
                case 3: contentType = "01"; break;
            }
            // Years are taken as typed, with no check, so an empty field sends back an empty
            // string.
            pubStartYear = startYearEditText.getText().toString();
            pubEndYear = endYearEditText.getText().toString();

            StringBuffer getParam = new StringBuffer();
            getParam.append(getString(R.string.url_home));
            getParam.append(getString(R.string.url_unified_Search));
            try {
                getParam.append("?searchKeyword="+URLEncoder.encode(searchKeyword, "euc-kr"));
            } catch (UnsupportedEncodingException e) {
                AppUtility.Log.d("exception", e.getMessage());
            }
            getParam.append("&searchType="+contentType);
            getParam.append("&sortOption=0");
            getParam.append("&currentCount=1");
            getParam.append("&pageCount=10");
            getParam.append("&startYear="+pubStartYear);
            getParam.append("&endYear="+pubEndYear);
            getParam.append("&deviceNumber="+ AppUtility.getHomepageDeviceId(getActivity()));
            getParam.append("&deviceType=001");

            // The Intent has no target; it only carries the four extras back to the caller.
            Intent intent = new Intent();
            intent.putExtra("searchKeyword", searchKeyword);
            intent.putExtra("searchType", contentType);
            intent.putExtra("pubStartYear", pubStartYear);
            intent.putExtra("pubEndYear", pubEndYear);
            // The host activity ends right after this, which returns the result to the activity
            // that started it for a result.
            getActivity().setResult(AppEnvironment.RESULT_OK, intent);
            getActivity().finish();
            // Returns true so the key event counts as consumed.
            return true;
        }
    };

    /**
     * Button handler that follows the same steps as the keyboard handler.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyword is not checked for blank text here, so an empty keyword is sent back as
            // it is.
            searchKeyword = searchKeywordEditText.getText().toString();
            int intType = contentTypeSpinner.getSelectedItemPosition();
            switch (intType){
                case 0: contentType = "0"; break;
                case 1: contentType = "02"; break;
                case 2: contentType = "03"; break;
                case 3: contentType = "01"; break;
            }
            pubStartYear = startYearEditText.getText().toString();
            pubEndYear = endYearEditText.getText().toString();

            StringBuffer getParam = new StringBuffer();
            getParam.append(getString(R.string.url_home));
            getParam.append(getString(R.string.url_unified_Search));
            try {
                getParam.append("?searchKeyword="+ URLEncoder.encode(searchKeyword, "euc-kr"));
            } catch (UnsupportedEncodingException e) {
                AppUtility.Log.d("exception", e.getMessage());
            }
            getParam.append("&searchType="+contentType);
            getParam.append("&sortOption=0");
            getParam.append("&currentCount=1");
            getParam.append("&pageCount=10");
            getParam.append("&startYear="+pubStartYear);
            getParam.append("&endYear="+pubEndYear);
            getParam.append("&deviceNumber="+ AppUtility.getHomepageDeviceId(getActivity()));
            getParam.append("&deviceType=001");

            Intent intent = new Intent();
            intent.putExtra("searchKeyword", searchKeyword);
            intent.putExtra("searchType", contentType);
            intent.putExtra("pubStartYear", pubStartYear);
            intent.putExtra("pubEndYear", pubEndYear);
            getActivity().setResult(AppEnvironment.RESULT_OK, intent);
            getActivity().finish();
        }
    };
}
