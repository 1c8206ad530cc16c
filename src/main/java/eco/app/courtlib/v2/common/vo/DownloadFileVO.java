package eco.app.courtlib.v2.common.vo;

/**
 * One row of DOWNLOAD_INFO (CourtDBHelper): which menu a file came from, its name and type, the
 * download date and the name it was saved under.
 */
public class DownloadFileVO {

	// 일련번호
	private int idx;

	// 메뉴 ID
	private String menuId;

	// 파일명
	private String fileName;

	// 파일형식
	private String fileType;

	// 다운로드 일자
	private String downloadDate;

	// 저장된 파일명
	private String downloadedFileName;

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}

	public String getDownloadedFileName() {
		return downloadedFileName;
	}

	public void setDownloadedFileName(String downloadedFileName) {
		this.downloadedFileName = downloadedFileName;
	}
}
