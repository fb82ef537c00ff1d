// Stand-in for the app's own backend: the auth, user, segment, asset, app info and social parts.
package com.symenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.symenix.server.BackendServer.Req;
import static com.symenix.server.BackendServer.Resp;
import static com.symenix.server.BackendServer.esc;
import static com.symenix.server.BackendServer.intOf;
import static com.symenix.server.BackendServer.ok;
import static com.symenix.server.BackendServer.str;
import static com.symenix.server.BackendServer.toInt;

/**
 * Accounts start as those of users.json; logins, guests (one per device id), new Facebook accounts and what
 * each user keeps (My Shows, followed segments, hidden segment blocks) live in memory. Each account has one
 * token, the Authorization header of its authenticated calls, kept for good, so that what the server keeps
 * by that header (the property bag) stays the user's across logins. Error codes are the app's: 6 unknown
 * user, 1 wrong password, 13 Facebook account already linked, 2 bad request, 5 not found, 99993 operation
 * not allowed (no valid token, HTTP 401). Twitter authorizations are tokens handed to the app's callback
 * URL through a page that forwards the browser there.
 */
final class Users {
    private final Data mData;
    private final Map<String, Account> mById = new ConcurrentHashMap<>();
    private final Map<String, Account> mByToken = new ConcurrentHashMap<>();
    private final Set<String> mTwitterTokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private int mNextId = 2001;

    /** A user: registered (email and password, or a linked Facebook id) or the guest of a device. */
    private static final class Account {
        String userId;
        String email;
        String password;
        String firstName;
        String lastName;
        String phone;
        String facebookId;
        String deviceId;
        final String token = UUID.randomUUID().toString();
        final Set<Integer> myShows = new LinkedHashSet<>();
        final Set<Integer> myGroups = new LinkedHashSet<>();
        final Set<Integer> hidden = new LinkedHashSet<>();
    }

    Users(Data data) {
        mData = data;
        for (JsonElement e : data.file("users.json").getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.userId = str(o, "userId");
            a.email = str(o, "email");
            a.password = str(o, "password");
            a.firstName = str(o, "firstName");
            a.lastName = str(o, "lastName");
            a.phone = str(o, "phone");
            a.facebookId = o.has("facebookId") ? str(o, "facebookId") : null;
            add(a);
        }
    }

    /** Paths under /auth, /user, /segments, /assets, /appinfo and /social. */
    Resp route(Req r) {
        String s0 = r.segLower(0), s1 = r.segLower(1);
        boolean post = "POST".equals(r.method);
        JsonObject body = r.json();
        switch (s0) {
            case "auth":
                if (!post) return Resp.error(405, 2, "POST expected");
                if (s1.equals("login")) return login(body);
                if (s1.equals("anonymous")) return anonymous(body);
                if (s1.equals("users")) return createUser(body);
                if (s1.equals("logout")) return user(r) == null ? denied() : Resp.json(ok(null));
                break;
            case "user":
                if (user(r) == null) return denied();
                if (s1.equals("favorites")) return post ? change(user(r), body, false) : favorites(user(r));
                if (s1.equals("hiddensegments") && post) return change(user(r), body, true);
                if (s1.equals("transfer") && post) return transfer(user(r), str(body, "anonymousUserId"));
                break;
            case "segments":
                if (user(r) == null) return denied();
                if (s1.equals("subscribe") && post) return subscribe(user(r), body);
                if (!post && r.seg.size() == 3) return segments(user(r), toInt(r.seg(1), 1), toInt(r.seg(2), 20));
                break;
            case "assets":
                return user(r) == null ? denied() : assets(r.seg(1));
            case "appinfo":
                return release(r.seg(1), toInt(r.seg(2), -1));
            case "social":
                return social(r, s1, r.segLower(2), body);
            default:
                break;
        }
        return BackendServer.notFound(r);
    }

    // ----- auth

