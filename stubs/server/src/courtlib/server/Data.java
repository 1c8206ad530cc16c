/*
 * Stand-in server (see StubServer): reads the data set in stubs/server/data/. In the files,
 * {home} and {ebook} stand for the two addresses the server answers on.
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Data {

    private Data() {
    }

    static File root() {
        return new File(System.getProperty("courtlib.server.data", "stubs/server/data"));
    }

    public static String text(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(root(), name).toPath()), StandardCharsets.UTF_8);
            return text.replace("{home}", StubServer.HOME).replace("{ebook}", StubServer.EBOOK);
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    public static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(new File(root(), name).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    public static JSONArray array(String name) {
        try {
            return new JSONArray(text(name));
        } catch (Exception e) {
            throw new IllegalStateException("bad data file " + name, e);
        }
    }

    public static JSONObject object(String name) {
        try {
            return new JSONObject(text(name));
        } catch (Exception e) {
            throw new IllegalStateException("bad data file " + name, e);
        }
    }
}
