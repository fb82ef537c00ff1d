package com.symenix.android.events.bll.cuisine;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.MapFeedBlock;

/**
 * Feed manager for the maps feed. Each block is a map pin whose coordinates and category are
 * stored in the feed's sort fields.
 */
public class MapFeedManager extends FeedManager {
    private static MapFeedManager instance;

    /**
     * Singleton accessor; creates the manager on first use.
     */
    public static MapFeedManager getInstance() {
        // Created lazily on the first getInstance call.
        if (null == instance) {
            instance = new MapFeedManager();
        }
        
        return instance;
    }

    /**
     * Method overridden to provide the name of the feed we are using for the server call.
     */
    @Override
    protected String getFeedName() {
        return "maps";
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        // Map pins are filed under the generic group type.
        return FeedGroupType.Generic_1;
    }

    @Override
    protected int getServerRequestPageSize() {
        // Page size uses the same config entry as the exhibitor and chef feeds.
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedPageSize);
    }

    /**
     * Method overridden to perform a server call to get map data
     */
    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String secondaryFilterTree, int pageNumber,
            int pageCount) {
        String feedName = getFeedName();

        FeedService.Instance.getFeedByName(feedName, secondaryFilterTree, pageNumber, pageCount,
                BusinessFeedBlockArrayResponse.class, new OperationDataListener<BusinessFeedBlockArrayResponse>() {
                    // A queued request takes priority over this response. The feed goes idle and
                    // the response is dropped.
                    @Override
                    public void onOperationComplete(int requestCode, String errorMessage, BusinessFeedBlockArrayResponse response) {

                        // Background task is complete, process any pending request.
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        } else {
                            // No pending request, continue to populate the feed.
                            if (null != response && response.isSuccess == true) {
                                BusinessFeedBlock[] data = response.getData();

                                if ((null != data) && (0 != data.length)) {
                                    // extract feed list, index it and send it on
                                    new FeedDataLoadTask<BusinessFeedBlock>(BusinessFeedBlock.class, requestType, feedName,
                                            getFeedGroupType(), secondaryFilterTree, true, response.totalCount).execute(data);
                                } else {
                                    // update timestamps just in case they didn't
                                    // change
                                    updateListTimestamp();

                                    // no items returned, but seems like a fine result
                                    setStatus(LoadStatus.Idle);

                                    // broadcast that the update has finished
                                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                                }
                            } else {
                                setStatus(LoadStatus.Error);
                                broadcast(FeedManager.FEED_ACTION_UPDATE_ERROR);
                            }
                        }
                    } // end onOperationComplete
                });
    }

    // Method to get the Lat Coordinate for a feed block
    @Override
    protected String getSortText1ForBlock(FeedBlockData fetchedBlockData) {
        
        // Casting null is legal in Java, so the null check after the cast still guards getLat. A
        // non-null block that is not a MapFeedBlock makes the cast throw.
        MapFeedBlock mapdata = (MapFeedBlock) fetchedBlockData ;
        return (null == fetchedBlockData ? null : mapdata.getLat());
    }
    // Method to get the Longitude Coordinate for a feed block    
    @Override
    protected String getSortText2ForBlock(FeedBlockData fetchedBlockData) {
        MapFeedBlock mapdata = (MapFeedBlock) fetchedBlockData ;
        // Longitude is stored as the second sort text, matching latitude in the first.
        return (null == fetchedBlockData ? null : mapdata.getLongitude());
      
    }
    // Maps the pin category to a sort number; unknown categories sort as 0
    @Override
    protected long getSortNumber1ForBlock(FeedBlockData fetchedBlockData) {
     // The block must be a non-null MapFeedBlock with a non-null category here.
     MapFeedBlock mapdata = (MapFeedBlock) fetchedBlockData;
     long catid=0;
     
     // Categories match case-insensitively: Attractions 1, Food and Drink 2, Box Offices 3, Cash
     // Points 4, Toilets 5, and anything else 0. Pins sort by these numbers.
     catid = mapdata.getCategory().equalsIgnoreCase("Attractions")?1:
    	     mapdata.getCategory().equalsIgnoreCase("Food and Drink")?2:
    	     mapdata.getCategory().equalsIgnoreCase("Box Offices")?3:
    	     mapdata.getCategory().equalsIgnoreCase("Cash Points")?4:
    	     mapdata.getCategory().equalsIgnoreCase("Toilets")?5:0;

    	 return catid;
    }
    
}
