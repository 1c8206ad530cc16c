/*
 * Holds one row of the symposium schedule list: institution, title, country, start date, file and
 * link fields as strings, plus a flag for whether a download is offered. The getters and setters
 * store and return values unchanged.
 */
package eco.app.courtlib.v2.society.vo;

/**
 * One row of the symposium schedule list (학술대회일정).
 */
public class SymposiumListVO {
	/**
	 * All eleven text fields start as null, and each stays null until its own setter is called.
	 */
	private String instName, seqNo, title, country, fileName, rowNumber, startDate, detailURL, clickCount, fileFormat, downLoadURL;
	/**
	 * Starts as false, so a row offers no download unless setIsDownLoadUseYn(true) is called.
	 */
	private boolean isDownLoadUseYn;

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
	 * The start date stays in the text form it was given; nothing here parses or orders it.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getDetailURL() {
		return detailURL;
	}

	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}

	/**
	 * The click count is kept as text.
	 */
	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public boolean isDownLoadUseYn() {
		return isDownLoadUseYn;
	}

	public void setIsDownLoadUseYn(boolean isDownLoadUseYn) {
		this.isDownLoadUseYn = isDownLoadUseYn;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	/**
	 * The download URL is kept as given, separate from detailURL, so a row can have one without
	 * the other.
	 */
	public String getDownLoadURL() {
		return downLoadURL;
	}

	public void setDownLoadURL(String downLoadURL) {
		this.downLoadURL = downLoadURL;
	}
}
