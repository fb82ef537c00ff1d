package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.BaseConfig;

/**
 * Settings shared by the activity configs: the config version, the side menu and sponsor
 * switches, and the splash-style background (colour, remote background image and logo, each with
 * the version that decides whether a newer copy must be downloaded).
 */
public class ActivityBaseConfig extends BaseConfig {

    private int version = 0;
    private boolean leftNavigationEnabled = false;
    private boolean showSponsorOnToolbar = false;

    private String bgColor = null;
    private String bgImageUrl = null;
    private int bgImageVersion = 0;
    private String logoUrl = null;
    private int logoVersion = 0;

    /**
     * 0 for a config written before the switches below existed.
     */
    public int getVersion() {
        return version;
    }

    public boolean isLeftNavigationEnabled() {
        return leftNavigationEnabled;
    }

    public boolean shouldShowSponsorOnToolbar() {
        return showSponsorOnToolbar;
    }

    /**
     * A colour string for Color.parseColor, e.g. "#FF1A3D6D"; null when not set.
     */
    public String getBgColor() {
        return bgColor;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public int getBgImageVersion() {
        return bgImageVersion;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getLogoVersion() {
        return logoVersion;
    }
}
