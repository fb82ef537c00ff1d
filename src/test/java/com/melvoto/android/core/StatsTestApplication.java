/*
 * Serves the parent application's stats helper behind a wrapper that passes every call through.
 * For the current game V2 and V3, schedule V2 and V3, standings and score card V2 URLs, the
 * wrapper replaces the scheme and authority with those of the configured StatSvcUrl value. The
 * relative URLs, the side nav and category JSON URLs and the non-URL calls come back unchanged.
 * The target host is read from the config on each moved call, so a config change takes effect on
 * the next URL asked for.
 */
package com.melvoto.android.core;

import android.net.Uri;

import com.symenix.android.events.app.EventsCoreApplication;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.CollegeStatsHelper;

/**
 * The app's application with the app's stats config, whose absolute URLs (made for the default
 * host) are moved to the host of StatSvcUrl (104), where the tests run the backend stand-in.
 */
public class StatsTestApplication extends EventsCoreApplication {
    @Override
    public CollegeStatsHelper getCollegeStatsHelper() {
        // Each call of this method fetches the parent's helper and wraps it in a new anonymous
        // instance that delegates to it.
        final CollegeStatsHelper stats = super.getCollegeStatsHelper();
        return new CollegeStatsHelper() {
            @Override public String getEndPointKey() { return stats.getEndPointKey(); }
            @Override public String getCurrentGameV2Url() { return moved(stats.getCurrentGameV2Url()); }
            @Override public String getCurrentGameV3Url() { return moved(stats.getCurrentGameV3Url()); }
            @Override public String getCurrentGameV2UrlRelative() { return stats.getCurrentGameV2UrlRelative(); }
            @Override public String getCurrentGameV3UrlRelative() { return stats.getCurrentGameV3UrlRelative(); }
            @Override public String getScheduleUrlV2() { return moved(stats.getScheduleUrlV2()); }
            @Override public String getScheduleUrlV3() { return moved(stats.getScheduleUrlV3()); }
            @Override public String getStandingsUrl() { return moved(stats.getStandingsUrl()); }
            @Override public String getSideNavUrl() { return stats.getSideNavUrl(); }
            @Override public String getCategoryJsonUrl() { return stats.getCategoryJsonUrl(); }
            @Override public String getScoreCardV2Url() { return moved(stats.getScoreCardV2Url()); }
            @Override public int getType() { return stats.getType(); }
            @Override public void init() { stats.init(); }
            @Override public boolean isV2ScoreSupported() { return stats.isV2ScoreSupported(); }
            @Override public boolean isV3ScoreSupported() { return stats.isV3ScoreSupported(); }
        };
    }

    private static String moved(String url) {
        // Only the scheme and authority of the configured URL are used; any path it has is
        // dropped.
        Uri host = Uri.parse(Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl));
        return Uri.parse(url).buildUpon().scheme(host.getScheme()).encodedAuthority(host.getEncodedAuthority()).build().toString();
    }
}
