// Stand-in of the app's back-end ("middleware"): a small working replacement on the JDK's HTTP server.
// It answers the app's JSON POSTs under <prefix> = http://127.0.0.1:PORT/api from catalog.json and the
// request (sessions by cookie, follow-me markers and notification keys kept in memory), and GETs on the
// image, stream and page URLs it hands out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MiddlewareServer {

    static final String COOKIE = "MWSESSION";

    final HttpServer mServer;
    final String mOrigin;
    final Catalog mCatalog;
    final Map<String, String> mSessions = new HashMap<>();          // token -> user mail
    final Map<String, String> mNewestSession = new HashMap<>();     // user mail -> newest token
    final Map<String, LinkedHashMap<String, JsonObject>> mMarkers = new HashMap<>(); // mail -> product -> marker
    final Set<String> mNotificationKeys = new HashSet<>();

    private MiddlewareServer(HttpServer server) {
        mServer = server;
        mOrigin = "http://127.0.0.1:" + server.getAddress().getPort();
        mCatalog = new Catalog(mOrigin);
        for (JsonElement e : mCatalog.mData.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("Markers")) for (Map.Entry<String, JsonElement> m : u.getAsJsonObject("Markers").entrySet())
                mark(Catalog.s(u, "Email"), m.getKey(), m.getValue().getAsInt());
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static MiddlewareServer start(int port) throws IOException {
        return new MiddlewareServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** The address the app takes as Global.setPrefix / the "mwLink" extra. */
    public String prefix() {
        return mOrigin + "/api";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Follow-me markers kept for a user: product id -> marked seconds, oldest first. */
    public synchronized Map<String, Integer> followMeMarkers(String mail) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> m : mMarkers.getOrDefault(mail, new LinkedHashMap<>()).entrySet())
            out.put(m.getKey(), m.getValue().get("MarkedTimeInSeconds").getAsInt());
        return out;
    }

    public synchronized Set<String> notificationKeys() {
        return Collections.unmodifiableSet(new HashSet<>(mNotificationKeys));
    }

    /** Open sessions: token -> user mail. */
    public synchronized Map<String, String> sessions() {
        return Collections.unmodifiableMap(new HashMap<>(mSessions));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).prefix());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("GET")) {
                if (path.endsWith(".png")) send(ex, 200, "image/png", Catalog.png(path));
                else if (path.startsWith("/media/")) send(ex, 200, path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : "text/plain", ((path.endsWith(".m3u8") ? "#EXTM3U\n" : "") + "# stand-in stream " + path + "\n").getBytes());
                else send(ex, 200, "text/html; charset=utf-8", mCatalog.page(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject q = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            int api = path.indexOf("/api/");
            JsonObject r = api < 0 ? null : route(path.substring(api + 4), q, token(ex), ex);
            if (r == null) send(ex, 404, "text/plain", ("no route " + path).getBytes());
            else send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String route, JsonObject q, String token, HttpExchange ex) throws Exception {
        String mail = mSessions.get(token);
        Map<String, JsonObject> marks = mail == null ? Map.of() : mMarkers.getOrDefault(mail, new LinkedHashMap<>());
        switch (route) {
            case "/init":
                return mCatalog.init(q);
            case "/Categories":
                return ok("Categories", mCatalog.tree(mail == null ? null : mCatalog.user(mail)));
            case "/Products":
                return page(mCatalog.productsIn(str(q, "categoryId"), marks), q, marks);
            case "/Channels": {
                JsonArray channels = mCatalog.channelsIn(str(q, "categoryId")), page = new JsonArray();
                // Paged when pageId is asked (the category page), whole otherwise (the home row).
                int size = q.has("pageSize") ? q.get("pageSize").getAsInt() : channels.size();
                int from = q.has("pageId") ? (q.get("pageId").getAsInt() - 1) * size : 0;
                for (int i = from; i < Math.min(channels.size(), from + size); i++) page.add(channels.get(i));
                return page.isEmpty() ? noMore() : ok("Channels", page);
            }
            case "/ProductById": {
                JsonObject p = mCatalog.mProducts.get(str(q, "productId"));
                if (p == null) return error("MWERR2002", "Hata", "İçerik bulunamadı.");
                JsonObject r = mCatalog.render(p, marks);
                JsonArray recs = new JsonArray();
                for (JsonObject rec : mCatalog.recommended(str(q, "productId"))) if (recs.size() < 20) recs.add(mCatalog.render(rec, marks));
                r.add("RecommendedProducts", recs);
                JsonArray a = new JsonArray();
                a.add(r);
                return ok("Products", a);
            }
            case "/RecommendedProducts":
                return page(mCatalog.recommended(str(q, "productId")), q, marks);
            case "/SubProducts":
                return page(mCatalog.episodes(str(q, "parentProductId")), q, marks);
            case "/ProductSearch":
                return page(mCatalog.search(str(q, "categoryId"), str(q, "keyword")), q, marks);
            case "/TvGuide": {
                JsonObject g = mCatalog.guide(str(q, "ChannelNumber"), str(q, "Date"));
                if (g == null) return noMore();
                JsonArray a = new JsonArray();
                a.add(g);
                return ok("BChannels", a);
            }
            case "/login": {
                JsonObject u = mCatalog.user(str(q, "Email"));
                if (u == null || !Catalog.s(u, "Password").equals(str(q, "Password")))
                    return error("MWERR1001", "Giriş Başarısız", "E-posta adresi veya şifre hatalı.");
                String t = UUID.randomUUID().toString().replace("-", "");
                mSessions.put(t, Catalog.s(u, "Email"));
                mNewestSession.put(Catalog.s(u, "Email"), t);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + t + "; Path=/");
                // The user's data sits in the envelope itself: LoginActivity maps the whole reply onto UserData.
                JsonObject r = ok(null, null);
                r.addProperty("Token", t);
                r.addProperty("OctoshapeUniqueID", Catalog.s(u, "OctoshapeUniqueID"));
                r.addProperty("Email", Catalog.s(u, "Email"));
                r.addProperty("Name", Catalog.s(u, "Name"));
                return r;
            }
            case "/logout":
                mSessions.remove(token);
                return ok(null, null);
            case "/Notification/Register":
                mNotificationKeys.add(str(q, "ComunicationKey"));
                return ok(null, null);
            case "/Notification/Unregister":
                mNotificationKeys.remove(str(q, "ComunicationKey"));
                return ok(null, null);
            case "/cache/GetServerLink": {
                JsonObject servers = mCatalog.mData.getAsJsonObject("Servers");
                if (!servers.has(str(q, "server"))) return error("MWERR2004", "Hata", "Sunucu bulunamadı.");
                JsonObject r = ok(null, null);
                r.addProperty("ServerLink", mOrigin + Catalog.s(servers, str(q, "server")));
                return r;
            }
        }
        // The rest needs a logged-in session.
        boolean known = route.equals("/GetRelease") || route.equals("/CreateOctoTicket") || route.equals("/FollowMe/Create")
                || route.equals("/CheckMultiLogin");
        if (!known) return null;
        if (mail == null) return error("MWERR1000", "Giriş Gerekli", "Bu işlem için lütfen giriş yapınız.");
        switch (route) {
            case "/GetRelease": {
                String codec = str(q, "codecType");
                JsonObject r = mCatalog.release(str(q, "entityId"), str(q, "releaseId"), codec.isEmpty() ? 0 : Integer.parseInt(codec), token);
                return r != null ? r : error("MWERR2003", "Hata", "Yayın bulunamadı.");
            }
            case "/CreateOctoTicket": {
                String unique = Catalog.s(mCatalog.user(mail), "OctoshapeUniqueID");
                String expire = String.valueOf(System.currentTimeMillis() / 1000 + 4 * 3600);
                byte[] md5 = MessageDigest.getInstance("MD5").digest((str(q, "OctoshapeAuthid") + "|" + str(q, "ReleaseID")
                        + "|" + unique + "|" + expire).getBytes(StandardCharsets.UTF_8));
                JsonObject r = ok(null, null);
                r.addProperty("OctoHash", String.format("%032x", new BigInteger(1, md5)));
                r.addProperty("OctoUnique", unique);
                r.addProperty("OctoHardExpire", expire);
                r.addProperty("ReleaseID", str(q, "ReleaseID"));
                return r;
            }
            case "/FollowMe/Create":
                mark(mail, str(q, "productId"), Integer.parseInt(str(q, "elapsed")));
                return ok(null, null);
            default: // /CheckMultiLogin
                return token.equals(mNewestSession.get(mail)) ? ok(null, null)
                        : error("MWERR3002", "Çoklu Giriş", "Hesabınıza başka bir cihazdan giriş yapıldı. Yayın durduruldu.");
        }
    }

    private void mark(String mail, String productId, int seconds) {
        JsonObject p = mCatalog.mProducts.get(productId), m = new JsonObject();
        m.addProperty("WatchDate", Catalog.FMT.format(Catalog.now()));
        m.addProperty("TotalDuration", p != null && p.has("Duration") ? p.get("Duration").getAsInt() : 0);
        m.addProperty("MarkedTimeInSeconds", seconds);
        LinkedHashMap<String, JsonObject> marks = mMarkers.computeIfAbsent(mail, k -> new LinkedHashMap<>());
        marks.remove(productId); // the newest marker goes last
        marks.put(productId, m);
    }

    /** One page (pageId from 1) of the list; past the last page MWERR2001. */
    private JsonObject page(List<JsonObject> all, JsonObject q, Map<String, JsonObject> marks) {
        int size = q.has("pageSize") ? q.get("pageSize").getAsInt() : 20, from = ((q.has("pageId") ? q.get("pageId").getAsInt() : 1) - 1) * size;
        if (from >= all.size()) return noMore();
        JsonArray a = new JsonArray();
        for (JsonObject p : all.subList(from, Math.min(all.size(), from + size))) a.add(mCatalog.render(p, marks));
        return ok("Products", a);
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.addProperty("Success", true);
        r.addProperty("StatusCode", 200);
        r.addProperty("ServerTime", Catalog.FMT.format(Catalog.now()));
        if (key != null) r.add(key, value);
        return r;
    }

    static JsonObject error(String code, String title, String message) {
        JsonObject r = new JsonObject(), e = new JsonObject();
        e.addProperty("ErrorCode", code);
        e.addProperty("MessageTitle", title);
        e.addProperty("Message", message);
        r.addProperty("Success", false);
        r.add("Error", e);
        return r;
    }

    private static JsonObject noMore() {
        return error("MWERR2001", "Bilgi", "Gösterilecek başka içerik bulunamadı.");
    }

    private static String str(JsonObject q, String key) {
        return Catalog.s(q, key);
    }

    private static String token(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
        return "";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
