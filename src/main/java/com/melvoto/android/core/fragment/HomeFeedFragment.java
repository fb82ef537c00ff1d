/*
 * Builds the home tab: a feed list whose header holds an optional push or location prompt, a
 * featured-post pager, a horizontal strip of the user's selected sports and a horizontal
 * scoreboard of game cards. Scoreboard data flows in three stages. ScoreGetAsyncTask fetches v2
 * and v3 scores in the background, sorts them, keeps seen flags, stores a default card index and
 * saves the list through ScoreBoardManager. A CursorLoader then reads the scoreboard content URI
 * into the card adapter, and onPostExecute triggers one poll of current games. A Timer repeats
 * that poll every 5 seconds while games come back and every 60 seconds when none do;
 * manageTimerAndData retunes the interval, writes the games to the database on a worker thread and
 * merges them into the cards. The timer runs between onStart and onStop and is stopped while a
 * sport detail screen is on top; the fragment also arms a one-time win-back alarm.
 */
package com.melvoto.android.core.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.customviews.RoundedImageView;
import com.symenix.android.base.customviews.iconindicator.IconPageIndicator;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SportsFilterActivity;
import com.melvoto.android.core.adapter.HomePageScoreBoardRecyclerAdapter;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.HomeFeedManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.olemiss.SportsDetailsFragment;
import com.melvoto.android.core.fragment.tlg.HomeFeedBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.receivers.WinBackNotificationReceiver;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.Data;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;
import com.melvoto.android.core.utils.AppStatusUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.lucasr.twowayview.TwoWayView;

/**
 * Registered as loader callbacks for the feed list (runloader passes this) and as the activity's
 * network listener, which checkAndIntializePrompt sets only when a prompt is built.
 */
public class HomeFeedFragment extends HomeFeedBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.NetworkChangeListener {
    // ================================================================================================================
    // STATIC FIELDS
    // ================================================================================================================

    // the time limit after which the countdown timer resets. It is 6 hours (6 * 60 * 60 * 1000)
    public static final long COUNT_DOWN_TIMER_LIMIT = 21600000;

    // local storage for preferences field in shared preference
    // this is to store the comma separated category codes of the selected sports
    public static final String PREF_SELECTED_CATEGORY_CODE = "pref_selected_category_code";

    // local storage for preferences field in shared preference
    // this is to store the comma separated category ids of the selected sports
    public static final String PREF_SELECTED_CATEGORY_IDS = "pref_selected_category_ids";

    // local storage for shared preference key on which timestamp is stored when the app is launched for first time
    public static final String PREF_FIRST_LAUNCHED_STORED_TIMESTAMP = "pref_first_launched_stored_timestamp";

    /**
     * Request code for the SportsFilterActivity launches from the plus icon and from the trailing
     * slider tile; onActivityResult reloads the sports only for this code with RESULT_OK.
     */
    private static final int REQUEST_EDIT_SPORTS = 234;

    /**
     * The product is 604,800,000 ms, which is seven days; checkAndInitWinBackNotification adds it
     * to the current wall-clock time to get the alarm's trigger time.
     */
    public final long WIN_BACK_NOTIFICATION_TIME_DURATION = 7*24*60*60*1000L;

    // ================================================================================================================
    // INSTANCE FIELDS
    // ================================================================================================================
    // promptHeaderView is the view included in prompt
    private View promptHeaderView;
    // promptLayout is the parent layout in which all prompt including location service and push notifications lies
    private View promptLayout;

    /**
     * Key in the "Settings" preferences for the default scoreboard card. ScoreGetAsyncTask writes
     * it and the loader reads it once, when it first creates the card adapter.
     */
    private final String PREF_SELECTED_INDEX = "selected_index";
    private ImageView addSportsIcon;
    private TwoWayView lvItems;
    /**
     * First visible slider position at the end of the last scroll; the next scroll-state change
     * compares against it to pick the Left or Right event.
     */
    private int mLastFirstVisibleItem;
    /**
     * Last selected featured page; onPageSelected compares the new page with it to choose the
     * swipe direction label.
     */
    private int lastFeaturedPage;
    private SportsSliderAdapter sportsSliderAdapter;
    /**
     * Every sport category, selected or not, handed to the slider adapter; setData filters it down
     * to the selected ones.
     */
    private ArrayList<Object> sportOptions;
    /**
     * The slider's real item list: the selected Categories followed by one trailing "" String that
     * stands for the edit tile. Adapter positions index straight into this list, and the CSV
     * helpers read it.
     */
    private ArrayList<Object> selectedSportCategories = new ArrayList<Object>();
    /**
     * Categories from SportSelectionManager; bindAddMoreIconFunctionality scans it to decide
     * between the plus icon and the slider.
     */
    private ArrayList<Categories> sportCategories;
    private LinearLayout adLayout;
    private RecyclerView scoreboardRecyclerView;
    /**
     * Created on the loader's first non-empty delivery and null before that, so polling,
     * broadcasts and resume all check it before use.
     */
    private HomePageScoreBoardRecyclerAdapter mScoreBoardPagerAdapter;
    /**
     * Supplies the user's push preference that most analytics events in this class send along.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    protected ProgressBar progressBar;

    /**
     * Poll interval in seconds used when a poll returns no games.
     */
    protected int TIME_LIMIT_NOGAME = 60;
    /**
     * Poll interval in seconds used when a poll returns at least one game.
     */
    protected int TIME_LIMIT_HAVING_GAME = 5;
    /**
     * Active poll interval in seconds; updateCurrentGameTimer multiplies it by 1000 for the Timer
     * period, and manageTimerAndData reschedules only when it changes.
     */
    protected int CURRENT_GAME_REFRESH_INTERVAL = TIME_LIMIT_HAVING_GAME;
    /**
     * Written on the background thread by ScoreGetAsyncTask according to whether each score source
     * returned games; getCurrentGames and the v2 response read them to choose the endpoints.
     */
    protected boolean isCurrentGameRequiredV2 = false, isCurrentGameRequiredV3 = false;
    /**
     * mCurrentGameUpdateTimer is replaced on each reschedule and set to null on stop;
     * mFutureGameTimer is cancelled and cleared in onStop.
     */
    private Timer mCurrentGameUpdateTimer, mFutureGameTimer;
    /**
     * Held so a new sport detail launch can replace the old listener and onDestroy can remove it
     * from the activity's fragment manager.
     */
    private FragmentManager.OnBackStackChangedListener sportsDetailBackStackListener;
    /**
     * Set once the loader has delivered rows; timer ticks skip polling until then, so polled games
     * merge only into cards that already exist.
     */
    protected boolean isScoreboardLoaded = false;
    /**
     * Filled from the cursor rows and passed to the adapter constructor, so the first adapter
     * works on this same list.
     */
    ArrayList<Games> games = new ArrayList<>();


