/*
 * Stand-in server (see StubServer): the paths of judgements, precedents, publications and holdings.
 */
package courtlib.server;

final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(StubServer server) {
    }
}
