/*
 * Stand-in server (see StubServer): the paths of attachments and EPUB files, and the licence server.
 */
package courtlib.server;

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

        LicenceServer.start();
    }
}
