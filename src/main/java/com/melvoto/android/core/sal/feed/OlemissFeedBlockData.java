package com.melvoto.android.core.sal.feed;

/**
 * Base of the sports feed items (athletes, coaches) of the college sports feeds; the item fields
 * themselves live in the subclasses.
 */
public class OlemissFeedBlockData extends FeedBlockData {
}
