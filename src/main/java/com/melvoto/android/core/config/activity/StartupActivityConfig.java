package com.melvoto.android.core.config.activity;

/**
 * Settings of the splash screen (res/raw/activity_startup_config, or the remote
 * startup_activity_config.json for the background and logo).
 */
public class StartupActivityConfig extends ActivityBaseConfig {

    private boolean categoriesSportConfig = false;

    /**
     * True when startup must load the sport categories before leaving the splash.
     */
    public boolean isCategoriesSportConfig() {
        return categoriesSportConfig;
    }
}
