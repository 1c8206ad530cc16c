/*
 * Holds one list entry: bibliographic text (title, author, publisher, years), item identifiers,
 * download and XML-view links, and boolean flags. Every accessor stores or returns its field as
 * is. Nothing validates, trims or links fields together, so each value is exactly what the last
 * setter received, or null/false if no setter was called.
 */
package eco.app.courtlib.v2.publication.vo;

public class PreciousListVO {
	private String title;
	private String author;
	private String publisher;
	private String pubYears;
	private String seqNo;
	/**
	 * goodsId and platFormType are opaque strings here, and no code in this class interprets them.
	 */
	private String goodsId;
	private String platFormType;
	private String downLoadURL;
	private String fileFormat;
	private String fileName;
	private boolean isDownLoadYn;
	/**
	 * Click count and row number are strings, so numeric ordering or incrementing needs a
	 * conversion by the caller.
	 */
	private String clickCount;
	private String rowNumber;
	/**
	 * The XML-view flag and its URL are separate fields. Setting xmlViewYn to true neither
	 * requires nor produces an xmlViewURL, so a reader relying on one should check both.
	 */
	private boolean xmlViewYn;
	private String xmlViewURL;
	/**
	 * This is a second download link, separate from downLoadURL; each keeps its own value.
	 */
	private String downLoadURLNew;
	
	
	
	public String getDownLoadURLNew() {
		return downLoadURLNew;
	}
	public void setDownLoadURLNew(String downLoadURLNew) {
		this.downLoadURLNew = downLoadURLNew;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getPubYears() {
		return pubYears;
	}
	public void setPubYears(String pubYears) {
		this.pubYears = pubYears;
	}
	public String getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	public String getRowNumber() {
		return rowNumber;
	}
	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}
	public boolean isXmlViewYn() {
		return xmlViewYn;
	}
	/**
	 * This setter uses plain setXmlViewYn naming, whereas the download flag uses setIsDownLoadYn;
	 * keep the difference in mind when pairing setters with is-getters by name.
	 */
	public void setXmlViewYn(boolean xmlViewYn) {
		this.xmlViewYn = xmlViewYn;
	}
	public String getXmlViewURL() {
		return xmlViewURL;
	}
	public void setXmlViewURL(String xmlViewURL) {
		this.xmlViewURL = xmlViewURL;
	}
	public String getDownLoadURL() {
		return downLoadURL;
	}
	public void setDownLoadURL(String downLoadURL) {
		this.downLoadURL = downLoadURL;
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
	public String getPlatFormType() {
		return platFormType;
	}
	public void setPlatFormType(String platFormType) {
		this.platFormType = platFormType;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getClickCount() {
		return clickCount;
	}
	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}
}
