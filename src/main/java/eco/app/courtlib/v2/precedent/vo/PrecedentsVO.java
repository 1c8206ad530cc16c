/*
 * Holds one precedent search result as plain strings: title, court, case number and name,
 * pronouncement details, and a detail URL. It also carries a new-item flag that callers set with
 * setIsNew and read with isNew().
 */
package eco.app.courtlib.v2.precedent.vo;

/**
 * Row for one precedent search result.
 */
public class PrecedentsVO {

    /**
     * A boolean field starts as false, so a row counts as not new until setIsNew(true) is called.
     */
    private boolean isNew;

    private String title;

    /**
     * The date stays in the text form it was given; this class does not parse, check or compare
     * it.
     */
    private String pronounceDate;

    private String courtName;

    private String caseNum;

    /**
     * The detail URL is stored and returned unchanged; this class does not check whether it is
     * empty or valid.
     */
    private String detailUrl;

    private String reportInfo;

    private String pronounce;

    private String decisionType;

    /**
     * caseName is held apart from caseNum, so one can be set without the other, and the other then
     * stays null.
     */
    private String caseName;

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPronounceDate() {
        return pronounceDate;
    }

    public void setPronounceDate(String pronounceDate) {
        this.pronounceDate = pronounceDate;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(String caseNum) {
        this.caseNum = caseNum;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }

    public void setPronounce(String pronounce) {
        this.pronounce = pronounce;
    }

    public void setDecisionType(String decisionType) {
        this.decisionType = decisionType;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
