package com.melvoto.android.core.config.bll;

import com.symenix.android.base.config.BaseConfig;

/**
 * Config of the home feed (res/raw/feed_config). HomeFeedManager reads no setting of its own
 * from it; it adds nothing to BaseConfig.
 */
public class FeedConfig extends BaseConfig {
}
