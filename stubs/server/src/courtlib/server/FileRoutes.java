/*
 * Stand-in server (see StubServer): the paths of attachments, EPUB files, the web-viewer conversion service and the licence server.
 */
package courtlib.server;

import org.json.JSONObject;

import java.io.File;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register(StubServer server) {
        // Every file a list offers: {home}/files/<name>, sent as an attachment from data/files/.
        // The app appends "&<WMONID cookie>" to a download address, so the name ends at the first '&'.
        // Like the library's web server, each answer sets the WMONID cookie the app sends back.
        server.prefix("/files/", request -> {
            String name = request.path.substring("/files/".length());
            if (name.indexOf('&') >= 0) name = name.substring(0, name.indexOf('&'));
            if (name.isEmpty() || name.contains("/") || !new File(Data.root(), "files/" + name).isFile()) {
                return Reply.status(404, "no such file: " + name);
            }
            return Reply.file(name, Data.bytes("files/" + name), "application/octet-stream")
                    .header("Set-Cookie", "WMONID=" + Integer.toHexString(name.hashCode()) + "; path=/");
        });

        // The attachments of one content item (seqNo), in the form CommonFileListActivity reads.
        server.route("/filebox/list", request -> {
            JSONObject item = Api.find(Data.array("file_lists.json"), "seqNo", request.param("seqNo"));
            if (item == null) {
                return Api.fail("첨부파일 정보가 없습니다.");
            }
            return Reply.json(Api.ok().put("FileNameList", item.getJSONArray("FileNameList")));
        });

        // A web page that offers the free EPUB with the app's download link (||app_down::).
        server.route("/filebox/ebook.html", request -> Reply.html(Data.text("files_ebook.html")));

        LicenceServer.start();
    }
}
