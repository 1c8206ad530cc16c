/*
 * Stand-in server (see StubServer): the paths of attachments, EPUB files, the web-viewer conversion service and the licence server.
 */
package courtlib.server;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register(StubServer server) {
    }
}
