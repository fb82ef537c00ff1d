package com.symenix.android.base.config;

/**
 * These are int keys only. Interface fields are implicitly public static final, and constants like
 * these are copied into the classes that read them at compile time, so changing a number needs
 * those classes rebuilt. Every number here is used once across the whole interface. A new key must
 * take an unused number, or the two names could not be told apart.
 */
public interface ConfigValue{


    //Feed
    int FeedSvcUrl = 101;

    /**
     * Service URL keys take 101–114, plus 120 near the end. Declaration order does not follow the
     * numbers, e.g. 103 is declared before 102, so nothing should rely on source order.
     */
    int AuthSvcUrl = 103;
    int ConfigSvcUrl = 102;
    int StatSvcUrl = 104;


    int InstagramAuthUrl = 105;
    int InstagramApiUrl = 106;
    int RewardListSvcUrl = 107;
    int RewardsSvcUrl = 108;
    int AdSvcUrl = 109;
    int AdReportingUrl = 110;
    int UserSvcUrl = 111;
    int ClientSvcUrl = 112;
    int AppInfoSvcUrl = 113;
    int TeamStatSvcUrl = 114;

    /**
     * Most feature switches use numbers of 1000 and up: 1000–1024, 1100–1102, 2000–2018, 5000–5004
     * and 6001–6002. NativeAdsSupported at 501 is the one switch outside that range.
     */
    int AnalyticsSupported = 1010;

    int LoginOnDemand = 1000;
    int FacebookLoginSupported = 1001;
    int GoogleLoginSupported = 1002;
    int CanBuyTicketsForHomeGames = 1003;
    int CanBuyTicketsForAwayGames = 1004;
    int PushNotificationsSupported = 1005;
    int SegmentIOSupported = 1011;
    int ConnectionsSupported = 1006;
    int SettingsLearnSectionEnabled = 1007;
    int LemonMobileSupported = 1012;
    int MicroLocationsSupported = 1009;
    int GeoLocationsSupported = 1008;
    int UrbanAirshipPushSupported = 1014;
    int AppetizeSupported = 1013;
    int AdobeAnalyticsSupported = 1023;
    int ComScoreAnalyticsSupported = 1024;
    int BranchIOSupported = 1019;
    int GaAnalyticsSupported = 1018;
    int FavouriteSportSupported = 2000;
    int AssetsApiSupported = 2014;
    int IsNonCBSApp = 2018;
    int CircularImageAnimationSupported = 1102;
    int NetworkImageAnimationSupported = 1101;
    int HomeFeedImageAnimationSupported = 1100;
    int isSquareImages = 1020;
    int UserFavoritesSupported = 1017;
    int GridNavbarNotScroll = 1016;
    int EditProfile = 1015;
    int MyGroupsSupported = 1022;
    int UserFavoritePlayerSupported = 1021;
    int NativeExperienceSupported = 6002;
    int CBSLiveSupported = 6001;
    /*native ad modeldef (for NativeExperience)*/
    int NativeAdFeedBlockModelDef = 38;
    /**
     * 215 belongs to the 200–215 block of environment, paging and interval keys, though it is
     * declared here.
     */
    int WebViewViewPortForApp = 215;

    //Feed indicator for sidemenu
     int SideNavMenuIndicator = 2011;


    int WazeSupported = 5004;
    /**
     * The page-size keys 207–209 share the 200 block with 202, 211 and 213.
     */
    int AdListDefaultPageSize = 209;
    int SegmentsDefaultPageSize = 207;
    int MyRewardsDefaultPageSize = 208;

    /**
     * Keys 1–67 form a low block shared by app identity values, model definitions and third-party
     * credentials. Model definitions there are not contiguous: 6–14, 38, 43–47 and 56–57.
     */
    int AppName = 1;
    int DestinationID = 2;
    int ChannelID = 3;

    int SegmentIOWriteKey = 4;
    int AppScheme = 5;


	/* model definitions */
    /**
     * content block
     */
    int ModelDef_ContentBlock = 6;
    /**
     * gallery
     */
    int ModelDef_Gallery = 7;
    /**
     * segment
     */
    int ModelDef_Segment = 8;
    /**
     * multimedia
     */
    int ModelDef_Multimedia = 9;
    /**
     * livescoreboard:basketball
     */
    int ModelDef_LiveScoreboardBasketball = 10;
    /**
     * ad
     */
    int ModelDef_Ad = 11;
    /**
     * out of town scoreboard
     */
    int ModelDef_OutOfTownScoreboard = 12;
    /**
     * map info: points of interest
     */
    int ModelDef_MapInfoPOI = 13;
    /**
     * Seating Chart
     */
    int ModelDef_SeatingChart = 14;
    /**
     * restaurant
     */
    int ModelDef_Restaurant = 43;
    /**
     * chef
     */
    int ModelDef_Chef = 44;
    /**
     * recipe
     */
    int ModelDef_Recipe = 45;
    /**
     * exhibitor
     */
    int ModelDef_Exhibitor = 46;
    /**
     * event
     */
    int ModelDef_Event = 47;
    /**
     * designer event
     */
    int ModelDef_DesignerEvent = 56;
    /**
     * designer
     */
    int ModelDef_Designer = 57;

    /**
     * Home Map latitude
     */
    int ArenaMapLatitude = 15;
    /**
     * Home Map longitude
     */
    int ArenaMapLongitude = 16;
    /**
     * ArenaMapZoom
     */
    int ArenaMapZoom = 17;
    /**
     * SportType
     */
    int SportType = 18;
    /**
     * Stats team name
     */
    int StatsTeamName = 19;
    /**
     * Default target id
     */
    int DefaultTargetID = 20;
    /**
     * venueSSID
     */
    int VenueSSID = 21;
    /**
     * Check in map zoom
     */
    int CheckinMapZoom = 22;

