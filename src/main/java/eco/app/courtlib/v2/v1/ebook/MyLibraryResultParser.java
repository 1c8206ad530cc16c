/*
 * Requests a URL and records the text of the RESULTCODE and MESSAGE elements of the XML reply for
 * getResultYN and getResultMsg. Tag names are matched ignoring case, and when an element repeats,
 * its last text wins.
 */
package eco.app.courtlib.v2.v1.ebook;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyLibraryResultParser {
    
    /**
     * Neither field is cleared between calls. After a failed request the getters still return
     * values from an earlier call, or null if there was none.
     */
    private String       resultYN         = null;
    private String       resultMsg        = null;
    
    public void getResult(String urlPath)
    {
        boolean isTmpTag    = false;
        String tag = null;
        int eventType = 0;
        
        try
        {
            URL url = new URL(urlPath);
            
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setConnectTimeout(10000);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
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
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase("RESULTCODE") ||
                        	tag.equalsIgnoreCase("MESSAGE"))
                        {
                            isTmpTag = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        isTmpTag = false;
                        break;
                    case XmlPullParser.TEXT:
                        // isTmpTag is true only between an opening RESULTCODE or MESSAGE tag and
                        // the next closing tag, so whitespace around those elements is ignored.
                        if(isTmpTag == true)
                        {
                        	if (tag.equalsIgnoreCase("RESULTCODE")) {
                        		resultYN = parser.getText().trim();
                        	}else if (tag.equalsIgnoreCase("MESSAGE")) {
                        		resultMsg = parser.getText().trim();
                        	}
                        }
                    }
                    eventType = parser.next();
                }
            }
        }catch(Exception ex)
        {
            // Errors are printed and swallowed, so getResult never throws.
            ex.printStackTrace();
        }
    }
    
    
    public String getResultYN()
    {
        return resultYN;
    }
    
    public String getResultMsg()
    {
        return resultMsg;
    }
}
