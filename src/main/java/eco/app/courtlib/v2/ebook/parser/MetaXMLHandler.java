package eco.app.courtlib.v2.ebook.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * META-INF/container.xml 을 파싱하여 첫 rootfile 의 full-path(opf 경로)를 리턴
 */
public class MetaXMLHandler extends DefaultHandler {

    /**
     * Stays null until a rootfile element with a full-path attribute is read.
     */
    private String opfPath = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A parser that is not namespace-aware leaves localName empty, so the qName without its
        // prefix is used then.
        String name = localName;
        if (name == null || name.length() == 0) {
            name = qName.substring(qName.indexOf(':') + 1);
        }
        if (opfPath == null && name.equals("rootfile")) {
            opfPath = attributes.getValue("full-path");
        }
    }

    public String getOpfPath() {
        return opfPath;
    }
}
