/*
 * Loads paginated feeds from the feed service for each configured feed group, and writes
 * individual events as rows through the list content provider. A single shared instance reads its
 * feed names, group types and ad flag from a raw config resource on first access. The type passed
 * at that point is kept in mType and selects which model classes, target list and sort keys apply.
 * Server loading walks the feeds and group-type arrays by index: each callback either hands the
 * items to a background load task or moves to the next index when a page comes back empty. Rows
 * are built by getValuesForDBRow, which calls the same sort-key methods so stored rows sort the
 * way loaded feeds do.
 */
package com.symenix.android.event.schedule.bll;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.config.EventFeedConfig;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.MultiFeedManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.FeedBlockExResponse;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.ChefBlockResponse;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.sal.feed.cuisine.EventBlockResponse;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;
import com.melvoto.android.core.sal.feed.cuisine.RestaurantBlockResponse;
import com.melvoto.android.core.sal.feed.entertainment.Talent;
import com.melvoto.android.core.sal.feed.entertainment.TalentFeedResponse;
import com.melvoto.android.core.sal.feed.fashion.Designer;
import com.melvoto.android.core.sal.feed.fashion.DesignerBlockResponse;
import com.melvoto.android.core.sal.feed.fashion.DesignerEvent;
import com.melvoto.android.core.sal.feed.fashion.DesignerEventBlockResponse;
import com.melvoto.android.core.sal.feed.sports.SportsTeam;
import com.melvoto.android.core.sal.feed.sports.SportsTeamArrayResponse;
import com.melvoto.android.core.utils.DBHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
* Feed Manager for all categories.
*/
public class ScheduleFeedManager extends MultiFeedManager {

    /**
     * Shared instance created by the first getInstance call; later calls return it whatever type
     * they pass.
     */
    private static ScheduleFeedManager instance;
    /**
     * Selects per-type behaviour in the switches below (target list, sort keys, response model
     * classes); set once by the constructor.
     */
    int mType = 0;
    /**
     * Loaded once in getInstance just before the constructor runs; the constructor reads it, so it
     * must be set before any instance is built.
     */
    private static EventFeedConfig mConfig;

    protected ScheduleFeedManager(int type) {
        super();
        mType = type;
        // mFeeds and mFeedGroupTypes are parallel arrays: index i of one names the feed for group
        // type i of the other, and loadFeedFromServerImpl relies on that pairing.
        mFeeds = mConfig.getFeedNames();
        mFeedGroupTypes = mConfig.getFeedGroupTypes();
    }

