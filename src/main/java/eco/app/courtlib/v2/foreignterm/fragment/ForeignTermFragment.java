/*
 * Shows a foreign-term search screen that runs a search with a preset keyword as soon as its view
 * is made, and again when the user submits the edit box or taps the search button. Each search
 * builds a GET URL with the EUC-KR-encoded keyword, cancels any request still running, and starts
 * a DataRequestAsyncTask whose answer goes to httpListener. onSuccess fills the shared resultList
 * from the JSON, and setLayout redraws the scroll list from it. The error callbacks show a message
 * in the no-data text instead. Leaving the screen restores the activity's logo bar and cancels the
 * pending request.
 */
package eco.app.courtlib.v2.foreignterm.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.foreignterm.vo.ForeignTermVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeignTermFragment extends Fragment{

    /** 다이얼로그 */
    private CustomProgressDialog progressDialog;
    /**
     * Rows of the current search, filled by httpListener.onSuccess and read by setLayout; cleared
     * before each new search so results of two searches never mix.
     */
    private final ArrayList<ForeignTermVO> resultList = new ArrayList<ForeignTermVO>();

    /**
     * The request most recently started, kept so that a new search, the progress dialog's cancel
     * or onDestroy can cancel it.
     */
    private DataRequestAsyncTask requestTask = null;

    /** 뷰 인플레이션 */
    private LayoutInflater layoutInflater = null;

    /** LayoutParams */
    private LinearLayout.LayoutParams addViewParams = null;

    /** Define View */
    private EditText editSearch = null;
    private ImageButton btnSearch = null;
    private ScrollView scrollLaw = null;
    private LinearLayout layoutScroll = null;
    private TextView textNoData = null;

    /** 전체 자료 수 */
    private int totalCount = 0;
    /**
     * Keyword of the last search actually sent; goSearch sets it only for a non-empty entry.
     */
    private String keyword = null;

    @Override
    public void onStop() {
        // Leaving this screen puts back the activity's main logo bar and hides the title bar used
        // by fragments.
        super.onStop();

        // 맨 윗줄 영역
        getActivity().findViewById(R.id.mainLogoBar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fragmentTitleBar).setVisibility(View.GONE);
    }

    /**
     * A request still pending when the screen is left is cancelled, so its answer reaches no
     * callback of the detached fragment; only a failed connection still reports, to onError.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_foreign_term, container, false);

        // The row inflater and the match-parent/wrap-content params are reused by setLayout for
        // every row it adds.
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        scrollLaw = (ScrollView) view.findViewById(R.id.scrollLaw);
        editSearch = (EditText) view.findViewById(R.id.commonSearchEditText);
        btnSearch = (ImageButton) view.findViewById(R.id.commonSearchBtn);
        layoutScroll = (LinearLayout) view.findViewById(R.id.layoutScroll);
        textNoData = (TextView) view.findViewById(R.id.textNoData);

        btnSearch.setOnClickListener(onClick);

        /** EditText 리스너 등록 */
        keyword = "헌법";
        // The box starts with the same preset keyword that the first search uses.
        editSearch.setText("헌법");
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports its key-down and then its key-up here: only the key-down
                // (or an action with no key event) searches, and the key-up is taken without one.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Search runs for IME_ACTION_SEARCH on key-down or with no event, and for DONE,
                // NEXT, NONE or UNSPECIFIED whatever the event; a hardware Enter key-down comes
                // with UNSPECIFIED and so searches. Any other action, such as GO or SEND, returns
                // false and is left to default handling.
                if ((((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) && (actionId == EditorInfo.IME_ACTION_SEARCH)) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_NONE) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    // 검색
                    goSearch();
                    return true;
                }
                return false;
            }
        });

        // The URL is url_home + url_foreign_term + ?searchKeyword=<keyword percent-encoded as
        // EUC-KR> + &deviceType=001; a space, for instance, becomes '+'. If EUC-KR is unavailable,
        // the keyword part is only logged and left out.
        StringBuffer sb = new StringBuffer();
        sb.append( getResources().getString(R.string.url_home) );
        sb.append( getResources().getString(R.string.url_foreign_term) );

        try {
            sb.append("?searchKeyword=" + URLEncoder.encode(keyword, "euc-kr"));
        } catch (UnsupportedEncodingException e) {
            AppUtility.Log.d("exception", e.getMessage());
        }
        sb.append("&deviceType=001"); // [O] 기기구분

        // The user can cancel the dialog, and its cancel listener then cancels the running
        // request.
        progressDialog = CustomProgressDialog.show(getActivity(), "", "", true, true, null);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestTask != null) {
                    requestTask.cancel(true);
                }
            }
        });
        // A view made again (back from the back stack) shows this search's rows only, so a search
        // still running from before is cancelled.
        resultList.clear();
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
        requestTask.setHttpListener(httpListener);
        // Runs the first search, for the preset keyword, as soon as the view exists.
        requestTask.execute();

        return view;
    }

    private void setLayout() {

        // 리스트뷰 세팅
        layoutScroll.removeAllViews();

        // One row plus one divider per entry; a null entry gets only the divider.
        for (int i = 0; i < resultList.size(); i++) {
            ForeignTermVO vo = resultList.get(i);

            if (vo != null) {
                View convertView = layoutInflater.inflate(R.layout.foreign_term_item_layout, null);

                // 용어종류
                if (vo.getLanguageType() == null || vo.getLanguageType().length() == 0) {
                    convertView.findViewById(R.id.textLanguageType).setVisibility(View.GONE);
                } else {
                    // 이전과 타입이 같으면 보이게 안함
                    if (0 != i) {
                        // For types A, A, B the header shows on rows 0 and 2 and is hidden on row
                        // 1, so each run of equal types is labelled once; row 0 always shows a
                        // non-empty type.
                        if(resultList.size() > i - 1) {
                            ForeignTermVO previousVo = resultList.get(i - 1);
                            if (previousVo != null && previousVo.getLanguageType() != null && previousVo.getLanguageType().equals(vo.getLanguageType())) {
                                convertView.findViewById(R.id.textLanguageType).setVisibility(View.GONE);
                            } else {
                                ((TextView) convertView.findViewById(R.id.textLanguageType)).setText(vo.getLanguageType());
                            }
                        }else {
                            ((TextView) convertView.findViewById(R.id.textLanguageType)).setText(vo.getLanguageType());
                        }
                    } else {
                        ((TextView) convertView.findViewById(R.id.textLanguageType)).setText(vo.getLanguageType());
                    }
                }

                // 언어
                if (vo.getLanguage() == null || vo.getLanguage().length() == 0) {
                    // INVISIBLE rather than GONE keeps the empty language view's space in the row.
                    convertView.findViewById(R.id.textLanguage).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) convertView.findViewById(R.id.textLanguage)).setText(vo.getLanguage());
                }

                layoutScroll.addView(convertView, addViewParams);
            }

            // 구분선을 추가한다.
            View lineView = layoutInflater.inflate(R.layout.horizontal_line, null);
            layoutScroll.addView(lineView);
        }
    }

    private void goSearch() {
        // This local keyword shadows the field; input is trimmed, so "  tort  " searches "tort",
        // and blank input falls through to the alert.
        String keyword = editSearch.getText().toString().trim();

        InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden even when the keyword is empty.
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(),0);

        // 키워드 입력 유무를 검사한다.
        if (keyword.length() != 0) {
            // Old rows are removed before the request starts, so the list stays empty while the
            // new search runs.
            resultList.clear();
            layoutScroll.removeAllViews();

            this.keyword = keyword;

            StringBuffer sb = new StringBuffer();
            sb.append( getResources().getString(R.string.url_home) );
            sb.append( getResources().getString(R.string.url_foreign_term) );

            try {
                sb.append("?searchKeyword=" + URLEncoder.encode(this.keyword, "euc-kr"));
            } catch (UnsupportedEncodingException e) {
                AppUtility.Log.d("exception", e.getMessage());
            }
            sb.append("&deviceType=001"); // [O] 기기구분

            // An earlier request still running is cancelled, so its rows never reach the new list.
            if (requestTask != null) {
                requestTask.cancel(true);
            }
            requestTask = new DataRequestAsyncTask(sb.toString(), "GET");
            requestTask.setHttpListener(httpListener);
            requestTask.execute();
        } else {
            AppUtility.alert(getActivity(), "알림", "검색어를 입력하세요",false);
        }
    }

    private final HttpListener httpListener = new HttpListener() {

        @Override
        public void onSuccess(JSONObject result) {
            progressDialog.dismiss();

            JSONArray jsonArray;

            try {
                // TotalCount arrives as a string and is parsed to an int.
                totalCount = Integer.parseInt(result.getString("TotalCount"));

                jsonArray = result.getJSONArray("ContentsList");

                // OutWord fills language and Language fills languageType. A JSONException stops
                // the loop but keeps the rows added so far: if item 2 of 3 lacks Language, only
                // item 1 is kept, because the throw comes before add.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ForeignTermVO foreignTermVO = new ForeignTermVO();
                    JSONObject jsonObjSub = jsonArray.getJSONObject(i);

                    foreignTermVO.setLanguage(jsonObjSub.getString("OutWord"));
                    foreignTermVO.setLanguageType(jsonObjSub.getString("Language"));
                    resultList.add(foreignTermVO);
                }
            } catch (JSONException e) {
                AppUtility.Log.d("exception", e.getMessage());
            }

            // Drawn even after a parse failure, from whatever rows were added.
            setLayout();
            // The no-data text, with its own words again after a network error message, shows
            // only for an empty result.
            textNoData.setText("조회된 자료가 없습니다.");
            textNoData.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onNetworkError() {
            progressDialog.dismiss();
            // Rows were already cleared by goSearch or belong to a fresh view, so only the message
            // shows.
            textNoData.setVisibility(View.VISIBLE);
            textNoData.setText(getResources().getString(R.string.msg_homepage_can_not_communication));
        }

        @Override
        public void onFail(String msg) {
            progressDialog.dismiss();
            // The no-data view shows with the text it already holds, and the server's message goes
            // to an alert.
            textNoData.setVisibility(View.VISIBLE);
            AppUtility.alert(getActivity(), "알림", msg, false);
        }

        @Override
        public void onError(String error) {
            // A failed connection reports here: the network error text is shown as onNetworkError
            // shows it. The report may come after the screen was left, since cancelling the request
            // does not hold it back; a detached screen has no resources to show it with.
            if (isAdded()) {
                onNetworkError();
            }
        }
    };

    private final View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the search button is bound to this listener, and only its id searches.
            if (v.getId() == R.id.commonSearchBtn) {
                goSearch();
            }
        }
    };
}
