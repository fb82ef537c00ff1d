package com.melvoto.android.core.bll;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * A feed manager over several server feeds shown as one list, e.g. the events and the exhibitors
 * of a schedule. mFeeds and mFeedGroupTypes are parallel: the feed at an index is stored under the
 * group type at the same index. A load reads every page of the first feed, then of the next one,
 * until the last feed is stored.
 */
public abstract class MultiFeedManager extends FeedManager {

    protected String[] mFeeds;
    protected FeedGroupType[] mFeedGroupTypes;

    /**
     * Requests one page of the feed at groupTypesIndex. A non-empty page goes to a
     * {@link MultiFeedDataLoadTask}; an empty one moves on with loadNextFeed(index + 1).
     */
    protected abstract void loadFeedFromServer(String[] feeds, FeedGroupType[] feedGroupTypes, int groupTypesIndex,
                                               REQUEST_TYPE requestType, String targetsCSV, int pageNumber, int pageSize);

    /**
     * A load starts with the first feed.
     */
    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedFromServer(mFeeds, mFeedGroupTypes, 0, requestType, targets, pageNumber, pageCount);
    }

    /**
     * Loads the first page of the feed at the index, or ends the load after the last feed (or
     * when another request waits).
     */
    protected void loadNextFeed(String[] feeds, FeedGroupType[] feedGroupTypes, int groupTypesIndex, REQUEST_TYPE requestType, String targetsCSV) {
        if (feeds != null && feedGroupTypes != null && groupTypesIndex < Math.min(feeds.length, feedGroupTypes.length)
                && mPendingRequest == null) {
            loadFeedPage(feeds, feedGroupTypes, groupTypesIndex, requestType, targetsCSV, 1);
        } else {
            finishLoad(requestType);
        }
    }

    private void loadFeedPage(String[] feeds, FeedGroupType[] feedGroupTypes, int index, REQUEST_TYPE requestType,
                              String targetsCSV, int pageNumber) {
        setRequestPage(pageNumber);
        loadFeedFromServer(feeds, feedGroupTypes, index, requestType, targetsCSV, pageNumber, getServerRequestPageSize());
    }

    /**
     * Stores a page of the feed at the index; the next page of that feed follows while the server
     * holds more, then the next feed.
     */
    protected class MultiFeedDataLoadTask<T extends FeedBlockData> extends FeedDataLoadTask<T> {

        private final String[] mFeedNames;
        private final FeedGroupType[] mGroupTypes;
        private final int mIndex;

        public MultiFeedDataLoadTask(String[] feeds, FeedGroupType[] feedGroupTypes, int groupTypesIndex, Class<T> className,
                                     REQUEST_TYPE reqType, String feedName, String targets, boolean loadMoreFromServer, int totalCount) {
            super(className, reqType, feedName, feedGroupTypes[groupTypesIndex], targets, loadMoreFromServer, totalCount);
            mFeedNames = feeds;
            mGroupTypes = feedGroupTypes;
            mIndex = groupTypesIndex;
        }

        @Override
        protected void loadNextPage(int page) {
            loadFeedPage(mFeedNames, mGroupTypes, mIndex, mRequestType, mTargets, page);
        }

        @Override
        protected void onFeedLoaded() {
            loadNextFeed(mFeedNames, mGroupTypes, mIndex + 1, mRequestType, mTargets);
        }
    }
}
