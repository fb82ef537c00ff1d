/*
 * Shows the user's saved events as a swipeable list, loads them in the background and offers
 * remove and add-to-calendar actions for each row. RetrieveMyPlannerData fetches the saved event
 * ids from UserManager, asks EventService for those events and passes the result to
 * MyPlannerAdapter.dataChanged. dataChanged wraps each event in a MyShowsData row and shows or
 * hides the error text. The adapter inflates each row from a layout chosen by its type and binds
 * click listeners that put the row position on the clicked view's tag; the fragment's action
 * methods read that tag back to find the row. mLoadStatus and errorString are shared between the
 * task and the adapter to choose the message shown when the list is empty. Loads start from
 * onResume, from pull-to-refresh, and once after onActivityCreated.
 */
package com.symenix.android.events.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.customviews.RoundedCornerNetworkImageView;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.sal.EventService;
import com.symenix.android.events.R;
import com.symenix.android.events.config.MyPlannerFragmentConfig;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A fragment representing a list of Items.
 * <p/>
 * The host activity is notified of empty area clicks if it implements {@link IListGridHost}.
 */
public class MyPlannerListFragment extends Fragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private final String mLogTag = "MY_PLANNER";

    /**
     * Row source for the list; created in onCreate with no rows and refilled by dataChanged after
     * each load.
     */
    private MyPlannerAdapter mAdapter;
    private ListView mListView;
    /**
     * The activity as IListGridHost, or null when the activity does not implement it; cleared in
     * onDetach.
     */
    private IListGridHost mListGridHost;
    /**
     * Read by isLoading to decide whether the refresh menu item is kept; onResume resets it to
     * false.
     */
    private boolean mLoading;
    /**
     * Loaded from a raw resource in onCreate; its group types decide which rows are clickable,
     * which detail activity opens, and how rows and images are drawn.
     */
    private MyPlannerFragmentConfig mConfig;
    protected int[] mIDArr;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Status of the latest load; when the list ends up empty, Error makes the adapter show
     * errorString and any other value shows the empty-list message.
     */
    private LoadStatus mLoadStatus;
    /**
     * Text shown in place of the list when there are no rows.
     */
    private TextView mTextViewError;
    private long ms;
    /**
     * Message set by the load task and shown by the adapter only when mLoadStatus is Error.
     */
    private String errorString;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public MyPlannerListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is read only once; an instance that already holds one keeps it.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(),
                    R.raw.fragment_my_planner_config, MyPlannerFragmentConfig.class);
        }

        super.onCreate(savedInstanceState);

        // Starts with a null list, so getCount returns 0 until the first load finishes.
        mAdapter = new MyPlannerAdapter(getActivity(), null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the loading flag and starts a fresh load, so coming back to the
        // screen picks up events saved or removed elsewhere.
        mLoading = false;

        RetrieveMyPlannerData retrieveMyPlannerData = new RetrieveMyPlannerData();
        retrieveMyPlannerData.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the activity does not implement IListGridHost the cast fails, the exception is
            // swallowed and mListGridHost stays null, so empty-area clicks are ignored.
            mListGridHost = (IListGridHost) activity;
        } catch (ClassCastException e) {
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Dropping the activity reference keeps notifyEmptyAreaClicked from calling a detached
        // host.
        mListGridHost = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule_feed, menu);

        // Remove search option
        menu.removeItem(R.id.action_search);

        // Remove Refresh while loading
        if (isLoading()) {
            menu.removeItem(R.id.action_refresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        // Only the refresh item is handled here; it asks UserManager to refresh the saved shows
        // and does not itself reload the list. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                UserManager.Instance.refreshUserMyShows();
                retVal = true;
                break;
            default:
                break;
        }
        if (!retVal) {
            return super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);

        // Set the adapter
        mListView = (ListView) view.findViewById(R.id.listView);
        // The adapter already exists from onCreate, so the list is bound even before the first
        // load.
        mListView.setAdapter(mAdapter);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        // Set OnScrollListener so pull-to-refresh is only enabled at the top of the list; the
        // listener runs at once, so the refresh layout must be known first
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mListView.setOnScrollListener(this);

        mTextViewError = (TextView) view.findViewById(R.id.tvError);

        // set the custom click listener that responds to the empty state
        // click here
        View rootLayout = view.findViewById(R.id.fragmentRoot);
        if (rootLayout != null) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyEmptyAreaClicked();
                }
            });
        }
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here and not in onCreateView because loadPlannerData looks up the refresh layout
        // through getView(), which is set only after onCreateView returns.
        loadPlannerData();
    }

    protected void loadPlannerData() {
        /* Set Loading Animation */
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RetrieveMyPlannerData retrieveMyPlannerData = new RetrieveMyPlannerData();
                retrieveMyPlannerData.execute();
            }
        });
        // Posting delays the first load until the layout has run, so the spinner can be shown. The
        // isRefreshing check skips this load when another one, such as the task started from
        // onResume, has already turned the spinner on.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    RetrieveMyPlannerData retrieveMyPlannerData = new RetrieveMyPlannerData();
                    retrieveMyPlannerData.execute();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for an out-of-range position, and the null check below covers that
        // case.
        MyShowsData msd = (MyShowsData) mAdapter.getItem(position);
        if (null != msd && null != msd.data && mConfig.isFeedItemClickable()) {
            // Opens the detail screen for each configured group type whose model type matches the
            // row. Rows built by dataChanged all carry the first group type's model type.
            for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
                if (msd.dataType == gt.getModelType()) {
                    onEventClicked(gt, msd.data, position, AnalyticsEvent.VIEW_EVENT);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh is allowed only while row 0 is the first visible row; scrolling so that
        // row 3 is first disables it, and scrolling back to row 0 enables it again.
        if (firstVisibleItem == 0)
            mSwipeRefreshLayout.setEnabled(true);
        else
            mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Notifies when the empty view is clicked
     */
    protected void notifyEmptyAreaClicked() {
        if (mListGridHost != null) {
            mListGridHost.onEmptyContentClicked();
        }
    }

    protected boolean isLoading() {
        return mLoading;
    }

    /**
     * Opens the detail activity whose class name comes from the group type config, loading the
     * class by reflection; a bad class name or any other failure is logged and nothing opens.
     */
    private void onEventClicked(MyPlannerFragmentConfig.GroupType gt, EventFeedBlock event, int position, AnalyticsEvent analyticsEvent) {
        if (null != gt && null != event) {
            try {
                Class className = Class.forName(gt.getDetailClass());
                Intent detailIntent = new Intent(getActivity(), className);
                // The detail screen receives the event id and the group type as one-element
                // arrays, together with the parcelled event itself.
                detailIntent.putExtra("data", new int[]{event.getId()});
                detailIntent.putExtra("data2", 0);
                detailIntent.putExtra("parceldata", event);
                detailIntent.putExtra("data3", new int[]{FeedManager.FeedGroupType.Event.getValue()});
                detailIntent.putExtra("showNewEventDetail", mConfig.isShowNewDetailFragment());
                startActivity(detailIntent);
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

                // Analytics are recorded only when starting the activity did not throw.
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    AnalyticsManager.Instance.recordEvent(analyticsEvent);
                }
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        } else {
            Logger.e(mLogTag, "Error - object is null");
        }
    }

    /**
     * The swipe action handlers send action image 1 to remove and action image 3 to
     * add-to-calendar; each receives the clicked view, whose tag fillValues set to the row
     * position.
     */
    private void onSwipeAction1Clicked(View view) {
        removeFromMyShows(view);
    }

    private void onSwipeAction2Clicked(View view) {
        getAlerts(view);
    }

    private void onSwipeAction3Clicked(View view) {
        addToCalendar(view);
    }

    private void onSwipeAction4Clicked(View view) {

    }

    private void getAlerts(View view) {


    }

    private void addToCalendar(View view) {
        // The tag is the row position put there by the click listener in fillValues just before
        // this call.
        Integer position = (Integer) view.getTag();

        // The position is checked against the current row count because rows may have been removed
        // since the listener was bound.
        if (position >= 0 && mAdapter != null && mAdapter.getCount() > position) {
            MyShowsData msd = (MyShowsData) mAdapter.getItem(position);
            for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
                if (msd.dataType == gt.getModelType()) {
                    Date datestart = null;
                    Date dateend = null;
                    String title = null;
                    String address = null;

                    if (msd.data != null) {
                        datestart = msd.data.getEventStarttime();
                        dateend = msd.data.getEventEndtime();
                        title = msd.data.getTitle();
                        address = msd.data.getAddress();
                    }
                    Intent calIntent;
                    // API 14 and up use the CalendarContract insert intent, which also carries
                    // busy availability and the location. Older devices fall back to an edit
                    // intent with the event MIME type and plain extra keys, without a location.
                    if (Build.VERSION.SDK_INT >= 14) {
                        calIntent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

                        if (datestart != null)
                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, datestart.getTime());
                        if (dateend != null)
                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateend.getTime());
                        // getString needs the fragment attached, hence isAdded; the event title is
                        // put into the add_to_calendar_title format string.
                        if (!TextUtils.isEmpty(title) && isAdded()) {
                            calIntent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
                        }
                        if (!TextUtils.isEmpty(address)) {
                            calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
                        }
                    } else {
                        calIntent = new Intent(Intent.ACTION_EDIT);
                        calIntent.setType("vnd.android.cursor.item/event");
                        if (datestart != null)
                            calIntent.putExtra("beginTime", datestart.getTime());
                        if (dateend != null)
                            calIntent.putExtra("endTime", dateend.getTime());
                        if (!TextUtils.isEmpty(title) && isAdded()) {
                            calIntent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), title));
                        }
                    }
                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
                    }
                    // When no app can handle the intent, a short toast is shown instead, but only
                    // while the fragment is attached.
                    try {
                        startActivity(calIntent);
                        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                    } catch (ActivityNotFoundException e) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    private void removeFromMyShows(View view) {
        // Same position tag as in addToCalendar, set by the row's click listener.
        Integer position = (Integer) view.getTag();
        if (position >= 0 && mAdapter != null && mAdapter.getCount() > position) {
            MyShowsData msd = (MyShowsData) mAdapter.getItem(position);
            for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
                if (msd.dataType == gt.getModelType()) {

                    // This event id is what UserManager removes from the saved shows.
                    int id = msd.data.getId();
                    boolean onlyCalled = UserManager.Instance.removeFromMyShows(id);
                    // The row leaves the list only when UserManager returns true; otherwise the
                    // list stays as it is until the next load.
                    if (onlyCalled) {
                        if (mAdapter != null) {
                            // close any open rows before the row gets removed
                            mAdapter.closeAllItems();

                            try {
                                // The position is read from the tag again; a failure while
                                // removing the row is printed and does not stop the analytics
                                // record below.
                                mAdapter.removeItemAt((Integer) view.getTag());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_REMOVE_FROM_MY_SHOWS);
                        }
                    }
                }
            }
        }
    }

    private void jumpToTodaysItem(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            int todayIndex = 0;
            boolean foundToday = false;
            if (cursor.moveToFirst()) {
                do {
                    Date today = Calendar.getInstance().getTime();
                    // check if date1 exists and is for today
                    long ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
                    Date modelDate = (ms > 0) ? new Date(ms) : null;
                    if (modelDate != null
                            && DateTimeHelper.isSameDay(today, modelDate, TimeZone.getTimeZone("UTC"))) {
                        foundToday = true;
                        break;
                    } else {
                        // if not, check that date2 exists and is for today
                        ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));
                        modelDate = (ms > 0) ? new Date(ms) : null;
                        if (modelDate != null
                                && DateTimeHelper.isSameDay(today, modelDate, TimeZone.getTimeZone("UTC"))) {
                            foundToday = true;
                            break;
                        }
                    }
                    todayIndex++;
                } while (cursor.moveToNext());
            }

            if (foundToday && mListView != null) {
                try {
                    mListView.setSelection(todayIndex);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * One list row, made of the event and a model type. The type picks the row layout in getLayout
     * and the matching GroupType; -1 and -2 mark header rows.
     */
    private class MyShowsData {
        EventFeedBlock data;
        int dataType;
    }

    /**
     * Caches a row's views on convertView's tag. fillValues looks every view up again on each bind
     * and overwrites these fields.
     */
    private class ViewHolder {
        TextView val1;
        TextView val2;
        TextView val3;
        TextView val4;

        ImageView actionImage1;
        ImageView actionImage2;
        ImageView actionImage3;
        ImageView actionImage4;

        LinearLayout listItemActionLayout;

        View swipeIndicatorView1;
        View swipeIndicatorView2;
    }

    // shows or hides the pull-to-refresh spinner
    private void showLoadingAnimation(boolean showOrNot) {
        // Does nothing when the refresh layout has not been looked up yet.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(showOrNot);

    }

    /**
     * Loads the saved events off the main thread; onPreExecute and onPostExecute run on the main
     * thread before and after doInBackground.
     */
    private class RetrieveMyPlannerData extends AsyncTask<Void, Integer, EventFeedBlockResponse> {

        @Override
        protected void onPreExecute() {
            // The spinner and the Loading status are set before the background work starts.
            showLoadingAnimation(true);
            mLoadStatus = LoadStatus.Loading;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task does not reach onPostExecute, so the status is reset here.
            mLoadStatus = LoadStatus.Idle;
        }

        @Override
        protected EventFeedBlockResponse doInBackground(Void... params) {
            EventFeedBlockResponse response = null;
            try {
                // refresh the planner data first when the user is logged in
                if (AuthManager.Instance.getLoginState() == 1) {
                    UserManager.Instance.refreshMyPlannerData();
                }
                // Ids of the events saved under FavoriteType.MyShows; when there are none, no
                // request is made and response stays null.
                List<Integer> favouriteIds = UserManager.Instance.getUserDataByType(FavoriteType.MyShows);
                String eventIds = "";
                if (favouriteIds != null && favouriteIds.size() > 0) {
                    // build a comma separated list of event ids
                    for (int i = 0; i < favouriteIds.size(); i++) {
                        // Example: ids 12, 7 and 30 build "12,7,30,", and the trailing comma is
                        // removed below to give "12,7,30".
                        eventIds = eventIds + String.valueOf(favouriteIds.get(i)) + ",";
                    }
                    if (eventIds.endsWith(",")) {
                        eventIds = eventIds.substring(0, eventIds.length() - 1);
                    }
                    response = getEventsById(eventIds);
                }
            } catch (AppException ae) {
                // Error code 3 shows the server's own message, 703 shows the empty-list string
                // (only while attached, since getString needs it), and any other code shows a
                // fixed message; in every case the status becomes Error.
                if (ae.getError() != null && ae.getError().getError() == 3) {
                    errorString = ae.getError().getErrorMsg();
                } else if (ae.getError() != null && ae.getError().getError() == 703) {
                    if (getActivity() != null)
                        errorString = getString(R.string.my_shows_list_empty_message);
                } else {
                    errorString = "An error has occurred. Please try again later.";
                }
                mLoadStatus = LoadStatus.Error;
                Logger.logException(mLogTag, ae);
            }
            return response;
        }

        @Override
        protected void onPostExecute(EventFeedBlockResponse response) {
            showLoadingAnimation(false);
            // A null response with no exception, for example when no events are saved, leaves
            // mLoadStatus as onPreExecute set it, so the adapter shows the empty-list message
            // rather than errorString.
            if (response != null) {
                if (response.isSuccess) {
                    errorString = "";
                    // Idle means rows arrived; Complete means the request succeeded but returned
                    // no events.
                    if (response.getData() != null && response.getData().length != 0) {
                        mLoadStatus = LoadStatus.Idle;
                    } else {
                        mLoadStatus = LoadStatus.Complete;
                    }
                } else {
                    errorString = "An error has occurred. Please try again later.";
                    mLoadStatus = LoadStatus.Error;
                }
            }
            // The result is passed to the adapter even when it is null, so the list and the error
            // text follow the latest load.
            mAdapter.dataChanged(response == null ? null : response.getData());
        }

        private EventFeedBlockResponse getEventsById(String eventIds) throws AppException {
            return EventService.Instance.getEventById(eventIds);
        }
    }

    /**
     * Swipeable list adapter over MyShowsData rows; it also controls the visibility and text of
     * the fragment's error view.
     */
    private class MyPlannerAdapter extends BaseSwipeAdapter
            implements DoubleStickHeadersListAdapter {

        private Context ctx;
        private List<MyShowsData> mDataList;

        private MyPlannerAdapter(Context context, List<MyShowsData> data) {
            super();
            mDataList = data;
            ctx = context;
        }

        /**
         * Rebuilds the rows from the fetched events and gives each one the first configured group
         * type's model type; three events give three rows of that type and hide the error text.
         */
        public void dataChanged(EventFeedBlock[] eventFeedData) {

            if (eventFeedData != null && eventFeedData.length > 0) {
                mDataList = new ArrayList<MyShowsData>();

                for (int i = 0; i < eventFeedData.length; i++) {
                    MyShowsData aData = new MyShowsData();
                    aData.data = eventFeedData[i];
                    aData.dataType = mConfig.getFeedGroupTypes()[0].getModelType();

                    mDataList.add(aData);
                }

                mTextViewError.setVisibility(View.GONE);
            } else {
                // Null or empty data clears the rows and shows the error text: errorString when
                // the load failed, the empty-list message otherwise.
                mDataList = null;
                mTextViewError.setVisibility(View.VISIBLE);
                if (getActivity() != null)
                    mTextViewError.setText((mLoadStatus == LoadStatus.Error) ? errorString : getString(R.string.my_shows_list_empty_message));
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (mDataList == null) ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions outside the list, and callers check for it before use.
            return (mDataList == null || position < 0 || position >= mDataList.size())
                    ? null : mDataList.get(position);
        }

        /**
         * Removes one row and then updates the error text; removing the last row shows the
         * empty-list message, unless the status is Error.
         */
        public void removeItemAt(int position) {
            // A position at or past the end of the list is ignored.
            if (mDataList != null && position < mDataList.size()) {
                mDataList.remove(position);
                notifyDataSetChanged();
            }

            if ((mDataList != null) && mDataList.size() == 0) {
                mTextViewError.setVisibility(View.VISIBLE);

                if (getActivity() != null)
                    mTextViewError.setText((mLoadStatus == LoadStatus.Error) ? errorString : getString(R.string.my_shows_list_empty_message));
            } else {
                mTextViewError.setVisibility(View.GONE);
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; an out-of-range position gets 0.
            return (mDataList == null || position < 0 || position >= mDataList.size())
                    ? 0 : position;
        }

        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            MyShowsData msd = mDataList.get(position);
            // Header rows carry negative types and so are not clickable; feed rows need a positive
            // model type to be enabled.
            return msd.dataType > 0;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe layout id inside its inflated layout.
            return R.id.swipeLayout;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflates the header or feed layout that getLayout picks for the row's type; the
            // values are bound later in fillValues.
            MyShowsData msd = mDataList.get(position);
            int rowType = msd.dataType;
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(getLayout(rowType), null);

            return v;
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // Skipped while detached because the binding below reads resources and strings through
            // the fragment.
            if (!isAdded())
                return;

            MyShowsData msd = mDataList.get(position);
            int rowType = msd.dataType;
            // Reuses a holder left on the view by an earlier bind, or creates a new one; the
            // holder is stored back on the view at the end.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null)
                vh = new ViewHolder();

            vh.listItemActionLayout = (LinearLayout) convertView.findViewById(R.id.listItemActionLayout);

            vh.actionImage1 = (ImageView) convertView.findViewById(R.id.actionImage1);
            vh.actionImage2 = (ImageView) convertView.findViewById(R.id.actionImage2);
            vh.actionImage3 = (ImageView) convertView.findViewById(R.id.actionImage3);
            vh.actionImage4 = (ImageView) convertView.findViewById(R.id.actionImage4);

            vh.swipeIndicatorView1 = convertView.findViewById(R.id.swipeIndicatorView1);
            vh.swipeIndicatorView2 = convertView.findViewById(R.id.swipeIndicatorView2);


            // Header rows (-1 and -2) show only the event title in tvTopRow, and both types use
            // the same planner colours.
            if (rowType == -1 || rowType == -2) {
                vh.val1 = (TextView) convertView.findViewById(R.id.tvTopRow);

                if (rowType == -1) {
                    vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                    vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));
                } else {
                    vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                    vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));
                }
                WidgetHelper.setSafeText(vh.val1, msd.data.title);
            }


            // A feed row is bound once for each configured group type whose model type equals the
            // row type.
            for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
                if (rowType == gt.getModelType()) {
                    vh.val1 = (TextView) convertView.findViewById(R.id.title1);
                    vh.val2 = (TextView) convertView.findViewById(R.id.title2);
                    vh.val3 = (TextView) convertView.findViewById(R.id.title3);
                    vh.val4 = (TextView) convertView.findViewById(R.id.title4);

                    String time = null;
                    String val2 = null;
                    Date eventStarttime = null;
                    if (msd.data != null && (rowType == gt.getModelType())) {
                        EventFeedBlock event = msd.data;
                        eventStarttime = event.getEventStarttime();
                        // The title and category are written back onto the event itself, so the
                        // title shown below is the event's getTitle value.
                        msd.data.title = event.getTitle();
                        msd.data.subtitle = String.format("%s"
                                , (TextUtils.isEmpty(event.getCategory()))
                                        ? "" : event.getCategory());
                        val2 = event.getSubtitle();

                        // The date format config is loaded from a raw resource on every bind.
                        EventDetailDateFormatConfig detailDateFormatConfig = ConfigLoader.getConfigObject(CoreApplication
                                        .getInstance().getApplicationContext(),
                                R.raw.event_detail_date_format_config,
                                EventDetailDateFormatConfig.class);

                        // When both formats and the separator are set, the time text uses them;
                        // the old-app path ignores the time-zone difference and uppercases am and
                        // pm.
                        if (detailDateFormatConfig != null && !TextUtils.isEmpty(detailDateFormatConfig.getFormat1())
                                && !TextUtils.isEmpty(detailDateFormatConfig.getFormat2()) && !TextUtils.isEmpty(detailDateFormatConfig.getSeparator())) {
                            if (detailDateFormatConfig.getIsOldApp()) {
                                time = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(),
                                        event.getEventEndtime(), detailDateFormatConfig.getFormat1(),
                                        detailDateFormatConfig.getFormat2(), detailDateFormatConfig.getSeparator()).replace("am", "AM").replace("pm", "PM");
                            } else {
                                time = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(),
                                        event.getEventEndtime(), detailDateFormatConfig.getFormat1(),
                                        detailDateFormatConfig.getFormat2(), detailDateFormatConfig.getSeparator(), event.getEventTimezoneDiff());
                                // In the newer path the first value is replaced either by a
                                // start-to-end range in format2 or, without end time, by the start
                                // time alone in format2, both using the event's time-zone
                                // difference.
                                if (detailDateFormatConfig.getIsShowEndTime()) {
                                    time = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(),
                                            event.getEventEndtime(), detailDateFormatConfig.getFormat2(),
                                            detailDateFormatConfig.getFormat2(), detailDateFormatConfig.getSeparator(), event.getEventTimezoneDiff());

                                } else {
                                    time = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), null,
                                            detailDateFormatConfig.getFormat2(), null, null, event.getEventTimezoneDiff());
                                }
                            }
                        } else {
                            // Without those formats the built-in long schedule string is used,
                            // with the time-zone difference applied only outside old-app mode.
                            if (detailDateFormatConfig.getIsOldApp()) {
                                time = DateTimeHelper.getEventScheduleTimeStrLong(event
                                        .getEventStarttime(), event.getEventEndtime());
                            } else {
                                time = DateTimeHelper.getEventScheduleTimeStrLong(event
                                        .getEventStarttime(), event.getEventEndtime(), event.getEventTimezoneDiff());
                            }
                        }
                    }

                    // The title is hidden when it is empty or when the event asks to hide it.
                    if (vh.val1 != null) {
                        if (msd.data != null && !TextUtils.isEmpty(msd.data.title)
                                && !msd.data.hidetitle) {
                            vh.val1.setVisibility(View.VISIBLE);
                            WidgetHelper.setSafeText(vh.val1, msd.data.title);
                        } else
                            vh.val1.setVisibility(View.GONE);
                    }

                    if (vh.val2 != null) {

                        if (msd.data != null && !TextUtils.isEmpty(val2)) {
                            vh.val2.setVisibility(View.VISIBLE);

                            WidgetHelper.setSafeText(vh.val2, val2);
                        } else
                            vh.val2.setVisibility(View.GONE);
                    }

                    if (vh.val3 != null) {
                        if (msd.data != null && !TextUtils.isEmpty(time)) {
                            vh.val3.setVisibility(View.VISIBLE);
                            // getTitle3 may append the doors time, and am and pm are uppercased
                            // afterwards; "8:00 pm / Doors 7:00 pm" becomes "8:00 PM / Doors 7:00
                            // PM".
                            WidgetHelper.setSafeText(vh.val3, getTitle3(time, msd.data).replace("am", "AM").replace("pm", "PM"));
                        } else
                            vh.val3.setVisibility(View.GONE);
                    }

                    bindImageView(convertView, msd.data);
                    ImageView oneIcon = (ImageView) convertView.findViewById(R.id.icon);
                    // Icon mode: the action images and their layout collapse to zero size and the
                    // swipe indicators are hidden, leaving the single icon, which removes the row
                    // on tap.
                    if (mConfig.useIconEffectOrSwipe()) {
                        vh.actionImage1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        vh.actionImage1.setPadding(10, 10, 10, 10);
                        vh.actionImage2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        vh.actionImage2.setPadding(0, 0, 0, 0);
                        vh.actionImage3.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        vh.actionImage3.setPadding(0, 0, 0, 0);
                        vh.actionImage4.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        vh.actionImage4.setPadding(0, 0, 0, 0);
                        vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

                        vh.swipeIndicatorView1.setVisibility(View.GONE);
                        vh.swipeIndicatorView2.setVisibility(View.GONE);

                        if (oneIcon != null) {
                            oneIcon.setSelected(true);
                            oneIcon.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The position goes on the clicked view's tag because the
                                    // action methods read it from there.
                                    v.setTag(position);
                                    onSwipeAction1Clicked(v);
                                }
                            });
                        }
                    } else {

                        // Swipe mode: the icon is hidden and the action images get full height
                        // with 20 pixels of padding; images 3 and 4 show only when the config
                        // enables the calendar.
                        oneIcon.setVisibility(View.GONE);
                        vh.swipeIndicatorView1.setVisibility(View.VISIBLE);
                        vh.swipeIndicatorView2.setVisibility(View.VISIBLE);

                        vh.actionImage1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
                        vh.actionImage1.setPadding(20, 20, 20, 20);
                        vh.actionImage2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
                        vh.actionImage2.setPadding(20, 20, 20, 20);
                        vh.actionImage3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
                        vh.actionImage3.setPadding(20, 20, 20, 20);
                        vh.actionImage4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
                        vh.actionImage4.setPadding(20, 20, 20, 20);
                        vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));

                        if (mConfig.useCalendar()) {
                            vh.actionImage3.setVisibility(View.VISIBLE);
                            vh.actionImage4.setVisibility(View.VISIBLE);
                        } else {
                            vh.actionImage3.setVisibility(View.GONE);
                            vh.actionImage4.setVisibility(View.GONE);
                        }

                        ImageView actionView1 = (ImageView) convertView.findViewById(R.id.actionImage1);
                        if (actionView1 != null) {
                            actionView1.setSelected(true);
                            actionView1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    v.setTag(position);
                                    onSwipeAction1Clicked(v);
                                }
                            });
                        }

                        ImageView iv = (ImageView) convertView.findViewById(R.id.actionImage2);
                        if (iv != null) {
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    v.setTag(position);
                                    onSwipeAction2Clicked(v);
                                }
                            });
                        }

                        iv = (ImageView) convertView.findViewById(R.id.actionImage3);
                        if (iv != null) {
                            // Add-to-calendar is disabled for events without a start time.
                            iv.setEnabled(null != eventStarttime);

                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    v.setTag(position);
                                    onSwipeAction3Clicked(v);
                                }
                            });
                        }

                        iv = (ImageView) convertView.findViewById(R.id.actionImage4);
                        if (iv != null) {
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    v.setTag(position);
                                    onSwipeAction4Clicked(v);
                                }
                            });
                        }

                    }
                }

            }
            // Stores the holder so the next bind of this view reuses it.
            convertView.setTag(vh);

        }

        /**
         * Returns the time text, followed by the doors time when the data is an event with a
         * non-empty doors value; "8:00 pm" with doors "7:00 pm" gives "8:00 pm / Doors 7:00 pm".
         */
        private String getTitle3(String time, FeedBlockData data) {
            {
                StringBuilder finalString = new StringBuilder();
                if (data instanceof EventFeedBlock) {
                    EventFeedBlock event = (EventFeedBlock) data;
                    finalString.append(time);
                    if (!TextUtils.isEmpty(event.getDoors())) {
                        finalString.append(" / Doors " + event.getDoors());
                        time = finalString.toString();
                    }
                }
                return time;
            }
        }

        @Override
        public int getHeaderLevel(int position) {
            // All rows sit at header level 0.
            return 0;
        }

        /**
         * Picks the circular, rounded or plain image view by config, with circular taking
         * precedence when both are set. It then builds the image URL and passes it to ImageManager
         * with matching default drawables.
         */
        private void bindImageView(View v, FeedBlockData model) {
            ImageView[] img = {(ImageView) v.findViewById(R.id.mainImage)};
            if (mConfig.convertImageToCircular()) {
                img = new ImageView[]{(ImageView) v.findViewById(R.id.mainCircularImage)};
            } else if (mConfig.isDisplayRoundedCornerImages()) {
                img = new ImageView[]{(ImageView) v.findViewById(R.id.mainRoundedCornerImage)};
            }
            if (model != null && img.length > 0 && img[0] != null) {

                try {
                    String imageUrl = null;
                    if (model.displayImage != null
                            && !TextUtils.isEmpty(model.displayImage.path)) {
                        // The image URL is the server's ImageBaseUrl and the display path joined
                        // by a slash; base B and path events/a.jpg give B/events/a.jpg.
                        imageUrl = String.format("%s/%s"
                                , ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl)
                                , model.displayImage.path);
                    } else {
                        // Without a display path a fixed literal URL is used; the detailed-image
                        // thumbnail below may still replace it.
                        imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                    }
                    try {
                        // Parsing acts as a check. On success the URL is replaced by a
                        // density-specific thumbnail URL, taken from the detailed image when so
                        // configured and present, or else from the display path; on failure the
                        // fixed literal URL is used.
                        URL url = new URL(imageUrl);
                        if (mConfig.detailImageUsedForThumbnail()) {
                            // This branch needs the model to be a FeedBlockDataEx; otherwise the
                            // outer catch logs the failure and no image is set.
                            ImageInfo detailImg = ((FeedBlockDataEx) model).getDetailedImage();
                            if (detailImg != null && detailImg.getPath() != null) {
                                imageUrl = ImageManager.Instance
                                        .getDensitySpecThumbUrl(detailImg.getPath());
                            }
                        } else if (model.displayImage != null
                                && !TextUtils.isEmpty(model.displayImage.path)) {
                            imageUrl = ImageManager.Instance
                                    .getDensitySpecThumbUrl(model.displayImage.path);
                        }
                    } catch (MalformedURLException e) {
                        imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                    }
                    if (mConfig.convertImageToCircular()) {
                        CircularNetworkImageView mainImageView = (CircularNetworkImageView) img[0];
                        mainImageView.setVisibility(View.VISIBLE);
                        ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView,
                                R.drawable.event_default, R.drawable.event_default);

                        // The plain image view is hidden so that only the circular one shows.
                        v.findViewById(R.id.mainImage).setVisibility(View.GONE);
                    } else if (mConfig.isDisplayRoundedCornerImages()) {
                        RoundedCornerNetworkImageView mainImageView = (RoundedCornerNetworkImageView) img[0];
                        mainImageView.setVisibility(View.VISIBLE);
                        ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.event_rounded_square, R.drawable.event_rounded_square);
                    } else {
                        NetworkImageView mainImageView = (NetworkImageView) img[0];
                        mainImageView.setVisibility(View.VISIBLE);
                        ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView,
                                R.drawable.event_default, R.drawable.event_default);
                    }
                } catch (Exception e) {
                    Logger.e(mLogTag, "Exception while loading image");
                }
            }
        }

        /**
         * Header types -1 and -2 use the header row layout; every other type uses the swipeable
         * feed block.
         */
        private int getLayout(int rowType) {
            int rowLayout = R.layout.row_swipeable_header;
            switch (rowType) {
                case -1:
                case -2:
                    rowLayout = R.layout.row_swipeable_header;
                    break;
                default:
                    rowLayout = R.layout.feed_swipable_block;
                    break;
            }

            return rowLayout;
        }
    }

}
