/*
 * Downloads a category XML document over HTTP and turns it into a list of EBookCategoryVO entries.
 * getCategory streams the response with a pull parser and creates one value object per qualifying
 * PARAMETER element. Each PARAMETERVALUE text is itself an XML fragment, which parseContent parses
 * again to fill the name, id and count. The list is returned only after parsing has begun, and any
 * failure simply ends parsing.
 */
package eco.app.courtlib.v2.v1.ebook;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @FileName : EBookCategoryParser.java
 * @Description : 전자책 - 카테고리 파서
 */
public class EBookCategoryParser {
	
	/**
	 * <pre>
	 * 1. 개요 : 전자책 카테고리 조회
	 * 2. 처리내용 : 전자책 카테고리 XML을 읽어들임
	 * </pre>
	 * @Method Name : getCategory
	 * @param xmlUrl
	 * @return
	 */
	public ArrayList<EBookCategoryVO> getCategory(String xmlUrl) {

		// Stays null unless parsing reaches START_DOCUMENT, so a non-200 response or an early
		// failure returns null rather than an empty list.
		ArrayList<EBookCategoryVO> categoryList = null;
		EBookCategoryVO eBookCategoryVO = null;

		// Marks the current PARAMETER as a category entry; because every end tag clears it, only
		// the PARAMETERVALUE text inside a matching PARAMETER is read.
		boolean flag = false;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(xmlUrl).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setConnectTimeout(10000);
			urlConnection.connect();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new InputStreamReader(urlConnection.getInputStream()));
				
				int eventType = parser.getEventType();
				String tagName = "";

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							categoryList = new ArrayList<EBookCategoryVO>();
							break;
						case XmlPullParser.START_TAG:
							tagName = parser.getName();
							if (tagName.equalsIgnoreCase("PARAMETER")) {
								// A PARAMETER matches only when its first attribute contains
								// "odp.category" but not "Count", e.g. "odp.category.x" matches
								// and "odp.categoryCount" does not.
								if (parser.getAttributeValue(0) != null && parser.getAttributeValue(0).contains("odp.category")
										&& !parser.getAttributeValue(0).contains("Count")) {
									flag = true;
									eBookCategoryVO = new EBookCategoryVO();
								} else
									flag = false;
							}
							break;
						case XmlPullParser.TEXT:
							if (eBookCategoryVO != null) {
								if (flag && tagName.equalsIgnoreCase("PARAMETERVALUE")) {
									parseContent(eBookCategoryVO, parser.getText().toString().trim());
								}
							}
							break;
						case XmlPullParser.END_TAG:
							tagName = parser.getName();
	
							if (tagName.equalsIgnoreCase("PARAMETER")) {
								if (eBookCategoryVO != null) {
									// Entries are added only at the PARAMETER end tag, so an
									// object whose element never closes is dropped.
									categoryList.add(eBookCategoryVO);
									eBookCategoryVO = null;
								}
							}
							flag = false;
							break;
					}
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
		}

		// Exceptions are swallowed, so the list may hold only the entries completed before a
		// failure.
		return categoryList;
	}

	/**
	 * Parses one fragment of child elements into the given object; exceptions propagate to
	 * getCategory's catch.
	 */
	private void parseContent(EBookCategoryVO eBookCategoryVO, String content) throws Exception {
		if (content.contains("middle_cate_name")) {
			// Wraps the name in CDATA so characters such as '&' in a category name don't break the
			// second parse.
			content = content.replace("<middle_cate_name>", "<middle_cate_name><![CDATA[").replace("</middle_cate_name>", "]]></middle_cate_name>");
		} else if (content.contains("main_cate_name")) {
			// Also renames main_cate_name to middle_cate_name, so both name tags share the CDATA
			// handling and reach the cate_name branch.
			content = content.replace("<main_cate_name>", "<middle_cate_name><![CDATA[").replace("</main_cate_name>", "]]></middle_cate_name>");
		}
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		
		parser.setInput(new StringReader(content));

		int eventType = parser.getEventType();
		String tagName = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					break;
				case XmlPullParser.END_TAG:
					// Clearing the tag name makes the check below skip whitespace text between
					// elements.
					tagName = "";
					break;
				case XmlPullParser.TEXT:
					if (tagName.equals("")) {
						break;
					}

					if (tagName.contains("cate_name")) {
						//제목
						eBookCategoryVO.setCategoryName(parser.getText());
					} else if (tagName.contains("cate_id")) {
						//카테고리 ID
						eBookCategoryVO.setCategoryId(parser.getText());
					} else if (tagName.equals("category_cnt")) {
						if(parser.getText() != null){
							// A non-numeric count throws NumberFormatException, which aborts the
							// whole getCategory parse.
							eBookCategoryVO.setCategoryCount(Integer.parseInt(parser.getText()));
						}
					}
					break;
			}
			eventType = parser.next();
		}
	}
}
