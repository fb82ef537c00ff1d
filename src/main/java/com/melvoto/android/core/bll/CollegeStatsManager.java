/*
 * Exposes college stats settings through a single enum instance. init loads a CollegeStatsConfig
 * once from a raw resource through ConfigLoader, and each getter then reads a flag or URL off that
 * shared object. Callers must run init before the getters. Only getType and getEndPointKey return
 * a default (0 or an empty string) while the configuration is still null.
 */
package com.melvoto.android.core.bll;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.bll.CollegeStatsConfig;

public enum  CollegeStatsManager implements CollegeStatsHelper {

    INSTANCE;

    /**
     * Shared by every caller through INSTANCE; it stays null until init runs and is not reloaded
     * once set.
     */
    private CollegeStatsConfig mConfig;

    @Override
    public void init() {
        initConifig();
    }

    private void initConifig() {
        // The null check makes repeated init calls cheap, since only the first one reads the
        // resource.
        if (mConfig == null) {
            mConfig =
                    ConfigLoader.getConfigObject(BaseApplication.theInstance(),
                            R.raw.college_stats_config, CollegeStatsConfig.class);
        }
    }

    @Override
    public int getType() {
        return mConfig == null ? 0 : mConfig.getType();
    }

    @Override
    public boolean isV2ScoreSupported() {
        // Dereferences mConfig with no fallback, as do the URL getters below, so init must have
        // loaded it first.
        return mConfig.isV2ScoreSupproted();
    }

    @Override
    public boolean isV3ScoreSupported() {
        return mConfig.isV3ScoreSupported();
    }

    @Override
    public String getCategoryJsonUrl() {
        return mConfig.getCategoriesUrl();
    }

    @Override
    public String getCurrentGameV2Url() {
        return mConfig.getCurrent_game_url_v2();
    }

    @Override
    public String getCurrentGameV2UrlRelative() {
        return mConfig.getCurrent_game_url_v2_Relative();
    }

    @Override
    public String getCurrentGameV3Url() {
        return mConfig.getCurrent_game_url_v3();
    }

    @Override
    public String getCurrentGameV3UrlRelative() {
        return mConfig.getCurrent_game_url_v3_Relative();
    }

    @Override
    public String getScoreCardV2Url() {
        return mConfig.getScorecardUrlV2();
    }

    @Override
    public String getScheduleUrlV2() {
        return mConfig.getScheduleUrlv2();
    }

    @Override
    public String getScheduleUrlV3() {
        return mConfig.getScheduleUrlv3();
    }

    @Override
    public String getStandingsUrl() {
        return mConfig.getStandingsUrlv3();
    }

    @Override
    public String getEndPointKey() {
        return mConfig == null ? "" : mConfig.getEndPointKey();
    }

    @Override
    public String getSideNavUrl() {
        return mConfig.getSideNavUrl();
    }
}
