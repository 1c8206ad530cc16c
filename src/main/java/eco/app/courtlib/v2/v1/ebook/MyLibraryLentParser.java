/*
 * Fetches an XML list of lent e-books over HTTP and turns it into MyLibraryVO objects, one per
 * PARAMETER element whose first attribute marks it as an item. Each item's PARAMETERVALUE text is
 * itself XML and is parsed again by parseContent to fill the object's fields. A PARAMETER that is
 * not an item supplies the total count, and the first CheckSession text is kept; getters read both
 * after getMyLibrary returns. getFirstLicense and getCID each make their own GET request and pull
 * one element's text, and parseContent calls getCID for OPMS items, so each such item costs an
 * extra request.
 */
package eco.app.courtlib.v2.v1.ebook;

import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.v1.MyLibraryVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyLibraryLentParser {
    /**
     * Raw text of the last non-item PARAMETERVALUE; converted only by getTotalCount.
     */
    private String totalCount = null;
    private boolean isSuccess = false;
    /**
     * Holds the first non-blank CheckSession text seen; once set it is not overwritten.
     */
    private String checkSession = "";

    public MyLibraryLentParser(){}

    /**
     * Compares the stored text exactly, with no trimming.
     */
    public boolean getCheckSession(){
        return checkSession.equals("000");
    }

    /**
     * Returns null if the request fails or the reply is not 200; an exception after parsing starts
     * is swallowed and the list built so far is returned.
     */
    public ArrayList<MyLibraryVO> getMyLibrary(String _url, String libCode) {
        ArrayList<MyLibraryVO> list = null;
        HttpURLConnection conn = null;

        InputStream        is;
        InputStreamReader  isr;

        // flag1 marks being inside a PARAMETER; flag2 marks that PARAMETER as a non-item one whose
        // value is the total count.
        int eventType, flag1=0, flag2=0;
        String tag = null;
        MyLibraryVO mylibVO = null;

        try {
            URL url = new URL(_url);
            conn = (HttpURLConnection)url.openConnection();
            {
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setConnectTimeout(10000);
                conn.connect();
            }
            int response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {
                isSuccess = true;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                is = conn.getInputStream();
                isr = new InputStreamReader(is);
                xpp.setInput(isr);

                eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:    // 문서 시작시,
                            // The parser reports START_DOCUMENT first, so the list exists before
                            // any item is added.
                            list = new ArrayList<MyLibraryVO>();
                        break;

                        case XmlPullParser.START_TAG:         // 시작 태그 인식시
                            tag = xpp.getName();

                            if (tag.equalsIgnoreCase("PARAMETER")){

                                // Only the first attribute is checked: a value containing
                                // odp.mylibrary but not Count starts a new item, and anything
                                // else, such as a value ending in Count, sets flag2.
                                String tagStr = xpp.getAttributeValue(0); // ATTR 값 추출.

                                if( tagStr != null && tagStr.contains("odp.mylibrary") && !tagStr.contains("Count")) // (*.!Count 를 가진 경우만.)
                                {
                                    mylibVO = new MyLibraryVO();
                                    flag2 = 0;
                                }
                                else {
                                    flag2 = 1;
                                }
                                flag1 = 1;
                            }

                        break;

                        case XmlPullParser.TEXT:                // 태그안의 텍스트를 인식시
                            // tag holds the name of the last start or end tag, so text is matched
                            // against the most recent tag boundary.
                            if(tag.equalsIgnoreCase("CheckSession") && checkSession.trim().length()== 0) {
                                checkSession = xpp.getText();
                            }
                            // Item text goes to parseContent and count text to totalCount, chosen
                            // by whether an item object is open.
                            if (mylibVO != null && flag1 == 1) {
                                if(tag.equalsIgnoreCase("PARAMETERVALUE")){
                                    String content = xpp.getText().trim();

                                    parseContent(mylibVO, content, libCode);
                                }
                            }
                            else if (flag1 == 1 && flag2 == 1){
                                if ( tag.equalsIgnoreCase("PARAMETERVALUE") ) {
                                    totalCount = xpp.getText().trim();
                                }
                            }
                        break;

                        case XmlPullParser.END_TAG:            // 종료 태그 인식시
                            tag = xpp.getName();

                            // An item is added only at its PARAMETER end tag; because every end
                            // tag clears both flags, only text before the first child's end tag is
                            // used.
                            if (tag.equalsIgnoreCase("PARAMETER")) {
                                if(mylibVO != null) list.add(mylibVO);
                                mylibVO = null;
                            }
                            flag1 = 0;
                            flag2 = 0;
                        break;
                    }

                    eventType = xpp.next();
                }

            }
        }
        catch(Exception e) { }

        return list;
    }



    /**
     * Wrapping the four free-text fields in CDATA lets markup characters inside titles or names be
     * read as text; next() reports CDATA as TEXT events, so the switch below sees them.
     */
    private void parseContent(MyLibraryVO mlVO, String content, String libCode) throws Exception{

        // 텍스트 항목은 CDATA 로 감싼다
        content = content.replace("<pdName>", "<pdName><![CDATA[");
        content = content.replace("</pdName>", "]]></pdName>");

        content = content.replace("<author>", "<author><![CDATA[");
        content = content.replace("</author>", "]]></author>");

        content = content.replace("<publisher>", "<publisher><![CDATA[");
        content = content.replace("</publisher>", "]]></publisher>");

        content = content.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
        content = content.replace("</ebookYMD>", "]]></ebookYMD>");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(content));
        int eventType = xpp.getEventType();
        String tag = "";

        // tag is cleared at each end tag, so text between elements is not assigned to any field.
        while (true) {
            if (eventType == XmlPullParser.START_TAG) {            // 시작 태그 인식시
                tag = xpp.getName();
            }
            else if (eventType == XmlPullParser.END_TAG) {        // 종료 태그 인식시
                tag = "";
            }
            else if (!tag.equals("") && eventType == XmlPullParser.TEXT) {        // 태그안의 텍스트를 인식시
                if (tag.equalsIgnoreCase("THUMBNAIL")) {
                    mlVO.setThumbNail(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("GOODS_ID")) {
                    mlVO.setGoodsId(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("PDNAME")) {
                    mlVO.setPdName(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("AUTHOR")) {
                    mlVO.setAuthor(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("PUBLISHER")) {
                    mlVO.setPublisher(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("EBOOKYMD")) {
                    mlVO.setEbookYMD(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("EPUBID")) {
                    mlVO.setEpubId(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("LENDINGIDX")) {
                    mlVO.setLendingIdx(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("LENDING_DATE")) {
                    mlVO.setLendingDate(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("RETURNED_DATE")) {
                    mlVO.setReturnedDate(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("LENDING_EXPIRED_DATE")) {
                    mlVO.setLendingExpiredDate(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("EXTENDING_COUNT")) {
                    mlVO.setExtendingCount(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("LENDING_DUE_DATE")) {
                    mlVO.setLendingDueDate(xpp.getText());
                }
                else if (tag.equalsIgnoreCase("COMCODE")) {
                    // getCID uses the goods id already stored, so GOODS_ID must come before
                    // COMCODE in the content for the lookup to get a value.
                    mlVO.setComcode(xpp.getText());
                    if(mlVO.getComcode() != null && mlVO.getComcode().equals("OPMS")) {
                        mlVO.setCid(getCID(mlVO.getGoodsId()));
                    }
                }
                else if (tag.equalsIgnoreCase("LIB_CD")){
                    xpp.getText();
                }

            }
            else if (eventType == XmlPullParser.END_DOCUMENT) {        // 문서 종료시
                break;
            }
            eventType = xpp.next();
        }
    }
    /**
     * Sends the user and book values unencoded in the query; returns an empty string on any caught
     * failure or when no FIRST_LICENSE text is found.
     */
    public String getFirstLicense(String userSeq, String bookSeq){

        String url = "http://books.example:8081/Supply_api/Api_Etc/Getlicense_Moa_Libropia.aspx?user_id=" + userSeq  + "&book_seq=" + bookSeq;

        String license = "";

        try {

            URL _url = new URL(url);

            HttpURLConnection conn = (HttpURLConnection)_url.openConnection();

            {

                conn.setDoInput(true);

                conn.setDoOutput(false);

                conn.setConnectTimeout(10000);

                conn.connect();

            }

            int response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line = null;

                StringBuffer buff = new StringBuffer();

                // readLine drops line breaks, so the body is joined into one line.
                while ( (line = in.readLine()) != null )

                {

                    buff.append(line);

                }

                XmlPullParserFactory factory = null;
                XmlPullParser parser = null;
                int eventType;
                String tagName = "";
                // 응답 앞의 3바이트(BOM)를 잘라낸다
                byte target[] = buff.toString().getBytes(StandardCharsets.UTF_8);
                // Drops the first three bytes of the UTF-8 encoded body; a body under three bytes
                // gives a negative array size, an exception none of the catch blocks handle.
                byte target2[] = new byte[target.length-3];

                for(int cnt=3;cnt<target.length;cnt++)
                    target2[cnt-3] = target[cnt];
                String parser_target = new String(target2);

                isSuccess = true;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();

                parser.setInput(new StringReader(parser_target));
                eventType = parser.getEventType();

                // Later FIRST_LICENSE text overwrites earlier text, so the last match wins.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {

                        case XmlPullParser.START_TAG:         // 시작 태그 인식시
                            tagName = parser.getName();
                        break;

                        case XmlPullParser.TEXT:                // 태그안의 텍스트를 인식시
                            if (tagName != null && tagName.equals("FIRST_LICENSE")) {
                                license = parser.getText();
                            }
                        break;

                        case XmlPullParser.CDSECT:            // CDATA 인식시
                            if (tagName != null && tagName.equals("FIRST_LICENSE")) {
                                license = parser.getText();
                            }
                            break;
                    }
                    eventType = parser.next();
                }

            }
        }
        catch(MalformedURLException e){
            AppUtility.Log.e("error", e.getMessage());
        }
        catch(IOException e){
            AppUtility.Log.e("error", e.getMessage());
        }
        catch(XmlPullParserException e){
            AppUtility.Log.e("error", e.getMessage());
        }

        return license;

    }
    /**
     * Same request and parse pattern as getFirstLicense without dropping leading bytes; returns
     * the last CID text or an empty string.
     */
    public String getCID(String eancode){
        String url = "http://books.example:8081/IEPub/dnbycall.asp?eancode="+eancode;

        String cid = "";
        try {

            URL _url = new URL(url);

            HttpURLConnection conn = (HttpURLConnection)_url.openConnection();

            {

                conn.setDoInput(true);

                conn.setDoOutput(false);

                conn.setConnectTimeout(10000);

                conn.connect();

            }

            int response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line = null;

                StringBuffer buff = new StringBuffer();

                while ( (line = in.readLine()) != null )

                {

                    buff.append(line);

                }

                XmlPullParserFactory factory = null;
                XmlPullParser parser = null;
                int eventType;
                String tagName = "";
                String parser_target = buff.toString();

                isSuccess = true;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();

                parser.setInput(new StringReader(parser_target));
                eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {

                        case XmlPullParser.START_TAG:         // 시작 태그 인식시
                            tagName = parser.getName();
                            break;

                        case XmlPullParser.TEXT:                // 태그안의 텍스트를 인식시
                            if (tagName != null && tagName.equals("CID")) {
                                cid = parser.getText();
                            }
                            break;

                        case XmlPullParser.CDSECT:            // CDATA 인식시
                            if (tagName != null && tagName.equals("CID")) {
                                cid = parser.getText();
                            }
                            break;
                    }
                    eventType = parser.next();
                }

            }
        }
        catch(MalformedURLException e){
            AppUtility.Log.e("error", e.getMessage());
        }
        catch(IOException e){
            AppUtility.Log.e("error", e.getMessage());
        }
        catch(XmlPullParserException e){
            AppUtility.Log.e("error", e.getMessage());
        }

        return cid;
    }
    public int getTotalCount() {
        // Missing or empty text gives 0; otherwise the trimmed text is parsed, so "15" gives 15
        // and non-numeric text throws NumberFormatException.
        return (totalCount == null || totalCount.length() == 0) ? 0 : Integer.parseInt(totalCount);
    }

    /**
     * Becomes true once any of the three requests gets a 200 reply and is never reset to false.
     */
    public boolean getNetworkSuccess() { return isSuccess; }

}
