package com.symenix.android.events.bll.cuisine;

import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.sal.feed.cuisine.EventBlockResponse;

import java.util.Calendar;
import java.util.TimeZone;

public class EventScheduleFeedManager extends FeedManager {

	private static EventScheduleFeedManager instance;
	/**
	 * Selects the block mapping. Type 1 uses the event location and start day, and any other value
	 * defers to the parent.
	 */
	int mType = 0;

	protected EventScheduleFeedManager(int type) {
		super();
		mType=type;
	}
	/**
	 * The type is fixed by the first call. Later calls get the existing instance whatever type
	 * they pass.
	 */
	public static EventScheduleFeedManager getInstance(int type) {
		if (null == instance)
			instance = new EventScheduleFeedManager(type);
		
		return instance;
	}
	
	@Override
	public FeedGroupType getFeedGroupType() {
		return FeedGroupType.Event;
	}

	/**
	 * Method overridden to provide the name of the feed we are using for the 
	 * server call.
	 * 
	 */
	@Override
	protected String getFeedName() {
		return "events";
	}
	
	@Override
	protected int getServerRequestPageSize() {
		// Page size reads a different config entry from the one the other feeds use.
		return Config.Instance.getConfigIntVal(ConfigValue.EventSchedulePageSize);
	}
	/**
	 * Get the subtitle for an event block. For type 1 it is the upper-cased event location.
	 */
	@Override
	protected String getSubTitleForBlock(FeedBlockData fetchedBlockData) {
		String subTitle=null;
		// For type 1, the subtitle is null when the block or its location is null.
		if (mType == 1){
			if (fetchedBlockData != null){
				Event evt = (Event)fetchedBlockData;
				if (evt.getLocation() != null)
					subTitle =  evt.getLocation().toUpperCase(); 
			}
		}
		else{
			subTitle = super.getSubTitleForBlock(fetchedBlockData); 
		}
		return subTitle;
	}
	
	/**
	 * For type 1, returns a per-day grouping key built from the event start date in the
	 * configured time zone instead of the feed's third date.
	 */
	@Override
	protected long getDate3ForBlock(FeedBlockData block) {
		// A null block yields 0.
		long sortDate = 0;
		
		if (null == block)
			sortDate = 0;
		else if (mType == 1) {
			long eventStartDate = block.getFeedDate1();
			sortDate = eventStartDate;
			
			// A start date of 0 or less is returned unchanged rather than turned into a day key.
			if (eventStartDate > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(eventStartDate);
				
				String cfgTimeZone = Config.Instance.getConfigStrVal(ConfigValue.EventScheduleTimeZone); 
				// setTimeZone keeps the instant and recomputes the fields, so year and day are
				// read in the configured zone. An empty setting falls back to the device zone.
				cal.setTimeZone(TextUtils.isEmpty( cfgTimeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(cfgTimeZone));
				// Day of year never exceeds 366, so year * 1000 + day keeps keys ordered and gives
				// each day its own key. For example, day 45 of year Y gives Y * 1000 + 45.
				sortDate = cal.get(Calendar.YEAR) * 1000L + cal.get(Calendar.DAY_OF_YEAR);
			
			}
		}
		else {
			sortDate = block.getFeedDate3();
		}
		
		return sortDate;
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
											EventBlockResponse.class,
				new OperationDataListener<EventBlockResponse>() {
					@Override
					public void onOperationComplete(int requestCode,
													String errorMessage,
													EventBlockResponse response) {

						// Background task is complete, process any pending request.
						if (mPendingRequest != null) {
							setStatus(LoadStatus.Idle);
							broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
							processPendingRequest();
						} else {
							// No pending request, continue to populate the feed.
							if (null != response && response.isSuccess== true) {
								Event [] data = response.getData();

								if ((null != data) && (0 != data.length)) {
									// extract feed list, index it and send it on
									new FeedDataLoadTask<Event>(Event.class, requestType,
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
