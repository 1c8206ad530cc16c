/*
 * Stand-in server (see StubServer): the paths of main screen, menus, community, information pages, foreign terms, societies.
 */
package courtlib.server;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(StubServer server) {
    }
}
