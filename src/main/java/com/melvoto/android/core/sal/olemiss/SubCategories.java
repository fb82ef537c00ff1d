/*
 * Read-only description of a sub-category: a display title, sort order, category code, string id,
 * enabled flag and several feed-related names. It exposes only getters, and no method here assigns
 * a field, so every value comes from how the object is filled elsewhere.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

public class SubCategories implements Serializable {

    private int enabled;

    /**
     * Starts at 1 unless overwritten, whereas enabled starts at 0.
     */
    private int isApi = 1;

    private String displayTitle;

    private int sortOrder;

    private String categoryCode;

    private String stringId;

    public int getEnabled() {
        return enabled;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getStringId() {
        return stringId;
    }

    @Override
    public String toString() {
        // The text leaves out stringId, isApi and the feed-related fields declared below.
        return "ClassPojo [enabled = " + enabled + ", displayTitle = " + displayTitle + ", sortOrder = " + sortOrder + ", categoryCode = " + categoryCode + "]";
    }

    private String contentValue;

    private String feedName;

    private String playerStats;

    private String gamePlayerStats;

    private String playByPlay;

    public String getContentValue() {
        return contentValue;
    }

    public int getIsApi() {
        return isApi;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getPlayerStats() {
        return playerStats;
    }

    public String getGamePlayerStats() {
        return gamePlayerStats;
    }

    public String getPlayByPlay() {
        return playByPlay;
    }
}
