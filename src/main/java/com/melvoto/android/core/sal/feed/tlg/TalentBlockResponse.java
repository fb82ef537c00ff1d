package com.melvoto.android.core.sal.feed.tlg;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

/**
 * A page of the home feed, whose items are read as sports talent items.
 */
public class TalentBlockResponse extends GenericPaginatedServiceResponse<TalentPojo> {
}
