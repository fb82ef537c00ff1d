/*
 * Holds college stats service settings. These are v2 and v3 score support flags and URLs for
 * scorecards, current games (absolute and relative forms), categories, schedules, standings and
 * side navigation, plus an endpoint key. Nothing here initializes the fields, so flags default to
 * false and strings to null.
 */
package com.melvoto.android.core.config.bll;

import com.symenix.android.base.config.BaseConfig;

public class CollegeStatsConfig extends BaseConfig {

    /**
     * With neither flag set, both getters report false, so neither score version counts as
     * supported.
     */
    private boolean v2ScoreSupported;
    private boolean v3ScoreSupported;

    private String  scorecard_url_v2;
    private String  current_game_url_v2;
    private String  current_game_url_v3;
    private String  categories_url;
    private String  schedule_url_v2;
    private String  schedule_url_v3;
    private String standings_url_v3;
    /**
     * Relative counterparts of the current-game URLs, kept separately from the absolute ones
     * above.
     */
    private String current_game_url_v2_relative;
    private String current_game_url_v3_relative;
    private String endPointKey;
    private String sideNavUrl;

    public String getScorecardUrlV2() {
        return scorecard_url_v2;
    }

    public String getCurrent_game_url_v2() {
        return current_game_url_v2;
    }
    public String getCurrent_game_url_v2_Relative() {
        return current_game_url_v2_relative;
    }

    public String getCurrent_game_url_v3() {
        return current_game_url_v3;
    }
    public String getCurrent_game_url_v3_Relative() {
        return current_game_url_v3_relative;
    }

    public String getCategoriesUrl() {
        return categories_url;
    }

    public String getScheduleUrlv2() {
        return schedule_url_v2;
    }

    public String getScheduleUrlv3() {
        return schedule_url_v3;
    }

    public String getStandingsUrlv3() {return standings_url_v3; }

    public boolean isV2ScoreSupproted()
    {
        return v2ScoreSupported;
    }

    public boolean isV3ScoreSupported() { return v3ScoreSupported;}

    public String getEndPointKey() {
        return endPointKey;
    }

    public String getSideNavUrl() {return sideNavUrl; }
}