    public static ScheduleFeedManager getInstance(int type) {
        // The config is loaded before construction because the constructor reads mConfig.
        if (instance == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), com.symenix.android.event.schedule.R.raw.event_feed_config, EventFeedConfig.class);
            instance = new ScheduleFeedManager(type);
        }
        return instance;
    }

    /**
     * Inserts the event only if no row with its feed_item_id exists. Returns 0 when a row was
     * inserted, 1 when one already existed and nothing was written, and -1 when the lookup or
     * insert threw.
     */
    public int addEventToDB(final EventFeedBlock event) {
        try {
            Uri contentUri = ListProvider.getContentUri();
            // Builds a selection such as feed_item_id=42; Locale.US keeps the digits ASCII
            // whatever the device locale.
            String selection = String.format(Locale.US, "%s=%d", "feed_item_id", event.getId());
            if (!DBHelper.rowExists(contentUri, selection, null)) {
                DBHelper.insertRow(contentUri, getValuesForDBRow(event));
                return 0;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            return -1;
        }

        return 1;
    }

    /**
     * Update-or-insert keyed on feed_item_id: returns 1 after updating an existing row, 0 after
     * inserting a new one, and -1 if anything threw. The row values are rebuilt from the event
     * each time.
     */
    public int addOrUpdateEventToDB(final EventFeedBlock event) {
        try {
            Uri contentUri = ListProvider.getContentUri();
            String selection = String.format(Locale.US, "%s=%d", "feed_item_id", event.getId());
            if (DBHelper.rowExists(contentUri, selection, null)) {
                DBHelper.updateRow(contentUri, getValuesForDBRow(event), selection, null);
                return 1;
            } else {
                DBHelper.insertRow(contentUri, getValuesForDBRow(event));
                int returnTest = 0;
                return returnTest;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            return -1;
        }
    }

    public FeedGroupType getFeedGroupType() {
        // the first configured feed group type is used for this manager
        return mConfig.getFeedGroupTypes()[0];
    }

    /**
     * Name of the first configured feed, used as feed_name for rows written by getValuesForDBRow,
     * so the config needs at least one feed.
     */
    protected String getFeedName() {
        return mConfig.getFeedNames()[0];

    }

    protected String getTargetsCSV() {
        String targets;

        // Type 2 requests every target; other types use the base class's target list.
        switch (mType) {
            case 2:
                targets = "all";
                break;
            default:
                targets = super.getTargetsCSV();
                break;
        }
        return targets;
    }

    @Override
    protected boolean areFeedAdsSupported() {
        // Ads appear only when both the base class and this manager's config allow them.
        return super.areFeedAdsSupported() && mConfig.areAdsSupported();
    }

    protected int getServerRequestPageSize() {
        // Page size comes from the app config and is the same value for every type.
        int item = Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedPageSize);
        return item;
    }

    @Override
    protected long getSortDate1ForBlock(FeedBlockData feedBlock) {
        if (feedBlock != null) {
            // Type 0 sorts by the block's third date, type 5 by its first date as is, types 1, 3,
            // 8, 9 and 11 by a value derived from calendar fields, and any other type falls back
            // to the base class.
            switch (mType) {
                case 0:
                    return feedBlock.getFeedDate3();
                case 1:
                case 3:
                case 8:
                case 9:
                case 11:
                {
                    long date = feedBlock.getFeedDate1() ;

                    if (date > 0) {
                        // getFeedDate1 returns date in milli-seconds and therefore
                        // we need to adjust it accordingly
                        Calendar cal = Calendar.getInstance();
                        TimeZone tz;
                        // -1 means the block carries no zone offset, so the instant is read in the
                        // configured schedule zone, or in the device zone if none is set.
                        // Otherwise the offset is added and the result is read as UTC, e.g. an
                        // offset of 3,600,000 turns 23:30 UTC into 00:30 of the next day.
                        if (feedBlock.getEventTimezoneDiff() == -1L) {
                            String timeZone = Config.Instance.getConfigStrVal(ConfigValue.EventScheduleTimeZone);
                            if (TextUtils.isEmpty(timeZone)) {
                                tz = TimeZone.getDefault();
                            } else {
                                tz = TimeZone.getTimeZone(timeZone);
                            }
                            cal.setTimeInMillis(date);
                        } else {
                            tz = TimeZone.getTimeZone("UTC");
                            cal.setTimeInMillis(date + feedBlock.getEventTimezoneDiff());
                        }

                        // Changing the zone after setting the time keeps the instant and
                        // recomputes the date fields in the chosen zone.
                        cal.setTimeZone(tz);
                        date = cal.get(Calendar.YEAR) + cal.get(Calendar.DAY_OF_YEAR);
                    }
                    // A first date that is zero or negative is returned unchanged.
                    return date;
                }
                case 5: {
                    return feedBlock.getFeedDate1();
                }
            }
        }
        return super.getSortDate1ForBlock(feedBlock);
    }

    protected long getSortDate2ForBlock(FeedBlockData feedBlock) {
        if (feedBlock != null) {
            // Type 5 uses the second date directly. Types 8 and 11 use the year of the first date,
            // read in the same zone as above, or 0 when that date is not positive. Other types use
            // the base class.
            switch (mType) {
                case 5: {
                    return feedBlock.getFeedDate2();
                }
                case 8:
                case 11: {
                    long date = feedBlock.getFeedDate1();
                    long year = 0;
                    if (date > 0) {
                        // getFeedDate1 returns date in milli-seconds and therefore
                        // we need to adjust it accordingly
                        Calendar cal = Calendar.getInstance();
                        TimeZone tz;
                        if (feedBlock.getEventTimezoneDiff() == -1L) {
                            String timeZone = Config.Instance.getConfigStrVal(ConfigValue.EventScheduleTimeZone);
                            if (TextUtils.isEmpty(timeZone)) {
                                tz = TimeZone.getDefault();
                            } else {
                                tz = TimeZone.getTimeZone(timeZone);
                            }
                            cal.setTimeInMillis(date);
                        } else {
                            tz = TimeZone.getTimeZone("UTC");
                            cal.setTimeInMillis(date + feedBlock.getEventTimezoneDiff());
                        }

                        cal.setTimeZone(tz);
                        year = cal.get(Calendar.YEAR);
                    }
                    return year;
                }
            }
        }
        return super.getSortDate2ForBlock(feedBlock);
    }

    /**
     * Types 8, 9 and 11 sort by the event category as is, type 1 by the Talent category in lower
     * case, and types 2 and 3 by the base class's text; any other type returns null.
     */
    protected String getSortText1ForBlock(FeedBlockData feedBlock) {
        String retText = null;
        if (feedBlock != null) {
            switch (mType) {

                case 8:
                case 9:
                case 11: {
                    // Precondition for these types: the block must be an EventFeedBlock, otherwise
                    // the cast throws ClassCastException.
                    EventFeedBlock event = (EventFeedBlock) feedBlock;
                    return event.getCategory();
                }
                case 1: {
                    // Precondition for type 1: the block must be a Talent, otherwise the cast
                    // throws.
                    final String category = ((Talent) feedBlock).getCategory();
                    retText = category != null ? category.toLowerCase() : null;
                    break;
                }
                case 2:
                    retText = super.getSortText1ForBlock(feedBlock);
                    break;
                case 3:
                    retText = super.getSortText1ForBlock(feedBlock);
            }
        }
        return retText;
    }

    /**
     * Stores the block's zone offset, or -1 for a null block, which is the same value the date
     * methods treat as no offset.
     */
    protected long getSortNumber1ForBlock(FeedBlockData feedBlock) {
        long retNum = -1L;
        if (feedBlock != null) {
            retNum = feedBlock.getEventTimezoneDiff();
        }
        return retNum;
    }

    /**
     * Shifted instant of the first date: the raw value when there is no offset, or the value plus
     * the offset otherwise; 0 for a null block or a non-positive date.
     */
    protected long getSortNumber2ForBlock(FeedBlockData feedBlock) {
        long retNum = 0;
        if (feedBlock != null) {
            final long milliSeconds = feedBlock.getFeedDate1();
            if (milliSeconds > 0) {
                // getFeedDate1 returns date in milli-seconds and therefore
                // we need to adjust it accordingly
                Calendar cal = Calendar.getInstance();
                TimeZone tz;
                if (feedBlock.getEventTimezoneDiff() == -1L) {
                    String timeZone = Config.Instance.getConfigStrVal(ConfigValue.EventScheduleTimeZone);
                    if (TextUtils.isEmpty(timeZone)) {
                        tz = TimeZone.getDefault();
                    } else {
                        tz = TimeZone.getTimeZone(timeZone);
                    }
                    cal.setTimeInMillis(milliSeconds);
                } else {
                    tz = TimeZone.getTimeZone("UTC");
                    cal.setTimeInMillis(milliSeconds + feedBlock.getEventTimezoneDiff());
                }

                cal.setTimeZone(tz);
                // setTimeZone does not move the instant, so this returns exactly the milliseconds
                // set above, e.g. 1,000,000 with an offset of 3,600,000 gives 4,600,000.
                retNum = cal.getTimeInMillis();
            }
        }
        return retNum;
    }

    @Override
    protected void loadFeedFromServer(final String[] feeds, final FeedGroupType[] feedGroupTypes, final int groupTypesIndex, final REQUEST_TYPE requestType, String targetsCSV, int pageNumber, int pageSize) {

        Class feedModelClass = null;
        Class feedResponseModelClass = null;
        // The group type at this index picks the model and response classes; for Event, Restaurant
        // and Chef the manager type also matters.
        final FeedGroupType feedGroupType = feedGroupTypes[groupTypesIndex];

        switch (feedGroupType) {
            case Designer:
                feedModelClass = Designer.class;
                feedResponseModelClass = DesignerBlockResponse.class;
                break;
            case DesignerEvent:
                feedModelClass = DesignerEvent.class;
                feedResponseModelClass = DesignerEventBlockResponse.class;
                break;
            case Talent:
                feedModelClass = Talent.class;
                feedResponseModelClass = TalentFeedResponse.class;
                break;
            case Attraction:
                feedModelClass = BusinessFeedBlock.class;
                feedResponseModelClass = BusinessFeedBlockArrayResponse.class;
                break;
            case Event:
                // Types 3 and 9 use the cuisine Event model; all other types use the generic event
                // block.
                switch (mType) {
                    case 3:
                    case 9:
                        feedModelClass = Event.class;
                        feedResponseModelClass = EventBlockResponse.class;
                        break;
                    default:
                        feedModelClass = EventFeedBlock.class;
                        feedResponseModelClass = EventFeedBlockResponse.class;
                }
                break;
            case Restaurant:
                // Only types 2, 3 and 4 set classes here; for other types both stay null when
                // passed on.
                switch (mType) {
                    case 2:
                        feedModelClass = BusinessFeedBlock.class;
                        feedResponseModelClass = BusinessFeedBlockArrayResponse.class;
                        break;
                    case 3:
                        feedModelClass = Restaurant.class;
                        feedResponseModelClass = RestaurantBlockResponse.class;
                        break;
                    case 4:
                        feedModelClass = SportsTeam.class;
                        feedResponseModelClass = SportsTeamArrayResponse.class;
                        break;
                }
                break;
            case Chef:
                switch (mType) {
                    case 3:
                        feedModelClass = Chef.class;
                        feedResponseModelClass = ChefBlockResponse.class;
                        break;
                }
                break;
            case Recipe:
                feedModelClass = BusinessFeedBlock.class;
                feedResponseModelClass = BusinessFeedBlockArrayResponse.class;
                break;
            case Exhibitor:
                feedModelClass = FeedBlockDataEx.class;
                feedResponseModelClass = FeedBlockExResponse.class;
                break;
            default: {
                // Only logs the type; the call below still runs.
                Logger.e(String.format("Error - Unknown feed group type[%s] to get feed from server.", feedGroupTypes[groupTypesIndex]));
            }
        }

        loadFeedFromServerImpl(feedModelClass, feedResponseModelClass, feeds, feedGroupTypes, groupTypesIndex, requestType, targetsCSV, pageNumber, pageSize);
    }

    /**
     * Requests one page of the feed whose name sits at groupTypesIndex in feeds, deserialises it
     * as feedResponseModelClass, and handles the result asynchronously in the listener.
     */
    protected <T extends FeedBlockData, R extends GenericPaginatedServiceResponse<T>> void loadFeedFromServerImpl(final Class<T> feedModelClass, Class<R> feedResponseModelClass, final String[] feeds, final FeedGroupType[] feedGroupTypes, final int groupTypesIndex, final REQUEST_TYPE requestType, final String targetsCSV, int pageNumber, int pageSize) {

        final String feedName = feeds[groupTypesIndex];
        FeedService.Instance.getFeedByName(feedName, targetsCSV, pageNumber, pageSize, feedResponseModelClass, new OperationDataListener<R>() {

            public void onOperationComplete(int errorCode, String errorMessage, R responseData) {

                // A pending request takes priority, and the data in this response is dropped.
                if (mPendingRequest != null) {
                    // We have a new request while processing the data for the current one - Process the new one now.
                    setStatus(LoadStatus.Idle);
                    // Status is reset to Idle and the finish broadcast is sent before the pending
                    // request is processed.
                    broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();

                } else if (responseData == null || !responseData.isSuccess) {
                    // Check for error.
                    setStatus(LoadStatus.Error);
                    broadcast(FeedManager.FEED_ACTION_UPDATE_ERROR);

                } else {
                    // Set feed data. Data can be null or empty (data length = 0).

                    T[] feedItems = responseData.getData();

                    if (feedItems == null || feedItems.length == 0) {
                        // We are done with this feed group type, Load next available one
                        loadNextFeed(feeds, feedGroupTypes, groupTypesIndex + 1, requestType, targetsCSV);
                    } else {
                        // Load feed data
                        new MultiFeedDataLoadTask<T>(feeds, feedGroupTypes, groupTypesIndex, feedModelClass, requestType, feedName, targetsCSV, true, responseData.totalCount).execute(feedItems);
                    }
                }
            }
        });
    }

    //
    // Private Methods
    //

    private ContentValues getValuesForDBRow(final EventFeedBlock event) {
        // The whole event is serialised to JSON for the json column, so the row keeps every field
        // alongside the indexed columns.
        String json = new Gson().toJson(event, EventFeedBlock.class);
        final ContentValues values = new ContentValues();
        values.put("feed_name", getFeedName());
        values.put("feed_item_id", event.getId());
        values.put("title", event.getTitle());
        values.put("sub_title", getSubTitleForBlock(event));
        values.put("model_def_id", event.modelDefinitionID);
        values.put("content_type", event.getContentType().getValue());
        values.put("content_id", event.getContentTypeID());
        values.put("json", json);
        values.put("targets", event.getTargetsCSV());
        SourceType sourceType = event.getSourceType();
        // group_type always comes from the first configured group type, not from the event.
        values.put("group_type", getFeedGroupType().getValue());
        values.put("source_type", sourceType.getValue());
        values.put("source", event.source);
        try {
            values.put("start_date", DateTimeHelper.getServerModifiedTimestamp(event.startDate));
        } catch (Exception ex) {
            // the field is skipped if the date can't be converted
        }
        // A null date stores 0 ms, e.g. no startDate gives start_date_ms = 0.
        values.put("start_date_ms", event.startDate == null ? 0 : event.startDate.getTime());
        try {
            values.put("end_date", DateTimeHelper.getServerModifiedTimestamp(event.endDate));
        } catch (Exception ex) {
            // the field is skipped if the date can't be converted
        }
        try {
            values.put("modified_date", DateTimeHelper.getServerModifiedTimestamp(event.modifiedDate));
        } catch (Exception ex) {
            // the field is skipped if the date can't be converted
        }
        values.put("modified_date_ms", event.modifiedDate == null ? 0 : event.modifiedDate.getTime());
        // Each derived date or sort key is computed in its own try block, so a helper that throws
        // stores 0 for that column only while the other columns still fill in.
        long extraDateValue;
        try {
            extraDateValue = getDate1ForBlock(event);
        } catch (Exception e) {
            extraDateValue = 0;
        }
        values.put("feed_item_date_1_ms", extraDateValue);
        try {
            extraDateValue = getDate2ForBlock(event);
        } catch (Exception e) {
            extraDateValue = 0;
        }
        values.put("feed_item_date_2_ms", extraDateValue);
        try {
            extraDateValue = getDate3ForBlock(event);
        } catch (Exception e) {
            extraDateValue = 0;
        }
        values.put("feed_item_date_3_ms", extraDateValue);
        try {
            extraDateValue = getDate4ForBlock(event);
        } catch (Exception e) {
            extraDateValue = 0;
        }
        values.put("feed_item_date_4_ms", extraDateValue);
        try {
            extraDateValue = getSortDate1ForBlock(event);
        } catch (Exception ex) {
            extraDateValue = 0;
        }
        values.put("feed_sort_date_1_ms", extraDateValue);
        try {
            extraDateValue = getSortDate2ForBlock(event);
        } catch (Exception e) {
            extraDateValue = 0;
        }
        values.put("feed_sort_date_2_ms", extraDateValue);
        long extraNumberValue = 0;
        try {
            extraNumberValue = getSortNumber1ForBlock(event);
        } catch (Exception e) {
            extraNumberValue = 0;
        }
        values.put("feed_sort_number_1", extraNumberValue);
        try {
            extraNumberValue = getSortNumber2ForBlock(event);
        } catch (Exception e) {
            extraNumberValue = 0;
        }
        values.put("feed_sort_number_2", extraNumberValue);
        // The text sort keys are not guarded: an exception here propagates to the add methods,
        // which log it and return -1.
        values.put("feed_sort_text_1", getSortText1ForBlock(event));
        values.put("feed_sort_text_2", getSortText2ForBlock(event));
        // Each row built here is marked ready, whether it is inserted or updated.
        values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
        return values;
    }

}
