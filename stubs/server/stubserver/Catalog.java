// Stand-in of the app's back-end ("middleware"): the catalogue part. It reads catalog.json and computes
// the replies' objects (category tree, products, channels, guides, releases, pages, images) from it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Loads catalog.json once when constructed and answers every lookup from the in-memory maps.
 * Methods that add fields to what they return (init, tree, render, channelsIn, guide) build a new
 * object or work on a deepCopy, so the loaded data stays the same from one request to the next.
 * productsIn, search, recommended and episodes return the stored product objects themselves, so
 * any change a caller makes to them would show in later replies. Every URL handed out starts with
 * mOrigin.
 */
class Catalog {

    // The app parses these with a literal 'Z' in the device's zone, so times are written in local time
    // (but for the TV guide's, which the app reads as UTC).
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Used for case folding in search, so Turkish rules apply: "I" lower-cases to the dotless "ı"
     * and "İ" to "i".
     */
    static final Locale TR = new Locale("tr");

    /**
     * The parsed catalog.json. init, tree, user and page read it directly.
     */
    final JsonObject mData;
    final String mOrigin;
    /**
     * Every category at any depth, keyed by ID, in the depth-first order that index visits them. A
     * later duplicate ID replaces the earlier object but keeps the earlier position in the map.
     */
    final Map<String, JsonObject> mCategories = new LinkedHashMap<>();
    /**
     * Parent ID of each category. The value is null for the top-level packets.
     */
    final Map<String, String> mParents = new LinkedHashMap<>();
    final Map<String, JsonObject> mProducts = new LinkedHashMap<>();
    /**
     * Products and channels keyed by ID, in file order. A duplicate ID keeps the last object.
     */
    final Map<String, JsonObject> mChannels = new LinkedHashMap<>();

