// Stand-in (working replacement) of the CPI server for local runs and tests: the in-memory data
// store behind CpiStubServer. It is loaded once from the seed JSON file; uploads change only the
// in-memory copy, the file is never written. As a database would, it answers each row with every
// column of its table (listed under "Columns" in that file), null where the row has none.
package cpistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tables of JSON rows (table name -> rows), with the query and upload logic of the stand-in. */
public class CpiStubStore {

    private static final DateTimeFormatter CPI_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** Column names by table ("Columns" in the seed file). */
    private JsonObject columns = new JsonObject();

    /** Loads the seed file ({"Columns":{"Table":[names...]}, "Table":[rows...], ...}); a null file gives empty tables. */
    public CpiStubStore(File dataFile) {
        if (dataFile == null) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setLenient(true);
            JsonObject root = new JsonParser().parse(jsonReader).getAsJsonObject();
            if (root.has("Columns")) {
                columns = root.remove("Columns").getAsJsonObject();
            }
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                if (table.getValue().isJsonArray()) {
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        if (row.isJsonObject()) {
                            rows.add(row.getAsJsonObject());
                        }
                    }
                }
                tables.put(table.getKey(), rows);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read CPI stub data file " + dataFile, e);
        }
    }

    // ------------------------------------------------------------------ reading

    public synchronized boolean hasTable(String table) {
        return tables.containsKey(table);
    }

    /** Copies of the rows stored in a table (empty list when the table does not exist). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject row : table(table)) {
            copy.add(copy(row));
        }
        return copy;
    }

    /**
     * Filters, orders and pages a table.
     * Filters: X_IDS / IDS (list, may contain null) match field X_ID / ID; X_FROM__GREATER means
     * X &gt; value; X_FROM means X &gt;= value; X_TO means X &lt;= value; any other scalar means
     * equality. ORDER_FIELD / ORDER_DIRECTION choose the order (default MODIFY_TIME DESC, ties by
     * ID DESC). CommonParam Start / Limit page the result (Limit missing or &lt;= 0: no limit).
     */
    public synchronized JsonArray query(String table, JsonObject apiData, JsonObject commonParam) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (matches(row, apiData)) {
                hits.add(row);
            }
        }
        String orderField = "MODIFY_TIME";
        boolean desc = true;
        if (apiData != null && isScalar(apiData.get("ORDER_FIELD"))) {
            orderField = apiData.get("ORDER_FIELD").getAsString();
            desc = isScalar(apiData.get("ORDER_DIRECTION"))
                    && "DESC".equalsIgnoreCase(apiData.get("ORDER_DIRECTION").getAsString());
        }
        final String field = orderField;
        final int sign = desc ? -1 : 1;
        hits.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = compareNullsLast(a.get(field), b.get(field), sign);
                return c != 0 ? c : compareNullsLast(a.get("ID"), b.get("ID"), sign);
            }
        });
        long start = commonParam != null ? longOr(commonParam.get("Start"), 0L) : 0L;
        long limit = commonParam != null ? longOr(commonParam.get("Limit"), 0L) : 0L;
        JsonArray out = new JsonArray();
        for (long i = Math.max(0L, start); i < hits.size() && (limit <= 0 || i < start + limit); i++) {
            out.add(full(table, hits.get((int) i)));
        }
        return out;
    }

    // ------------------------------------------------------------------ users

    /** The User row with exactly this LOGINNAME, or null (a copy). */
    public synchronized JsonObject findUser(String loginName) {
        JsonObject user = userRow(loginName);
        return user == null ? null : copy(user);
    }

    public synchronized boolean setPassword(String loginName, String newPassword) {
        JsonObject user = userRow(loginName);
        if (user == null) {
            return false;
        }
        user.addProperty("PASSWORD", newPassword);
        user.addProperty("MODIFY_TIME", nextModifyTime("User"));
        return true;
    }

    private JsonObject userRow(String loginName) {
        for (JsonObject row : table("User")) {
            if (isScalar(row.get("LOGINNAME")) && row.get("LOGINNAME").getAsString().equals(loginName)) {
                return row;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ uploads

    /**
     * Stores an uploaded enquiry (with CPI_RESULT_LIST) and its results. An enquiry with the same
     * MOBILE_CODE is updated instead of duplicated; results are matched by MOBILE_CODE too.
     * Returns the stored enquiry with CPI_RESULT_LIST = all its stored results.
     */
    public synchronized JsonObject createEnquiry(JsonObject posted, String login) {
        JsonObject enquiry = copy(posted);
        JsonElement list = enquiry.remove("CPI_RESULT_LIST");
        if (!isScalar(enquiry.get("MOBILE_CODE")) || enquiry.get("MOBILE_CODE").getAsString().isEmpty()) {
            return null;
        }
        String mobileCode = enquiry.get("MOBILE_CODE").getAsString();
        List<JsonObject> enquiries = table("CpiEnquiry");
        JsonObject old = findBy(enquiries, "MOBILE_CODE", mobileCode);
        long id = old != null ? longOr(old.get("ID"), nextId("CpiEnquiry")) : nextId("CpiEnquiry");
        enquiry.addProperty("ID", id);
        String code = old != null && isScalar(old.get("ENQUIRY_CODE")) ? old.get("ENQUIRY_CODE").getAsString() : "";
        enquiry.addProperty("ENQUIRY_CODE", code.isEmpty() ? String.format("PDT%06d", id) : code);
        defaultValue(enquiry, "CREATOR", login);
        defaultValue(enquiry, "CREATE_TIME", now());
        defaultValue(enquiry, "IS_ACTIVE", 1L);
        defaultValue(enquiry, "IS_TEMPORARY", 0L);
        enquiry.addProperty("MODIFY_TIME", nextModifyTime("CpiEnquiry"));
        replaceOrAdd(enquiries, old, enquiry);

        List<JsonObject> results = table("CpiResult");
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject result = copy(element.getAsJsonObject());
                JsonObject oldResult = isScalar(result.get("MOBILE_CODE"))
                        ? findBy(results, "MOBILE_CODE", result.get("MOBILE_CODE").getAsString()) : null;
                long resultId = oldResult != null ? longOr(oldResult.get("ID"), nextId("CpiResult")) : nextId("CpiResult");
                result.addProperty("ID", resultId);
                defaultValue(result, "MOBILE_CODE", mobileCode + "-" + resultId);
                result.addProperty("ENQUIRY_ID", id);
                defaultValue(result, "ENQUIRY_MOBILE_CODE", mobileCode);
                defaultValue(result, "IS_ACTIVE", 1L);
                result.addProperty("MODIFY_TIME", nextModifyTime("CpiResult"));
                replaceOrAdd(results, oldResult, result);
            }
        }

        JsonObject answer = full("CpiEnquiry", enquiry);
        JsonArray stored = new JsonArray();
        for (JsonObject result : results) {
            if (longOr(result.get("ENQUIRY_ID"), -1L) == id) {
                stored.add(full("CpiResult", result));
            }
        }
        answer.add("CPI_RESULT_LIST", stored);
        return answer;
    }

    /**
     * Replaces a stored result (found by MOBILE_CODE, else by ID) with the posted fields, keeping
     * its ID and ENQUIRY_ID and giving it a new MODIFY_TIME. Returns the stored row, or null when
     * the result is unknown.
     */
    public synchronized JsonObject updateResult(JsonObject posted) {
        List<JsonObject> results = table("CpiResult");
        JsonObject old = null;
        if (isScalar(posted.get("MOBILE_CODE"))) {
            old = findBy(results, "MOBILE_CODE", posted.get("MOBILE_CODE").getAsString());
        }
        if (old == null && number(posted.get("ID")) != null) {
            for (JsonObject row : results) {
                if (longOr(row.get("ID"), -1L) == longOr(posted.get("ID"), -2L)) {
                    old = row;
                }
            }
        }
        if (old == null) {
            return null;
        }
        JsonObject result = copy(posted);
        result.add("ID", old.get("ID"));
        if (old.has("ENQUIRY_ID") && !old.get("ENQUIRY_ID").isJsonNull()) {
            result.add("ENQUIRY_ID", old.get("ENQUIRY_ID"));
        }
        defaultValue(result, "MOBILE_CODE", old.get("MOBILE_CODE"));
        defaultValue(result, "ENQUIRY_MOBILE_CODE", old.get("ENQUIRY_MOBILE_CODE"));
        defaultValue(result, "IS_ACTIVE", old.has("IS_ACTIVE") ? old.get("IS_ACTIVE") : new JsonPrimitive(1L));
        result.addProperty("MODIFY_TIME", nextModifyTime("CpiResult"));
        replaceOrAdd(results, old, result);
        return full("CpiResult", result);
    }

    /** Inserts a new row with a new ID, MODIFY_TIME, IS_ACTIVE and CREATE_TIME; returns it. */
    public synchronized JsonObject insert(String table, JsonObject posted, String creator) {
        JsonObject row = copy(posted);
        row.addProperty("ID", nextId(table));
        defaultValue(row, "CREATOR", creator);
        defaultValue(row, "CREATE_TIME", now());
        defaultValue(row, "IS_ACTIVE", 1L);
        row.addProperty("MODIFY_TIME", nextModifyTime(table));
        table(table).add(row);
        return full(table, row);
    }

    // ------------------------------------------------------------------ helpers

    private List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A copy of the row with every column of its table, null where the row has none. */
    private JsonObject full(String table, JsonObject row) {
        JsonObject out = copy(row);
        if (columns.has(table)) {
            for (JsonElement column : columns.getAsJsonArray(table)) {
                if (!out.has(column.getAsString())) {
                    out.add(column.getAsString(), JsonNull.INSTANCE);
                }
            }
        }
        return out;
    }

    private static void replaceOrAdd(List<JsonObject> rows, JsonObject old, JsonObject row) {
        int index = old == null ? -1 : rows.indexOf(old);
        if (index >= 0) {
            rows.set(index, row);
        } else {
            rows.add(row);
        }
    }

    private static JsonObject findBy(List<JsonObject> rows, String field, String value) {
        for (JsonObject row : rows) {
            if (isScalar(row.get(field)) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    private long nextId(String table) {
        long max = 0L;
        for (JsonObject row : table(table)) {
            max = Math.max(max, longOr(row.get("ID"), 0L));
        }
        return max + 1;
    }

    /** Now as yyyyMMddHHmmss, but always above every MODIFY_TIME already in the table. */
    private long nextModifyTime(String table) {
        long max = 0L;
        for (JsonObject row : table(table)) {
            max = Math.max(max, longOr(row.get("MODIFY_TIME"), 0L));
        }
        return Math.max(now(), max + 1);
    }

    static long now() {
        return Long.parseLong(LocalDateTime.now().format(CPI_TIME));
    }

    private static void defaultValue(JsonObject row, String field, Object value) {
        if (value == null || (row.has(field) && !row.get(field).isJsonNull())) {
            return;
        }
        if (value instanceof JsonElement) {
            row.add(field, (JsonElement) value);
        } else if (value instanceof Number) {
            row.addProperty(field, (Number) value);
        } else {
            row.addProperty(field, value.toString());
        }
    }

    private static boolean matches(JsonObject row, JsonObject apiData) {
        if (apiData == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> filter : apiData.entrySet()) {
            String key = filter.getKey();
            JsonElement value = filter.getValue();
            if (value == null || value.isJsonNull() || key.startsWith("ORDER_")) {
                continue;
            }
            if (value.isJsonArray()) {
                String field = key.equals("IDS") ? "ID" : key.endsWith("S") ? key.substring(0, key.length() - 1) : key;
                boolean any = false;
                for (JsonElement wanted : value.getAsJsonArray()) {
                    if (!wanted.isJsonNull() && Integer.valueOf(0).equals(compare(row.get(field), wanted))) {
                        any = true;
                        break;
                    }
                }
                if (!any) {
                    return false;
                }
            } else if (value.isJsonPrimitive()) {
                if (key.endsWith("_FROM__GREATER")) {
                    Integer c = compare(row.get(strip(key, "_FROM__GREATER")), value);
                    if (c == null || c <= 0) {
                        return false;
                    }
                } else if (key.endsWith("_FROM")) {
                    Integer c = compare(row.get(strip(key, "_FROM")), value);
                    if (c == null || c < 0) {
                        return false;
                    }
                } else if (key.endsWith("_TO")) {
                    Integer c = compare(row.get(strip(key, "_TO")), value);
                    if (c == null || c > 0) {
                        return false;
                    }
                } else if (!Integer.valueOf(0).equals(compare(row.get(key), value))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String strip(String key, String suffix) {
        return key.substring(0, key.length() - suffix.length());
    }

    /** Numeric comparison when both are numbers (or numeric strings), else string; null if either is missing. */
    private static Integer compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || a.isJsonNull() || b.isJsonNull() || !a.isJsonPrimitive() || !b.isJsonPrimitive()) {
            return null;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    private static int compareNullsLast(JsonElement a, JsonElement b, int sign) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : aNull ? 1 : -1;
        }
        Integer c = compare(a, b);
        return c == null ? 0 : sign * c;
    }

    private static BigDecimal number(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return null;
        }
        try {
            return new BigDecimal(p.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static long longOr(JsonElement e, long fallback) {
        BigDecimal n = number(e);
        return n == null ? fallback : n.longValue();
    }

    private static boolean isScalar(JsonElement e) {
        return e != null && e.isJsonPrimitive();
    }

    /** Deep copy (Gson 2.3.1 has no public deepCopy); numbers keep their exact text. */
    static JsonObject copy(JsonObject o) {
        JsonReader reader = new JsonReader(new StringReader(o.toString()));
        reader.setLenient(true);
        return new JsonParser().parse(reader).getAsJsonObject();
    }
}