    /**
     * Twitter consumer key
     */
    int TwitterConsumerKey = 23;
    /**
     * Twitter Consumer Secret
     */
    int TwitterConsumerSecret = 24;
    /**
     * instagram client id
     */
    int InstagramClientID = 25;
    /**
     * TermsOfServiceURL
     */
    int TermsOfServiceURL = 26;
    /**
     * PrivacyPolicyURL
     */
    int PrivacyPolicyURL = 27;
    /**
     * Flurry Analytics API key
     */
    int FlurryAPIKey = 28;
    /**
     * Urban Airship Development App Key String
     */
    int UrbanAirshipDevelopmentAppKey = 29;
    /**
     * Urban Airship Development App Secret
     */
    int UrbanAirshipDevelopmentAppSecret = 30;
    /**
     * Urban Airship Development Log level
     */
    int UrbanAirshipDevelopmentLogLevel = 31;
    /**
     * Urban Airship Production App Key String
     */
    int UrbanAirshipProductionAppKey = 32;
    /**
     * Urban Airship Production App Secret
     */
    int UrbanAirshipProductionAppSecret = 33;
    /**
     * Urban Airship Production Log level
     */
    int UrbanAirshipProductionLogLevel = 34;
    /**
     * Urban Airship minimum SDK version
     */
    int UrbanAirshipMinSdkVersion = 35;
    /**
     * Urban Airship GCM sender
     */
    int UrbanAirshipGCMSender = 36;
    /**
     * Are we running in production? (boolean)
     */
    int UrbanAirshipInProduction = 37;

    /**
     * 501–513 is the native-ad and feed-property block, opened by AppConfigVersion at 500.
     */
    int NativeAdsSupported = 501;

    int DfpAdsSupported = 5001;

    int AerServAdsSupported = 5000;

    int AdMobAdsSupported = 5002;

    int UberSupported = 5003;

    int CrashlyticsSupported = 2010;

    /**
     * - NativeAd banner display interval in seconds
     */
    int NativeAdBannerDisplaySec = 504;

    /**
     * - NativeAd model list position specified for the ad to be shown in feed
     */
    int NativeAdFirstInFeedPos = 502;

    /**
     * - NativeAd frequency specified for the ad to be shown in feed
     */
    int NativeAdInFeedFrequency = 503;

    /**
     * - NativeAd full screen display interval in seconds
     */
    int NativeAdFullScreenDisplaySec = 506;

    /**
     * - NativeAd inter display interval for In Feed ads.
     */
    int NativeAdInFeedDisplaySec = 505;

    /**
     * - NativeAd refresh interval for server calls.
     */
    int NativeAdsServerRefreshSec = 507;

    int TeamStandingsClientSort = 509;

    int FeedBlockImageHeight = 510;

    /* - Property for uniquely identifying the feed. */
    int NewsFeedName = 511;


    /**
     * - Social Feed name property for uniquely identifying the social feed.
     */
    int SocialFeedName = 512;


    int DisableLiveScorecard = 513;

    int DisableUpdates = 67;

    int Startup_Animation_Enabled = 59;
    int LockedTabbar = 60;

	/* Video Feed url */
    int LiveVideoFeedUrl = 508;

    int DisplayTimeZone = 55;

    int LocaleRegion = 63;
    int LocaleLanguage = 64;
    int UrlToBeOpenedInExternalBrowser = 62;

    int GoogleAnalyticsPropertyID = 65;


    // buy tickets
    int BuyTicketsUrl = 66;
    int GeoLocationServicesCheckIntervalMin = 210;

    int EventSchedulePageSize = 211;
    int EventScheduleTimeZone = 54;

    int GimbalAPIKey = 39;

    //Lemon Mobile
    int LemonMobileAPIKey = 40;
    int LemonMobilePassword = 41;
    int LemonMobileDeveloperMode = 42;

//APPETIZE
    int AppetizeAPIKey = 49;
    int AppetizeVenueId = 50;
    int AppetizeSourceServerParam = 51;
    int AppetizeEnableLogs = 52;
    int AppetizeUsingStagingAPI = 53;

    //Settings
    int US_Date_Format = 48;
    int Venue_Grid_Mode = 58;
    /**
     * 500 is the first number of the 500 block.
     */
    int AppConfigVersion = 500;


    //app environment
    /**
     * Pre Defined  app environments.
     */
    int AppEnvironment = 200;
    /**
     * Enables the development specific options.
     */
    int DeveloperMode = 201;
    /**
     * Paging size for NewsFeed Feeds
     */
    int NewsFeedDefaultPageSize = 202;
    /**
     * Enable Segment  Debug mode
     */
    int SegmentIODebug = 203;
    //analytics
    /**
     * Flush packet on Segment Library
     */
    int SegmentIOFlushAt = 204;
    /**
     * Feed auto refresh interval
     */
    int FeedAutoRefreshInterval = 205;
    //Geolocation
    /**
     * GEO update interval
     */
    int GeoUpdateDelayIntervalMS = 206;

    int CuisineFeedAutoRefreshInterval = 212;
    int CuisineFeedPageSize = 213;
    int LemonSDKGCMSenderID = 214;

    // base url for which SSL errors are accepted
    int AppBaseUrlToAcceptWithSSLError = 120;
}