    /**
     * A missing catalog.json makes getResourceAsStream return null, and construction then fails.
     * The same happens if the root is not an object or a top-level array is absent.
     */
    Catalog(String origin) {
        mOrigin = origin;
        mData = JsonParser.parseReader(new InputStreamReader(Catalog.class.getResourceAsStream("/catalog.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Packets are the root categories. index walks each one's SubCategories recursively.
        for (JsonElement e : mData.getAsJsonArray("Packets")) index(e.getAsJsonObject(), null);
        for (JsonElement e : mData.getAsJsonArray("Products")) mProducts.put(s(e.getAsJsonObject(), "ID"), e.getAsJsonObject());
        for (JsonElement e : mData.getAsJsonArray("Channels")) mChannels.put(s(e.getAsJsonObject(), "ID"), e.getAsJsonObject());
    }

    /**
     * Records the category and its parent before recursing, so a parent always appears in
     * mCategories ahead of its children.
     */
    private void index(JsonObject c, String parent) {
        mCategories.put(s(c, "ID"), c);
        mParents.put(s(c, "ID"), parent);
        for (JsonElement e : arr(c, "SubCategories")) index(e.getAsJsonObject(), s(c, "ID"));
    }

    /**
     * Absent keys and JSON null both give "", so callers compare strings without null checks. A
     * number comes back as its text, e.g. 42 gives "42".
     */
    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /**
     * An absent key gives a fresh empty array, so loops over it do nothing. A present value that
     * is not an array, JSON null included, throws ClassCastException.
     */
    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    // Read through System.currentTimeMillis so a test's clock (if it has one) is the server's too.
    static LocalDateTime now() {
        // Converts to the JVM's default zone. Every local time this class writes comes from here.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneId.systemDefault());
    }

    /**
     * Matches Email case-insensitively. The first user that matches wins, and the result is null
     * when none does.
     */
    JsonObject user(String email) {
        for (JsonElement e : mData.getAsJsonArray("Users"))
            if (s(e.getAsJsonObject(), "Email").equalsIgnoreCase(email)) return e.getAsJsonObject();
        return null;
    }

    /** InitData for the device: an update is asked when its BuildNo is below the data's builds. */
    JsonObject init(JsonObject device) {
        JsonObject d = mData.getAsJsonObject("Init"), r = new JsonObject();
        String b = s(device, "BuildNo");
        // A missing BuildNo counts as build 0, so it is below any positive MinBuildNo. A
        // non-numeric one throws NumberFormatException.
        int build = b.isEmpty() ? 0 : Integer.parseInt(b);
        // Example: with MinBuildNo 10 and LatestBuildNo 15, build 12 gives forced false and update
        // true, so Success is false and HasError is true. Build 15 gives neither.
        boolean forced = build < d.get("MinBuildNo").getAsInt(), update = build < d.get("LatestBuildNo").getAsInt();
        r.addProperty("Success", !update);
        r.addProperty("HasError", update);
        r.addProperty("IsForced", forced);
        // Only the "Error" member of MiddlewareServer.error's object is kept. The wording depends
        // on whether the update is forced.
        if (update) r.add("Error", MiddlewareServer.error("MWERR0000", "Güncelleme", forced
                ? "Uygulamanın yeni bir sürümü var. Devam etmek için lütfen güncelleyiniz."
                : "Uygulamanın yeni bir sürümü mevcut.").get("Error"));
        r.addProperty("StatusCode", 200);
        r.addProperty("ServerTime", FMT.format(now()));
        r.addProperty("LoginCookieName", MiddlewareServer.COOKIE);
        r.addProperty("LiveTvCategoryName", s(d, "LiveTvCategoryName"));
        r.addProperty("InitialChannelId", d.get("InitialChannelId").getAsInt());
        r.addProperty("DefaultIntroPageURL", mOrigin + "/page/intro");
        r.addProperty("ChangePasswordLink", mOrigin + "/page/sifre-degistir");
        r.addProperty("ForgotPasswordLink", mOrigin + "/page/sifremi-unuttum");
        r.addProperty("RegisterLink", mOrigin + "/page/uye-ol");
        r.addProperty("UpdateUrl", mOrigin + "/page/guncelle");
        r.addProperty("PersonalizationUrl", mOrigin + "/media/drm/perso");
        return r;
    }

    /** The packets, each authorized when the session's user holds it. */
    JsonArray tree(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("Packets")) {
            // The flag is decided per top-level packet and passed down to the packet's whole
            // subtree. A null user (no session) gets false everywhere. contains uses JsonElement
            // equality, so the user's Packets entries must have the same JSON type as the packet
            // IDs: a string "5" does not match the number 5.
            boolean auth = user != null && user.getAsJsonArray("Packets").contains(e.getAsJsonObject().get("ID"));
            out.add(category(e.getAsJsonObject(), auth));
        }
        return out;
    }

    private JsonObject category(JsonObject c, boolean auth) {
        JsonObject r = c.deepCopy();
        String id = s(c, "ID");
        // Top-level packets have no parent here, so Gson writes ParentID as JSON null.
        r.addProperty("ParentID", mParents.get(id));
        r.addProperty("IsAuthorized", auth);
        r.addProperty("UrlPath", mOrigin + "/page/paket/" + id);
        // The items changed here belong to the deep copy r, not to the loaded data.
        for (JsonElement e : r.has("Headline") ? arr(r.getAsJsonObject("Headline"), "HeadlineItems") : new JsonArray()) {
            JsonObject i = e.getAsJsonObject();
            i.addProperty("ImagePath", mOrigin + "/media/headline/" + s(i, "ID") + ".png");
            i.addProperty("ThumbnailImagePath", mOrigin + "/media/headline/" + s(i, "ID") + "-k.png");
            StringBuilder uri = new StringBuilder(mOrigin);
            // Drops the first character of Path (the leading slash) and encodes each segment on
            // its own, so the slashes stay literal.
            for (String seg : s(i, "Path").substring(1).split("/"))
                uri.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
            i.addProperty("Uri", uri.toString());
            i.addProperty("UriType", 1);
        }
        JsonArray subs = new JsonArray();
        for (JsonElement e : arr(c, "SubCategories")) subs.add(category(e.getAsJsonObject(), auth));
        // The rebuilt children replace SubCategories only when the source had that key, so leaf
        // categories do not gain an empty array.
        if (c.has("SubCategories")) r.add("SubCategories", subs);
        return r;
    }

    /** Products of a category and all below it; a search category covers its packet, a continue category the user's markers. */
    List<JsonObject> productsIn(String categoryId, Map<String, JsonObject> marks) {
        JsonObject c = mCategories.get(categoryId);
        List<JsonObject> out = new ArrayList<>();
        // An unknown category ID gives an empty list.
        if (c == null) return out;
        if (c.get("Type").getAsInt() == 10) {
            List<String> ids = new ArrayList<>(marks.keySet());
            // Walks the marker IDs from last to first, so with an insertion-ordered map the most
            // recently added marker comes first. Marker IDs that are not catalogue products are
            // skipped.
            for (int i = ids.size() - 1; i >= 0; i--) if (mProducts.containsKey(ids.get(i))) out.add(mProducts.get(ids.get(i)));
            return out;
        }
        // Widens the scope to the parent category's whole subtree.
        if (c.get("Type").getAsInt() == 16) c = mCategories.get(mParents.get(categoryId));
        // The LinkedHashSet drops duplicates. A product listed under several subcategories appears
        // once, at its first position in depth-first order.
        for (String id : ids(c, "Products", new LinkedHashSet<>())) out.add(mProducts.get(id));
        return out;
    }

    private Set<String> ids(JsonObject c, String key, Set<String> into) {
        // Pre-order: a category's own list comes before its children's lists.
        for (JsonElement e : arr(c, key)) into.add(e.getAsString());
        for (JsonElement e : arr(c, "SubCategories")) ids(e.getAsJsonObject(), key, into);
        return into;
    }

    List<JsonObject> search(String categoryId, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        String k = keyword.toLowerCase(TR);
        // The marker map is empty, so searching inside a Type 10 category always finds nothing.
        for (JsonObject p : productsIn(categoryId, Map.of()))
            if (s(p, "TitleRegional").toLowerCase(TR).contains(k) || s(p, "TitleOriginal").toLowerCase(TR).contains(k)) out.add(p);
        return out;
    }

    /** Products sharing a category (leaf or recommendation list) with the given one. */
    List<JsonObject> recommended(String productId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject c : mCategories.values())
            if (arr(c, "Products").contains(new JsonPrimitive(productId))) ids.addAll(ids(c, "Products", new LinkedHashSet<>()));
        // The product itself is removed last. A product that is in no category gives an empty
        // list.
        ids.remove(productId);
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) out.add(mProducts.get(id));
        return out;
    }

