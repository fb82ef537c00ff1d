package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads feeds from the server into the app's database.
 * <p>
 * A feed is read page by page from the feed server and stored in the dynamic feed table of the
 * {@link ListProvider}, where the list screens read it. The first page of a refresh replaces the
 * feed's rows; a next page is merged into them (rows with the same item id are updated). A
 * subclass names the feed, its group type and how one page is fetched (loadFeedFromServer), and
 * may derive the row's sort columns from the block. Only one load runs at a time: a request made
 * meanwhile waits in mPendingRequest and runs once the current one ends. The progress is
 * announced through local broadcasts (FEED_ACTION_*).
 */
public abstract class FeedManager {

    public static final String FEED_ACTION_NEWCONTENT = "com.melvoto.android.core.feed.NEWCONTENT";
    public static final String FEED_ACTION_UPDATE_ERROR = "com.melvoto.android.core.feed.UPDATE_ERROR";
    public static final String FEED_ACTION_UPDATE_FINISHED_BACKGROUND = "com.melvoto.android.core.feed.UPDATE_FINISHED_BACKGROUND";
    public static final String FEED_ACTION_UPDATE_FINISHED_MANUAL = "com.melvoto.android.core.feed.UPDATE_FINISHED_MANUAL";
    public static final String FEED_ACTION_UPDATE_FINISHED_INVALIDATE = "com.melvoto.android.core.feed.UPDATE_FINISHED_INVALIDATE";
    public static final String FEED_ACTION_UPDATE_FINISHED_NEXTPAGE = "com.melvoto.android.core.feed.UPDATE_FINISHED_NEXTPAGE";
    public static final String FEED_ACTION_UPDATING = "com.melvoto.android.core.feed.UPDATING";
    public static final String FEED_ACTION_SEGMENT_SUSCRIBED = "com.melvoto.android.core.feed.SEGMENT_SUSCRIBED";
    public static final String FEED_ACTION_SEGMENT_UNSUSCRIBED = "com.melvoto.android.core.feed.SEGMENT_UNSUSCRIBED";

    private static final String PREF_FILE = "FeedManager";

    /**
     * The kind of content a feed holds; the value is stored with each block.
     */
    public enum FeedGroupType {
        None(0), Home(1), Generic(2), Section(3), Multimedia(4), Event(5), Chef(6), Recipe(7),
        Restaurant(8), Exhibitor(9), Attraction(10), Generic_1(11), Talent(12), Designer(13), DesignerEvent(14), ListenLive(15), Social(16), Sport(17);

        private final int mValue;

        FeedGroupType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * @return the type of the value, None for an unknown one
         */
        public static FeedGroupType fromInt(int value) {
            for (FeedGroupType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return None;
        }
    }

    /**
     * What a feed block is shown as.
     */
    public enum FeedContentType {
        Unknown(0), Featured(1), Video(2), Segment(3);

        private final int mValue;

