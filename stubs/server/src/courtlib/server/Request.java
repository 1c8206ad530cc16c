/*
 * Stand-in server (see StubServer): one request, with its parameters decoded from the query and,
 * for a form post, from the body.
 */
package courtlib.server;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    public final String method;
    public final String path;
    public final byte[] body;
    public final Headers headers;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(String method, String path, String rawQuery, byte[] body, Headers headers, Charset charset) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.headers = headers;
        parse(rawQuery, charset);
        String type = headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, Charset.forName("ISO-8859-1")), charset);
        }
    }

    private void parse(String text, Charset charset) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    /** The parameter's value, or "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter as a number, or the fallback when it is missing or not a number. */
    public int number(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