    List<JsonObject> episodes(String seasonId) {
        List<JsonObject> out = new ArrayList<>();
        // This is a linear scan over all products in catalogue order. An empty seasonId also
        // matches every product without a ParentID, because s returns "".
        for (JsonObject p : mProducts.values()) if (s(p, "ParentID").equals(seasonId)) out.add(p);
        return out;
    }

    /** A product as the app reads it: poster, buttons from its releases, signs, metadata, match times, the user's marker. */
    JsonObject render(JsonObject p, Map<String, JsonObject> marks) {
        JsonObject r = p.deepCopy();
        String id = s(p, "ID");
        r.addProperty("Poster", mOrigin + "/media/poster/" + id + ".png");
        // ProductType and TitleOriginal are filled in only when the catalogue leaves them out.
        if (!r.has("ProductType")) r.addProperty("ProductType", "0");
        if (!r.has("TitleOriginal")) r.addProperty("TitleOriginal", s(p, "TitleRegional"));
        JsonArray buttons = new JsonArray(), signs = new JsonArray(), metas = new JsonArray();
        for (JsonElement e : arr(p, "Releases")) {
            JsonObject rel = e.getAsJsonObject(), b = new JsonObject();
            boolean trailer = rel.has("Trailer");
            b.addProperty("ID", s(rel, "ID"));
            b.addProperty("CodecType", rel.get("CodecType").getAsInt());
            // Trailers are labelled as trailers whatever their codec. Other releases get a label
            // chosen by whether CodecType is 11.
            b.addProperty("Text", trailer ? "Fragman" : rel.get("CodecType").getAsInt() == 11 ? "İzle" : "İzle (HLS/DASH)");
            b.addProperty("ButtonType", trailer ? 2 : 1);
            buttons.add(b);
        }
        for (JsonElement e : arr(p, "Signs")) {
            JsonObject sign = new JsonObject();
            sign.addProperty("Code", e.getAsString());
            sign.addProperty("ImagePath", mOrigin + "/media/sign/" + e.getAsString() + ".png");
            signs.add(sign);
        }
        // The Meta entries keep their file order. Each value goes through getAsString, so a nested
        // object or array there throws.
        if (p.has("Meta")) for (Map.Entry<String, JsonElement> m : p.getAsJsonObject("Meta").entrySet()) {
            JsonObject meta = new JsonObject();
            meta.addProperty("Key", m.getKey());
            meta.addProperty("Value", m.getValue().getAsString());
            metas.add(meta);
        }
        // The catalogue's own keys are removed, and the arrays built above are added under the
        // names the app reads.
        r.remove("Releases");
        r.remove("Signs");
        r.remove("Meta");
        r.add("Buttons", buttons);
        r.add("SmartSigns", signs);
        r.add("MetaDatas", metas);
        if (p.has("StartsInMinutes")) {
            // The start is recomputed from the current minute on every call, so the match always
            // stays the same distance from now. Example: at 20:14:37 with StartsInMinutes -10, the
            // start is 20:04:00 and started is true. IsLive is then true when Duration is more
            // than 637 seconds.
            LocalDateTime now = now(), start = now.withSecond(0).withNano(0).plusMinutes(p.get("StartsInMinutes").getAsInt());
            boolean started = !now.isBefore(start);
            r.addProperty("EventStartDate", FMT.format(start));
            r.addProperty("IsLive", started && now.isBefore(start.plusSeconds(p.get("Duration").getAsInt())));
            // Products that have StartsInMinutes must also have a Match object, or this is null.
            JsonObject m = r.getAsJsonObject("Match");
            m.addProperty("Date", FMT.format(start));
            // This is written as the string "true" or "false", not as a JSON boolean.
            m.addProperty("MatchStarted", String.valueOf(started));
            m.addProperty("HomeTeamLogo", mOrigin + "/media/team/" + s(m, "HomeTeamId") + ".png");
            m.addProperty("AwayTeamLogo", mOrigin + "/media/team/" + s(m, "AwayTeamId") + ".png");
        }
        if (marks.containsKey(id)) r.add("FollowMeMarker", marks.get(id));
        return r;
    }

