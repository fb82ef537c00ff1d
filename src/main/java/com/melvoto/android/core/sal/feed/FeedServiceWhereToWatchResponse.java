package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply of POST /getfeed for where-to-watch content.
 */
public class FeedServiceWhereToWatchResponse extends ServiceResponse {
    public WhereToWatchInfo[] data;
}
