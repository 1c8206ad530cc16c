package eco.app.courtlib.v2.community.vo;

/**
 * One notice row (공지사항). The home list stores SeqNo in seq; the notice list stores RowNumber
 * in seq and SeqNo in key.
 */
public class NoticeVO {

	// 번호
	private String seq;

	// 게시물 키
	private String key;

	// 제목
	private String title;

	// 상세보기 URL
	private String detailViewUrl;

	// 중요도
	private String priority;

	// 첨부 파일명
	private String fileName;

	// 첨부 파일형식
	private String fileType;

	// 첨부 여부
	private boolean attach;

	// 조회수
	private String readCount;

	// 다운로드 URL
	private String downloadUrl;

	// 다운로드 URL (신버전)
	private String downloadUrlNew;

	// 등록일
	private String registDate;

	// 신규 여부
	private boolean isNew;

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailViewUrl() {
		return detailViewUrl;
	}

	public void setDetailViewUrl(String detailViewUrl) {
		this.detailViewUrl = detailViewUrl;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isAttach() {
		return attach;
	}

	public void setAttach(boolean attach) {
		this.attach = attach;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrlNew() {
		return downloadUrlNew;
	}

	public void setDownloadUrlNew(String downloadUrlNew) {
		this.downloadUrlNew = downloadUrlNew;
	}

	public String getRegistDate() {
		return registDate;
	}

	public void setRegistDate(String registDate) {
		this.registDate = registDate;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
}