    /** Channels of a category and below, each with its current and next programme. */
    JsonArray channelsIn(String categoryId) {
        JsonArray out = new JsonArray();
        JsonObject c = mCategories.get(categoryId);
        if (c == null) return out;
        LocalDateTime now = now();
        for (String id : ids(c, "Channels", new LinkedHashSet<>())) {
            JsonObject ch = mChannels.get(id), r = ch.deepCopy();
            // Tomorrow's programmes are appended so that the programme after one that ends at
            // midnight can still be found.
            List<JsonObject> progs = programmes(ch, now.toLocalDate());
            progs.addAll(programmes(ch, now.toLocalDate().plusDays(1)));
            JsonArray two = new JsonArray();
            // Takes the first programme that has not ended yet, together with the one after it,
            // and stops once the pair is found. The bound size-1 keeps i+1 valid. If nothing fits,
            // Guide gets an empty list.
            for (int i = 0; i < progs.size() - 1 && two.isEmpty(); i++)
                if (now.isBefore(LocalDateTime.parse(s(progs.get(i), "PEndTime"), FMT))) {
                    two.add(progs.get(i));
                    two.add(progs.get(i + 1));
                }
            r.remove("Schedule");
            r.addProperty("CoverImagePath", mOrigin + "/media/channel/" + id + ".png");
            r.addProperty("IconPath", mOrigin + "/media/channel/" + id + "-logo.png");
            // Channels are marked authorized for everyone; no user is checked here.
            r.addProperty("IsAuthorized", true);
            r.add("Guide", guide(ch, two));
            out.add(r);
        }
        return out;
    }

