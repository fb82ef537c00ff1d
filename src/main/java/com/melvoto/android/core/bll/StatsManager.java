package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RetrofitError;

/**
 * Keeps the data of the stats screens: a sport's schedule, its standings and a team's player
 * stats of a game. Each endpoint's data is one row of the table behind the type's loader id
 * (ScheduleOlemiss, Standings, CollegePlayer): feed_name is the endpoint, source the request type's
 * name and json the data in the form the screen parses (ScheduleData, StandingsData[], PlayerData).
 * A relative endpoint is joined to StatSvcUrl (104).
 */
public enum StatsManager {
    Instance;

    private static final String TAG = "StatsManager";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * The type and endpoint of the refreshes asked for and not done yet.
     */
    private final Set<String> mPending = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Refreshes the endpoint's row from the server in the background; the provider's change
     * notice then reloads the loaders over it. A failed request keeps the row there was. A nudge
     * for an endpoint whose refresh is still waiting adds nothing.
     */
    public void nudgeRefresh(final StatsRequestType type, final String endpoint) {
        if (type == null || TextUtils.isEmpty(endpoint)) {
            Logger.w(TAG, "nudgeRefresh(): no endpoint for " + type);
            return;
        }
        final String key = type.name() + " " + endpoint;
        if (!mPending.add(key)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    refresh(type, endpoint);
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                } finally {
                    mPending.remove(key);
                }
            }
        });
    }

    private void refresh(StatsRequestType type, String endpoint) {
        String url = HttpHelper.getValidUrl(endpoint, Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl));
        if (url == null) {
            Logger.e(TAG, "Error - no stats URL for " + endpoint);
            return;
        }
        JsonElement answer = get(url);
        JsonElement data = answer == null ? null : getData(type, answer);
        if (data == null) {
            Logger.e(TAG, String.format("Error - no %s data from %s", type, url));
            return;
        }
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.getLoaderID(type));
        ContentResolver resolver = CoreApplication.getInstance().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("feed_name", endpoint);
        row.put("source", type.name());
        row.put("json", data.toString());
        row.put("modified_date_ms", System.currentTimeMillis());
        resolver.delete(uri, "feed_name = ? AND source = ?", new String[]{endpoint, type.name()});
        resolver.insert(uri, row);
    }

    /**
     * @return what the screen of the type parses out of the answer: the standings' Data list, the
     * whole answer for the others; null for a failed answer
     */
    private JsonElement getData(StatsRequestType type, JsonElement answer) {
        if (!answer.isJsonObject()) {
            return null;
        }
        JsonObject o = answer.getAsJsonObject();
        if (o.has("IsSuccess") && !o.get("IsSuccess").getAsBoolean()) {
            return null;
        }
        if (type == StatsRequestType.StandingsSports) {
            return o.has("Data") && o.get("Data").isJsonArray() ? o.get("Data") : null;
        }
        return o;
    }

    /**
     * A GET of the URL, with one more try when the server was not reached.
     *
     * @return the answer as JSON, null on any failure
     */
    private JsonElement get(String url) {
        ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
        try {
            return ServiceHelper.getResponse(ServiceHelper.getUrl(url), JsonElement.class);
        } catch (RetrofitError e) {
            Logger.e(TAG, String.format("Error - %s: %s", url, ServiceHelper.getErrorInfo(e).getErrorMsg()));
        }
        return null;
    }
}
