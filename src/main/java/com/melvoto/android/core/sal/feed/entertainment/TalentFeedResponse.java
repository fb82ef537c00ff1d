package com.melvoto.android.core.sal.feed.entertainment;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of entertainment talent items.
 */
public class TalentFeedResponse extends GenericPaginatedServiceResponse<Talent> {
}
