/*
 * Stand-in server (see StubServer): the e-book lending service's data and state. The catalogue of
 * e-books and their categories, the notices and the members who may sign in are read from
 * stubs/server/data/ebook/; the sign-in sessions (one login key per member, handed out at sign-in)
 * and the members' loans live in memory while the server runs.
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EbookCatalogue {

    final JSONArray books = Data.array("ebook/books.json");
    final JSONArray categories = Data.array("ebook/categories.json");
    final JSONArray notices = Data.array("ebook/notices.json");
    private final JSONArray users = Data.array("ebook/users.json");

    /** Member id -> the login key of the member's current session. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** "member id/mode" (lent, reserve, return) -> the member's records of that kind. */
    private final Map<String, List<JSONObject>> loans = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The member with this id and password, or null. */
    JSONObject member(String id, String password) throws Exception {
        JSONObject user = Api.find(users, "user_id", id);
        return user != null && user.getString("user_pw").equals(password) ? user : null;
    }

    boolean isMember(String id) throws Exception {
        return Api.find(users, "user_id", id) != null;
    }

    /** Starts a new session for the member; an earlier login key of the member no longer holds. */
    String signIn(String id) {
        String key = new BigInteger(96, random).toString(16).toUpperCase();
        sessions.put(id, key);
        return key;
    }

    /** Whether the login key is the member's current one. */
    boolean inSession(String id, String key) {
        return !key.isEmpty() && key.equals(sessions.get(id));
    }

    /** The member's records of the kind (lent, reserve, return), newest first. */
    List<JSONObject> loans(String id, String mode) {
        return new ArrayList<>(loans.getOrDefault(id + "/" + mode, new ArrayList<>()));
    }

    /** The main category with the id, or null. */
    JSONObject mainCategory(String id) throws Exception {
        return Api.find(categories, "main_cate_id", id);
    }

    /** How many books stand in the category (a main id, or a main id followed by a middle id). */
    int count(String categoryId) throws Exception {
        int n = 0;
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("category").startsWith(categoryId)) n++;
        }
        return n;
    }
}
