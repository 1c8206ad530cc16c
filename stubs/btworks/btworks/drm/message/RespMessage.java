/*
 * Stand-in for the response message of the btworks (IDS) DRM client library. It reads the plain
 * XML reply
 *   <IDSResponse><ResultCode>..</ResultCode><ResultMessage>..</ResultMessage>
 *     <Param name="..">value</Param>...</IDSResponse>
 * The secure channel is not part of this build: applyDecrypt always refuses.
 */
package btworks.drm.message;

import java.security.GeneralSecurityException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

import btworks.drm.client.XMLUtil;

public class RespMessage {

    private final Element root;

    public RespMessage(byte[] body) throws DocumentException {
        Document doc = XMLUtil.decodeDocument(body);
        this.root = doc.getRootElement();
    }

    public String getResultCode() {
        return root.elementTextTrim("ResultCode");
    }

    public String getResultMessage() {
        return root.elementText("ResultMessage");
    }

    /**
     * The first parameter of that name, or null.
     */
    public String getParamValue(String name) {
        return getParamValue(name, "0");
    }

    /**
     * The index-th (0-based) parameter of that name, or null past the last one.
     */
    public String getParamValue(String name, String index) {
        int wanted = Integer.parseInt(index);
        int found = 0;
        List<Element> list = root.elements("Param");
        for (Element param : list) {
            if (name.equals(param.attributeValue("name"))) {
                if (found == wanted) {
                    return param.getText();
                }
                found++;
            }
        }
        return null;
    }

    public void applyDecrypt(byte[] keyInfo) throws GeneralSecurityException {
        throw new GeneralSecurityException("DRM 보안 채널을 사용할 수 없습니다.");
    }
}
