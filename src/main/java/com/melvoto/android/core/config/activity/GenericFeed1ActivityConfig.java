package com.melvoto.android.core.config.activity;

/**
 * Settings of GenericFeed1Activity (res/raw/activity_generic_feed_1). Its type picks the list
 * the activity hosts: 5 is the event feed list, any other value the generic list.
 */
public class GenericFeed1ActivityConfig extends ActivityBaseConfig {

    private String navigateUpIntent = null;

    /**
     * The link Up navigates to, e.g. "ticketpop://eventfeedlist"; null or empty for no Up button.
     */
    public String getNavigateUpIntent() {
        return navigateUpIntent;
    }
}
