/*
 * Holds one e-book from the member's loan, reservation or return lists. Most fields are strings,
 * fileCount is an int and downloaded is a flag. The values are stored and returned unchanged, with
 * no checks or conversions, so each field is only as complete as the code that filled it. Fields
 * whose setter is never called stay null, 0 or false.
 */
package eco.app.courtlib.v2.v1;

/**
 * 내서재 전자책 한 건 (대출/예약/반납 목록 파서와 EBookDBHelper 가 채움).
 * downloaded 는 단말에 내려받았는지 여부.
 */
public class MyLibraryVO {

	// 표지 이미지 URL
	private String thumbNail;

	// 상품 ID
	private String goodsId;

	// 도서명
	private String pdName;

	// 저자
	private String author;

	// 출판사
	private String publisher;

	// 출간일
	private String ebookYMD;

	// 전자책 ID
	private String epubId;

	// 대출 번호
	private String lendingIdx;

	// 대출일
	private String lendingDate;

	// 반납일
	private String returnedDate;

	// 대출 만료일
	private String lendingExpiredDate;

	// 연기 횟수
	private String extendingCount;

	// 예약 대출 예정일
	private String lendingDueDate;

	// 제공사(DRM) 코드
	private String comcode;

	// OPMS 콘텐츠 ID
	private String cid;

	// 저장된 파일명
	private String epubFileName;

	// 저장된 라이선스
	private String storeLicense;

	// HTML5 웹뷰어 링크
	private String webViewerLink;

	// 대출 수
	private String lendCount;

	// 예약 수
	private String resvCount;

	// 보유 권수
	private String volCount;

	// ECO MOA 최초 라이선스
	private String firstLicense;

	// 파일 형식
	private String fileType;

	// DRM 파일 수
	private int fileCount;

	// 다운로드 여부
	private boolean downloaded;

	/**
	 * The cover is kept as a URL string; this class does not load the image.
	 */
	public String getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getPdName() {
		return pdName;
	}

	public void setPdName(String pdName) {
		this.pdName = pdName;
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

	public String getEbookYMD() {
		return ebookYMD;
	}

	public void setEbookYMD(String ebookYMD) {
		this.ebookYMD = ebookYMD;
	}

	/**
	 * epubId is the value EBookDownloadYES24 compares with each licence's eBookId.
	 */
	public String getEpubId() {
		return epubId;
	}

	public void setEpubId(String epubId) {
		this.epubId = epubId;
	}

	public String getLendingIdx() {
		return lendingIdx;
	}

	public void setLendingIdx(String lendingIdx) {
		this.lendingIdx = lendingIdx;
	}

	/**
	 * Like the other dates here, the loan date stays as text, and nothing in this class parses or
	 * compares dates.
	 */
	public String getLendingDate() {
		return lendingDate;
	}

	public void setLendingDate(String lendingDate) {
		this.lendingDate = lendingDate;
	}

	public String getReturnedDate() {
		return returnedDate;
	}

	public void setReturnedDate(String returnedDate) {
		this.returnedDate = returnedDate;
	}

	public String getLendingExpiredDate() {
		return lendingExpiredDate;
	}

	public void setLendingExpiredDate(String lendingExpiredDate) {
		this.lendingExpiredDate = lendingExpiredDate;
	}

	/**
	 * The extension count is text, so it is passed on as given and never incremented here.
	 */
	public void setExtendingCount(String extendingCount) {
		this.extendingCount = extendingCount;
	}

	public String getLendingDueDate() {
		return lendingDueDate;
	}

	public void setLendingDueDate(String lendingDueDate) {
		this.lendingDueDate = lendingDueDate;
	}

	public String getComcode() {
		return comcode;
	}

	public void setComcode(String comcode) {
		this.comcode = comcode;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * The stored file name is the name a download returns, for example the fileName from
	 * EBookDownloadYES24, once the caller saves it here.
	 */
	public String getEpubFileName() {
		return epubFileName;
	}

	public void setEpubFileName(String epubFileName) {
		this.epubFileName = epubFileName;
	}

	public String getStoreLicense() {
		return storeLicense;
	}

	public void setStoreLicense(String storeLicense) {
		this.storeLicense = storeLicense;
	}

	public String getWebViewerLink() {
		return webViewerLink;
	}

	public void setWebViewerLink(String webViewerLink) {
		this.webViewerLink = webViewerLink;
	}

	/**
	 * The loan, reservation and volume counts are strings and are not checked to be numbers.
	 */
	public String getLendCount() {
		return lendCount;
	}

	public void setLendCount(String lendCount) {
		this.lendCount = lendCount;
	}

	public String getResvCount() {
		return resvCount;
	}

	public void setResvCount(String resvCount) {
		this.resvCount = resvCount;
	}

	public void setVolCount(String volCount) {
		this.volCount = volCount;
	}

	/**
	 * A field with no setter call keeps its default of null.
	 */
	public String getFirstLicense() {
		return firstLicense;
	}

	public String getFileType() {
		return fileType;
	}

	/**
	 * Returns 0 until setFileCount is called.
	 */
	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	/**
	 * False by default, so a new object counts as not on the device until setDownloaded(true) is
	 * called.
	 */
	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