    /**
     * Setup order matters here. The list and prompt come first, because initializePinPostHeader
     * adds the prompt view as a list header only if it already exists. Only after that is the
     * slider looked up in the inflated header, then the feed loader and scoreboard are wired, and
     * finally the scoreboard fetch and win-back check start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Inflating Home feed layout which contains header section. Includes featured posts */
        View view = inflater.inflate(R.layout.fragment_homefeed, container, false);
        // Fresh list on each view creation, so the addAll below does not stack categories from an
        // earlier view.
        sportOptions = new ArrayList<Object>();
        sportCategories = SportSelectionManager.Instance.getSportsWithCategories();
        sportsSliderAdapter = new SportsSliderAdapter(getActivity());
        progressBar =(ProgressBar)view.findViewById(R.id.progressBar);
        // The list must exist before initializePinPostHeader, which adds headers to it.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        /** Initilization of swipe to refresh layout */
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshHomeFeed);
        setUpPullToRefresh();

        // Runs before initializePinPostHeader so that promptHeaderView is inflated in time to be
        // added above the scoreboard header.
        if (isAdded() & getActivity() instanceof MainActivity) {
            checkAndIntializePrompt(((MainActivity) getActivity()).isPushNotificationPromptToBeShown,
                    ((MainActivity) getActivity()).isLocationServicesPromptToBeShown);
        }

        // Inflates headerView on the first call; lvItems and the scoreboard RecyclerView are
        // looked up inside it, so this must come before those lookups.
        initializePinPostHeader();
        lvItems = (TwoWayView) headerView.findViewById(R.id.lvItems);

        // Direction is read from the first visible position only; onScroll is left empty, so
        // events fire once per scroll-state change.
        lvItems.setOnScrollListener(new TwoWayView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(TwoWayView view, int scrollState) {
                if(view.getId() == view.getId()) {
                    final int currentFirstVisibleItem = view.getFirstVisiblePosition();
                    // Example: previous first item 0 and now 3 logs "Left"; from 3 back to 1 logs
                    // "Right"; an equal position logs nothing.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Scroll Icon", "Left", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Scroll Icon", "Right", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    }
                    // Stored on every state change, so the next comparison starts from where this
                    // scroll stopped.
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        // setData keeps only selected categories with a non-null string id, appends the edit tile,
        // stores both CSV preferences and invalidates the feed manager's refresh.
        sportOptions.addAll(sportCategories);
        sportsSliderAdapter.setData(sportOptions);
        // The slider adapter is attached only when at least one category came back from
        // SportSelectionManager.
        if (sportOptions.size() > 0 & lvItems != null) {
            lvItems.setAdapter(sportsSliderAdapter);
        }

        // The feed adapter is attached after the headers, then invalidated, and runloader restarts
        // the feed cursor loader that fills it.
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetInvalidated();
        runloader();
        scoreboardRecyclerView = (RecyclerView) headerView.findViewById(R.id.pager);
        // Horizontal card row; LinearSnapHelper settles a fling with the nearest card centred
        // instead of stopping between cards.
        scoreboardRecyclerView.setHasFixedSize(true);
        scoreboardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(scoreboardRecyclerView);

        AnalyticsManager.Instance.trackAnalyticsScreenView("Home Tab", getActivity());
        // Adobe Analytics
        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Home Tab", getActivity());
        // Uses the activity's loader manager, not the fragment's, keyed by the ScoreBoard loader
        // id.
        final LoaderManager loaderMgr = getActivity().getSupportLoaderManager();
        LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Queries every scoreboard row, sorted by sort_order descending.
                return new CursorLoader(getActivity(), TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard), null, null, null, "sort_order DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // A null or empty cursor does nothing: the adapter is untouched,
                // isScoreboardLoaded stays as it was and the loader is kept.
                if (data != null && data.getCount() > 0) {
                    // The shared list is cleared first so another delivery replaces the cards
                    // instead of appending duplicates.
                    games.clear();
                    data.moveToFirst();
                    for (int x = 0; x < data.getCount(); x++) {
                        // Each row holds one game serialised as JSON in its "json" column; Gson
                        // turns it back into a Games object.
                        String teamStats = data.getString(data.getColumnIndex("json"));
                        Games game = new Gson().fromJson(teamStats, Games.class);
                        games.add(game);
                        //Fire event for impression of each scoreboard card
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Schedule Card Impression", game.getSportName() + " vs " + game.getVisTeam().getAbbr()
                                , null, null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
                        // Rows are walked by count, not by checking moveToNext's return value.
                        data.moveToNext();
                    }


                    // The first non-empty delivery builds the adapter around the shared games
                    // list; later ones pass the list to updateScoreboard.
                    if (mScoreBoardPagerAdapter == null) {
                        mScoreBoardPagerAdapter = new HomePageScoreBoardRecyclerAdapter(getActivity(), games, HomeFeedFragment.this);
                        scoreboardRecyclerView.setAdapter(mScoreBoardPagerAdapter);
                        /** Scroll to the stored default index when it is within the loaded games */
                        int selectedIndex = PreferencesManager.Instance.retrieveValue(Integer.class, "Settings", PREF_SELECTED_INDEX, 0);

                        // Scrolls only when the stored index exists: with 4 games and a stored
                        // index of 5 the view stays at the first card, while an index of 2 scrolls
                        // to the third.
                        if (games.size() > selectedIndex)
                            scoreboardRecyclerView.scrollToPosition(selectedIndex);

                    } else {
                        mScoreBoardPagerAdapter.updateScoreboard(games);
                    }
                    // From here the timer may start polling; destroying the loader stops further
                    // cursor deliveries, so later card changes come through manageScoreBoardData.
                    isScoreboardLoaded = true;
                    loaderMgr.destroyLoader(StatsBaseFragment.LoaderID.ScoreBoard.getValue());
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };

        // initLoader reuses a live loader with this id if one exists, otherwise creates one
        // through the callbacks above.
        loaderMgr.initLoader(StatsBaseFragment.LoaderID.ScoreBoard.getValue(), null, loaderCallbacks);

        // Fetches scores off the main thread; when it finishes, one round of current-game polling
        // runs.
        getScoreBoard();

        /** Checking and initializing the local notification for winback notification */
        checkAndInitWinBackNotification();

        // The view is returned only after the win-back alarm check.
        return view;
    }

    /**
     * The whole body runs only when the activity exists and at least one prompt is wanted;
     * otherwise promptHeaderView and promptLayout stay null, and initializePinPostHeader and
     * showPrompt skip them. When both prompts are wanted, the push texts and icon are used.
     */
    private void checkAndIntializePrompt(boolean isPushPromptToBeShown, boolean isLocationPromptToBeShown) {
        /** this will be executed only when either of the prompts is to be shown,else app will be crashing
         * as promptLayout will be null, and promptHeaderView initialization is in this method
         */
        if (getActivity() != null && (isPushPromptToBeShown || isLocationPromptToBeShown)) {
            // Registering makes onNetworkConnected and onNetworkDisconnected expand or collapse
            // the prompt.
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).setNetworkChangeListener(HomeFeedFragment.this);

            // Inflated without a parent; initializePinPostHeader adds it to the list as the first
            // header.
            promptHeaderView = getActivity().getLayoutInflater().inflate(R.layout.homefeed_prompt, null);
            promptLayout = promptHeaderView.findViewById(R.id.prompt_header);

            TextView enableNotificationLabel = (CustomTextView) promptHeaderView.findViewById(R.id.txt_location_service_label);
            TextView enableNotificationBtn = (CustomTextView) promptHeaderView.findViewById(R.id.txt_enable_location_service);
            ImageView closePromptImg = (ImageView) promptHeaderView.findViewById(R.id.img_location_close);

            // Both the close icon and the button are delegated to their shared parent, which gets
            // one composite TouchDelegate.
            final View parent = (View) closePromptImg.getParent();
            final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
            int iconMinSizeRequired = 0;
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                iconMinSizeRequired = ((BaseActivity) getActivity()).getClickablesMinSizeRequired();
            }
            // The delegates are posted to the parent's queue so they are set up after the parent
            // is laid out; the minimum size stays 0 outside a BaseActivity.
            if (isAdded()) {
                final int finalIconMinSizeRequired = iconMinSizeRequired;
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        delegatesParent.newDelegate(closePromptImg, finalIconMinSizeRequired);/*Enlarge touch area to the minimum clickable size*/
                        delegatesParent.newDelegate(enableNotificationBtn, finalIconMinSizeRequired);/*Enlarge touch area to the minimum clickable size*/
                        parent.setTouchDelegate(delegatesParent);
                    }
                });
            }

            // Text, label and icon are chosen by the push flag alone, so push wins when both
            // prompts are requested.
            enableNotificationBtn.setText(isPushPromptToBeShown
                    ? getActivity().getString(R.string.push_notification_button_text)
                    : getActivity().getString(R.string.location_services_button_text));
            enableNotificationLabel.setText(isPushPromptToBeShown
                    ? getActivity().getString(R.string.notification_home_prompt_text)
                    : getActivity().getString(R.string.location_home_prompt_text));
            enableNotificationBtn.setCompoundDrawablesWithIntrinsicBounds(
                    isPushPromptToBeShown ? R.drawable.icon_bell : R.drawable.icon_location, 0, 0, 0);

            // if network is not there hide the prompt
            if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
                // Offline, the prompt starts collapsed; onNetworkConnected can expand it later.
                promptLayout.setVisibility(View.GONE);
            }

            // A prompt counts as shown only when it is shown online. A prompt hidden here is not
            // marked, and showPrompt marks it when the network returns.
            if (isPushPromptToBeShown && NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
                RunOnce.PushNotificationHomePrompt.setHasRun();
            } else if (isLocationPromptToBeShown && NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
                RunOnce.GeoLocationHomePrompt.setHasRun();
            }
            // The click handler reads MainActivity's current push flag at click time, not the flag
            // this method was called with.
            enableNotificationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isAdded() && getActivity() instanceof MainActivity) {
                        if (((MainActivity) getActivity()).isPushNotificationPromptToBeShown) {
                            enablePushNotifications(true);
                        } else {
                            // The prompt's measured height is captured on the first collapse so
                            // that later collapses use the same full height.
                            if (promptInitialHeight == 0)
                                promptInitialHeight = promptLayout.getMeasuredHeight();

                            // The prompt collapses before the permission dialog, so it is gone
                            // whether the user grants or denies.
                            collapseView(promptLayout, promptInitialHeight);

                            /*----------Required to run on marshmallow devices--------------*/
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                // No permission Engage user to grant access.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                        , MainActivity.REQUEST_ACCESS_FINE_LOCATION);
                            } else {
                                // Reached below Android M or when fine location is already
                                // granted; no dialog is needed there.
                                enableLocationServices(true);
                            }
                        }
                    }
                }
            });

            // Closing declines the prompt: push is turned off, or the location prompt collapses
            // and location is turned off.
            closePromptImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isAdded() && getActivity() instanceof MainActivity) {
                        if (((MainActivity) getActivity()).isPushNotificationPromptToBeShown) {
                            enablePushNotifications(false);
                        } else {
                            if (promptInitialHeight == 0)
                                promptInitialHeight = promptLayout.getMeasuredHeight();

                            collapseView(promptLayout, promptInitialHeight);
                            enableLocationServices(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the fine-location request is handled. An empty result array, as after a cancelled
     * dialog, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MainActivity.REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableLocationServices(true);

            } else {
                // No access to your precise location so disable any precise location services.
                enableLocationServices(false);
            }
        }
    }

    /**
     * Collapses the prompt to the height captured on first use, then passes the user's choice to
     * allowPushNotification.
     */
    private void enablePushNotifications(boolean status) {
        if (promptInitialHeight == 0)
            promptInitialHeight = promptLayout.getMeasuredHeight();

        collapseView(promptLayout, promptInitialHeight);
        allowPushNotification(status);
    }

    /**
     * Passes the choice straight to enableGeo; used by the prompt buttons and the permission
     * result.
     */
    private void enableLocationServices(boolean status) {
        enableGeo(status);
    }

    /**
     * AsyncTask to get scorecard data for the matches
     */
    private void getScoreBoard() {
        // A new task is built on every call, since an AsyncTask instance can be executed only
        // once.
        new ScoreGetAsyncTask().execute();


    }

    /**
     * Shows the startup network error title and message in an ErrorDialog on the current activity.
     */
    @Override
    public void networkErrorDialog() {
        final int titleResId = R.string.startup_network_error_title;
        final String message = getString(R.string.startup_network_error);
        ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
        errorDlg.setValues(titleResId, message);
        errorDlg.show();
    }

    private void futureGameStartTimer() {

    }


    /**
     * Callable from any thread: the refresh is posted to the UI thread, and nothing happens when
     * the fragment is detached or no adapter exists yet.
     */
    public void notifyAdapterInMainThread() {
        if (getActivity() != null && mScoreBoardPagerAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mScoreBoardPagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Merges polled games into the adapter's own list, which is edited in place. An incoming game
     * matches a card when both ids are non-empty and equal ignoring case. A match copies over the
     * seen flag, and any difference in state, period, period time, start time, or either team's
     * record or score replaces the card at its position. A game with no match is appended. Each
     * change pushes the list to the adapter. Does nothing for a null or empty response or before
     * the adapter exists.
     */
    public void manageScoreBoardData(ArrayList<Games> response) {
        if (response != null && response.size() > 0) {
            ArrayList<Games> currentGames = response;
            if (currentGames != null && mScoreBoardPagerAdapter != null) {
                ArrayList<Games> adapterGames = mScoreBoardPagerAdapter.getGames();
                if (adapterGames != null) {
                    for (int i = 0; i < currentGames.size(); i++) {
                        boolean isGameExist = false;
                        boolean isGameDataChanges = false;
                        boolean isGamePositionChanged = false;
                        for (int j = 0; j < adapterGames.size(); j++) {
                            // Example: a card with id "G12" matches an incoming game with id
                            // "g12"; a card with an empty id never matches and its incoming copy
                            // is appended as new.
                            if (!TextUtils.isEmpty(currentGames.get(i).getId()) && !TextUtils.isEmpty(adapterGames.get(j).getId()) && currentGames.get(i).getId().equalsIgnoreCase(adapterGames.get(j).getId())) {
                                isGameExist = true;
                                currentGames.get(i).setSeen(adapterGames.get(j).isSeen());
                                // When the state is unchanged and this is not the first incoming
                                // game, the seen flag just copied from the card is replaced by the
                                // first incoming game's flag.
                                if (!isEqual(currentGames.get(i).getGameState(), adapterGames.get(j).getGameState())) {
                                    isGameDataChanges = true;
                                } else
                                    if (i != 0) {
                                        currentGames.get(i).setSeen(currentGames.get(0).isSeen());
                                    }
                                if (!isEqual(currentGames.get(i).getPeriod(), adapterGames.get(j).getPeriod())) {
                                    isGameDataChanges = true;
                                }
                                if (!isEqual(currentGames.get(i).getPeriodTime(), adapterGames.get(j).getPeriodTime())) {
                                    isGameDataChanges = true;
                                }

                                if (!isEqual(currentGames.get(i).getStartTime(), adapterGames.get(j).getStartTime())) {
                                    isGameDataChanges = true;
                                }

                                // Team record and score are compared only when both the incoming
                                // game and the card have that team; a missing team on either side
                                // is never treated as a change.
                                if (currentGames.get(i).getHomeTeam() != null && adapterGames.get(j).getHomeTeam() != null) {
                                    if (!isEqual(currentGames.get(i).getHomeTeam().getWLRecord(), adapterGames.get(j).getHomeTeam().getWLRecord())) {
                                        isGameDataChanges = true;
                                    }

                                    if (!isEqual(currentGames.get(i).getHomeTeam().getScore(), adapterGames.get(j).getHomeTeam().getScore())) {
                                        isGameDataChanges = true;
                                    }
                                }

                                if (currentGames.get(i).getVisTeam() != null && adapterGames.get(j).getVisTeam() != null) {
                                    if (!isEqual(currentGames.get(i).getVisTeam().getScore(), adapterGames.get(j).getVisTeam().getScore())) {
                                        isGameDataChanges = true;
                                    }
                                    if (!isEqual(currentGames.get(i).getVisTeam().getWLRecord(), adapterGames.get(j).getVisTeam().getWLRecord())) {
                                        isGameDataChanges = true;
                                    }

                                }
                                // The updated game takes the old card's slot j, so cards do not
                                // move; e.g. an incoming home score of "14" against a card's "7"
                                // swaps card j for the new object.
                                if (isGameDataChanges) {
                                    adapterGames.remove(j);
                                    adapterGames.add(j, currentGames.get(i));
                                    if (isGamePositionChanged) {
                                        int revPos = adapterGames.size() - adapterGames.indexOf(currentGames.get(i)) - 1;
                                        scoreboardRecyclerView.scrollToPosition(revPos);
                                    }
                                    sortAndUpdateAdapter(mScoreBoardPagerAdapter, adapterGames);

                                }
                            }

                        }

                        // Unmatched games go to the end of the list, and the adapter is refreshed
                        // once for each one added.
                        if (!isGameExist) {
                            adapterGames.add(currentGames.get(i));
                            sortAndUpdateAdapter(mScoreBoardPagerAdapter, adapterGames);

                        }

                    }

                }
            }
        }
    }

    /**
     * Null and "" count as equal, an empty and a non-empty value differ, and otherwise case is
     * ignored: isEqual(null, "") is true, isEqual("Final", "FINAL") is true and isEqual("", "Q2")
     * is false.
     */
    private boolean isEqual(String s1, String s2) {
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return true;
        }
        if (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return false;
        }
        if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Passes the list to the adapter's updateScoreboard when the adapter exists; the parameter
     * shadows the field of the same name.
     */
    private void sortAndUpdateAdapter(HomePageScoreBoardRecyclerAdapter mScoreBoardPagerAdapter, ArrayList<Games> adapterGames) {
        if (mScoreBoardPagerAdapter != null)
            mScoreBoardPagerAdapter.updateScoreboard(adapterGames);
    }

    /**
     * @param sports the array list of selected sports objects
     * @return returns the comma separated list of selected sport ids
     */
    private String getCsvOfSelectedSports(ArrayList<Object> sports) {
        // Non-Categories entries such as the trailing "" tile are skipped. Example: ids 3 and 7
        // plus the tile give "3,7,", and the comma trim makes it "3,7". A list holding only the
        // tile gives an empty result.
        String ids = "";
        if (sports != null && sports.size() > 0) {
            for (int i = 0; i < sports.size(); i++)
                if (sports.get(i) instanceof Categories) {
                    ids += ((Categories) sports.get(i)).getCategoryId() + ",";
                }
            //remove last comma
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        } else {
            //TODO temp id set only if no sport selected
            ids += SportSelectionManager.STRING_ID.MENS_BASKETBALL.toString().toLowerCase() + "," + SportSelectionManager.STRING_ID.FOOTBALL.toString().toLowerCase();
        }
        return ids;
    }

    /**
     * @param sports the array list of selected sports objects
     * @return returns the comma separated list of selected sport category codes
     */
    private String getCsvOfSelectedCategoryCodes(ArrayList<Object> sports) {
        // Same walk as getCsvOfSelectedSports, but joins category codes; setData stores the result
        // under PREF_SELECTED_CATEGORY_CODE.
        String ids = "";
        if (sports != null && sports.size() > 0) {
            for (int i = 0; i < sports.size(); i++)
                if (sports.get(i) instanceof Categories) {
                    ids += ((Categories) sports.get(i)).getCategoryCode() + ",";
                }
            //remove last comma
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        } else {
            //TODO temp id set only if no sport selected
            ids += SportSelectionManager.STRING_ID.MENS_BASKETBALL.toString().toLowerCase() + "," + SportSelectionManager.STRING_ID.FOOTBALL.toString().toLowerCase();
        }
        return ids;
    }

    /**
     * Restarts the feed loader under the base class's loader id with this fragment as the
     * callbacks; any exception is logged, not thrown.
     */
    @Override
    protected void runloader() {
        try {
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }
    }

    /**
     * The home feed reads from the HomeFeedManager singleton.
     */
    @Override
    public FeedManager getFeedManager() {
        return HomeFeedManager.getInstance();
    }

    @Override
    protected int getFeedSortNumber1() {
        // Returns -1 as this feed's first sort number for the base class.
        return -1;
    }

    /**
     * The progress bar is shown only when the first page is loading, not for later pages.
     */
    @Override
    protected void feedLodingStarted() {
        if (getFeedManager().getCurrentPage() == 0 && mListView != null)
            showProgressBar(true);

    }

    /**
     * The null check on pinPostHeader keeps the header from being built and added twice. When
     * built, the pin-post section starts hidden and the page indicator is gone.
     */
    @Override
    protected void initializePinPostHeader() {
        if (pinPostHeader == null) {
            /**
             * Inflating the pinposts and score board pager layout
             */
            headerView = getActivity().getLayoutInflater().inflate(R.layout.news_homefeed_pinpost_scoreboard_layout, null);
            pinPostHeader = headerView.findViewById(R.id.headerPinPost);
            featuredPager = (ViewPager) headerView.findViewById(R.id.viewPager);
            icon_pager_indicator = (IconPageIndicator) headerView.findViewById(R.id.icon_pager_indicator);
            icon_pager_indicator.setVisibility(View.GONE);
            // A 16:9 pager: height is screen width * 9 / 16 in integer maths, e.g. 1080 * 9 / 16 =
            // 607 px.
            featuredPager.getLayoutParams().height = CoreApplication.getInstance().getScreenWidth() * 9 / 16;
            // With clipToPadding off, the equal left and right padding plus the page margin let
            // neighbouring pages show at the edges.
            featuredPager.setClipToPadding(false);

            featuredPager.setPageMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.feed_block_pinpost_horizontal_margin));
            // to apply edge spacing
            int leftEdgePadding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_block_horizontal_margin);
            int rightEdgePadding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_block_horizontal_margin);
            featuredPager.setPadding(leftEdgePadding, 0, rightEdgePadding, 0);

            pinPostHeader.setVisibility(View.GONE);
            // Headers are added only to a list that has none, with the prompt first so it sits
            // above the scoreboard header. The scoreboard header is added as not selectable.
            if (mListView.getHeaderViewsCount() == 0) {
                if (promptHeaderView != null)
                    mListView.addHeaderView(promptHeaderView);
                mListView.addHeaderView(headerView, null, false);
            }

            featuredPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Moving to a lower page logs "Left"; a higher page, or reselecting the same
                    // page, logs "Right".
                    if (lastFeaturedPage > position)
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Swipe Featured Content", "Left", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    else
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Swipe Featured Content", "Right", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    lastFeaturedPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is turned off while the pager is dragging or settling, so a
                    // sideways swipe does not start a refresh.
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ad container lives in the activity layout, so it is looked up here rather than in
        // onCreateView.
        adLayout = (LinearLayout) getActivity().findViewById(R.id.adActionBarParentLayout);
        // headerView was inflated in onCreateView, which runs before this callback.
        addSportsIcon = (ImageView) headerView.findViewById(R.id.add_sports_icon);
        bindAddMoreIconFunctionality();

        // The plus icon opens the sports filter for a result; onActivityResult reloads the strip
        // when it returns OK.
        addSportsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SportsFilterActivity.class);
                startActivityForResult(intent, REQUEST_EDIT_SPORTS);
                AnalyticsManager.Instance.trackGoogleEvent("Home", "Tap ( + ) Icon", "Plus", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            }
        });
    }

    /**
     * Uses the same test as setData. If any category with a non-null string id is selected, the
     * plus icon turns INVISIBLE (still taking its space) and the slider shows. Otherwise the
     * slider turns INVISIBLE and the plus icon shows.
     */
    private void bindAddMoreIconFunctionality() {
        addSportsIcon.setVisibility(View.VISIBLE);
        for (Categories category : sportCategories) {
            if (category.getStringId() != null && category.isSelected()) {
                addSportsIcon.setVisibility(View.INVISIBLE);
                lvItems.setVisibility(View.VISIBLE);
                return;
            }
        }

        lvItems.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an OK from the filter screen, the categories are fetched again and run through
        // setData. That rewrites the CSV preferences and invalidates the feed refresh, and then
        // the plus icon and slider visibility are re-evaluated.
        if (requestCode == REQUEST_EDIT_SPORTS && resultCode == Activity.RESULT_OK) {
            /** If the sports Edit, it needs to update the sports list here */
            sportOptions.clear();
            sportCategories.clear();
            sportCategories = SportSelectionManager.Instance.getSportsWithCategories();
            sportOptions.addAll(sportCategories);
            sportsSliderAdapter.setData(sportOptions);
            bindAddMoreIconFunctionality();


        }
        // On return with this request code, the audio stream is initialised with whether the
        // overlay permission is now granted.
        if (requestCode == 4280) {
            /*when you go back from permission screen, this will be called*/
            if (Settings.canDrawOverlays(getActivity())) {
                ListenLiveManager.getInstance().initializeAudioStream(true);
            } else {
                ListenLiveManager.getInstance().initializeAudioStream(false);
            }
        }
    }

    /**
     * v2 polling comes first; its response chains to v3 itself when both are needed. With neither
     * flag set, nothing is fetched.
     */
    protected void getCurrentGames() {

        if (isCurrentGameRequiredV2)

            getCurrentScoreBoardV2();
        else
            if (isCurrentGameRequiredV3)
                getCurrentScoreBoardV3(null);
    }

    /**
     * The task runs on the Timer's thread and posts each poll to the UI thread. Ticks are skipped
     * until the scoreboard has loaded and while the fragment is detached. The first run comes
     * after 1 s, and later runs follow the current interval, e.g. 5 gives a 5000 ms period.
     */
    protected void updateCurrentGameTimer() {
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isScoreboardLoaded && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentGames();
                        }
                    });
                }
            }
        };
        // A cancelled Timer cannot schedule again, so the old one is stopped and a new one made;
        // this also keeps two timers from polling at once.
        stopCurrentGameTimer();
        if (mCurrentGameUpdateTimer == null) {
            mCurrentGameUpdateTimer = new Timer();

        }
        mCurrentGameUpdateTimer.schedule(timerTask, 1000, CURRENT_GAME_REFRESH_INTERVAL * 1000);
    }

    /**
     * Cancel drops all scheduled ticks; nulling the field lets updateCurrentGameTimer build a
     * fresh Timer next time.
     */
    protected void stopCurrentGameTimer() {
        if (mCurrentGameUpdateTimer != null) {
            mCurrentGameUpdateTimer.cancel();
            mCurrentGameUpdateTimer = null;
        }
    }


    private void getCurrentScoreBoardV2() {

        // The listener ignores its arguments, so a failed v2 call changes no state and the next
        // tick tries again.
        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int opCode, String errorMsg) {

            }
        };

        Response.Listener<GameScoreList> respListener = new Response.Listener<GameScoreList>() {
            @Override
            public void onResponse(GameScoreList response) {
                // When v3 is also needed, the v2 data is handed on so one merged list reaches
                // manageTimerAndData; otherwise the v2 games go alone.
                if (response != null && response.getIsSuccess()) {
                    if (isCurrentGameRequiredV3) {
                        getCurrentScoreBoardV3(response.getData());
                    } else {
                        // A success without data passes null, which sets the no-game interval and
                        // leaves the cards untouched.
                        manageTimerAndData(response.getData() == null ? null : response.getData().getGames());
                    }

                } else {
                    int error = 12;
                    opListener.onOperationComplete(error, "Failed to get current scoreboard data");
                }
            }
        };

        ScoreBoardManager.Instance.getCurrentSportsScoreboard(opListener, respListener);

    }

    /**
     * Merges the v2 games passed in, if any, with the v3 games. If v3 returns no games list,
     * ScoreBoardManager turns the schedule's current game into one Games object. Responses that
     * arrive after the fragment is detached are dropped.
     */
    private void getCurrentScoreBoardV3(final Data v2_response) {
        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int opCode, String errorMsg) {

            }
        };

        Response.Listener<GameDataBaseV3> respListener = new Response.Listener<GameDataBaseV3>() {
            @Override
            public void onResponse(GameDataBaseV3 res) {
                if (res != null && res.isSuccess() && getActivity() != null) {
                    ArrayList<Games> games = new ArrayList<>();
                    if (v2_response != null && v2_response.getGames() != null)
                        games.addAll(v2_response.getGames());//adding v2score for current games

                    if (res != null && res.getData() != null) {
                        if (res.getData().getGames() != null && res.getData().getGames().size() > 0)
                            games.addAll(res.getData().getGames()); // adding v3 games
                        else games.add(ScoreBoardManager.Instance.convertScheduleCurrentGameToGameObj(res.getData()));
                    }
                    manageTimerAndData(games);
                } else {
                    int error = 12;
                    opListener.onOperationComplete(error, "Failed to get current scoreboard data");
                }
            }
        };

        ScoreBoardManager.Instance.getCurrentSportsScoreboardV3(opListener, respListener);
    }

    /**
     * The checkAppSession flag on the application makes this run once per process. The first time
     * ever (RunOnce), it sets an alarm seven days ahead and re-arms it each time the app goes to
     * the background; on later runs it cancels the alarm. Every call uses request code 0 with
     * FLAG_UPDATE_CURRENT, so each set replaces the pending alarm and cancel removes it.
     */
    private void checkAndInitWinBackNotification() {
        if (!CoreApplication.getInstance().checkAppSession) {
            CoreApplication.getInstance().checkAppSession = true;
            Intent notificationIntent = new Intent(getActivity(), WinBackNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            long futureInMillis = System.currentTimeMillis() + (WIN_BACK_NOTIFICATION_TIME_DURATION);

            final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            if (!RunOnce.WinBackLocalNotification.hasRun()) {
                RunOnce.WinBackLocalNotification.setHasRun();

                alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
                AppStatusUtil.get(getActivity()).addListener(new AppStatusUtil.Listener() {
                    @Override
                    public void onBecameForeground() {
                    }

                    @Override
                    public void onBecameBackground() {
                        // The time is recomputed when the app goes to the background, so the alarm
                        // fires seven days after the last time the app was left: leaving at time T
                        // gives T + 604,800,000 ms.
                        long futureInMillis = System.currentTimeMillis() + (WIN_BACK_NOTIFICATION_TIME_DURATION);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
                    }

                });
            } else {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * With at least one game the interval is 5 seconds, otherwise 60. Example: polling at 5 and
     * receiving an empty list switches to 60 and reschedules. The same interval leaves the timer
     * alone, so its next tick is not pushed back. The database write runs on its own thread, and
     * the merge runs on the caller's thread.
     */
    private void manageTimerAndData(final ArrayList<Games> games) {
        int refreshInterval;
        if (games != null && games.size() > 0)
            refreshInterval = TIME_LIMIT_HAVING_GAME;
        else
            refreshInterval = TIME_LIMIT_NOGAME;

        if (refreshInterval != CURRENT_GAME_REFRESH_INTERVAL) {
            CURRENT_GAME_REFRESH_INTERVAL = refreshInterval;
            updateCurrentGameTimer();
        }

        new Thread() {
            @Override
            public void run() {
                ScoreBoardManager.Instance.updateScoreToDb(games);
            }
        }.start();
        manageScoreBoardData(games);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Polling restarts on every start; the first tick comes after 1 s and is skipped until the
        // scoreboard has loaded.
        updateCurrentGameTimer();
        //Register receiver for audio intent callback
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));

    }

    /**
     * Polling stops and the audio receiver is unregistered when the fragment is no longer visible.
     * The ad views are cleared here and bound again in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopCurrentGameTimer();
        LocalBroadcastManager.getInstance(CoreApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        if (mFutureGameTimer != null) {
            mFutureGameTimer.cancel();
            mFutureGameTimer = null;
        }
        if (adLayout != null)
            adLayout.removeAllViews();

    }

    @Override
    public void onDestroy() {
        // The back-stack listener is registered on the activity's fragment manager, so it is
        // removed here before the fragment goes away.
        if (sportsDetailBackStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(sportsDetailBackStackListener);
            sportsDetailBackStackListener = null;
        }
        super.onDestroy();
    }

    /*Handles audio service broadcasts and refreshes the scoreboard cards
    * */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it is handled as a
            // non-play/pause event.
            final boolean playAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);
            // For anything but play/pause, the audio service is stopped and unbound when both its
            // intent and connection exist, with any error ignored. The stored service reference is
            // then cleared.
            if (!playAndPauseCase) {
                if(ListenLiveManager.getInstance().audioServiceIntent!=null && ListenLiveManager.getInstance().audioServiceConnection!=null) {
                    try {
                        CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                        CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                    }catch (Exception e){

                    }
                }if(CoreApplication.getInstance().getAudioService()!=null)
                CoreApplication.getInstance().setAudioService(null);

            }
            // Cards are redrawn after any audio broadcast, but only when at least one card exists.
            if (mScoreBoardPagerAdapter != null && mScoreBoardPagerAdapter.getGames().size() > 0) {
                mScoreBoardPagerAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // add ad to adLayout
        GlobalAdManager.INSTANCE.bindAd(16, getActivity(), adLayout, "home", null, null);
        futureGameStartTimer();
        // Redraws existing cards on return to the screen.
        if (mScoreBoardPagerAdapter != null)
            mScoreBoardPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getAdScreen() {
        // Fixed ad screen value handed to the base class.
        return 12;
    }

    @Override
    public void onNetworkConnected() {
        // Network return expands the prompt when one was built.
        showPrompt(true);
    }

    @Override
    public void onNetworkDisconnected() {
        showPrompt(false);
    }

    /**
     * Acts only when a prompt view exists and the activity still wants a push or location prompt.
     * On expand, the prompt not yet marked as shown is marked, with push checked first. Expand and
     * collapse both use the prompt's current measured height.
     */
    private void showPrompt(boolean isPromptShow) {
        if (promptLayout != null && (isAdded() || (getActivity() instanceof MainActivity))) {
            if ((((MainActivity) getActivity()).isPushNotificationPromptToBeShown) || ((MainActivity) getActivity()).isLocationServicesPromptToBeShown) {
                if (isPromptShow) {
                    if ((((MainActivity) getActivity()).isPushNotificationPromptToBeShown) && !RunOnce.PushNotificationHomePrompt.hasRun()) {
                        RunOnce.PushNotificationHomePrompt.setHasRun();
                    } else if (((MainActivity) getActivity()).isLocationServicesPromptToBeShown && !RunOnce.GeoLocationHomePrompt.hasRun()) {
                        RunOnce.GeoLocationHomePrompt.setHasRun();
                    }
                    expandView(promptLayout, promptLayout.getMeasuredHeight());
                } else {
                    collapseView(promptLayout, promptLayout.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Slider adapter whose items are the selected Categories plus one trailing String tile that
     * opens the sports filter.
     */
    private class SportsSliderAdapter extends BaseAdapter {
        private Context ctx;

        public SportsSliderAdapter(Context context) {
            this.ctx = context;
        }

        /**
         * Rebuilds the shared item list, so with three categories of which two are selected,
         * getCount becomes 3 (two icons and the edit tile). Every call also rewrites both CSV
         * preferences and invalidates the feed manager's refresh.
         */
        public void setData(ArrayList<Object> data) {
            selectedSportCategories.clear();
            Iterator iterator = data.iterator();
            while (iterator.hasNext()) {
                Object category = iterator.next();
                // Each element is cast to Categories, so data must hold only Categories; the
                // callers pass lists filled from SportSelectionManager.
                if (((Categories) category).getStringId() != null && ((Categories) category).isSelected()) {
                    selectedSportCategories.add(category);

                }

            }
            // The edit tile is appended on every call, so it is always last, even when no sport is
            // selected.
            selectedSportCategories.add("");
            notifyDataSetInvalidated();
            PreferencesManager.Instance.storeKeyValue(String.class, "Settings", PREF_SELECTED_CATEGORY_IDS, getCsvOfSelectedSports(selectedSportCategories));
            PreferencesManager.Instance.storeKeyValue(String.class, "Settings", PREF_SELECTED_CATEGORY_CODE, getCsvOfSelectedCategoryCodes(selectedSportCategories));
            mFeedManager.invalidateRefresh();
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is offered.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.sports_slider_card_view, null);
            }

            SportsIconsViewHolder vh = (SportsIconsViewHolder) v.getTag();
            if (vh == null) {
                vh = new SportsIconsViewHolder();
                vh.sportsIcon = (RoundedImageView) v.findViewById(R.id.sport_icon);
                vh.editSportsIcon = (ImageView) v.findViewById(R.id.edit_sports_icon);
                vh.parentLayout = v.findViewById(R.id.parentLayout);

                vh.sportsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both click targets pass the item at the position captured when the
                        // holder was built.
                        launchSportsDetail(selectedSportCategories.get(position));
                    }
                });

                vh.editSportsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchSportsDetail(selectedSportCategories.get(position));
                    }
                });

            }


            // A category shows its sport icon, and the trailing String shows the edit icon
            // instead.
            vh.sportsIcon.setVisibility((selectedSportCategories.get(position) instanceof Categories ? View.VISIBLE : View.GONE));
            vh.editSportsIcon.setVisibility((selectedSportCategories.get(position) instanceof String ? View.VISIBLE : View.GONE));


            // The icon is set only for a selected category, looked up by its string id.
            if (selectedSportCategories.get(position) instanceof Categories) {
                if (((Categories) selectedSportCategories.get(position)).isSelected())
                    vh.sportsIcon.setImageResource(SportSelectionManager.Instance.getSportIconResourceId(((Categories) selectedSportCategories.get(position)).getStringId(), getActivity()));
            }

            // Only the first item gets left padding and only the last gets right padding; with 3
            // items, position 0 is padded left and position 2 right.
            int leftSpacing = position == 0 ? getActivity().getResources().getDimensionPixelSize(R.dimen.feed_block_pinpost_horizontal_margin) : 0;
            int rightSpacing = position == selectedSportCategories.size() - 1 ? getActivity().getResources().getDimensionPixelSize(R.dimen.feed_block_horizontal_margin) : 0;
            vh.parentLayout.setPadding(leftSpacing, 0, rightSpacing, 0);


            return v;
        }

        /**
         * The edit tile opens the sports filter for a result. A category opens
         * SportsDetailsFragment on top of the container with a back-stack entry, hides the toolbar
         * logo and stops polling; the back-stack listener restarts polling and shows the logo once
         * the stack is empty again.
         */
        private void launchSportsDetail(Object bean) {
            if (bean instanceof String) {
                Intent intent = new Intent(getActivity(), SportsFilterActivity.class);
                startActivityForResult(intent, REQUEST_EDIT_SPORTS);
                AnalyticsManager.Instance.trackGoogleEvent("Home", "Tap ( \u2022\u2022\u2022 ) Icon", "Ellipse", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            } else {
                SportsDetailsFragment fragment = new SportsDetailsFragment();
                Bundle b = new Bundle();
                // The category travels to the detail screen as a serializable argument under
                // "data".
                b.putSerializable("data", (Categories) bean);
                fragment.setArguments(b);


                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();

                // Any previous listener is removed first, so repeated launches leave one listener
                // on the manager.
                if (sportsDetailBackStackListener != null) {
                    fragmentManager.removeOnBackStackChangedListener(sportsDetailBackStackListener);
                }
                sportsDetailBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (fragmentManager.getBackStackEntryCount() == 0) {
                            //restart the current game timer when coming back from sports detail
                            updateCurrentGameTimer();
                            if (getActivity() != null
                                    && getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showToolbarLogo(true);
                            }
                        }
                    }
                };
                fragmentManager.addOnBackStackChangedListener(sportsDetailBackStackListener);

                // The detail fragment is added, not swapped in, so this fragment stays in the
                // container beneath it until the stack is popped.
                trans.add(R.id.fragmentContainter, fragment);
                trans.addToBackStack(SportsDetailsFragment.TAG);
                AnalyticsManager.Instance.trackGoogleEvent("Home", "Tap Sport Icon", ((Categories) bean).getDisplayTitle(), ((Categories) bean).getDisplayTitle(), null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                try {
                    // Allowing state loss lets the commit go through after the activity has saved
                    // its state; an IllegalStateException here is dropped and no detail opens.
                    trans.commitAllowingStateLoss();
                } catch (IllegalStateException e){}

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showToolbarLogo(false);
                }

                //removing current game timer on moving to next screen
                stopCurrentGameTimer();

            }
        }

        @Override
        public int getCount() {
            // Count includes the trailing edit tile.
            return selectedSportCategories != null ? selectedSportCategories.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return selectedSportCategories != null ? selectedSportCategories.get(pos) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; positions, not ids, identify items.
            return 0;
        }

        private class SportsIconsViewHolder {
            public RoundedImageView sportsIcon;
            public ImageView editSportsIcon;
            public View parentLayout;
        }
    }

    /**
     * Runs the blocking score fetches off the main thread and touches no views; onPostExecute on
     * the UI thread then starts one poll.
     */
    private class ScoreGetAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Games> v2Scores;
            // Each source is fetched only if the stats helper reports it as supported; an
            // unsupported source counts as no data.
            if (CoreApplication.getInstance().getCollegeStatsHelper().isV2ScoreSupported()) {
                v2Scores = ScoreBoardManager.Instance.getScoreBoard();
            } else {
                v2Scores = null;
            }
            ArrayList<Games> V3Scores;
            if (CoreApplication.getInstance().getCollegeStatsHelper().isV3ScoreSupported()) {
                V3Scores = ScoreBoardManager.Instance.getFootballScores();

            } else {
                V3Scores = null;
            }

            ArrayList<Games> dataList = new ArrayList<>();
            // Each flag is set only when its source returned games, so an empty source is not
            // polled later.
            if (v2Scores != null && v2Scores.size() > 0) {
                dataList.addAll(v2Scores);
                isCurrentGameRequiredV2 = true;
            } else
                isCurrentGameRequiredV2 = false;
            if (V3Scores != null && V3Scores.size() > 0) {
                dataList.addAll(V3Scores);
                isCurrentGameRequiredV3 = true;
            } else
                isCurrentGameRequiredV3 = false;
            // Both sources are merged into one list before sorting, so v2 and v3 cards interleave
            // in the order sortScorecard returns.
            dataList = ScoreBoardManager.Instance.sortScorecard(dataList);

            ArrayList<Games> games = null;
            // Reads the current cards, if any, to copy their seen flags onto the fresh data.
            if (mScoreBoardPagerAdapter != null)
                games = mScoreBoardPagerAdapter.getGames();

            //In case seen status is true for some cards, keeping it
            if (games != null) {
                for (int i = 0; i < games.size(); i++) {
                    // Only cards in the CURRENT state keep their seen flag, matched to new games
                    // by non-empty id ignoring case; finished or future cards start with the flag
                    // the fresh data carries.
                    if (ScoreBoardManager.GameStatus.CURRENT.getValue().equals(games.get(i).getGameState())) {
                        for (int j = 0; j < dataList.size(); j++) {
                            if (!TextUtils.isEmpty(dataList.get(j).getId()) && !TextUtils.isEmpty(games.get(i).getId()) && dataList.get(j).getId().equalsIgnoreCase(games.get(i).getId())) {
                                dataList.get(j).setSeen(games.get(i).isSeen());
                            }
                        }
                    }
                }
            }

            // The default card index is computed from the sorted list and stored for the loader to
            // scroll to.
            PreferencesManager.Instance.storeKeyValue(Integer.class, "Settings", PREF_SELECTED_INDEX, ScoreBoardManager.Instance.getDefaultIndex(dataList));
            //updating database with this game always
            ScoreBoardManager.Instance.saveScoreToDb(dataList);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Polls current games once right after the save; the timer handles later polls.
            getCurrentGames();
        }
    }
}
