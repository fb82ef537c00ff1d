package com.melvoto.android.core.sal.segments;

/**
 * A segment (group) a user can subscribe to; tag is the push tag that delivers its
 * notifications.
 */
public class SegmentInfo {
    private String tag;

    public String getTag() {
        return tag;
    }
}
