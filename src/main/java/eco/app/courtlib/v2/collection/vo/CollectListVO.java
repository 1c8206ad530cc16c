/*
 * Plain data holder for one row of a holdings or new-arrival list: each value is set through its
 * setter and read back unchanged, with no parsing, checking or defaults beyond Java's own (false
 * for the flag, null for every text field).
 */
package eco.app.courtlib.v2.collection.vo;

/**
 * Row for one holdings (소장자료) or new-arrival item.
 */
public class CollectListVO {

    /**
     * Read back through isNew() but written through setIsNew, so code that pairs them by bean
     * naming sees two different property names.
     */
    private boolean isNew;

    private String title;

    private String author;

    private String publisher;

    /**
     * Kept as text exactly as supplied, so a year such as "2015" or a non-numeric value is stored
     * the same way.
     */
    private String pubYear;

    private String callno;

    private String page;

    private String langDesc;

    private String contentType;

    /**
     * Stored as given, with no check that it forms a usable link.
     */
    private String detailUrl;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPubYear() {
        return pubYear;
    }

    public void setPubYear(String pubYear) {
        this.pubYear = pubYear;
    }

    public void setCallno(String callno) {
        this.callno = callno;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setLangDesc(String langDesc) {
        this.langDesc = langDesc;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
