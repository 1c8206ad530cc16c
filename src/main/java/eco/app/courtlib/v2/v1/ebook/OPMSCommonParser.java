/*
 * Opens an HTTP connection to the given URL and reports only whether it answered 200, as "Y", or
 * any other status, as "N". The body is never read. A malformed URL or a connection failure is
 * caught, and the result is null.
 */
package eco.app.courtlib.v2.v1.ebook;

import java.net.HttpURLConnection;
import java.net.URL;

/**************************************************
 * OPMS 공통 유틸 OPMS 실행후 성공여부만 반환함
 **************************************************/
public class OPMSCommonParser {
	
	/**************************************************
     * get 결과
     **************************************************/
	public String getResult(String url){
				
		/*
		 *******응답코드*******
		 * 
		 * Y: 성공
		 * N: 실패
		 * 
		*/
		
		String result = null;
		
		try{			
	        // The URL is trimmed before parsing.
	        URL urlParam = new URL(url.trim());
	        HttpURLConnection conn = (HttpURLConnection)urlParam.openConnection();
	                
	        conn.setDoInput(true);
	        conn.setDoOutput(false);
	        conn.setConnectTimeout(10000);
	        conn.connect();
	        
	        if(conn.getResponseCode()==200){
	        	result = "Y";
	        }else{
	        	result = "N";
	        }
		}catch (Exception e) {	        
	    }
		
		return result;
	}
	
}
