package eco.app.courtlib.v2.ebook.drm.yes24;

import android.app.Activity;

import java.security.GeneralSecurityException;

/**
 * IDS(YES24) DRM 복호화. The IDS DRM client is not part of this build: decryption always
 * refuses, no key is made.
 */
public class IDSClientDecrypt {

	private Activity activity = null;
	private String dirName = null;
	private String fileName = null;
	private String userId = null;
	private String passwd = null;

	public IDSClientDecrypt(Activity activity, String dirName, String fileName, String userId, String passwd) {
		this.activity = activity;
		this.dirName = dirName;
		this.fileName = fileName;
		this.userId = userId;
		this.passwd = passwd;
	}

	/**
	 * path : 전자책 안의 상대 경로
	 */
	public byte[] getDecryptedContent(String path) throws GeneralSecurityException {
		throw new GeneralSecurityException("IDS DRM 복호화를 사용할 수 없습니다.");
	}
}
