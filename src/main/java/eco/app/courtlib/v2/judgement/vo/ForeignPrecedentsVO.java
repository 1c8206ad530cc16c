/*
 * Mutable holder for one foreign precedent entry: a flag, a main issue, two titles, two content
 * URLs, a row number and a download URL, each with a getter and a setter. Setters store values
 * exactly as given, null included, with no checks. Equality is object identity, since equals is
 * not overridden.
 */
package eco.app.courtlib.v2.judgement.vo;

public class ForeignPrecedentsVO {

    /**
     * Starts false, the Java default for a boolean field, until setIsNew is called.
     */
    private boolean isNew;

    private String mainIssue;

    private String korTitle;

    private String foreignTitle;

    private String foreignContentURL;

    private String korContentURL;

    /**
     * Kept as text like every other value here; nothing in the class parses or checks it as a
     * number.
     */
    private String RowNumber;

    private String DownLoadURL;

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getMainIssue() {
        return mainIssue;
    }

    public void setMainIssue(String mainIssue) {
        this.mainIssue = mainIssue;
    }

    public String getKorTitle() {
        return korTitle;
    }

    public void setKorTitle(String korTitle) {
        this.korTitle = korTitle;
    }

    public String getForeignTitle() {
        return foreignTitle;
    }

    public void setForeignTitle(String foreignTitle) {
        this.foreignTitle = foreignTitle;
    }

    public String getForeignContentURL() {
        return foreignContentURL;
    }

    public void setForeignContentURL(String foreignContentURL) {
        this.foreignContentURL = foreignContentURL;
    }

    public String getKorContentURL() {
        return korContentURL;
    }

    public void setKorContentURL(String korContentURL) {
        this.korContentURL = korContentURL;
    }

    public String getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(String rowNumber) {
        this.RowNumber = rowNumber;
    }

    public String getDownLoadURL() {
        return DownLoadURL;
    }

    public void setDownLoadURL(String downLoadURL) {
        this.DownLoadURL = downLoadURL;
    }


}
