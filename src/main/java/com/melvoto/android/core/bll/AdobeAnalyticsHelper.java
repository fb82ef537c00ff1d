package com.melvoto.android.core.bll;

import android.app.Activity;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

/**
 * Adobe Analytics screen states. No Adobe SDK ships with the app, so, as with AnalyticsManager,
 * each state is written to the log under its own tag; states are dropped while Adobe Analytics
 * (key 1023) is off.
 */
public enum AdobeAnalyticsHelper {
    INSTANCE;

    private static final String mLogTag = "ADOBE_ANALYTICS";

    /**
     * @param screenName the state name, e.g. "Home Tab"
     * @param activity   the activity showing the screen; null when there is none (a full screen ad)
     */
    public void trackAdobeAnalyticsScreenEvent(String screenName, Activity activity) {
        if (Config.Instance.getConfigBoolVal(ConfigValue.AdobeAnalyticsSupported)) {
            Logger.i(mLogTag, String.format("state: %s%s", screenName,
                    activity == null ? "" : " (" + activity.getClass().getSimpleName() + ")"));
        }
    }
}
