/*
 * Collects a star rating and a one-line comment and submits them to the server as a GET request
 * whose address comes from string resources. onCreateView inflates the layout, binds the rating
 * bar, text field and submit button, and wires the button to procress. procress builds the query
 * string, attaches an HttpListener and runs a DataRequestAsyncTask. Success, network error and
 * fail results are shown to the user as alert dialogs, while onError is only logged.
 */
package eco.app.courtlib.v2.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomProgressDialog;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 모바일 APP 리뷰 프래그먼트 클래스
 */
public class AppRatingFragment extends Fragment {

	/**
	 * 별점 레이팅바
	 */
	private RatingBar ratingBar = null;
	
	/**
	 * 한줄 평 입력폼
	 */
	private EditText ideaEditText = null;
	
	/**
	 * 제출 버튼
	 */
	private Button okBtn = null;

    /**
     * 데이터 요청 처리를 위한 멤버
     */
    private DataRequestAsyncTask requestTask = null;

    /**
     * 프로그래스바 객체
     */
    private final CustomProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_app_rating, container, false);

        /**
         * ui 객체 바인드
         */
        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        ideaEditText = (EditText) v.findViewById(R.id.idea);
        okBtn = (Button) v.findViewById(R.id.ideaOk);

        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				procress();
			}
		});
        
		return v;
	}

	/**
	 * 전송 버튼 처리
	 */
	private void procress() {
		StringBuffer reqUrl = new StringBuffer();
		
		/**
		 * 요청 URL 작성 (?starPoint={0}&userComment={1}&deviceType={2}&deviceNumber={3})
		 * {0} : 별점
		 * {1} : 한줄평
		 * {2} : 디바이스 타입
		 * {3} : 디바이스 식별자
		 */
		reqUrl.append(getString(R.string.url_home));
		reqUrl.append(getString(R.string.url_app_review));
		// getRating returns a float, so the value is always sent with a decimal part; for example,
		// four stars gives "starPoint=4.0" and three and a half gives "starPoint=3.5".
		reqUrl.append("?starPoint=" + ratingBar.getRating());
		try {
			// The comment is percent-encoded as EUC-KR bytes, not UTF-8. If that charset is
			// unsupported, the exception is logged, the userComment parameter is left out of the
			// URL, and the request is still sent.
			reqUrl.append("&userComment=" + URLEncoder.encode(ideaEditText.getText().toString(), "euc-kr"));
		} catch (UnsupportedEncodingException e) {
			AppUtility.Log.d("exception", e.getMessage());
		}
		reqUrl.append("&deviceType=" + "001");
		// The device identifier comes from AppUtility and is appended without encoding. Only the
		// comment text goes through URLEncoder.
		reqUrl.append("&deviceNumber=" + AppUtility.getHomepageDeviceId(getActivity()));
		
		// Each click builds and runs a new task, and the field keeps only the most recent one.
		// Earlier tasks are not cancelled here.
		requestTask = new DataRequestAsyncTask(reqUrl.toString(), "GET");
		requestTask.setHttpListener(new HttpListener() {
			
			@Override
			public void onSuccess(JSONObject result) {

				AppUtility.alert(getActivity(), "알림", getString(R.string.msg_app_review), false);
			}
			
			@Override
			public void onError(String message) {
				AppUtility.Log.d("onError", message);
			}

            @Override
            public void onNetworkError() {
                AppUtility.alert(getActivity(), "알림", getString(R.string.msg_homepage_can_not_communication), false);
            }

			@Override
			public void onFail(String message) {
                AppUtility.alert(getActivity(), "알림", message, false);
			}
		});
		
		requestTask.execute();
	}

}
