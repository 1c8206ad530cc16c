/*
 * SAX handler that gathers the URI attribute of each CipherReference element into a list, read
 * with getImagesPath after parsing.
 */
package eco.app.courtlib.v2.ebook.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * encryption 문서를 파싱하여 CipherReference 의 URI 목록을 리턴
 */
public class EcoMoaImageEncryptionXMLHandler extends DefaultHandler {
    private ArrayList<String> imageFileNames = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if(localName.equals("encryption")){
            // Each encryption element starts a new list, so only references after the last one are
            // kept; until one is seen, the list and the getter's result are null.
            imageFileNames = new ArrayList<String>();
        }else if(localName.equals("CipherReference")){
            imageFileNames.add(attributes.getValue("URI"));
        }
    }

    public ArrayList<String> getImagesPath(){
        return imageFileNames;
    }
}
