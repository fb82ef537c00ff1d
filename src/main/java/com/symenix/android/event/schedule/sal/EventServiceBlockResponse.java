/*
 * Paginated response of event feed blocks that also carries an array of EventFeedAdditionalData,
 * which EventService.getEventFeedMetaData returns on its own.
 */
package com.symenix.android.event.schedule.sal;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.EventFeedBlock;

public class EventServiceBlockResponse extends GenericPaginatedServiceResponse<EventFeedBlock> {

    private EventFeedAdditionalData[] additionalData;

    public EventFeedAdditionalData[] getAdditionalData(){ return additionalData;}
}
