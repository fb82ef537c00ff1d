package com.symenix.android.venueinfo.bll;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.symenix.android.venueinfo.sal.VenueBlockData;

import java.util.HashMap;
import java.util.Map;

/**
 * A venue info feed (e.g. "section", the venue's information sections), stored under the group
 * type it is asked for. One manager a feed name and group type.
 */
public class VenueManager extends FeedManager {

    private static final Map<String, VenueManager> sInstances = new HashMap<>();

    private final String mFeedName;
    private final FeedGroupType mGroupType;

    /** A page of venue blocks. */
    private static class VenueBlockResponse extends GenericPaginatedServiceResponse<VenueBlockData> {
    }

    private VenueManager(String feedName, FeedGroupType groupType) {
        mFeedName = feedName;
        mGroupType = groupType;
    }

    public static synchronized VenueManager getInstance(String feedName, FeedGroupType groupType) {
        String key = feedName + "/" + groupType;
        VenueManager manager = sInstances.get(key);
        if (manager == null) {
            manager = new VenueManager(feedName, groupType);
            sInstances.put(key, manager);
        }
        return manager;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return mGroupType;
    }

    @Override
    protected String getFeedName() {
        return mFeedName;
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedPage(VenueBlockData.class, VenueBlockResponse.class, requestType, targets, pageNumber, pageCount, false);
    }
}
