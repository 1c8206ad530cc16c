/*
 * Stand-in server (see StubServer): the paths of main screen, menus, community, information pages, foreign terms, societies.
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CoreRoutes {

    /** The app's ratings received so far (starPoint, userComment, deviceNumber). */
    static final List<JSONObject> reviews = Collections.synchronizedList(new ArrayList<>());

    /** Device type -> the statistics pings received from it. */
    static final Map<String, Integer> statics = new ConcurrentHashMap<>();

    /** The information pages of the menu: url_home + /page/<name>. */
    private static final String[] PAGES = {"greeting", "history", "organization", "phone", "location", "dcs",
            "browse_guide", "rss", "faq", "disabled_guide", "facility", "lib_stat", "content_stat", "join_information"};

    private CoreRoutes() {
    }

    static void register(StubServer server) {
        // Usage statistics ping at start-up: each hit is counted by its device type, and the count is answered.
        server.api("/api/statics", request -> Reply.json(Api.ok().put("Count",
                statics.merge(request.param("deviceType"), 1, Integer::sum))));

        server.api("/api/notice", request -> Api.page(request,
                Api.numbered(Api.filter(Data.array("notice.json"), request.param("searchKeyword"), "Title", "Contents"))));

        // searchType: 0 title and content, 1 title, 2 content (suggest_spinner_item)
        server.api("/api/suggestion", request -> {
            String type = request.param("searchType");
            String[] fields = "1".equals(type) ? new String[]{"Title"}
                    : "2".equals(type) ? new String[]{"Contents"} : new String[]{"Title", "Contents"};
            return Api.page(request, Api.numbered(Api.filter(Data.array("suggestion.json"), request.param("searchKeyword"), fields)));
        });
        server.api("/api/suggestion_detail", request -> detail(Data.array("suggestion.json"), request));

        server.api("/api/app_review", request -> {
            double stars;
            try {
                stars = Double.parseDouble(request.param("starPoint"));
            } catch (NumberFormatException e) {
                stars = 0;
            }
            if (stars <= 0 || stars > 5) return Api.fail("별점을 선택해 주세요.");
            reviews.add(new JSONObject().put("starPoint", stars).put("userComment", request.param("userComment"))
                    .put("deviceNumber", request.param("deviceNumber")));
            return Reply.json(Api.ok());
        });

        // Every foreign word of the Korean terms that contain the keyword, grouped by language.
        server.api("/api/foreign_term", request -> {
            String keyword = request.param("searchKeyword").trim();
            if (keyword.isEmpty()) return Api.fail("검색어를 입력하세요.");
            JSONArray terms = Data.array("foreign_term.json");
            JSONArray out = new JSONArray();
            for (String language : new String[]{"영어", "독일어", "프랑스어", "일본어", "중국어"}) {
                JSONArray matches = Api.where(Api.filter(terms, keyword, "Word"), "Language", language);
                for (int i = 0; i < matches.length(); i++) out.put(matches.get(i));
            }
            return Reply.json(Api.ok().put("TotalCount", String.valueOf(out.length())).put("ContentsList", out));
        });

        // instDirNo: ALL or the field's number (academy_spinner_item position)
        server.api("/api/academy_list", request -> {
            String field = request.param("instDirNo");
            JSONArray matches = Api.where(Data.array("academy.json"), "InstDirNo", "ALL".equals(field) ? "" : field);
            return Api.page(request, Api.numbered(Api.filter(matches, request.param("searchKeyword"), "InstName")));
        });
        server.api("/api/academy_detail", request -> detail(Data.array("academy.json"), request));

        // searchType: 0 society and event name, 1 society name, 2 event name (symposium_spinner_item)
        server.api("/api/schedule", request -> {
            String type = request.param("searchType");
            String[] fields = "1".equals(type) ? new String[]{"InstName"}
                    : "2".equals(type) ? new String[]{"Title"} : new String[]{"InstName", "Title"};
            return Api.page(request, Api.numbered(Api.filter(Data.array("schedule.json"), request.param("searchKeyword"), fields)));
        });
        server.api("/api/schedule_detail", request -> {
            JSONObject record = Api.find(Data.array("schedule.json"), "SeqNo", request.param("seqNo"));
            if (record == null) return Api.fail("해당 학술대회 정보가 없습니다.");
            return Api.detail(record.put("EventName", record.getString("Title"))
                    .put("EventDate", record.getString("StartDate")));
        });

        JSONObject pages = Data.object("info_pages.json");
        for (String name : PAGES) {
            server.route("/page/" + name, request -> {
                JSONObject page = pages.getJSONObject(name);
                return Reply.html(html(page.getString("title"), "<p>" + page.getString("body") + "</p>"));
            });
        }
        server.route("/page/notice", request -> {
            JSONObject notice = Api.find(Data.array("notice.json"), "SeqNo", request.param("seqNo"));
            if (notice == null) return Reply.status(404, "no such notice");
            return Reply.html(html(notice.getString("Title"),
                    "<p>" + notice.getString("InputDate") + "</p><p>" + notice.getString("Contents") + "</p>"));
        });
        server.route("/page/academy_home", request -> {
            JSONObject academy = Api.find(Data.array("academy.json"), "SeqNo", request.param("seqNo"));
            if (academy == null) return Reply.status(404, "no such society");
            return Reply.html(html(academy.getString("InstName"), academy.getString("Contents")));
        });
    }

    private static Reply detail(JSONArray records, Request request) throws Exception {
        JSONObject record = Api.find(records, "SeqNo", request.param("seqNo"));
        return record == null ? Api.fail("해당 글이 없습니다.") : Api.detail(record);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
