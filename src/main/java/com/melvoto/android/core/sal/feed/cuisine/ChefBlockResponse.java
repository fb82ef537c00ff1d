package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of chef items of the cuisine feeds.
 */
public class ChefBlockResponse extends GenericPaginatedServiceResponse<Chef> {
}
