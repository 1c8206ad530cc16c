/*
 * SAX handler that gathers the href attribute of each item element into a list, read with
 * getImagesPath after parsing.
 */
package eco.app.courtlib.v2.ebook.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * manifest 의 item href 목록을 리턴
 */
public class ImageXMLHandler extends DefaultHandler {

    private ArrayList<String> imageFileNames = null;

    @Override
    public void startElement (String uri, String localName, String qName, Attributes attributes ) throws SAXException {

        if(localName.equals("manifest")){
            // Each manifest element starts a fresh list, so items before the last manifest are
            // dropped; an item with no href attribute adds null.
            imageFileNames = new ArrayList<String>();
        }else if(localName.equals("item")){
            imageFileNames.add(attributes.getValue("href"));
        }
    }

    public ArrayList<String> getImagesPath(){
        return imageFileNames;
    }
}
