package com.symenix.android.base.interfaces;

/**
 * The screen an ad is shown on. The name is what gets reported with ad activity.
 */
public enum AdDestination {
    TeamSummary,
    Schedule,
    Calendar,
    EventScheduleFeed,
    CuisineFeed,
    MyRewards,
    NewsFeed,
    SocialFeed,
    MultimediaFeed,
    ListenLive,
    DesignFeed,
    Event,
    Exhibitor,
    ExhibitorFeed,
    Chef,
    ChefFeed,
    Recipe,
    RecipeFeed,
    Restaurant,
    RestaurantFeed
}
