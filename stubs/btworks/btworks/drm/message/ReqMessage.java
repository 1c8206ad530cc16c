/*
 * Stand-in for the request message of the btworks (IDS) DRM client library. encode() writes the
 * command, user and parameters as plain XML:
 *   <IDSRequest command=".." user=".."><Param name="..">value</Param>...</IDSRequest>
 * The secure channel (envelope, encryption) is not part of this build: applyEnvelop and
 * applyEncrypt always refuse, so no key is made.
 */
package btworks.drm.message;

import java.security.GeneralSecurityException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import btworks.drm.client.XMLUtil;

public class ReqMessage {

    private final String userId;
    private final String command;
    private final List<String[]> params;

    /**
     * userId and params may be null; each param is {name, value}.
     */
    public ReqMessage(String userId, String command, List<String[]> params) {
        this.userId = userId;
        this.command = command;
        this.params = params;
    }

    public byte[] applyEnvelop(String kmCert) throws GeneralSecurityException {
        throw new GeneralSecurityException("DRM 보안 채널을 사용할 수 없습니다.");
    }

    public void applyEncrypt(byte[] keyInfo) throws GeneralSecurityException {
        throw new GeneralSecurityException("DRM 보안 채널을 사용할 수 없습니다.");
    }

    public byte[] encode() {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("IDSRequest");
        root.addAttribute("command", command);
        if (userId != null) {
            root.addAttribute("user", userId);
        }
        if (params != null) {
            for (String[] param : params) {
                root.addElement("Param").addAttribute("name", param[0]).setText(param[1] == null ? "" : param[1]);
            }
        }
        return XMLUtil.encodeXmlObject(doc);
    }
}