    /** The guide of the channel with that number for the (local) day of the asked instant; its times are UTC. */
    JsonObject guide(String channelNumber, String date) {
        for (JsonObject ch : mChannels.values())
            if (s(ch, "ChannelNumber").equals(channelNumber)) {
                // The date must be an ISO-8601 instant that Instant.parse accepts, or
                // DateTimeParseException is thrown. The day is the local date of that instant.
                LocalDate day = LocalDate.ofInstant(Instant.parse(date), ZoneId.systemDefault());
                JsonArray a = new JsonArray();
                for (JsonObject p : programmes(ch, day)) {
                    for (String k : new String[] {"PStartTime", "PEndTime"})
                        p.addProperty(k, FMT.format(LocalDateTime.parse(s(p, k), FMT).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)));
                    a.add(p);
                }
                return guide(ch, a);
            }
        return null;
    }

    private JsonObject guide(JsonObject ch, JsonArray progs) {
        JsonObject g = new JsonObject();
        g.addProperty("CName", s(ch, "Title"));
        // ID and ChannelNumber must be numeric, because getAsInt fails on other text.
        g.addProperty("CID", ch.get("ID").getAsInt());
        g.addProperty("CNo", ch.get("ChannelNumber").getAsInt());
        g.addProperty("CTheme", 0);
        g.add("CPrograms", progs);
        return g;
    }

    // The schedule repeats from midnight; each day starts one entry further on, so days differ.
    private List<JsonObject> programmes(JsonObject ch, LocalDate day) {
        JsonArray sched = ch.getAsJsonArray("Schedule");
        List<JsonObject> out = new ArrayList<>();
        LocalDateTime t = day.atStartOfDay(), end = t.plusDays(1);
        // The day with epoch-day count d starts at entry d mod size. With 3 entries, consecutive
        // days start at entries 0, 1, 2, 0 and so on. The Schedule must not be empty (modulo by
        // zero) and its Minutes must not all be zero, or t never reaches midnight.
        for (long i = day.toEpochDay(); t.isBefore(end); i++) {
            JsonObject s = sched.get((int) (i % sched.size())).getAsJsonObject(), p = new JsonObject();
            LocalDateTime e = t.plusMinutes(s.get("Minutes").getAsInt());
            // The last programme is cut at midnight, so each day ends exactly at midnight.
            if (e.isAfter(end)) e = end;
            p.addProperty("PName", s(s, "PName"));
            p.addProperty("PStartTime", FMT.format(t));
            p.addProperty("PEndTime", FMT.format(e));
            out.add(p);
            t = e;
        }
        return out;
    }

    /** ReleaseData of an entity (product, episode, match or channel) by release id and/or codec; null when none fits. */
    JsonObject release(String entityId, String releaseId, int codec, String token) {
        JsonArray rels = new JsonArray();
        boolean live;
        boolean hd = true;
        if (mChannels.containsKey(entityId)) {
            JsonObject ch = mChannels.get(entityId), rel = new JsonObject();
            // A channel has a single release whose ID is made of "L" and the channel ID.
            rel.addProperty("ID", "L" + entityId);
            rel.add("CodecType", ch.get("CodecType"));
            rels.add(rel);
            live = true;
            // Only the presence of the key counts, so "IsHD": false still gives an HD URL.
            // Products leave hd true, so a live product always gets UrlHD.
            hd = ch.has("IsHD");
        } else if (mProducts.containsKey(entityId)) {
            rels = arr(mProducts.get(entityId), "Releases");
            live = mProducts.get(entityId).has("StartsInMinutes");
        } else return null;
        for (JsonElement e : rels) {
            JsonObject rel = e.getAsJsonObject();
            int c = rel.get("CodecType").getAsInt();
            // An empty release ID or "0" means any release, and codec 0 means any codec. The first
            // release in order that fits wins. Example: with a trailer on codec 11 and a film on
            // codec 7, asking for "0" with codec 7 gives the film.
            if ((releaseId.isEmpty() || releaseId.equals("0") || releaseId.equals(s(rel, "ID"))) && (codec == 0 || codec == c)) {
                String ext = c == 11 ? ".mp4" : c == 7 || c == 8 ? ".mpd" : ".m3u8";
                String base = mOrigin + "/media/stream/" + entityId + "/" + s(rel, "ID");
                JsonObject r = new JsonObject();
                r.addProperty("Success", true);
                r.addProperty("StatusCode", 200);
                r.addProperty("ServerTime", FMT.format(now()));
                r.addProperty("ReleaseID", s(rel, "ID"));
                r.addProperty("CodecType", c);
                // The stand-in player reads the stream's length and languages from the query (UriMediaSource).
                String query = live ? "" : "?duration=" + (rel.has("Trailer") ? "120" : s(mProducts.get(entityId), "Duration"))
                        + "&audio=" + (rel.has("Audio") ? s(rel, "Audio") : "tr") + "&text=tr";
                r.addProperty("Url", base + ext + query);
                r.addProperty("ProxyUrl", mOrigin + "/media/drm/proxy/" + s(rel, "ID"));
                // The HD variant puts "-hd" before the extension, e.g. 42/L42-hd.m3u8.
                if (live && hd) r.addProperty("UrlHD", base + "-hd" + ext);
                // DRM fields are added only for codecs 3, 6, 8 and 9. The token is passed through
                // unchanged.
                if (c == 3 || c == 6 || c == 8 || c == 9) {
                    r.addProperty("DrmRightsURL", mOrigin + "/media/drm/" + s(rel, "ID"));
                    r.addProperty("DrmToken", token);
                }
                return r;
            }
        }
        return null;
    }

    /** A small HTML page for any page URL handed out: packet pages, the intro (listing the packets), the links. */
    String page(String path) {
        // name is the last path segment. For packet pages it is the category ID.
        String name = path.substring(path.lastIndexOf('/') + 1), title, body;
        if (path.startsWith("/page/paket/") && mCategories.containsKey(name)) {
            title = s(mCategories.get(name), "Name");
            body = "<p>" + s(mCategories.get(name), "Description") + "</p><p>Bu paketi izlemek için abone olunuz.</p>";
        } else if (path.equals("/page/intro")) {
            title = s(mData.getAsJsonObject("Pages"), "intro");
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonElement e : mData.getAsJsonArray("Packets")) b.append("<li>").append(s(e.getAsJsonObject(), "Name")).append("</li>");
            body = b.append("</ul>").toString();
        } else {
            // A path that is not a known page uses the whole decoded path as its title. URLDecoder
            // also turns "+" into a space.
            title = path.startsWith("/page/") && mData.getAsJsonObject("Pages").has(name)
                    ? s(mData.getAsJsonObject("Pages"), name) : URLDecoder.decode(path, StandardCharsets.UTF_8);
            body = "<p>" + title + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** A plain square PNG whose colour comes from the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so there are only 256 possible
        // colours and two paths can share one. Saturation and brightness are fixed.
        // String.hashCode is specified, so the same path always gives the same bytes.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.75f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