    /** {loginType, userName, password}: 0 email and password, 1 Facebook id and access token. */
    private Resp login(JsonObject req) {
        int type = intOf(req, "loginType");
        String name = str(req, "userName");
        Account found = null;
        for (Account a : mById.values()) {
            if (type == 0 && a.email != null && a.email.equalsIgnoreCase(name)) found = a;
            if (type == 1 && name.equals(a.facebookId)) found = a;
        }
        if (type != 0 && type != 1) return Resp.error(200, 99993, "Unsupported login type " + type);
        if (found == null) return Resp.error(200, 6, "No account for " + name);
        if (type == 0 && !found.password.equals(str(req, "password"))) return Resp.error(200, 1, "Incorrect password");
        if (type == 1 && str(req, "password").isEmpty()) return Resp.error(200, 99995, "Facebook token missing");
        return session(found);
    }

    /** {deviceId}: the device's guest account, made on first use. */
    private synchronized Resp anonymous(JsonObject req) {
        String device = str(req, "deviceId");
        if (device.isEmpty()) return Resp.error(200, 2, "Device id missing");
        for (Account a : mById.values()) {
            if (device.equals(a.deviceId)) return session(a);
        }
        Account a = new Account();
        a.userId = String.valueOf(mNextId++);
        a.deviceId = device;
        add(a);
        return session(a);
    }

    /** {loginType: 1, externalId, externalToken}: a new account for a Facebook user. */
    private synchronized Resp createUser(JsonObject req) {
        String fbId = str(req, "externalId");
        if (intOf(req, "loginType") != 1) return Resp.error(200, 99993, "Only Facebook accounts can be created");
        if (fbId.isEmpty() || str(req, "externalToken").isEmpty()) return Resp.error(200, 99995, "Facebook id or token missing");
        for (Account a : mById.values()) {
            if (fbId.equals(a.facebookId)) return Resp.error(200, 13, "Facebook account already linked");
        }
        Account a = new Account();
        a.userId = String.valueOf(mNextId++);
        a.facebookId = fbId;
        add(a);
        return session(a);
    }

    private Resp session(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", a.userId);
        data.addProperty("token", a.token);
        if (a.deviceId == null) {
            JsonObject user = new JsonObject();
            user.addProperty("email", a.email);
            user.addProperty("firstName", a.firstName);
            user.addProperty("lastName", a.lastName);
            user.addProperty("phone", a.phone);
            data.add("user", user);
        }
        return Resp.json(ok(data));
    }

    // ----- user data

    private Resp favorites(Account a) {
        JsonObject o = ok(null);
        synchronized (a) {
            o.add("myShows", ids(a.myShows));
            o.add("myGroups", ids(a.myGroups));
            o.add("hiddenSegments", ids(a.hidden));
        }
        return Resp.json(o);
    }

    /** {type, id, add}: type 1 My Shows, 2 followed segments; hidden segment blocks have their own path. */
    private Resp change(Account a, JsonObject req, boolean hidden) {
        int type = intOf(req, "type");
        int id = intOf(req, "id");
        if (id <= 0 || (!hidden && type != 1 && type != 2)) return Resp.error(200, 2, "Invalid item");
        synchronized (a) {
            Set<Integer> set = hidden ? a.hidden : type == 1 ? a.myShows : a.myGroups;
            if (req.has("add") && !req.get("add").getAsBoolean()) set.remove(id);
            else set.add(id);
        }
        return Resp.json(ok(null));
    }

    /** {anonymousUserId}: what the guest kept becomes the user's. */
    private Resp transfer(Account a, String anonId) {
        Account guest = mById.get(anonId);
        if (guest == null || guest.deviceId == null) return Resp.error(200, 5, "No guest " + anonId);
        if (guest == a) return Resp.error(200, 99993, "A guest cannot take its own data");
        synchronized (guest) {
            synchronized (a) {
                a.myShows.addAll(guest.myShows);
                a.myGroups.addAll(guest.myGroups);
                a.hidden.addAll(guest.hidden);
            }
            guest.myShows.clear();
            guest.myGroups.clear();
            guest.hidden.clear();
        }
        return Resp.json(ok(null));
    }

