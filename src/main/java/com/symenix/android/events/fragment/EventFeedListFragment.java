/*
 * Shows a filterable list of schedule feed rows read from the local content provider. A display-by
 * spinner of configured categories sits above a horizontal strip of date or value filters. The
 * spinner choice goes through setFilterValues, which sets the category, the sub-filter and the
 * group types. getFeedSelectionColumns and getFeedSortColumns turn that state into SQL text for
 * the base class loader, and refreshLoaderData restarts the loader. When the config asks for
 * dynamic dates, a background task reads item dates and folds them into one filter per day, and
 * HorizontalFilterView rebuilds the strip from them. Each row's view holder deserializes the row's
 * JSON, fills titles, image and action icons, and routes clicks to detail screens, the planner,
 * tickets or the calendar; the chosen filter index and scroll offset are kept per user in
 * preferences.
 */
package com.symenix.android.events.fragment;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.customviews.RoundedCornerNetworkImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.GenericFeed1Activity;
import com.symenix.android.events.activity.cuisine.ChefActivity;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.activity.cuisine.ExhibitorActivity;
import com.symenix.android.events.activity.cuisine.RestaurantActivity;
import com.symenix.android.events.activity.doverspeedway.EventDoverActivity;
import com.symenix.android.events.activity.winterwonderland.DetailActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;
import com.melvoto.android.core.sal.feed.entertainment.Talent;
import com.melvoto.android.core.sal.feed.sports.SportsTeam;
import com.melvoto.android.core.ui.ModelType;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventFeedListFragment extends ListGridFragmentFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Alias of the projection subquery column; a non-null value in a row means the current user
     * has saved that item, and bindActionButtons reads it back by this name.
     */
    private static final String MY_SHOWS_FEED_ID = "myshowsid";
    /**
     * These keys are stored in a per-user section named "user_" plus the user id; onDetach resets
     * the filter key to -1.
     */
    private final static String PREF_KEY_LAST_SCHEDULE_FILTER = "last_schedule_filter";
    private final static String PREF_KEY_LAST_SCHEDULE_SCROLL_X = "last_schedule_scroll_position";
    private final static String PREF_KEY_LAST_SCHEDULE_TYPE = "last_schedule_type";

    /**
     * Static and only read while null, so it is loaded once for the process and shared by every
     * instance; the date format config below is reloaded on every onCreate.
     */
    private static ScheduleFeedListFragmentConfig mConfig;
    private static EventDetailDateFormatConfig mEventDetailConfig;

    private boolean mSearchEnabled;
    private String mSearchQuery;

    /**
     * Current spinner category, its filter definition and the chosen strip value; together they
     * drive the SQL selection, and any of them may be null, in which case the matching clause is
     * left out.
     */
    private ScheduleFeedListFragmentConfig.ScheduleCategory mCurrentCategory;
    private ScheduleFeedListFragmentConfig.ScheduleFilter mCurrentSubCategory;
    private ScheduleFeedListFragmentConfig.FilterValue mCurrentSubCategoryValue;
    private HorizontalFilterView mHorizontalFilterView;

    /**
     * Index into mDateFilters of the highlighted strip item; code that uses it against a shorter
     * array clamps it to 0.
     */
    private int mLastDateSelected = 0;
    private int mLastScrolledPosition = 0;
    /**
     * True from onCreateView until the first onResume that finds no load running; that resume does
     * the full filter setup instead of a plain reload.
     */
    private boolean newView=true;
    /**
     * isDataInSequence reports the list ready to show only when both of these flags are true.
     */
    private boolean mDatesRetrived = false;
    private boolean mEventsRetrieved = false;
    /**
     * Lets populateList call setFilterValues(0) only once, the first time dynamic dates are shown.
     */
    private boolean isDateFilterDisplayedFirstTime = true;
    /**
     * Set when a background or invalidate update finishes and cleared on new feed content; only
     * while it is set is an empty result shown with the error view.
     */
    private boolean mFeedUpdateCompleted = false;
    private View mLine;

    ScheduleFeedListFragmentConfig.FilterValue[] mDateFilters;

    /**
     * Keyed by the midnight millis of each day found in the feed, so iterating this TreeMap yields
     * the days in ascending order.
     */
    private TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue> mSortingDates;
    /**
     * Group type values that getFeedGroupSubQuery turns into an OR list; they come from the
     * category or, without one, from the config.
     */
    private int[] mActiveGroupTypes;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mDisplayByParent;
    private Spinner mDisplayBySpinner;
    private View mRootLayout;
    private TextView mTextViewError;
    private Context mContext;

    public EventFeedListFragment() {
        mLogTag = "EVENT_FEED_LIST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the field is static, the raw resource is only parsed for the first instance in
        // the process.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_feed_list_config, ScheduleFeedListFragmentConfig.class);
        }
        mEventDetailConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
        mSortingDates = new TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue>();
        mDateFilters = new ScheduleFeedListFragmentConfig.FilterValue[]{};
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after a new view, when no load is running, queries dates, restarts the
        // loader, restores the saved selection and applies filter values. Later resumes, or a
        // resume during a load, only reload the cursor.
        if(newView && !super.isLoading()) {
            getDates();
            if(getActivity()!=null){
                try {
                    // A failed restart is logged and swallowed so the remaining setup steps still
                    // run.
                    getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
                }
                catch(Exception e)
                {
                    Logger.e("EventFeedListFragment.refreshLoaderData() failed to restartLoader");
                }
            }
            loadLastUserSelections();
            setFilterValues(mLastDateSelected);
            newView=false;
        }
        else{
            refreshLoaderData();
        }
        // Analytics are recorded on every resume, not only the first.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SCHEDULE_LIST);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Event Feed List Fragment", getActivity());
        }
    }

    @Override
    protected boolean shouldReportAnalyticsOnScrollingStop() {
        return false;
    }

    /**
     * Starts the date query only when the config builds date filters from data and the feed is not
     * mid-load. The list is hidden while the display-by bar is shown, and
     * QueryDBForDatesAndVenuesTask later rebuilds the strip and shows it again.
     */
    private void getDates() {
        if (mConfig.shouldCreateDateFiltersDynamically() && (getFeedManager().getStatus() != LoadStatus.Loading)) {
            if (isDisplayByBarVisible())
                mListView.setVisibility(View.INVISIBLE);
            new QueryDBForDatesAndVenuesTask().execute();
        }
    }

    // callID 0: events retrieved, 1: dates retrieved, other: only checks the current state
    private boolean isDataInSequence(int callID) {
        boolean inSequence = true;
        // An events callback marks events as retrieved but never reports in sequence by itself.
        if (callID == 0) {
            mEventsRetrieved = true;
            inSequence = false;
        } else {
            // A dates callback marks dates. If the refresh handler gives a name for a message with
            // what 0, events also count as retrieved. Otherwise an earlier events flag makes this
            // return true at once, and without it the dates flag is cleared again.
            if (callID == 1) {
                mDatesRetrived = true;
                Message msg = new Message();
                msg.what = 0;
                if (mRefreshHandler.getMessageName(msg) != null) {
                    mEventsRetrieved = true;
                } else if (mEventsRetrieved) {
                    return inSequence;
                } else {
                    mDatesRetrived = false;
                }
            }

            // in sequence only once both events and dates are retrieved
            if (!mEventsRetrieved || !mDatesRetrived) {
                inSequence = false;
            }
        }
        return inSequence;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The strip's scroll offset is captured first so saveUserSelection stores the current
        // position.
        mLastScrolledPosition = mHorizontalScrollView.getScrollX();
        saveUserSelection ();
    }

    @Override
    protected void registerForNativeAds() {
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
        // New content restarts the cycle, so an empty result is not treated as an error until the
        // next completed update.
        mFeedUpdateCompleted = false;
    }

    @Override
    protected void onFeedUpdating() {
        // Hides the list (when the display-by bar is shown) and starts the refresh spinner before
        // the base class handles the update.
        setUIVisibility(false);
        super.onFeedUpdating();
    }

    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();
        // After an error the list and strip are shown again, and setUIVisibility also re-queries
        // dates.
        setUIVisibility(true);
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        // Records for isDataInSequence that events have arrived; setUIVisibility(true) then stops
        // the spinner and re-runs the date query.
        isDataInSequence(0);
        setUIVisibility(true);
        mFeedUpdateCompleted = true;
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        setUIVisibility(true);
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        setUIVisibility(true);
        mFeedUpdateCompleted = true;
    }

    @Override
    protected void updateListWithNewData(ModelType type, FeedManager.FeedGroupType groupType, String[] data) {
        // Binding rows needs the fragment's resources and view, so updates arriving while the
        // fragment is not added are dropped.
        if(!isAdded()) {
            return;
        }
        super.updateListWithNewData(type, groupType, data);
        // Only after a finished update does an empty or null data set switch the list's empty view
        // to the error text; during loading the empty view is left alone.
        if (mFeedUpdateCompleted && (data == null || data.length == 0)) {
            mListView.setEmptyView(getView().findViewById(com.symenix.android.event.schedule.R.id.error));
        }
    }

    @Override
    public ScheduleFeedManager getFeedManager() {
        // Each config type maps to its own feed manager instance, so all instances with the same
        // config share one manager.
        return ScheduleFeedManager.getInstance(mConfig.getType());
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.EventScheduleFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.Schedule;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh item is removed while a load runs. The search items stay only when the
        // current category enables search.
        inflater.inflate(R.menu.menu_schedule_feed, menu);
        if (isLoading()) {
            menu.removeItem(R.id.action_refresh);
        }
        // mSearchEnabled is set in setFilterValues, and updateUI invalidates the menu so this
        // method runs again after a category change.
        if (isSearchEnabled()) {
            final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
            if (editText != null)
                editText.setTextColor(getResources().getColor(R.color.search_widget_text_font_color));
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String arg0) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String arg0) {
                    // Every keystroke filters the list; submit returns false so the search view
                    // keeps its default submit behavior.
                    onSearchTextChanged(arg0);
                    return true;
                }
            });
        } else {
            menu.removeItem(R.id.action_search);
            try {
                menu.removeItem(R.id.action_cross);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    protected String[] getFeedProjectionColumns() {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = "aaaaddddaaaaddadadfsdfadfadsfdf";// placeholder id used when no user id is available
            Logger.e(mLogTag, "Error obtaining UserID");
        }

        // Besides the stored row columns, a correlated subquery looks up the row's feed_item_id in
        // user_feed for this user id. It yields item_id when the item is saved and NULL otherwise,
        // and bindActionButtons turns that into the planner icon state.
        String[] projectionColumns = new String[] {
                "_id",
                "model_def_id",
                "feed_item_id",
                "json",
                "feed_item_date_1_ms",
                "feed_item_date_2_ms",
                "group_type",
                String.format("(SELECT %s FROM %s WHERE (%s.%s = %s.%s) AND (%s = '%s')) AS %s",
                        "item_id",
                        "user_feed",
                        "user_feed",
                        "item_id",
                        "dynamic_feed",
                        "feed_item_id",
                        "user_id",
                        userId,
                        MY_SHOWS_FEED_ID)
        };
        return projectionColumns;
    }

    @Override
    protected String getFeedSelectionColumns() {
        // Builds the WHERE text. The group-type OR list comes first, followed either by the saved
        // category match or by the category, sub-filter and search clauses, each joined with AND.
        StringBuilder sb = new StringBuilder();

        String qryGroup = getFeedGroupSubQuery();
        if (!TextUtils.isEmpty(qryGroup))
            sb.append(qryGroup);

        // In category-wise mode the category comes from a saved setting and is matched with LIKE
        // against feed_sort_text_1, with single quotes doubled. It is added only when a group
        // clause exists, and search is not applied in this mode.
        if (mConfig.isDisplayCategoryWiseSchedule()) {
            String savedCategoryName = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_last_category_selected", null);
            if (!TextUtils.isEmpty(savedCategoryName)) {
                if (!TextUtils.isEmpty(qryGroup)) {
                    sb.append("AND " + "feed_sort_text_1" + " LIKE '%" + savedCategoryName.replace("'", "''") + "%'");
                    qryGroup = getSubCategorySubQuery();
                    if (!TextUtils.isEmpty(qryGroup))
                        sb.append(" AND " + qryGroup);
                }
            }
        } else {
            // Each helper returns null when its field or value is missing, and a null clause is
            // simply skipped.
            qryGroup = getCategorySubQuery();
            if (!TextUtils.isEmpty(qryGroup))
                sb.append(String.format(" AND %s", qryGroup));

            qryGroup = getSubCategorySubQuery();
            if (!TextUtils.isEmpty(qryGroup))
                sb.append(String.format(" AND %s", qryGroup));

            qryGroup = getSearchSubQuery();
            if (!TextUtils.isEmpty(qryGroup))
                sb.append(String.format(" AND %s", qryGroup));
        }
        Logger.d(mLogTag, "DB query selection: " + sb.toString());
        return sb.toString();
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        // All values are embedded in the selection text, so no bound arguments are passed.
        return null;
    }

    @Override
    protected String getFeedSortColumns() {
        // Order is category sort 1 plus an optional sort 2. Without a category sort, the common
        // sort from config is used; without either, titles are sorted ascending ignoring case. For
        // example sort1 "a ASC" and sort2 "b DESC" give "a ASC, b DESC".
        StringBuilder sb = new StringBuilder();
        String subQuery = getCategorySortOrder1();
        if (TextUtils.isEmpty(subQuery)) {
            subQuery = getCommonSortOrder1();
            if (TextUtils.isEmpty(subQuery))
                sb.append("title" + " COLLATE NOCASE ASC");
            else
                sb.append(subQuery);
        } else {
            sb.append(subQuery);
            subQuery = getCategorySortOrder2();
            if (!TextUtils.isEmpty(subQuery))
                sb.append(", " + subQuery);
        }
        Logger.d(mLogTag, "DB query sort: " + sb.toString());
        return sb.toString();
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
    }

    @Override
    protected FeedBlockData createModelFromJson(ModelType type, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        // Uses the same type mapping as row binding; a parse failure yields null instead of
        // throwing.
        return deserializeJson(type, json);
    }

    // Picks the current day's index by comparing the ascending filter dates with the current time.
    private void getLastDateSelected() {
        mLastDateSelected = 0;

        final Long currentDateInMillis = System.currentTimeMillis();

        for (Map.Entry<Long, ScheduleFeedListFragmentConfig.FilterValue> st : mSortingDates.entrySet()) {
            Long key = st.getKey();
            if ((currentDateInMillis >= key)) {
                mLastDateSelected++;
            }
        }

        if (mLastDateSelected == mDateFilters.length)
            mLastDateSelected = 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the list, the display-by spinner row, the filter strip, a divider line
        // and an error text.
        View view = inflater.inflate(R.layout.fragment_schedule_event_list, container, false);
        mRootLayout = view.findViewById(R.id.llContent);
        mListView = (ListView) view.findViewById(R.id.scheduleList);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scheduleSortingScrollView);
        mTextViewError = (TextView) view.findViewById(com.symenix.android.event.schedule.R.id.error);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The pull-to-refresh spinner starts on and stays on until data and dates arrive.
        mSwipeRefreshLayout.setRefreshing(true);
        mLine=view.findViewById(R.id.listTopLine);
        if(mSwipeRefreshLayout != null) {
            // Pulling to refresh goes through initiateRefresh, which may end the spinner at once.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Logger.i("onRefresh called from SwipeRefreshLayout");
                    initiateRefresh();
                }
            });
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        if (mRootLayout != null) {
            // Taps on empty space in the content area are passed to the base class handler.
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifyEmptyAreaClicked();
                }
            });
        }

        // The strip helper is created only when there are display-by categories or a common
        // filter. Otherwise mHorizontalFilterView stays null, and several callers check it for
        // null.
        List<String> cats = getDisplayByCategories();
        setupDisplayBySpinner(view, cats);
        if(cats != null && cats.size() > 0 || mConfig.getCommonFilter() != null)
            setupHorizontalFilterView((LinearLayout) view.findViewById(R.id.scheduleSortingList));

        // updateUI applies the current selection to the strip, shows it, may reload and refreshes
        // the menu.
        updateUI();
        // Marks the view as new so the next onResume runs the full setup.
        newView=true;
        return view;
    }

    private void initiateRefresh() {
        Logger.i("initiateRefresh");
        // forceRefresh returning false means no refresh was started, so the spinner is stopped
        // here; otherwise completion arrives through the feed callbacks.
        if (!getFeedManager().forceRefresh()) {
            onRefreshComplete();
        }
    }

    private void onRefreshComplete() {
        Logger.i("onRefreshComplete");
        // Acts only while the pull-to-refresh spinner is on. The strip is shown, but the spinner
        // and hidden list are left as they are while a load still runs.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            setHorizontalScrollVisibility(true);
            if (!isLoading()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext=getActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows bound by this fragment carry a ScheduleListViewHolder tag; rows without one go to
        // the base class handler.
        ScheduleListViewHolder holder = (ScheduleListViewHolder) view.getTag();
        if (holder == null) {
            super.onItemClick(parent, view, position, id);
        } else {
            ModelType modelType = holder.getModelType();
            switch (modelType) {
                // Designer rows do not open a detail screen.
                case Designer:
                case DesignerEvent:
                    break;
                default:
                    onFeedBlockExClicked(position, holder);
                    break;
            }
        }
    }

    /**
     * Cursor adapter for swipeable schedule rows. Each bind deserializes the row JSON into the
     * view holder, fills it, stores it as the view tag, and then wires either the single icon or
     * the four swipe actions.
     */
    protected class ScheduleListJsonCursorAdapter extends CursorSwipeAdapter {
        private Cursor mCursor;
        /**
         * Makes the first bindView store the cursor and call onContentChanged exactly once per
         * adapter.
         */
        private boolean called = false;

        public ScheduleListJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void notifyDatasetChanged() {
            // no-op
        }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup root) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the list's layout params are not applied at inflation.
            return inflater.inflate(R.layout.feed_swipable_block, null);
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            if (!called) {
                mCursor = cursor;
                onContentChanged();
                called = true;
            }

            // The JSON column is read first because instantiateModel needs it to build the row
            // model.
            final String json = cursor.getString(cursor.getColumnIndex("json"));

            // A recycled view brings its old holder back, so every field of that holder is
            // overwritten in this bind.
            ScheduleListViewHolder holder = getViewHolder(view);

            ModelType modelType = getModelType(cursor);
            holder.setGroupType(getFeedGroupType(cursor));
            holder.setFeedItemId(getFeedItemId(cursor));
            instantiateModel(modelType, holder, json);
            holder.setJson(json);

            holder.bindTitles(view);
            holder.bindImageView(view);
            // bindActionButtons sets the holder's action states from this row, and the binders
            // below read those states.
            holder.bindActionButtons(view, cursor);
            // The tag must be set before the listeners are bound, since both binders read the
            // holder back from the view tag.
            view.setTag(holder);

            // Icon mode and swipe mode exclude each other: with either icon flag set, only the
            // icon gets a listener.
            if(mConfig.useAddToPlannerIcon() || mConfig.useBuyIcon()) {
                bindIconClickListener(view);
            } else {
                bindSwipeActions(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one layout, so one view type is reported.
            return ModelType.Designer.getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLayout;
        }

        protected ScheduleListViewHolder getViewHolder(View view) {
            Object restoreHolder = view.getTag();
            return (restoreHolder == null) ? new ScheduleListViewHolder() : (ScheduleListViewHolder) restoreHolder;
        }

        protected void instantiateModel(ModelType modelTypeFromAppConfig, ViewHolder holder, String json) {
            // The model type is set before deserializing. A failed parse returns null, so the
            // holder keeps its type for click handling while its model becomes null and its titles
            // hide.
            if (holder != null) {
                try {
                    ((ScheduleListViewHolder) holder).setModelType(modelTypeFromAppConfig);
                    FeedBlockData blockObj = deserializeJson(modelTypeFromAppConfig, json);
                    ((ScheduleListViewHolder) holder).setBlockObject(blockObj);
                } catch (JsonSyntaxException ex) {
                    Logger.e(mLogTag, "Error - cannot deserialize json.");
                    Logger.logException(mLogTag, ex);
                } catch (Exception e) {
                    Logger.e(mLogTag, "Unknown Exception while deserializing json.");
                    Logger.logException(mLogTag, e);
                }
            }
        }

        private void bindIconClickListener(View view) {
            // The holder is the one set on the row in bindView; without one the state is -1 and
            // the icon is left unselected.
            final ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
            int actionState = (vh == null) ? -1 : vh.getAction1State();

            ImageView iv = (ImageView) view.findViewById(R.id.icon);
            if (iv != null) {
                // The selected state mirrors whether the item is already in My Shows (state 1).
                iv.setSelected((actionState == 1) ? true : false);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked icon gets the row holder as its own tag, because the click
                        // handlers read the holder from the clicked view.
                        if (vh != null)
                            v.setTag(vh);
                        onIconClicked(v);
                    }
                });
            }
        }

        /**
         * Binds the four swipe buttons. For buttons 2 to 4 a state of -1 disables the button, 1
         * selects it, and any other value leaves it enabled and unselected; button 1 is only
         * selected or not.
         */
        private void bindSwipeActions(View view) {
            final ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
            int actionState = (vh == null) ? -1 : vh.getAction1State();

            ImageView iv = (ImageView) view.findViewById(R.id.actionImage1);
            if (iv != null) {
                iv.setSelected((actionState == 1) ? true : false);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vh != null)
                            v.setTag(vh);
                        onSwipeAction1Clicked(v);
                    }
                });
            }

            // Actions 2 to 4 take the states that bindActionButtons copied from the current
            // category.
            actionState = (vh == null) ? -1 : vh.getAction2State();
            iv = (ImageView) view.findViewById(R.id.actionImage2);
            if (iv != null) {
                if (actionState == -1) {
                    iv.setEnabled(false);
                }
                else {
                    iv.setEnabled(true);
                    iv.setSelected((actionState == 1) ? true : false);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vh != null)
                            v.setTag(vh);
                        onSwipeAction2Clicked(v);
                    }
                });
            }

            actionState = (vh == null) ? -1 : vh.getAction3State();
            iv = (ImageView) view.findViewById(R.id.actionImage3);
            if (iv != null) {
                if (actionState == -1) {
                    iv.setEnabled(false);
                }
                else {
                    iv.setEnabled(true);
                    iv.setSelected((actionState == 1) ? true : false);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vh != null)
                            v.setTag(vh);
                        onSwipeAction3Clicked(v);
                    }
                });
            }

            actionState = (vh == null) ? -1 : vh.getAction4State();
            iv = (ImageView) view.findViewById(R.id.actionImage4);
            if (iv != null) {
                if (actionState == -1) {
                    iv.setEnabled(false);
                }
                else {
                    iv.setEnabled(true);
                    iv.setSelected((actionState == 1) ? true : false);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vh != null)
                            v.setTag(vh);
                        onSwipeAction4Clicked(v);
                    }
                });
            }
        }
    }

    /**
     * Builds the filter strip inside the given LinearLayout from either config filters or the
     * per-day dates. It keeps the highlighted item, the saved selection and the scroll position in
     * step, and it reads and writes the fragment's filter fields directly.
     */
    public class HorizontalFilterView extends HorizontalScrollView {

        private CursorAdapter mAdapter;
        private LinearLayout mLeaderListLayout;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public HorizontalFilterView(final Context context, final LinearLayout view) {
            super(context);
            mContext = context;
            mLeaderListLayout = view;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null adapter is ignored and the previous one is kept.
         */
        public void setAdapter(CursorAdapter adapter) {
            if (adapter != null) {
                mAdapter = adapter;
            }
        }

        public void populateList(boolean createFiltersDynamically) {
            // Old items are removed first, so each call rebuilds the whole strip.
            mLeaderListLayout.removeAllViews();
            // Static mode takes the filters of the selected category, or the common filter. If
            // those have no values, mDateFilters keeps its previous array.
            if (!createFiltersDynamically) {
                ScheduleFeedListFragmentConfig.ScheduleFilter filterInfo = getHorizontalFilterInfo();
                if (filterInfo != null) {
                    if (filterInfo.getFilters() != null) {
                        mDateFilters = filterInfo.getFilters();
                    }
                }
            } else if (createFiltersDynamically && mSortingDates != null && mSortingDates.size() > 0) {
                mDateFilters = new ScheduleFeedListFragmentConfig.FilterValue[mSortingDates.size()];
                Set<Long> keys = mSortingDates.keySet();
                int index = 0;
                for (Long key : keys) {
                    mDateFilters[index++] = mSortingDates.get(key);
                }
                mCurrentSubCategoryValue = (mDateFilters == null || mDateFilters.length == 0) ? null : (mDateFilters.length > mLastDateSelected) ? mDateFilters[mLastDateSelected] : mDateFilters[0];
            }
            // With a sub-filter, the spinner on its first category and days known,
            // setFilterValues(0) runs once, so the default date is picked now that days exist.
            if (mCurrentSubCategory != null && mDisplayBySpinner.getSelectedItemPosition() == 0 && mSortingDates != null && mSortingDates.size() > 0 && isDateFilterDisplayedFirstTime) {
                setFilterValues(mDisplayBySpinner.getSelectedItemPosition());
                isDateFilterDisplayedFirstTime = false;
            }
            if (mDateFilters != null && mDateFilters.length > 0) {
                for (int i = 0; i < mDateFilters.length; i++) {
                    // The loop index is copied into a final local so each click listener
                    // highlights its own item.
                    final int pos = i;
                    String label = mDateFilters[i].getTitle();
                    final RelativeLayout layoutItem = (RelativeLayout) buildView(label);
                    // The filter value rides on the item view's tag, and the click handler reads
                    // it back from there.
                    layoutItem.setTag(mDateFilters[i]);
                    layoutItem.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Clicks arriving while the fragment is not added are ignored, because
                            // reloading needs the activity.
                            if (isAdded()) {
                                mCurrentSubCategoryValue = (ScheduleFeedListFragmentConfig.FilterValue) v.getTag();
                                // The new value feeds getSubCategorySubQuery, so the loader is
                                // restarted before the highlight moves and the choice is saved.
                                refreshLoaderData();
                                setSelection(pos);
                                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                    Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                    if (mCurrentCategory != null) {
                                        map.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
                                    }
                                    if (mCurrentSubCategoryValue != null) {
                                        map.put(AnalyticsEventProperty.itemName, mCurrentSubCategoryValue.getTitle());
                                    }
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
                                }
                            }
                        }
                    });
                    mLeaderListLayout.addView(layoutItem);
                    // Each item fades in over 500 ms after a 250 ms delay.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(layoutItem, "alpha", 0, 1);
                    anim.setDuration(500);
                    anim.setStartDelay(250);
                    anim.start();
                }
                // Tells isDataInSequence that dates are in; updateUI then reapplies the selection
                // and may reload.
                isDataInSequence(1);
                updateUI();
            }
        }

        /**
         * Stores the index, recolors the items and persists the choice; it is called from item
         * clicks, from updateUI and from the date task.
         */
        public void setSelection(final int pos) {
            mLastDateSelected = pos;
            setSelectedDateFilterItem();
            saveUserSelection();
        }

        private void setSelectedDateFilterItem() {
            if (mLeaderListLayout.getChildCount() > 0) {
                // An index beyond the built items falls back to 0; for example three items and
                // index 4 highlight the first item.
                mLastDateSelected = (mLeaderListLayout.getChildCount() > mLastDateSelected)
                        ? mLastDateSelected
                        : 0;
                // Each item's first child is its label; the selected label gets the selected text
                // and background colors, all others the normal ones.
                for (int ix = 0; ix < mLeaderListLayout.getChildCount(); ix++) {
                    ((TextView) ((RelativeLayout) mLeaderListLayout.getChildAt(ix)).getChildAt(0)).setTextColor((ix == mLastDateSelected) ? getResources()
                            .getColor(R.color.event_schedule_feed_list_hscroll_selected_item_text_font_color) : getResources()
                            .getColor(R.color.event_schedule_feed_list_hscroll_item_text_font_color));
                    ((TextView) ((RelativeLayout) mLeaderListLayout.getChildAt(ix)).getChildAt(0)).setBackgroundColor((ix == mLastDateSelected) ? getResources()
                            .getColor(R.color.event_schedule_feed_list_hscroll_selected_item_text_background_color) : getResources()
                            .getColor(R.color.event_schedule_feed_list_hscroll_item_text_background_color));
                }
                // The list is shown once the highlight is applied, unless a load is still running.
                if (!isLoading()) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }

        private void scrollToSelectedPosition() {
            // Posted so the items are laid out and have widths before they are summed.
            mHorizontalScrollView.post(new Runnable() {
                public void run() {
                    int scrollTo = 0;
                    LinearLayout parentLl = (LinearLayout) mHorizontalScrollView.getChildAt(0);
                    if (parentLl != null) {
                        // Sums the widths of the items before the selected one; for example widths
                        // 100 and 120 with index 2 scroll to 220.
                        for (int posDate = 0; posDate < parentLl.getChildCount(); posDate++) {
                            final View child = ((LinearLayout) mHorizontalScrollView.getChildAt(0)).getChildAt(posDate);
                            if (mLastDateSelected == posDate)
                                break;
                            scrollTo += child.getWidth();
                        }
                    }
                    mHorizontalScrollView.scrollTo(scrollTo, 0);
                }
            });

        }

        public View buildView(String label) {
            // Inflated without a parent; the label goes into the item's text view.
            View v = mLayoutInflater.inflate(R.layout.column_schedule_filter_item, null);
            TextView tv = (TextView) v.findViewById(R.id.scheduleFilterLabel);
            tv.setText(label);
            return v;
        }
    }

    @Override
    protected int getEdgeScrollThreshold() {
        return -1;
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        // The dialog is transparent, untitled and cannot be dismissed by the user; its message is
        // only set before Lollipop.
        this.mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // The adapter starts with no cursor; one arrives when the loader delivers data.
        return new ScheduleListJsonCursorAdapter(getActivity(), null, 0);
    }

    /**
     * Per-row state: group type, feed item id and four action states. A state of 1 means selected,
     * 0 unselected, -1 disabled and -2 hidden, as read by bindActionButtons and the swipe binders.
     */
    protected class ScheduleListViewHolder extends ViewHolder {
        protected FeedManager.FeedGroupType mGroupType;
        /**
         * 0 marks an unset id; addToMyShows refuses ids that are not positive.
         */
        protected int mFeedItemId = 0;
        protected int mAction1State;
        protected int mAction2State;
        protected int mAction3State;
        protected int mAction4State;

        protected ScheduleListViewHolder() {
            super();
        }

        public void setFeedItemId(int id) {
            mFeedItemId = id;
        }

        public int getFeedItemId() {
            return mFeedItemId;
        }

        public void setGroupType(FeedManager.FeedGroupType groupType) {
            mGroupType = groupType;
        }

        public FeedManager.FeedGroupType getGroupType() {
            return mGroupType;
        }

        public void setBlockObject(FeedBlockData block) {
            model = block;
        }

        public FeedBlockData getBlockObject() {
            return model;
        }

        public void setAction1State(int actionState) {
            mAction1State = actionState;
        }

        public void setAction2State(int actionState) {
            mAction2State = actionState;
        }

        public void setAction3State(int actionState) {
            mAction3State = actionState;
        }

        public void setAction4State(int actionState) {
            mAction4State = actionState;
        }

        public int getAction1State() { return mAction1State; }

        public int getAction2State() {
            return mAction2State;
        }

        public int getAction3State() {
            return mAction3State;
        }

        public int getAction4State() {
            return mAction4State;
        }

        /**
         * Fills the title views from the model, choosing the subtitle and extra titles by config
         * type and row group type, and writes a computed subtitle into the model itself. It
         * returns true when any of title1 to title3 is shown; title4 does not count.
         */
        public boolean bindTitles(View view) {
            boolean visible = false;
            if (isAdded()) {
                String title3 = null;
                String title4 = null;

                // Types 1, 2, 4, 6 and 7 add nothing beyond the model's own title and subtitle.
                switch (mConfig.getType()) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        // Type 3 picks the subtitle by the row's group type, and only restaurants
                        // and events also get a third title.
                        switch (mGroupType) {
                            case Restaurant:
                                final Restaurant restaurant = (Restaurant) model;
                                model.subtitle = restaurant.getLocation();
                                title3 = restaurant.getCuisine();
                                break;
                            case Chef:
                                final Chef chef = (Chef) model;
                                if (chef != null)
                                    model.subtitle = Restaurant.getCSV(chef.getRestaurants());
                                break;
                            case Recipe:
                                final FeedBlockDataEx recipe = (FeedBlockDataEx) model;
                                model.subtitle = recipe.getLocation();
                                break;
                            case Event:
                                final Event event = (Event) model;
                                // A missing location becomes an empty subtitle, which hides the
                                // subtitle view below.
                                model.subtitle = String.format("%s", TextUtils.isEmpty(event.getLocation()) ? "" : event.getLocation());
                                // Start and end times use the 24-hour kk:mm pattern, joined by " -
                                // ".
                                title3 = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), event.getEventEndtime(), "kk:mm", "kk:mm", " - ");
                                break;
                        }
                        break;
                    case 4:
                        break;
                    case 5:
                        final EventFeedBlock aFeedEvent = (EventFeedBlock) model;

                        title3 = aFeedEvent.getLocation();

                        // The configured format is used only when both formats and the separator
                        // are non-empty; -1 as the offset means no event offset is passed on.
                        if (mEventDetailConfig != null && !TextUtils.isEmpty(mEventDetailConfig.getFormat1()) && !TextUtils.isEmpty(mEventDetailConfig.getFormat2()) && !TextUtils.isEmpty(mEventDetailConfig.getSeparator())) {
                            title4 = getConfigFormattedDate(aFeedEvent, -1);
                        } else
                            title4 = DateTimeHelper.getEventScheduleTime(aFeedEvent.getEventStarttime(), aFeedEvent.getEventEndtime(), "kk:mm", "kk:mm", " - ");
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                    case 9:
                        // Cast or formatting errors are swallowed, leaving whatever titles the
                        // model already had.
                        try {
                            Event mEvent = (Event) model;
                            if (mEvent != null) {
                                if (mEventDetailConfig != null && !TextUtils.isEmpty(mEventDetailConfig.getFormat1()) && !TextUtils.isEmpty(mEventDetailConfig.getFormat2()) && !TextUtils.isEmpty(mEventDetailConfig.getSeparator())) {
                                    title3 =getConfigFormattedDate(mEvent, mEvent.getEventTimezoneDiff());
                                } else {
                                    title3 = DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEvent.getEventTimezoneDiff());
                                }
                                model.subtitle = String.format("%s", TextUtils.isEmpty(mEvent.getCategory()) ? "" : mEvent.getCategory());
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    case 10:
                        try {
                            Event mEvent = (Event) model;
                            if(mEvent!=null){
                                // Type 10 shows the formatted date line as the subtitle.
                                model.subtitle=getEventFormattedDate(mEvent,mEvent.getEventTimezoneDiff());
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    case 11:
                        // An exhibitor row of the feed keeps its own titles.
                        if (!(model instanceof EventFeedBlock))
                            break;
                        EventFeedBlock aEvent = (EventFeedBlock) model;
                        model.subtitle = aEvent.getLocation();
                        if (mEventDetailConfig != null && !TextUtils.isEmpty(mEventDetailConfig.getFormat1()) && !TextUtils.isEmpty(mEventDetailConfig.getFormat2()) && !TextUtils.isEmpty(mEventDetailConfig.getSeparator())) {
                            title3= getConfigFormattedDate(aEvent, aEvent.getEventTimezoneDiff());
                        }else{
                            title3 = DateTimeHelper.getEventScheduleTimeStrLong(aEvent.getEventStarttime(), aEvent.getEventEndtime(), aEvent.getEventTimezoneDiff());
                        }
                        break;
                }

                tvName = (TextView) view.findViewById(R.id.title1);
                if (tvName != null) {
                    // The title is hidden when there is no model, no text, or the model asks for
                    // it to be hidden.
                    if (model == null || TextUtils.isEmpty(model.title) || model.hidetitle)
                        tvName.setVisibility(View.GONE);
                    else {
                        tvName.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvName, model.title);
                        visible = true;
                    }
                }

                tvSubtitle = (TextView) view.findViewById(R.id.title2);
                if (tvSubtitle != null) {
                    if (model == null || TextUtils.isEmpty(model.subtitle))
                        tvSubtitle.setVisibility(View.GONE);
                    else {
                        tvSubtitle.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvSubtitle, model.subtitle);
                        visible = true;
                    }
                }

                tvTimestamp = (TextView) view.findViewById(R.id.title3);
                if (tvTimestamp != null) {
                    if (model == null || TextUtils.isEmpty(title3))
                        tvTimestamp.setVisibility(View.GONE);
                    else {
                        tvTimestamp.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(tvTimestamp, title3);
                        visible = true;
                    }
                }
                TextView tvSponsor = (TextView) view.findViewById(R.id.title4);
                if (tvSponsor != null) {
                    // Unlike the other three, this title is set with plain setText and does not
                    // count toward the return value.
                    if (model == null || TextUtils.isEmpty(title4))
                        tvSponsor.setVisibility(View.GONE);
                    else {
                        tvSponsor.setVisibility(View.VISIBLE);
                        tvSponsor.setText(title4);
                    }
                }
            }
            return visible;
        }

        /**
         * Formats the event's time range with the configured patterns: format2 for the end when
         * start and end fall on the same day, format1 otherwise, then am and pm are uppercased. A
         * failed same-day check counts as the same day. When timeZoneDiff is -1, -1 is passed on;
         * otherwise the event's own offset is used rather than the argument.
         */
        private String getConfigFormattedDate(EventFeedBlock mEvent,long timeZoneDiff) {
            String timeStr;
            if (mEvent == null) {
                timeStr="";
            } else {
                boolean isSameday = true;
                try {

                    isSameday=DateTimeHelper.isSameDay(mEvent.getEventStarttime(), mEvent.getEventEndtime(),timeZoneDiff);

                }catch (Exception ex){

                }
                timeStr = DateTimeHelper.getEventScheduleTime(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEventDetailConfig.getFormat1(), isSameday ? mEventDetailConfig.getFormat2() : mEventDetailConfig.getFormat1(), mEventDetailConfig.getSeparator(),timeZoneDiff!=-1? mEvent.getEventTimezoneDiff():-1).replace("am", "AM").replace("pm", "PM");

            }

            return timeStr;
        }



        /**
         * On the same day an empty end format and empty separator are passed; on different days
         * the event format is used for both ends, joined by the event separator.
         */
        private String getEventFormattedDate(EventFeedBlock mEvent,long timeZoneDiff) {
            String timeStr;
            if (mEvent == null) {
                timeStr="";
            } else {

                boolean isSameday=true;

                try{

                    isSameday=DateTimeHelper.isSameDay(mEvent.getEventStarttime(), mEvent.getEventEndtime(),timeZoneDiff);

                }catch (Exception ex){

                }

                timeStr = DateTimeHelper.getEventScheduleTime(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEventDetailConfig.getEventFormat1(), isSameday?"": mEventDetailConfig.getEventFormat1(), isSameday?"":mEventDetailConfig.getEventSeperator(),timeZoneDiff!=-1? mEvent.getEventTimezoneDiff():-1);

            }

            return timeStr;
        }

        /**
         * Picks the circular, rounded or plain image view by config, builds the image URL and
         * hands it to the image manager with placeholder and error drawables. Any exception is
         * logged and the view is left as it is.
         */
        public void bindImageView(View view) {
            imageViews = new ImageView[1];
            imageViews[0] = (ImageView) view.findViewById(R.id.mainImage);

            if(mConfig.convertImageToCircular()){
                imageViews[0] = (ImageView) view.findViewById(R.id.mainCircularImage);
            }else if (mConfig.isDisplayRoundedCornerImages()) {
                imageViews[0] = (ImageView) view.findViewById(R.id.mainRoundedCornerImage);
            }


            if (model == null || imageViews == null || imageViews.length == 0 || imageViews[0] == null) {
                return;
            }

            try {
                String imageUrl = null;
                if (model.displayImage == null || TextUtils.isEmpty(model.displayImage.path))
                    imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                else
                    imageUrl = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), model.displayImage.path);
                // The URL is parsed only to check it; if parsing fails, the fixed URL string is
                // used. A valid URL is replaced by the density-specific thumbnail URL, taken from
                // the detailed image when the config asks for that.
                try {
                    new URL(imageUrl);
                    if (mConfig.detailImageUsedForThumbnail()) {
                        // This cast needs the model to be a FeedBlockDataEx; otherwise the outer
                        // catch logs the failure and no image is set.
                        ImageInfo imageInfo = ((FeedBlockDataEx) model).getDetailedImage();
                        if (imageInfo != null && imageInfo.getPath()!=null) {
                            imageUrl = ImageManager.Instance.getDensitySpecThumbUrlforEvents(imageInfo.getPath());
                        }
                    } else if (model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path))
                        imageUrl = ImageManager.Instance.getDensitySpecThumbUrlforEvents(model.displayImage.path);
                } catch (MalformedURLException e) {
                    imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                // In circular mode the plain image view is hidden, so only the circular one shows.
                if (mConfig.convertImageToCircular()) {
                    CircularNetworkImageView mainImageView = (CircularNetworkImageView) imageViews[0];
                    mainImageView.setVisibility(View.VISIBLE);
                    ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.event_default, R.drawable.event_default);
                    ((NetworkImageView) view.findViewById(R.id.mainImage)).setVisibility(View.GONE);
                } else if (mConfig.isDisplayRoundedCornerImages()) {
                    RoundedCornerNetworkImageView mainImageView = (RoundedCornerNetworkImageView) imageViews[0];
                    mainImageView.setVisibility(View.VISIBLE);
                    ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.event_rounded_square
                            , R.drawable.event_rounded_square);
                } else {
                    NetworkImageView mainImageView = (NetworkImageView) imageViews[0];
                    mainImageView.setVisibility(View.VISIBLE);
                    ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView
                            , R.drawable.event_default, R.drawable.event_default);
                }
            } catch (Exception ex) {
                Logger.e(mLogTag, "Exception while loading image");
            }
        }

        /**
         * Sets this holder's action states from the cursor row and the current category, then
         * shows, enables or hides the icon and swipe buttons to match.
         */
        private void bindActionButtons(View view, Cursor cursor) {
            String myShowsId = cursor.getString(cursor.getColumnIndex(MY_SHOWS_FEED_ID));
            long ms1 = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
            long ms2 = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));
            // When the config requires times, both item dates must be positive; for example ms1 =
            // 0 makes the planner action -1, so the icon is disabled.
            boolean myPlannerEnabled = (mConfig.isTimeMandatoryForAddToPlanner()) ? ((ms1 > 0 && ms2 > 0) ? true : false) : true;
            // Otherwise a NULL myshowsid gives 0 and any value gives 1.
            mAction1State = (myPlannerEnabled) ? ((myShowsId == null) ? 0 : 1) : -1;

            // Without a category, actions 2 to 4 keep the values this holder had from its previous
            // bind.
            if (mCurrentCategory != null) {
                mAction2State = mCurrentCategory.getActionState2();
                mAction3State = mCurrentCategory.getActionState3();
                mAction4State = mCurrentCategory.getActionState4();
            }

            ImageView iv = (ImageView) view.findViewById(R.id.icon);
            if (mConfig.useAddToPlannerIcon()) {
                iv.setVisibility(View.VISIBLE);
                if (mAction1State == -1) {
                    iv.setEnabled(false);
                }
                else {
                    iv.setEnabled(true);
                    iv.setSelected((mAction1State == 1) ? true : false);
                }
            }

            else if(mConfig.useBuyIcon()) {
                // Buy mode shows the icon only for extended models with a ticket URL, and uses
                // INVISIBLE so the row keeps the icon's space.
                iv.setVisibility(((model instanceof FeedBlockDataEx) && !TextUtils.isEmpty(((FeedBlockDataEx) model).getBuyticketurl())) ? View.VISIBLE : View.INVISIBLE);
            }

            else {
                // Swipe mode hides the single icon and hides each action button whose state is -2.
                iv.setVisibility(View.GONE);

                ImageView iv1 = (ImageView) view.findViewById(R.id.actionImage1);
                iv1.setVisibility((mAction1State == -2) ? View.GONE : View.VISIBLE);

                ImageView iv2 = (ImageView) view.findViewById(R.id.actionImage2);
                iv2.setVisibility((mAction2State == -2) ? View.GONE : View.VISIBLE);

                ImageView iv3 = (ImageView) view.findViewById(R.id.actionImage3);
                iv3.setVisibility((mAction3State == -2) ? View.GONE : View.VISIBLE);

                ImageView iv4 = (ImageView) view.findViewById(R.id.actionImage4);
                iv4.setVisibility((mAction4State == -2) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Type 2 passes all of the category's group types to the detail screen; other types pass just
     * the tapped row's group type.
     */
    private int[] getDetailActivityGroupTypes(ScheduleListViewHolder vh) {
        int[] feedGroupType;
        switch (mConfig.getType()) {
            case 2:
                feedGroupType = mCurrentCategory.getFeedGroupType();
                break;
            default:
                feedGroupType = new int[]{vh.getGroupType().getValue()};
                break;
        }
        return feedGroupType;
    }

    /**
     * Maps the row's model type and the config type to a detail activity, or to null when that
     * pair has no screen. For events, exhibitors and restaurants it also records view analytics
     * while choosing.
     */
    private Class getDetailActivity(ViewHolder vh) {
        Class cls = null;
        switch (vh.getModelType()) {
            case Chef:
                cls = ChefActivity.class;
                break;
            case Designer:
                cls = null;
                break;
            case DesignerEvent:
                cls = null;
                break;
            case Event:
                switch (mConfig.getType()) {
                    case 1:
                        break;
                    case 2:
                        cls = DetailActivity.class;
                        break;
                    case 5:
                        break;
                    case 8:
                        cls = EventDoverActivity.class;
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_EVENT);
                            if (isAdded()) {
                                AnalyticsManager.Instance.trackAnalyticsScreenView("Event", getActivity());
                                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Event", getActivity());
                            }
                        }
                        break;
                    default:
                        cls = EventActivity.class;
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_EVENT);
                            if (isAdded()) {
                                AnalyticsManager.Instance.trackAnalyticsScreenView("Event", getActivity());
                                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Event", getActivity());
                            }
                        }
                        break;
                }
                break;
            case Exhibitor:
                cls = ExhibitorActivity.class;
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_FEATURE);
                    if (isAdded()) {
                        AnalyticsManager.Instance.trackAnalyticsScreenView("Feature", getActivity());
                        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Feature", getActivity());
                    }
                }
                break;
            case Recipe:
                switch (mConfig.getType()) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        cls = ExhibitorActivity.class;
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    default:
                        break;
                }
                break;
            case Restaurant:
                switch (mConfig.getType()) {
                    case 1:
                        break;
                    case 2:
                        cls = DetailActivity.class;
                        break;
                    case 4:
                        cls = GenericFeed1Activity.class;
                        break;
                    default:
                        cls = RestaurantActivity.class;
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_RESTAURANT);
                            if (isAdded()) {
                                AnalyticsManager.Instance.trackAnalyticsScreenView("Restaurant", getActivity());
                                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Restaurant", getActivity());
                            }
                        }
                        break;
                }
                break;
            case Talent:
                break;
            default:
                break;
        }
        return cls;
    }

    /**
     * These accessors return null when no category, sub-filter or value is selected, which makes
     * the query builders leave their clause out.
     */
    private String getCategoryFilterDBField() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getFilterDBField();
    }

    private String getCategoryFilterDBFieldValue() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getFilterDBFieldValue();
    }

    private String getCategorySortDBField1() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortDBField1();
    }

    private String getCategorySortDBField2() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortDBField2();
    }

    private String getCategorySortOrder1() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortOrder1();
    }

    private String getCategorySortOrder2() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getSortOrder2();
    }

    private String getCommonSortOrder1() {
        return mConfig.getCommonSortOrder1();
    }

    private String getCategoryType() {
        return (mCurrentCategory == null) ? null : mCurrentCategory.getType();
    }

    private String getSubCategoryDBField() {
        return (mCurrentSubCategory == null) ? null : mCurrentSubCategory.getDBField();
    }

    private String getSubCategoryDBFieldValue() {
        return (mCurrentSubCategoryValue == null) ? null : mCurrentSubCategoryValue.getValue();
    }

    private String getSubCategoryType() {
        return (mCurrentSubCategory == null) ? null : mCurrentSubCategory.getType();
    }

    private ScheduleFeedListFragmentConfig.SubFilterValue[] getSubCategorySubFilters() {
        return (mCurrentSubCategoryValue == null) ? null : mCurrentSubCategoryValue.getSubFilters();
    }

    private List<String> getDisplayByCategories() {
        // A null title array gives null, which hides the spinner in setupDisplayBySpinner.
        String[] arr = mConfig.getDisplayCategoryTitles();
        return (arr == null) ? null : Arrays.asList(arr);
    }

    /**
     * Picks the strip index to show when no saved choice applies: a filter on today wins;
     * otherwise the earliest future day; only when no day lies ahead, the latest past day. An
     * empty or null array gives 0.
     */
    private int getDefaultDateFilterPos() {
        int pos = 0;
        if (mDateFilters != null && mDateFilters.length > 0) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            long today = cal.getTimeInMillis();
            long tempDayVal = 0;
            long currDayVal;
            ScheduleFeedListFragmentConfig.FilterValue filter;
            for (int i = 0; i < mDateFilters.length; i++) {
                filter = mDateFilters[i];
                if (filter != null) {
                    try {
                        currDayVal = filter.getTimeInMillis();
                        Date date1 = new Date();
                        Date date2 = new Date();
                        date2.setTime(currDayVal);
                        // A filter on today's calendar day ends the search at once.
                        if (isSameDay(date1, date2)) {
                            pos = i;
                            break;
                        } else if (currDayVal < today) {
                            if (currDayVal > tempDayVal) {
                                tempDayVal = currDayVal;
                                pos = i;
                            }
                        } else {
                            // A future day replaces any past pick, or a later future pick.
                            // Example: past A, then future B, then later future C: A is picked, B
                            // replaces it, C does not, so B's index is returned.
                            if (currDayVal < tempDayVal || (currDayVal > tempDayVal && tempDayVal < today)) {
                                tempDayVal = currDayVal;
                                pos = i;
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return pos;
    }

    /**
     * Compares year, month and day in the default time zone, so two times on the same local day
     * match whatever their hours.
     */
    private boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        boolean sameDay =
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                        calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                        calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);

        return sameDay;
    }

    private ScheduleFeedListFragmentConfig.ScheduleFilter getHorizontalFilterInfo() {
        ScheduleFeedListFragmentConfig.ScheduleCategory[] categories = mConfig.getDisplayCategories();
        ScheduleFeedListFragmentConfig.ScheduleFilter filter = null;
        // Uses the spinner position; a missing category list or an index past its end falls back
        // to the common filter.
        int index = mDisplayBySpinner.getSelectedItemPosition();
        if (categories == null || categories.length <= index) {
            filter = mConfig.getCommonFilter();
        } else {
            ScheduleFeedListFragmentConfig.ScheduleCategory cat = categories[index];
            filter = cat.getFilter();
        }
        return filter;
    }

    private void setupDisplayBySpinner(View view, List<String> categoryList) {
        mDisplayBySpinner = (Spinner) view.findViewById(R.id.event_filter_spinner);
        // On API 16 to 20 the popup background is made transparent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mDisplayBySpinner.setPopupBackgroundResource(R.color.transparent);
        mDisplayByParent = (LinearLayout) view.findViewById(R.id.displayByLayout);
        // Without categories the whole display-by row is hidden and no adapter or listener is set,
        // so onItemSelected never fires.
        if (categoryList == null || categoryList.size() == 0) {
            mDisplayByParent.setVisibility(View.GONE);
            mDisplayBySpinner.setVisibility(View.GONE);
            return;
        } else if (mConfig.showDisplayBy()) {
            // The drop-down arrow is tinted; before Lollipop the background is mutated first so
            // the tint does not change other views sharing that drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mDisplayBySpinner.getBackground().setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
            else {
                final Drawable d = mDisplayBySpinner.getBackground().mutate();
                d.setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mDisplayBySpinner.setBackground(d);
                else
                    mDisplayBySpinner.setBackgroundDrawable(d);
            }

        }

        MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList);
        mDisplayBySpinner.setAdapter(adapter);
        // Once the spinner has an adapter and this listener, its selections reach onItemSelected,
        // which applies the chosen category.
        mDisplayBySpinner.setOnItemSelectedListener(this);
        // A nonzero default position is applied only when it lies inside the list.
        if (mConfig != null && mConfig.getDeafultCategorySelectedPosition() != 0 && mConfig.getDeafultCategorySelectedPosition() < categoryList.size())
            mDisplayBySpinner.setSelection(mConfig.getDeafultCategorySelectedPosition());
    }

    private void setupHorizontalFilterView(LinearLayout horizontalFilterLayout) {
        if (getActivity() != null) {
            mHorizontalFilterView = new HorizontalFilterView(getActivity(), horizontalFilterLayout);
            mHorizontalFilterView.setAdapter(mAdapter);
        }
    }

    /**
     * Applies the category at the given spinner position: it sets the category, sub-filter, group
     * types, current strip value and search flag, then reloads. A position without a category
     * gives null category state and the config's group types.
     */
    private void setFilterValues(int position) {
        mCurrentCategory = mConfig.getDisplayCategory(position);
        mCurrentSubCategory = (mCurrentCategory == null) ? null : mCurrentCategory.getFilter();
        mActiveGroupTypes = (mCurrentCategory == null) ? mConfig.getFeedGroupTypes() : mCurrentCategory.getFeedGroupType();

        if (mCurrentSubCategory != null) {
            int selectedDate = 0;
            final String userId = AuthManager.Instance.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // The stored filter defaults to -1, which is also what onDetach writes, and -1
                // selects the default date position. Without a user id selectedDate stays 0 and
                // mLastDateSelected is kept.
                selectedDate = PreferencesManager.Instance.retrieveValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_FILTER, new Integer(-1)).intValue();
            }
            if (selectedDate == -1) {
                mLastDateSelected = getDefaultDateFilterPos();
            }
        }
        // The index falls back to 0 when it lies past the filter array, and an empty array gives
        // no current value.
        int index=0;
        if(mDateFilters.length>mLastDateSelected)
            index=mLastDateSelected;
        mCurrentSubCategoryValue = (mDateFilters == null || mDateFilters.length == 0) ? null : mDateFilters[index];
        mSearchEnabled = (mCurrentCategory == null) ? false : mCurrentCategory.isSearchEnabled();

        // Restarting the loader makes the new clauses from these fields take effect.
        refreshLoaderData();
    }

    /**
     * Reapplies the highlighted strip item (which also saves it), shows the strip and reloads when
     * the display-by bar is visible. The menu is invalidated so onCreateOptionsMenu runs again
     * with the current search and loading state.
     */
    private void updateUI() {
        if (mHorizontalFilterView != null) {
            mHorizontalFilterView.setSelection(mLastDateSelected);
        }
        setHorizontalScrollVisibility(true);
        if(isDisplayByBarVisible())
            refreshLoaderData();
        if (isAdded())
            getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDetach() {
        // Writing -1 makes the next setFilterValues choose the default date instead of the stored
        // one, and loadLastUserSelections ignores it because it is not positive.
        super.onDetach();
        String userId = null;
        // An IllegalArgumentException from getUserId is ignored, leaving the id null so nothing is
        // written.
        try {
            userId = AuthManager.Instance.getUserId();
        } catch (IllegalArgumentException e) {

        }
        if (!TextUtils.isEmpty(userId)) {
            PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, "last_schedule_filter", -1);
        }
    }

    /**
     * Shows or hides the list when the display-by bar is visible, and drives the refresh spinner.
     */
    private void setUIVisibility(boolean visible) {
        if (isDisplayByBarVisible()) {
            mListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (visible) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Showing also re-runs the date query, so the strip follows each completed update.
            getDates();
        } else if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private boolean isDisplayByBarVisible() {
        return (mDisplayByParent != null && mDisplayByParent.getVisibility() == View.VISIBLE) ? true : false;
    }

    private void setHorizontalScrollVisibility(boolean visible) {
        if (mHorizontalScrollView != null) {
            // The strip is hidden when asked, or when there is neither a sub-filter nor a common
            // filter to show.
            boolean hide = !visible || (mCurrentSubCategory == null && mConfig.getCommonFilter() == null);
            mHorizontalScrollView.setVisibility((hide) ? View.GONE : View.VISIBLE);
            mLine.setVisibility((hide) ? View.GONE : View.VISIBLE);

            if (visible && mHorizontalFilterView != null)
                mHorizontalFilterView.scrollToSelectedPosition();
        }
    }

    /**
     * Clears open swipe rows and the shown cursor, then restarts the loader so the current
     * selection, sort and search take effect. It returns true whenever an adapter exists, even if
     * the restart failed.
     */
    private boolean refreshLoaderData() {
        boolean refreshed = false;
        if (mAdapter != null) {
            ((CursorSwipeAdapter) mAdapter).closeAllItems();
            mAdapter.swapCursor(null);
            final FragmentActivity activity = getActivity();
            try {
                if (activity != null) {
                    // The list stays hidden until both events and dates are retrieved, and while a
                    // load runs.
                    if(isDataInSequence(-1)) {
                        if (!isLoading())
                            mListView.setVisibility(View.VISIBLE);
                    } else
                        mListView.setVisibility(View.INVISIBLE);
                    getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
                }
            }
            catch(Exception e)
            {
                Logger.e("EventFeedListFragment.refreshLoaderData() failed to restartLoader");
            }

            refreshed = true;
        }
        return refreshed;
    }

    private boolean isSearchEnabled() {
        return (mSearchEnabled);
    }

    /**
     * Reloads only when the query really changes: clearing a non-empty query, or typing text that
     * differs from the last one. For example "ab" followed again by "ab" does nothing.
     */
    private void onSearchTextChanged(String query) {
        boolean shouldUpdate = false;
        if (TextUtils.isEmpty(query)) {
            if (!TextUtils.isEmpty(mSearchQuery)) {
                shouldUpdate = true;
            }
        } else if (!TextUtils.isEmpty(mSearchQuery) && (query.compareTo(mSearchQuery) == 0)) {
            // No change in query
        } else {
            shouldUpdate = true;
        }

        if (shouldUpdate) {
            mSearchQuery = query;
            // Analytics record the search only when the reload was started.
            if (refreshLoaderData() && Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                map.put(AnalyticsEventProperty.itemName, query);
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_SCHEDULE_SEARCH, map);
            }
        }
    }

    private void onIconClicked(View view) {
        // Buy mode opens the ticket page; otherwise the icon toggles My Shows.
        if (mConfig.useBuyIcon()) {
            buyTickets(view);
        }

        else {
            addToMyShows(view);
        }
    }

    /**
     * Opens the app's own browser scheme with the ticket URL and a title as extras; rows without a
     * ticket URL do nothing.
     */
    private void buyTickets(View view) {
        ScheduleListViewHolder holder = (ScheduleListViewHolder) view.getTag();
        if (holder.getModel() instanceof FeedBlockDataEx) {
            FeedBlockDataEx model = (FeedBlockDataEx) holder.getModel();
            if (!TextUtils.isEmpty(model.getBuyticketurl())) {
                Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is set on the view intent before it is started from the fragment.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
                activityIntent.putExtra("WEBLINK", model.getBuyticketurl());
                activityIntent.putExtra("TITLE", getResources().getString(com.melvoto.android.core.R.string.title_browser_buy_tickets));
                startActivity(activityIntent);
            }
        }
    }

    private void onSwipeAction1Clicked(View view) {
        addToMyShows(view);
    }

    private void onSwipeAction2Clicked(View view) {
        getAlerts(view);
    }

    private void onSwipeAction3Clicked(View view) {
        addToCalendar(view);
    }

    private void onSwipeAction4Clicked(View view) {}

    /**
     * Opens the detail activity chosen for the tapped row; a row without a holder or model only
     * logs an error.
     */
    private void onFeedBlockExClicked(final int position, ScheduleListViewHolder vh) {
        if (vh != null && vh.getBlockObject() != null) {
            Class cls = getDetailActivity(vh);
            if (cls != null) {
                Intent intent = new Intent(getActivity(), cls);
                if (vh.getBlockObject() instanceof SportsTeam) {
                    SportsTeam st = (SportsTeam) vh.getBlockObject();
                    String color = st.getColor();
                    if (st != null && !TextUtils.isEmpty(color)) {
                        // A color without a leading '#' gets one, so "ff0000" becomes "#ff0000";
                        // the same color is passed for both bars.
                        if (!color.startsWith("#"))
                            color = "#" + color;
                        intent.putExtra("data", st.getId());
                        if (!TextUtils.isEmpty(st.getTitle()))
                            intent.putExtra("TITLE", st.getTitle());
                        intent.putExtra("sbBgColor", color);
                        intent.putExtra("abBgColor", color);
                    }
                } else {
                    // Other rows pass the id array from the base class, the tapped position and
                    // the group types from getDetailActivityGroupTypes.
                    intent.putExtra("data", mIDArr);
                    intent.putExtra("data2", position);
                    intent.putExtra("data3", getDetailActivityGroupTypes(vh));
                }
                startActivity(intent);
                // A right-to-left slide transition follows each detail launch.
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
            }
        } else
            Logger.e(mLogTag, "Error - object is null");
    }

    /**
     * Toggles the tapped item in My Shows through the user manager and updates the icon and holder
     * to match.
     */
    private void addToMyShows(View view) {
        ScheduleListViewHolder holder = (ScheduleListViewHolder) view.getTag();
        int feedId = (holder == null) ? 0 : holder.getFeedItemId();
        FeedManager.FeedGroupType groupType = (holder == null) ? null : holder.getGroupType();
        // A positive feed id and a group type are required; otherwise only an error is logged.
        if ((feedId > 0) && (groupType != null)) {
            boolean success = false;
            // The current selected state decides the direction: a selected icon removes, an
            // unselected one adds.
            if (view.isSelected())
                success = UserManager.Instance.removeFromMyShows(feedId);
            else
                success = UserManager.Instance.addToMyShows(feedId);

            if (success) {
                // The icon flips only when the user manager reports success, and the holder's
                // state then becomes -1 if the icon is disabled, otherwise 1 or 0.
                view.setSelected(!view.isSelected());

                ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
                if (vh != null) {
                    vh.setAction1State((!view.isEnabled()) ? -1 : (view.isSelected()) ? 1 : 0);
                }

                if (view.isSelected()) {
                    Toast.makeText(getActivity(), "Added To My Planner", Toast.LENGTH_SHORT).show();
                    if (Config.Instance.getConfigBoolVal(ConfigValue.UserFavoritesSupported) ) {
                        // With login state 2 and the prompt not yet shown, a force-auth broadcast
                        // is sent once, carrying a next intent that opens the planner; type 2 uses
                        // the winter planner link.
                        if ((AuthManager.Instance.getLoginState() == 2) && (!RunOnce.MyShowLoginPrompt.hasRun())) {
                            RunOnce.MyShowLoginPrompt.setHasRun();

                            Intent nextIntent = new Intent(Intent.ACTION_VIEW);
                            switch (mConfig.getType()) {
                                case 2:
                                    nextIntent.setData(Uri.parse(String.format("%s://myplannerwinter", CoreApplication.getInstance().getAppScheme())));
                                    break;
                                default:
                                    nextIntent.setData(Uri.parse(String.format("%s://myplanner", CoreApplication.getInstance().getAppScheme())));
                                    break;
                            }
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Intent intent2 = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                            intent2.putExtra("nextintent", nextIntent);
                            intent2.putExtra("data", 1);
                            CoreApplication.getInstance().localBroadcast(intent2);
                        }
                    }

                }
            }
        } else {
            Logger.e(mLogTag, "Error - Invalid feed object arguments.");
        }
    }

    private void getAlerts(View view) {

    }

    /**
     * Opens the calendar app's new-event screen filled with the row's start, end and title.
     */
    private void addToCalendar(View view) {
        ScheduleListViewHolder holder = (ScheduleListViewHolder) view.getTag();
        Date eventStart = null;
        Date eventEnd = null;
        String title = null;
        String address = null;

        if (holder != null) {
            // Type 5 rows hold EventFeedBlock models; all other types are cast to Event, so their
            // rows must hold Event models.
            switch (mConfig.getType()) {
                case 5:
                    final EventFeedBlock eventBlock = (EventFeedBlock) holder.getBlockObject();
                    if (eventBlock != null) {
                        eventStart = eventBlock.getEventStarttime();
                        eventEnd = eventBlock.getEventEndtime();
                        title = eventBlock.getTitle();
                    }
                    break;
                default:
                    final Event event = (Event) holder.getBlockObject();
                    if (event != null) {
                        eventStart = event.getEventStarttime();
                        eventEnd = event.getEventEndtime();
                        title = event.getTitle();
                    }
                    break;
            }
        }

        Intent intent = null;
        // From Ice Cream Sandwich on, the calendar provider insert intent is used with busy
        // availability; older versions use an edit intent with the event item MIME type and plain
        // time extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            if (eventStart != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
            if (eventEnd != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
            // The title is only added while the fragment is added, since formatting it needs a
            // string resource.
            if (!TextUtils.isEmpty(title) && isAdded())
                intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
            if (!TextUtils.isEmpty(address))
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
        } else {
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            if (eventStart != null)
                intent.putExtra("beginTime", eventStart.getTime());
            if (eventEnd != null)
                intent.putExtra("endTime", eventEnd.getTime());
            if (!TextUtils.isEmpty(title) && isAdded())
                intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
        }
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
        }
        // When no activity can handle the intent, a toast is shown instead.
        try {
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } catch (ActivityNotFoundException ex) {
            if (isAdded())
                Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the active group types into an OR list; for example {3, 5} gives "((group_type=3) OR
     * (group_type=5))". Null or empty types give null.
     */
    private String getFeedGroupSubQuery() {
        String query = null;
        if ((mActiveGroupTypes == null) || (mActiveGroupTypes.length == 0)) {
            // no group types
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i : mActiveGroupTypes) {
                sb.append(String.format("(%s=%d)", "group_type", i));
                sb.append(" OR ");
            }
            // Each type is followed by " OR ", so the last one is cut off before closing the
            // bracket.
            int index = sb.lastIndexOf(" OR ");
            if (index != -1)
                sb.replace(index, sb.length(), "");
            sb.append(")");
            query = sb.toString();
        }
        return query;
    }

    /**
     * Builds the category clause from config field names; for example field SortDate1 of type Date
     * with value 1500 gives "(feed_sort_date_1_ms=1500)". It gives null when the field, value or
     * type is missing.
     */
    private String getCategorySubQuery() {
        String query = null;
        String catDBField = getFieldNameForDBField(getCategoryFilterDBField());
        String catDBFieldVal = getCategoryFilterDBFieldValue();

        if (!TextUtils.isEmpty(catDBField) && !TextUtils.isEmpty(catDBFieldVal)) {
            String fieldType = getCategoryType();
            if (!TextUtils.isEmpty(fieldType)) {
                // Date and Number values go through Long.valueOf, so they must be plain integers;
                // other types are quoted as text.
                if ((fieldType.compareToIgnoreCase("Date") == 0) || (fieldType.compareToIgnoreCase("Number") == 0)) {

                    query = String.format("(%s=%d)", catDBField, Long.valueOf(catDBFieldVal));
                } else
                    query = String.format("(%s='%s')", catDBField, catDBFieldVal);
            }
        }

        return query;
    }

    /**
     * Builds the strip clause from the sub-filter's field and the selected value, using the same
     * numeric or quoted rules as the category clause.
     */
    private String getSubCategorySubQuery() {
        String query = null;
        String dbField = getFieldNameForDBField(getSubCategoryDBField());
        String dbFieldVal = getSubCategoryDBFieldValue();

        if (!TextUtils.isEmpty(dbField) && !TextUtils.isEmpty(dbFieldVal)) {
            String fieldType = getSubCategoryType();
            if (!TextUtils.isEmpty(fieldType)) {
                if ((fieldType.compareToIgnoreCase("Date") == 0) || (fieldType.compareToIgnoreCase("Number") == 0)) {

                    query = String.format("(%s=%d)", dbField, Long.valueOf(dbFieldVal));
                    // A Date value with a nonzero year also requires feed_sort_date_2_ms to equal
                    // that year, which extractFilterData stores on each day it builds.
                    if ((fieldType.compareToIgnoreCase("Date") == 0) && (mCurrentSubCategoryValue != null) && (mCurrentSubCategoryValue.getYear() != 0)) {
                        query = String.format("%s AND %s", query, "feed_sort_date_2_ms" + "=" + mCurrentSubCategoryValue.getYear());
                    }
                    // Numeric and date clauses also get the selected value's sub-filters ANDed on.
                    if (query != null) {
                        String subFiltersQuery = getSubCategorySubFiltersQuery();
                        if (!TextUtils.isEmpty(subFiltersQuery)) {
                            query = String.format("%s AND %s", query, subFiltersQuery);
                        }
                    }
                } else
                    query = String.format("(%s='%s')", dbField, dbFieldVal);
            }
        }

        return query;
    }

    /**
     * Combines the selected value's sub-filters into one clause. Sub-filters with two values
     * become ranges joined by AND, and non-numeric ranges are skipped.
     */
    private String getSubCategorySubFiltersQuery() {
        String query = null;
        ScheduleFeedListFragmentConfig.SubFilterValue[] subFilters = getSubCategorySubFilters();
        if ((subFilters != null) && (subFilters.length > 0)) {
            StringBuilder sb = new StringBuilder();

            for (ScheduleFeedListFragmentConfig.SubFilterValue sfv : subFilters) {
                String dbField = getFieldNameForDBField(sfv.getDBField());
                String fieldType = sfv.getType();
                String dbFieldVal1 = sfv.getValue1();
                String dbFieldVal2 = sfv.getValue2();

                // Range trace: field feed_sort_number_1 with 10 and 20 first appends
                // "((feed_sort_number_1>=10 AND feed_sort_number_1<=20) AND ". The trailing " AND
                // " is then cut and ")" added, giving "((feed_sort_number_1>=10 AND
                // feed_sort_number_1<=20))".
                if (!TextUtils.isEmpty(dbFieldVal1) && !TextUtils.isEmpty(dbFieldVal2)) {
                    if ((fieldType.compareToIgnoreCase("Date") == 0) || (fieldType.compareToIgnoreCase("Number") == 0)) {
                        if (sb.length() > 0)
                            sb.append(" AND ");
                        sb.append(String.format("((%s>=%d AND %s<=%d) AND ", dbField, Long.valueOf(dbFieldVal1), dbField, Long.valueOf(dbFieldVal2)));
                        int index = sb.lastIndexOf(" AND ");
                        if (index != -1)
                            sb.replace(index, sb.length(), "");
                        sb.append(")");
                    }
                } else if (!TextUtils.isEmpty(dbFieldVal1)) {
                    if ((fieldType.compareToIgnoreCase("Date") == 0) || (fieldType.compareToIgnoreCase("Number") == 0)) {
                        return String.format("(%s=%d)", dbField, Long.valueOf(dbFieldVal1));
                    } else
                        return String.format("(%s='%s')", dbField, dbFieldVal1);
                }
            }
            // With no usable sub-filters this is the empty string, which callers treat as no
            // clause.
            query = sb.toString();
        }

        return query;
    }

    private String getSortField1() {
        String query = null;
        String dbField = getFieldNameForDBField(getSubCategoryDBField());
        String dbFieldVal = getSubCategoryDBFieldValue();

        if (!TextUtils.isEmpty(dbField) && !TextUtils.isEmpty(dbFieldVal)) {
            String fieldType = getSubCategoryType();
            if (!TextUtils.isEmpty(fieldType)) {
                if ((fieldType.compareToIgnoreCase("Date") == 0) || (fieldType.compareToIgnoreCase("Number") == 0)) {

                    query = String.format("(%s=%d)", dbField, Long.valueOf(dbFieldVal));
                } else
                    query = String.format("(%s='%s')", dbField, dbFieldVal);
            }
        }
        return query;
    }

    /**
     * Matches titles containing the query, with single quotes doubled; for example it's gives
     * "(title LIKE '%it''s%')".
     */
    private String getSearchSubQuery() {
        String query = null;
        if (!TextUtils.isEmpty(mSearchQuery)) {
            query = String.format("(%s)", "title" + " LIKE '%" + mSearchQuery.replace("'", "''") + "%'");
        }
        return query;
    }

    /**
     * Chooses the Gson target class from the model type and config type, defaulting to
     * FeedBlockDataEx for Designer and unmapped types. Event rows become Talent on type 1,
     * BusinessFeedBlock on type 2 and Event otherwise. Any parse or other error is logged and
     * gives null.
     */
    private FeedBlockData deserializeJson(ModelType modelType, String json) {
        FeedBlockData model;
        Gson gson;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
            Class className = FeedBlockDataEx.class;
            switch (modelType) {
                case Chef:
                    className = Chef.class;
                    break;
                case Designer:
                    break;
                case DesignerEvent:
                    break;
                case Event:
                    switch (mConfig.getType()) {
                        case 1:
                            className = Talent.class;
                            break;
                        case 2:
                            className = BusinessFeedBlock.class;
                            break;
                        default:
                            className = Event.class;
                            break;
                    }
                    break;
                case Exhibitor:
                    className = BusinessFeedBlock.class;
                    break;
                case Restaurant:
                    switch (mConfig.getType()) {
                        case 2:
                            className = BusinessFeedBlock.class;
                            break;
                        case 4:
                            className = SportsTeam.class;
                            break;
                        default:
                            className = Restaurant.class;
                            break;
                    }
                    break;
                case Talent:
                    className = Talent.class;
                    break;
                case Recipe:
                    className = BusinessFeedBlock.class;
                    break;
                default:
                    break;
            }

            model = (FeedBlockData) gson.fromJson(json, className);
        } catch (JsonSyntaxException ex) {
            model = null;
            Logger.e(mLogTag, "Error - Cannot  json.");
            Logger.logException(mLogTag, ex);
        } catch (Exception e) {
            model = null;
            Logger.e(mLogTag, "Unknown Exception while deserializing Designer json.");
            Logger.logException(mLogTag, e);
        }
        return model;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        setFilterValues(pos);
        updateUI();
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
            if (mCurrentCategory != null) {
                map.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
            }
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
        }
    }

    /**
     * Saves only when the display-by bar is configured and the index is above 0, so picking the
     * first item leaves any earlier saved index in place.
     */
    private void saveUserSelection () {
        if (mConfig.showDisplayBy()) {
            boolean save = (mLastDateSelected > 0);
            if (save) {
                final String userId = AuthManager.Instance.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    Logger.e("Error: user id is empty. Cannot save schedule information.");
                } else {
                    PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_FILTER, mLastDateSelected);
                    PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_SCROLL_X, mLastScrolledPosition);
                    PreferencesManager.Instance.storeKeyValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_TYPE, mConfig.getType());
                }
            }
        }
    }

    /**
     * Restores the scroll offset, and restores the filter index only when the stored one is
     * positive.
     */
    private void loadLastUserSelections() {
        if (mConfig.showDisplayBy()) {
            final String userId = AuthManager.Instance.getUserId();
            if (TextUtils.isEmpty(userId)) {
                Logger.e("Error: user id is empty. Cannot retrieve schedule information.");
            } else {
                int filter = PreferencesManager.Instance.retrieveValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_FILTER, null).intValue();
                mLastScrolledPosition = PreferencesManager.Instance.retrieveValue(Integer.class, "user_" + userId, PREF_KEY_LAST_SCHEDULE_SCROLL_X, Integer.valueOf(0)).intValue();
                if (filter > 0)
                    mLastDateSelected = filter;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Maps config field names, compared without case, to provider columns; for example "sortdate1"
     * gives feed_sort_date_1_ms. Unknown or empty names give null, which drops the clause that
     * needed them.
     */
    private String getFieldNameForDBField(String dbField) {
        if (!TextUtils.isEmpty(dbField)) {
            if (dbField.compareToIgnoreCase("SortText1") == 0)
                return "feed_sort_text_1";
            else if (dbField.compareToIgnoreCase("SortDate1") == 0)
                return "feed_sort_date_1_ms";
            else if (dbField.compareToIgnoreCase("SortNumber1") == 0)
                return "feed_sort_number_1";
            else if (dbField.compareToIgnoreCase("SortText2") == 0)
                return "feed_sort_text_2";
            else if (dbField.compareToIgnoreCase("SortDate2") == 0)
                return "feed_sort_date_2_ms";
            else if (dbField.compareToIgnoreCase("SortNumber2") == 0)
                return "feed_sort_number_2";
            else if (dbField.compareToIgnoreCase("Title") == 0)
                return "title";
            else if (dbField.compareToIgnoreCase("SubTitle") == 0)
                return "sub_title";
            else if (dbField.compareToIgnoreCase("Date1") == 0)
                return "feed_item_date_1_ms";
            else if (dbField.compareToIgnoreCase("Date2") == 0)
                return "feed_item_date_2_ms";
            else if (dbField.compareToIgnoreCase("Date3") == 0)
                return "feed_item_date_3_ms";
            else if (dbField.compareToIgnoreCase("Date4") == 0)
                return "feed_item_date_4_ms";
        }
        return null;
    }

    /**
     * Spinner adapter that renders category titles in a font loaded from assets under fonts/.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {

        Typeface mFont;

        private MySpinnerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            String fontName = context.getResources().getString(R.string.schedule_event_list_display_filter_font);
            try {
                // If the font cannot be created, mFont stays null and closed items keep the
                // default look.
                mFont = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
            } catch (Exception ex) {
                Logger.logException(ex);
                Logger.e("Exception creating font for Spinner Adapter");
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            try {
                // The closed item's color, size and padding are only applied when the font loaded.
                if (mFont != null) {
                    view.setTypeface(mFont);
                    view.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_text_font_color));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_filter_spinner_text_font_size));
                    view.setPadding(3, 0, 10, 0);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                Logger.e("Exception setting custom font for Spinner Adapter");
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            // Drop-down rows are always styled; with a null font setTypeface falls back to the
            // default typeface.
            view.setTypeface(mFont);
            view.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_text_font_color));
            view.setBackgroundColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_bg_color));
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_vertical_padding);
            int paddingX = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_horizontal_padding);
            view.setPadding(paddingX, padding, paddingX, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_spinner_drop_down_font_size));
            return view;
        }
    }

    /**
     * Runs on the task's worker thread and returns the provider rows of the active groups with
     * their first date, sorted by group_type; extractFilterData later folds the dates into days.
     */
    private Cursor getEventDates() {
        Logger.d("Triggered AsyncTask");
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        Uri uri = ListProvider.getContentUri();
        String[] projection = new String[]{
                "_id",
                "feed_item_date_1_ms",
                "json",
                "group_type"
        };
        String selection = null;
        // In category-wise mode a selection is only set when a saved category name exists;
        // otherwise it stays null and the query returns all rows.
        if (mConfig.isDisplayCategoryWiseSchedule()) {
            String qryGroup = "group_type" + "=" + getFeedManager().getFeedGroupType().getValue();
            String savedCategoryName = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_last_category_selected", null);
            if (!TextUtils.isEmpty(savedCategoryName)) {
                if (!TextUtils.isEmpty(qryGroup)) {
                    selection = qryGroup + " AND " + "feed_sort_text_1" + " LIKE '%" + savedCategoryName.replace("'", "''") + "%'";
                }
            }
        } else {
            selection = getFeedGroupSubQuery();
        }
        String[] selectionArgs = null;
        String sortBy = String.format("%s", "group_type");
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortBy);
        Logger.d("Triggered AsyncTask with cursor size: " + cursor.getCount());
        return cursor;
    }

    private class QueryDBForDatesAndVenuesTask extends AsyncTask<Void, Integer, Cursor> {

        @Override
        protected void onPreExecute() {
            // If a pull-to-refresh is already showing, the list is hidden until the new strip is
            // ready.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
                mListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Cursor doInBackground(Void... arg0) {
            return getEventDates();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Cursor c) {
            extractFilterData(c);
            int selection = 0;
            if(mDateFilters.length>mLastDateSelected)
                selection=mLastDateSelected;
            mHorizontalFilterView.setSelection(selection);
            onRefreshComplete();
        }
    }

    /**
     * Folds the cursor's first dates into one filter value per day in mSortingDates, closes the
     * cursor, then rebuilds the strip in dynamic mode.
     */
    private void extractFilterData(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            mSortingDates = new TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue>();
            ScheduleFeedListFragmentConfig config = new ScheduleFeedListFragmentConfig();
            DateTimeZone.forTimeZone(DateTimeHelper.timeZone);
            // The strip label uses the sub-filter's date format or, by default, "E\nM/d", which
            // puts the short weekday above month/day.
            final String dateFormat = (mCurrentSubCategory != null && mCurrentSubCategory.getfilterDateFormat() != null) ? mCurrentSubCategory.getfilterDateFormat() : "E\nM/d";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            do {
                DateTime dt;
                long millis = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
                // Rows without a positive first date are skipped.
                if (millis > 0) {
                    // The hour, minute, second and millisecond are zeroed, so all rows from the
                    // same day share a map key. The DateTime uses the Joda default zone.
                    dt = new DateTime(millis)
                            .withHourOfDay(0)
                            .withMinuteOfHour(0)
                            .withSecondOfMinute(0)
                            .withMillisOfSecond(0);
                    // The filter value is the decimal sum of year and day of year as text, and the
                    // year is stored beside it so getSubCategorySubQuery can match both.
                    ScheduleFeedListFragmentConfig.FilterValue filter = config.new FilterValue(simpleDateFormat.format(dt.toDate()), "" + (dt.getYear() + dt.getDayOfYear()));
                    filter.setTimeInMillis(dt.getMillis());
                    filter.setYear(dt.getYear());
                    // The first row of a day creates its filter; later rows on the same day are
                    // ignored.
                    if (dt != null && !mSortingDates.containsKey(dt.getMillis()))
                        mSortingDates.put(dt.getMillis(), filter);
                    Logger.i("Extracting Filter Data : millis = " + dt.toString());
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        // With an empty cursor mSortingDates is not replaced, so the strip is rebuilt from the
        // previous days.
        mHorizontalFilterView.populateList(true);
    }

}
