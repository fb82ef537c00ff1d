package com.symenix.android.events.bll;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.FeedBlockExResponse;
import com.melvoto.android.core.sal.feed.FeedService;

/**
 * Feed manager for the exhibitors feed.
 */
public class ExhibitorFeedManager extends FeedManager {
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static ExhibitorFeedManager instance;
	
	/**
	 * Singleton accessor; creates the manager on first use.
	 */
	public static ExhibitorFeedManager getInstance() {
		if (null == instance ) {
			instance = new ExhibitorFeedManager();
		}
		
		return instance;
	}

	/**
	 * Service request to get the list of exhibitors from the server.
	 */
	@Override
	protected void loadFeedFromServer(FeedManager.REQUEST_TYPE requestType, 
										String secondaryFilterTree, 
										int pageNumber, int pageCount) {
		String feedName = getFeedName();

		FeedService.Instance.getFeedByName(feedName,
											secondaryFilterTree,
											pageNumber,
											pageCount,
											FeedBlockExResponse.class,
				new OperationDataListener<FeedBlockExResponse>() {
					// If another request was queued in the meantime, this response is discarded
					// and the queued request runs instead.
					@Override
					public void onOperationComplete(int requestCode,
													String errorMessage,
													FeedBlockExResponse response) {

						// Background task is complete, process any pending request.
						if (mPendingRequest != null) {
							setStatus(LoadStatus.Idle);
							broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
							processPendingRequest();
						} else {
							// No pending request, continue to populate the feed.
							if (null != response && response.isSuccess== true) {
								FeedBlockDataEx [] data = response.getData();

								// A successful response with items goes to a load task along with
								// the server's total count. A successful but empty one only
								// refreshes timestamps and goes idle.
								if ((null != data) && (0 != data.length)) {
									// extract feed list, index it and send it on
									new FeedDataLoadTask<FeedBlockDataEx>(FeedBlockDataEx.class, requestType,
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
								// A null response, or one not marked successful, puts the feed
								// into the error state.
								setStatus(LoadStatus.Error);
								broadcast(FeedManager.FEED_ACTION_UPDATE_ERROR);
							}
						}
					} // end onOperationComplete
				});

	}

	@Override
	protected int getServerRequestPageSize() {
		// Page size comes from a numeric config entry shared with the chef and map feeds.
		return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedPageSize);
	}
	
	@Override
	protected String getFeedName() {
		return "exhibitors";
	}

	@Override
	public FeedGroupType getFeedGroupType() {
		return FeedGroupType.Exhibitor;
	}

}
