/*
 * Downloads an XML library listing and turns it into MyLibraryVO objects. getMyLibrary reads the
 * outer document, where each PARAMETER element either describes one item or carries the total
 * count. It hands an item's PARAMETERVALUE text to parseContent, which parses that text again as a
 * small XML fragment. The session code, total count and network flag are kept in fields for
 * getCheckSession, getTotalCount and getNetworkSuccess, so those getters reflect a response only
 * after getMyLibrary has run.
 */
package eco.app.courtlib.v2.v1.ebook;

import eco.app.courtlib.v2.v1.MyLibraryVO;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyLibraryParser {
    
    /**
     * Raw text of the count PARAMETERVALUE; stays null when the response carries none.
     */
    private String          totalCount                          = null;
    /**
     * Starts empty so the first non-blank CheckSession text can be recorded.
     */
    private String          checkSession                        = "";
    private boolean         isSuccess                           = false;
    
    /**
     * True only for the exact, untrimmed text "000". Before any response, or when none was sent,
     * the value is empty and this returns false.
     */
    public boolean getCheckSession()
    {
        if (checkSession.equals("000"))
            return true;
        else
            return false;
    }
    
    /**
     * Returns null when the request fails or the status is not 200. Otherwise it returns the list
     * created at the first parser event, holding the items closed before the document ended or an
     * exception stopped parsing, since every exception is swallowed.
     */
    public ArrayList<MyLibraryVO> getMyLibrary(String urlPath, String MODE_TYPE)
    {
        ArrayList<MyLibraryVO> arrXmlData = null;

        MyLibraryVO xmlData = null;

        boolean isTag = false;
        boolean isTotalCount = false;

        String tag = null;

        int eventType = 0;

        try
        {
            URL url = new URL(urlPath);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // Only connecting is bounded to ten seconds; reading uses the connection's default
            // timeout.
            conn.setConnectTimeout(10000);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // Set on HTTP 200 alone, so it stays true even when the XML that follows fails to
                // parse.
                isSuccess = true;
                // get XML
                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                xmlFactoryObject.setNamespaceAware(true);
                XmlPullParser parser = xmlFactoryObject.newPullParser();

                parser.setInput(new InputStreamReader(conn.getInputStream()));

                // get XMLData
                eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                    case XmlPullParser.START_DOCUMENT:
                        arrXmlData = new ArrayList<MyLibraryVO>();
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase("PARAMETER"))
                        {
                            // Only the first attribute is inspected. A value containing
                            // "odp.mylibrary" but not "Count" opens a new item; anything else,
                            // null included, marks the element as the total count.
                            String flagValue = parser.getAttributeValue(0);
                            if (flagValue != null && flagValue.contains("odp.mylibrary") && !flagValue.contains("Count"))
                            {
                                xmlData = new MyLibraryVO();
                                isTag = true;
                                isTotalCount = false;
                            }
                            else
                            {
                                isTotalCount = true;
                                isTag = true;
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        // An item is added only when its PARAMETER element closes; a nested
                        // closing tag such as PARAMETERVALUE only clears the flags below.
                        if (tag.equalsIgnoreCase("PARAMETER") && xmlData != null)
                        {
                            arrXmlData.add(xmlData);
                            xmlData = null;
                        }
                        // Cleared on every closing tag, so text that follows a closed child
                        // element is never taken as item or count content.
                        isTag = false;
                        isTotalCount = false;
                        break;
                    case XmlPullParser.TEXT:
                        // tag still names the last element seen, so whitespace after the
                        // CheckSession element also arrives here. The blank check keeps the first
                        // non-blank value from being overwritten.
                        if (tag.equalsIgnoreCase("CheckSession"))
                        {
                            if (checkSession.trim().length() == 0)
                            {
                                checkSession = parser.getText();
                            }
                        }

                        if (xmlData != null && isTag == true)
                        {
                            if (tag.equalsIgnoreCase("PARAMETERVALUE"))
                            {
                                // The value text is itself XML describing one item and is parsed a
                                // second time.
                                parseContent(xmlData, parser.getText().toString().trim(), MODE_TYPE);
                            }
                        }
                        else if (isTag == true && isTotalCount == true)
                        {
                            if (tag.equalsIgnoreCase("PARAMETERVALUE"))
                            {
                                totalCount = parser.getText().toString().trim();
                            }
                        }
                        break;
                    }
                    eventType = parser.next();
                }

            }
        }
        catch (Exception e)
        {
        }
        return arrXmlData;
    }

    /**
     * Wraps the text of pdName, author, publisher and ebookYMD in CDATA so characters such as & or
     * < stay literal, then copies each known element's text into myLibraryVO. For example,
     * <pdName>A & B</pdName> becomes <pdName><![CDATA[A & B]]></pdName> and yields the name "A &
     * B". The replacement matches those four tags only in the exact case shown, while the lookup
     * below ignores case. Elements not listed are ignored.
     */
    private void parseContent(MyLibraryVO myLibraryVO, String content, String MODE_TYPE) throws Exception
    {
        String replaceDataString = content;
        replaceDataString = replaceDataString.replace("<pdName>", "<pdName><![CDATA[");
        replaceDataString = replaceDataString.replace("</pdName>", "]]></pdName>");

        replaceDataString = replaceDataString.replace("<author>", "<author><![CDATA[");
        replaceDataString = replaceDataString.replace("</author>", "]]></author>");

        replaceDataString = replaceDataString.replace("<publisher>", "<publisher><![CDATA[");
        replaceDataString = replaceDataString.replace("</publisher>", "]]></publisher>");

        replaceDataString = replaceDataString.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
        replaceDataString = replaceDataString.replace("</ebookYMD>", "]]></ebookYMD>");

        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(true);
        XmlPullParser parser = xmlFactoryObject.newPullParser();

        parser.setInput(new StringReader(replaceDataString));
        int eventType = parser.getEventType();
        String currentTag = "";
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                currentTag = parser.getName();
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // Reset on each closing tag so whitespace between elements is not stored under the
                // previous tag.
                currentTag = "";
            }
            else if (!currentTag.equals("") && eventType == XmlPullParser.TEXT)
            {

                if (currentTag.equalsIgnoreCase("THUMBNAIL"))
                {
                    myLibraryVO.setThumbNail(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("GOODS_ID"))
                {
                    myLibraryVO.setGoodsId(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("PDNAME"))
                {
                    myLibraryVO.setPdName(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("AUTHOR"))
                {
                    myLibraryVO.setAuthor(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("PUBLISHER"))
                {
                    myLibraryVO.setPublisher(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("EBOOKYMD"))
                {
                    myLibraryVO.setEbookYMD(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("EPUBID"))
                {
                    myLibraryVO.setEpubId(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("LENDINGIDX"))
                {
                    myLibraryVO.setLendingIdx(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("LENDING_DATE"))
                {
                    myLibraryVO.setLendingDate(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("RETURNED_DATE"))
                {
                    myLibraryVO.setReturnedDate(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("LENDING_EXPIRED_DATE"))
                {
                    myLibraryVO.setLendingExpiredDate(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("EXTENDING_COUNT"))
                {
                    myLibraryVO.setExtendingCount(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("LENDING_DUE_DATE"))
                {
                    myLibraryVO.setLendingDueDate(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("lentCNT"))
                {
                    myLibraryVO.setLendCount(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("reserveCNT"))
                {
                    myLibraryVO.setResvCount(parser.getText());
                }
                else if (currentTag.equalsIgnoreCase("volumeCNT"))
                {
                    myLibraryVO.setVolCount(parser.getText());
                }

            }
            eventType = parser.next();
        }
    }
    
    /**
     * Parses the stored text with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public int getTotalCount()
    {
        if (totalCount == null || totalCount.length() == 0)
            return 0;
        else
            return Integer.parseInt(totalCount);
    }

    /**
     * Reports whether a request got HTTP 200; once set to true it is never reset to false.
     */
    public boolean getNetworkSuccess()
    {
        return isSuccess;
    }
}
