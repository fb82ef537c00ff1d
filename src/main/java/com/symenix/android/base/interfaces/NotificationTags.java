package com.symenix.android.base.interfaces;

/**
 * One push tag of a notification group, as listed in a category's notification JSON.
 */
public class NotificationTags {
    private String tagName;
    private String tagCode;
    private boolean tagDefaultEnabled;

    public NotificationTags(String tagName, String tagCode, boolean tagDefaultEnabled) {
        this.tagName = tagName;
        this.tagCode = tagCode;
        this.tagDefaultEnabled = tagDefaultEnabled;
    }

    /** Label shown to the user. */
    public String getTagName() {
        return tagName;
    }

    /** The tag sent to the push provider. */
    public String getTagCode() {
        return tagCode;
    }

    /** Whether the tag is on when the user has not chosen. */
    public boolean isTagDefaultEnabled() {
        return tagDefaultEnabled;
    }
}
