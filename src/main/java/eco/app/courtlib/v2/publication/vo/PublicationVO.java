/*
 * Holds one publication entry as text only: bibliographic fields, purchase and public-use notes,
 * platform, goods id, file, links, row number and input date. Each field has a getter and setter
 * that pass the value straight through, with no validation, formatting or dependency between
 * fields. Unlike the other list value objects in this package, it carries no boolean flags, so
 * every field starts as null.
 */
package eco.app.courtlib.v2.publication.vo;

/**
 * 사내 간행물 VO
 *
 */
public class PublicationVO {
	private String title;
	private String author;
	private String publisher;
	private String pubYears;
	private String seqNo;
	/**
	 * Purchase and public-use information are free text; the class neither checks them nor derives
	 * availability from them.
	 */
	private String buyInfo;
	private String publicUseInfo;
	private String downLoadURL;
	private String platFormType;
	private String fileFormat;
	private String goodsId;
	private String fileName;
	private String rowNumber;
	/**
	 * The input date is a string in whatever format the source supplies, and no date parsing or
	 * checking occurs here.
	 */
	private String inputDate;
	/**
	 * This is separate from downLoadURL; the two are stored and returned independently.
	 */
	private String downLoadURLNew;
	
	
	public String getDownLoadURLNew() {
		return downLoadURLNew;
	}
	public void setDownLoadURLNew(String downLoadURLNew) {
		this.downLoadURLNew = downLoadURLNew;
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
	public String getBuyInfo() {
		return buyInfo;
	}
	public void setBuyInfo(String buyInfo) {
		this.buyInfo = buyInfo;
	}
	public String getPublicUseInfo() {
		return publicUseInfo;
	}
	public void setPublicUseInfo(String publicUseInfo) {
		this.publicUseInfo = publicUseInfo;
	}
	public String getDownLoadURL() {
		return downLoadURL;
	}
	public void setDownLoadURL(String downLoadURL) {
		this.downLoadURL = downLoadURL;
	}
	public String getPlatFormType() {
		return platFormType;
	}
	public void setPlatFormType(String platFormType) {
		this.platFormType = platFormType;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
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
	public String getInputDate() {
		return inputDate;
	}
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
}