        FeedContentType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * @return the type of the value, Unknown for an unknown one
         */
        public static FeedContentType fromInt(int value) {
            for (FeedContentType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    /**
     * Why a load runs; each ends with its own finished broadcast. A request waiting for the
     * running one keeps the earliest of these (an invalidate is never replaced by a refresh).
     */
    public enum REQUEST_TYPE {
        INVALIDATE(FEED_ACTION_UPDATE_FINISHED_INVALIDATE),
        MANUAL(FEED_ACTION_UPDATE_FINISHED_MANUAL),
        BACKGROUND(FEED_ACTION_UPDATE_FINISHED_BACKGROUND),
        NEXT_PAGE(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);

        private final String mFinishedAction;

        REQUEST_TYPE(String finishedAction) {
            mFinishedAction = finishedAction;
        }
    }

    /** The request that waits for the running load to end, or null. */
    protected REQUEST_TYPE mPendingRequest;

    private LoadStatus mStatus = LoadStatus.Idle;
    private boolean mInitialized;
    private boolean mActive;
    /** Pages of the feed that are stored; 0 before the first page arrives. */
    private int mCurrentPage;
    /** The page the running load asked for. */
    private int mRequestPage;
    /** Items the whole feed holds on the server; -1 while unknown. */
    private int mTotalCount = -1;

    public abstract FeedGroupType getFeedGroupType();

    /**
     * The name of the feed on the server, also stored as each row's feed_name.
     */
    protected abstract String getFeedName();

    /**
     * Requests one page of the feed. The answer goes to a {@link FeedDataLoadTask}; an empty page
     * calls updateListTimestamp and ends Idle, an error sets Error and broadcasts
     * FEED_ACTION_UPDATE_ERROR, and a waiting request drops the answer (processPendingRequest).
     */
    protected abstract void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount);

    public String getFeedNameString() {
        return getFeedName();
    }

    public LoadStatus getStatus() {
        return mStatus;
    }

    /**
     * @return the number of pages stored, 0 while the first one is loading
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Called when a screen of the feed is created. The first call counts the pages the database
     * already holds from an earlier session, so paging continues after them.
     */
    public void initialize() {
        if (!mInitialized) {
            mInitialized = true;
            int pageSize = getPageSize();
            int rows = getStoredRowCount();
            mCurrentPage = (rows + pageSize - 1) / pageSize;
        }
    }

    /** A screen of the feed is showing: background checks run. */
    public void activate() {
        mActive = true;
    }

    /** No screen of the feed shows: background checks stop; a running load still completes. */
    public void deActivate() {
        mActive = false;
    }

    /**
     * Reloads the feed from its first page because the user asked.
     *
     * @return false when no load will start (nothing waits for a broadcast)
     */
    public boolean forceRefresh() {
        return load(REQUEST_TYPE.MANUAL);
    }

    /**
     * Reloads the feed from its first page, as after new content was found on the server.
     */
    public void autoRefresh() {
        load(REQUEST_TYPE.BACKGROUND);
    }

    /**
     * Reloads the feed from its first page because what it shows changed (e.g. another category):
     * the screen treats it as a first load.
     */
    public void invalidateRefresh() {
        load(REQUEST_TYPE.INVALIDATE);
    }

    /**
     * Loads the page after the stored ones, when the server holds more.
     */
    public void nextPage() {
        load(REQUEST_TYPE.NEXT_PAGE);
    }

    /**
     * A screen came back: an empty feed loads; one older than the auto refresh interval (config
     * 205, ms) asks the server for changes (refreshFeedInfo).
     */
    public void nudgeRefresh() {
        if (!mActive || mStatus == LoadStatus.Loading) {
            return;
        }
        if (getStoredRowCount() == 0) {
            load(REQUEST_TYPE.BACKGROUND);
        } else {
            long updated = PreferencesManager.Instance.retrieveValue(Long.class, PREF_FILE, getListTimestampKey(), 0L);
            if (System.currentTimeMillis() - updated >= Config.Instance.getConfigIntVal(ConfigValue.FeedAutoRefreshInterval)) {
                refreshFeedInfo();
            }
        }
    }

    /**
     * Asks the server how many of the feed's items changed after the newest modified date stored.
     * Changes broadcast FEED_ACTION_NEWCONTENT (the screen then calls autoRefresh), none
     * FEED_ACTION_UPDATE_FINISHED_BACKGROUND; an empty feed loads at once.
     */
    public void refreshFeedInfo() {
        if (!mActive || mStatus == LoadStatus.Loading) {
            return;
        }
        String lastModified = getLastModifiedDate();
        if (lastModified == null) {
            load(REQUEST_TYPE.BACKGROUND);
            return;
        }
        FeedService.Instance.getFeedChangeCount(getFeedName(), lastModified, getTargetsCSV(), new OperationDataListener<PaginatedServiceResponse>() {
            @Override
            public void onOperationComplete(int errorCode, String message, PaginatedServiceResponse data) {
                if (data == null) {
                    Logger.e(getLogTag(), String.format("Error - change count of feed %s failed (%d): %s", getFeedName(), errorCode, message));
                    broadcast(FEED_ACTION_UPDATE_ERROR);
                } else if (data.totalCount > 0) {
                    Logger.d(getLogTag(), String.format("%d new items in feed %s", data.totalCount, getFeedName()));
                    broadcast(FEED_ACTION_NEWCONTENT);
                } else {
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                }
            }
        });
    }

    //
    // Subclass hooks
    //

    /** Items asked for per page; 0 or less lets the server call use config 202. */
    protected int getServerRequestPageSize() {
        return Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
    }

    /** The targets of the feed request: the app's default target id (config 20), else "all". */
    protected String getTargetsCSV() {
        String target = Config.Instance.getConfigStrVal(ConfigValue.DefaultTargetID);
        return TextUtils.isEmpty(target) ? "all" : target;
    }

    /** In-feed ads are shown when native ads are on (config 501). */
    protected boolean areFeedAdsSupported() {
        return Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported);
    }

    protected String getSubTitleForBlock(FeedBlockData block) {
        return block == null ? null : block.getSubtitle();
    }

    protected long getDate1ForBlock(FeedBlockData block) {
        return block == null ? 0 : block.getFeedDate1();
    }

