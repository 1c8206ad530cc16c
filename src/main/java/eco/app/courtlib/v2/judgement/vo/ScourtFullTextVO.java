/*
 * Holds one Supreme Court full-text judgement row as plain strings, plus a new-item flag that is
 * read through isNew(). Callers fill the row through the setters and read it back through the
 * getters.
 */
package eco.app.courtlib.v2.judgement.vo;

/**
 * Row for one Supreme Court full-text judgement.
 */
public class ScourtFullTextVO {

    private boolean isNew;

    private String key;

    /**
     * Kept as text, so anything that orders or matches rows by seq works on strings, not numbers.
     */
    private String seq;

    private String category;

    private String caseNum;

    private String title;

    /**
     * The date stays in the form it was given; nothing here parses or checks it.
     */
    private String pronounceDate;

    /**
     * The read count is held as text, so it is passed on exactly as given and is never added up
     * here.
     */
    private String readCount;

    public boolean isNew() {
        return isNew;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(String caseNum) {
        this.caseNum = caseNum;
    }

    public String getTitle() {
        return title;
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

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }
}
