package com.melvoto.android.core.bll;

import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedServiceBlockResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * The news feed list. Its name on the feed server comes from the server config (NewsFeedName,
 * 511); pages load as the list scrolls.
 */
public class NewsFeedManager extends FeedManager {

    private static NewsFeedManager instance;

    public static NewsFeedManager getInstance() {
        if (instance == null) {
            instance = new NewsFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Generic;
    }

    @Override
    protected String getFeedName() {
        return Config.Instance.getConfigStrVal(ConfigValue.NewsFeedName);
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedPage(FeedBlockData.class, FeedServiceBlockResponse.class, requestType, targets, pageNumber, pageCount, false);
    }
}
