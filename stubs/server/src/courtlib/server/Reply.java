/*
 * Stand-in server (see StubServer): one answer.
 */
package courtlib.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one answer's status, content type, body bytes and extra headers in insertion order; each
 * factory but status() gives 200, and header() adds headers and returns the same object.
 */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(Object json) {
        return new Reply(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain page: the title as its heading, then one paragraph per line. */
    public static Reply page(String title, String... lines) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1>");
        for (String line : lines) html.append("<p>").append(line).append("</p>");
        return html(html.append("</body></html>").toString());
    }

    public static Reply xml(String xml) {
        return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file sent as an attachment under its name. */
    public static Reply file(String fileName, byte[] data, String contentType) {
        Reply reply = new Reply(200, contentType, data);
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        return reply;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
