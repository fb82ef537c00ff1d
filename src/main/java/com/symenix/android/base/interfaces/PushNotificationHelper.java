package com.symenix.android.base.interfaces;

import android.content.Context;

import java.util.List;
import java.util.Set;

/**
 * The push provider as the app sees it: the user's opt-in, tags and tag groups.
 */
public interface PushNotificationHelper {

    /**
     * Kind of complex notification in the push config; getValue matches its actionType.
     */
    enum NotificationType {
        RemoteConfig(1);

        private final int mValue;

        NotificationType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    boolean getUserPushPreference();

    void setUserPushPreference(boolean enabled);

    /** Intent action the provider uses when the user opens a notification. */
    String getPushNotificationOpenedAction();

    void enableGeoTracking(boolean enable);

    /** Sends every tag the user has on to the provider. */
    void addAllTags(Context context);

    void addTag(Context context, String tag);

    void removeTag(Context context, String tag);

    void addTags(Context context, Set<String> tags);

    void removeTags(Context context, Set<String> tags);

    NotificationTagGroup getComplexNotificationTagGroupById(NotificationType type, String groupId);

    void setComplexNotificationTagGroups(NotificationType type, NotificationTagGroup[] groups);

    /** One switch row per tag of the group, its state from the user's current tags. */
    List<SwitchItem> getSwitchItemsForGroup(Context context, NotificationTagGroup group);
}
