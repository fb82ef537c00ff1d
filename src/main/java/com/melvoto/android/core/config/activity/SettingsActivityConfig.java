/*
 * Describes the settings screen as titled groups of items: five SettingsGroup sections and one
 * LearnGroup. LearnItem extends SettingsItem with a browser title, a deep-link segment and a URL
 * resolved through SmartEnvVal. The nested classes are inner, not static, so each instance belongs
 * to an enclosing SettingsActivityConfig. getTitles turns any item array into a parallel array of
 * title strings.
 */
package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.SmartEnvVal;

public class SettingsActivityConfig extends ActivityBaseConfig {
    /**
     * One settings row: display text, an int action type (0 by default) with its data string, an
     * analytics event name, and flags for logged-in visibility and up-navigation.
     */
    public class SettingsItem
    {
        private String  title = null;
        private String  subTitle = null;
        private int     actionType = 0;
        private String  actionData = null;
        private String  analyticsEvent = null;
        private boolean showIfLoggedIn = false;
        private boolean  isNavigationUpIntent = false;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public int getActionType() { return actionType; }

        public String getActionData() { return actionData; }

        public String getAnalyticsEvent() { return analyticsEvent; }

        public boolean isShowIfLoggedIn() { return showIfLoggedIn; }

        public boolean getNavigationUpIntent() { return isNavigationUpIntent; }
    }

    public class LearnItem extends SettingsItem
    {
        private SmartEnvVal url = null;
        private String browserTitle = null;
        private String deepLinkSegment = null;

        public String getBrowserTitle() {
            return browserTitle;
        }

        /**
         * Gives null when no url value is set; otherwise returns whatever SmartEnvVal.getVal
         * resolves.
         */
        public String getUrl() {
            return url == null ? null : url.getVal();
        }

        public String getDeepLinkSegment() {
            return deepLinkSegment;
        }
    }

    public class SettingsGroup {
        private String title = null;
        private SettingsItem[] items = null;

        public String getTitle() {
            return title;
        }

        public SettingsItem[] getItems() {
            return items;
        }
    }

    public class LearnGroup
    {
        private String title = null;
        private LearnItem[] items = null;

        public String getTitle() {
            return title;
        }

        public LearnItem[] getItems() {
            return items;
        }
    }

    private SettingsGroup myProfile = null;
    private SettingsGroup connections = null;
    private SettingsGroup collegeSports = null;
    private SettingsGroup proximity = null;
    private LearnGroup learn = null;
    private SettingsGroup logout = null;

    public SettingsGroup getMyProfile() {
        return myProfile;
    }

    public SettingsGroup getCollegeSports() {
        return collegeSports;
    }

    public SettingsGroup getConnections() {
        return connections;
    }

    /**
     * Returns the proximity group; the getter name differs from the field name.
     */
    public SettingsGroup getGeo() {
        return proximity;
    }

    public LearnGroup getLearn() {
        return learn;
    }

    public SettingsGroup getLogoutSection() {return logout;}

    /**
     * Returns null, not an empty array, for a null or empty input. Otherwise result[i] is the
     * title of items[i], which may itself be null.
     */
    public String[] getTitles(SettingsItem[] items)
    {
        if (items == null || items.length == 0)
            return null;

        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++)
            result[i] = items[i].getTitle();

        return result;
    }
}
