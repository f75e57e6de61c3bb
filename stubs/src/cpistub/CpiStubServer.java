// Stand-in (working replacement) of the CPI server for local runs and tests. It answers the
// sign-in calls (/api/Token/...), the business calls (/api/<Table>/Get/, CpiEnquiry/Create,
// CpiResult/Update, CpiSurvey/Create) and the notify call (/api/SdaNotify/Get) the app makes,
// from seed data held in memory (see CpiStubStore). Not a real sign-in service.
package cpistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP front of the CPI stand-in; listens on 127.0.0.1 only. */
public class CpiStubServer {

    /** The 21 tables the app syncs, plus the other tables the stand-in knows (empty when not seeded). */
    private static final Set<String> KNOWN_TABLES = new HashSet<>(Arrays.asList(
            "CpiArea", "CpiEmonth", "CpiEmonthStt", "CpiEnquiry", "CpiEnquiryStt", "CpiItem",
            "CpiItemEmonth", "CpiItemProvince", "CpiObservion", "CpiPeriod", "CpiPeriodStt",
            "CpiPeriodType", "CpiPlace", "CpiProvince", "CpiRequest", "CpiResult", "CpiUnit",
            "CpiUnitConvert", "CpiUnitObservation", "CpiUserPlace", "CpiUserProvince",
            "CpiPlaceGroup", "CpiMessage", "CpiSurvey", "SdaNotify"));

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int requestedPort;
    private final CpiStubStore store;
    /** Sessions by token code and by renew code. */
    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final Map<String, Session> byRenew = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private boolean log;

    private static final class Session {
        final String loginName;
        final String userName;
        final String tokenCode = randomCode();
        final String renewCode = randomCode();
        volatile boolean expired;

        Session(String loginName, String userName) {
            this.loginName = loginName;
            this.userName = userName;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("TokenCode", tokenCode);
            o.addProperty("RenewCode", renewCode);
            o.addProperty("LoginName", loginName);
            o.addProperty("UserName", userName);
            return o;
        }
    }

    /** port 0 = any free port; dataFile = seed JSON ({"Table":[rows]}), read once here. */
    public CpiStubServer(int port, File dataFile) {
        this.requestedPort = port;
        this.store = new CpiStubStore(dataFile);
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start CPI stub on port " + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cpi-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Copies of the rows currently stored in a table (seed data plus uploads). */
    public List<JsonObject> rows(String table) {
        return store.rows(table);
    }

    /**
     * Makes every issued token fail GetAuthenticated and business calls until its session is
     * renewed with its RenewCode (lets tests walk the app's renew path).
     */
    public void expireTokens() {
        for (Session s : byToken.values()) {
            s.expired = true;
        }
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String[] parts = path.replaceAll("/+$", "").split("/");
            if (log) {
                System.out.println(method + " " + ex.getRequestURI());
            }
            // parts: "", "api", <Table>, <Action>
            if (parts.length != 4 || !parts[0].isEmpty() || !"api".equals(parts[1])) {
                send(ex, 404, refusal("Không tìm thấy: " + path));
                return;
            }
            String table = parts[2];
            String action = parts[3];
            if ("Token".equals(table)) {
                handleToken(ex, method, action);
                return;
            }
            boolean get = "GET".equals(method) && "Get".equals(action)
                    && !"User".equals(table) && (KNOWN_TABLES.contains(table) || store.hasTable(table));
            boolean post = "POST".equals(method) && (("CpiEnquiry".equals(table) && "Create".equals(action))
                    || ("CpiResult".equals(table) && "Update".equals(action))
                    || ("CpiSurvey".equals(table) && "Create".equals(action)));
            if (!get && !post) {
                send(ex, 404, refusal("Không tìm thấy: " + method + " " + path));
                return;
            }
            Session session = validSession(ex.getRequestHeaders().getFirst("TokenCode"));
            if (session == null) {
                send(ex, 200, refusal("Phiên làm việc đã hết hiệu lực"));
                return;
            }
            if (get) {
                JsonObject param = decodeParam(ex.getRequestURI().getRawQuery());
                if (param == null) {
                    send(ex, 200, refusal("Tham số không hợp lệ"));
                    return;
                }
                JsonArray rows = store.query(table, object(param.get("ApiData")), object(param.get("CommonParam")));
                send(ex, 200, success(rows));
                return;
            }
            JsonObject body = parseLenient(readBody(ex));
            JsonObject data = body == null ? null : object(body.get("ApiData"));
            if (data == null) {
                send(ex, 200, refusal("Thiếu dữ liệu ApiData"));
                return;
            }
            JsonObject stored;
            if ("CpiEnquiry".equals(table)) {
                stored = store.createEnquiry(data, session.loginName);
                send(ex, 200, stored != null ? success(stored) : refusal("Phiếu điều tra thiếu MOBILE_CODE"));
            } else if ("CpiResult".equals(table)) {
                stored = store.updateResult(data);
                send(ex, 200, stored != null ? success(stored) : refusal("Không tìm thấy kết quả điều tra"));
            } else {
                data.remove("ID");
                send(ex, 200, success(store.insert("CpiSurvey", data, session.loginName)));
            }
        } catch (RuntimeException e) {
            send(ex, 500, refusal("Lỗi máy chủ: " + e));
        }
    }

