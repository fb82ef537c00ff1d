package com.symenix.android.events.bll.cuisine;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;
import com.melvoto.android.core.sal.feed.cuisine.RestaurantBlockResponse;

/**
 * The {@code RestaurantFeedManager} class is used to call web services and extract data corresponding to a restaurant.
 * This is a singleton class.
 */
public class RestaurantFeedManager extends FeedManager {

    private static RestaurantFeedManager instance = null;

    /**
     * Lazily creates the single instance on first call; every later call returns that same object.
     */
    public static RestaurantFeedManager getInstance() {
        if (instance == null) {
            instance = new RestaurantFeedManager();
        }

        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Restaurant;
    }

    @Override
    protected String getFeedName() {
        return "restaurants";
    }

    @Override
    protected int getServerRequestPageSize() {
        // Page size comes from config key 213, shared with the recipe feed, so one value sets both
        // page sizes.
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
        // Read once so the server call and the save task both get the same feed name.
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, params, pageNumber, pageCount, RestaurantBlockResponse.class, new OperationDataListener<RestaurantBlockResponse>() {
            @Override
            public void onOperationComplete(int errCode, String errMsg, RestaurantBlockResponse resObject) {
                // this response is for a very old request. do not process this
                // remove the pending request and process them
                if (mPendingRequest != null) {
                    // When another request is pending, this response is discarded: the status
                    // resets to Idle and a finished broadcast goes out first.
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();
                }
                else if (resObject != null && resObject.isSuccess) {
                    Restaurant[] restaurants = resObject.getData();
                    // A null data array and an empty one are treated alike: no records, so nothing
                    // is saved.
                    if ((restaurants != null) && (restaurants.length != 0)) {
                        // since response has Feed records, save them to the local database
                        new FeedDataLoadTask<Restaurant>(Restaurant.class, requestType, feedName, getFeedGroupType(), params, true, resObject.totalCount).execute(restaurants);
                    }
                    else {
                        // No records still ends the load normally, updating the list timestamp and
                        // returning to Idle.
                        updateListTimestamp(); // update target's timestamp
                        setStatus(LoadStatus.Idle);
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    }
                }
                else {
                    // A null response or a false isSuccess both end here and broadcast an error.
                    setStatus(LoadStatus.Error);
                    broadcast(FEED_ACTION_UPDATE_ERROR);
                }
            }
        });
    }
}
