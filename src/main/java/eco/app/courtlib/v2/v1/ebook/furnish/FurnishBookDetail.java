/*
 * Extends the list bean with detail fields read from the same eBookInfo element. Unlike the
 * inherited optional fields, these five elements leave required at its Simple XML default of true.
 * A response missing any one of them fails to parse instead of leaving the field null.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="eBookInfo")
public class FurnishBookDetail extends FurnishBook
{
    @Element(name="index_info")
    private String indexInfo;

    @Element(name="author_description")
    private String authorDesc;

    @Element(name="page")
    private String page;

    @Element(name="fileType")
    private String fileType;

    @Element(name="long_description")
    private String longDescription;

    public String getAuthorDesc() {
        return authorDesc;
    }

    public void setAuthorDesc(String authorDesc) {
        this.authorDesc = authorDesc;
    }

    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }
}
