/*
 * Stand-in server (see StubServer): the paths of judgements (Supreme Court, gazette, nationwide courts, topics, foreign precedents, unified search).
 * Data: substance.json (Supreme Court points), fulltext.json (their full-text judgements), communication.json (gazette
 * issues), whole.json (courts and nationwide-court judgements), topic.json, foreign.json (English/Chinese precedents).
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class JudgementRoutes {

    private JudgementRoutes() {
    }

    static void register(StubServer server) {
        // Supreme Court points: keyword over the title, searchType 1-3 (the screen's search field).
        server.api("/api/substance_list", request -> {
            if (!request.param("searchType").matches("[123]")) return Api.fail("검색구분이 올바르지 않습니다.");
            JSONArray matches = Api.filter(Data.array("substance.json"), request.param("searchKeyword"), "Title");
            return Api.page(request, Api.numbered(matches));
        });
        // The full-text judgements of one point.
        server.api("/api/substance_detail", request -> {
            if (Api.find(Data.array("substance.json"), "SeqNo", request.param("seqNo")) == null) {
                return Api.fail("해당 판결요지가 없습니다.");
            }
            return Api.page(request, Api.numbered(Api.where(Data.array("fulltext.json"), "PointSeqNo", request.param("seqNo"))));
        });
        // Full-text search: 1 all (case name or number), 2 case name, 3 case number.
        server.api("/api/fulltext_list", request -> {
            String[] fields;
            switch (request.param("searchType")) {
                case "1": fields = new String[] {"Title", "CaseNum"}; break;
                case "2": fields = new String[] {"Title"}; break;
                case "3": fields = new String[] {"CaseNum"}; break;
                default: return Api.fail("검색구분이 올바르지 않습니다.");
            }
            return Api.page(request, Api.numbered(Api.filter(Data.array("fulltext.json"), request.param("searchKeyword"), fields)));
        });
        // A full text, shown in a web view.
        server.api("/api/fulltext_detail", request -> {
            JSONObject text = Api.find(Data.array("fulltext.json"), "SeqNo", request.param("seqNo"));
            if (text == null) return Reply.page("판결전문", "해당 판결이 없습니다.");
            return Reply.page(text.getString("Title"), "대법원 " + text.getString("DeciDate") + " 선고 "
                    + text.getString("CaseNum") + " 판결", "[" + text.getString("Category") + "] " + text.getString("Title"));
        });

        // Gazette issues, newest first.
        server.api("/api/communication_list", request -> Api.page(request, Api.numbered(Data.array("communication.json"))));
        // The download page of an issue: it leads the browser to sDownload.jsp, which hands over the file.
        server.route("/page/gazette_down", request -> {
            JSONObject issue = Api.find(Data.array("communication.json"), "SeqNo", request.param("seqNo"));
            if (issue == null) return Reply.page("공보", "해당 공보가 없습니다.");
            String link = StubServer.HOME + "/sDownload.jsp?seqNo=" + issue.getString("SeqNo");
            return Reply.page(issue.getString("Title"), "<a href=\"" + link + "\">" + issue.getString("FileName") + "</a>",
                    "<script>location.href='" + link + "';</script>");
        });
        server.api("/sDownload.jsp", request -> {
            JSONObject issue = Api.find(Data.array("communication.json"), "SeqNo", request.param("seqNo"));
            if (issue == null) return Reply.status(404, "no such issue");
            return Reply.status(302, "").header("Location", issue.getString("DownLoadURL"));
        });
        // The files of one item: guBun 0 a gazette issue, 1 a Supreme Court full text.
        StubServer.Route files = request -> {
            JSONArray names = new JSONArray();
            if ("1".equals(request.param("guBun"))) {
                JSONObject text = Api.find(Data.array("fulltext.json"), "SeqNo", request.param("seqNo"));
                if (text != null) names.put(text.getString("FileName"));
            } else if ("0".equals(request.param("guBun"))) {
                JSONObject issue = Api.find(Data.array("communication.json"), "SeqNo", request.param("seqNo"));
                if (issue != null) names = issue.getJSONArray("Files");
            } else {
                return Api.fail("자료 구분이 올바르지 않습니다.");
            }
            if (names.length() == 0) return Api.fail("해당 자료의 파일이 없습니다.");
            JSONArray list = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                list.put(new JSONObject().put("FileName", name).put("FileFormat", name.substring(name.lastIndexOf('.') + 1))
                        .put("DownLoadURL", StubServer.HOME + "/files/" + name + "?seqNo=" + request.param("seqNo"))
                        .put("DownLoadURLNew", ""));
            }
            return Reply.json(Api.ok().put("FileNameList", list));
        };
        server.api("/api/communication_file_list", files);
        // The unified search links gazette results to their file list under this name.
        server.api("/downfiles.jsp", files);

        // Nationwide courts: with no parameters the court list, else a search by keyword and court code.
        server.api("/api/whole_list", request -> {
            JSONObject whole = Data.object("whole.json");
            if (!request.has("searchType")) return Reply.json(Api.ok().put("CourtCodeList", whole.getJSONArray("CourtCodeList")));
            String court = request.param("searchType");
            if (Api.find(whole.getJSONArray("CourtCodeList"), "CourtCode", court) == null) return Api.fail("법원 코드가 올바르지 않습니다.");
            JSONArray matches = Api.filter(whole.getJSONArray("ContentsList"), request.param("searchKeyword"), "Title", "CodeName");
            return Api.page(request, Api.numbered("ALL".equals(court) ? matches : Api.where(matches, "CourtCode", court)));
        });
        server.route("/page/whole", request -> {
            JSONObject item = Api.find(Data.object("whole.json").getJSONArray("ContentsList"), "SeqNo", request.param("seqNo"));
            if (item == null) return Reply.page("전국법원주요판결", "해당 판결이 없습니다.");
            return Reply.page(item.getString("Title"), item.getString("CodeName") + " " + item.getString("InputDate"));
        });

        // Topic judgements: keyword over case name, court and case number; lawGbnCode ALL or 01-04.
        server.api("/api/topic", request -> {
            String law = request.param("lawGbnCode");
            if (!law.matches("ALL|0[1-4]")) return Api.fail("법률 분야가 올바르지 않습니다.");
            JSONArray matches = Api.filter(Data.array("topic.json"), request.param("searchKeyword"),
                    "CaseName", "CourtName", "CaseNum");
            return Api.page(request, Api.numbered("ALL".equals(law) ? matches : Api.where(matches, "LawGbnCode", law)), "PanreTotpicList");
        });
        server.route("/page/topic", request -> {
            JSONObject item = Api.find(Data.array("topic.json"), "ControlId", request.param("controlId"));
            if (item == null) return Reply.page("화제의 판결", "해당 판결이 없습니다.");
            return Reply.page(item.getString("CaseName"), item.getString("CourtName") + " " + item.getString("PronounceDate")
                    + " " + item.getString("CaseNum") + " " + item.getString("DecisionType"));
        });

        // English and Chinese precedents: searchType 0 all, 1 case name, 2 case number.
        server.api("/api/english", request -> foreign(request, "E"));
        server.api("/api/chinese", request -> foreign(request, "C"));
        server.route("/page/foreign", request -> {
            JSONObject item = Api.find(Data.array("foreign.json"), "SeqNo", request.param("seqNo"));
            if (item == null) return Reply.page("번역판례", "해당 판례가 없습니다.");
            String lang = request.param("lang");
            String title = "E".equals(lang) ? item.getString("EngTitle") : "C".equals(lang) ? item.getString("ChiTitle") : item.getString("KorTitle");
            return Reply.page(title, item.getString("CaseNum"), item.getString("MainIssue"));
        });

        // Unified search over gazette issues (02), Supreme Court full texts (03) and nationwide judgements (01).
        server.api("/api/unified_search", request -> {
            String type = request.param("searchType");
            if (!type.matches("0|01|02|03")) return Api.fail("검색구분이 올바르지 않습니다.");
            String start = request.param("startYear");
            String end = request.param("endYear");
            if (!start.matches("(\\d{4})?") || !end.matches("(\\d{4})?")) return Api.fail("연도는 4자리 숫자로 입력하세요.");
            if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) return Api.fail("시작연도가 종료연도보다 늦습니다.");
            JSONArray all = new JSONArray();
            if (type.equals("0") || type.equals("02")) {
                JSONArray issues = Data.array("communication.json");
                for (int i = 0; i < issues.length(); i++) {
                    JSONObject o = issues.getJSONObject(i);
                    all.put(unified(o.getString("Title"), "공보", o.getString("HoNumber"), "대법원", o.getString("PubDate"),
                            o.getString("DownLoadURL"), StubServer.HOME + "/downfiles.jsp?seqNo=" + o.getString("SeqNo") + "&guBun=0"));
                }
            }
            if (type.equals("0") || type.equals("03")) {
                JSONArray texts = Data.array("fulltext.json");
                for (int i = 0; i < texts.length(); i++) {
                    JSONObject o = texts.getJSONObject(i);
                    all.put(unified(o.getString("Title") + " (" + o.getString("CaseNum") + ")", "대법원주요판결", o.getString("CaseNum"),
                            "대법원", o.getString("DeciDate"), "", StubServer.HOME + "/api/fulltext_detail?seqNo=" + o.getString("SeqNo")));
                }
            }
            if (type.equals("0") || type.equals("01")) {
                JSONArray items = Data.object("whole.json").getJSONArray("ContentsList");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    all.put(unified(o.getString("Title"), "전국법원주요판결", o.getString("SeqNo"), o.getString("CodeName"),
                            o.getString("InputDate"), "", o.getString("DetailURL")));
                }
            }
            JSONArray matches = new JSONArray();
            JSONArray found = Api.filter(all, request.param("searchKeyword").replace("*", ""), "Title", "ControlNo", "CourtName");
            for (int i = 0; i < found.length(); i++) {
                String year = found.getJSONObject(i).getString("PronounceDate").substring(0, 4);
                if ((start.isEmpty() || year.compareTo(start) >= 0) && (end.isEmpty() || year.compareTo(end) <= 0)) {
                    matches.put(found.get(i));
                }
            }
            return Api.page(request, matches);
        });
    }

    private static Reply foreign(Request request, String lang) throws Exception {
        String foreignTitle = lang.equals("E") ? "EngTitle" : "ChiTitle";
        String[] fields;
        switch (request.param("searchType")) {
            case "0": fields = new String[] {"KorTitle", foreignTitle, "MainIssue"}; break;
            case "1": fields = new String[] {"KorTitle", foreignTitle}; break;
            case "2": fields = new String[] {"CaseNum"}; break;
            default: return Api.fail("검색구분이 올바르지 않습니다.");
        }
        JSONArray all = Data.array("foreign.json");
        JSONArray translated = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Langs").contains(lang)) translated.put(all.get(i));
        }
        return Api.page(request, Api.numbered(Api.filter(translated, request.param("searchKeyword"), fields)));
    }

    private static JSONObject unified(String title, String type, String controlNo, String court, String date, String down,
            String detail) throws Exception {
        return new JSONObject().put("Title", title).put("DataTypeDesc", type).put("ControlNo", controlNo).put("CourtName", court)
                .put("PronounceDate", date).put("DownLoadURL", down).put("DetailURL", detail);
    }
}
