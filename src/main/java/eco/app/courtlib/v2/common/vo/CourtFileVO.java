/*
 * Holds one downloadable file's name, format, old- and new-style download URLs, and two flags:
 * whether it can be downloaded and whether the download has finished. The boolean setters are
 * named setIsDownloadYn and setIsDownloadedYn, pairing with the getters isDownloadYn and
 * isDownloadedYn.
 */
package eco.app.courtlib.v2.common.vo;

public class CourtFileVO {

	// 파일명
	private String fileName;

	// 다운로드 URL
	private String downloadUrl;
	
	// 다운로드 URL (신버전)
	private String downloadUrlNew;

	// 파일형식
	private String fileFormat;
	
	// 다운로드 가능여부
	private boolean isDownloadYn;
	
	// 다운로드 완료여부
	private boolean isDownloadedYn;
	
	public String getDownloadUrlNew() {
		return downloadUrlNew;
	}

	public void setDownloadUrlNew(String downloadUrlNew) {
		this.downloadUrlNew = downloadUrlNew;
	}

	public boolean isDownloadedYn() {
		return isDownloadedYn;
	}

	public void setIsDownloadedYn(boolean isDownloadedYn) {
		this.isDownloadedYn = isDownloadedYn;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isDownloadYn() {
		return isDownloadYn;
	}

	public void setIsDownloadYn(boolean isDownloadYn) {
		this.isDownloadYn = isDownloadYn;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
