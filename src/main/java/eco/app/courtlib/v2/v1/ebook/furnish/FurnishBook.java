/*
 * Maps one eBookInfo XML element onto a plain bean using Simple XML annotations. Every field is an
 * optional string element, so a missing element leaves its field null instead of failing the
 * parse. Counts and dates stay as text and are never converted here. The list screen prints them
 * directly, and FurnishBookDetail extends this class to read more fields from the same element.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="eBookInfo")
public class FurnishBook
{
    @Element(name="regYMD", required=false)
    private String regYMD;

    @Element(name="thumbnail", required=false)
    private String thumbnail;

    /**
     * Book identifier read from the goods_id element; the list screen passes it as the "goodsId"
     * extra when opening the detail screen.
     */
    @Element(name="goods_id", required=false)
    private String goodsId;

    @Element(name="pdName", required=false)
    private String pdName;

    @Element(name="chasu", required=false)
    private String chasu;

    @Element(name="author", required=false)
    private String author;

    @Element(name="publisher", required=false)
    private String publisher;

    @Element(name="maincatename", required=false)
    private String mainCateName;

    @Element(name="mallid", required=false)
    private String mallid;

    @Element(name="ebookYMD", required=false)
    private String ebookYMD;

    /**
     * Requested-copies count kept as the raw element text; the list row prints it next to the held
     * count without parsing it.
     */
    @Element(name="hopecnt", required=false)
    private String hopeCnt;

    /**
     * Held-copies count, also kept as the raw element text; a missing element prints as "null" in
     * the list row.
     */
    @Element(name="ordercnt", required=false)
    private String orderCnt;

    public String getRegYMD() {
        return regYMD;
    }

    public void setRegYMD(String regYMD) {
        this.regYMD = regYMD;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getPdName() {
        return pdName;
    }

    public void setPdName(String pdName) {
        this.pdName = pdName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getMainCateName() {
        return mainCateName;
    }

    public void setMainCateName(String mainCateName) {
        this.mainCateName = mainCateName;
    }

    public String getMallid() {
        return mallid;
    }

    public void setMallid(String mallid) {
        this.mallid = mallid;
    }

    public String getEbookYMD() {
        return ebookYMD;
    }

    public void setEbookYMD(String ebookYMD) {
        this.ebookYMD = ebookYMD;
    }

    public String getHopeCnt() {
        return hopeCnt;
    }

    public void setHopeCnt(String hopeCnt) {
        this.hopeCnt = hopeCnt;
    }

    public String getOrderCnt() {
        return orderCnt;
    }

    public void setOrderCnt(String orderCnt) {
        this.orderCnt = orderCnt;
    }

    public String getChasu() {
        return chasu;
    }

    public void setChasu(String chasu) {
        this.chasu = chasu;
    }
}