    protected long getDate2ForBlock(FeedBlockData block) {
        return block == null ? 0 : block.getFeedDate2();
    }

    protected long getDate3ForBlock(FeedBlockData block) {
        return block == null ? 0 : block.getFeedDate3();
    }

    protected long getDate4ForBlock(FeedBlockData block) {
        return block == null ? 0 : block.getFeedDate4();
    }

    protected long getSortDate1ForBlock(FeedBlockData block) {
        return block == null ? 0 : block.getFeedDate1();
    }

    protected long getSortDate2ForBlock(FeedBlockData block) {
        return block == null ? 0 : block.getFeedDate2();
    }

    protected String getSortText1ForBlock(FeedBlockData block) {
        return block == null ? null : block.getTitle();
    }

    protected String getSortText2ForBlock(FeedBlockData block) {
        return null;
    }

    /** The list screens select the rows of sort number 0 unless they filter by another one. */
    protected long getSortNumber1ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getSortNumber2ForBlock(FeedBlockData block) {
        return 0;
    }

    //
    // State shared with the subclasses
    //

    protected String getLogTag() {
        return "FEED_MGR_" + getFeedName();
    }

    protected void setStatus(LoadStatus status) {
        mStatus = status;
    }

    protected void broadcast(String action) {
        CoreApplication.getInstance().localBroadcast(new Intent(action));
    }

    /**
     * Runs the request that waited for the last load. The caller has set the status back first.
     */
    protected void processPendingRequest() {
        REQUEST_TYPE request = mPendingRequest;
        mPendingRequest = null;
        if (request != null) {
            load(request);
        }
    }

    /** Records that the feed's list for these targets was just brought up to date. */
    protected void updateListTimestamp() {
        PreferencesManager.Instance.storeKeyValue(Long.class, PREF_FILE, getListTimestampKey(), System.currentTimeMillis());
    }

    /**
     * Asks for one page of the feed.
     */
    protected void requestPage(REQUEST_TYPE requestType, String targets, int pageNumber) {
        setRequestPage(pageNumber);
        loadFeedFromServer(requestType, targets, pageNumber, getServerRequestPageSize());
    }

    /** The page about to be asked for; the load task stores its blocks as that page. */
    protected void setRequestPage(int pageNumber) {
        mRequestPage = pageNumber;
    }

