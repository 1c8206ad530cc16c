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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EbookCatalogue {

    final JSONArray books = Data.array("ebook/books.json");
    final JSONArray categories = Data.array("ebook/categories.json");
    final JSONArray notices = Data.array("ebook/notices.json");
    final JSONArray hopeBooks = Data.array("ebook/hope_books.json");
    private final JSONArray users = Data.array("ebook/users.json");

    /** Days a loan runs, and the days one extension adds. */
    static final int LOAN_DAYS = 14;
    static final int EXTEND_DAYS = 7;

    /** Member id -> the login key of the member's current session. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** "member id/kind" (lent, reserve, return, hope) -> the member's records of that kind, newest first. */
    private final Map<String, List<JSONObject>> loans = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lendingIdx = 1000;

    EbookCatalogue() {
        try {
            JSONObject seeds = Data.object("ebook/loans.json");
            for (Iterator<String> ids = seeds.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject member = seeds.getJSONObject(id);
                for (JSONObject seed : rows(member.getJSONArray("lent"))) {
                    lend(id, seed.getString("goods_id"), LocalDate.now().plusDays(seed.getInt("lent")));
                }
                for (JSONObject seed : rows(member.getJSONArray("return"))) {
                    JSONObject loan = loan(seed.getString("goods_id"), LocalDate.now().plusDays(seed.getInt("lent")));
                    kind(id, "return").add(0, loan.put("returned_date", LocalDate.now().plusDays(seed.getInt("returned")).toString()));
                }
                for (JSONObject seed : rows(member.getJSONArray("hope"))) {
                    request(id, Api.find(hopeBooks, "goods_id", seed.getString("goods_id")),
                            LocalDateTime.now().plusDays(seed.getInt("requested")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad data file ebook/loans.json", e);
        }
    }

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

    /**
     * The member's records of the kind (lent, reserve, return), newest first, with the tags the
     * my-library lists read: the book's own fields, the loan's dates and the book's counts.
     */
    synchronized List<JSONObject> loans(String id, String mode) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject loan : kind(id, mode)) {
            JSONObject book = book(loan.getString("goods_id"));
            out.add(new JSONObject()
                    .put("thumbnail", book.optString("thumbnail"))
                    .put("goods_id", book.getString("goods_id"))
                    .put("pdName", book.getString("pdName"))
                    .put("author", book.getString("author"))
                    .put("publisher", book.getString("publisher"))
                    .put("ebookYMD", book.getString("ebookYMD").replace("-", ""))
                    .put("epubid", book.getString("comcode").equals("HTML5") ? "" : "E" + book.getString("goods_id"))
                    .put("lendingidx", loan.optString("lendingidx"))
                    .put("lending_date", loan.optString("lending_date"))
                    .put("returned_date", loan.optString("returned_date"))
                    .put("lending_expired_date", loan.optString("lending_expired_date"))
                    .put("extending_count", loan.optString("extending_count"))
                    .put("lending_due_date", loan.optString("lending_due_date"))
                    .put("comcode", book.getString("comcode"))
                    .put("lib_cd", "COURT")
                    .put("lentCNT", book.getString("lentCNT"))
                    .put("reserveCNT", book.getString("reserveCNT"))
                    .put("volumeCNT", book.getString("volumeCNT")));
        }
        return out;
    }

    /** The book with this goods_id, or null. */
    JSONObject book(String goodsId) throws Exception {
        return Api.find(books, "goods_id", goodsId);
    }

    /** Whether the member has the book lent (kind lent) or reserved (kind reserve). */
    synchronized boolean holds(String id, String kind, String goodsId) throws Exception {
        return find(kind(id, kind), goodsId) != null;
    }

    /**
     * A member's action on a book (mode lent, reserve, return, extension, cancel), checked against
     * the copies, the member's loans and reservations; {ResultCode, Message}.
     */
    synchronized String[] act(String id, String mode, String goodsId, String lendingIdx) throws Exception {
        JSONObject book = book(goodsId);
        if (book == null) return new String[]{"N", "도서 정보가 없습니다."};
        JSONObject loan = find(kind(id, "lent"), goodsId);
        JSONObject reservation = find(kind(id, "reserve"), goodsId);
        boolean free = count(book, "lentCNT") < count(book, "volumeCNT");
        switch (mode) {
            case "lent":
                if (loan != null) return new String[]{"N", "이미 대출중인 도서입니다."};
                if (!free) return new String[]{"N", "대출 가능한 도서가 없습니다."};
                if (reservation != null) {
                    kind(id, "reserve").remove(reservation);
                    add(book, "reserveCNT", -1);
                }
                lend(id, goodsId, LocalDate.now());
                return new String[]{"Y", "대출이 완료되었습니다.\n"};
            case "reserve":
                if (loan != null) return new String[]{"N", "이미 대출중인 도서입니다."};
                if (reservation != null) return new String[]{"N", "이미 예약한 도서입니다."};
                if (free) return new String[]{"N", "대출 가능한 도서는 예약할 수 없습니다."};
                if (count(book, "reserveCNT") >= count(book, "volumeCNT")) return new String[]{"N", "예약 인원이 모두 찼습니다."};
                kind(id, "reserve").add(0, new JSONObject().put("goods_id", goodsId)
                        .put("lending_due_date", LocalDate.now().plusDays(LOAN_DAYS).toString()));
                add(book, "reserveCNT", 1);
                return new String[]{"Y", "예약이 완료되었습니다.\n"};
            case "return":
                if (loan == null || (!lendingIdx.isEmpty() && !lendingIdx.equals(loan.getString("lendingidx")))) {
                    return new String[]{"N", "대출중인 도서가 아닙니다."};
                }
                kind(id, "lent").remove(loan);
                kind(id, "return").add(0, loan.put("returned_date", LocalDate.now().toString()));
                add(book, "lentCNT", -1);
                return new String[]{"Y", "반납되었습니다."};
            case "extension":
                if (loan == null) return new String[]{"N", "대출중인 도서가 아닙니다."};
                if (loan.getInt("extending_count") >= 1) return new String[]{"N", "대출 연장은 1회만 가능합니다."};
                if (count(book, "reserveCNT") > 0) return new String[]{"N", "예약자가 있어 연장할 수 없습니다."};
                String until = LocalDate.parse(loan.getString("lending_expired_date")).plusDays(EXTEND_DAYS).toString();
                loan.put("lending_expired_date", until).put("extending_count", loan.getInt("extending_count") + 1);
                return new String[]{"Y", "대출기간이 " + until + "까지 연장되었습니다."};
            case "cancel":
                if (reservation == null) return new String[]{"N", "예약한 도서가 아닙니다."};
                kind(id, "reserve").remove(reservation);
                add(book, "reserveCNT", -1);
                return new String[]{"Y", "예약이 취소되었습니다."};
            default:
                return new String[]{"N", "잘못된 요청입니다."};
        }
    }

    /** The member's hope requests, newest first: the donated book's fields with the request time as regYMD. */
    synchronized List<JSONObject> hopeRequests(String id) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject request : kind(id, "hope")) {
            out.add(new JSONObject(Api.find(hopeBooks, "goods_id", request.getString("goods_id")).toString())
                    .put("regYMD", request.getString("regYMD")));
        }
        return out;
    }

    /** Records the member's request for the donated book; {ResultCode, ResultMessage}. */
    synchronized String[] requestHope(String id, JSONObject book) throws Exception {
        if (find(kind(id, "hope"), book.getString("goods_id")) != null) return new String[]{"N", "이미 신청한 도서입니다."};
        request(id, book, LocalDateTime.now());
        return new String[]{"Y", "희망도서 신청이 완료되었습니다."};
    }

    private void request(String id, JSONObject book, LocalDateTime when) throws Exception {
        kind(id, "hope").add(0, new JSONObject().put("goods_id", book.getString("goods_id"))
                .put("regYMD", when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        add(book, "hopecnt", 1);
    }

    private void lend(String id, String goodsId, LocalDate day) throws Exception {
        kind(id, "lent").add(0, loan(goodsId, day));
        add(book(goodsId), "lentCNT", 1);
    }

    private JSONObject loan(String goodsId, LocalDate day) throws Exception {
        return new JSONObject().put("goods_id", goodsId).put("lendingidx", String.valueOf(++lendingIdx))
                .put("lending_date", day.toString()).put("lending_expired_date", day.plusDays(LOAN_DAYS).toString())
                .put("extending_count", 0);
    }

    private List<JSONObject> kind(String id, String kind) {
        return loans.computeIfAbsent(id + "/" + kind, k -> new ArrayList<>());
    }

    private static JSONObject find(List<JSONObject> records, String goodsId) {
        for (JSONObject record : records) {
            if (record.optString("goods_id").equals(goodsId)) return record;
        }
        return null;
    }

    private static int count(JSONObject book, String field) {
        return Integer.parseInt(book.optString(field, "0"));
    }

    private static void add(JSONObject book, String field, int n) throws Exception {
        book.put(field, String.valueOf(Math.max(0, count(book, field) + n)));
    }

    private static List<JSONObject> rows(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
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
