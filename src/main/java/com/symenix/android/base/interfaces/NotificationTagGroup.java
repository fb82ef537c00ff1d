package com.symenix.android.base.interfaces;

/**
 * A titled group of push tags, such as the tags of one sport.
 */
public class NotificationTagGroup {
    private String groupTitle;
    private String groupID;
    private NotificationTags[] tags;

    public NotificationTagGroup(String groupTitle, String groupID, NotificationTags[] tags) {
        this.groupTitle = groupTitle;
        this.groupID = groupID;
        this.tags = tags;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getGroupID() {
        return groupID;
    }

    public NotificationTags[] getTags() {
        return tags;
    }
}
