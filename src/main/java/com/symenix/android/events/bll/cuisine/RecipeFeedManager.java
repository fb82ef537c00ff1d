package com.symenix.android.events.bll.cuisine;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.cuisine.Recipe;
import com.melvoto.android.core.sal.feed.cuisine.RecipeBlockResponse;

/**
 * The {@code RecipeFeedManager} class is used to call web services and extract data corresponding to a recipe.
 * This is a singleton class.
 */
public class RecipeFeedManager extends FeedManager {

    private static RecipeFeedManager instance = null;

    /**
     * Lazily creates the one instance on first call; later calls return that same object.
     */
    public static RecipeFeedManager getInstance() {
        if (instance == null) {
            instance = new RecipeFeedManager();
        }

        return instance;
    }

    @Override
    public String getFeedName() {
        return "recipes";
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Recipe;
    }

    @Override
    protected int getServerRequestPageSize() {
        // Page size is read from config key 213, the same key the restaurant feed uses, so
        // changing it affects both feeds.
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedPageSize);
    }

    /**
     * Loads feed from server service and persists the data to provider tables.
     * This should be called through {@code loadFeedFromServer} method of {@link com.melvoto.android.core.bll.FeedManager}
     *
     * @param requestType The request type.
     * @param params The Feed specific parameter.
     * @param pageNumber The page number.
     * @param pageCount The size of the page or number of records in the page.
     */
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String params, final int pageNumber, int pageCount) {
        // Captured once so the request and the save task below use the same feed name.
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, params, pageNumber, pageCount, RecipeBlockResponse.class, new OperationDataListener<RecipeBlockResponse>() {
            @Override
            public void onOperationComplete(int errCode, String errMsg, RecipeBlockResponse resObject) {
                // this response is for a very old request. do not process this
                // remove the pending request and process them
                if (mPendingRequest != null) {
                    // A newer pending request wins: this response is dropped, and the status goes
                    // back to Idle before the pending request runs.
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();
                }
                else if (resObject != null && resObject.isSuccess) {
                    Recipe[] recipes = resObject.getData();
                    // A null or empty data array counts as no records, so nothing is saved.
                    if ((recipes != null) && (recipes.length != 0)) {
                        // since response has Feed records, save them to the local database
                        new FeedDataLoadTask<Recipe>(Recipe.class, requestType, feedName, getFeedGroupType(), params, true, resObject.totalCount).execute(recipes);
                    }
                    else {
                        // An empty result still counts as a completed load, so the list timestamp
                        // advances and the load ends Idle.
                        updateListTimestamp(); // update target's timestamp
                        setStatus(LoadStatus.Idle);
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    }
                }
                else {
                    // Both a null response and isSuccess false end here as an Error broadcast.
                    setStatus(LoadStatus.Error);
                    broadcast(FEED_ACTION_UPDATE_ERROR);
                }
            }
        });
    }
}
