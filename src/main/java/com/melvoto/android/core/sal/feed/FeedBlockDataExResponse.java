package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Reply carrying a single detailed feed item, e.g. one object fetched by id.
 */
public class FeedBlockDataExResponse extends ServiceResponse {
    private FeedBlockDataEx data;

    public FeedBlockDataEx getData() {
        return data;
    }
}
