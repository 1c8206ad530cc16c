/*
 * Mutable holder for one list entry: a flag, title, sequence number, row number, click count,
 * input date, detail URL and court name. Getters and setters pass values through unchanged, null
 * included. Numbers and dates are kept as strings, so callers convert them if they need arithmetic
 * or ordering.
 */
package eco.app.courtlib.v2.judgement.vo;

public class WholeCourtVO {

    private boolean isNew;

    private String title;

    private String seqNo;

    private String rowNumber;

    private String clickCount;

    private String inputDate;

    /**
     * The capitalised field name is matched only by the getDetailURL and setDetailURL accessors
     * below.
     */
    private String DetailURL;

    private String courtName;

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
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

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getInputDate() {
        return inputDate;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    public String getDetailURL() {
        return DetailURL;
    }

    /**
     * No this prefix is needed, since the parameter name differs from the field in the case of its
     * first letter.
     */
    public void setDetailURL(String detailURL) {
        DetailURL = detailURL;
    }

}