    /**
     * Fetches one page of the named feed (GET {101}/feed/name/targets/page/size) and stores it as
     * the subclasses of the first release do: a waiting request drops the answer, an empty page
     * ends the load, an error sets Error.
     */
    protected <T extends FeedBlockData, R extends GenericPaginatedServiceResponse<T>> void loadFeedPage(
            final Class<T> blockClass, Class<R> responseClass, final REQUEST_TYPE requestType, final String targets,
            int pageNumber, int pageCount, final boolean loadMoreFromServer) {
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, targets, pageNumber, pageCount, responseClass, new OperationDataListener<R>() {
            @Override
            public void onOperationComplete(int errorCode, String message, R response) {
                if (mPendingRequest != null) {
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();
                } else if (response != null && response.isSuccess) {
                    T[] blocks = response.getData();
                    if (blocks != null && blocks.length != 0) {
                        new FeedDataLoadTask<T>(blockClass, requestType, feedName, getFeedGroupType(), targets,
                                loadMoreFromServer, response.totalCount).execute(blocks);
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

    /** A load ended well: Idle, the request's finished broadcast, then a waiting request. */
    protected void finishLoad(REQUEST_TYPE requestType) {
        updateListTimestamp();
        setStatus(LoadStatus.Idle);
        broadcast(requestType.mFinishedAction);
        processPendingRequest();
    }

    //
    // Private methods
    //

    private boolean load(REQUEST_TYPE requestType) {
        if (mStatus == LoadStatus.Loading) {
            if (requestType == REQUEST_TYPE.NEXT_PAGE) {
                return false;
            }
            if (mPendingRequest == null || requestType.ordinal() < mPendingRequest.ordinal()) {
                mPendingRequest = requestType;
            }
            return true;
        }

        int page = 1;
        if (requestType == REQUEST_TYPE.NEXT_PAGE) {
            boolean more = (mTotalCount < 0) ? mCurrentPage > 0 : mCurrentPage * getPageSize() < mTotalCount;
            if (!more) {
                return false;
            }
            page = mCurrentPage + 1;
        } else if (requestType == REQUEST_TYPE.INVALIDATE) {
            mCurrentPage = 0;
            mTotalCount = -1;
        }

        setStatus(LoadStatus.Loading);
        broadcast(FEED_ACTION_UPDATING);
        requestPage(requestType, getTargetsCSV(), page);
        return true;
    }

    private int getPageSize() {
        int size = getServerRequestPageSize();
        size = (size > 0) ? size : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
        return (size > 0) ? size : 20;
    }

    private String getListTimestampKey() {
        return "list_timestamp_" + getFeedName() + "_" + getTargetsCSV();
    }

    private int getStoredRowCount() {
        int count = 0;
        if (TextUtils.isEmpty(getFeedName())) {
            return count;
        }
        Cursor c = getResolver().query(ListProvider.getContentUri(), new String[] {"COUNT(*)"},
                "group_type=? AND feed_name=?", new String[] {String.valueOf(getFeedGroupType().getValue()), getFeedName()}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /** The newest modified date of the stored rows, as the server writes dates; null when none. */
    private String getLastModifiedDate() {
        String date = null;
        if (TextUtils.isEmpty(getFeedName())) {
            return date;
        }
        Cursor c = getResolver().query(ListProvider.getContentUri(), new String[] {"modified_date"},
                "group_type=? AND feed_name=? AND modified_date IS NOT NULL",
                new String[] {String.valueOf(getFeedGroupType().getValue()), getFeedName()}, "modified_date DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                date = c.getString(0);
            }
            c.close();
        }
        return date;
    }

    private static ContentResolver getResolver() {
        return CoreApplication.getInstance().getApplicationContext().getContentResolver();
    }

    /**
     * One row of the dynamic feed table. Each derived value falls back to 0 (or null) when its
     * hook throws, so one bad field does not lose the row.
     */
    private ContentValues getValuesForDBRow(FeedBlockData block, String feedName, FeedGroupType groupType) {
        ContentValues values = new ContentValues();
        values.put("feed_name", feedName);
        values.put("feed_item_id", block.getId());
        values.put("title", block.getTitle());
        values.put("sub_title", getSubTitleForBlock(block));
        values.put("model_def_id", block.getModelDefId());
        values.put("content_type", block.getContentType().getValue());
        values.put("content_id", block.getContentTypeID());
        // the block as its class was parsed, e.g. an exhibitor with the map pins its detail reads
        values.put("json", new Gson().toJson(block));
        values.put("targets", block.getTargetsCSV());
        values.put("group_type", groupType.getValue());
        values.put("source_type", block.getSourceType().getValue());
        values.put("source", block.getSource());
        if (block.startDate != null) {
            values.put("start_date", DateTimeHelper.getServerModifiedTimestamp(block.startDate));
        }
        values.put("start_date_ms", block.startDate == null ? 0 : block.startDate.getTime());
        if (block.endDate != null) {
            values.put("end_date", DateTimeHelper.getServerModifiedTimestamp(block.endDate));
        }
        if (block.modifiedDate != null) {
            values.put("modified_date", DateTimeHelper.getServerModifiedTimestamp(block.modifiedDate));
        }
        values.put("modified_date_ms", block.modifiedDate == null ? 0 : block.modifiedDate.getTime());
        String[] longColumns = {"feed_item_date_1_ms", "feed_item_date_2_ms", "feed_item_date_3_ms", "feed_item_date_4_ms",
                "feed_sort_date_1_ms", "feed_sort_date_2_ms", "feed_sort_number_1", "feed_sort_number_2"};
        for (int i = 0; i < longColumns.length; i++) {
            long value;
            try {
                switch (i) {
                    case 0: value = getDate1ForBlock(block); break;
                    case 1: value = getDate2ForBlock(block); break;
                    case 2: value = getDate3ForBlock(block); break;
                    case 3: value = getDate4ForBlock(block); break;
                    case 4: value = getSortDate1ForBlock(block); break;
                    case 5: value = getSortDate2ForBlock(block); break;
                    case 6: value = getSortNumber1ForBlock(block); break;
                    default: value = getSortNumber2ForBlock(block); break;
                }
            } catch (Exception e) {
                value = 0;
            }
            values.put(longColumns[i], value);
        }
        try {
            values.put("feed_sort_text_1", getSortText1ForBlock(block));
            values.put("feed_sort_text_2", getSortText2ForBlock(block));
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        }
        values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
        return values;
    }

    /**
     * Stores one page of blocks in the feed table off the main thread, then either asks for the
     * next page (loadMoreFromServer, while the server holds more) or ends the load.
     */
    protected class FeedDataLoadTask<T extends FeedBlockData> extends AsyncTask<T, Void, Integer> {

        protected final Class<T> mClassName;
        protected final REQUEST_TYPE mRequestType;
        protected final String mFeedName;
        protected final FeedGroupType mFeedGroupType;
        protected final String mTargets;
        protected final boolean mLoadMoreFromServer;
        protected final int mTotalCount;
        /** The page these blocks are. */
        protected final int mPage;

        public FeedDataLoadTask(Class<T> className, REQUEST_TYPE reqType, String feedName, FeedGroupType feedGroupType,
                                String targets, boolean loadMoreFromServer, int totalCount) {
            mClassName = className;
            mRequestType = reqType;
            mFeedName = feedName;
            mFeedGroupType = feedGroupType;
            mTargets = targets;
            mLoadMoreFromServer = loadMoreFromServer;
            mTotalCount = totalCount;
            mPage = mRequestPage;
        }

        /** Removes the feed's rows before a first page is stored. */
        protected void deleteFeedTableData() {
            ListProvider.deleteFeedItem(CoreApplication.getInstance().getApplicationContext(), "group_type=? AND feed_name=?",
                    new String[] {String.valueOf(mFeedGroupType.getValue()), mFeedName});
        }

        /**
         * The rows of this feed (group type and feed name, as HomeFeedManager matches them) that
         * have one of the ids in the primary column. The query takes no selection arguments, so the
         * feed name is an escaped literal.
         */
        protected String getSelectionForInsertOrUpdateFeed(Integer[] arrNewContentIDs, String primaryColumn) {
            return String.format("%s = %d AND %s IN (%s) AND %s = %s", "group_type", mFeedGroupType.getValue(),
                    primaryColumn, StringHelper.getCSV(arrNewContentIDs),
                    "feed_name", DatabaseUtils.sqlEscapeString(mFeedName));
        }

        @Override
        protected Integer doInBackground(T... blocks) {
            ContentResolver resolver = getResolver();
            Uri uri = ListProvider.getContentUri();
            List<ContentValues> rows = new ArrayList<ContentValues>();
            for (T block : blocks) {
                if (block != null) {
                    rows.add(getValuesForDBRow(block, mFeedName, mFeedGroupType));
                }
            }
            try {
                if (mPage <= 1 && mRequestType != REQUEST_TYPE.NEXT_PAGE) {
                    deleteFeedTableData();
                } else {
                    // rows already stored (the feed moved between pages) are updated in place
                    Integer[] ids = new Integer[rows.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = rows.get(i).getAsInteger("feed_item_id");
                    }
                    Set<Integer> stored = new HashSet<Integer>();
                    Cursor c = resolver.query(uri, new String[] {"feed_item_id"}, getSelectionForInsertOrUpdateFeed(ids, "feed_item_id"), null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            stored.add(c.getInt(0));
                        }
                        c.close();
                    }
                    List<ContentValues> inserts = new ArrayList<ContentValues>();
                    for (ContentValues row : rows) {
                        Integer id = row.getAsInteger("feed_item_id");
                        if (stored.contains(id)) {
                            resolver.update(uri, row, getSelectionForInsertOrUpdateFeed(new Integer[] {id}, "feed_item_id"), null);
                        } else {
                            inserts.add(row);
                        }
                    }
                    rows = inserts;
                }
                resolver.bulkInsert(uri, rows.toArray(new ContentValues[rows.size()]));
                resolver.notifyChange(uri, null);
                // the raw-query lists watch a child URI, which Robolectric does not tell of a parent's change
                resolver.notifyChange(Uri.withAppendedPath(uri, "/rawquery/"), null);
            } catch (Exception e) {
                Logger.e(getLogTag(), String.format("Error storing page %d of feed %s", mPage, mFeedName));
                Logger.logException(getLogTag(), e);
                return null;
            }
            return blocks.length;
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (count == null) {
                setStatus(LoadStatus.Error);
                broadcast(FEED_ACTION_UPDATE_ERROR);
                processPendingRequest();
                return;
            }
            mCurrentPage = mPage;
            FeedManager.this.mTotalCount = mTotalCount;
            boolean more = (mPage - 1) * getPageSize() + count < mTotalCount;
            if (mLoadMoreFromServer && more && count > 0 && mPendingRequest == null) {
                loadNextPage(mPage + 1);
            } else {
                onFeedLoaded();
            }
        }

        /** Asks for the given page of the same feed. */
        protected void loadNextPage(int page) {
            requestPage(mRequestType, mTargets, page);
        }

        /** Every page wanted is stored. */
        protected void onFeedLoaded() {
            finishLoad(mRequestType);
        }
    }
}
