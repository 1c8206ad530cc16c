/*
 * Calls a device-registration URL and reads the XML reply into an OPMSRegistDeviceVO. Only the
 * text of FLAG and ERROR_MESSAGE elements is kept, matched case-insensitively wherever they are
 * nested. If the status is not 200, or the connection fails before parsing begins, null is
 * returned. Once START_DOCUMENT has been seen, a later exception still returns the partly filled
 * object.
 */
package eco.app.courtlib.v2.v1.ebook;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**************************************************
 * OPMS 회원 디바이스 등록 OPMS 실행후 vo 를 반환함
 **************************************************/
public class OPMSRegistDeviceParser {
	
	/**************************************************
     * get 결과
     **************************************************/
	public OPMSRegistDeviceVO getRegistDeviceResult(String url){
		
		OPMSRegistDeviceVO vo = null;
		
		try{			
	        URL urlParam = new URL(url);
	        HttpURLConnection conn = (HttpURLConnection)urlParam.openConnection();
	                
	        conn.setDoInput(true);
	        conn.setDoOutput(false);
	        conn.setConnectTimeout(10000);
	        conn.connect();
	        
	        if(conn.getResponseCode()==200){
	        	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
	            parserFactory.setNamespaceAware(true);
	            XmlPullParser parser = parserFactory.newPullParser();
	            parser.setInput(new InputStreamReader(conn.getInputStream()));
	            
	            int eventType = parser.getEventType();
	            String text = null;
	            boolean isItem = false;
	            
	            while(eventType != XmlPullParser.END_DOCUMENT){
	            	switch(eventType){
	            		case XmlPullParser.START_DOCUMENT :
	            			// The object is created as parsing begins. A 200 reply therefore
	            			// yields a non-null result even if neither tag is present.
	            			vo = new OPMSRegistDeviceVO();
	            			break;		            		
	            		case XmlPullParser.START_TAG :  
	            			text = parser.getName();
		            		
	            			// Every start tag enables text capture, not only the two tags the
	            			// parser looks for.
	            			isItem = true;
	            			
	            			break;
	            			
	            		case XmlPullParser.TEXT :
	            			
	            			if(vo!=null && isItem){
		            			// If a tag appears more than once, the last text read for it wins.
		            			if(text.equalsIgnoreCase("FLAG")){ 
	            					vo.setFlag(parser.getText().toString().trim());
	            				}else if(text.equalsIgnoreCase("ERROR_MESSAGE")){ 
	            					vo.setErrorMsg(parser.getText().toString().trim());
	            				}
	            			}		            			
	            			break;
	            			
	            		case XmlPullParser.END_TAG :
	            			// The closing tag's name stays in text. isItem is cleared so that
	            			// whitespace after </FLAG> cannot overwrite the stored flag.
	            			text = parser.getName();	            			
	            
	            			isItem = false;
	            			break;		            			
	            	}
	            	
	            	eventType = parser.next();
	            }
	        }
			
		}catch (Exception e) {	        
	    }
		
		return vo;
	}
	
}
