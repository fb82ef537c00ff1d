/*
 * Declares how a stats source supplies endpoint, schedule, standings and scorecard URLs, whether
 * V2 or V3 scoring is supported, and its source type, with init for setup.
 */
package com.symenix.android.base.interfaces;

public interface CollegeStatsHelper {
    String getEndPointKey();
    String getCurrentGameV2Url();
    String getCurrentGameV3Url();
    String getCurrentGameV2UrlRelative();
    String getCurrentGameV3UrlRelative();
    String getScheduleUrlV2();
    String getScheduleUrlV3();
    String getStandingsUrl();
    String getSideNavUrl();
    String getCategoryJsonUrl();
    String getScoreCardV2Url();
    int getType();
    void init();
    boolean isV2ScoreSupported();
    boolean isV3ScoreSupported();
    /**
     * getValue returns the int fixed at declaration, STATIC 0 and REMOTE 1, not a value computed
     * from the ordinal.
     */
    enum STATS_TYPE { STATIC(0), REMOTE(1);
        private final int type;
        STATS_TYPE(int type) {this.type = type;}
        public int getValue() {return type;}
    }
}