    private void handleToken(HttpExchange ex, String method, String action) throws IOException {
        String tokenHeader = ex.getRequestHeaders().getFirst("TokenCode");
        if ("GET".equals(method) && "Login".equals(action)) {
            String[] credential = basicCredential(ex.getRequestHeaders().getFirst("Authorization"));
            JsonObject user = credential == null ? null : store.findUser(credential[1]);
            if (user == null || !user.has("PASSWORD") || !user.get("PASSWORD").getAsString().equals(credential[2])) {
                send(ex, 200, refusal("Sai tên đăng nhập hoặc mật khẩu"));
                return;
            }
            if (user.has("IS_ACTIVE") && CpiStubStore.longOr(user.get("IS_ACTIVE"), 1L) == 0L) {
                send(ex, 200, refusal("Tài khoản đã bị khóa"));
                return;
            }
            String userName = user.has("USERNAME") && !user.get("USERNAME").isJsonNull()
                    ? user.get("USERNAME").getAsString() : credential[1];
            Session s = new Session(credential[1], userName);
            byToken.put(s.tokenCode, s);
            byRenew.put(s.renewCode, s);
            send(ex, 200, success(s.toJson()));
        } else if ("GET".equals(method) && "GetAuthenticated".equals(action)) {
            Session s = validSession(tokenHeader);
            send(ex, 200, s != null ? success(s.toJson()) : refusal("Phiên làm việc đã hết hiệu lực"));
        } else if ("GET".equals(method) && "Renew".equals(action)) {
            String renew = ex.getRequestHeaders().getFirst("RenewCode");
            Session s = renew == null ? null : byRenew.get(renew);
            if (s == null) {
                send(ex, 200, refusal("Mã gia hạn không hợp lệ"));
                return;
            }
            s.expired = false; // the app keeps its old token after a renew
            send(ex, 200, success(s.toJson()));
        } else if ("POST".equals(method) && "ChangePassword".equals(action)) {
            readBody(ex);
            Session s = validSession(tokenHeader);
            if (s == null) {
                send(ex, 200, refusal("Phiên làm việc đã hết hiệu lực"));
                return;
            }
            String decoded = decodeBase64(ex.getRequestHeaders().getFirst("Password"));
            int colon = decoded == null ? -1 : decoded.indexOf(':');
            if (colon < 0) {
                send(ex, 200, refusal("Thiếu thông tin mật khẩu"));
                return;
            }
            String oldPassword = decoded.substring(0, colon);
            String newPassword = decoded.substring(colon + 1);
            JsonObject user = store.findUser(s.loginName);
            if (user == null || !user.has("PASSWORD") || !user.get("PASSWORD").getAsString().equals(oldPassword)) {
                send(ex, 200, refusal("Mật khẩu cũ không đúng"));
                return;
            }
            if (newPassword.isEmpty()) {
                send(ex, 200, refusal("Mật khẩu mới không hợp lệ"));
                return;
            }
            store.setPassword(s.loginName, newPassword);
            JsonObject answer = envelope(true, new JsonPrimitive(true));
            send(ex, 200, answer);
        } else {
            send(ex, 404, refusal("Không tìm thấy: " + method + " /api/Token/" + action));
        }
    }

    private Session validSession(String tokenCode) {
        Session s = tokenCode == null ? null : byToken.get(tokenCode);
        return s == null || s.expired ? null : s;
    }

    // ------------------------------------------------------------------ decoding

    /** "Basic base64(DTG:login:password)" -> {appCode, login, password}, or null. */
    private static String[] basicCredential(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded = decodeBase64(header.substring(6).trim());
        String[] parts = decoded == null ? null : decoded.split(":", 3);
        return parts != null && parts.length == 3 ? parts : null;
    }

    private static String decodeBase64(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(value.trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** ?param=<url-encoded base64 of single-quoted JSON>; no param = empty object; bad param = null. */
    private static JsonObject decodeParam(String rawQuery) {
        if (rawQuery == null) {
            return new JsonObject();
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("param=")) {
                String value = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                return parseLenient(decodeBase64(value));
            }
        }
        return new JsonObject();
    }

    private static JsonObject parseLenient(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement e = new JsonParser().parse(reader);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ answers

    private static JsonObject envelope(boolean ok, JsonElement data, String... messages) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", ok);
        o.add("Data", data == null ? JsonNull.INSTANCE : data);
        JsonObject param = new JsonObject();
        JsonArray list = new JsonArray();
        for (String m : messages) {
            list.add(new JsonPrimitive(m));
        }
        param.add("Messages", list);
        o.add("Param", param);
        return o;
    }

    private static JsonObject success(JsonElement data) {
        return envelope(true, data);
    }

    private static JsonObject refusal(String message) {
        return envelope(false, null, message);
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String randomCode() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** args[0] port (default 8080), args[1] data file (default stubs/cpi-data.json). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/cpi-data.json");
        CpiStubServer stub = new CpiStubServer(port, data);
        stub.log = true;
        stub.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("CPI stub server: " + stub.getBaseUrl());
        new CountDownLatch(1).await();
    }
}
