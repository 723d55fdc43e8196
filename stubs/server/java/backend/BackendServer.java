// Stand-in for the app's back-end server: HTTP plumbing, routing by the app's exact paths, uploads.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings (system property, else environment variable): backend.port / BACKEND_PORT (8080; 0 =
 * a free port), backend.uploads / BACKEND_UPLOADS (folder for uploaded pictures; a temp dir),
 * backend.news / BACKEND_NEWS (news data file; stubs/server/news.json), backend.latestVersionCode
 * / BACKEND_LATEST_VERSION_CODE (read on each version check; 1), backend.chat.config /
 * BACKEND_CHAT_CONFIG (the chat server's config for prosodyctl; chat-server/prosody.cfg.lua) and
 * backend.chat.host / BACKEND_CHAT_HOST (the chat accounts' domain; localhost).
 */
public class BackendServer {

    /** What a request with a missing or stale token gets, as the calling screen reads it. */
    enum Auth { NONE, RSVP, FLAT, FLAT0, CONN0, HTTP }

    interface Handler {
        Object handle(Call call) throws IOException;
    }

    static class Call {
        JsonObject body;
        Store.User user;
        String token;
        String base;
        Map<String, List<byte[]>> parts = new HashMap<>();
    }

    static final String FILES = "/prop/ppic/files/";
    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Auth> auths = new HashMap<>();
    private final Store store;

    BackendServer(Store store) {
        this.store = store;
        Store s = store;
        // Users
        route("/prop/user/user_validate", Auth.NONE, s::checkUsername);
        route("/prop/user/user_numcheck_post", Auth.NONE, s::signUpOtp);
        route("/prop/user/user_register_post", Auth.NONE, s::signUp);
        route("/prop/user/user_login_post", Auth.NONE, s::login);
        route("/prop/user/user_logout", Auth.NONE, s::logout);
        route("/prop/user/user_passreset_post", Auth.NONE, s::forgotPasswordOtp);
        route("/prop/user/user_pass_confirm", Auth.NONE, s::newPasswordSms);
        route("/prop/user/user_passchange_post", Auth.RSVP, s::changePassword);
        route("/prop/user/user_profileup_post", Auth.RSVP, s::updateProfile);
        route("/prop/ppic/userPic", Auth.NONE, s::profilePicture);
        route("/prop/broker", Auth.NONE, s::versionCode);
        // Properties
        route("/prop/property/add_new", Auth.FLAT, s::addProperty);
        route("/prop/user/fetchProperties", Auth.HTTP, s::fetchProperties);
        route("/prop/property/status", Auth.FLAT, s::propertyStatus);
        route("/prop/ppic/propertyPic", Auth.NONE, s::propertyPhoto);
        // Customers and appointments
        route("/prop/broker/addCustomer", Auth.FLAT, s::addCustomer);
        route("/prop/user/fetchCustomers2", Auth.HTTP, s::fetchCustomers);
        route("/prop/broker/closeCustomer", Auth.FLAT, s::closeCustomer);
        route("/prop/user/fetchClosedCustomers", Auth.HTTP, s::fetchClosedCustomers);
        route("/prop/broker/sharecustomer", Auth.RSVP, s::shareCustomer);
        route("/prop/broker/addAppointment", Auth.FLAT0, s::addAppointment);
        route("/prop/user/fetch_appointments", Auth.HTTP, s::fetchAppointments);
        route("/api/broker_search/update_appointment", Auth.HTTP, s::appointmentStatus);
        // Broker network
        route("/prop/broker/fetch_brokers", Auth.HTTP, s::searchBrokers);
        route("/prop/broker/send_req", Auth.RSVP, s::connectRequest);
        route("/prop/broker/send_req2", Auth.RSVP, s::resendRequest);
        route("/prop/broker/connectStatus", Auth.RSVP, s::connectStatus);
        route("/prop/broker/disconnectBroker", Auth.RSVP, s::disconnect);
        route("/prop/broker/connections", Auth.CONN0, s::connections);
        route("/prop/broker/broker_profile", Auth.HTTP, s::brokerProfile);
        route("/prop/broker/sharedDetails", Auth.HTTP, s::sharedPropertyDetails);
        route("/prop/broker/shareprop", Auth.RSVP, s::shareProperty);
        // Market feed and news
        route("/prop/broker/insertfeed2", Auth.HTTP, s::postBroadcast);
        route("/prop/broker/feeds2", Auth.RSVP, s::feed);
        route("/prop/broker/filterfeeds", Auth.RSVP, s::feed);
        route("/prop/broker/myshortfeeds", Auth.RSVP, s::shortlistedFeed);
        route("/prop/broker/isShortlist", Auth.HTTP, s::shortlist);
        route("/prop/newsfeed", Auth.RSVP, s::news);
    }

    private void route(String path, Auth auth, Handler handler) {
        routes.put(path, handler);
        auths.put(path, auth);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        String dir = setting("backend.uploads", "BACKEND_UPLOADS", null);
        File uploads = dir != null ? new File(dir) : Files.createTempDirectory("backend-uploads").toFile();
        uploads.mkdirs();
        final BackendServer backend = new BackendServer(new Store(uploads,
                new File(setting("backend.news", "BACKEND_NEWS", "stubs/server/news.json"))));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", backend::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        Store.log("listening on http://127.0.0.1:" + server.getAddress().getPort() + ", uploads in " + uploads);
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(setting("backend.port", "BACKEND_PORT", "8080")));
        Thread.currentThread().join(); // runs until the process is stopped
    }

    static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null) value = System.getenv(env);
        return value != null ? value : fallback;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FILES)) {
                byte[] file = store.file(path.substring(FILES.length()));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        path.endsWith(".png") ? "image/png" : "image/jpeg");
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null || !"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 404, "{\"error\":\"no such call\"}");
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            Call call = new Call();
            String host = ex.getRequestHeaders().getFirst("Host");
            call.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            call.token = ex.getRequestHeaders().getFirst("token");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                call.parts = multipart(raw, type);
                List<byte[]> json = call.parts.get("json");
                call.body = json == null ? new JsonObject() : parse(json.get(0));
            } else {
                call.body = parse(raw);
            }
            Object reply;
            synchronized (store) {
                call.user = store.userByToken(call.token);
                Auth auth = auths.get(path);
                reply = auth != Auth.NONE && call.user == null ? conflict(auth) : handler.handle(call);
            }
            if (reply == null) {
                sendJson(ex, 401, "{\"RSVP\":{\"status\":\"3\"}}");
            } else {
                sendJson(ex, 200, GSON.toJson(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, "{\"error\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    /** The login-conflict reply each screen reads; null becomes HTTP 401. */
    private static JsonElement conflict(Auth auth) {
        switch (auth) {
            case RSVP: return Store.rsvp("status", "3");
            case FLAT: return Store.obj("status", "3");
            case FLAT0: return Store.obj("status", "0");
            case CONN0:
                JsonObject rsvp = Store.obj("comments", "Login conflict");
                rsvp.addProperty("status", 0);
                rsvp.add("data", new com.google.gson.JsonArray());
                return Store.obj("RSVP", rsvp);
            default: return null;
        }
    }

    private static JsonObject parse(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parts of a multipart/form-data body by field name (a name may repeat). */
    static Map<String, List<byte[]>> multipart(byte[] raw, String contentType) {
        Map<String, List<byte[]>> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            int next = indexOf(raw, delim, start);
            if (next < 0 || raw.length - start >= 2 && raw[start] == '-' && raw[start + 1] == '-') break;
            int headersEnd = indexOf(raw, blank, start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // the CRLF before the next delimiter
                int from = headersEnd + blank.length;
                byte[] body = new byte[Math.max(0, end - from)];
                System.arraycopy(raw, from, body, 0, body.length);
                String name = fieldName(headers);
                if (name != null) {
                    if (!parts.containsKey(name)) parts.put(name, new ArrayList<byte[]>());
                    parts.get(name).add(body);
                }
            }
            at = next;
        }
        return parts;
    }

    private static String fieldName(String headers) {
        Matcher m = NAME.matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
