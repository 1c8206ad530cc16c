/*
 * Stand-in server (see StubServer): the paths of the e-book lending service (XML).
 */
package courtlib.server;

final class EbookRoutes {

    private EbookRoutes() {
    }

    static void register(StubServer server) {
    }
}
