/*
 * Holds one e-book notice with its number, title, writer, date, view count and HTML body, plus a
 * flag the list uses to show whether the body is expanded. Every field is a String apart from that
 * flag, so the view count is stored as text as received and is never parsed. The class only stores
 * values through its plain getters and setters.
 */
package eco.app.courtlib.v2.v1.ebook;

/**
 * 전자책 공지사항 한 건 (NoticeParser 가 채움).
 * clicked 는 목록에서 본문을 펼쳤는지 여부.
 */
public class NoticeVO {

	// 글번호
	private String idx;

	// 제목
	private String noticeTitle;

	// 작성자
	private String userId;

	// 작성일
	private String writeDate;

	// 조회수
	private String viewCount;

	// 본문 (HTML)
	private String content;

	// 본문 펼침 여부
	private boolean clicked;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWriteDate() {
		return writeDate;
	}

	public void setWriteDate(String writeDate) {
		this.writeDate = writeDate;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isClicked() {
		return clicked;
	}

	/**
	 * Only screen state: the parsed notice data is not changed by it.
	 */
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
}
