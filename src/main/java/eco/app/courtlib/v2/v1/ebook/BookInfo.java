/*
 * Holds one book's string attributes under the XML tag names used for them, with set_String and
 * get_String choosing a field by comparing the tag against each known name in turn.
 */
package eco.app.courtlib.v2.v1.ebook;

public class BookInfo {

	private String thumbnail, goods_id, pdName, author, publisher, 
	fileSize, ebookYMD, volumeCNT, lentCNT, reserveCNT, lending_flag, 
	reserve_flag, bookIntrd, comcode;

	/**
	 * A tag that matches no field is silently ignored, and a null tag throws on the first equals
	 * call.
	 */
	public void set_String(String tag, String value) {

		if (tag.equals("thumbnail")) {
			thumbnail = value;
		} else if (tag.equals("goods_id")) {
			goods_id = value;
		} else if (tag.equals("pdName")) {
			pdName = value;
		} else if (tag.equals("author")) {
			author = value;
		} else if (tag.equals("publisher")) {
			publisher = value;
		} else if (tag.equals("fileSize")) {
			fileSize = value;
		} else if (tag.equals("ebookYMD")) {
			ebookYMD = value;
		} else if (tag.equals("volumeCNT")) {
			volumeCNT = value;
		} else if (tag.equals("lentCNT")) {
			lentCNT = value;
		} else if (tag.equals("reserveCNT")) {
			reserveCNT = value;
		} else if (tag.equals("lending_flag")) {
			lending_flag = value;
		} else if (tag.equals("reserve_flag")) {
			reserve_flag = value;
		} else if (tag.equals("bookIntrd")) {
			bookIntrd = value;
		} else if (tag.equals("comcode")) {
			comcode = value;
		}
	}

	/**
	 * Returns "none" for an unknown tag and null for a known tag that was never set, so callers
	 * must handle both.
	 */
	public String get_String(String tag) {

		if (tag.equals("thumbnail")) {
			return thumbnail;
		} else if (tag.equals("goods_id")) {
			return goods_id;
		} else if (tag.equals("pdName")) {
			return pdName;
		} else if (tag.equals("author")) {
			return author;
		} else if (tag.equals("publisher")) {
			return publisher;
		} else if (tag.equals("fileSize")) {
			return fileSize;
		} else if (tag.equals("ebookYMD")) {
			return ebookYMD;
		} else if (tag.equals("volumeCNT")) {
			return volumeCNT;
		} else if (tag.equals("lentCNT")) {
			return lentCNT;
		} else if (tag.equals("reserveCNT")) {
			return reserveCNT;
		} else if (tag.equals("lending_flag")) {
			return lending_flag;
		} else if (tag.equals("reserve_flag")) {
			return reserve_flag;
		} else if (tag.equals("bookIntrd")) {
			return bookIntrd;
		} else if (tag.equals("comcode")) {
			return comcode;
		}

		return "none";
	}
}
