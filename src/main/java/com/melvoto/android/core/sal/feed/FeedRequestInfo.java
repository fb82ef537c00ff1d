package com.melvoto.android.core.sal.feed;

/**
 * Body of POST /getfeed: which destination, content type and target to read, starting after the
 * CMS item lastCmsItemID (0 reads from the start).
 */
public class FeedRequestInfo {
    public int destination;
    public int contentType;
    public int target;
    public int lastCmsItemID;
}
