/*
 * Shows events as a paged, filterable, swipeable list. When the view is built, a background task
 * loads the planner ids, the server time difference, the event dates and the categories. A delayed
 * main-thread step then builds the category spinner and a horizontal date strip, and selects the
 * first date that is not before today. Picking a category or a date cancels the running feed task
 * and starts a RetrieveEventFeed for page 1, and scrolling near the bottom while idle requests the
 * next page. Each page is written to the adapter's original list on the worker thread under a
 * lock, and to its display list on the main thread. The search box filters by title, and updateUI
 * turns the shared load state into either the list or an error message.
 */
package com.symenix.android.event.schedule.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.customviews.RoundedCornerNetworkImageView;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.R;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.EventListFragmentConfig;
import com.symenix.android.event.schedule.iface.EventlistHost;
import com.symenix.android.event.schedule.sal.EventCategory;
import com.symenix.android.event.schedule.sal.EventService;
import com.symenix.android.event.schedule.sal.EventServiceResponse;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Serves as its own spinner-selection, row-click and scroll listener. bindViews and
 * setupCategories therefore register this instance with the list and the spinner, and every
 * callback below works on the same shared fields.
 */
public class EventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Tag passed to every Logger call in the fragment and its inner classes, so their log lines
     * can be found together.
     */
    private final String mLogTag = "EVENT_LIST";
    private EventListAdapter mAdapter;

    private View mRootLayout;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Spinner mDisplayBySpinner;

    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mCategoryLayout;
    private LinearLayout mSubcategoryLayout;
    private TextView mTextViewError;

    /**
     * Ids of the rows currently shown, in display order. dataChanged grows this array when a page
     * is appended and resets it when the data is replaced.
     */
    private int[] mIDArr = null;

    private HorizontalFilterView mHorizontalFilterView;

    /**
     * Filled by setupEventCategoriesAndDates, then cut down by setupCategories to the entries that
     * have a name. Spinner positions index this array directly, so the array and the spinner's
     * string list must stay in the same order.
     */
    private EventCategory[] displayByCategories = null;
    /**
     * Set from the spinner position in changeToDisplayByCategory. Its name decides whether the
     * date strip (hasSubCategories) and the search item (isSearchEnabled) are shown, and its id is
     * sent with category feed requests.
     */
    private EventCategory currentCategory = null;
    /**
     * Holds one strip label per non-null event date, in the same order as eventDates, so an index
     * into the strip is also an index into eventDates.
     */
    private EventListFragmentConfig.FilterValue[] subCategories = null;
    /**
     * Stays -1 until setupDefaultSubcategory runs. setSelection changes it later, and
     * setSelectedDateFilterItem resets it to 0 when it is beyond the number of strip items.
     */
    private int currentSubCategoryIndex = -1;
    private Date[] eventDates = null;
    /**
     * Comes from the service and is passed unchanged to every feed request.
     * setupDefaultSubcategory also parses it as a whole number whose hundreds give hours.
     */
    private String timeDifference = null;
    private String errorString;
    /**
     * Sparse set of planner item ids. The filter task builds it on its worker thread, addToMyShows
     * updates it, and bindActionButtons reads it to show each row's add icon as selected.
     */
    private SparseBooleanArray myPlannerIds = null;
    /**
     * A non-empty query turns off paging in onScroll. changeToDisplayByCategory clears it so the
     * new results are not filtered.
     */
    private String mSearchQuery = null;

    /**
     * The page number that loadNextPage requests next. After a page comes back with rows,
     * RetrieveEventFeed sets it to one past the page it loaded.
     */
    private int mCurrentPage = 0;
    /**
     * Idle is the only state in which scrolling can start another page. Complete, set after an
     * empty page, stops paging. Error makes updateUI show errorString instead of the list.
     */
    private LoadStatus mLoadStatus = LoadStatus.Idle;
    private boolean mLoading = false;
    /**
     * Read by the retry runnable in ensureUIUpdate, so a fragment that is destroyed before it is
     * attached stops rescheduling.
     */
    private boolean mDestroyed = false;


    /**
     * The most recent feed task. Its onCancelled compares itself to this field to decide whether
     * it may reset the load state.
     */
    private RetrieveEventFeed mRetrieveEventFeedTask = null;

    /**
     * The last state reported to onScrollStateChanged. onScroll pages only while this is not idle,
     * so scrolls caused by layout or code do not load more pages.
     */
    private int mScrollState = 0;
    /**
     * The top edge and identity of the first visible child from the previous onScroll call.
     * computeScroll compares against them to tell the scroll direction.
     */
    private float oldTopY = 0;
    private View oldTopView = null;
    /**
     * -1 means no strip offset has been stored yet. A value of 0 or less makes
     * updateHorizontalScrollPos work out the position from the selected label; a positive value is
     * restored as it is.
     */
    private int mLastScrolledPosition = -1;

    private EventListReceiver mReceiver = null;
    private Context mContext = null;
    private EventlistHost mHost = null;

    /**
     * Loaded once in onCreate. It is read by the feed manager lookup, the page size, the icon
     * mode, the image style and the date and search category titles.
     */
    private EventListFragmentConfig mConfig = null;

    public EventListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The load is guarded so an instance that already has a config keeps it. The config must
        // be set before onCreateView, because view binding and tasks read it at once.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_list_config, EventListFragmentConfig.class);
        }
        // Cleared when the fragment is created, so the ensureUIUpdate retry loop is allowed to run
        // for this instance.
        mDestroyed = false;

        // Set our menu items for this fragment
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoading = false;
        // Registration here is matched by unregisterReceivers in onPause, so the receiver is only
        // registered while the fragment is resumed.
        registerReceivers();

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SCHEDULE_LIST);

            // Both screen trackers take the activity, so they run only while the fragment is
            // attached.
            if(isAdded()) {
                AnalyticsManager.Instance.trackAnalyticsScreenView("Events", getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Events", getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    public void onDestroy() {
        // Set before calling the superclass, so a pending ensureUIUpdate runnable sees it and
        // stops retrying.
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_schedule_feed, menu);

        // The search item is kept only when the current category name matches the configured
        // all-events title. Because this depends on currentCategory, updateUI invalidates the
        // options menu so this method runs again after each category change.
        if (isSearchEnabled()) {
            MenuItem item = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) item.getActionView();
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

            // The lookup of the search view's inner text field can return null, so the colors are
            // applied only when the field is found.
            if (searchEditText != null) {
                searchEditText.setTextColor(getResources().getColor(R.color.search_widget_text_font_color));
                searchEditText.setHintTextColor(getResources().getColor(R.color.search_widget_text_hint_color));
            }

            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves the submit to SearchView's default handling.
                    // Filtering has already happened on each change of text.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Every keystroke reruns the adapter filter, including an empty string, which
                    // restores all loaded rows.
                    onSearchTextChanged(newText);
                    return true;
                }
            });
        }
        else {
            menu.removeItem(R.id.action_search);
        }
        //hide refresh option since we will now use pull-to-refresh
        menu.removeItem(R.id.action_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            UserManager.Instance.refreshUserMyShows();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(
                R.layout.fragment_schedule_event_list, container, false);

        // create our view references
        bindViews(rootView);

        // The category and date fetch starts as soon as the views exist. Its result is applied
        // later by ensureUIUpdate, which needs these views to be bound.
        loadCategoryInfo();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        try {
            // If the activity does not implement EventlistHost, mHost stays null. Row clicks then
            // still store the event in the database but open nothing.
            mHost = (EventlistHost)mContext;
        }
        catch (ClassCastException e) {
            mHost = null;
            Logger.e(mLogTag, "Hosting activity will need to implement EventlistHost interface to receive click events.");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // computeScroll runs on every callback, idle or not, so its stored top position stays
        // current and the next comparison measures only the newest movement.
        boolean scrollingDown = computeScroll(view);

        // Paging is considered only during a user-driven scroll toward the end of the list.
        if (mScrollState != SCROLL_STATE_IDLE && scrollingDown) {
            final int preloadCount = 5;

            // With 5 rows of look-ahead, a list needs more than 5 rows. For example, first visible
            // 20 and 8 visible give lastInScreen 28. With 30 rows, 28 is at least 25, so the next
            // page loads.
            if (mLoadStatus == LoadStatus.Idle && preloadCount > 0 && totalItemCount > preloadCount) {

                //what is the bottom item that is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;

                //is the bottom item very near to the bottom of the list?
                if (lastInScreen >= totalItemCount - preloadCount) {
                    // Paging is skipped during a search, because the filter works only on rows
                    // already loaded and new pages would not pass through it.
                    if (TextUtils.isEmpty(mSearchQuery)) { //only if not searching
                        loadNextPage();
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // The spinner's adapter was built from the same filtered list as displayByCategories, so
        // the spinner position is a valid index into that array.
        applyCategoryFilter(pos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's display list, so while a search is active it points
        // into the filtered results.
        MyShowsData msd = (MyShowsData) mAdapter.getItem(position);
        onEventClicked((EventFeedBlock)msd.data, position, AnalyticsEvent.VIEW_EVENT);
    }

    public ScheduleFeedManager getFeedManager() {
        // The schedule feed manager is chosen by the config type, so every database write for
        // events goes through the instance for this schedule.
        return ScheduleFeedManager.getInstance(mConfig.getType());
    }

    /************** Loader Manager overrides ***************/
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor o) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * The list and its adapter are created here, before any task starts, because the tasks write
     * to mAdapter and change mListView's visibility.
     */
    protected void bindViews(View rootView) {
        initializeSwipeRefreshView(rootView);
        initializeRootView(rootView);
        initializeListView(rootView);
        mDisplayBySpinner = (Spinner)rootView.findViewById(R.id.event_filter_spinner);

        mHorizontalScrollView = (HorizontalScrollView)rootView.findViewById(R.id.scheduleSortingScrollView);
        // The strip width is 0 until the first layout. This one-shot listener removes itself
        // first, then scrolls once real sizes are known; without the removal it would run again on
        // every later layout.
        mHorizontalScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                mHorizontalScrollView.removeOnLayoutChangeListener(this);
                updateHorizontalScrollPos();
            }
        });

        mCategoryLayout = (LinearLayout)rootView.findViewById(R.id.displayByLayout);
        mSubcategoryLayout = (LinearLayout)rootView.findViewById(R.id.scheduleSortingList);

        mTextViewError = (TextView) rootView.findViewById(R.id.error);
    }

    /**
     * Shows either the list or the error text, never both, after first syncing the date strip and
     * rebuilding the menu.
     */
    private void updateUI() {
        setHorizontalScrollVisibility();

        if (isAdded()) {
            // Rebuilding the menu reruns onCreateOptionsMenu, so the search item appears or
            // disappears with the current category.
            getActivity().invalidateOptionsMenu();
        }

        if (mListView != null) {
            // An empty display list also counts, so a search that matches nothing or an empty page
            // 1 shows the text view instead of the list.
            if (mLoadStatus == LoadStatus.Error || mAdapter == null || mAdapter.isEmpty()) {
                mListView.setVisibility(View.GONE);
                mTextViewError.setVisibility(View.VISIBLE);
                // When the state is not Error and not Loading, the message becomes
                // no-events-found. During Loading, errorString is the empty string that the reset
                // code set, so the error view shows blank. After Error, it shows the message the
                // task stored.
                if ((mLoadStatus == LoadStatus.Idle || mLoadStatus == LoadStatus.Complete) && isAdded()) {
                    errorString = getString(R.string.no_events_found);
                }
                mTextViewError.setText(errorString);
            } else {
                mTextViewError.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void initializeSwipeRefreshView(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swiperefresh);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh goes through initiateRefresh, which refetches either the
                    // categories or page 1 of the current selection.
                    initiateRefresh();
                }
            });
        }
    }

    private void initializeRootView(View rootView) {
        mRootLayout = rootView.findViewById(R.id.llContent);

        if (mRootLayout != null) {
            // Registering a listener makes the content view clickable, so taps on its empty area
            // are consumed by it.
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }
    private void initializeListView(View rootView) {
        mListView = (ListView)rootView.findViewById(R.id.scheduleList);
        // The adapter starts with no data, so getCount returns 0 and the list is empty until the
        // first feed result arrives.
        mAdapter = new EventListAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * The first time, and while the stored offset is 0 or less, the scroll position comes from the
     * selected label. After that, the offset saved by setSelection or below is restored, so the
     * strip does not jump when a date is tapped.
     */
    private void updateHorizontalScrollPos() {
        if (mLastScrolledPosition <= 0) {
            mHorizontalScrollView.setSmoothScrollingEnabled(true);
            int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
            int scrollW = mSubcategoryLayout.getWidth();
            int labelWidth = 0;

            if (subCategories != null && subCategories.length > 0) {
                //how wide is one label (hopefully they are all the same width)
                labelWidth = scrollW / subCategories.length;
            }

            int selectedDateXPos = labelWidth * currentSubCategoryIndex;

            //Make sure values are valid (won't be valid if called before view is laid out)
            if (labelWidth > 0 && scrollW > 0) {
                int availableWidth = scrollW - selectedDateXPos;

                // If the strip from the selected label to its end covers the screen, the label is
                // scrolled to the left edge. Otherwise the strip scrolls to its right end. For
                // example, a screen of 1080, a strip of 1200 and x = 600 leave 600, which is less
                // than 1080, so it scrolls fully right.
                if (availableWidth >= screenW) {
                    mHorizontalScrollView.smoothScrollTo(selectedDateXPos, 0);
                    // Storing the offset makes later calls restore it. An offset of 0 is still 0
                    // or less, so the first label keeps being recomputed.
                    mLastScrolledPosition = selectedDateXPos;
                }
                else {
                    mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                }

                // The strip fades in over 300 ms each time its position is computed from a
                // selection.
                ObjectAnimator anim = ObjectAnimator.ofFloat(mHorizontalScrollView, "alpha", 0, 1);
                anim.setDuration(300);
                anim.start();

            }
        }
        else {
            mHorizontalScrollView.setScrollX(mLastScrolledPosition);
        }
    }

    /**
     * The HorizontalFilterView object is not added to any layout. It fills mSubcategoryLayout with
     * one item per entry of subCategories and keeps the selection colors.
     */
    private void updateHorizontalListView() {
        if (getActivity() != null) {
            mHorizontalFilterView = new HorizontalFilterView(getActivity(), mSubcategoryLayout);
            mHorizontalFilterView.populateList();
        }
    }

    private void setupCategories() {
        List<String> categoryList = null;

        // Null and unnamed categories are dropped, and the array is rewritten to match the spinner
        // list. For example, [A, null, unnamed, B] becomes spinner [A, B] and array [A, B], so
        // spinner position 1 maps to B.
        if (displayByCategories != null && displayByCategories.length>0) {
            categoryList = new ArrayList<String>();
            List<EventCategory> shownCategories = new ArrayList<EventCategory>();

            for (EventCategory cat: displayByCategories) {
                if (cat != null) {
                    if (!TextUtils.isEmpty(cat.getCategoryName())) {
                        categoryList.add(cat.getCategoryName());
                        shownCategories.add(cat);
                    }
                }
            }
            displayByCategories = shownCategories.toArray(new EventCategory[shownCategories.size()]);
        }

        if (categoryList != null && categoryList.size()!=0) {
            mCategoryLayout.setVisibility(View.VISIBLE);
            mDisplayBySpinner.setVisibility(View.VISIBLE);

            // The drop-down arrow is tinted only when there is more than one choice. A single
            // category disables the spinner, because there is nothing to switch to.
            if (categoryList.size() > 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isAdded()) {
                        mDisplayBySpinner.getBackground().setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                else {
                    // On older platforms the background is mutated before tinting, so the tint
                    // does not reach other views that share the same drawable state. It is then
                    // set back through the API available on that platform level.
                    Drawable d = mDisplayBySpinner.getBackground().mutate();
                    if (isAdded()) {
                        d.setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
                    }
                    if (Build.VERSION.SDK_INT >= 16) {
                        mDisplayBySpinner.setBackground(d);
                    }
                    else {
                        mDisplayBySpinner.setBackgroundDrawable(d);
                    }
                }
            }
            else {
                mDisplayBySpinner.setEnabled(false);
            }

            // A Spinner reports its initial selection through onItemSelected after the listener is
            // set, so this wiring leads to applyCategoryFilter for position 0 and the first feed
            // load.
            MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, categoryList);

            mDisplayBySpinner.setAdapter(adapter);
            mDisplayBySpinner.setOnItemSelectedListener(this);
        }
        else {
            // With no named categories, both the row and the spinner are hidden, and no category
            // feed is started from here.
            mCategoryLayout.setVisibility(View.GONE);
            mDisplayBySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the category and starts its page-1 load, refreshes the visible state, and records a
     * filter analytics event only when the new category has a name.
     */
    protected void applyCategoryFilter(int position) {
        changeToDisplayByCategory(position);
        updateUI();

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
            if (currentCategory != null && currentCategory.getCategoryName() != null) {
                map.put(AnalyticsEventProperty.type, currentCategory.getCategoryName());
            }
            if (!map.isEmpty()) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
            }
        }
    }

    /**
     * Selects the first event date whose day, shifted by the server time difference, is today or
     * later. If none qualifies, the last date is selected. Index 0 stays selected when there are
     * no dates.
     */
    private void setupDefaultSubcategory() {
        currentSubCategoryIndex = 0;

        Date selectedDate = null;
        long timeDiffInMilliSeconds = 0;

        if (eventDates != null && eventDates.length>0) {
            Calendar cal = Calendar.getInstance();
            // Today's local date at midnight. It is the lower bound each shifted event day is
            // compared against.
            DateTime todayDate = new DateTime(cal.getTime());
            todayDate = todayDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            Date startOfToday = todayDate.toLocalDate().toDate();

            if(timeDifference!=null) {

                // The value is divided by 100 as a long, so only the hundreds count as hours. For
                // example, "530" gives 5 hours, which is 18,000,000 ms, and "-800" gives
                // -28,800,000 ms. A non-numeric value makes Long.parseLong throw.
                timeDiffInMilliSeconds = (Long.parseLong(timeDifference)/100L)*60L*60L*1000L;
            }

            // The index is updated before the test, so after the break it points at the matching
            // date. For example, dates for Monday, Tuesday and Wednesday with today as Tuesday
            // stop at index 1. If no date matches, the loop ends on the last index.
            for (int i=0; i<eventDates.length; i++) {

                currentSubCategoryIndex = i;
                selectedDate = eventDates[i];


                //adjust the date with calculated time difference

                Date todayDateUtc =  new Date(selectedDate.getTime()-timeDiffInMilliSeconds);
                //date string in yyyy-MM-dd format, get date again with 00:00:00 as time
                Date itemDate = DateTimeHelper.getDateFromString(DateTimeHelper.getDesiredFormate(todayDateUtc, "yyyy-MM-dd"));

                //if itemDate is today or in future, we got the default subcategory
                if (!itemDate.before(startOfToday)) {
                    break;
                }
            }

            // Makes sure the index chosen above is never past the end of eventDates, which
            // getCurrentDateForServerAPI indexes directly.
            if (currentSubCategoryIndex>=eventDates.length)
                currentSubCategoryIndex = eventDates.length-1;
        }
    }

    private void changeToDisplayByCategory(int pos) {
        // The adapter's lists are emptied first, so rows from the previous category are not shown
        // while the new page 1 loads.
        resetData();
        currentCategory = displayByCategories[pos];
        mSearchQuery = null;

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute for the old task.
        // That callback then sees it is no longer the current task and leaves the new task's state
        // alone.
        if (mRetrieveEventFeedTask != null)
        {
            mRetrieveEventFeedTask.cancel(true);
        }
        // Page 1 of the new category. The date argument is non-null only when the category is the
        // date category, which switches the task to the date feed.
        mRetrieveEventFeedTask = new RetrieveEventFeed(getCurrentCategoryId(),
                getCurrentDateForServerAPI(),
                1);
        mRetrieveEventFeedTask.execute();    //start the process to get results - this happens in background
    }

    /**
     * Returns paging to its start: Idle status, page 0, empty error text, and empty original and
     * display lists in the adapter.
     */
    private void resetData() {
        mLoadStatus = LoadStatus.Idle;
        mCurrentPage = 0;
        errorString = "";

        if (mAdapter != null) {
            mAdapter.updateOriginalData(null, false);
            mAdapter.dataChanged(null, false);
        }
    }

    /**
     * Returns true when the first visible child moved up since the last call, which means the user
     * is scrolling toward the end. For example, a top of -10 before and -40 now gives a delta of
     * 30, which counts as down. When a different view becomes the first child, only the new view
     * is recorded, so that call returns false.
     */
    private boolean computeScroll(AbsListView view) {
        float newTopY = 0;
        float topOffsetDelta = 0;
        boolean scrolledDown = false;

        View topChild = view.getChildAt(0);

        if (topChild != null) {
            if (topChild == null) {
                newTopY = 0;
            } else {
                newTopY = topChild.getTop();
            }
            if (topChild == oldTopView) {
                if (oldTopY != newTopY)
                    topOffsetDelta = oldTopY - newTopY;
            } else
                oldTopView = topChild;

            oldTopY = newTopY;

            scrolledDown = topOffsetDelta > 0;
        }

        return scrolledDown;
    }

    private void registerReceivers() {
        IntentFilter intents = new IntentFilter();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intents);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * Stores the tapped event through the feed manager. Only when that does not return -1 is the
     * host given an intent with three array-style extras: the event id, a reference id of 0, and
     * the Event feed type value.
     */
    private void onEventClicked(EventFeedBlock event, int position, AnalyticsEvent analyticsEvent) {
        if (event == null) {
            com.symenix.android.base.util.Logger.e(mLogTag, "Error - event object is null");
            return;
        }

        if (getFeedManager().addEventToDB(event) != -1) {
            if (mHost != null) {
                Intent intent = new Intent();
                intent.putExtra("data", new int[]{event.getId()}); //param[0]=id
                intent.putExtra("data2", 0); //param[1]=ref id
                intent.putExtra("data3", new int[]{FeedManager.FeedGroupType.Event.getValue()}); //param[2]=feed type

                mHost.onEventClicked(intent);
            }
        }
    }

    private void onIconClicked(View view, int currentItemId) {
        if (mConfig.useBuyIcon()) {
            buyTickets(view);
        }
        else {
            addToMyShows(view, currentItemId);
        }
    }

    /**
     * Opens the app's own browser route through a deep link built from the configured app scheme,
     * with a title taken from a string resource.
     */
    private void buyTickets(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
        intent.putExtra("WEBLINK", "abcd");
        intent.putExtra("TITLE", getResources().getString(com.melvoto.android.core.R.string.title_browser_buy_tickets));
        startActivity(intent);
    }

    /**
     * Swipe actions 1 to 3 map to planner toggle, alerts and calendar. Action 1 gets the list
     * position, which addToMyShows uses to fetch the model.
     */
    private void onSwipeAction1Clicked(View view, int position) {
        addToMyShows(view, position);
    }

    private void onSwipeAction2Clicked(View view, int currentItemId) {
        getAlerts(view);
    }

    private void onSwipeAction3Clicked(View view, int currentItemId) {
        addToCalendar(view);
    }

    private void onSwipeAction4Clicked(View view, int currentItemId) {

    }

    /**
     * Reads the item id and group type from the ViewHolder that the click listener put on the
     * view's tag. A missing holder gives id 0, and an id of 0 or less is logged and ignored.
     */
    private void addToMyShows(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        int currentItemId = viewHolder == null ? 0 : viewHolder.getItemId();
        FeedManager.FeedGroupType groupType = viewHolder == null ? FeedManager.FeedGroupType.None : viewHolder.getGroupType();
        boolean result = false;

        if (currentItemId <= 0 || groupType == null) {
            Logger.e(mLogTag,"Error - Invalid feed object arguments.");
            return;
        }

        result = true;

        // An unselected icon means the item is being added, so the event is first stored through
        // the feed manager. A result of -1 stops the add before the user data is touched.
        if (!view.isSelected()) {

            MyShowsData msd = (MyShowsData) mAdapter.getItem(position);
            if (getFeedManager().addEventToDB((EventFeedBlock) msd.data) != -1) {
                result = true;
            }
            else {
                result = false;
            }
        }

        // A selected icon means the item is in the planner, so it is removed. Otherwise it is
        // added. UserManager's boolean result decides whether the UI changes.
        if (result) {
            if (view.isSelected()) {
                result = UserManager.Instance.removeFromMyShows(currentItemId);
            }
            else {
                result = UserManager.Instance.addToMyShows(currentItemId);
            }
        }

        if (result) {
            int actionState = 0;
            // The icon's selected state is toggled and mirrored in myPlannerIds, so rows bound
            // again later show the same state.
            view.setSelected(!view.isSelected());

            if (view.isSelected()) {
                myPlannerIds.put(currentItemId, true);
            } else {
                myPlannerIds.delete(currentItemId);
            }

            ViewHolder vh = (ViewHolder) view.getTag();

            // State for the holder: -1 while the view is enabled; when it is disabled, 1 if
            // selected and 0 if not.
            if (vh != null) {
                if (view.isEnabled()) {
                    actionState = -1;
                }
                else {
                    if (view.isSelected()) {
                        actionState = 1;
                    }
                }
                vh.setAction1State(actionState);
            }

            if (view.isSelected()) {
                Toast.makeText(getActivity(), "Added To My Planner", Toast.LENGTH_SHORT).show();
                // The login prompt shows only after an add, when favorites are supported, the
                // login state is 2 and the prompt has not run before. It is marked as run when
                // dismissed with either button.
                if (Config.Instance.getConfigBoolVal(ConfigValue.UserFavoritesSupported) && AuthManager.Instance.getLoginState() == 2 && !RunOnce.MyShowLoginPrompt.hasRun()) {
                    ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            RunOnce.MyShowLoginPrompt.setHasRun();

                            if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Config type 2 sends the user to the winter planner route. Every
                                // other type uses the default planner route after login.
                                switch(mConfig.getType()){
                                    case 2:
                                        intent.setData(Uri.parse(String
                                                .format("%s://myplannerwinter",
                                                        CoreApplication.getInstance().getAppScheme())));
                                        break;
                                    default:
                                        intent.setData(Uri.parse(String
                                                .format("%s://myplanner",
                                                        CoreApplication.getInstance().getAppScheme())));
                                        break;
                                }
                                // With CLEAR_TOP and SINGLE_TOP, an existing planner activity is
                                // brought forward instead of a new one being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The force-auth broadcast carries the planner intent as
                                // nextintent, so that intent is opened after login.
                                Intent intent2 = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                                intent2.putExtra("nextintent", intent);
                                intent2.putExtra("data", 1);
                                CoreApplication.getInstance().localBroadcast(intent2);
                            }
                        }
                    });
                    errorDlg.setValues(
                            getString(R.string.my_shows_login_prompt_title),
                            getString(R.string.my_shows_login_prompt_text),
                            getString(R.string.my_shows_login_prompt_ok_button_text),
                            getString(R.string.my_shows_login_prompt_cancel_button_text)
                    );
                    errorDlg.show();
                }
            }
        }
    }

    /**
     * The view's tag holds the row position as an Integer, set by action 3's click listener. The
     * position must lie within the adapter's count before the model is read.
     */
    private void addToCalendar(View view) {
        Integer tagObj = (Integer) view.getTag();
        int currentItemId = tagObj.intValue();

        if (currentItemId >= 0 && mAdapter != null && mAdapter.getCount() > currentItemId) {
            MyShowsData msd = (MyShowsData)mAdapter.getItem(currentItemId);
            Date feedEventStartTime = null;
            Date feedEventEndTime = null;
            String eventTitle = null;
            String eventLocation = null;

            if (msd.data != null)
            {
                EventFeedBlock feedBlock = (EventFeedBlock)msd.data;
                if (feedBlock != null) {
                    feedEventStartTime = feedBlock.getEventStarttime();
                    feedEventEndTime = feedBlock.getEventEndtime();
                    eventTitle = feedBlock.getTitle();
                    eventLocation = feedBlock.getAddress();
                }
            }
            Intent intent = null;
            // From Ice Cream Sandwich on, a CalendarContract insert is used with the event marked
            // busy. Older platforms get the legacy edit intent with plain string keys, and only
            // the newer path carries the location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

                if (feedEventStartTime != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, feedEventStartTime.getTime());
                }

                if (feedEventEndTime != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, feedEventEndTime.getTime());
                }

                if (!TextUtils.isEmpty(eventTitle) && isAdded()) {
                    // The title is the event title wrapped by a format string resource. It is set
                    // only while attached, because getString needs the fragment's resources.
                    intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), eventTitle));
                }

                if (!TextUtils.isEmpty(eventLocation)) {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
                }
            }
            else {
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");

                if (feedEventStartTime != null) {
                    intent.putExtra("beginTime", feedEventStartTime.getTime());
                }

                if (feedEventEndTime != null) {
                    intent.putExtra("endTime", feedEventEndTime.getTime());
                }

                if (!TextUtils.isEmpty(eventTitle) && isAdded()) {
                    intent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), eventTitle));
                }
            }

            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
            }

            // Without an app that handles calendar inserts, startActivity throws
            // ActivityNotFoundException, and the user sees a short error toast instead.
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void getAlerts(View view) {
    }

    private void removeFromMyShows(View view) {

    }

    /**
     * Runs the background fetch of planner ids, the time difference, dates and categories. Its
     * result reaches the screen through ensureUIUpdate.
     */
    private void loadCategoryInfo() {
        RetrieveFiltersTask task = new RetrieveFiltersTask();
        task.execute();
    }

    /**
     * Loading and an empty error text are set before updateUI, so the error view shows no earlier
     * message while the refresh runs.
     */
    private void initiateRefresh() {
        mLoadStatus = LoadStatus.Loading;
        errorString = "";
        updateUI();

        // If categories never loaded, the whole category fetch runs again. Otherwise resetData
        // sets the page to 0, and it is then set to 1 so loadNextPage starts from the first page.
        if (displayByCategories == null) {
            loadCategoryInfo();
        }
        else {
            resetData();
            mCurrentPage = 1;
            loadNextPage();
        }
    }

    /**
     * The date strip is shown only for the date category. mHorizontalFilterView must already
     * exist, which ensureUIUpdate makes sure of through updateHorizontalListView before updateUI.
     */
    private void setHorizontalScrollVisibility() {
        if (mHorizontalScrollView != null) {
            if (hasSubCategories()) {
                mHorizontalFilterView.setSelection(currentSubCategoryIndex);
                mHorizontalScrollView.setVisibility(View.VISIBLE);
                updateHorizontalScrollPos();
            }
            else {
                mHorizontalScrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the current category's name matches the configured date-category title,
     * ignoring case. This turns on the date strip and the date-based feed request.
     */
    private boolean hasSubCategories() {
        return (currentCategory != null && !TextUtils.isEmpty(currentCategory.getCategoryName()) &&
                !TextUtils.isEmpty(mConfig.getDateCategoryTitle()) &&
                currentCategory.getCategoryName().equalsIgnoreCase(mConfig.getDateCategoryTitle()));
    }

    /**
     * True only when the current category's name matches the configured all-events title, ignoring
     * case. This decides whether the search action stays in the menu.
     */
    private boolean isSearchEnabled() {
        return (currentCategory != null && !TextUtils.isEmpty(currentCategory.getCategoryName()) &&
                !TextUtils.isEmpty(mConfig.getAllCategoryTitle()) &&
                currentCategory.getCategoryName().equalsIgnoreCase(mConfig.getAllCategoryTitle()));
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * the display list changes a moment after the text does.
     */
    private void onSearchTextChanged(String query) {
        mSearchQuery = query;
        if (mAdapter != null) {
            mAdapter.getFilter().filter(mSearchQuery);  //filter data by query
        }
    }

    /**
     * The swipe layout's spinner doubles as the loading indicator for both tasks.
     */
    private void showLoadingAnimation(boolean show) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * Retries on the main looper every second until the fragment is attached or destroyed. The order matters.
     * Categories and the default date come first. The filter strip is built next, and
     * setHorizontalScrollVisibility then needs mHorizontalFilterView. updateUI runs last.
     */
    private void ensureUIUpdate() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The first attempt is also delayed by one second, even when the fragment is already
        // attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    setupCategories();
                    setupDefaultSubcategory();
                    updateHorizontalListView();
                    updateHorizontalScrollPos();

                    updateUI();
                    showLoadingAnimation(false);
                }
                else if (!mDestroyed) {
                    ensureUIUpdate();
                }
            }
        }, 1000);
    }

    /**
     * Requests mCurrentPage without cancelling anything. onScroll prevents overlapping requests by
     * paging only while the status is Idle, and onPreExecute changes it to Loading.
     */
    private void loadNextPage() {

        mRetrieveEventFeedTask = new RetrieveEventFeed(getCurrentCategoryId(),
                getCurrentDateForServerAPI(),
                mCurrentPage);
        mRetrieveEventFeedTask.execute();    //start the process to get results - this happens in background
    }

    private int getCurrentCategoryId()
    {
        // -1 is returned when no category is selected. getEventFeedForCategory treats any id of 0
        // or less as a request for the unfiltered feed.
        return currentCategory == null ? -1 : currentCategory.getCategoryId();

    }

    /**
     * Returns the selected date as yyyy-MM-dd in UTC, so the request names the server's UTC day.
     * It returns null unless the date category is active and dates exist.
     */
    private String getCurrentDateForServerAPI() {
        String dateStr = null;

        if (hasSubCategories() && eventDates != null && eventDates.length > 0) {
            //get the selected date and convert into UTC date
            Date selectedDate = eventDates[currentSubCategoryIndex];
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateStr = formatter.format(selectedDate);
        }

        return dateStr;
    }


    /**
     * Loads one page for a fixed category, date and page number. Work is split so the original
     * list is filled on the worker thread and the display list on the main thread.
     */
    private class RetrieveEventFeed extends AsyncTask<Void, Integer, EventFeedBlockResponse> {
        private String dateFilter;
        private int categoryId;
        private int pageNumber;

        public RetrieveEventFeed(int catId, String date, int page) {
            categoryId = catId;
            dateFilter = date;
            pageNumber = page;
        }


        @Override
        protected void onPreExecute() {
            // Only page 1 hides the list while loading. Later pages keep the current rows visible
            // under the refresh indicator.
            if (pageNumber == 1 && mListView != null) {
                mListView.setVisibility(View.INVISIBLE);
            }

            showLoadingAnimation(true);

            mLoadStatus = LoadStatus.Loading;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            // A cancelled load that is still the current one returns to Idle, so scrolling can
            // page again. A superseded task leaves the state of the newer request alone.
            if (mRetrieveEventFeedTask == this) {
                errorString = "";
                mLoadStatus = LoadStatus.Idle;
            }
        }

        @Override
        protected EventFeedBlockResponse doInBackground(Void... params) {
            // A non-empty date uses the date feed. Otherwise the category or unfiltered feed is
            // used.
            EventFeedBlockResponse payload = null;

            try {
                if (TextUtils.isEmpty(dateFilter)) {
                    payload = getEventFeedForCategory(categoryId, pageNumber);
                }
                else {
                    payload = getEventFeedForDate(dateFilter, pageNumber);
                }
            } catch (AppException ae) {
                // Error code 3 shows the server's own message. Any other failure shows the generic
                // message, and the status becomes Error.
                if (ae.getError() != null && ae.getError().getError() == 3) {
                    errorString = ae.getError().getErrorMsg();
                }
                else {
                    errorString = "An error has occurred. Please try again later.";
                }

                mLoadStatus = LoadStatus.Error;
                Logger.logException(mLogTag, ae);
            }

            // The original list is updated here on the worker thread, under the adapter's lock, so
            // a search filter reads a whole list. Page 1 replaces the list, which a null payload
            // leaves empty. Later pages append.
            mAdapter.updateOriginalData(payload == null ? null : payload.getData(), pageNumber > 1 ? true : false);

            return payload;
        }

        @Override
        protected void onPostExecute(EventFeedBlockResponse payload) {
            // The display list is changed on the main thread, because notifyDataSetChanged must
            // run there. Append and replace follow the same page rule as the original list.
            mAdapter.dataChanged(payload == null ? null : payload.getData(), pageNumber > 1 ? true : false);

            if (pageNumber == 1 && mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }

            showLoadingAnimation(false);

            // A null payload means an exception was caught, so the Error status and message set in
            // doInBackground stay.
            if (payload != null) {
                if (payload.isSuccess) {
                    errorString = "";

                    // A page with rows returns the status to Idle so paging can continue. An empty
                    // page sets Complete, which stops onScroll from asking for more.
                    if (payload.getData() != null && payload.getData().length != 0) {
                        mLoadStatus = LoadStatus.Idle;

                        if (pageNumber > 1) {
                            try {
                                // After an appended page, the list moves one row down when more
                                // than one row is visible, which shows that new content arrived.
                                // Any exception is only logged.
                                if (mListView.getLastVisiblePosition() > mListView.getFirstVisiblePosition()) {
                                    mListView.smoothScrollToPosition(mListView.getFirstVisiblePosition() + 1);
                                    mListView.setSelection(mListView.getFirstVisiblePosition() + 1);
                                }
                            } catch (Exception e) {
                                Logger.logException(mLogTag, e);
                            }
                        }

                        // For example, loading page 1 with rows sets mCurrentPage to 2, which the
                        // next scroll-triggered loadNextPage requests.
                        pageNumber++;
                        mCurrentPage = pageNumber;
                    }
                    else {
                        mLoadStatus = LoadStatus.Complete;
                    }
                } else {
                    errorString = "An error has occurred. Please try again later.";
                    mLoadStatus = LoadStatus.Error;
                }
            }

            updateUI();
        }

        private EventFeedBlockResponse getEventFeedForCategory(int categoryId, int pageNumber) throws AppException {
            EventFeedBlockResponse payload;
            // A positive category id uses the category feed. Otherwise the general feed is used.
            // Both pass the configured page size and the shared time difference.
            if(categoryId > 0) {
                payload = EventService.Instance.getEventCategoryFeed(categoryId, "all", timeDifference, pageNumber, mConfig.getServerAPIPageSize());
            }
            else {
                payload = EventService.Instance.getEventFeed("all", pageNumber, mConfig.getServerAPIPageSize(), timeDifference);
            }

            return payload;
        }

        private EventFeedBlockResponse getEventFeedForDate(String date, int pageNumber) throws AppException {
            // The date feed is queried with category 0, so date results are not narrowed by
            // category.
            return EventService.Instance.getEventCategoryFeedByDate(date, 0, "all", timeDifference, pageNumber, mConfig.getServerAPIPageSize());
        }
    }

    /**
     * Loads what the filters need, and then hands the UI work to ensureUIUpdate, which waits until
     * the fragment is attached.
     */
    private class RetrieveFiltersTask extends AsyncTask<Void, Integer, EventServiceResponse> {


        public RetrieveFiltersTask() {
        }


        @Override
        protected void onPreExecute() {
            // The list is hidden and the indicator shown until categories and dates are ready.
            mLoadStatus = LoadStatus.Loading;
            showLoadingAnimation(true);

            if (mListView != null) {
                mListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected EventServiceResponse doInBackground(Void... params) {
            // Planner ids are loaded first, so rows bound after the first feed load already show
            // their planner state.
            loadMyPlannerIdsFromDB();
            return setupEventCategoriesAndDates(null);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            errorString = "";
            mLoadStatus = LoadStatus.Idle;
        }

        @Override
        protected void onPostExecute(EventServiceResponse payload) {
            // The payload is not used here. The method that built it already stored the dates,
            // labels and categories in fields, and ensureUIUpdate reads those.
            ensureUIUpdate();
        }

        private void loadMyPlannerIdsFromDB() {
            List<Integer> listMyPlannerIds = UserManager.Instance.getUserDataByType(FavoriteType.MyShows);
            // Initial capacity matches the list size. A null list from UserManager leaves an empty
            // set, so no icon is shown as selected.
            myPlannerIds = new SparseBooleanArray(listMyPlannerIds == null ? 0 : listMyPlannerIds.size());

            //Create a sparse array for fast lookups to a list
            if (listMyPlannerIds != null) {
                for (Integer id : listMyPlannerIds) {
                    myPlannerIds.put(id, true);
                }
            }
        }

        /**
         * Fills eventDates, subCategories, displayByCategories and timeDifference from one small
         * feed request. timeDiff is used only when the service returns an empty time difference.
         */
        private EventServiceResponse setupEventCategoriesAndDates(String timeDiff) {
            EventServiceResponse payload = null;

            try {
                // The fields are cleared first, so a failure leaves displayByCategories null.
                // initiateRefresh then runs this whole fetch again instead of paging.
                eventDates = null;
                subCategories = null;
                displayByCategories = null;

                timeDifference = EventService.Instance.getEventTimeDifference("all"); //time difference between local and UTC time

                if (TextUtils.isEmpty(timeDifference)) {
                    timeDifference = timeDiff;
                }

                ArrayList<Date> dateArray = new ArrayList<Date>();
                ArrayList<EventListFragmentConfig.FilterValue> subCatArray = new ArrayList<EventListFragmentConfig.FilterValue>();
                // Requesting page 1 with size 1 keeps the response small. Only its dates and
                // categories are used.
                payload = EventService.Instance.getEventFeed("all", 1, 1, timeDifference); // only need the categories and event dates

                if (payload != null && payload.isSuccess) {
                    //Get the event dates and populate the date arrays. Also get the categories
                    Date[] dateEventArray = payload.getEventDates();

                    if (dateEventArray != null) {
                        EventListFragmentConfig fullDates = new EventListFragmentConfig();
                        // Labels use the configured date pattern in UTC, so each label shows the
                        // server's UTC day for that event date.
                        SimpleDateFormat formatter = new SimpleDateFormat(mConfig.getDateFilterFormat());
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        for (Date item : dateEventArray) {
                            if (item != null) {
                                DateTime dateTime = new DateTime(item.getTime());
                                // The date is moved to UTC with hour and minute set to 0 before
                                // being formatted. The second FilterValue value is the sum of the
                                // year and the day of the year, converted to a string.
                                dateTime = dateTime.toDateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC")));
                                dateTime = dateTime.withHourOfDay(0).withMinuteOfHour(0);

                                // eventDates keeps the date as received rather than the normalized
                                // one. setupDefaultSubcategory and getCurrentDateForServerAPI do
                                // their own conversion.
                                dateArray.add(item);
                                subCatArray.add(fullDates.new FilterValue(formatter.format(dateTime.toDate()), String.valueOf(dateTime.getYear() + dateTime.getDayOfYear())));
                            }
                        }
                    }

                    // The arrays stay null when there are no dates, which hasSubCategories,
                    // populateList and setupDefaultSubcategory all check for.
                    if (dateArray.size() > 0)
                        eventDates = dateArray.toArray(new Date[dateArray.size()]);

                    if (subCatArray.size() > 0)
                        subCategories = subCatArray.toArray(new EventListFragmentConfig.FilterValue[subCatArray.size()]);

                    displayByCategories = payload.getCategories();

                    errorString = "";
                    mLoadStatus = LoadStatus.Idle;
                } else {
                    errorString = "An error has occurred. Please try again later.";
                    mLoadStatus = LoadStatus.Error;
                }
            } catch (AppException ae) {
                if (ae.getError() != null && ae.getError().getError() == 3) {
                    errorString = ae.getError().getErrorMsg();
                }
                else {
                    errorString = "An error has occurred. Please try again later.";
                }

                mLoadStatus = LoadStatus.Error;
                Logger.logException(mLogTag, ae);
            }

            return payload;
        }
    }


    /**
     * Styles the category spinner with a font loaded from assets by a resource-named file. If
     * loading fails, mFont stays null: the closed view then keeps default styling, while the
     * drop-down still gets colors and padding.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {

        Typeface mFont;

        private MySpinnerAdapter(Context context, int resource, List<String> arr) {
            super(context, resource, arr);

            String fontName = context.getResources().getString(R.string.schedule_event_list_display_filter_font);
            try {
                mFont = Typeface.createFromAsset(this.getContext().getAssets(), String.format("fonts/%s", fontName));
            } catch (Exception e) {
                Logger.logException(e);
                Logger.e("Exception creating font for Spinner Adapter");
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView pv = (TextView)v;

            try {
                // The closed view's color and size are applied only together with the custom font,
                // so a failed font load leaves the view fully default.
                if (mFont != null) {
                    pv.setTypeface(mFont);
                    pv.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_text_font_color));
                    pv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_filter_spinner_text_font_size));
                }
            } catch (Exception e) {
                Logger.logException(e);
                Logger.e("Exception setting custom font for Spinner Adapter");
            }

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);

            TextView pv = (TextView)v;
            pv.setTypeface(mFont);
            pv.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_text_font_color));
            pv.setBackgroundColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_bg_color));
            int padTv = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_vertical_padding);
            int padTh = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_horizontal_padding);
            pv.setPadding(padTh, padTv, padTh, padTv);
            pv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_spinner_drop_down_font_size));

            return v;
        }
    }

    /**
     * Fills a given LinearLayout with one tappable label per date and colors the selected one.
     * Being an inner class, it reads and writes the fragment's date fields directly.
     */
    public class HorizontalFilterView extends HorizontalScrollView {

        private Context mContext;
        private android.widget.LinearLayout mParentLayout;
        private LayoutInflater mLayoutInflater;

        public HorizontalFilterView(Context context, android.widget.LinearLayout view) {
            super(context);
            this.mContext = context;
            this.mParentLayout = view;
            this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Existing labels are removed first, so calling this again after a refresh does not
         * duplicate them.
         */
        public void populateList() {
            mParentLayout.removeAllViews();

            if (subCategories != null && subCategories.length>0) {
                for (int i = 0; i < subCategories.length; i++) {
                    // A final copy of the loop index is captured, so each label's listener selects
                    // its own position.
                    final int pos = i;
                    String label = subCategories[i].getTitle();
                    RelativeLayout layoutItem = (RelativeLayout) buildView(label);
                    layoutItem.setTag(subCategories[i]);
                    layoutItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isAdded()) {
                                // setSelection runs before the task is built, because
                                // getCurrentDateForServerAPI reads currentSubCategoryIndex for the
                                // new date.
                                setSelection(pos);

                                // Any running feed task is cancelled, so its results do not land
                                // after the newly tapped date's results.
                                if (mRetrieveEventFeedTask != null)
                                { //if getting previous data, cancel that first
                                    mRetrieveEventFeedTask.cancel(true);
                                }

                                mRetrieveEventFeedTask = new RetrieveEventFeed(getCurrentCategoryId(),
                                        getCurrentDateForServerAPI(),
                                        1);
                                mRetrieveEventFeedTask.execute();    //start the process to get results - this happens in background

                                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                    Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();

                                    if (currentCategory != null && currentCategory.getCategoryName() != null) {
                                        map.put(AnalyticsEventProperty.type, currentCategory.getCategoryName());
                                    }

                                    // The analytics map records the category name and the tapped
                                    // date label, each only when present. A map with neither is
                                    // not sent.
                                    if (subCategories[pos].getTitle() != null) {
                                        map.put(AnalyticsEventProperty.itemName, subCategories[pos].getTitle());
                                    }

                                    if (!map.isEmpty()) {
                                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
                                    }
                                }
                            }
                        }
                    });

                    mParentLayout.addView(layoutItem);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(layoutItem, "alpha", 0, 1);
                    anim.setDuration(500);
                    anim.setStartDelay(250);
                }
            }
        }

        /**
         * The strip's current offset is saved first, so updateHorizontalScrollPos restores it
         * instead of recentering on the tapped label.
         */
        public void setSelection(int pos) {
            mLastScrolledPosition = mHorizontalScrollView.getScrollX();
            currentSubCategoryIndex = pos;
            setSelectedDateFilterItem();
        }

        private void setSelectedDateFilterItem() {
            if (mParentLayout.getChildCount() > 0) {
                // An index at or beyond the child count is reset to 0, so the highlight always
                // falls on an existing label.
                currentSubCategoryIndex = mParentLayout.getChildCount() > currentSubCategoryIndex ? currentSubCategoryIndex : 0;
                // Each label's first child must be the TextView from the filter item layout. Only
                // the selected label gets the selected text and background colors.
                for (int i = 0; i < mParentLayout.getChildCount(); i++) {
                    ((TextView) ((RelativeLayout) mParentLayout.getChildAt(i)).
                            getChildAt(0)).
                            setTextColor(getResources().
                                            getColor(i == currentSubCategoryIndex ?
                                                            R.color.event_schedule_feed_list_hscroll_selected_item_text_font_color :
                                                            R.color.event_schedule_feed_list_hscroll_item_text_font_color
                                            )
                            );

                    ((TextView) ((RelativeLayout) mParentLayout.getChildAt(i)).
                            getChildAt(0)).
                            setBackgroundColor(getResources().
                                            getColor(i == currentSubCategoryIndex ?
                                                            R.color.event_schedule_feed_list_hscroll_selected_item_text_background_color :
                                                            R.color.event_schedule_feed_list_hscroll_item_text_background_color
                                            )
                            );
                }
                // The list is made visible again, because a page-1 load may have hidden it.
                mListView.setVisibility(View.VISIBLE);
            }
        }

        public View buildView(String value) {
            // Inflated without a parent, so the item's own root layout params are not applied
            // until it is added to the strip.
            View v = mLayoutInflater.inflate(R.layout.column_schedule_filter_item, null);
            TextView tv = (TextView) v.findViewById(R.id.scheduleFilterLabel);
            tv.setText(value);
            return v;
        }
    }


    /**
     * On any broadcast it receives, rebuilds the options menu while the fragment is attached.
     */
    private class EventListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isAdded()) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Row model: a feed block and a row type. Every row built here gets the Event group type
     * value, and that value picks the row layout and decides whether the row is enabled.
     */
    private class MyShowsData
    {
        FeedBlockData data;
        int dataType;
    }

    /**
     * Keeps two lists. The original list holds all loaded rows, is guarded by
     * mOriginalDataListLock and is written from the feed task's worker thread. The display list is
     * what the ListView shows; it is set by dataChanged or by the filter's results on the main
     * thread.
     */
    public class EventListAdapter extends BaseSwipeAdapter implements Filterable {
        private List<MyShowsData> mDataList;
        private List<MyShowsData> mOriginalDataList;
        private ReentrantLock mOriginalDataListLock;
        private Context ctx;
        private int definitionId;
        protected int mMyShowsState;
        protected FeedManager.FeedGroupType mGroupType;

        public EventListAdapter(Context context, List<MyShowsData> data) {
            mDataList = data;
            mOriginalDataList = data;
            mOriginalDataListLock = new ReentrantLock();
            ctx = context;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread and swaps the display list for the filtered copy, so
                    // later appends go to that copy.
                    mDataList = (List<MyShowsData>) results.values;
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<MyShowsData> filteredArrList = new ArrayList<MyShowsData>();

                    mOriginalDataListLock.lock();
                    try {

                        // An empty or null query copies every original row, so clearing the search
                        // shows all loaded rows again.
                        if (constraint == null || constraint.length() == 0) {
                            // set the Original result to return
                            if (mOriginalDataList != null) {
                                for (MyShowsData msd: mOriginalDataList) {
                                    filteredArrList.add(msd);
                                }
                            }
                        }
                        else {
                            // Matching is a case-insensitive substring test on the title. For
                            // example, the query "Jazz" matches the title "Late Jazz Night". Rows
                            // without a title never match.
                            constraint = constraint.toString().toLowerCase();
                            for (int i = 0; i < mOriginalDataList.size(); i++) {
                                FeedBlockData data = mOriginalDataList.get(i).data;

                                if (data != null && data.getTitle() != null) {
                                    String title = data.getTitle().toLowerCase();
                                    if (title.contains(constraint.toString())) {
                                        filteredArrList.add(mOriginalDataList.get(i));
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }
                    finally {
                        mOriginalDataListLock.unlock();
                    }

                    results.count = filteredArrList.size();
                    results.values = filteredArrList;

                    return results;
                }
            };
            return filter;
        }

        /**
         * Called from the feed task's worker thread. When not appending, the list is replaced;
         * when appending, rows are added to it. A null array with no appending leaves an empty
         * list.
         */
        public void updateOriginalData(EventFeedBlock[] feedData, boolean isAppeding) {
            mOriginalDataListLock.lock();
            try {
                if (!isAppeding) {
                    mOriginalDataList = new ArrayList<MyShowsData>();
                }

                if (mOriginalDataList == null) {
                    mOriginalDataList = new ArrayList<MyShowsData>();
                }

                if (feedData != null) {
                    for (FeedBlockData block : feedData) {
                        MyShowsData msd = new MyShowsData();
                        msd.dataType = FeedManager.FeedGroupType.Event.getValue();
                        msd.data = block;
                        mOriginalDataList.add(msd);
                    }
                }
            }
            catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
            finally {
                mOriginalDataListLock.unlock();
            }
        }

        /**
         * Rebuilds or extends the display list and mIDArr on the main thread. It does not take the
         * lock, because the display list is only touched on the main thread.
         */
        private void dataChanged(EventFeedBlock[] feedData, boolean isAppending) {
            //if append then instead of setting the list to feedData, just append the feedblock to the list
            if (!isAppending) {
                mIDArr = null;
                mDataList = null;
            }

            if(feedData!=null && feedData.length>0) {
                if (mDataList == null) {
                    mDataList = new ArrayList<>();
                }
                int[] tempID = mIDArr;
                // The id array grows to hold the old and new ids. For example, 20 existing ids
                // plus a 20-row page give 40, with the old ids copied first.
                mIDArr = new int[feedData.length + (tempID == null ? 0 : tempID.length)];
                //copy old values to mIDArr
                int idx = 0;
                if (tempID != null && tempID.length > 0) {
                    for (int i = 0; i < tempID.length; i++) {
                        mIDArr[idx++] = tempID[i];
                    }
                }

                for (FeedBlockData block : feedData) {
                    mIDArr[idx++] = block.getId();

                    definitionId = FeedManager.FeedGroupType.Event.getValue();
                    mGroupType = FeedManager.FeedGroupType.fromInt(definitionId);

                    MyShowsData msd = new MyShowsData();
                    msd.dataType = definitionId;
                    msd.data = block;
                    mDataList.add(msd);
                }
            }

            // Listeners are notified even when nothing was added, so clearing the data also
            // empties the list on screen.
            this.notifyDataSetChanged();
        }

        public FeedManager.FeedGroupType getGroupType() {
            return mGroupType;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLayout;
        }

        /**
         * The layout depends on the row type. Event rows use the swipeable block, and types -1 and
         * -2 use the header layout.
         */
        @Override
        public View generateView(int position, ViewGroup parent) {
            View v = null;
            MyShowsData msd = mDataList.get(position);
            int rowType = msd.dataType;

            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(getLayout(rowType), null);

            return v;
        }

        /**
         * Binding runs only while the fragment is attached, because it reads fragment resources
         * for colors.
         */
        @Override
        public void fillValues(int position, View convertView) {
            if (isAdded()) {

                MyShowsData msd = mDataList.get(position);
                ViewHolder vh = (ViewHolder) convertView.getTag();

                // A view without a holder gets a new one. It is stored on the view at the end,
                // which addToMyShows relies on.
                if (vh == null) {
                    vh = new ViewHolder();
                }
                // -100 marks a missing model, so no header branch runs and every text field is
                // hidden below.
                int rowType = msd == null ? -100 : msd.dataType;

                vh.listItemActionLayout = (LinearLayout) convertView.findViewById(R.id.listItemActionLayout);
                vh.actionImage1 = convertView.findViewById(R.id.actionImage1);
                vh.actionImage2 = (ImageView) convertView.findViewById(R.id.actionImage2);
                vh.actionImage3 = (ImageView) convertView.findViewById(R.id.actionImage3);
                vh.actionImage4 = (ImageView) convertView.findViewById(R.id.actionImage4);
                vh.swipeIndicatorView1 = convertView.findViewById(R.id.swipeIndicatorView1);
                vh.swipeIndicatorView2 = convertView.findViewById(R.id.swipeIndicatorView2);

                // Header types get their text from the header row. val1 is then looked up again
                // below for the title field.
                if (rowType == -1 || rowType == -2) {
                    vh.val1 = (TextView) convertView.findViewById(R.id.tvTopRow); // Header data present in same layout for Time Headers

                    if(rowType == -1)
                    {
                        vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                        vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));
                    }
                    else if(rowType == -2)
                    {
                        vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                        vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));

                    }
                    if (msd != null && msd.data != null)
                    {
                        WidgetHelper.setSafeText(vh.val1,msd.data.title);
                    }
                }
                vh.val1 = (TextView) convertView.findViewById(R.id.title1);
                vh.val2 = (TextView) convertView.findViewById(R.id.title2);
                vh.val3 = (TextView) convertView.findViewById(R.id.title3);
                vh.val4 = (TextView) convertView.findViewById(R.id.title4);

                String val2 = null;
                String val3 = null;

                Date startTime = null;
                if (msd != null && msd.data != null) {
                    EventFeedBlock event = (EventFeedBlock) msd.data;
                    vh.setGroupType(FeedManager.FeedGroupType.Event);
                    vh.setItemId(event.getId());

                    startTime = event.getEventStarttime();
                    val3 = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), event.getEventEndtime(), "d MMM,  kk:mm", "kk:mm", " - ");
                    // The category and title are written back into the model, so the search
                    // filter's title test sees the event title.
                    msd.data.subtitle = String.format("%s", TextUtils.isEmpty(event.getCategory()) ? "" : event.getCategory());
                    msd.data.title = event.getTitle();

                    val2 = event.getSubtitle();
                    // Config type 11 shows the event location in the second line instead of the
                    // subtitle.
                    switch (mConfig.getType()) {
                        case 11:
                            val2 = event.getLocation();
                            break;
                        default:
                            break;
                    }

                    EventDetailDateFormatConfig dateFormatConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
                    // The configured formats are used only when both formats and the separator are
                    // non-empty. A same-day event uses the second format for its end time. If the
                    // same-day check throws, the event is treated as same-day.
                    if (dateFormatConfig != null &&
                            !TextUtils.isEmpty(dateFormatConfig.getFormat1()) && !TextUtils.isEmpty(dateFormatConfig.getFormat2()) &&
                            !TextUtils.isEmpty(dateFormatConfig.getSeparator())) {
                        boolean isSameDay = true;
                        try {
                            isSameDay = DateTimeHelper.isSameDay(event.getEventStarttime(), event.getEventEndtime(), event.getEventTimezoneDiff());
                        }
                        catch (Exception ignoredException) {}
                        val3 = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(),
                                event.getEventEndtime(), dateFormatConfig.getFormat1(), isSameDay ? dateFormatConfig.getFormat2() : dateFormatConfig.getFormat1(),
                                dateFormatConfig.getSeparator(), event.getEventTimezoneDiff()).replace("am", "AM").replace("pm", "PM");
                    } else {
                        val3 = DateTimeHelper.getEventScheduleTimeStrLong(event.getEventStarttime(), event.getEventEndtime());
                    }

                }

                if (vh.val1 != null) {
                    // A model flagged hidetitle keeps the title hidden even when it has one.
                    if (msd != null && msd.data != null && !TextUtils.isEmpty(msd.data.title) && !msd.data.hidetitle) {
                        vh.val1.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(vh.val1, msd.data.title);
                    } else {
                        vh.val1.setVisibility(View.GONE);
                    }
                }
                if (vh.val2 != null) {
                    if (msd != null && msd.data != null && !TextUtils.isEmpty(val2)) {
                        vh.val2.setVisibility(View.VISIBLE);
                       WidgetHelper.setSafeText(vh.val2, val2);

                    } else {
                        vh.val2.setVisibility(View.GONE);
                    }
                }
                if(vh.val3 != null) {
                    if (msd != null && msd.data != null && !TextUtils.isEmpty(val3)) {
                        vh.val3.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(vh.val3, val3);
                    } else {
                        vh.val3.setVisibility(View.GONE);
                    }
                }

                convertView.setTag(vh);

                bindImageView(convertView, msd == null ? null : msd.data);
                // A missing model gives id 0, so the planner lookup uses id 0.
                bindActionButtons(convertView, position, msd == null || msd.data == null ? 0 : msd.data.getId(), startTime);
            }
        }


        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing list or a position outside it.
            return mDataList == null ? null : position < 0 || position >= mDataList.size() ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when rows are filtered or
            // replaced.
            return mDataList == null ? 0 : position < 0 || position >= mDataList.size() ? 0 : position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        //must return number of possible item view types
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows with a positive type are enabled, so header types -1 and -2 cannot be
            // clicked.
            MyShowsData msd = mDataList.get(position);
            return msd.dataType > 0;
        }

        /**
         * Chooses the circular, rounded or plain image view from the config, then loads the
         * thumbnail URL into it with the same default drawable for loading and for failure.
         */
        public void bindImageView(View convertView, FeedBlockData data) {
            ImageView imageViews[] = new ImageView[]{(ImageView) convertView.findViewById(R.id.mainImage)};



            if (mConfig.convertImageToCircular()) {
                imageViews = new ImageView[]{(ImageView) convertView.findViewById(R.id.mainCircularImage)};
            }
            else if (mConfig.isDisplayRoundedCornerImages()) {
                imageViews = new ImageView[]{(ImageView) convertView.findViewById(R.id.mainRoundedCornerImage)};
            }

            // The method returns without changes when there is no model or the chosen image view
            // is absent from this row's layout.
            if (data == null || imageViews == null || imageViews.length <= 0 || imageViews[0] == null) {
                return;
            }
            try
            {
                String url;

                // without an image path, fall back to a placeholder URL (default image)
                if (data.displayImage == null || TextUtils.isEmpty(data.displayImage.path)) {
                    url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                else {
                    url = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), data.displayImage.path);
                }
                try {
                    // Constructing a URL only checks its syntax. A malformed result replaces the
                    // URL with the fixed fallback.
                    new URL(url);//validate URL
                    // When configured, the detail image path is used for the thumbnail. This casts
                    // the model to FeedBlockDataEx and keeps the earlier URL if the detail path is
                    // missing.
                    if (mConfig.detailImageUsedForThumbnail()) {
                        ImageInfo detailImageInfo = ((FeedBlockDataEx) data).getDetailedImage();
                        if (detailImageInfo != null && detailImageInfo.getPath() != null) {
                            url = ImageManager.Instance.getDensitySpecThumbUrl(detailImageInfo.getPath());
                        }
                    } else if (data.displayImage != null && !TextUtils.isEmpty(data.displayImage.path)) {
                        url = ImageManager.Instance.getDensitySpecThumbUrl(data.displayImage.path);
                    }
                } catch (MalformedURLException e) {
                    url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                // The circular style also hides the plain image view, so the two are not both
                // shown in one row.
                if (mConfig.convertImageToCircular()) {
                    CircularNetworkImageView displayImageView = ((CircularNetworkImageView) imageViews[0]);
                    displayImageView.setVisibility(View.VISIBLE);
                    ImageManager.Instance.setNetworkViewImage(url, displayImageView, R.drawable.event_default, R.drawable.event_default);
                    NetworkImageView displayImageView2 = (NetworkImageView) convertView.findViewById(R.id.mainImage);
                    displayImageView2.setVisibility(View.GONE);
                } else if (mConfig.isDisplayRoundedCornerImages()) {
                    RoundedCornerNetworkImageView displayImageView = ((RoundedCornerNetworkImageView) imageViews[0]);
                    displayImageView.setVisibility(View.VISIBLE);
                    ImageManager.Instance.setNetworkViewImage(url, displayImageView, R.drawable.event_default, R.drawable.event_default);
                } else {
                    NetworkImageView displayImageView = (NetworkImageView) imageViews[0];
                    displayImageView.setVisibility(View.VISIBLE);
                    ImageManager.Instance.setNetworkViewImage(url, displayImageView, R.drawable.event_default, R.drawable.event_default);
                }

            }
            catch(Exception e)
            {
                // Any failure while binding the image is logged, and the row is left without a new
                // image.
                Logger.e(mLogTag, "Exception while loading image");
            }
        }

        /**
         * Sets up the row's action views for one of two modes and wires their clicks with this
         * row's position and holder. matchFound marks the planner icon as selected.
         */
        private void bindActionButtons(View view, final int position, final int currentItemId, Date eventStartTime) {
            View actionImage1 = view.findViewById(R.id.actionImage1);
            ImageView actionImage2 = (ImageView)view.findViewById(R.id.actionImage2);
            ImageView actionImage3 = (ImageView)view.findViewById(R.id.actionImage3);
            ImageView actionImage4 = (ImageView)view.findViewById(R.id.actionImage4);
            ImageView oneIcon = (ImageView)view.findViewById(R.id.icon);
            final ViewHolder vh = (ViewHolder)view.getTag();

            boolean matchFound = myPlannerIds == null ? false : myPlannerIds.get(currentItemId, false);

            // Single-icon mode shrinks all four swipe actions and their container to zero size and
            // hides the swipe indicators. Only the icon then toggles the planner entry.
            if (mConfig.useAddToPlannerIcon()) {
                actionImage1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                actionImage1.setPadding(10, 10, 10, 10);
                actionImage2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                actionImage2.setPadding(0, 0, 0, 0); //For now we are using one Icon. so set 0 padding
                actionImage3.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                actionImage3.setPadding(0, 0, 0, 0); //For now we are using one Icon. so set 0 padding
                actionImage4.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                actionImage4.setPadding(0, 0, 0, 0); //For now we are using one Icon. so set 0 padding
                vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

                vh.swipeIndicatorView1.setVisibility(View.GONE);
                vh.swipeIndicatorView2.setVisibility(View.GONE);

                if (oneIcon != null) {
                    oneIcon.setSelected(matchFound);

                    oneIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The holder goes on the clicked view's tag, because addToMyShows
                            // reads the item id and group type from that tag.
                            view.setTag(vh);
                            onSwipeAction1Clicked(view, position); //position is position of model for listview
                        }
                    });
                }
            }
            else {
                oneIcon.setVisibility(View.GONE);
                vh.swipeIndicatorView1.setVisibility(View.VISIBLE);
                vh.swipeIndicatorView2.setVisibility(View.VISIBLE);
                actionImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                actionImage1.setPadding(20, 20, 20, 20);
                actionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                actionImage2.setPadding(20, 20, 20, 20);
                actionImage3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                actionImage3.setPadding(20, 20, 20, 20);
                actionImage4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                actionImage4.setPadding(20, 20, 20, 20);
                vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

                if (actionImage1 != null) {
                    actionImage1.setSelected(matchFound);
                    actionImage1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            view.setTag(vh);
                            onSwipeAction1Clicked(view, position); //position is position of model for listview
                        }
                    });
                }

                if (actionImage2 != null) {
                    actionImage2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            view.setTag(vh);
                            onSwipeAction2Clicked(view, position); //position is position of model for listview
                        }
                    });
                }

                if (actionImage3 != null) {
                    // The calendar action is disabled when the event has no start time.
                    actionImage3.setEnabled(eventStartTime != null);
                    actionImage3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // This action tags the view with the Integer position instead of the
                            // holder, because addToCalendar reads the tag as an Integer.
                            view.setTag(position);
                            onSwipeAction3Clicked(view, position); // Pass Index of item in parent list to AddTo Calendar
                        }
                    });
                }

                if (actionImage4 != null) {
                    actionImage4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            view.setTag(vh);
                            onSwipeAction4Clicked(view, position); //position is position of model for listview
                        }
                    });
                }
            }


        }

        /**
         * Maps a row type to a layout. Types -1 and -2 get the header row, and every other type
         * gets the swipeable event block.
         */
        private int getLayout(int rowType)
        {
            switch (rowType) // generate View depending on row Type
            {
                case -1:
                case -2:
                    return R.layout.row_swipeable_header;
                default:
                    return R.layout.feed_swipable_block;

            }
        }
    }

    /**
     * Per-row cache of looked-up views and the row's item id and group type. The click handlers
     * read it back from view tags.
     */
    private class ViewHolder {
        LinearLayout listItemActionLayout;
        TextView val1;
        TextView val2;
        TextView val3;
        TextView val4;
        View actionImage1;
        ImageView actionImage2;
        ImageView actionImage3;
        ImageView actionImage4;
        View swipeIndicatorView1;
        View swipeIndicatorView2;
        protected int mAction1State;
        protected int mAction2State;
        protected int mAction3State;
        protected int mAction4State;
        /**
         * An item id of 0 is treated as invalid by addToMyShows.
         */
        protected int mItemId = 0;
        protected FeedManager.FeedGroupType mGroupType = FeedManager.FeedGroupType.None;

        public void setAction1State(int state) { mAction1State = state; }
        public void setAction2State(int state) { mAction2State = state; }
        public void setAction3State(int state) { mAction3State = state; }
        public void setAction4State(int state) { mAction4State = state; }
        public int getAction1State() { return mAction1State; }
        public int getAction2State() { return mAction2State; }
        public int getAction3State() { return mAction3State; }
        public int getAction4State() { return mAction4State; }
        public int getItemId() { return mItemId; }
        public void setItemId(int itemId) { mItemId = itemId; }

        public void setGroupType(FeedManager.FeedGroupType groupType) { mGroupType = groupType; }
        public FeedManager.FeedGroupType getGroupType() { return mGroupType; }
    }
}
