/*
 * Carries one foreign-news list entry as text fields and two boolean flags. Each getter and setter
 * returns or stores its value unchanged, with no validation, no derived values and no defaults
 * beyond Java's.
 */
package eco.app.courtlib.v2.publication.vo;

public class ForeignNewsVO {
	private String downLoadURL;
	private String title;
	/**
	 * Sequence number, click count and row number are held as strings and never parsed here. A
	 * caller needing arithmetic or numeric order must convert them, because as text "10" sorts
	 * before "9".
	 */
	private String seqNo;
	private String inputDate;
	private String clickCount;
	private String fileName;
	/**
	 * Boolean flags read false until a setter runs.
	 */
	private boolean isDownLoadYn;
	private String fileFormat;
	private String detailURL;
	private String rowNumber;
	private boolean isNew;
	/**
	 * This is kept apart from downLoadURL. Neither setter touches the other field, so the two can
	 * differ or be null independently.
	 */
	private String downloadURLNew;
	
	public String getDownloadURLNew() {
		return downloadURLNew;
	}
	public void setDownloadURLNew(String downloadURLNew) {
		this.downloadURLNew = downloadURLNew;
	}
	public boolean isNew() {
		return isNew;
	}
	/**
	 * Boolean setters use the setIs prefix while the getters use is, so the pairs are
	 * isNew()/setIsNew() and isDownLoadYn()/setIsDownLoadYn().
	 */
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	public String getInputDate() {
		return inputDate;
	}
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
	public String getClickCount() {
		return clickCount;
	}
	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public boolean isDownLoadYn() {
		return isDownLoadYn;
	}
	public void setIsDownLoadYn(boolean isDownLoadYn) {
		this.isDownLoadYn = isDownLoadYn;
	}
	public String getDownLoadURL() {
		return downLoadURL;
	}
	public void setDownLoadURL(String downLoadURL) {
		this.downLoadURL = downLoadURL;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public String getDetailURL() {
		return detailURL;
	}
	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}
	public String getRowNumber() {
		return rowNumber;
	}
	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}
}
