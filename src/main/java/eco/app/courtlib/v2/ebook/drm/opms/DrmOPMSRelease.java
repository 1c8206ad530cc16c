package eco.app.courtlib.v2.ebook.drm.opms;

import java.security.GeneralSecurityException;

/**
 * OPMS DRM 해제. The OPMS DRM client is not part of this build: releasing always refuses, no key
 * is made.
 */
public class DrmOPMSRelease {

	public static byte[] releaseDrm(byte[] data, String deviceId, String libSeq) throws GeneralSecurityException {
		throw new GeneralSecurityException("OPMS DRM 해제를 사용할 수 없습니다.");
	}
}
