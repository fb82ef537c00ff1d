package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of restaurant items of the cuisine feeds.
 */
public class RestaurantBlockResponse extends GenericPaginatedServiceResponse<Restaurant> {
}
