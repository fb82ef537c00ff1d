package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of recipe items of the cuisine feeds.
 */
public class RecipeBlockResponse extends GenericPaginatedServiceResponse<Recipe> {
}
