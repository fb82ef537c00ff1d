package com.symenix.android.events.bll.cuisine;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.ChefBlockResponse;

/**
 * Feed manager for the chefs feed, which loads Chef blocks page by page from the server.
 */
public class ChefFeedManager extends FeedManager {

	private static ChefFeedManager instance;

	/**
	 * Created lazily on first use, and every caller shares the one instance.
	 */
	public static ChefFeedManager getInstance() {
		if (null == instance)
			instance = new ChefFeedManager();
		
		return instance;
	}
	
	@Override
	public FeedGroupType getFeedGroupType() {
		return FeedGroupType.Chef;
	}

	/**
	 * Method overridden to provide the name of the feed we are using for the 
	 * server call.
	 * 
	 */
	@Override
	protected String getFeedName() {
		return "chefs";
	}
	
	@Override
	protected int getServerRequestPageSize() {
		// Page size uses the same config entry as the exhibitor and map feeds.
		return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedPageSize);
	}

	@Override
	protected void loadFeedFromServer(
									  REQUEST_TYPE requestType,
									  String secondaryFilterTree,
									  int pageNumber,
									  int pageCount) {
		String feedName = getFeedName();

		FeedService.Instance.getFeedByName(feedName,
											secondaryFilterTree,
											pageNumber,
											pageCount,
											ChefBlockResponse.class,
				new OperationDataListener<ChefBlockResponse>() {
					@Override
					public void onOperationComplete(int requestCode,
													String errorMessage,
													ChefBlockResponse response) {

						// Background task is complete, process any pending request.
						if (mPendingRequest != null) {
							// A queued request takes priority. This response is dropped, the feed
							// goes idle, and the queued request is processed.
							setStatus(LoadStatus.Idle);
							broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
							processPendingRequest();
						} else {
							// No pending request, continue to populate the feed.
							if (null != response && response.isSuccess== true) {
								Chef [] data = response.getData();

								// Null or empty data on a successful response is treated as a
								// normal empty result, not an error.
								if ((null != data) && (0 != data.length)) {
									// extract feed list, index it and send it on
									new FeedDataLoadTask<Chef>(Chef.class, requestType,
																		feedName, getFeedGroupType(),
																		secondaryFilterTree, true,
																		response.totalCount).execute(data);
								} else {
									// update timestamps just in case they didn't
									// change
									updateListTimestamp();
	
									// no items returned, but seems like a fine result
									setStatus(LoadStatus.Idle);
	
									// broadcast that the update has finished
									broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
								}
							}
							else {
								setStatus(LoadStatus.Error);
								broadcast(FeedManager.FEED_ACTION_UPDATE_ERROR);
							}
						}
					} // end onOperationComplete
				});

	}

}
