// Stand-in for the app's own backend: the rewards part (rewards on offer, the user's points, redemptions, history
// and promo codes).
package com.symenix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.symenix.server.BackendServer.Req;
import static com.symenix.server.BackendServer.Resp;
import static com.symenix.server.BackendServer.intOf;
import static com.symenix.server.BackendServer.ok;
import static com.symenix.server.BackendServer.str;
import static com.symenix.server.BackendServer.toInt;

/**
 * The offers and promo codes come from rewards.json; each registered user's account (by the token the call
 * carries) starts with its startingPoints, and its balance, redemptions and used promo codes live in memory. Error
 * codes are the app's: 24 promo code not found (or ended), 25 promo code already redeemed, 26 reward not found
 * (or ended), 27 reward already redeemed (one a user can redeem once), 28 wrong vendor code, 29 not enough points,
 * 2 bad request, 99993 not logged in: a guest's or an unknown token (HTTP 401).
 */
final class Rewards {
    private final Data mData;
    private final Users mUsers;
    private final Map<String, Account> mAccounts = new ConcurrentHashMap<>();

    /** One user's rewards account. */
    private static final class Account {
        int points;
        final List<JsonObject> history = new ArrayList<>();
        final Set<String> promoCodes = new HashSet<>();
    }

    Rewards(Data data, Users users) {
        mData = data;
        mUsers = users;
    }

    /** Paths under /rewards. */
    Resp route(Req r) {
        if (!mUsers.registered(r.user)) return Users.denied();
        Account account = mAccounts.computeIfAbsent(r.user, u -> newAccount());
        String s1 = r.segLower(1);
        boolean post = "POST".equals(r.method);
        JsonObject body = r.json();
        synchronized (account) {
            switch (s1) {
                case "list":
                    if (!post) return Resp.json(BackendServer.page(offers(account), toInt(r.seg(2), 1), toInt(r.seg(3), 20)));
                    break;
                case "history":
                    if (!post) return Resp.json(BackendServer.page(history(account), toInt(r.seg(2), 1), toInt(r.seg(3), 20)));
                    break;
                case "account":
                    if (!post) return Resp.json(ok(toJson(account)));
                    break;
                case "redeem":
                    if (post) return redeem(account, intOf(body, "rewardId"), str(body, "vendorCode"));
                    break;
                case "promo":
                    if (post) return promo(account, str(body, "promoCode").trim());
                    break;
                default:
                    break;
            }
        }
        return BackendServer.notFound(r);
    }

    /** The rewards whose offer runs, each saying whether it asks for a vendor code and whether the user redeemed it. */
    private List<JsonObject> offers(Account account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.file("rewards.json").getAsJsonArray("rewards")) {
            JsonObject reward = e.getAsJsonObject();
            if (running(reward)) {
                JsonObject offer = publicCopy(reward);
                offer.addProperty("redeemed", redeemed(account, intOf(reward, "rewardId")));
                list.add(offer);
            }
        }
        return list;
    }

    /** The user's redemptions, latest first. */
    private static List<JsonObject> history(Account account) {
        List<JsonObject> list = new ArrayList<>(account.history);
        Collections.reverse(list);
        return list;
    }

    /** {rewardId, vendorCode}: takes the reward's points from the account and records the redemption. */
    private Resp redeem(Account account, int rewardId, String vendorCode) {
        JsonObject reward = reward(rewardId);
        if (reward == null || !running(reward)) return Resp.error(200, 26, "No reward " + rewardId);
        if (reward.has("oncePerUser") && reward.get("oncePerUser").getAsBoolean() && redeemed(account, rewardId)) {
            return Resp.error(200, 27, "Reward " + rewardId + " already redeemed");
        }
        if (!str(reward, "vendorCode").isEmpty() && !str(reward, "vendorCode").equalsIgnoreCase(vendorCode.trim())) {
            return Resp.error(200, 28, "Wrong vendor code");
        }
        int cost = intOf(reward, "points");
        if (account.points < cost) return Resp.error(200, 29, "Reward costs " + cost + " points, the account has " + account.points);
        account.points -= cost;
        JsonObject entry = publicCopy(reward);
        entry.addProperty("redeemed", true);
        entry.addProperty("redeemedDate", Data.iso(Instant.now()));
        account.history.add(entry);
        return Resp.json(ok(toJson(account)));
    }

    /** {promoCode}: adds the code's points to the account, once per user. */
    private Resp promo(Account account, String code) {
        if (code.isEmpty()) return Resp.error(200, 2, "Promo code missing");
        JsonObject promo = null;
        for (JsonElement e : mData.file("rewards.json").getAsJsonArray("promoCodes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) promo = e.getAsJsonObject();
        }
        if (promo == null || !running(promo)) return Resp.error(200, 24, "No promo code " + code);
        if (!account.promoCodes.add(code.toUpperCase(Locale.US))) return Resp.error(200, 25, "Promo code " + code + " already redeemed");
        account.points += intOf(promo, "points");
        return Resp.json(ok(toJson(account)));
    }

    private Account newAccount() {
        Account a = new Account();
        a.points = intOf(mData.file("rewards.json"), "startingPoints");
        return a;
    }

    private JsonObject reward(int rewardId) {
        return BackendServer.find(mData.file("rewards.json").getAsJsonArray("rewards"), "rewardId", String.valueOf(rewardId));
    }

    private static boolean redeemed(Account account, int rewardId) {
        for (JsonObject h : account.history) {
            if (intOf(h, "rewardId") == rewardId) return true;
        }
        return false;
    }

    /** An offer or promo code without an endDate, or whose endDate is still to come. */
    private static boolean running(JsonObject o) {
        Instant end = Data.parseTime(str(o, "endDate"));
        return end == null || end.isAfter(Instant.now());
    }

    /** The reward as the app sees it: the vendor code itself stays on the server. */
    private static JsonObject publicCopy(JsonObject reward) {
        JsonObject copy = BackendServer.without(reward, "vendorCode");
        copy.remove("oncePerUser");
        copy.addProperty("vendorCodeRequired", !str(reward, "vendorCode").isEmpty());
        return copy;
    }

    private static JsonObject toJson(Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("points", account.points);
        return o;
    }
}
