/*
 * Holds one library-publication list entry: title, volume, publication date, file and link text,
 * plus three boolean flags. All of these are stored and returned unchanged through getter/setter
 * pairs, with no checks or conversions. pubNameSort is just another string, and nothing in this
 * class sorts by it.
 */
package eco.app.courtlib.v2.publication.vo;

public class LibPublicationVO {
	private String title;
	private String volName;
	private String pubDate;
	private String seqNo;
	private String fileName;
	/**
	 * Boolean flags default to false. An entry built without calling setIsDownLoadUseYn, setIsNew
	 * or setPopupOpenYn therefore reads false for each of them.
	 */
	private boolean isDownLoadUseYn;
	private String pubNameSort;
	private String downLoadURL;
	private String fileFormat;
	private String detailURL;
	/**
	 * The row number is text, not an int, and no parsing happens here.
	 */
	private String rowNumber;
	private boolean isNew;
	/**
	 * This is independent of downLoadURL, and setting one never changes the other.
	 */
	private String downLoadURLNew;
	private boolean popupOpenYn;
	
	public String getDownLoadURLNew() {
		return downLoadURLNew;
	}
	public void setDownLoadURLNew(String downLoadURLNew) {
		this.downLoadURLNew = downLoadURLNew;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getVolName() {
		return volName;
	}
	public void setVolName(String volName) {
		this.volName = volName;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public boolean isDownLoadUseYn() {
		return isDownLoadUseYn;
	}
	/**
	 * This setter uses the setIs prefix, unlike setPopupOpenYn, so names derived from the setters
	 * follow a different pattern for the two flags.
	 */
	public void setIsDownLoadUseYn(boolean isDownLoadUseYn) {
		this.isDownLoadUseYn = isDownLoadUseYn;
	}
	public String getPubNameSort() {
		return pubNameSort;
	}
	public void setPubNameSort(String pubNameSort) {
		this.pubNameSort = pubNameSort;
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
	/**
	 * @return the popupOpenYn
	 */
	public boolean isPopupOpenYn() {
		return popupOpenYn;
	}
	/**
	 * @param popupOpenYn the popupOpenYn to set
	 */
	public void setPopupOpenYn(boolean popupOpenYn) {
		this.popupOpenYn = popupOpenYn;
	}
}
