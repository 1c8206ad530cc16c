/*
 * Stand-in for the EPUB viewer module (eco_epub3_module): what the viewer needs to open a book,
 * its content id and the folder of its unpacked files. Passed to the viewer as Base64 text
 * (see EpubViewerParamUtil).
 */
package kr.co.smartandwise.eco_epub3_module.Model;

import java.io.Serializable;

public class EpubViewerParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contentId;
    private String bookRootPath;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getBookRootPath() {
        return bookRootPath;
    }

    public void setBookRootPath(String bookRootPath) {
        this.bookRootPath = bookRootPath;
    }
}
