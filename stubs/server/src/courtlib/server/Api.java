/*
 * Stand-in server (see StubServer): the JSON wrapper the app reads,
 * {"Result":{"ResultCode":"Y","ResultMessage":""},"TotalCount":"N","ContentsList":[...]},
 * with keyword filtering and paging by currentCount (1-based page) and pageCount.
 */
package courtlib.server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Api {

    private Api() {
    }

    /** A successful answer with no contents yet. */
    public static JSONObject ok() {
        try {
            JSONObject result = new JSONObject().put("ResultCode", "Y").put("ResultMessage", "");
            return new JSONObject().put("Result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A refused request with the message the app shows. */
    public static Reply fail(String message) {
        try {
            JSONObject result = new JSONObject().put("ResultCode", "N").put("ResultMessage", message);
            return Reply.json(new JSONObject().put("Result", result));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One record as ContentsDetail. */
    public static Reply detail(JSONObject record) throws Exception {
        return Reply.json(ok().put("ContentsDetail", record));
    }

    /** The page of matches that the request asks for, with TotalCount of all matches. */
    public static Reply page(Request request, JSONArray matches) throws Exception {
        return page(request, matches, "ContentsList");
    }

    public static Reply page(Request request, JSONArray matches, String listKey) throws Exception {
        int page = Math.max(1, request.number("currentCount", 1));
        int size = Math.max(1, request.number("pageCount", 10));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(matches.length(), page * size); i++) {
            rows.put(matches.get(i));
        }
        return Reply.json(ok().put("TotalCount", String.valueOf(matches.length())).put(listKey, rows));
    }

    /** The matches with RowNumber 1, 2, ... in list order, as the lists show them. */
    public static JSONArray numbered(JSONArray matches) throws Exception {
        for (int i = 0; i < matches.length(); i++) {
            matches.getJSONObject(i).put("RowNumber", String.valueOf(i + 1));
        }
        return matches;
    }

    /** The records whose given fields contain the keyword (all records for an empty keyword). */
    public static JSONArray filter(JSONArray records, String keyword, String... fields) throws Exception {
        JSONArray out = new JSONArray();
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (key.isEmpty() || contains(record, key, fields)) out.put(record);
        }
        return out;
    }

    private static boolean contains(JSONObject record, String key, String[] fields) {
        for (String field : fields) {
            if (record.optString(field).toLowerCase().contains(key)) return true;
        }
        return false;
    }

    /** The records whose field equals the value (all records for an empty value). */
    public static JSONArray where(JSONArray records, String field, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (value == null || value.isEmpty() || value.equals(record.optString(field))) out.put(record);
        }
        return out;
    }

    /** The record whose field equals the value, or null. */
    public static JSONObject find(JSONArray records, String field, String value) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.optString(field).equals(value)) return record;
        }
        return null;
    }
}
