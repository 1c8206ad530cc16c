/*
 * Plain data holder for one suggestion-board post; values are set and read back unchanged, and
 * nothing is parsed, checked or shared.
 */
package eco.app.courtlib.v2.community.vo;

/**
 * One post of the suggestion board (도서관에 바란다). detailVeiwLink keeps the spelling of the
 * callers and holds the post's DetailURL.
 */
public class SuggestionVO {
	/**
	 * All nine values are text, including the row number and the two dates, so any sorting or date
	 * handling is left to callers; a field never set stays null.
	 */
	private String title, writer, seqNo, email, rowNumber, detailVeiwLink, repetName, replyDate, inputDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
	 * Holds the post's detail link under the misspelled name, which callers must use exactly as
	 * written.
	 */
	public String getDetailVeiwLink() {
		return detailVeiwLink;
	}

	public void setDetailVeiwLink(String detailVeiwLink) {
		this.detailVeiwLink = detailVeiwLink;
	}

	public void setRepetName(String repetName) {
		this.repetName = repetName;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public String getInputDate() {
		return inputDate;
	}

	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
}
