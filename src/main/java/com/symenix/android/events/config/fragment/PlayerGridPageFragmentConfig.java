/*
 * Exposes a separator string and a background-thumbnail flag; both getters return their fields
 * unchanged.
 */
package com.symenix.android.events.config.fragment;

import com.symenix.android.base.config.BaseConfig;

public class PlayerGridPageFragmentConfig extends BaseConfig {

    private String mainStatsInfoSeparator;
    private boolean showBgTeamThumb;

    public String getMainStatsInfoSeparator() {
        return mainStatsInfoSeparator;
    }

    public boolean shouldShowBgTeamThumb() {
        return showBgTeamThumb;
    }
}
