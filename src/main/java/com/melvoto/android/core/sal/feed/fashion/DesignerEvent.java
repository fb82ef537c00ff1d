package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * A show of the fashion schedule; it carries only the common feed item fields.
 */
public class DesignerEvent extends FeedBlockData {
}
