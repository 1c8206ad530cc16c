/*
 * Stand-in server (see StubServer): the paths of precedent search, publications, precious materials, foreign news, holdings and new arrivals.
 * Data: precedents.json (precedents, with the referenced law in RefProv), courts.json (the court list), lib_publication.json
 * (court library publications), publication.json (judicial-administration publications), precious.json (precious materials,
 * Gubun 0001-0003 and Language 1-2), foreign_news.json, holdings.json (holdings; RegDate makes them new arrivals).
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class LibraryRoutes {

    /** The spinner entries the holdings screens send as positions (0 is all). */
    private static final String[] LANGUAGES = {"", "국내서", "국외서"};
    private static final String[] COLLECTIONS = {"", "단행본", "연속간행물", "비도서"};

    private LibraryRoutes() {
    }

    static void register(StubServer server) {
        server.api("/api/precedents", LibraryRoutes::precedents);
        server.api("/api/court_list", request -> {
            JSONArray courts = Data.array("courts.json");
            return Reply.json(Api.ok().put("TotalCount", String.valueOf(courts.length())).put("ContentsList", courts));
        });
        server.route("/page/precedent", request -> {
            JSONObject item = Api.find(Data.array("precedents.json"), "SeqNo", request.param("seqNo"));
            if (item == null) return Reply.page("판례", "해당 판례가 없습니다.");
            return Reply.page(item.getString("CaseName"), item.getString("CourtName") + " " + item.getString("PronounceDate")
                    + " " + item.getString("Pronounce") + " " + item.getString("CaseNum") + " " + item.getString("DecisionType"),
                    item.getString("Abstract"), "참조조문: " + item.getString("RefProv"));
        });

        // Court library publications: keyword over title and volume, newest first.
        server.api("/api/lib_publication", request -> Api.page(request,
                Api.numbered(Api.filter(Data.array("lib_publication.json"), request.param("searchKeyword"), "Title", "VolName"))));
        server.route("/page/lib_publication", request -> {
            JSONObject item = Api.find(Data.array("lib_publication.json"), "SeqNo", request.param("seqNo"));
            if (item == null) return Reply.page("법원도서관간행물", "해당 간행물이 없습니다.");
            String title = item.getString("Title") + " " + item.getString("VolName");
            String issued = "발행 " + item.getString("PubDate");
            if (!item.has("EpubURL")) return Reply.page(title, issued);
            // A free EPUB that comes with it, offered with the app's download link (||app_down::).
            return Reply.page(title, issued, item.getString("EpubTitle") + " (EPUB)",
                    "<a href=\"" + item.getString("EpubURL") + "||app_down::\">앱에서 내려받기</a>");
        });

        // Judicial-administration publications: orderType 0 newest, 1 title, 2 most read.
        server.api("/api/publication", request -> {
            Comparator<JSONObject> order;
            switch (request.param("orderType")) {
                case "0": order = Comparator.comparing((JSONObject o) -> o.optString("InputDate")).reversed(); break;
                case "1": order = Comparator.comparing((JSONObject o) -> o.optString("Title")); break;
                case "2": order = Comparator.comparingInt((JSONObject o) -> Integer.parseInt(o.optString("ClickCount"))).reversed(); break;
                default: return Api.fail("정렬구분이 올바르지 않습니다.");
            }
            JSONArray matches = Api.filter(Data.array("publication.json"), request.param("searchKeyword"), "Title", "Author", "Publisher");
            return Api.page(request, Api.numbered(sorted(matches, order)));
        });

        // Precious materials: gubun ALL or 0001-0003 (the type spinner), language 0 all, 1 Korean, 2 classical Chinese.
        server.api("/api/precious_list", request -> {
            String gubun = request.param("gubun");
            String language = request.param("language");
            if (!gubun.matches("ALL|000[1-3]")) return Api.fail("자료구분이 올바르지 않습니다.");
            if (!language.matches("[0-2]")) return Api.fail("언어구분이 올바르지 않습니다.");
            JSONArray matches = Api.filter(Data.array("precious.json"), request.param("searchKeyword"), "Title", "Author");
            matches = Api.where(matches, "Gubun", "ALL".equals(gubun) ? "" : gubun);
            matches = Api.where(matches, "Language", "0".equals(language) ? "" : language);
            return Api.page(request, Api.numbered(matches));
        });

        // Foreign judicial news: keyword over the title, newest first.
        server.api("/api/foreign_news", request -> Api.page(request,
                Api.numbered(Api.filter(Data.array("foreign_news.json"), request.param("searchKeyword"), "Title"))));
        server.route("/page/foreign_news", request -> {
            JSONObject item = Api.find(Data.array("foreign_news.json"), "SeqNo", request.param("seqNo"));
            if (item == null) return Reply.page("해외사법소식", "해당 소식이 없습니다.");
            return Reply.page(item.getString("Title"), "등록일 " + item.getString("InputDate"));
        });

        // Holdings: a keyword is required; searchType 0 all, 1 title, 2 author, 3 publisher; publication years;
        // searchLang and collection as positions of the language and material-type spinners.
        server.api("/api/possess_search", request -> {
            String keyword = request.param("searchKeyword").trim();
            if (keyword.isEmpty()) return Api.fail("검색어를 입력하세요.");
            String[] fields;
            switch (request.param("searchType")) {
                case "0": fields = new String[] {"Title", "Author", "Publisher"}; break;
                case "1": fields = new String[] {"Title"}; break;
                case "2": fields = new String[] {"Author"}; break;
                case "3": fields = new String[] {"Publisher"}; break;
                default: return Api.fail("검색구분이 올바르지 않습니다.");
            }
            String start = request.param("startPubyear");
            String end = request.param("finishPubyear");
            if (!start.matches("(\\d{4})?") || !end.matches("(\\d{4})?")) return Api.fail("발행년도는 4자리 숫자로 입력하세요.");
            JSONArray matches = Api.filter(Data.array("holdings.json"), keyword, fields);
            matches = between(matches, "PubYear", start, end);
            return holdings(request, matches);
        });
        // New arrivals: the first search lists all of them; a later one needs its registration-date range (yyyyMMdd).
        server.api("/api/new_arrival", request -> {
            String start = request.param("startDate");
            String end = request.param("endDate");
            if (!"Y".equals(request.param("firstSearch")) && (start.isEmpty() || end.isEmpty())) {
                return Api.fail("검색기간을 입력하세요.");
            }
            if (!start.matches("(\\d{8})?") || !end.matches("(\\d{8})?")) return Api.fail("검색기간은 8자리 숫자로 입력하세요.");
            if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) return Api.fail("종료일이 시작일보다 빠릅니다.");
            JSONArray all = sorted(Data.array("holdings.json"), Comparator.comparing((JSONObject o) -> o.optString("RegDate")).reversed());
            return holdings(request, between(all, "RegDate", start, end));
        });
        server.route("/page/holding", request -> {
            JSONObject item = Api.find(Data.array("holdings.json"), "SeqNo", request.param("seqNo"));
            if (item == null) return Reply.page("소장자료", "해당 자료가 없습니다.");
            return Reply.page(item.getString("Title"), item.getString("Author") + " / " + item.getString("Publisher") + ", "
                    + item.getString("PubYear"), "청구기호 " + item.getString("CallNo") + " · " + item.getString("Page")
                    + " · " + item.getString("DataLangDesc") + " " + item.getString("DataTypeDesc"));
        });
    }

    /**
     * Precedents: searchKeyword ("*" for all) over case name, abstract, case number and referenced law; instName,
     * instNo and refProv over one field each; courtName ("전체" for all), instType 1 Supreme, 2 high, 3 district courts;
     * a decision date or a range (yyyyMMdd); sortOption 1 date, 2 court, 3 case number.
     */
    private static Reply precedents(Request request) throws Exception {
        Comparator<JSONObject> order;
        switch (request.param("sortOption")) {
            case "1": order = Comparator.comparing((JSONObject o) -> o.optString("PronounceDate")).reversed(); break;
            case "2": order = Comparator.comparingInt(LibraryRoutes::courtRank)
                    .thenComparing(Comparator.comparing((JSONObject o) -> o.optString("PronounceDate")).reversed()); break;
            case "3": order = Comparator.comparing((JSONObject o) -> o.optString("CaseNum")); break;
            default: return Api.fail("정렬구분이 올바르지 않습니다.");
        }
        String date = request.param("pronounceDate");
        String start = request.param("startDate");
        String end = request.param("endDate");
        if (!date.matches("(\\d{8})?") || !start.matches("(\\d{8})?") || !end.matches("(\\d{8})?")) {
            return Api.fail("선고일자는 8자리 숫자로 입력하세요.");
        }
        if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) {
            return Api.fail("선고일자의 종료일자가 시작일자보다 빠릅니다.");
        }
        String keyword = request.param("searchKeyword");
        JSONArray matches = Api.filter(Data.array("precedents.json"), "*".equals(keyword.trim()) ? "" : keyword,
                "CaseName", "Abstract", "CaseNum", "RefProv");
        matches = Api.filter(matches, request.param("instName"), "CaseName");
        matches = Api.filter(matches, request.param("instNo"), "CaseNum");
        matches = Api.filter(matches, request.param("refProv"), "RefProv");
        String court = request.param("courtName");
        matches = Api.where(matches, "CourtName", "전체".equals(court) ? "" : court);
        String type = request.param("instType");
        JSONArray out = new JSONArray();
        for (int i = 0; i < matches.length(); i++) {
            JSONObject o = matches.getJSONObject(i);
            String day = o.getString("PronounceDate").replace(".", "");
            if (!type.isEmpty() && !"0".equals(type) && !String.valueOf(courtRank(o)).equals(type)) continue;
            if (!date.isEmpty() && !day.equals(date)) continue;
            if ((!start.isEmpty() && day.compareTo(start) < 0) || (!end.isEmpty() && day.compareTo(end) > 0)) continue;
            out.put(o);
        }
        return Api.page(request, sorted(out, order));
    }

    /** 1 for the Supreme Court, 2 for a high court, 3 for a district court. */
    private static int courtRank(JSONObject precedent) {
        String court = precedent.optString("CourtName");
        return court.equals("대법원") ? 1 : court.contains("고등") ? 2 : 3;
    }

    /** The holdings filtered by language and material type (positions of the screens' spinners), with RowNumber. */
    private static Reply holdings(Request request, JSONArray matches) throws Exception {
        int lang = request.number("searchLang", 0);
        int collection = request.number("collection", 0);
        if (lang < 0 || lang >= LANGUAGES.length || collection < 0 || collection >= COLLECTIONS.length) {
            return Api.fail("검색조건이 올바르지 않습니다.");
        }
        matches = Api.where(Api.where(matches, "DataLangDesc", LANGUAGES[lang]), "DataTypeDesc", COLLECTIONS[collection]);
        return Api.page(request, Api.numbered(matches));
    }

    /** The records whose field lies between the bounds (either may be empty). */
    private static JSONArray between(JSONArray records, String field, String from, String to) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            String value = records.getJSONObject(i).getString(field);
            if ((from.isEmpty() || value.compareTo(from) >= 0) && (to.isEmpty() || value.compareTo(to) <= 0)) {
                out.put(records.get(i));
            }
        }
        return out;
    }

    private static JSONArray sorted(JSONArray records, Comparator<JSONObject> order) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) list.add(records.getJSONObject(i));
        list.sort(order);
        return new JSONArray(list);
    }
}
