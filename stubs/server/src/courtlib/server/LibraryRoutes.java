/*
 * Stand-in server (see StubServer): the paths of precedent search, publications, precious materials, foreign news, holdings and new arrivals.
 */
package courtlib.server;

final class LibraryRoutes {

    private LibraryRoutes() {
    }

    static void register(StubServer server) {
    }
}
