package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;

/**************************************************
 * OPMS 관리
 * OPMS 호출부분을 공통으로 처리
 **************************************************/
public class OPMSManager {

	/**************************************************
     * 회원 등록 
     **************************************************/
	/**
	 * 회원 등록
	 * @param activity
	 * @param id - 회원ID
	 * @param name - 회원 성명
	 * @return 응답코드
	 */
	public String registMember(Activity activity, String id, String name){
		String url = activity.getResources().getString(R.string.url_yes24) + "/eco_login_SSO.asp?";
		url += "id="+encode(id);
		url += "&name="+encode(name);
				
		return new OPMSCommonParser().getResult(url);
	}	
	
	/**************************************************
     * 회원 디바이스 등록 
     **************************************************/
	/**
	 * 회원 디바이스 등록
	 * @param activity
	 * @param id - 회원ID
	 * @param password - 회원비밀번호
	 * @return 디바이스정보 vo
	 */
	public OPMSRegistDeviceVO registDevice(Activity activity, String id, String password){
		
		String url = activity.getResources().getString(R.string.url_yes24) + "/Member/RegDevice.aspx?";
		url += "mb_id="+encode(id);
		url += "&passwd="+encode(password);
		url += "&udid="+encode(AppUtility.getDeviceId(activity));
		url += "&device_type="+"Android";
				
		return new OPMSRegistDeviceParser().getRegistDeviceResult(url);
	}
	
	/**************************************************
     * 회원 디바이스 삭제
     **************************************************/
	/**
	 * 회원 디바이스 삭제
	 * @param activity
	 * @return 응답코드
	 */
	public String deleteDevice(Activity activity){
		String url = activity.getResources().getString(R.string.url_yes24) + "/device_check.asp?";
		url += "udid="+encode(AppUtility.getDeviceId(activity));
		
		return new OPMSCommonParser().getResult(url);
	}
	
	private static String encode(String value){
		if(value == null){
			return String.valueOf(value);
		}
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return value;
		}
	}
}
