package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * A designer of the fashion feeds; it carries only the common feed item fields.
 */
public class Designer extends FeedBlockData {
}
