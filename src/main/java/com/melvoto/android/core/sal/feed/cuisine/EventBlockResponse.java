package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of event items of the cuisine feeds.
 */
public class EventBlockResponse extends GenericPaginatedServiceResponse<Event> {
}
