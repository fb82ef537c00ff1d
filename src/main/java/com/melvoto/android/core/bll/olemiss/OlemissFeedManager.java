package com.melvoto.android.core.bll.olemiss;

import android.text.TextUtils;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

/**
 * The news of one sport. The feed is the selected sub-category's feed (setFeedName, else the news
 * feed of config 511), asked for the selected category's code (?category=). Its rows carry the
 * selected category id as sort number 1, the value the sport's list filters on, so each sport
 * keeps its own rows; their group is not the news feed's, which counts and replaces its rows by
 * group and feed name.
 */
public class OlemissFeedManager extends FeedManager {

    private static OlemissFeedManager instance;

    private String mFeedName;
    /** The category of the rows being loaded. */
    private int mCategoryId = -1;

    public static OlemissFeedManager getInstance() {
        if (instance == null) {
            instance = new OlemissFeedManager();
        }
        return instance;
    }

    /**
     * The feed of the sub-category shown; null for the news feed.
     */
    public void setFeedName(String feedName) {
        mFeedName = feedName;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Sport;
    }

    @Override
    protected String getFeedName() {
        return TextUtils.isEmpty(mFeedName) ? Config.Instance.getConfigStrVal(ConfigValue.NewsFeedName) : mFeedName;
    }

    @Override
    protected long getSortNumber1ForBlock(FeedBlockData block) {
        return mCategoryId;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int pageNumber, int pageCount) {
        mCategoryId = getSelectedCategoryId();
        final String feedName = getFeedName();
        String categoryCode = SportSelectionManager.Instance.getselectedCategoriesCode();
        FeedService.Instance.getFeedByName(feedName, targets, pageNumber, pageCount, TalentBlockResponse.class, categoryCode,
                new OperationDataListener<TalentBlockResponse>() {
                    @Override
                    public void onOperationComplete(int errorCode, String message, TalentBlockResponse response) {
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        } else if (response != null && response.isSuccess) {
                            TalentPojo[] blocks = response.getData();
                            if (blocks != null && blocks.length != 0) {
                                new CategoryFeedDataLoadTask(requestType, feedName, targets, response.totalCount).execute(blocks);
                            } else {
                                updateListTimestamp();
                                setStatus(LoadStatus.Idle);
                                broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            }
                        } else {
                            Logger.e(getLogTag(), String.format("Error - feed %s failed (%d): %s", feedName, errorCode, message));
                            setStatus(LoadStatus.Error);
                            broadcast(FEED_ACTION_UPDATE_ERROR);
                        }
                    }
                });
    }

    /**
     * The selected category id ("Settings"/pref_selected_category_ids); -1 when none or when it is
     * not a single id, as the sport's list reads it.
     */
    private static int getSelectedCategoryId() {
        String ids = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", null);
        try {
            return ids == null ? -1 : Integer.parseInt(ids);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Clears and matches only the rows of the category being loaded.
     */
    private class CategoryFeedDataLoadTask extends FeedDataLoadTask<TalentPojo> {

        private final int mCategory;

        CategoryFeedDataLoadTask(REQUEST_TYPE reqType, String feedName, String targets, int totalCount) {
            super(TalentPojo.class, reqType, feedName, getFeedGroupType(), targets, false, totalCount);
            mCategory = mCategoryId;
        }

        @Override
        protected void deleteFeedTableData() {
            ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), mFeedGroupType, mCategory, mFeedName);
        }

        @Override
        protected String getSelectionForInsertOrUpdateFeed(Integer[] arrNewContentIDs, String primaryColumn) {
            return super.getSelectionForInsertOrUpdateFeed(arrNewContentIDs, primaryColumn) + " AND feed_sort_number_1 = " + mCategory;
        }
    }
}
