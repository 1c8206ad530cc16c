/*
 * Stand-in server (see StubServer): the paths of judgements (Supreme Court, gazette, nationwide courts, topics, foreign precedents, unified search).
 */
package courtlib.server;

final class JudgementRoutes {

    private JudgementRoutes() {
    }

    static void register(StubServer server) {
    }
}
