package com.melvoto.android.core.bll;

import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;

/**
 * The talent feed ("talent"): the athletes (or drivers) whose profiles the app shows. The whole
 * feed is loaded, every page.
 */
public class TalentFeedManager extends FeedManager {

    private static TalentFeedManager instance;

    /**
     * The talent of this app are athletes (type 0).
     */
    public static TalentFeedManager getInstance() {
        if (instance == null) {
            instance = new TalentFeedManager();
        }
        return instance;
    }

    /**
     * @return 0 when the profiles are athletes, 1 when they are drivers
     */
    public int getType() {
        return 0;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Talent;
    }

    @Override
    protected String getFeedName() {
        return "talent";
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedPage(TalentPojo.class, TalentBlockResponse.class, requestType, targets, pageNumber, pageCount, true);
    }
}
