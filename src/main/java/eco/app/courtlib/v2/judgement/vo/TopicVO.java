/*
 * Mutable holder for one topic entry: a flag, pronounce date, court name, case number, control id,
 * decision type, case name and sub-name, plus a detail URL and a raw-info URL. Each field has a
 * plain getter and setter that store the value as given, null included. Nothing is derived or
 * checked, so dates and numbers stay in whatever text form the caller supplied.
 */
package eco.app.courtlib.v2.judgement.vo;

public class TopicVO {

    private boolean isNew;

    private String pronounceDate;

    private String courtName;

    private String caseNum;

    /**
     * Stored as text with no format check; the class places no constraint on its content or on
     * uniqueness.
     */
    private String controlId;

    private String decisionType;

    private String caseName;

    /**
     * Held apart from rawInfoUrl; the two URLs are set and read separately and never combined
     * here.
     */
    private String detailURL;

    /**
     * Optional second name line for the case; null until setCaseSubName is called.
     */
    private String caseSubName;

    private String rawInfoUrl;

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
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

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getDecisionType() {
        return decisionType;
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

    public String getDetailURL() {
        return detailURL;
    }

    public void setDetailURL(String detailURL) {
        this.detailURL = detailURL;
    }

    public String getCaseSubName() {
        return caseSubName;
    }

    public void setCaseSubName(String caseSubName) {
        this.caseSubName = caseSubName;
    }

    public String getRawInfoUrl() {
        return rawInfoUrl;
    }

    public void setRawInfoUrl(String rawInfoUrl) {
        this.rawInfoUrl = rawInfoUrl;
    }

}
