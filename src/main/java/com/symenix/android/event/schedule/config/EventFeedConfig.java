/*
 * Holds a version number, feed names, raw feed group type codes and an ads flag, and turns the
 * stored int codes into FeedGroupType values on request.
 */
package com.symenix.android.event.schedule.config;

import com.melvoto.android.core.bll.FeedManager.FeedGroupType;

public class EventFeedConfig {

    private int version = 1;
    private String[] feedNames = null;
    private int[] feedGroupTypes = null;
    private boolean adsSupported = false;

    public int getVersion() {
        return version;
    }

    public String[] getFeedNames() {
        return feedNames;
    }

    /**
     * Maps each code through FeedGroupType.fromInt in order, so two codes give a two-element
     * array; a null or empty code array yields null, not an empty array.
     */
    public FeedGroupType[] getFeedGroupTypes() {
        FeedGroupType[] result = null;

        if(feedGroupTypes != null && feedGroupTypes.length != 0) {
            result = new FeedGroupType[feedGroupTypes.length];

            for(int index = 0; index < feedGroupTypes.length; index++) {
                result[index] = FeedGroupType.fromInt(feedGroupTypes[index]);
            }
        }

        return result;
    }

    public boolean areAdsSupported() {
        return adsSupported;
    }
}
