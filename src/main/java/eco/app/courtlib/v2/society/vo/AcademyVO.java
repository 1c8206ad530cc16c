/*
 * Holds one institution record as nine String properties with plain getters and setters. Nothing
 * is validated or converted, so each value stays whatever text the caller set, and it is null
 * until set.
 */
package eco.app.courtlib.v2.society.vo;

public class AcademyVO {
	/**
	 * All nine fields share one declaration and stay null until their setter runs. Row number and
	 * input date are kept as text, so any sorting or date handling happens where they are read.
	 */
	private String instName, seqNo, instDirNo, instDirName, rowNumber, country, homapageURL, detailURL, inputDate;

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

	public String getInstDirNo() {
		return instDirNo;
	}

	public void setInstDirNo(String instDirNo) {
		this.instDirNo = instDirNo;
	}

	public String getInstDirName() {
		return instDirName;
	}

	public void setInstDirName(String instDirName) {
		this.instDirName = instDirName;
	}

	public String getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHomapageURL() {
		return homapageURL;
	}

	public void setHomapageURL(String homapageURL) {
		this.homapageURL = homapageURL;
	}

	public String getDetailURL() {
		return detailURL;
	}

	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}

	public String getInputDate() {
		return inputDate;
	}

	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
}