    // ----- segments

    /** One page of the segments, each with whether the user follows it. */
    private Resp segments(Account a, int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.file("users.json").getAsJsonArray("segments")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            synchronized (a) {
                s.addProperty("subscribed", a.myGroups.contains(intOf(s, "segmentId")));
            }
            list.add(s);
        }
        return Resp.json(BackendServer.page(list, page, size));
    }

    /** {segmentId, subscribe}. */
    private Resp subscribe(Account a, JsonObject req) {
        int id = intOf(req, "segmentId");
        if (BackendServer.find(mData.file("users.json").getAsJsonArray("segments"), "segmentId", String.valueOf(id)) == null) {
            return Resp.error(404, 5, "No segment " + id);
        }
        synchronized (a) {
            if (req.has("subscribe") && !req.get("subscribe").getAsBoolean()) a.myGroups.remove(id);
            else a.myGroups.add(id);
        }
        return Resp.json(ok(null));
    }

    // ----- assets and app info

    private Resp assets(String channel) {
        return Resp.json(ok(BackendServer.channelItems(mData.file("assets.json").getAsJsonArray("assets"), channel)));
    }

    /** The channel's release of that version code. */
    private Resp release(String channel, int versionCode) {
        for (JsonElement e : mData.file("releases.json").getAsJsonArray("releases")) {
            JsonObject o = e.getAsJsonObject();
            if (intOf(o, "versionCode") == versionCode && BackendServer.inChannel(o, channel)) {
                return Resp.json(ok(BackendServer.without(o, "channels")));
            }
        }
        return Resp.error(404, 5, "No release " + versionCode + " for channel " + channel);
    }

    // ----- social

    /**
     * GET twitter/authorize?callback= sends the browser back with a new token (?token=); POST
     * twitter/{retweet|reply|favorite} {token, tweetId, status} needs a token handed out.
     */
    private Resp social(Req r, String network, String action, JsonObject req) {
        if (network.equals("twitter") && action.equals("authorize")) {
            String callback = r.q("callback");
            if (callback == null || callback.isEmpty()) return Resp.error(400, 2, "Callback URL missing");
            String token = UUID.randomUUID().toString();
            mTwitterTokens.add(token);
            return forward(callback, (callback.contains("?") ? "&" : "?") + "token=" + token);
        }
        if (!"POST".equals(r.method)) return BackendServer.notFound(r);
        if (network.equals("twitter") && (action.equals("retweet") || action.equals("reply") || action.equals("favorite"))) {
            if (!mTwitterTokens.contains(str(req, "token"))) return Resp.error(401, 99993, "Twitter not authorized");
            if (intOf(req, "tweetId") <= 0 || (action.equals("reply") && str(req, "status").isEmpty())) return Resp.error(200, 2, "Invalid tweet action");
            return Resp.json(ok(null));
        }
        return BackendServer.notFound(r);
    }

    /** A page that sends the browser on to the app's callback URL. */
    private static Resp forward(String callback, String suffix) {
        if (callback == null || callback.isEmpty()) return Resp.error(400, 2, "Callback URL missing");
        String url = esc(callback + suffix);
        return Resp.html("Authorized", "<meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"><a href=\"" + url + "\">Continue</a>");
    }

    // ----- helpers

    private void add(Account a) {
        mById.put(a.userId, a);
        mByToken.put(a.token, a);
    }

    /** The account whose token the request carries, or null. */
    private Account user(Req r) {
        return mByToken.get(r.user);
    }

    /** Whether the token is that of a registered user (not a guest). */
    boolean registered(String token) {
        Account a = mByToken.get(token);
        return a != null && a.deviceId == null;
    }

    static Resp denied() {
        return Resp.error(401, 99993, "Not logged in");
    }

    private static JsonArray ids(Set<Integer> set) {
        JsonArray a = new JsonArray();
        for (int id : set) a.add(id);
        return a;
    }
}
