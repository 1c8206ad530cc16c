/*
 * Stand-in for the app store's details page, which the app reads to learn the newest version
 * (AppUtility.getNewVersion): served by StubServer on HTTPS port 443 under the store's host name,
 * which stubs/server/hosts points at this machine. For the requested id it answers a page with
 * that app's details from data/store.json, in the markup the app's XPath reads, and the version once
 * more in the element that common/GetVersionSample reads. The system
 * property store.version, when set, stands for the version of every app in the data.
 */
package courtlib.server;

import org.json.JSONObject;

final class StoreRoutes {

    /** The details in the order of the page's "additional information" rows; the version is the fourth. */
    private static final String[][] ROWS = {{"updated", "업데이트 날짜"}, {"size", "크기"},
            {"installs", "설치 수"}, {"version", "현재 버전"}};

    private StoreRoutes() {
    }

    static void register(StubServer server) {
        server.route("/store/apps/details", request -> {
            JSONObject apps = Data.object("store.json");
            if (!apps.has(request.param("id"))) return Reply.status(404, "no such app: " + request.param("id"));
            JSONObject app = apps.getJSONObject(request.param("id"));
            String version = System.getProperty("store.version", "");
            if (!version.isEmpty()) app.put("version", version);

            StringBuilder rows = new StringBuilder();
            for (String[] row : ROWS) {
                rows.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(row[1])
                        .append("</div><span class=\"htlgb\">").append(app.getString(row[0])).append("</span></div>");
            }
            return Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + app.getString("name")
                    + "</title></head><body><h1>" + app.getString("name") + "</h1>"
                    + "<div class=\"content\" itemprop=\"softwareVersion\">" + app.getString("version") + "</div><h2>추가 정보</h2>"
                    + "<div class=\"xyOfqd\">" + rows + "</div></body></html>");
        });
    }
}
