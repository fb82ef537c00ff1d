package com.melvoto.android.core.bll;

import android.content.Intent;
import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.ads.Ad;
import com.melvoto.android.core.sal.ads.AdActivityInfo;
import com.melvoto.android.core.sal.ads.AdArrayResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's native ads: loads the ads of a screen position from the ad server (AdSvcUrl, key 109)
 * and reports what happens to them to the reporting server (AdReportingUrl, key 110). Screens take
 * the ads through an AdHelper and hear of new ones by local broadcast.
 */
public enum AdManager {
    Instance;

    /** Broadcast when the in-feed ads on screen should move on by one. */
    public static final String ROTATE_IN_FEED_AD = "com.melvoto.android.core.ads.ROTATE_IN_FEED_AD";
    /** Broadcast when new ads arrived from the ad server. */
    public static final String ADS_UPDATED = "com.melvoto.android.core.ads.ADS_UPDATED";

    private static final String mLogTag = "AD_MGR";

    /** The ads per "destination/position" and when they were asked for; used on the main thread only. */
    private final Map<String, Ad[]> mAds = new HashMap<String, Ad[]>();
    private final Map<String, Long> mLoadTimes = new HashMap<String, Long>();

    /**
     * Asks the ad server for the ads of the screen position, unless those held were asked for less
     * than the server refresh time (key 507, seconds) ago. New ads replace the held ones and
     * ADS_UPDATED is broadcast; a failed request keeps the ads held.
     */
    void loadAds(AdDestination destination, AdPosition position) {
        final String key = key(destination, position);
        final long now = SystemClock.elapsedRealtime();
        Long loaded = mLoadTimes.get(key);
        if (loaded != null && now - loaded < Config.Instance.getConfigIntVal(ConfigValue.NativeAdsServerRefreshSec) * 1000L) {
            return;
        }

        String url = String.format("%s/ads/%s/%s/%s", Config.Instance.getConfigStrVal(ConfigValue.AdSvcUrl),
                CoreApplication.getInstance().getChannelID(), destination, position);
        try {
            ServiceHelper.logServerRequest(mLogTag, url, false, false, null, null);
            ServiceHelper.invokeGetAPI(url, false, AdArrayResponse.class, new Response.Listener<AdArrayResponse>() {
                @Override
                public void onResponse(AdArrayResponse response) {
                    if (response == null || !response.isSuccess || response.data == null) {
                        Logger.e(mLogTag, String.format("Error - no ads for %s: %s", key,
                                response == null ? null : response.errorMsg));
                        return;
                    }
                    mAds.put(key, response.data);
                    mLoadTimes.put(key, now);
                    CoreApplication.getInstance().localBroadcast(new Intent(ADS_UPDATED));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(mLogTag, String.format("Error - loading the ads for %s failed", key));
                    Logger.logException(mLogTag, error);
                }
            });
        } catch (MalformedURLException e) {
            Logger.logException(mLogTag, e);
        }
    }

    /**
     * @return the ads last loaded for the screen position, or null when none were
     */
    Ad[] getAds(AdDestination destination, AdPosition position) {
        return mAds.get(key(destination, position));
    }

    /**
     * Reports what happened to an ad now.
     */
    public void reportAdActivity(int adId, AdAction action, String event, String destination, String position) {
        reportAdActivity(adId, action, event, destination, position, System.currentTimeMillis());
    }

    /**
     * Reports what happened to an ad at the given time (ms since the epoch) to the reporting server.
     *
     * @param event the app event a full screen ad was shown for; null for other ads
     */
    public void reportAdActivity(int adId, AdAction action, String event, String destination, String position,
                                 long timestamp) {
        AdActivityInfo info = new AdActivityInfo();
        info.adId = adId;
        info.action = action.toString();
        info.event = event;
        info.destination = destination;
        info.position = position;
        info.timestamp = timestamp;
        info.channelId = CoreApplication.getInstance().getChannelID();

        String url = Config.Instance.getConfigStrVal(ConfigValue.AdReportingUrl) + "/ads/activity";
        try {
            ServiceHelper.logServerRequest(mLogTag, url, false, true, info, AdActivityInfo.class);
            ServiceHelper.invokePostAPI(url, false, AdActivityInfo.class, info, ServiceResponse.class,
                    new Response.Listener<ServiceResponse>() {
                        @Override
                        public void onResponse(ServiceResponse response) {
                            if (response == null || !response.isSuccess) {
                                Logger.e(mLogTag, String.format("Error - ad %d %s not recorded: %s", info.adId,
                                        info.action, response == null ? null : response.errorMsg));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logException(mLogTag, error);
                        }
                    });
        } catch (MalformedURLException e) {
            Logger.logException(mLogTag, e);
        }
    }

    private static String key(AdDestination destination, AdPosition position) {
        return destination + "/" + position;
    }
}
