/*
 * Gives the app one entry point for recording screen views and events. The lifecycle methods
 * record the activity's simple class name. The map-based event methods append the property map's
 * text. The Google-style overloads fill in defaults and pass through trackGoogleEventWithValue.
 * Every path ends in record, which reads the config switch again on each call.
 */
package com.symenix.android.base.bll;

import android.app.Activity;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

import java.util.Map;

/**
 * The one front for screen views and events. No analytics SDK ships with the app, so every hit is
 * written to the log under the analytics tag; hits are dropped while analytics (key 1010) is off.
 */
public enum AnalyticsManager {
    /**
     * The single enum constant is the only instance, created by the JVM when the class loads.
     */
    Instance;

    private static final String mLogTag = "ANALYTICS";

    public void activityCreated(Activity activity) {
        // A null activity throws NullPointerException here, because getClass is called on it.
        record("activity created", activity.getClass().getSimpleName());
    }

    public void activityStarted(Activity activity) {
        record("activity started", activity.getClass().getSimpleName());
    }

    public void activityStopped(Activity activity) {
        record("activity stopped", activity.getClass().getSimpleName());
    }

    public void recordEvent(AnalyticsEvent event) {
        recordEvent(event, null);
    }

    public void recordEvent(AnalyticsEvent event, Map<AnalyticsEventProperty, String> properties) {
        // The map prints through its own toString, e.g. "SHARE {action=tap}"; a null map adds
        // nothing.
        record("event", event + (properties == null ? "" : " " + properties));
    }

    /**
     * Same output as recordEvent, but the event name is free text instead of an AnalyticsEvent.
     */
    public void recordFlurryAnalytics(String event, Map<AnalyticsEventProperty, String> properties) {
        record("event", event + (properties == null ? "" : " " + properties));
    }

    public void trackAnalyticsScreenView(String screenName, Activity activity) {
        record("screen", screenName);
    }

    public void trackGoogleEvent(String category, String action, String label, boolean nonInteraction) {
        // Defaults are value 0, hit count 1 and a null source, which String.format prints as
        // "null".
        trackGoogleEventWithValue(category, action, label, 0, 1, null, nonInteraction);
    }

    public void trackGoogleEvent(String category, String action, String label, long value, String source) {
        trackGoogleEventWithValue(category, action, label, value, 1, source, false);
    }

    public void trackGoogleEvent(String category, String action, String label, long value, String source,
                                 boolean nonInteraction) {
        trackGoogleEventWithValue(category, action, label, value, 1, source, nonInteraction);
    }

    /**
     * The event with the user's context: sport, team, game and content, login state and push opt-in.
     */
    public void trackGoogleEvent(String category, String action, String label, String sport, String team,
                                 String game, String contentId, String contentTitle, int loginState,
                                 boolean pushEnabled, String source, String extra) {
        record("event", String.format("%s/%s/%s sport=%s team=%s game=%s content=%s %s login=%d push=%b source=%s %s",
                category, action, label, sport, team, game, contentId, contentTitle, loginState, pushEnabled, source, extra));
    }

    public void trackGoogleEventWithValue(String category, String action, String label, long value, int hitCount,
                                          String source, boolean nonInteraction) {
        // For example, ("Video", "play", "clip", 0, 1, null, false) is logged as "event:
        // Video/play/clip value=0 hits=1 source=null nonInteraction=false".
        record("event", String.format("%s/%s/%s value=%d hits=%d source=%s nonInteraction=%b",
                category, action, label, value, hitCount, source, nonInteraction));
    }

    private void record(String kind, String what) {
        // Reading the switch on every call means a value laid over it by Config.loadAppConfig
        // applies from the next hit on. Callers still build the message text before this check.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            Logger.i(mLogTag, kind + ": " + what);
        }
    }
}
