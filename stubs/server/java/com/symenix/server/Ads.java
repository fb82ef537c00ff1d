// Stand-in for the app's own backend: the native ads part (the ads of a screen, ad activity reports).
package com.symenix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static com.symenix.server.BackendServer.Req;
import static com.symenix.server.BackendServer.Resp;
import static com.symenix.server.BackendServer.intOf;
import static com.symenix.server.BackendServer.str;

/**
 * Ads come from ads.json, each listing the screens (destinations) and positions it runs in and, optionally, its
 * channels. The activity reports the app posts (View, Click, Close of an ad) are checked and acknowledged.
 */
final class Ads {
    private static final List<String> ACTIONS = Arrays.asList("View", "Click", "Close");

    private final Data mData;

    Ads(Data data) {
        mData = data;
    }

    /** Paths under /ads. */
    Resp route(Req r) {
        if ("POST".equals(r.method) && "activity".equalsIgnoreCase(r.seg(1)) && r.seg.size() == 2) return report(r);
        if ("GET".equals(r.method) && r.seg.size() == 4) return ads(r.seg(1), r.seg(2), r.seg(3));
        return BackendServer.notFound(r);
    }

    /** GET /ads/{channel}/{destination}/{position}: the ads running there, in file order. */
    private Resp ads(String channel, String destination, String position) {
        JsonArray out = new JsonArray();
        for (JsonElement e : mData.file("ads.json").getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (listed(ad, "channels", channel, true) && listed(ad, "destinations", destination, false)
                    && listed(ad, "positions", position, false)) {
                JsonObject copy = BackendServer.without(ad, "channels");
                copy.remove("destinations");
                copy.remove("positions");
                out.add(copy);
            }
        }
        return Resp.json(BackendServer.ok(out));
    }

    /** POST /ads/activity {adId, action, event, destination, position, timestamp, channelId}: checks the report. */
    private Resp report(Req r) {
        JsonObject rep = r.json();
        if (!ACTIONS.contains(str(rep, "action"))) return Resp.error(200, 2, "Unknown ad action " + str(rep, "action"));
        if (BackendServer.find(mData.file("ads.json").getAsJsonArray("ads"), "id", String.valueOf(intOf(rep, "adId"))) == null) {
            return Resp.error(200, 5, "No ad " + str(rep, "adId"));
        }
        return Resp.json(BackendServer.ok(null));
    }

    /** Whether the value is in the item's list (case ignored); an absent list holds every value when openWhenAbsent. */
    private static boolean listed(JsonObject item, String key, String value, boolean openWhenAbsent) {
        if (!item.has(key)) return openWhenAbsent;
        for (JsonElement e : item.getAsJsonArray(key)) {
            if (e.getAsString().equalsIgnoreCase(value)) return true;
        }
        return false;
    }
}
