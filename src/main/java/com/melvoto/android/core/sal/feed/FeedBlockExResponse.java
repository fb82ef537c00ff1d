package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of detailed feed items, read with their map fields and pins (BusinessFeedBlock), which
 * the detail screens read back from the stored rows.
 */
public class FeedBlockExResponse extends GenericPaginatedServiceResponse<BusinessFeedBlock> {
}
