package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of plain feed items, as returned by FeedService.getFeedByName.
 */
public class FeedServiceBlockResponse extends GenericPaginatedServiceResponse<FeedBlockData> {
}
