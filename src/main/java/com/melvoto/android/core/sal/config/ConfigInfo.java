/*
 * Holds server configuration values as strings, including numeric and flag-like ones, so each
 * caller parses what it needs. ConfigService.getServerConfig never assigns version,
 * FeedBlockImageHeight, NewsFeedName or SocialFeedName, so these stay null on the objects it
 * returns.
 */
package com.melvoto.android.core.sal.config;

public class ConfigInfo {
    public String version;
    public String imageBaseUrl;
    public String staticImageBaseUrl;
    public String audioBaseUrl;
    public String videoBaseUrl;
    public String contentPagesBaseUrl;
    public String statsBaseUrl;
    public String esBaseUrl;
    public String configBaseUrl;
    public String NativeAdsSupported;
    public String BannerFreshTime;
    public String FeedAdRefreshTime;
    public String FeedAdStartPos;
    /**
     * Spelled FeedAdIntervel, matching the key that ConfigService copies into it.
     */
    public String FeedAdIntervel;
    public String adReloadTime;
    public String FullscreenCloseTime;
    public String LiveVideoFeedUrl;
    public String FeedBlockImageHeight;
    public String NewsFeedName;
    public String SocialFeedName;
    public String TeamstandingsClientSort;
    public String DisableLiveScorecard;
    public String LatestCriticalReleaseCode;
    public String LatestOptionalReleaseCode;
    public String appMenuBuildNo;
    public String adsConfigBuildNo;
}
