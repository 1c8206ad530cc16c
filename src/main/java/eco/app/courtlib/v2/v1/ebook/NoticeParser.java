/*
 * Downloads a notice list or a single notice from a URL and turns the XML reply into NoticeVO
 * objects. getNotice pull-parses PARAMETER elements. One that carries exactly one attribute holds
 * the total count, which is kept in totalCount and read later through getTotalCount. Any other
 * PARAMETER starts a new NoticeVO. Its PARAMETERVALUE text is itself an XML fragment, which
 * parseContent parses a second time to fill the object's fields. totalCount is shared by every
 * call on the same instance and is only overwritten when a count parameter with non-blank text
 * arrives.
 */
package eco.app.courtlib.v2.v1.ebook;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoticeParser {
	
	private int totalCount; //전체 결과수
		 
	public NoticeParser(){
		this.totalCount = 0;
	}
	 /**************************************************
     * 공지사항 리스트를 파싱함
     **************************************************/
	public ArrayList<NoticeVO> getNotice(String url){
		// Stays null unless the server answers 200 and parsing reaches START_DOCUMENT. If parsing
		// fails later, the list gathered up to that point is returned.
		ArrayList<NoticeVO> returnList = null; //반환되는 데이터
	
		try{
	        URL urlParam = new URL(url);
	        HttpURLConnection conn = (HttpURLConnection)urlParam.openConnection();
	                
	        conn.setDoInput(true);
	        conn.setDoOutput(false);
	        conn.setConnectTimeout(10000);
	        conn.connect();
	        
	        // Any other status skips parsing, so the method returns null.
	        if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        	
	        	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
	            parserFactory.setNamespaceAware(true);
	            XmlPullParser parser = parserFactory.newPullParser();
	            parser.setInput(new InputStreamReader(conn.getInputStream()));
	            
	            int eventType = parser.getEventType();
	            // Holds the name of the most recent start or end tag, so TEXT events know which
	            // element they belong to.
	            String text = null;
	            NoticeVO vo = null;
	            boolean isItem = false;
	            boolean isCount = false;
	            
	            while(eventType != XmlPullParser.END_DOCUMENT){
	            	switch(eventType){
	            		case XmlPullParser.START_DOCUMENT :
	            			returnList = new ArrayList<NoticeVO>();
	            			break;		            		
	            		case XmlPullParser.START_TAG :  
	            			text = parser.getName();
		            		if(text.equalsIgnoreCase("PARAMETER")){
		            			isItem = true;
		            			
		            			int attrCount = parser.getAttributeCount();
		            			
		            			// A PARAMETER with exactly one attribute is the total-count entry.
		            			// Any other attribute count, including zero, starts a new notice
		            			// object.
		            			if(attrCount!=1){
		            				vo = new NoticeVO();
		            				isCount = false;
		            			}else{		            				
		            				isCount = true;
		            			}
		            			
		            		}
	            			break;
	            			
	            		case XmlPullParser.TEXT :
	            			// Any end tag clears isItem. Only the text that follows the
	            			// PARAMETERVALUE start tag, before the next closing tag, is read.
	            			if(isItem && text.equalsIgnoreCase("PARAMETERVALUE")){ 
	            				
	            				//전체 건수 파라미터이면
	            				if(isCount){		            					
	            					if(parser.getText()!=null && parser.getText().trim().length()!=0){
	            						// A non-numeric count throws NumberFormatException. The
	            						// outer catch then ends parsing and returns whatever was
	            						// collected so far.
	            						this.totalCount = Integer.parseInt(parser.getText().trim()); //전체 건수
	            					}	            					
	            				}else{
	            					if(vo!=null){
		            					// The trimmed value is an XML fragment. A parse error in
		            					// it propagates out to getNotice's catch.
		            					parseContent(vo, parser.getText().toString().trim());
	            					}
	            				}
	            			}		            			
	            			break;
	            			
	            		case XmlPullParser.END_TAG :
	            			text = parser.getName();
	            			if(text.equalsIgnoreCase("PARAMETER") && vo!=null){
	            				
	            				returnList.add(vo); 
	            				
	            			}
	            			isItem = false;
	            			break;		            			
	            	}
	            	
	            	eventType = parser.next();
	            }
	        }
		
		 }catch (Exception e) {	        
	    }
		
		return returnList;
	} 
	
	/**************************************************
     * 공지사항 컨텐츠를 파싱함
     **************************************************/
	private void parseContent(NoticeVO vo, String yes24Xml) throws Exception{
		// Wraps these four fields in CDATA so that characters such as & or < in titles or bodies
		// do not break the inner parse. For example, <notice_title>A & B</notice_title> becomes
		// <notice_title><![CDATA[A & B]]></notice_title>. Matching is literal and case-sensitive,
		// so only lowercase tags are wrapped, and idx and view_count are left as they are.
		String xml = yes24Xml
						.replace("<notice_title>", "<notice_title><![CDATA[")
						.replace("</notice_title>", "]]></notice_title>")
						.replace("<user_id>", "<user_id><![CDATA[")
						.replace("</user_id>", "]]></user_id>")
						.replace("<write_date>", "<write_date><![CDATA[")
						.replace("</write_date>", "]]></write_date>")
						.replace("<content>", "<content><![CDATA[")
						.replace("</content>", "]]></content>");
		
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(new StringReader(xml));		        
        
        int eventType = parser.getEventType();
        String text = "";
        
        while(eventType != XmlPullParser.END_DOCUMENT){
        	switch(eventType){  
        		case XmlPullParser.START_TAG :  
        			text = parser.getName();
        			break;
        			
        		case XmlPullParser.END_TAG :
        			// Clearing the name on every end tag means whitespace between closing and
        			// opening tags is not stored into a field.
        			text = "";
        			break;
        			
        		// CDATA sections come through next() as TEXT events, so wrapped fields arrive here
        		// like plain text.
        		case XmlPullParser.TEXT :
        			if(!text.equals("")){
        				if(text.equalsIgnoreCase("IDX")){
        					vo.setIdx(parser.getText());
        				}else if(text.equalsIgnoreCase("NOTICE_TITLE")){
        					vo.setNoticeTitle(parser.getText());
        				}else if(text.equalsIgnoreCase("USER_ID")){
        					vo.setUserId(parser.getText());
        				}else if(text.equalsIgnoreCase("WRITE_DATE")){
        					vo.setWriteDate(parser.getText());
        				}else if(text.equalsIgnoreCase("VIEW_COUNT")){
        					vo.setViewCount(parser.getText());
        				}else if(text.equalsIgnoreCase("CONTENT")){
        					vo.setContent(parser.getText());
        				}
        			}
        			break;
        	}
        	
        	eventType = parser.next();
        }
	}
	
	/**************************************************
     * get 전체건수
     **************************************************/
	public int getTotalCount(){
		return this.totalCount;
	}
}
