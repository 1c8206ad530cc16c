/*
 * Plain data holder for one court gazette issue in a list; each value is set and read back
 * unchanged, and counts and dates are kept as text with no parsing or checks.
 */
package eco.app.courtlib.v2.judgement.vo;

/**
 * Row for one court gazette (공보) issue.
 */
public class CommunicationVO {

    /**
     * Read through isNew() but written through setIsNew, so bean-style tools see different
     * property names for the getter and the setter.
     */
    private boolean isNew;

    private String key;

    private String seq;

    private String title;

    /**
     * Kept under this exact spelling, which the getter and setter names repeat and callers must
     * match.
     */
    private String volumn;

    /**
     * Text, not a number; an empty or non-numeric value is stored as given.
     */
    private String precedentCount;

    /**
     * Stored in whatever format the source gives; no date parsing happens here.
     */
    private String publishDate;

    private String readCount;

    private String fileName;

    private String fileType;

    /**
     * Two download links are kept apart; this one is only set, while the newer one below has both
     * a getter and a setter.
     */
    private String downloadUrl;

    /**
     * The lowercase "url" in the field and accessor names must be matched exactly by callers.
     */
    private String downloadurlNew;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVolumn() {
        return volumn;
    }

    public void setVolumn(String volumn) {
        this.volumn = volumn;
    }

    public String getPrecedentCount() {
        return precedentCount;
    }

    public void setPrecedentCount(String precedentCount) {
        this.precedentCount = precedentCount;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadurlNew() {
        return downloadurlNew;
    }

    public void setDownloadurlNew(String downloadurlNew) {
        this.downloadurlNew = downloadurlNew;
    }
}
