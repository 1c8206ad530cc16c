package eco.app.courtlib.v2.v1;

import android.app.Activity;

/**
 * 내서재 ECO MOA 전자책 다운로드. The book and its licence information come from the licence
 * (firstLicense), which only the ECO MOA DRM client can open; that client is not part of this
 * build, so the licence is refused: down() gives null and no licence information is kept.
 */
public class EBookDownloadECOMoa {

	private String licenseInfo = null;

	/**
	 * Returns the stored file name, or null when the download was refused.
	 */
	public String down(Activity activity, String firstLicense, EBookDownloadAsyncTask task, String comcode) {
		licenseInfo = null;
		return null;
	}

	/**
	 * 다운로드한 책의 라이선스 정보 (거절되면 null)
	 */
	public String getLicenseInfo() {
		return licenseInfo;
	}
}
