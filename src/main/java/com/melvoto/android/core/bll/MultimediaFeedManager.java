package com.melvoto.android.core.bll;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.MultimediaFeedBlock;

/**
 * The video and audio feed ("multimedia"). Its list shows the newest first by the block's event
 * date, stored as the row's first date.
 */
public class MultimediaFeedManager extends FeedManager {

    private static MultimediaFeedManager instance;

    /** A page of multimedia blocks. */
    private static class MultimediaFeedBlockResponse extends GenericPaginatedServiceResponse<MultimediaFeedBlock> {
    }

    public static MultimediaFeedManager getInstance() {
        if (instance == null) {
            instance = new MultimediaFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Multimedia;
    }

    @Override
    protected String getFeedName() {
        return "multimedia";
    }

    /**
     * The event date of the clip, or its start date when it has none.
     */
    @Override
    protected long getDate1ForBlock(FeedBlockData block) {
        if (block instanceof MultimediaFeedBlock && ((MultimediaFeedBlock) block).getEventDate() != null) {
            return ((MultimediaFeedBlock) block).getEventDate().getTime();
        }
        return (block == null || block.startDate == null) ? 0 : block.startDate.getTime();
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedPage(MultimediaFeedBlock.class, MultimediaFeedBlockResponse.class, requestType, targets, pageNumber, pageCount, false);
    }
}
