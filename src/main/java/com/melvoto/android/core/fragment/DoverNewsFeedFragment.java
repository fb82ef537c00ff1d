package com.melvoto.android.core.fragment;

import com.melvoto.android.core.fragment.StatsBaseFragment.LoaderID;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.RoundedCornerNetworkImageView;
import com.symenix.android.base.customviews.iconindicator.IconPageIndicator;
import com.symenix.android.base.customviews.iconindicator.IconPagerAdapter;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.NewsFeedManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.util.ArrayList;

/**
 * News feed list with a header pager of pinned (Featured) items. The main list query excludes
 * Featured rows, and a separate loader fills the header, so a pinned item appears only in the
 * pager.
 */
public class DoverNewsFeedFragment extends ListGridFragmentFragment {

    public IconPageIndicator icon_pager_indicator;
    public View headerView, pinPostHeader;
    public ViewPager featuredPager;

    public PinPostHeaderAdapter pinPostAdapter;
    public ArrayList<FeedBlockData> pinPostItems;
    private FeedBlockData[] mPinnedData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent's registerReceivers directly because this class overrides
        // registerReceivers as a no-op. Pairs with the direct super.unregisterReceivers call in
        // onDestroy.
        super.registerReceivers();
        // Must exist before the pinned loader can deliver. The adapter keeps this same list
        // reference, so it is always cleared and refilled in place and never reassigned.
        pinPostItems = new ArrayList<>();
        initializePinPostLoader();
    }

    @Override
    public FeedManager getFeedManager() {
        return NewsFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return LoaderID.NewsFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.NewsFeed;
    }

    @Override
    public boolean supportTwitter() {
        return false;
    }
    @Override
    public boolean supportInstagram() {
        return false;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        return new TeamInfoJsonCursorAdapter(getActivity(), null, 0);
    }

    @Override
    protected void runloader() {
        // An existing loader is reset and restarted so it picks up the current query; otherwise a new one is started.
        Loader<OlemissFeedFragment> loader = getLoaderManager().getLoader(getLoaderId());
        if (loader != null) {
            loader.reset();
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        }
        else
            getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    protected void listDataUpdated(FeedBlockData[] mData) {

    }

    private void initializePinPostLoader() {

        // Uses the Featured loader ID, separate from getLoaderId(), so the pinned loader and the
        // main feed loader can coexist in one LoaderManager.
        getLoaderManager().initLoader(StatsBaseFragment.LoaderID.Featured.getValue(), null, new LoaderManager
                .LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Now create and return a CursorLoader that will take care of
                // creating a Cursor for the data being displayed.
                return new CursorLoader(getActivity(),
                        ListProvider.getContentUri(),
                        getFeedProjectionColumns(),
                        getPinnedFeedSelectionColumns(),
                        getPinnedFeedSelectionArgs(),
                        getFeedSortColumns());
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

                // Verify we have a valid cursor
                if (cursor == null) {
                    Logger.d(mLogTag, "Error - cursor is null. Please check the SQL Query.");
                }
                // If we have any entries in the result of the query, we can prepare to update the list
                else if (cursor.moveToFirst()) {

                    // Allocate array to contain the JSON from the database which we'll use to update the list
                    // Its length will be the number of records contained in the result of the query
                    String[] jsonArr = new String[cursor.getCount()];

                    // The cursor is already on the first entry, so start extracting data at index 0
                    int ixEntry = 0;
                    do {
                        // Store the cursor JSON at ixEntry
                        jsonArr[ixEntry] = cursor.getString(cursor.getColumnIndex("json"));

                        // Increment the entry iterator
                        ixEntry++;
                    }
                    while (cursor.moveToNext());
                    // Remember to move the cursor back to the first entry for whoever is using it next
                    cursor.moveToFirst();

                    // Model type and group type are read once from the first row and applied to
                    // every row. A row of another type falls back to the type-free parse when
                    // JsonSyntaxException is thrown.
                    updateListWithFeaturedData(getModelType(cursor), getFeedGroupType(cursor), jsonArr);

                    // The loader is destroyed after its first non-empty result, so later changes
                    // to Featured rows are not shown until onCreate runs again. An empty result
                    // keeps the loader and leaves the current pinned data untouched.
                    getLoaderManager().destroyLoader(StatsBaseFragment.LoaderID.Featured.getValue());
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    /**
     * Order must match the four placeholders in getPinnedFeedSelectionColumns: group_type,
     * feed_sort_number_1, content_type, then the rec_status exclusion.
     */
    private String[] getPinnedFeedSelectionArgs() {
        return new String[]{
                String.valueOf(getFeedManager().getFeedGroupType().getValue()),    // group type
                String.valueOf(getFeedSortNumber1()), // sort number 1
                String.valueOf(FeedManager.FeedContentType.Featured.getValue()), // content type

                // Do not load anything matching these filters:
                DatabaseManager.DB_REC_STATUS.hidden.toString()  // rec status
        };
    }

    private String getPinnedFeedSelectionColumns() {
        return String.format("%s = ? AND %s = ? AND %s = ? AND %s != ?",
                "group_type",
                "feed_sort_number_1",
                "content_type",
                "rec_status"
        );
    }

    private void updateListWithFeaturedData(final ModelType modelType, final FeedManager.FeedGroupType groupType,
                                            final String[] jsonArr) {
        // JSON parsing runs off the UI thread. onPostExecute runs on the UI thread, where the
        // header views are touched.
        new AsyncTask<Integer, Integer, FeedBlockData[]>() {
            @Override
            protected FeedBlockData[] doInBackground(Integer... params) {
                // Stays null for a null or empty array. populatePinnedData treats null as no items
                // and hides the header.
                FeedBlockData[] results = null;

                // Verify that we've got content to process
                if (jsonArr != null && jsonArr.length != 0) {
                    // Iterate over the JSON array and store the data as JSON in the feed model
                    results = new FeedBlockData[jsonArr.length];
                    for (int ix = 0; ix < jsonArr.length; ++ix) {
                        try {
                            // The JSON to FeedBlockData class conversion requires the model type.
                            results[ix] = createModelFromJson(modelType, groupType, jsonArr[ix]);
                        } catch (JsonSyntaxException jse) {
                            Logger.logException(mLogTag, jse);
                            // Incorrect model type was sent into createModelFromJson so just look through model types.
                            results[ix] = createModelFromJson(jsonArr[ix]);
                        }
                    }
                }
                return results;
            }

            @Override
            protected void onPostExecute(FeedBlockData[] results) {
                mPinnedData = results;
                populatePinnedData(mPinnedData);
                mUpdating = false;

            }
        }.execute(0);
    }

    private void populatePinnedData(FeedBlockData[] mData) {
        // The task can finish after the fragment is detached, so view work is skipped when there
        // is no activity.
        if (getActivity() != null) {
            pinPostItems.clear();

            if(mData != null && mData.length > 0) {

                for (int i = 0; i < mData.length; i++) {
                    // Only featured items with a non-empty image path are kept, so the pager can
                    // hold fewer pages than the query returned rows.
                    if (mData[i] != null && mData[i].isFeaturedItem &&
                            (mData[i].displayImage != null &&
                             !TextUtils.isEmpty(mData[i].displayImage.getPath())))
                        pinPostItems.add(mData[i]);
                }
            }

            if (pinPostItems.size() > 0)
                bindPinPostHeader();
            else if (pinPostHeader != null) {
                // The adapter is dropped so that the next non-empty load builds a fresh one in
                // bindPinPostHeader.
                pinPostHeader.setVisibility(View.GONE);
                featuredPager.setAdapter(null);
                pinPostAdapter = null;
            }
        }
    }

    @Override
    protected void initializePinPostHeader() {
        // Builds the header views only once; later calls do nothing while pinPostHeader is set.
        if (pinPostHeader == null) {

            headerView = getActivity().getLayoutInflater().inflate(R.layout.feed_json_block_pin_post, null);
            pinPostHeader = headerView.findViewById(R.id.headerPinPost);
            featuredPager = (ViewPager) headerView.findViewById(R.id.viewPager);
            icon_pager_indicator = (IconPageIndicator) headerView.findViewById(R.id.icon_pager_indicator);

            // 16:9 height from the screen width; multiplying before dividing keeps precision.
            // Example: 1080 px wide gives 9720 / 16 = 607 px (integer division).
            featuredPager.getLayoutParams().height = (9 * CoreApplication.getInstance().getScreenWidth()) / 16;
            // Together with the side padding, lets neighbouring pages show at the pager's edges.
            featuredPager.setClipToPadding(false);
            setFeaturedPagerPadding();
            pinPostHeader.setVisibility(View.GONE);
            // Guards against adding the header to the list a second time.
            if (mListView.getHeaderViewsCount() == 0)
                mListView.addHeaderView(headerView, null, false);

            featuredPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is enabled only while the pager is idle (state 0), so
                    // horizontal swipes on the pager do not start a refresh.
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setEnabled(state == 0);
                }
            });
        }
    }

    protected void setFeaturedPagerPadding() {
        // Values are raw pixels, not dp. Subclasses can override this to change the peek width and
        // the gap between pages.
        featuredPager.setPadding(50, 0, 50, 0);
        featuredPager.setPageMargin(20);
    }

    private void bindPinPostHeader() {
        pinPostHeader.setVisibility(View.VISIBLE);
        // The adapter is created once and then refreshed. Because getItemPosition returns
        // POSITION_NONE, notifyDataSetChanged rebuilds every page.
        if (pinPostAdapter == null) {
            pinPostAdapter = new PinPostHeaderAdapter(getActivity(), pinPostItems);
            featuredPager.setAdapter(pinPostAdapter);
        }

        pinPostAdapter.notifyDataSetChanged();

        // The page indicator is bound only when there are at least two pages. The config flag
        // controls whether the bound indicator is visible.
        if (icon_pager_indicator != null && pinPostItems.size() > 1) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp))
                icon_pager_indicator.setVisibility(View.VISIBLE);
            else
                icon_pager_indicator.setVisibility(View.GONE);
            
            icon_pager_indicator.setViewPager(featuredPager, 0);
            icon_pager_indicator.notifyDataSetChanged();
        }
        else if (icon_pager_indicator != null) {
            icon_pager_indicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFeedUpdating() {
        super.onFeedUpdating();
        feedLodingStarted();
    }

    protected void feedLodingStarted() {
        // Only the first page load hides the list and shows progress; loading later pages keeps
        // the list visible.
        if (getFeedManager().getCurrentPage() == 0 && mListView != null) {
            mListView.setVisibility(View.GONE);
            showProgressBar(true);


        }
    }

    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();
        feedLoadFinished();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        feedLoadFinished();
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        feedLoadFinished();
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        feedLoadFinished();
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();
        feedLoadFinished();
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
        feedLoadFinished();
    }

    /**
     * Every completion and error callback ends here, so the refresh indicator is always cleared
     * and the list shown again.
     */
    private void feedLoadFinished() {
        showProgressBar(false);
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        if (mListView != null)
            mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Progress is shown through the swipe-refresh indicator.
     */
    protected void showProgressBar(boolean isShow){
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(isShow);
    }

    @Override
    protected Uri getFeedContentUri() {
        // Queries against this URI use getFeedSelectionColumns, which builds a complete SELECT
        // statement rather than a WHERE clause.
        return Uri.withAppendedPath(ListProvider.getContentUri(), "/rawquery/");
    }

    @Override
    protected String getFeedSelectionColumns() {
        String qry = "SELECT dynamic_feed._id,dynamic_feed.model_def_id,dynamic_feed.content_type,dynamic_feed" +
                ".feed_item_id,dynamic_feed.json FROM " +
                "dynamic_feed";

        // The LEFT JOIN matches only Segment rows that the current user has in MyGroups. The "IS
        // NULL" test then drops those rows and keeps all other rows. Integers are inlined with %d.
        // The three '?' marks are filled in this order: user_id, rec_status, feed_name LIKE.
        String cols = String.format(" LEFT JOIN %s ON %s = %s AND %s = %d AND %s = %d AND %s = ? WHERE %s = %d AND " +
                        "%s != %d AND %s != ? AND (%s = %d OR %s = %d) AND %s LIKE ? AND %s IS NULL",
                "user_feed",
                "user_feed.item_id",
                "dynamic_feed.content_id",

                "dynamic_feed.content_type",
                FeedManager.FeedContentType.Segment.getValue(),

                "user_feed.item_type",
                FavoriteType.MyGroups.getValue(),

                "user_feed.user_id",

                "dynamic_feed.group_type", // Get items of this group
                getFeedManager().getFeedGroupType().getValue(),

                "dynamic_feed.content_type", // not Featured
                FeedManager.FeedContentType.Featured.getValue(),

                "dynamic_feed.rec_status",  // not hidden
                "dynamic_feed.feed_sort_number_1",
                getFeedSortNumber1(),

                "dynamic_feed.model_def_id",
                Config.Instance.getConfigIntVal(ConfigValue.NativeAdFeedBlockModelDef),

                "dynamic_feed.feed_name",
                "user_feed.item_id"
        );

        String allQry;
        if (getFeedSortColumns() == null) {
            Logger.d(mLogTag, "DB query selection: " + qry + cols);
            allQry = qry + cols;
        } else {
            Logger.d(mLogTag, "DB query selection: " + qry + cols + " ORDER BY " + getFeedSortColumns());
            allQry = qry + cols + " ORDER BY " + getFeedSortColumns();
        }

        return allQry;
    }

    /**
     * Subclasses override this to choose another sort bucket. It is used by both the main query
     * and the pinned query.
     */
    protected int getFeedSortNumber1() {
        return 0;
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        String userId = null;
        try {
            userId = AuthManager.Instance.getUserId();
        } catch (Exception ignore) {
            // Ignore it!
        }

        // If we couldn't determine the user id just set it to a placeholder string so the query
        // still has a user id to filter on.
        if (TextUtils.isEmpty(userId)) {
            userId = "aaaaddddaaaaddadadfsdfadfadsfdf";
            Logger.e(mLogTag, "Error obtaining UserID");
        }

        // Order must match the '?' marks in getFeedSelectionColumns. The feed name is compared
        // with LIKE, so any '%' or '_' in it acts as a wildcard.
        return new String[]{
                userId,
                DatabaseManager.DB_REC_STATUS.hidden.toString(),  // rec status
                getFeedManager().getFeedNameString()
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Bypasses this class's no-op override; pairs with the registration in onCreate.
        super.unregisterReceivers();
    }

    @Override
    protected void registerReceivers() {
        // intentionally blank so no parents receivers are registered in this case
    }

    @Override
    protected void unregisterReceivers() {
        // intentionally blank so no parents receivers are unregistered in this case
    }

    @Override
    protected void onSegmentSuscribed() {
        super.onSegmentSuscribed();
        // A subscription change alters which rows the user_feed join removes, so the main query is
        // run again.
        runloader();
    }

    @Override
    protected void onSegmentUnsuscribed() {
        super.onSegmentUnsuscribed();
        runloader();
    }

    private class PinPostHeaderAdapter extends PagerAdapter implements IconPagerAdapter {
        private Activity mContext;
        private ArrayList<FeedBlockData> pinpostList;

        public PinPostHeaderAdapter(Activity context, ArrayList<FeedBlockData> pinpostItems) {
            mContext = context;
            pinpostList = pinpostItems;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be destroyed and recreated on notifyDataSetChanged, because the
            // backing list is refilled in place and its positions can shift.
            return POSITION_NONE;
        }

        /**
         * Create the page for the given position. The adapter is responsible for adding the view to the
         * container given here, although it only must ensure this is done by the time it returns from
         * {@link #finishUpdate(ViewGroup)}.
         *
         * @param collection The containing View in which the page will be shown.
         * @param position   The page position to be instantiated.
         * @return Returns an Object representing the new page. This does not need to be a View, but can be
         * some other container of the page.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // Inflated without a parent; the view is attached to the pager explicitly before
            // returning.
            View view = mContext.getLayoutInflater().inflate(R.layout.item_pin_post_feed, null);

            RoundedCornerNetworkImageView featuredImageView = (RoundedCornerNetworkImageView) view.findViewById(R
                    .id.ivPinPost);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(TextUtils.isEmpty(pinpostList.get(position).getTitle()) ?  "" : pinpostList.get(position).getTitle());

            // Fires on every instantiation, including each time the pager rebuilds this page.
            // Counts therefore follow page builds, not unique views.
            AnalyticsManager.Instance.trackGoogleEvent("Home", "Featured Content Impression",
                    String.valueOf(pinpostList.get(position).getId()),
                    pinpostList.get(position).getCategory(), null, null, null,
                    null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);

            // If the image URL cannot be resolved, the page is still added, but no image request
            // is made.
            try {
                String imgurl = ImageManager.Instance.getDensitySpecUrl(
                        pinpostList.get(position).displayImage.path);
                ImageManager.Instance.setNetworkViewImage(
                        imgurl,
                        featuredImageView,
                        R.drawable.featured_image_placeholder,
                        R.drawable.featured_image_placeholder);

            } catch (IOException ignore) {
                ignore.printStackTrace();
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is serialized to JSON with Gson for the destination. The position
                    // is read from the list at tap time.
                    launchFeedBlockDestination(pinpostList.get(position), getContentBlockTargetTitle(),
                            new Gson().toJson(pinpostList.get(position), FeedBlockData.class), null, false);

                    // Analytics
                    AnalyticsManager.Instance.trackGoogleEvent("Content", "Featured Content Tapped",
                            String.valueOf(pinpostList.get(position).getId()),
                            pinpostList.get(position).getCategory(), null, null, null,
                            null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null,
                            null);
                }
            });

            collection.addView(view);

            return view;
        }

        /**
         * Remove a page for the given position. The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
         *
         * @param collection The containing View from which the page will be removed.
         * @param position   The page position to be removed.
         * @param view       The same object that was returned by
         *                   {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The key object is the page view returned by instantiateItem, so the cast always
            // holds for pages this adapter created.
            collection.removeView((View) view);
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same indicator icon.
            return R.drawable.indicator_feed_pinpost;
        }

        @Override
        public int getCount() {
            return pinpostList.size();
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, because instantiateItem returns the page view itself as the key.
            return view == object;
        }

    }
}
