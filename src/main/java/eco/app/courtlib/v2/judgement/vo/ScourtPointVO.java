/*
 * Mutable holder for one entry of a point-and-full-text listing: a flag, key and sequence,
 * pronounce date, title, two booleans for point and full-text presence, file name, type and read
 * count, and two download URLs. Every value is stored exactly as set, null included. Dates and
 * counts stay as strings, so any sorting or arithmetic on them is left to the caller.
 */
package eco.app.courtlib.v2.judgement.vo;

public class ScourtPointVO {

    private boolean isNew;

    private String key;

    private String seq;

    private String pronounceDate;

    private String title;

    /**
     * Set through setPoint and read through isPoint; independent of fullText, so an entry may have
     * both, either or neither.
     */
    private boolean point;

    private boolean fullText;

    private String fileName;

    /**
     * A string, not a number; no parsing happens here, so a caller comparing counts must convert
     * them itself.
     */
    private String readCount;

    private String fileType;

    private String downUrl;

    /**
     * A second download URL kept beside downUrl; the class never derives one from the other, so
     * each must be set on its own.
     */
    private String downUrlNew;


    public String getDownUrlNew() {
        return downUrlNew;
    }

    public void setDownUrlNew(String downUrlNew) {
        this.downUrlNew = downUrlNew;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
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

    public String getPronounceDate() {
        return pronounceDate;
    }

    public void setPronounceDate(String pronounceDate) {
        this.pronounceDate = pronounceDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPoint() {
        return point;
    }

    public void setPoint(boolean point) {
        this.point = point;
    }

    public boolean isFullText() {
        return fullText;
    }

    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

}
