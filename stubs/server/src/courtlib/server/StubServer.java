/*
 * Stand-in for the court library's web services and the e-book lending service, run on this
 * machine: HTTPS on localhost:18443 (the certificate the app pins in res/raw/court, key store
 * court.p12) and plain HTTP on localhost:18080. It also answers for the other hosts that the app
 * names, which the JVM's hosts file (stubs/server/hosts) points at this machine: the app store on
 * HTTPS port 443 (key store store.p12, see StoreRoutes) and the e-book DRM content servers on HTTP
 * port 8081. Every answer is computed from the request over the small data set in
 * stubs/server/data/. Tests and the start run it in-process; main() runs it by hand.
 */
package courtlib.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final int HTTPS_PORT = 18443;
    public static final int HTTP_PORT = 18080;
    public static final int STORE_PORT = 443;
    public static final int CONTENT_PORT = 8081;
    public static final String HOME = "https://localhost:" + HTTPS_PORT;
    public static final String EBOOK = "http://localhost:" + HTTP_PORT;
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final Charset UTF_8 = Charset.forName("UTF-8");

    /** What a path answers: computed from the request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static StubServer running;

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Charset> charsets = new HashMap<>();
    private final Map<String, Route> prefixes = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> drops = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();

    /** Starts the server once per process and returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            StubServer server = new StubServer();
            CoreRoutes.register(server);
            JudgementRoutes.register(server);
            LibraryRoutes.register(server);
            FileRoutes.register(server);
            EbookRoutes.register(server);
            StoreRoutes.register(server);
            server.listen();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: " + HOME + " and " + EBOOK);
        Thread.currentThread().join();
    }

    /** A path of the library's web services: its query text is EUC-KR, as the app encodes it. */
    public void api(String path, Route route) {
        routes.put(path, route);
        charsets.put(path, EUC_KR);
    }

    /** Any other path: its query and form text are UTF-8. */
    public void route(String path, Route route) {
        routes.put(path, route);
        charsets.put(path, UTF_8);
    }

    /** Every path under the prefix (e.g. "/files/"), when no exact path matches. */
    public void prefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    /** The requests served so far, as "METHOD path?query", oldest first. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void clearRequests() {
        log.clear();
    }

    /** For tests: the next count requests to the path get no answer (the connection closes), as on a network error. */
    public void dropNext(String path, int count) {
        drops.put(path, count);
    }

    /** For tests: requests to the path are answered only after the delay (0 ends it), as on a slow network. */
    public void delay(String path, long millis) {
        delays.put(path, millis);
    }

    private void listen() {
        try {
            open(tls("court.p12"), HTTPS_PORT);
            open(null, HTTP_PORT);
            open(tls("store.p12"), STORE_PORT);
            open(null, CONTENT_PORT);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** TLS with the key of the key store (password courtlib) beside the data folder. */
    private static SSLContext tls(String keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = "courtlib".toCharArray();
        try (InputStream in = new FileInputStream(Data.root().getParentFile().getPath() + "/" + keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    /** Listens on the port of this machine, over TLS when tls is given, plain HTTP otherwise. */
    private void open(SSLContext tls, int port) throws Exception {
        InetSocketAddress address = new InetSocketAddress("localhost", port);
        HttpServer server;
        if (tls != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
        server.start();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            log.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (drops.getOrDefault(path, 0) > 0) {
                drops.merge(path, -1, Integer::sum);
                return;
            }
            Thread.sleep(delays.getOrDefault(path, 0L));
            Route route = routes.get(path);
            Charset charset = charsets.getOrDefault(path, UTF_8);
            for (Map.Entry<String, Route> p : prefixes.entrySet()) {
                if (route == null && path.startsWith(p.getKey())) route = p.getValue();
            }
            Reply reply;
            if (route == null) {
                reply = Reply.status(404, "no such path: " + path);
            } else {
                Request request = new Request(exchange.getRequestMethod(), path, query, body,
                        exchange.getRequestHeaders(), charset);
                try {
                    reply = route.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.status(500, String.valueOf(e));
                }
            }
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
