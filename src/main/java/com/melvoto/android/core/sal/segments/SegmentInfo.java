package com.melvoto.android.core.sal.segments;

/**
 * A segment (group) a user can subscribe to; tag is the push tag that delivers its
 * notifications. Whether its notifications are on is the device's own setting.
 */
public class SegmentInfo {
    private int segmentId;
    private String tag;
    private boolean subscribed;
    private boolean notificationsEnabled;

    public int getSegmentId() {
        return segmentId;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }
}
