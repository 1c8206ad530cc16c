/*
 * Holds the details of one downloaded item as plain mutable String fields, each read and written
 * through a matching getter and setter with no checks or conversion. Every field stays null until
 * its setter runs. Values such as the date, file type and DRM type are kept as text in whatever
 * form the caller supplies.
 */
package eco.app.courtlib.v2.mymenu.vo;

public class DownloadCenterVO {

	/** rowId*/
	private String rowId;
	
	/** 메뉴Id*/
	private String menuId;
	
	/** 세부사항 구분코드 ( 이미지종류 ) */
	private String fileType;
	
	/** 세부사항 Seq */
	private String detailSeq;

	/** 파일명 */
	private String fileName;

	/** 세부 타이틀 */
	private String detailTitle;

	/** 다운로드한 날짜*/
	private String downDate;
	
	/** 다운로드한 파일명 (sdcard에 저장이 되면서 생기는 이름.) */	
	private String sdcardFileName;
	
	/** DRM 유형 */
	private String drmType;
	
	/** epub id */
	private String epubId ;
	/** 웹뷰어 파일명*/
	private String webViewerLink ;
	
	public String getWebViewerLink() {
		return webViewerLink;
	}

	public void setWebViewerLink(String webViewerLink) {
		this.webViewerLink = webViewerLink;
	}

	/**
	 * rowId is stored as text, so any numeric ordering or comparison has to be done by the caller.
	 */
	public String getRowId()
	{
		return rowId;
	}

	public void setRowId(String rowId)
	{
		this.rowId = rowId;
	}

	public String getMenuId()
	{
		return menuId;
	}

	public void setMenuId(String menuId)
	{
		this.menuId = menuId;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDetailSeq()
	{
		return detailSeq;
	}

	public void setDetailSeq(String detailSeq)
	{
		this.detailSeq = detailSeq;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getDetailTitle()
	{
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle)
	{
		this.detailTitle = detailTitle;
	}

	/**
	 * The date is returned exactly as it was set; nothing here parses or enforces a format, so
	 * code that sorts or compares dates must agree on one text form.
	 */
	public String getDownDate()
	{
		return downDate;
	}
	
	public void setDownDate(String downDate)
	{
		this.downDate = downDate;
	}
	
	public String getSdcardFileName() {
		return sdcardFileName;
	}

	public void setSdcardFileName(String sdcardFileName) {
		this.sdcardFileName = sdcardFileName;
	}

	public String getDrmType() {
		return drmType;
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	public String getEpubId() {
		return epubId;
	}

	public void setEpubId(String epubId) {
		this.epubId = epubId;
	}
	 
}
