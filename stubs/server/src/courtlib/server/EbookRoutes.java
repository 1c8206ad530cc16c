/*
 * Stand-in server (see StubServer): the paths of the e-book lending service (XML), under /ebook on
 * the plain HTTP port (url_yes24). Answers are the service's XML: ResultCode and ResultMessage,
 * CheckSession (000 valid, 999 expired) where a member's session is checked, a LoginKey at sign-in,
 * and Parameter records: "odp.<name>.listCount" with the number of matches, then one
 * "odp.<name>.list" per record of the page, whose ParameterValue holds the record's own XML,
 * escaped. Everything is computed from the request over EbookCatalogue.
 * Also here: a book's detail, the members' lending actions (lend, reserve, return, extend, cancel,
 * answered with ResultCode and Message), the donated (hope) books read through Retrofit and Simple
 * XML (records as <eBookInfo>), and the web-viewer conversion service on the HTTPS port
 * (kukudocs_host_new + kukudocs_upload_new), which gives a lent web-viewer book's viewer link.
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class EbookRoutes {

    private static final String BASE = "/ebook";
    /** The tags of a book record, as the app reads them (thumbnamil is the service's spelling). */
    private static final String[] BOOK = {"thumbnamil", "goods_id", "pdName", "author", "publisher", "lentCNT",
            "reserveCNT", "volumeCNT", "ebookYMD", "comcode", "bookIntrd"};
    /** The tags of a book's detail record. */
    private static final String[] DETAIL = {"thumbnamil", "pdName", "author", "publisher", "ebookYMD", "page",
            "volume_cnt", "lending_flag", "reserve_flag", "long_description", "author_description", "index_info", "comcode"};
    /** The tags of a donated book's record (FurnishBook), and of its detail (FurnishBookDetail). */
    private static final String[] HOPE = {"thumbnail", "goods_id", "pdName", "chasu", "author", "publisher",
            "maincatename", "mallid", "ebookYMD", "hopecnt", "ordercnt"};
    private static final String[] HOPE_DETAIL = {"thumbnail", "goods_id", "pdName", "chasu", "author", "publisher",
            "maincatename", "mallid", "ebookYMD", "hopecnt", "ordercnt", "index_info", "author_description", "page",
            "fileType", "long_description"};
    private static final String[] HOPE_REQUEST = {"regYMD", "thumbnail", "goods_id", "pdName", "chasu", "author",
            "publisher", "maincatename", "mallid", "ebookYMD", "hopecnt", "ordercnt"};
    private static final String MALL = "Y000000034";
    private static final String[] NOTICE = {"idx", "notice_title", "user_id", "write_date", "view_count"};

    private static EbookCatalogue catalogue;

    private EbookRoutes() {
    }

    static void register(StubServer server) {
        catalogue = new EbookCatalogue();
        server.route(BASE + "/new_xml.asp", EbookRoutes::books);
        server.route(BASE + "/category.asp", EbookRoutes::categories);
        server.route(BASE + "/new_xml_notice_list.asp", EbookRoutes::notices);
        server.route(BASE + "/new_xml_notice_content.asp", EbookRoutes::notice);
        server.route(BASE + "/new_reader_login.asp", EbookRoutes::signIn);
        server.route(BASE + "/eco_login_SSO.asp", EbookRoutes::registerMember);
        server.route(BASE + "/my_library_list.asp", EbookRoutes::myLibrary);
        server.route(BASE + "/detail.asp", EbookRoutes::detail);
        server.route(BASE + "/my_library_action.asp", EbookRoutes::action);
        server.route(BASE + "/xml_hope_list.asp", EbookRoutes::hopeList);
        server.route(BASE + "/xml_hope_detail.asp", EbookRoutes::hopeDetail);
        server.route(BASE + "/xml_hope_action.asp", EbookRoutes::hopeAction);
        server.route(BASE + "/xml_hope_library_list.asp", EbookRoutes::hopeHistory);
        server.route("/viewer/upload_new", EbookRoutes::webViewer);
        server.route("/viewer/book", EbookRoutes::webViewerPage);
        server.route("/page/lib_homepage", request -> Reply.html("<html><head><meta charset=\"UTF-8\">"
                + "<title>법원도서관</title></head><body><h1>법원도서관 모바일 홈페이지</h1>"
                + "<p>소장자료 검색, 전자책, 공지사항</p></body></html>"));
        // The OPMS servers (books.example and ebook.court-library.example, port 8081): the content id
        // of a book, and the DRM content server, which refuses every file.
        server.route("/IEPub/dnbycall.asp", EbookRoutes::contentId);
        server.prefix("/DRMCon/files/", request -> Reply.status(403, "DRM 콘텐츠를 내려받을 수 없습니다."));
    }

    /** The content id (CID) of the OPMS book whose goods id is the eancode. */
    private static Reply contentId(Request request) throws Exception {
        JSONObject book = Api.find(catalogue.books, "goods_id", request.param("eancode"));
        if (book == null || !book.has("cid")) return Reply.status(404, "no such book");
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESULT><CID>" + book.getString("cid") + "</CID></RESULT>");
    }

    /** Book lists: the newest books (mode=new), a category's books, or a keyword search. */
    private static Reply books(Request request) throws Exception {
        String display = request.param("display");
        if (!display.equals("main") && !display.equals("list")) return fail("잘못된 요청입니다.");
        String mode = request.param("mode");
        String[] fields = {};
        String keyword = "";
        List<JSONObject> matches = new ArrayList<>();
        if (mode.equals("new")) {
            matches = all(catalogue.books);
        } else if (mode.equals("category")) {
            String id = request.param("category_id");
            if (id.length() < 2 || catalogue.mainCategory(id.substring(0, 2)) == null) return fail("분류가 없습니다.");
            for (JSONObject book : all(catalogue.books)) {
                if (book.getString("category").startsWith(id)) matches.add(book);
            }
        } else if (mode.equals("search")) {
            keyword = request.param("strSearch").trim().toLowerCase();
            if (keyword.isEmpty()) return fail("검색어를 입력해주세요.");
            fields = searchFields(request.param("searchoption"));
            if (fields == null) return fail("검색 조건이 올바르지 않습니다.");
            for (JSONObject book : all(catalogue.books)) {
                if (rank(book, keyword, fields) < fields.length) matches.add(book);
            }
        } else {
            return fail("잘못된 요청입니다.");
        }
        Comparator<JSONObject> order = order(request.param("sorttype"), keyword, fields);
        if (order == null) return fail("정렬 조건이 올바르지 않습니다.");
        matches.sort(order);
        return list(request, "odp." + display, null, matches, "book", BOOK);
    }

    private static String[] searchFields(String option) {
        switch (option) {
            case "all": return new String[]{"pdName", "author", "publisher"};
            case "title": return new String[]{"pdName"};
            case "author": return new String[]{"author"};
            case "publisher": return new String[]{"publisher"};
            default: return null;
        }
    }

    /** The first of the fields that holds the keyword (fields.length when none does). */
    private static int rank(JSONObject book, String keyword, String[] fields) {
        int i = 0;
        while (i < fields.length && !book.optString(fields[i]).toLowerCase().contains(keyword)) i++;
        return i;
    }

    /** sorttype 1 relevance (title hits first), 2 title, 3 author, 4 newest first; null for others. */
    private static Comparator<JSONObject> order(String sortType, String keyword, String[] fields) {
        switch (sortType) {
            case "1": return Comparator.comparingInt(book -> rank(book, keyword, fields));
            case "2": return Comparator.comparing(book -> book.optString("pdName"));
            case "3": return Comparator.comparing(book -> book.optString("author"));
            case "4": return Comparator.comparing((JSONObject book) -> book.optString("ebookYMD")).reversed();
            default: return null;
        }
    }

    /** The main categories (mode=main), or the middle categories of main_cate_id (mode=middle). */
    private static Reply categories(Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        if (request.param("mode").equals("main")) {
            for (JSONObject main : all(catalogue.categories)) {
                rows.add(new JSONObject().put("main_cate_id", main.getString("main_cate_id"))
                        .put("main_cate_name", main.getString("main_cate_name"))
                        .put("category_cnt", catalogue.count(main.getString("main_cate_id"))));
            }
            return list(request, "odp.category", null, rows, "category", "main_cate_id", "main_cate_name", "category_cnt");
        }
        if (!request.param("mode").equals("middle")) return fail("잘못된 요청입니다.");
        JSONObject main = catalogue.mainCategory(request.param("main_cate_id"));
        if (main == null) return fail("분류가 없습니다.");
        for (JSONObject middle : all(main.getJSONArray("middle"))) {
            rows.add(new JSONObject(middle.toString())
                    .put("category_cnt", catalogue.count(main.getString("main_cate_id") + middle.getString("middle_cate_id"))));
        }
        return list(request, "odp.category", null, rows, "category", "middle_cate_id", "middle_cate_name", "category_cnt");
    }

    /** The notices, newest first, paged. */
    private static Reply notices(Request request) throws Exception {
        List<JSONObject> rows = all(catalogue.notices);
        rows.sort(Comparator.comparingInt((JSONObject notice) -> Integer.parseInt(notice.optString("idx"))).reversed());
        return list(request, "odp.notice", null, rows, "notice", NOTICE);
    }

    /** One notice with its text, by idx. */
    private static Reply notice(Request request) throws Exception {
        JSONObject notice = Api.find(catalogue.notices, "idx", request.param("idx"));
        if (notice == null) return fail("공지사항이 없습니다.");
        List<JSONObject> rows = new ArrayList<>();
        rows.add(notice);
        return list(request, "odp.notice", null, rows, "notice", "idx", "notice_title", "user_id", "write_date",
                "view_count", "content");
    }

    /** Sign-in: a listed member with the right password gets a new login key; others get none. */
    private static Reply signIn(Request request) throws Exception {
        String id = request.param("user_id");
        if (catalogue.member(id, request.param("user_pw")) == null) {
            return fail("아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        return Reply.xml(head("Y", "", null) + "<LoginKey>" + catalogue.signIn(id) + "</LoginKey>\n</Result>\n");
    }

    /** The viewer service's member registration after sign-in: Y for a listed member. */
    private static Reply registerMember(Request request) throws Exception {
        boolean member = catalogue.isMember(request.param("id"));
        return Reply.xml(head(member ? "Y" : "N", member ? "" : "회원 정보가 없습니다.", null) + "</Result>\n");
    }

    /** A member's lent books, reservations or loan history; CheckSession 999 without a valid login key. */
    private static Reply myLibrary(Request request) throws Exception {
        String id = request.param("user_id");
        if (!catalogue.inSession(id, request.param("login_key"))) {
            return Reply.xml(head("N", "세션이 만료되었습니다.", "999") + "</Result>\n");
        }
        String mode = request.param("mode");
        if (!mode.equals("lent") && !mode.equals("reserve") && !mode.equals("return")) {
            return Reply.xml(head("N", "잘못된 요청입니다.", "000") + "</Result>\n");
        }
        return list(request, "odp.mylibrary", "000", catalogue.loans(id, mode), "book");
    }

    /**
     * A book's detail by goods_id; with a user_id, the member's session is checked and the flags
     * tell whether the member has the book lent or reserved.
     */
    private static Reply detail(Request request) throws Exception {
        String id = request.param("user_id");
        String session = null;
        if (!id.isEmpty()) {
            if (!catalogue.inSession(id, request.param("login_key"))) {
                return Reply.xml(head("N", "세션이 만료되었습니다.", "999") + "</Result>\n");
            }
            session = "000";
        }
        JSONObject book = catalogue.book(request.param("goods_id"));
        if (book == null) return Reply.xml(head("N", "도서 정보가 없습니다.", session) + "</Result>\n");
        JSONObject info = new JSONObject()
                .put("thumbnail", book.optString("thumbnail"))
                .put("pdName", book.getString("pdName"))
                .put("author", book.getString("author"))
                .put("publisher", book.getString("publisher"))
                .put("ebookYMD", book.getString("ebookYMD"))
                .put("page", book.getString("page"))
                .put("volume_cnt", book.getString("volumeCNT"))
                .put("lending_flag", !id.isEmpty() && catalogue.holds(id, "lent", book.getString("goods_id")) ? "Y" : "N")
                .put("reserve_flag", !id.isEmpty() && catalogue.holds(id, "reserve", book.getString("goods_id")) ? "Y" : "N")
                .put("long_description", book.getString("bookIntrd"))
                .put("author_description", book.getString("authorIntrd"))
                .put("index_info", book.getString("indexInfo"))
                .put("comcode", book.getString("comcode"));
        return Reply.xml(head("Y", "", session) + "<Parameter Name=\"odp.detail.info\"><ParameterValue>"
                + escape(record("book", info, DETAIL)) + "</ParameterValue></Parameter>\n</Result>\n");
    }

    /** A member's lend, reserve, return, extension or cancel; ResultCode and Message, CheckSession 999 without a valid login key. */
    private static Reply action(Request request) throws Exception {
        String id = request.param("user_id");
        String[] result = catalogue.inSession(id, request.param("login_key"))
                ? catalogue.act(id, request.param("mode"), request.param("goods_id"), request.param("lending_idx"))
                : new String[]{"N", "세션이 만료되었습니다. 다시 로그인 해 주세요."};
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Result>\n<ResultCode>" + result[0]
                + "</ResultCode>\n<CheckSession>" + (catalogue.inSession(id, request.param("login_key")) ? "000" : "999")
                + "</CheckSession>\n<Message>" + escape(result[1]) + "</Message>\n</Result>\n");
    }

    /** The donated books (mode total), or those whose SearchOption field holds strSearch (mode search). */
    private static Reply hopeList(Request request) throws Exception {
        if (!request.param("mallid").equals(MALL)) return fail("잘못된 요청입니다.");
        JSONArray matches = catalogue.hopeBooks;
        if (request.param("mode").equals("search")) {
            String option = request.param("SearchOption");
            String field = option.equals("title") ? "pdName" : option.equals("author") || option.equals("publisher") ? option : null;
            if (field == null) return fail("검색 조건이 올바르지 않습니다.");
            matches = Api.filter(matches, request.param("strSearch"), field);
        } else if (!request.param("mode").equals("total")) {
            return fail("잘못된 요청입니다.");
        }
        return list(request, "odp.hope", null, hope(all(matches)), "eBookInfo", HOPE);
    }

    /** One donated book with its description, contents and author. */
    private static Reply hopeDetail(Request request) throws Exception {
        JSONObject book = Api.find(catalogue.hopeBooks, "goods_id", request.param("goods_id"));
        if (!request.param("mallid").equals(MALL) || book == null) return fail("도서 정보가 없습니다.");
        return list(request, "odp.hope", null, hope(List.of(book)), "eBookInfo", HOPE_DETAIL);
    }

    /** A member's request for a donated book, recorded; the answer's ResultMessage is what the app shows. */
    private static Reply hopeAction(Request request) throws Exception {
        String id = request.param("user_id");
        JSONObject book = Api.find(catalogue.hopeBooks, "goods_id", request.param("goods_id"));
        if (!catalogue.isMember(id)) return fail("로그인 해주세요.");
        if (!request.param("mallid").equals(MALL) || book == null) return fail("도서 정보가 없습니다.");
        String[] result = catalogue.requestHope(id, book);
        return Reply.xml(head(result[0], result[1], null) + "</Result>\n");
    }

    /** The member's hope requests, newest first, paged. */
    private static Reply hopeHistory(Request request) throws Exception {
        String id = request.param("user_id");
        if (!request.param("mallid").equals(MALL) || !catalogue.isMember(id)) return fail("회원 정보가 없습니다.");
        return list(request, "odp.hope", null, hope(catalogue.hopeRequests(id)), "eBookInfo", HOPE_REQUEST);
    }

    private static List<JSONObject> hope(List<JSONObject> books) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject book : books) out.add(new JSONObject(book.toString()).put("mallid", MALL));
        return out;
    }

    /**
     * The web-viewer conversion service: for a member's lent web-viewer (HTML5) book, the viewer
     * link in the CDATA of a Message line; otherwise ResultCode N with a ResultMessage.
     */
    private static Reply webViewer(Request request) throws Exception {
        String id = request.param("user_id");
        String goodsId = request.param("goods_id");
        JSONObject book = catalogue.book(goodsId);
        if (!catalogue.inSession(id, request.param("login_key"))) return fail("세션이 만료되었습니다.");
        if (book == null || !book.getString("comcode").equals("HTML5") || !catalogue.holds(id, "lent", goodsId)) {
            return fail("대출중인 웹뷰어 도서가 아닙니다.");
        }
        String link = StubServer.HOME + "/viewer/book?goods_id=" + goodsId + "&user_id=" + id;
        return Reply.xml(head("Y", "", null) + "<Message><![CDATA[" + link + "]]></Message>\n</Result>\n");
    }

    /** The web viewer's page of a book the member has lent. */
    private static Reply webViewerPage(Request request) throws Exception {
        JSONObject book = catalogue.book(request.param("goods_id"));
        String body = book == null || !catalogue.holds(request.param("user_id"), "lent", book.getString("goods_id"))
                ? "<p>대출중인 도서가 아닙니다.</p>"
                : "<h1>" + escape(book.getString("pdName")) + "</h1><p>" + escape(book.getString("author")) + "</p><p>"
                + escape(book.getString("bookIntrd")) + "</p>";
        return Reply.html("<html><head><meta charset=\"UTF-8\"><title>웹뷰어</title></head><body>" + body + "</body></html>");
    }

    /**
     * The page that currentPage (1-based) and viewResultCount ask for: the count first, then one
     * Parameter per record. Without fields a record holds all of its own fields.
     */
    private static Reply list(Request request, String name, String checkSession, List<JSONObject> matches,
                              String tag, String... fields) throws Exception {
        int page = Math.max(1, request.number("currentPage", 1));
        int size = Math.max(1, request.number("viewResultCount", Math.max(1, matches.size())));
        StringBuilder xml = new StringBuilder(head("Y", "", checkSession));
        xml.append("<Parameter Name=\"").append(name).append(".listCount\"><ParameterValue>")
                .append(matches.size()).append("</ParameterValue></Parameter>\n");
        for (int i = (page - 1) * size; i < Math.min(matches.size(), page * size); i++) {
            xml.append("<Parameter Name=\"").append(name).append(".list\" Index=\"").append(i + 1)
                    .append("\"><ParameterValue>").append(escape(record(tag, matches.get(i), fields)))
                    .append("</ParameterValue></Parameter>\n");
        }
        return Reply.xml(xml.append("</Result>\n").toString());
    }

    /** One record's own XML; its texts stay as they are (the app wraps them in CDATA itself). */
    private static String record(String tag, JSONObject row, String[] fields) {
        List<String> names = new ArrayList<>();
        if (fields.length > 0) {
            names.addAll(List.of(fields));
        } else {
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) names.add(keys.next());
        }
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        for (String field : names) {
            String key = field.equals("thumbnamil") ? "thumbnail" : field;
            xml.append('<').append(field).append('>').append(row.optString(key)).append("</").append(field).append('>');
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    private static String head(String code, String message, String checkSession) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Result>\n<ResultCode>" + code + "</ResultCode>\n"
                + "<ResultMessage>" + escape(message) + "</ResultMessage>\n"
                + (checkSession == null ? "" : "<CheckSession>" + checkSession + "</CheckSession>\n");
    }

    private static Reply fail(String message) {
        return Reply.xml(head("N", message, null) + "</Result>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<JSONObject> all(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }
}
