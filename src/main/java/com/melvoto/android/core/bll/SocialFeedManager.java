package com.melvoto.android.core.bll;

import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedServiceBlockResponse;
import com.symenix.android.base.config.Config;

/**
 * The social feed list (posts gathered from Twitter, Facebook and Instagram). Its name on the
 * feed server comes from the server config (SocialFeedName, 512); pages load as the list scrolls.
 */
public class SocialFeedManager extends FeedManager {

    private static SocialFeedManager instance;

    public static SocialFeedManager getInstance() {
        if (instance == null) {
            instance = new SocialFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Generic;
    }

    @Override
    protected String getFeedName() {
        return Config.Instance.getConfigStrVal(512);
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedPage(FeedBlockData.class, FeedServiceBlockResponse.class, requestType, targets, pageNumber, pageCount, false);
    }
}
