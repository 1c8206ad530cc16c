/*
 * Stand-in server (see StubServer): the paths of attachments, EPUB files, the web-viewer conversion service and the licence server.
 */
package courtlib.server;

import java.io.File;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register(StubServer server) {
        // Every file a list offers: {home}/files/<name>, sent as an attachment from data/files/.
        server.prefix("/files/", request -> {
            String name = request.path.substring("/files/".length());
            if (name.isEmpty() || name.contains("/") || !new File(Data.root(), "files/" + name).isFile()) {
                return Reply.status(404, "no such file: " + name);
            }
            return Reply.file(name, Data.bytes("files/" + name), "application/octet-stream");
        });
    }
}
