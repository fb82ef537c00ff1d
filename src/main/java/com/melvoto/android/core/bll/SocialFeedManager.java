package com.melvoto.android.core.bll;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * The social feed list (posts gathered from Twitter, Facebook and Instagram): the news feed's
 * loading under the name the server config gives the social feed (SocialFeedName, 512), in a
 * group of its own, as the pinned header selects its rows by group.
 */
public class SocialFeedManager extends NewsFeedManager {

    private static SocialFeedManager instance;

    public static SocialFeedManager getInstance() {
        if (instance == null) {
            instance = new SocialFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Social;
    }

    @Override
    protected String getFeedName() {
        return Config.Instance.getConfigStrVal(ConfigValue.SocialFeedName);
    }
}
