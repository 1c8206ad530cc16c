/*
 * Stand-in for the security helper of the btworks DRM client library. The DRM client is not part
 * of this build: it makes no password hash or key and always refuses.
 */
package btworks.drm.util;

import java.security.GeneralSecurityException;

public class SecurityHelper {

    public static String makeHMACPasswd(String userId, String passwd) throws GeneralSecurityException {
        throw new GeneralSecurityException("DRM 클라이언트를 사용할 수 없습니다.");
    }
}
