/*
 * Holds display options for a planner list screen and an optional array of GroupType entries with
 * per-group settings. Each field starts at the default shown here, and only showNewDetailFragment
 * has a setter.
 */
package com.symenix.android.events.config;

import com.symenix.android.base.config.BaseConfig;

public class MyPlannerFragmentConfig extends BaseConfig {

    private boolean supportStickyHeaders = true;
    private boolean feedItemClickable = true;
    private String sortOrder = null;
    private boolean useIconEffectOrSwipe = false;
    private boolean useCalendar = false;

    private boolean displayCircularImages = false;
    private boolean displayRoundedCornerImages = false;
    private boolean useDetailImageForThumbnail = false;

    private boolean orderByDate = false;
    private GroupType[] feedGroupTypes = null;
    private boolean showNewDetailFragment = false;

    /**
     * A non-static inner class, so each GroupType is tied to an enclosing config object; it
     * exposes read-only per-group settings.
     */
    public class GroupType {
        private int groupType;
        private String AnalyticsEvent;
        private String detailClass;
        private String model;
        private int modelType;
        private String stickyHeader;
        private boolean stickyHeaderBoolean;

        public int getGroupType() {
            return groupType;
        }
        public String getAnalyticsEvent() {
            return AnalyticsEvent;
        }
        public String getDetailClass() {
            return detailClass;
        }
        public String getModel() {
            return model;
        }
        public int getModelType() {
            return modelType;
        }

        public String getStickyHeader() {return stickyHeader;}

        public boolean getStickyHeaderBoolean() {return stickyHeaderBoolean;}
    }

    public boolean supportStickyHeaders() {
        return supportStickyHeaders;
    }

    public boolean isFeedItemClickable() {
        return feedItemClickable;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public boolean useIconEffectOrSwipe() {
        return useIconEffectOrSwipe;
    }

    public boolean useCalendar() {
        return useCalendar;
    }

    public boolean isOrderByDate() {
        return orderByDate;
    }

    /**
     * An empty array is reported the same way as a missing one, so both return null and callers
     * need only a null check.
     */
    public GroupType[] getFeedGroupTypes()
    {return (feedGroupTypes == null || feedGroupTypes.length == 0)? null : feedGroupTypes;
    }

    public boolean isShowNewDetailFragment() {
        return showNewDetailFragment;
    }

    /**
     * The only setter in this class, so this is the one option that callers here can change.
     */
    public void setShowNewDetailFragment(boolean show) {
        showNewDetailFragment = show;
    }

    /**
     * Reads displayCircularImages; this getter's name differs from its field's name.
     */
    public boolean convertImageToCircular() {return displayCircularImages;}

    public boolean isDisplayRoundedCornerImages() {
        return displayRoundedCornerImages;
    }

    public boolean detailImageUsedForThumbnail() {return useDetailImageForThumbnail;}
}
