/*
 * Stores the user's push opt-in, the location-tracking flag and the registered tag set in one
 * private preferences file, and loads the tag-group config from a raw resource on first use. Every
 * tag change goes through addTags or removeTags, which read a copy of the stored set, change it
 * and write the whole set back. Those two methods are synchronized on the single enum instance, so
 * concurrent edits cannot overwrite each other's changes. getSwitchItemsForGroup marks each tag of
 * a group on or off by checking whether its code is in the stored set.
 */
package com.symenix.android.push.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.NotificationTags;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.symenix.android.push.config.PushNotificationConfig;
import com.urbanairship.push.BaseIntentReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's push registration (Urban Airship or Pushwoosh): the user's opt-in, location tracking
 * and the tags the user is registered with. Neither SDK is part of the app (stubs/), so the
 * registration is kept on the device, where the provider's channel would keep it; the tag groups
 * and default tags come from res/raw/push_notification_config.
 */
public enum PushNotificationManager implements PushNotificationHelper {
    /**
     * The one enum constant is the shared instance, and its monitor guards the tag
     * read-modify-write and the lazy config load.
     */
    Instance;

    private static final String PREF_FILE = "Push";
    private static final String PREF_USER_PUSH = "user_push_enabled";
    private static final String PREF_GEO_TRACKING = "geo_tracking_enabled";
    private static final String PREF_TAGS = "tags";

    /**
     * Null until getAppNotifications loads the config. If loading returns null it stays null, and
     * the next call tries again.
     */
    private PushNotificationConfig mConfig;

    @Override
    public boolean getUserPushPreference() {
        // Defaults to false, so the user counts as opted out until this is set.
        return prefs().getBoolean(PREF_USER_PUSH, false);
    }

    @Override
    public void setUserPushPreference(boolean enabled) {
        Logger.d(String.format("User push notifications %s", enabled ? "enabled" : "disabled"));
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so an immediate get already sees the new value.
        prefs().edit().putBoolean(PREF_USER_PUSH, enabled).apply();
    }

    @Override
    public String getPushNotificationOpenedAction() {
        return BaseIntentReceiver.ACTION_NOTIFICATION_OPENED;
    }

    @Override
    public void enableGeoTracking(boolean enable) {
        prefs().edit().putBoolean(PREF_GEO_TRACKING, enable).apply();
    }

    /**
     * Registers the config's default static tags and every tag of the complex notification groups
     * that is on by default.
     */
    @Override
    public void addAllTags(Context context) {
        // A set, so a tag that is both a default static tag and a default-on group tag is added
        // only once.
        Set<String> tags = new HashSet<>();
        PushNotificationConfig.AppNotifications notifications = getAppNotifications();
        if (notifications != null) {
            if (notifications.getDefaultStaticTags() != null) {
                tags.addAll(Arrays.asList(notifications.getDefaultStaticTags()));
            }
            // Example: static defaults {"news"} plus one group with tag a on by default and tag b
            // off gives {"news", "a"}. Groups or tag lists that are null are skipped.
            for (int i = 0; i < notifications.getComplexNotificationCount(); i++) {
                NotificationTagGroup[] groups = notifications.getComplexNotification(i).getGroups();
                if (groups == null) {
                    continue;
                }
                for (NotificationTagGroup group : groups) {
                    if (group == null || group.getTags() == null) {
                        continue;
                    }
                    for (NotificationTags tag : group.getTags()) {
                        if (tag.isTagDefaultEnabled()) {
                            tags.add(tag.getTagCode());
                        }
                    }
                }
            }
        }
        // This merges into the stored tags and removes none. With no config it saves the stored
        // set unchanged.
        addTags(context, tags);
    }

    @Override
    public void addTag(Context context, String tag) {
        // A null tag becomes a set holding null, which addTags drops before saving.
        addTags(context, Collections.singleton(tag));
    }

    @Override
    public void removeTag(Context context, String tag) {
        removeTags(context, Collections.singleton(tag));
    }

    @Override
    public synchronized void addTags(Context context, Set<String> tags) {
        // getTags returns a fresh copy, which matters because the set getStringSet returns must
        // not be modified.
        Set<String> current = getTags();
        current.addAll(tags);
        // Drops a null tag, whether it came from addTag(null) or from a null tag code, before
        // saving.
        current.remove(null);
        saveTags(current);
    }

    @Override
    public synchronized void removeTags(Context context, Set<String> tags) {
        Set<String> current = getTags();
        // Tags that are not stored are ignored, but the set is still written back.
        current.removeAll(tags);
        saveTags(current);
    }

    @Override
    public NotificationTagGroup getComplexNotificationTagGroupById(NotificationType type, String groupId) {
        PushNotificationConfig.AppNotifications notifications = getAppNotifications();
        // Null both when the config could not be loaded and when no group matches.
        return (notifications == null) ? null : notifications.getComplexNotificationTagGroup(type, groupId);
    }

    @Override
    public void setComplexNotificationTagGroups(NotificationType type, NotificationTagGroup[] groups) {
        PushNotificationConfig.AppNotifications notifications = getAppNotifications();
        // A false result means there is no complex notification of that type. The change lives
        // only in the cached config object and does not touch the stored tags.
        if (notifications == null || !notifications.setComplexNotificationGroups(type, groups)) {
            Logger.e(String.format("Error - no complex notification of type %s in the push config", type));
        }
    }

    @Override
    public List<SwitchItem> getSwitchItemsForGroup(Context context, NotificationTagGroup group) {
        List<SwitchItem> items = new ArrayList<>();
        // A group whose tags are null yields an empty list.
        if (group.getTags() != null) {
            Set<String> current = getTags();
            for (NotificationTags tag : group.getTags()) {
                // The stored set is read once for the whole group. The third argument is 1 when
                // the tag's code is registered and 0 otherwise.
                items.add(new SwitchItem(1, tag.getTagName(), current.contains(tag.getTagCode()) ? 1 : 0, tag.getTagCode()));
            }
        }
        return items;
    }

    /**
     * @return a copy of the tags the user is registered with
     */
    private synchronized Set<String> getTags() {
        // An empty set when nothing has been saved yet.
        return new HashSet<>(prefs().getStringSet(PREF_TAGS, Collections.<String>emptySet()));
    }

    private void saveTags(Set<String> tags) {
        Logger.d(String.format("Push tags: %s", tags));
        prefs().edit().putStringSet(PREF_TAGS, tags).apply();
    }

    private synchronized PushNotificationConfig.AppNotifications getAppNotifications() {
        if (mConfig == null) {
            // Loaded through the application context, so the result does not depend on the
            // caller's context.
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(), R.raw.push_notification_config,
                    PushNotificationConfig.class);
        }
        return (mConfig == null) ? null : mConfig.getAppNotifications();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.theInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
