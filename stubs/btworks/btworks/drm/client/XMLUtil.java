/*
 * Stand-in for the XML helper of the btworks DRM client library: reads bytes into a dom4j
 * Document and writes a dom4j Document or Element back to UTF-8 bytes.
 */
package btworks.drm.client;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class XMLUtil {

    public static Document decodeDocument(byte[] data) throws DocumentException {
        SAXReader reader = new SAXReader();
        return reader.read(new ByteArrayInputStream(data));
    }

    /**
     * obj is a dom4j Document or Element (any dom4j Node).
     */
    public static byte[] encodeXmlObject(Object obj) {
        return ((Node) obj).asXML().getBytes(StandardCharsets.UTF_8);
    }
}
