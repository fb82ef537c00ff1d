package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of business blocks (map pins, exhibitors, attractions, recipes).
 */
public class BusinessFeedBlockArrayResponse extends GenericPaginatedServiceResponse<BusinessFeedBlock> {
}
