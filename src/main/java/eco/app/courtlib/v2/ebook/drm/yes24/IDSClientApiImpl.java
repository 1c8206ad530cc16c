package eco.app.courtlib.v2.ebook.drm.yes24;

import android.app.Activity;
import android.os.Build;

import java.security.GeneralSecurityException;

/**
 * IDS(YES24) DRM client API. The IDS DRM client is not part of this build: it reports the
 * device, but encrypting the viewer profile always refuses, no key is made.
 */
public class IDSClientApiImpl {

	private Activity activity = null;

	public IDSClientApiImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 단말 정보 (제조사, 모델, OS 버전)
	 */
	public String _getAndroidDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public byte[] encryptProfile(int version, int sysType, String userId, byte[] profile) throws GeneralSecurityException {
		throw new GeneralSecurityException("IDS DRM 클라이언트를 사용할 수 없습니다.");
	}
}
