// Stand-in for the app's own backend (server config, feeds, events, models, side menu, ad config, sport
// categories, scores and stats, user property bag), which can't be had. A plain JDK HTTP server: every answer
// is computed from the request over the JSON files of its data folder; what the app sends is kept in memory.
package com.symenix.server;

import com.google.gson.JsonArray;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in. Paths are served at the root: the app's service URLs (FeedSvcUrl, ConfigSvcUrl,
 * UserSvcUrl, ClientSvcUrl) are all this server's {@link #baseUrl()}, and the base URLs that /configex
 * returns point back at it. In the data files "{base}" stands for that base URL and "@today+2dT19:00" /
 * "@now-75m" for instants relative to the time the server starts (see {@link Data}).
 */
public class BackendServer {
    private final File mDataDir;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;
    private Data mData;
    private Sports mSports;
    private Users mUsers;
    private Ads mAds;
    private Rewards mRewards;
    /** Property bags per user (the request's Authorization header, or "anonymous"). */
    private final Map<String, Map<String, String>> mPropertyBags = new ConcurrentHashMap<>();

    public BackendServer(File dataDir) {
        mDataDir = dataDir;
    }

    /** Starts serving on the given port (0 = a free one) of 127.0.0.1 and returns the port. */
    public synchronized int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        int actual = mServer.getAddress().getPort();
        mBaseUrl = "http://127.0.0.1:" + actual;
        mData = new Data(mDataDir, mBaseUrl);
        mSports = new Sports(mData);
        mUsers = new Users(mData);
        mAds = new Ads(mData);
        mRewards = new Rewards(mData, mUsers);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        return actual;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    /** Args: [port (default 8088)] [data dir (default stubs/server/data)]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        BackendServer server = new BackendServer(dir);
        server.start(port);
        System.out.println("Backend stand-in serving " + dir + " at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ----- request plumbing

    /** One parsed request: method, decoded path segments (no empty ones), query, body and user. */
    static final class Req {
        final String method;
        final String path;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final String body;
        final String user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.US);
            path = ex.getRequestURI().getPath();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) seg.add(s);
            }
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            user = auth == null || auth.isEmpty() ? "anonymous" : auth;
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }

        String q(String key) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
            }
            return null;
        }

        int qInt(String key, int def) {
            return toInt(q(key), def);
        }

        /** The segment lower-cased; "" when absent. */
        String segLower(int i) {
            return i < seg.size() ? seg.get(i).toLowerCase(Locale.US) : "";
        }

        /** The body as a JSON object; an empty one when there is no body. */
        JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** A reply: status, content type and body. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(JsonElement e) {
            return json(200, e);
        }

        static Resp json(int status, JsonElement e) {
            return new Resp(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                    + bodyHtml + "</body></html>";
            return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        /** The app's error envelope (isSuccess false, an error code and message), with an HTTP status. */
        static Resp error(int status, int code, String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("isSuccess", false);
            o.addProperty("errorCode", code);
            o.addProperty("errorMsg", msg);
            return json(status, o);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = route(new Req(ex));
        } catch (Exception e) {
            resp = Resp.error(500, 1, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Resp route(Req r) throws IOException {
        String s0 = r.segLower(0);
        boolean post = "POST".equals(r.method);
        switch (s0) {
            case "configex":
                return configex(r);
            case "config":
                return remoteConfigFile(r);
            case "categories":
                return categories(r.seg(1));
            case "static":
                if ("categories".equalsIgnoreCase(r.seg(1))) return categories(r.seg(2));
                if (r.seg.size() == 3 && r.seg(2).endsWith("_config.json")) return teamMenu(r.seg(1), r.seg(2));
                return image(r.path);
            case "images":
                return image(r.path);
            case "content":
                return contentPage(r);
            case "video":
                return Resp.html(r.path, "<video src=\"" + esc(r.path) + "\"></video><p>" + esc(r.path) + "</p>");
            case "audio":
                return new Resp(200, "audio/wav", Media.wav(1));
            case "feed":
                return feed(r, 1, false);
            case "changecount":
                return changeCount(r);
            case "getfeed":
                return post ? whereToWatch(r) : Resp.error(405, 2, "POST expected");
            case "getitems":
                return items(r.seg(1));
            case "model":
                return model(r.seg(1));
            case "models":
                return models(r.seg(1));
            case "es":
                // {ESBaseUrl}/data/feed/<name>/<targets>/<page>/<size>?search=
                return "data".equalsIgnoreCase(r.seg(1)) && "feed".equalsIgnoreCase(r.seg(2))
                        ? feed(r, 3, true) : notFound(r);
            case "sidenav":
                return sideNav(r.seg(1));
            case "adconfig":
                return adConfig(r.seg(1));
            case "propertybag":
                return post ? savePropertyBag(r) : propertyBag(r);
            case "stats":
                return mSports.route(r);
            case "auth": case "user": case "segments": case "assets": case "appinfo": case "social": return mUsers.route(r);
            case "rewards": return mRewards.route(r);
            case "ads":
                return mAds.route(r);
            default:
                return notFound(r);
        }
    }

    static Resp notFound(Req r) {
        return Resp.error(404, 5, "Not found: " + r.method + " " + r.path);
    }

    // ----- config

    /** GET /configex/{channel}/{destination}: the common keys, overridden by the destination's own. */
    private Resp configex(Req r) {
        String key = r.seg(1) + "/" + r.seg(2);
        JsonObject file = mData.file("configex.json");
        JsonObject dests = file.getAsJsonObject("destinations");
        if (r.seg(2) == null || !dests.has(key)) return Resp.error(200, 5, "Unknown channel/destination " + key);
        Map<String, JsonElement> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : file.getAsJsonObject("values").entrySet()) values.put(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : dests.getAsJsonObject(key).entrySet()) values.put(e.getKey(), e.getValue());
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", e.getKey());
            item.addProperty("value", e.getValue().getAsString());
            data.add(item);
        }
        return Resp.json(ok(data));
    }

    /** GET {ConfigBaseUrl}/{scheme}/{lang}/{file}: the file of config/, the same for every app and language. */
    private Resp remoteConfigFile(Req r) {
        JsonObject found = r.seg.size() < 2 ? null : mData.fileOrNull("config/" + r.seg(r.seg.size() - 1));
        return found == null ? notFound(r) : Resp.json(found);
    }

    /** The sport categories of a channel ("1.json" or "1"), sorted by sortOrder. */
    private Resp categories(String channelFile) {
        String channel = channelFile == null ? "" : channelFile.replaceFirst("\\.json$", "");
        if (!knownChannel(channel)) return Resp.error(404, 5, "Unknown channel " + channel);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.file("categories.json").getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (inChannel(c, channel)) list.add(without(c, "channels"));
        }
        list.sort((a, b) -> Integer.compare(toInt(str(a, "sortOrder"), 0), toInt(str(b, "sortOrder"), 0)));
        JsonObject o = new JsonObject();
        o.add("categories", toArray(list));
        return Resp.json(o);
    }

    /** POST {ClientSvcUrl}/sidenav/{channel}: the side menu items of the channel, as NavMenuConfig. */
    private Resp sideNav(String channel) {
        if (!knownChannel(channel)) return Resp.error(404, 5, "Unknown channel " + channel);
        JsonObject o = new JsonObject();
        o.add("menus", channelItems(mData.file("sidenav.json").getAsJsonArray("menus"), channel));
        return Resp.json(o);
    }

    /** GET {StaticImageBaseUrl}/{league}/{team}_config.json: the team's side menu, picked by item id. */
    private Resp teamMenu(String league, String file) {
        String key = league.toLowerCase(Locale.US) + "/" + file.substring(0, file.length() - "_config.json".length()).toLowerCase(Locale.US);
        JsonObject menu = mData.file("sidenav.json");
        JsonArray ids = menu.getAsJsonObject("teams").getAsJsonArray(key);
        if (ids == null) return Resp.error(404, 5, "No menu for " + key);
        JsonArray items = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement m : menu.getAsJsonArray("menus")) {
                if (m.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) items.add(without(m.getAsJsonObject(), "channels"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("MenuItems", items);
        return Resp.json(o);
    }

    /** POST {ClientSvcUrl}/adconfig/{channel}: the DFP units and sponsor labels of the channel. */
    private Resp adConfig(String channel) {
        if (!knownChannel(channel)) return Resp.error(404, 5, "Unknown channel " + channel);
        JsonObject file = mData.file("adconfig.json");
        JsonObject data = new JsonObject();
        data.add("dfps", channelItems(file.getAsJsonArray("dfps"), channel));
        data.add("sponsorships", channelItems(file.getAsJsonArray("sponsorships"), channel));
        return Resp.json(ok(data));
    }

    static JsonArray channelItems(JsonArray all, String channel) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (inChannel(e.getAsJsonObject(), channel)) out.add(without(e.getAsJsonObject(), "channels"));
        }
        return out;
    }

    /** The channels are those of the channel/destination pairs of configex.json. */
    private boolean knownChannel(String channel) {
        for (String key : mData.file("configex.json").getAsJsonObject("destinations").keySet()) {
            if (key.startsWith(channel + "/")) return true;
        }
        return false;
    }

    /** An item without a "channels" list belongs to every channel. */
    static boolean inChannel(JsonObject o, String channel) {
        if (!o.has("channels")) return true;
        for (JsonElement c : o.getAsJsonArray("channels")) {
            if (c.getAsString().equals(channel)) return true;
        }
        return false;
    }

    // ----- feeds

    /**
     * GET /feed/{name}/{targets}/{page}/{size} (and the search form under /es/data/feed/...): one page of the
     * feed's items matching the targets, ?category= codes or ids, ?categoryId=, ?date= (events, local date by
     * ?dateTimezoneOffset=) and ?search=. GET /feed/events without paging answers every matching event.
     */
    private Resp feed(Req r, int nameAt, boolean search) {
        String name = r.seg(nameAt);
        if (name == null || !mData.hasFeed(name)) return Resp.error(200, 5, "Unknown feed " + name);
        boolean paged = r.seg.size() >= nameAt + 4;
        if (!paged && r.seg.size() != nameAt + 1) return notFound(r);
        String targets = paged ? r.seg(nameAt + 1) : "all";
        int offset = Data.hhmmToMinutes(r.q("dateTimezoneOffset"), Integer.MIN_VALUE);
        List<JsonObject> inTargets = mData.feed(name, targets);

        List<JsonObject> matches = new ArrayList<>();
        Set<String> cats = csvLower(r.q("category"));
        int categoryId = r.qInt("categoryId", 0);
        String date = r.q("date");
        String text = search ? r.q("search") : null;
        for (JsonObject item : inTargets) {
            if (!cats.isEmpty() && !cats.contains(str(item, "category").toLowerCase(Locale.US))
                    && !cats.contains(str(item, "categoryId"))) continue;
            if (categoryId > 0 && toInt(str(item, "categoryId"), 0) != categoryId) continue;
            if (date != null && date.length() >= 10 && !date.substring(0, 10).equals(String.valueOf(Data.localDate(item, offset)))) continue;
            if (text != null && !Data.matchesText(item, text)) continue;
            matches.add(item);
        }

        int page = paged ? toInt(r.seg(nameAt + 2), 1) : 1;
        int size = paged ? toInt(r.seg(nameAt + 3), 20) : Math.max(1, matches.size());
        JsonObject o = page(matches, page, size);
        if (name.equalsIgnoreCase("events")) o.add("additionalData", eventFilters(inTargets, offset, categoryId, date));
        return Resp.json(o);
    }

    /** The event categories and dates the event screens build their filters from. */
    private static JsonObject eventFilters(List<JsonObject> events, int offset, int categoryId, String date) {
        Map<Integer, JsonObject> cats = new LinkedHashMap<>();
        TreeSet<LocalDate> dates = new TreeSet<>();
        for (JsonObject e : events) {
            int id = toInt(str(e, "categoryId"), 0);
            if (id > 0 && !cats.containsKey(id)) {
                JsonObject c = new JsonObject();
                c.addProperty("categoryId", id);
                c.addProperty("categoryName", str(e, "category"));
                c.addProperty("isSearchable", true);
                cats.put(id, c);
            }
            LocalDate d = Data.localDate(e, offset);
            if (d != null) dates.add(d);
        }
        JsonArray dateArr = new JsonArray();
        LocalDate selected = null;
        LocalDate today = Instant.now().atOffset(ZoneOffset.ofTotalSeconds(offset == Integer.MIN_VALUE ? 0 : offset * 60)).toLocalDate();
        for (LocalDate d : dates) {
            dateArr.add(Data.iso(d.atStartOfDay().toInstant(ZoneOffset.UTC)));
            if (selected == null && !d.isBefore(today)) selected = d;
        }
        if (date != null && date.length() >= 10) selected = LocalDate.parse(date.substring(0, 10));
        else if (selected == null && !dates.isEmpty()) selected = dates.last();
        JsonObject o = new JsonObject();
        o.add("categories", toArray(new ArrayList<>(cats.values())));
        o.add("eventDates", dateArr);
        o.addProperty("selectedCategoryId", categoryId);
        if (selected != null) o.addProperty("selectedDate", Data.iso(selected.atStartOfDay().toInstant(ZoneOffset.UTC)));
        return o;
    }

    /** GET /changecount/{feed}/{lastModified}/{targets}: how many of the feed's items changed after the time. */
    private Resp changeCount(Req r) {
        String name = r.seg(1);
        if (name == null || !mData.hasFeed(name)) return Resp.error(200, 5, "Unknown feed " + name);
        Instant since = Data.parseTime(r.seg(2));
        if (since == null) return Resp.error(200, 2, "Invalid last-modified time " + r.seg(2));
        int count = 0;
        for (JsonObject item : mData.feed(name, r.seg(3))) {
            Instant modified = Data.parseTime(str(item, "modifiedDate"));
            if (modified != null && modified.isAfter(since)) count++;
        }
        JsonObject o = ok(null);
        o.addProperty("totalCount", count);
        return Resp.json(o);
    }

    /** POST /getfeed {destination, contentType, target, lastCmsItemID}: the where-to-watch entries after that id. */
    private Resp whereToWatch(Req r) {
        JsonObject req = r.json();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.file("where_to_watch.json").getAsJsonArray("items")) {
            JsonObject w = e.getAsJsonObject();
            if (intOf(w, "destination") == intOf(req, "destination") && intOf(w, "contentType") == intOf(req, "contentType")
                    && (intOf(w, "target") == 0 || intOf(w, "target") == intOf(req, "target"))
                    && intOf(w, "id") > intOf(req, "lastCmsItemID")) list.add(w);
        }
        list.sort((a, b) -> Integer.compare(intOf(a, "id"), intOf(b, "id")));
        return Resp.json(ok(toArray(list)));
    }

    /** GET /GetItems/{id,id,...}: the items with those ids, in the order asked. */
    private Resp items(String ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject item = mData.item(toInt(id.trim(), -1));
            if (item != null) list.add(item);
        }
        return Resp.json(page(list, 1, Math.max(1, list.size())));
    }

    /** GET /model/{id}: one CMS object. */
    private Resp model(String id) {
        JsonObject item = mData.item(toInt(id, -1));
        return item == null ? Resp.error(200, 5, "No object " + id) : Resp.json(ok(item));
    }

    /** GET /models/{modelDefId}: every object built from that model definition. */
    private Resp models(String defId) {
        int def = toInt(defId, -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : mData.allItems()) {
            if (intOf(item, "modelDefinitionID") == def) list.add(item);
        }
        return Resp.json(page(list, 1, Math.max(1, list.size())));
    }

    /** GET /content/...: the HTML page of the item whose id ends the path, or a page naming the path. */
    private Resp contentPage(Req r) {
        JsonObject item = mData.item(toInt(r.seg(r.seg.size() - 1), -1));
        if (item == null) return Resp.html(r.path, "<h1>" + esc(r.path) + "</h1>");
        String desc = str(item, "description").isEmpty() ? str(item, "subtitle") : str(item, "description");
        return Resp.html(str(item, "title"), "<h1>" + esc(str(item, "title")) + "</h1><p>" + esc(desc) + "</p>");
    }

    /** Any image path: a small PNG whose colour comes from the path. */
    private static Resp image(String path) {
        return new Resp(200, "image/png", Media.png(16, 16, path.hashCode() & 0xFFFFFF));
    }

    // ----- user

    /** POST /propertybag {name, value}: stores the user's property. */
    private Resp savePropertyBag(Req r) {
        JsonObject bag = r.json();
        String name = str(bag, "name");
        if (name.isEmpty()) return Resp.error(200, 2, "Property name missing");
        mPropertyBags.computeIfAbsent(r.user, u -> new ConcurrentHashMap<>()).put(name.toLowerCase(Locale.US), str(bag, "value"));
        return Resp.json(ok(null));
    }

    /** GET /propertybag/{name}: the user's stored property, or no data when never saved. */
    private Resp propertyBag(Req r) {
        String name = r.seg(1);
        if (name == null) return notFound(r);
        String value = mPropertyBags.getOrDefault(r.user, Collections.emptyMap()).get(name.toLowerCase(Locale.US));
        JsonObject data = null;
        if (value != null) {
            data = new JsonObject();
            data.addProperty("name", name);
            data.addProperty("value", value);
        }
        return Resp.json(ok(data));
    }

    // ----- JSON helpers

    /** The success envelope, with "data" when given. */
    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.addProperty("errorCode", 0);
        if (data != null) o.add("data", data);
        return o;
    }

    /**
     * One page (1-based) of the list with the total count of the whole list; a page below 1 is the first,
     * a size of 0 or less is 20.
     */
    static JsonObject page(List<JsonObject> all, int page, int size) {
        if (page < 1) page = 1;
        if (size <= 0) size = 20;
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonObject o = ok(toArray(all.subList(from, to)));
        o.addProperty("totalCount", all.size());
        return o;
    }

    /** The first object of the array whose member key reads as the value, or null. */
    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonObject without(JsonObject o, String key) {
        JsonObject copy = o.deepCopy();
        copy.remove(key);
        return copy;
    }

    /** The member as a string, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String key) {
        return toInt(str(o, key), 0);
    }

    static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Lower-cased CSV tokens, leaving out blanks and the unreplaced "my_sports"/"null" markers. */
    static Set<String> csvLower(String csv) {
        Set<String> set = new HashSet<>();
        if (csv == null) return set;
        for (String s : csv.split(",")) {
            String t = s.trim().toLowerCase(Locale.US);
            if (!t.isEmpty() && !t.equals("null") && !t.equals("my_sports")) set.add(t);
        }
        return set;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Generated media: a solid-colour PNG and a silent WAV. */
    static final class Media {
        private Media() {
        }

        static byte[] png(int w, int h, int rgb) {
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (int y = 0; y < h; y++) {
                    raw.write(0);
                    for (int x = 0; x < w; x++) {
                        raw.write(rgb >> 16 & 0xFF);
                        raw.write(rgb >> 8 & 0xFF);
                        raw.write(rgb & 0xFF);
                    }
                }
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
                    d.write(raw.toByteArray());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
                chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
                chunk(out, "IDAT", z.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            crc.update(t);
            crc.update(data);
            out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
            out.write(t);
            out.write(data);
            out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }

        /** Silence, 8 kHz mono 8-bit, for the given seconds. */
        static byte[] wav(int seconds) {
            int n = 8000 * seconds;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                    .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
            byte[] silence = new byte[n];
            Arrays.fill(silence, (byte) 0x80);
            b.put(silence);
            return b.array();
        }
    }
}
