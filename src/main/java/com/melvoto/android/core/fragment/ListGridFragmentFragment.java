/*
 * Shows a feed as a scrolling list of blocks. A cursor loader reads rows from the feed content
 * provider, and onLoadFinished passes them to a JSON-aware CursorAdapter that inflates and binds
 * one view per row. The JSON in each row is also parsed into FeedBlockData models on a background
 * task, and the adapter falls back to parsing per row until that finishes. Local broadcasts from
 * the feed and ad managers drive the progress state, the pull-to-refresh spinner and the timed
 * refresh messages. Scroll callbacks request the next page and measure which ads and blocks are
 * visible for impression reporting. Taps and buttons lead to web views, a video player, gallery
 * screens, social actions or a login flow that resumes the action afterwards.
 */
package com.melvoto.android.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdHelper;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.FeedManager.FeedContentType;
import com.melvoto.android.core.bll.FeedManager.FeedGroupType;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.TwitterCallback;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ads.Ad;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataExResponse;
import com.melvoto.android.core.sal.model1.ModelService;
import com.melvoto.android.core.sal.segments.SegmentInfo;
import com.melvoto.android.core.ui.FeedBlockLayout;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Renders the feed information as a list.
 */
public abstract class ListGridFragmentFragment extends FacebookBaseFragment implements
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {
    /**
     * Delay in milliseconds for the nudge message that onResume posts when the list already holds
     * rows, so a resumed list with content is not nudged at once.
     */
    private static final long RESUME_NUDGE_DELAY = 3000; // 3 seconds
    /**
     * onScroll reads this through getEdgeScrollThreshold. Example: with 40 items, first visible 30
     * and 6 visible, 30 + 6 = 36 is at least 40 - 5 = 35, so the next page is requested. Lists of
     * 5 or fewer items never page.
     */
    private static final int EDGE_SCROLL_THRESHOLD = 5; // number of items from the list edge to let the user scroll to trigger a new page download.

    /**
     * Handles two message codes: 0 nudges the feed manager and 1 asks it to refresh the feed info.
     * onResume and FeedReceiver post these messages, and onPause removes both codes.
     */
    protected RefreshHandler mRefreshHandler;
    /**
     * Supplied by the subclass through getFeedManager() in onCreate. It is activated in onResume
     * and deactivated in onPause.
     */
    protected FeedManager mFeedManager;
    /**
     * Created once in onCreate. It is registered with the local broadcast manager in onResume and
     * unregistered in onPause.
     */
    private FeedReceiver mFeedReceiver;
    /**
     * Built once in onCreate by getListAdapter() with no cursor. Cursors come only from
     * onLoadFinished and onLoaderReset through changeCursor.
     */
    protected CursorAdapter mAdapter;
    protected ListView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the feed_item_id of each row, indexed by cursor position. It is rebuilt on every load,
     * and an entry stays 0 when the projection has no feed_item_id column.
     */
    protected int[]                 mIDArr;
    /**
     * Parsed models in cursor order, set only by the background task in updateListWithNewData. It
     * is null between a new load and the end of parsing, and instantiateModel then parses each
     * bound row itself.
     */
    protected FeedBlockData[]       mData;
    /**
     * Raised by instantiateModel when it must parse a row itself because mData is null, and
     * lowered when the background parse posts its result.
     */
    protected boolean               mUpdating;
    /**
     * Host activity callbacks, or null when the activity does not implement IListGridHost or after
     * onDetach. Every use checks for null.
     */
    private IListGridHost           mListGridHost;
    /**
     * Last state from onScrollStateChanged. onScroll only pages while this is not idle.
     */
    private int                     mScrollState;
    private boolean                 mNewContent;
    /**
     * True only while the feed manager reports Loading after an updating broadcast. It hides the
     * refresh menu item, shows the activity progress indicator and holds back the auto refresh
     * rescheduling.
     */
    private boolean                 mFeedUpdating;
    /**
     * Filled in onAttach from a TwitterCallback host when supportTwitter() is true. It is used as
     * the prefix that marks a callback URI and is passed on to the social calls.
     */
    private String mTwitterCallbackUrl;
    private String mInstagramCallbackUrl;
    /**
     * Holds the block that like() chose, stored next to the pending login and like operations set
     * on the base fragment.
     */
    private FeedBlockData mPendingData;
    /**
     * Delays the recording of content impressions. startViewedHandler fills it, and it clears all
     * pending messages on each call.
     */
    private ContentBlockViewedHandler mViewedHandler;
    private final int CONTENT_BLOCK_RECORD_MSG_CODE = 1;
    /**
     * Intent that arrived while the fragment was detached. onAttach reads its extras in place of
     * the arguments and then clears it, so it is used once.
     */
    protected Intent                newIntent = null;

    /**
     * Exists only when native ads are enabled in the config, as set up in onCreate. The ad
     * rotation calls in manipulateAds and clearOutAds depend on it.
     */
    private AdHelper mAdHelper;
    /**
     * Maps the database _id of each native-ad row to the Ad chosen for it by assignAds.
     * bindAdImage looks up ads here by row id.
     */
    private SparseArray<Ad> mAdMap;
    /**
     * Maps ad id to the time in milliseconds when the ad was first seen visible. It is null when
     * no ad is being timed, and reportAd uses these times to compute display duration.
     */
    private SparseArray<Long> mActiveAdsMap;
    /**
     * Offset added to the ad index in assignAds so that each assignment shifts which ads fill the
     * slots. It goes up once per assignment and down once per pause, never below zero.
     */
    private int mAdRotation = 0;
    /**
     * networkErrorDialog shows its dialog only while this is false, and sets it to true when it
     * does.
     */
    private boolean isShowingerrorDlg = false;
    /**
     * True only during the launchFeedBlockDestination call made from a deep link. That call then
     * skips its own tap event, because launchDeepLink records a tap event tagged as a push
     * notification.
     */
    private boolean mDeepLinkLaunch = false;
    /**
     * Tag passed to Logger by most calls in this class.
     */
    protected String mLogTag = "FEED_LIST";
    /**
     * Read only to add the user's push preference to the analytics events for taps, video plays
     * and galleries.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

    /**
     * Receives the delayed messages posted by startViewedHandler. Each message carries the
     * ViewHolder of a block that stayed visible, and the handler records one impression for it
     * through two analytics calls.
     */
    private class ContentBlockViewedHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ViewHolder vh = (ViewHolder) msg.obj;
            AnalyticsEvent analyticsEvent;

            // The event depends first on the model type, then on the loader. Ads give
            // AD_FEED_SHOW, the news feed loader gives VIEW_NEWS_CONTENT, and any other loader
            // gives VIEW_SOCIAL_CONTENT.
            if (vh.modelType == ModelType.Ad){
                analyticsEvent = AnalyticsEvent.AD_FEED_SHOW;
            } else if (getLoaderId() == StatsBaseFragment.LoaderID.NewsFeed.getValue()) {
                analyticsEvent = AnalyticsEvent.VIEW_NEWS_CONTENT;
            } else {
                analyticsEvent = AnalyticsEvent.VIEW_SOCIAL_CONTENT;
            }

            if (vh != null) {
                switch (msg.what) {
                case CONTENT_BLOCK_RECORD_MSG_CODE:
                    // Ads send only their id. Content sends an action of VIEW, its id, its title,
                    // a combined title and subtitle label, and its source.
                    Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                    if (vh.modelType == ModelType.Ad){
                        map.put(AnalyticsEventProperty.adid, String.valueOf(vh.model.getId()));
                    } else {

                        String content = generateLabel(vh);
                        map.put(AnalyticsEventProperty.action, "VIEW");
                        map.put(AnalyticsEventProperty.feedid, String.valueOf(vh.model.getId()));
                        map.put(AnalyticsEventProperty.itemName, String.valueOf(vh.model.getTitle()));
                        map.put(AnalyticsEventProperty.msg, content);
                        map.put(AnalyticsEventProperty.source, String.valueOf(vh.model.source));
                    }

                    //lets record it
                    AnalyticsManager.Instance.recordEvent(analyticsEvent, map);

                    Logger.i("Record block with id: " + vh.model.getId() + ", "
                            + vh.model.getSubtitle() + " as viewed.");
                    Logger.i("analyticsEvent type: " + analyticsEvent.name() + " source: " + vh.model.source);

                    // The second tracking call is wrapped so that its failure is only logged. Its
                    // action text tests for the social feed loader, so a loader that is neither
                    // news nor social gets VIEW_SOCIAL_CONTENT above but "Content Impression"
                    // here.
                    try {
                        String category;
                        if (vh.modelType == ModelType.Ad){
                            category = "Ads";
                        } else {
                            category = "Content";
                        }
                        String action = (vh.modelType == ModelType.Ad) ? "Ad Impression" : (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue() ? "Social Content Impression" : "Content Impression");
                        String label = String.valueOf(vh.model.getId());
                        long value = 0;
                        int hitCount = 1;
                        String source = "0";
                        AnalyticsManager.Instance.trackGoogleEventWithValue(category, action,
                                label, value, hitCount, source, true);

                    } catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }

                    break;
                default:
                    // do nothing
                    break;
                }
                // Reached only for a non-null holder, after any recording is done.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Posted by scheduleImmediateNudge, scheduleDelayedNudge and scheduleAutoRefresh, and handled
     * on the thread that created it in onCreate.
     */
    public class RefreshHandler extends Handler {

        protected RefreshHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // perform a background refresh to check if the server contains
                // any new content.
                mFeedManager.refreshFeedInfo();
                break;
            // Code 0 and any code other than 1 nudge the feed manager.
            case 0:
            default:
                mFeedManager.nudgeRefresh();
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Actions from the ad manager only rotate or refresh the ads. Feed actions first update the
     * state flags, then refresh the progress indicator and the menu, and then reschedule the auto
     * refresh.
     */
    private class FeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AdManager.ROTATE_IN_FEED_AD.equals(action)){
                onRotateInFeedAd();
            } else if (AdManager.ADS_UPDATED.equals(action)){
                onAdsUpdated();
            } else {
                // The order of these checks does not matter because each action string matches at
                // most one branch. Unknown actions still reach the menu and reschedule steps
                // below.
                if (FeedManager.FEED_ACTION_NEWCONTENT.equals(action)) {
                    onNewFeedContent();
                } else if (FeedManager.FEED_ACTION_UPDATE_ERROR.equals(action)) {
                    onFeedUpdateError();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND.equals(action)) {
                    onBackgroundFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL.equals(action)) {
                    onManualFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE.equals(action)) {
                    onInvalidateFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE.equals(action)) {
                    onPageFeedUpdateComplete();
                } else if (FeedManager.FEED_ACTION_UPDATING.equals(action)) {
                    onFeedUpdating();
                } else if (FeedManager.FEED_ACTION_SEGMENT_SUSCRIBED.equals(action)) {
                    onSegmentSuscribed();
                } else if (FeedManager.FEED_ACTION_SEGMENT_UNSUSCRIBED.equals(action)) {
                    onSegmentUnsuscribed();
                }

                // The activity can be null if a broadcast arrives while the fragment is detached,
                // so the progress and menu updates are skipped then.
                FragmentActivity act = getActivity();
                if (act != null) {
                    act.setProgressBarIndeterminateVisibility(mFeedUpdating);
                    act.supportInvalidateOptionsMenu();
                }

                // Once no update is running, the auto refresh timer starts again from now. The
                // swipe spinner started in onRefresh also stops here.
                if (!mFeedUpdating) {
                    scheduleAutoRefresh();
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The order matters. The feed manager must exist before initialize(), and the adapter and
     * handlers must exist before onCreateView and onResume use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedManager = getFeedManager();
        mFeedManager.initialize();
        mAdapter = getListAdapter();
        setHasOptionsMenu(true);

        mFeedReceiver = new FeedReceiver();
        mRefreshHandler = new RefreshHandler();

        // 501: in-feed ads
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)){
            mAdHelper = new AdHelper();
            mAdHelper.init();
            mAdMap = new SparseArray<Ad>();
        }

        mViewedHandler = new ContentBlockViewedHandler();
    }

    /**
     * Reads the host activity's intent before super.onAttach. IListGridHost is optional and only
     * logged when missing. TwitterCallback and InstagramCallback are required when the subclass
     * enables that support, and their absence throws IllegalArgumentException.
     */
    @Override
    public void onAttach(Activity activity) {
        final Intent intent = activity.getIntent();
        Logger.d(mLogTag, String.format("onAttach Intent: %s", StringHelper.intentToString(intent)));

        try {
            mListGridHost = (IListGridHost) activity;
        } catch (final ClassCastException e) {
            Logger.d(mLogTag,
                    "Hosting activity should implement IListGridHost to return the list's callbacks.");
        }

        if (supportTwitter()) {
            try {
                mTwitterCallbackUrl = ((TwitterCallback) activity).getTwitterCallbackUrl();
                // A launch URI is handed to the social manager only when it starts with the
                // callback URL just read.
                if (intent != null && intent.getData() != null) {
                    processTwitterCallback(intent.getData());
                }
            } catch (final ClassCastException e) {
                throw new IllegalArgumentException(
                        "Host Activity must implement TwitterCallbackUrl to use the ListGridFragment");
            }
        }
        if (supportInstagram()) {
            try {
                mInstagramCallbackUrl = ((InstagramCallback) activity).getInstagramCallbackUrl();
                if (intent != null && intent.getData() != null) {
                    processInstagramCallback(intent.getData());
                }
            } catch (final ClassCastException e) {
                throw new IllegalArgumentException(
                        "Host Activity must implement InstagramCallbackUrl to use the ListGridFragment");
            }
        }

        // An intent from onActivityNewIntent takes priority over the fragment arguments, and it is
        // cleared after one use.
        if (newIntent == null) {
            handleDeepLinks(getArguments());
        } else {
            handleDeepLinks(newIntent.getExtras());
            newIntent = null;
        }

        // Resumes an action that was put off for login once the app returns with a logged-in
        // state.
        processIntentData(intent);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Dropping the host reference makes the later host calls in computeScroll,
        // notifyEmptyAreaClicked and alwaysShowTapBar do nothing.
        mListGridHost = null;
        super.onDetach();
    }

    /**
     * Needs mListView, so onCreateView must already have run. Receivers are registered before the
     * nudge so that the broadcasts it causes are caught.
     */
    @Override
    public void onResume() {
        mFeedManager.activate();

        registerReceivers();

        // Nudge after a delay when the list already has content, otherwise right away.
        if (mListView.getCount() > 0) {
            scheduleDelayedNudge();
        } else {
            scheduleImmediateNudge();
        }

        // Replaces any pending auto refresh message, so a resume restarts the interval instead of
        // adding a second timer.
        scheduleAutoRefresh();

        // Native ads are registered only under the same config flag that created mAdHelper in
        // onCreate.
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
            registerForNativeAds();
        }

        super.onResume();
    }

    /**
     * Undoes onResume. Both refresh codes are removed so that no refresh runs while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        mFeedManager.deActivate();

        unregisterReceivers();
        cancelDelayedRefresh();

        // Reports the ads still being timed, clears the row-to-ad map and steps the rotation
        // offset back by one.
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && mAdHelper != null){
            mAdHelper.unregisterFromAds();
            clearOutAds();
            if (mAdRotation > 0){
                --mAdRotation;
            }
        }

        super.onPause();
    }

    /**
     * When the fragment is attached, the deep link runs at once. Otherwise the intent is kept for
     * onAttach.
     */
    @Override
    public void onActivityNewIntent(Intent intent) {
        Logger.d("DEEP_LINK", "on ListGrid new intent.");
        if (isAdded()) {
            handleDeepLinks(intent.getExtras());
        } else {
            // fragment is detached and will check intent during next attach event
            newIntent = intent;
        }
    }

    /**
     * Expects the layout from getFragmentLayout() to contain android.R.id.list and
     * R.id.swipeRefreshNews. The list is wired to this fragment for scroll and click events before
     * the loader starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View rootView = inflater.inflate(getFragmentLayout(), container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshNews);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            // forceRefresh reports whether a load will start. If it will not, the
                            // spinner is stopped at once. If it will, FeedReceiver stops the
                            // spinner when the update finishes.
                            boolean willLoad = mFeedManager.forceRefresh();
                            if (!willLoad) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });

        // Subclass hook called before the adapter is attached to the list.
        initializePinPostHeader();

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setSmoothScrollbarEnabled(true);
        mListView.setAnimationCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(this);

        // Started last so that the first onLoadFinished finds the adapter already attached to the
        // list.
        runloader();

        return rootView;

    }

    protected void initializePinPostHeader() {
        
    }

    /**
     * Uses the activity's loader manager with the subclass loader id. initLoader reuses a loader
     * that already exists with that id and sends its data again.
     */
    protected void runloader() {
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);       
    }



    /**
     * Also compared with StatsBaseFragment.LoaderID values to choose news or social analytics
     * names.
     */
    public abstract int getLoaderId();

    /**
     * Called in onCreate and again when building selection arguments and hiding segments.
     */
    public abstract FeedManager getFeedManager();

    /**
     * Rebuilt whenever FeedReceiver calls supportInvalidateOptionsMenu. The refresh item is
     * removed while a feed update is running.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragment_main, menu);

        if (mFeedUpdating) {
            menu.removeItem(R.id.action_refresh);
        } else if (mNewContent) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Returns true only for the refresh item, and the result of forceRefresh is ignored here.
        if (item.getItemId() == R.id.action_refresh) {
            mFeedManager.forceRefresh();
            ret = true;
        }

        return ret;
    }
    /**
     * Cancels every pending impression and then schedules one message per block. The delay is 2
     * seconds for a single block and 3 seconds for more, so four blocks give four messages at 3000
     * ms. Another idle scroll before then cancels them.
     */
    public void startViewedHandler(ArrayList<ViewHolder> blocks){
        int delaySeconds = 2;
        Message msg = new Message();
        mViewedHandler.removeCallbacksAndMessages(null);

        if (blocks.size() > 1){
            delaySeconds = 3;
        }

        for (ViewHolder v : blocks){
            msg = new Message();
            msg.what = CONTENT_BLOCK_RECORD_MSG_CODE;
            msg.obj = v;

            Logger.d(v.model.getId() + String.format(") Content block will be counted in %d seconds. Title:", delaySeconds) + v.model.getSubtitle());
            mViewedHandler.sendMessageDelayed(msg, delaySeconds * 1000);
        }
    }

    /**
     * The holder comes from the view tag that bindView sets last. Analytics are recorded first
     * when enabled, and then the tap is routed by model type. Other model types are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long idFromClick) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            

            // Lets record item click event
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                // An id of 0 is used when the holder has no model.
                int feedID = (holder.model == null) ? 0 : holder.model.getId();
                String event;

                if (holder.modelType == ModelType.Ad) {
                    event = AnalyticsEvent.AD_CLICK.toString();
                } else {

                    // Any loader other than the news feed is reported as social content.
                    event = (getLoaderId() == StatsBaseFragment.LoaderID.NewsFeed.getValue()) ? AnalyticsEvent.VIEW_NEWS_CONTENT
                            .toString() : AnalyticsEvent.VIEW_SOCIAL_CONTENT.toString();
                }

                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();

                if (holder.modelType == ModelType.Ad) {
                    map.put(AnalyticsEventProperty.adid, String.valueOf(feedID));
                } else {
                    final String label = generateLabel(holder);

                    map.put(AnalyticsEventProperty.feedid, String.valueOf(feedID));
                    map.put(AnalyticsEventProperty.action, "CLICK");
                    map.put(AnalyticsEventProperty.itemName,
                            String.valueOf(holder.model.getTitle()));
                    map.put(AnalyticsEventProperty.msg, String.valueOf(holder.model.getSubtitle()));
                    map.put(AnalyticsEventProperty.source, String.valueOf(holder.model.source));
                }

                // Only one analytics call is made for a click, unlike the two calls made for an
                // impression.
                AnalyticsManager.Instance.recordFlurryAnalytics(event, map);

            }

            switch (holder.getModelType()) {
            case ContentBlock:
            	onContentBlockClicked(holder);
                break;
            case Gallery:
                // launch some image viewer
                onGalleryClicked(holder, 0);
                break;
            case NativeAd:
                onNativeAdClicked(holder);
                break;
            default:
                // do nothing
                break;
            }

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        return createLoader(loaderId, args);
    }

    /**
     * A null cursor is only logged. Otherwise the old models and ids are dropped so that binding
     * falls back to per-row parsing until the new background parse ends. Ads are assigned, the
     * JSON and ids are gathered by position, and the cursor is swapped.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null) {

            Logger.d(mLogTag, "Error - cursor is null. Please check the SQL Query." );

        } else {

            Logger.d(mLogTag, String.format(
                    "New content has finished loading. Current item count:%d, New item count: %d",
                    (mAdapter.getCursor() == null) ? 0 : mAdapter.getCursor().getCount(),
                    cursor == null ? 0 : cursor.getCount()));

            mData = null;

            mIDArr = null;

            // assignAds walks the cursor itself, so the row scan below starts again with
            // moveToFirst.
            if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)){
                assignAds(cursor);
            }

            String[] json = null;

            // An empty cursor leaves json null, so the background parse yields a null mData.
            if (cursor.moveToFirst()) {
                json = new String[cursor.getCount()];

                mIDArr = new int[cursor.getCount()];

                do {
                    json[cursor.getPosition()] = cursor.getString(cursor
                            .getColumnIndex("json"));

                    if (cursor.getColumnIndex("feed_item_id") != -1) {
                        mIDArr[cursor.getPosition()] = cursor.getInt(cursor
                                .getColumnIndex("feed_item_id"));
                    }
                } while (cursor.moveToNext());

                // Puts the cursor back on the first row so that getModelType and getFeedGroupType
                // read that row's columns. The values from the first row apply to the whole batch.
                cursor.moveToFirst();
            }

            updateListWithNewData(getModelType(cursor), getFeedGroupType(cursor), json);
        }

        // CursorAdapter.changeCursor closes the previous cursor, so no earlier cursor may be used
        // after this line.
        mAdapter.changeCursor(cursor);
    }

    /**
     * Parses the json rows into models in the background and hands the result to listDataUpdated.
     * @param modelType - the model type
     * @param feedGroupType - the feed group type
     * @param json - the json array data
     */
    protected void updateListWithNewData(final ModelType modelType, final FeedGroupType feedGroupType, final String[] json) {
        // Runs on an AsyncTask. A row that fails the subclass parser with JsonSyntaxException is
        // parsed again with the date-aware Gson, and a second failure leaves that slot null. A
        // null or empty array gives a null result.
        new AsyncTask<Integer, Integer, FeedBlockData[]>() {

            @Override
            protected FeedBlockData[] doInBackground(Integer... params) {
                FeedBlockData[] dataArray = null;
                if (json != null && json.length != 0) {
                    dataArray = new FeedBlockData[json.length];
                    for (int i = 0; i < json.length; i++) {
                        try {
                            dataArray[i] = createModelFromJson(modelType, feedGroupType, json[i]);
                        } catch (JsonSyntaxException jse) {
                            Logger.logException(mLogTag, jse);
                            dataArray[i] = createModelFromJson(json[i]);
                        }
                    }
                }
                return dataArray;
            }

            @Override
            protected void onPostExecute(FeedBlockData[] result) {

                // mData is replaced on the main thread. No notifyDataSetChanged follows, so rows
                // already bound keep the models parsed for each row until they are bound again.
                mData = result;
                // notify subclasses
                listDataUpdated(mData);

                mUpdating = false;
            }
        }.execute(0);
    }

    /**
     * Subclass hook that receives the freshly parsed models once parsing ends. The array can be
     * null.
     */
    protected void listDataUpdated(FeedBlockData[] mData){

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list no longer reads from a loader that has been
        // reset.
        mAdapter.changeCursor(null);
    }

    /**
     * When scrolling stops, an ad pass runs first and then a content pass. The content pass runs
     * only when analytics are enabled.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;

        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

            if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
                manipulateAds(false);
            }

            // 1010: analytics
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                manipulateAds(true);
            }
        }
    }

    /**
     * computeScroll reports the direction and also tells the host how far the list moved.
     */
    @Override
    public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        final boolean scrollingDown = computeScroll(listView);

        //trigger the paging mechanism.
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollingDown) {
            final int edgeScrollThreshold = getEdgeScrollThreshold();
            // Pages only while the manager is idle, the threshold is positive and the list has
            // more items than the threshold. This keeps a short list, or a load still running,
            // from starting another page.
            if (mFeedManager.getStatus() == LoadStatus.Idle && edgeScrollThreshold > 0
                    && totalItemCount > edgeScrollThreshold
                    && (firstVisibleItem + visibleItemCount) >= totalItemCount
                            - edgeScrollThreshold) {
                mFeedManager.nextPage();
            }
        }

    }

    /**
     * Gets the layout used to render the Feed List.
     * 
     * @return The layout id.
     */
    protected int getFragmentLayout() {
        // Default layout. A subclass that overrides this must keep the list and swipe-refresh ids
        // that onCreateView looks up.
        return R.layout.fragment_listgridfragment;
    }

    protected void registerForNativeAds() {
        if (mAdHelper != null) {
            // Registers for in-feed ads at the destination that the subclass gives.
            mAdHelper.registerForAds(getAdDestination(), AdPosition.InFeed);
        }
    }

    /**
     * Gets a flag indicating if the feed list fragment supports Twitter.
     * 
     * @return true if twitter is supported; otherwise, false.
     */
    protected boolean supportTwitter() {
        // When a subclass returns true, the host activity must implement TwitterCallback or
        // onAttach throws.
        return false;
    }

    /**
     * Gets a flag indicating if the feed list fragment supports Instagram.
     * 
     * @return true if Instagram is supported; otherwise, false.
     */
    protected boolean supportInstagram() {
        // When a subclass returns true, the host activity must implement InstagramCallback or
        // onAttach throws.
        return false;
    }

    /**
     * some feed list screens don't need to calculate/report analytics when list is scrolling.
     * Instead, they might want to find out when a list item is actually visible and take some action based on that.
     */
    protected boolean shouldReportAnalyticsOnScrollingStop(){
        // With the default of true, manipulateAds sends the visible blocks to startViewedHandler
        // and never reaches its ad-timing branch.
        return true;
    }

    protected CursorAdapter getListAdapter() {
        // Starts with no cursor, which the loader supplies later.
        return new TeamInfoJsonCursorAdapter(getActivity(), null, 0);
    }

    protected String getContentBlockTargetTitle(){
        // A null title leaves the web view title as "Article" in launchFeedBlockDestination.
        return null;
    }

    protected String getAdvertisementTargetTitle(){
        // getString needs an attached fragment, so an empty string is used when the fragment is
        // detached.
        return isAdded() ? getString(R.string.Advertisement) : "";
    }

    protected void notifyEmptyAreaClicked() {
        if (mListGridHost != null) {
            mListGridHost.onEmptyContentClicked();
        }
    }

    protected void alwaysShowTapBar() {
        if (mListGridHost != null) {
            mListGridHost.showTabbar();
        }
    }

    protected void onRotateInFeedAd(){
        rotateAds();
    }

    protected void onAdsUpdated(){
        Logger.d(mLogTag, "Received ads updated event...");
        // Ads are reassigned only when none are mapped yet, so a later ad update does not shuffle
        // ads already shown.
        if ( mAdMap == null || mAdMap.size() == 0){
            rotateAds();
        }
    }

    protected void onNewFeedContent() {
        mFeedUpdating = false;
        // New content reported by the manager leads straight to an automatic refresh.
        mFeedManager.autoRefresh();
    }

    protected void onFeedUpdateError() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onBackgroundFeedUpdateComplete() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onManualFeedUpdateComplete() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onInvalidateFeedUpdateComplete() {
        mFeedUpdating = false;
        mNewContent = false;
    }

    protected void onPageFeedUpdateComplete() {
        // A finished page load leaves mNewContent unchanged, unlike the other finish handlers.
        mFeedUpdating = false;
    }

    protected void onFeedUpdating() {
        // The progress flag follows the manager's current status, not the broadcast alone.
        if (mFeedManager.getStatus() == LoadStatus.Loading) {
            mFeedUpdating = true;
        } else {
            mFeedUpdating = false;
        }
    }

    protected void onSegmentUnsuscribed() {
    }

    protected void onSegmentSuscribed() {
    }

    protected int getFeedItemId(Cursor cursor) {
        // Requires a feed_item_id column, because getColumnIndex returns -1 when the column is
        // missing.
        return cursor.getInt(cursor.getColumnIndex("feed_item_id"));
    }

    /**
     * Reads the current row. A null or empty cursor, or a missing model_def_id column, gives
     * Unknown.
     */
    protected ModelType getModelType(Cursor cursor) {
        int colIndex = (cursor == null || cursor.getCount() == 0) ? -1 : cursor.getColumnIndex("model_def_id");
        return (colIndex == -1) ? ModelType.Unknown : ModelType.fromInt(cursor.getInt(colIndex));
    }

    protected FeedGroupType getFeedGroupType(Cursor cursor) {
        // The default projection has no group_type column, so this returns None unless a subclass
        // adds that column.
        int colIndex = (cursor == null || cursor.getCount() == 0) ? -1 : cursor.getColumnIndex("group_type");
        return (colIndex == -1) ? FeedGroupType.None : FeedGroupType.fromInt(cursor.getInt(colIndex));
    }

    protected FeedContentType getContentType(Cursor cursor) {
        int colIndex = (cursor == null || cursor.getCount() == 0) ? -1 : cursor.getColumnIndex("content_type");
        return (colIndex == -1) ? FeedContentType.Unknown : FeedContentType.fromInt(cursor.getInt(colIndex));
    }

    /**
     * newView picks a layout from the row's model type. bindView fills the holder and the views.
     * getItemViewType and getViewTypeCount keep recycled views on rows of a matching layout.
     */
    public class JsonCursorAdapter extends CursorAdapter implements View.OnClickListener {

        /**
         * Last position that was bound, used to choose the animation direction. -1 means nothing
         * has been bound yet.
         */
        private int lastPosition = -1;

        public JsonCursorAdapter(final Context context, final Cursor c, final int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(final Context ctx, final Cursor cursor, final ViewGroup root) {
            final LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ModelType modelType = getModelType(cursor);
            final int layout = getLayoutForModel(modelType, cursor);
            // Inflated without a parent, so the root layout parameters of the row layout are not
            // applied here.
            final View layoutView = inflater.inflate(layout, null);

            return layoutView;
        }

        /**
         * The order matters. The model must be created before setModelType and the size checks,
         * the content layouts and titles are set before images and footers, and the tag is set
         * last.
         */
        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            final String json = cursor.getString(cursor.getColumnIndex("json"));
            final int dbRowID = cursor.getInt(cursor.getColumnIndex("_id"));

            // The view tag holds information about the model useful for rendering the data.
            final ViewHolder holder = getViewHolder(view);
            

            // Takes the model from mData when available, or parses the row's JSON directly.
            instantiateModel(cursor, holder, json);
            holder.origJson = json;
            holder.setModelType();
            // The base adapter treats every row as large. TeamInfoJsonCursorAdapter makes only
            // every third row large.
            holder.isLargeBlock = isLargeContentBlock(cursor);

            
            ModelType modelType = holder.getModelType();
            View contentLayv = null;
            // Large blocks use contentLayout and small blocks use newContentLayout, and only
            // ContentBlock and Gallery rows have either.
            if (holder.isLargeContentBlock()) {
                if (modelType == ModelType.ContentBlock || modelType == ModelType.Gallery) {
                    contentLayv = view.findViewById(R.id.contentLayout);
                } 
            } else {
                if (modelType == ModelType.ContentBlock || modelType == ModelType.Gallery) {
                    contentLayv = view.findViewById(R.id.newContentLayout);
                } 
            }
            
            bindContentLayoutLayouts(view, holder);
            // Shown again on every bind because a recycled view may have been hidden by an earlier
            // row.
            if(contentLayv != null) {
                contentLayv.setVisibility(View.VISIBLE);
            }
            // Only titles and subtitles of large blocks count as content here.
            boolean hasContent = bindTitles(view, holder);

            bindImageViews(view, holder);

            // Computed from the cursor position and passed on to the hook for model-specific
            // fields.
            boolean evenBlock = (cursor.getPosition() % 2 == 0) ? true : false;
            
            View fooLayv = null;
            if (modelType == ModelType.ContentBlock || modelType == ModelType.Gallery) {
                fooLayv = view.findViewById(R.id.feedFooter);
            } 
        
            // True when any social button is shown or the timestamp is filled.
            boolean hasSocial = bindSocialFooter(view, holder);
            
                 
            if (bindModelDefinitionSpecificFields(view, holder, evenBlock, dbRowID)) {
                hasContent = true;
            }

            if (bindSourceIcon(view, holder)) {
                hasSocial = true;
            }
            
            // Social content and segment blocks keep their content area even without a title.
            if(hasSocial || holder.getContentType() == FeedContentType.Segment) {
                hasContent = true;
            } 
           
            // A content area with no text is hidden and logged with the block id, or 0 when there
            // is no model.
            if(!hasContent) {
                    if(contentLayv != null) {
                        Logger.e(mLogTag, String.format("Hiding content layout[block ID:%d] as there is no textual content.", holder.model == null ? 0 : holder.model.getId()));
                        contentLayv.setVisibility(View.GONE);          
                    }
            }
            
            if(!hasSocial) {
                if(fooLayv != null) {
                    Logger.e(mLogTag, String.format("Hiding social layout[block ID:%d] as there is no social content.", holder.model == null ? 0 : holder.model.getId()));
                    fooLayv.setVisibility(View.GONE);
                }
            }
            
            // The base adapter does nothing here. The subclass binds a list-position ad into the
            // row.
            bindAds(cursor.getPosition(), view, cursor.getCount());

            // Here you apply the animation when the view is bound
            if (isHomeFeedImageAnimationSupported()){
                final Animation animation = AnimationUtils.loadAnimation(getContext(),
                        (cursor.getPosition() > lastPosition) ? R.anim.up_from_bottom
                                : R.anim.drop_from_top);
                view.startAnimation(animation);
                lastPosition = cursor.getPosition();
            }

            // Tagged last so that onItemClick and the visibility passes only read a holder that is
            // fully bound.
            view.setTag(holder);
        }



        protected boolean isLargeContentBlock(Cursor cursor) {
            return true;
        }

        protected void bindContentLayoutLayouts(View view, ViewHolder holder) {
        }

        /**
         * ContentBlock rows are refined by their content type. Segment counts only when segments
         * are enabled, which matches getContentBlockLayoutType. Unknown returns -1, which the list
         * treats as a view type that is not recycled.
         */
        @Override
        public int getItemViewType(int position) {
            int ret = -1;
            // getItem moves the adapter's cursor to this position, so the column reads that follow
            // see that row.
            final Cursor cursor = (Cursor) mAdapter.getItem(position);
            ModelType modelType = getModelType(cursor);

            switch (modelType) {
            case ContentBlock:
                switch (getContentType(cursor)) {
                case Segment:
                    // 1022: segments
                    if (Config.Instance.getConfigBoolVal(ConfigValue.MyGroupsSupported)) {
                        modelType = ModelType.Segment;
                    }
                    break;
                case Featured:
                    modelType = ModelType.Featured;
                    break;
                case Video:
                    modelType = ModelType.Video;
                    break;
                default:
                    // do nothing, use default.
                    break;
                }

                ret = modelType.getViewType();
                break;
            case Unknown:
                Logger.e(mLogTag, "Error - Unknown Model type being used in List");
                ret = -1;
                break;
            default:
                ret = modelType.getViewType();
            }
            return ret;
        }

        /**
         * Every value returned by ModelType.getViewType() has to fall from 0 up to this count
         * minus one.
         */
        @Override
        public int getViewTypeCount() {
            // make sure to change this count when adding more model definitions!!!
            return ModelType.values().length - 1;
        }

        /**
         * Each button's tag holds the block set by bindSocialButtonData or bindSegmentButton.
         * Actions that need login run only when ensureLogin returns 1. Otherwise login starts with
         * an action URI so the action can resume later, and any exception is printed and ignored.
         */
        @Override
        public void onClick(View v) {
            try {
                final FeedBlockData data = (FeedBlockData) v.getTag();
                if (data != null) {
                    final int btnId = v.getId();
                    if (btnId == R.id.btnShare) {
                        // Share needs a share URL. Analytics are recorded only when enabled, and
                        // the share itself follows.
                        if (!TextUtils.isEmpty(data.shareURL)) {
                            // Lets record share button event
                            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                AnalyticsEvent analyticsEvent;
                                if (getLoaderId() == StatsBaseFragment.LoaderID.NewsFeed.getValue()) {
                                    analyticsEvent = AnalyticsEvent.VIEW_NEWS_SHARE;
                                } else {
                                    analyticsEvent = AnalyticsEvent.VIEW_SOCIAL_SHARE;
                                }
                                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                map.put(AnalyticsEventProperty.feedid, String.valueOf(data.getId()));
                                AnalyticsManager.Instance.recordEvent(analyticsEvent, map);

                                String category = "Content";
                                String action = (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed
                                        .getValue()) ? "Share Social Content" : "Share Content";
                                String label = String.valueOf(data.getId());
                                long value = 0;
                                int hitCount = 1;
                                String source = "0";
                                AnalyticsManager.Instance.trackGoogleEventWithValue(category,
                                        action, label, value, hitCount, source, false);
                            }

                            share(data);
                        }
                    } else if (btnId == R.id.btnHideSegment) {
                        hideSegment(data);
                    } else if (btnId == R.id.btnSubscribe) {
                        // The login action URI codes are those mapped in getLoginActionUri: 7 is
                        // subscribe, 1 like, 2 comment, 3 retweet, 4 reply, 5 star and 6 favorite.
                        if (1 == ensureLogin(getLoginActionUri(7), data)) {
                            subscribeToSegment(data);
                        }
                    } else if (btnId == R.id.btnLike) {
                        if (1 == ensureLogin(getLoginActionUri(1), data)) {
                            like(data);
                        }
                    } else if (btnId == R.id.btnComment) {
                        if (1 == ensureLogin(getLoginActionUri(2), data)) {
                            comment(data);
                        }
                    } else if (btnId == R.id.btnRetweet) {
                        // The tweet actions need a positive tweet id. Rows without one never show
                        // these buttons.
                        if (data.getTweetID() > 0) {
                            if (1 == ensureLogin(getLoginActionUri(3), data)) {
                                SocialManager.Instance.retweet(getActivity(), mTwitterCallbackUrl,
                                        data.getTweetID());
                            }
                        }
                    } else if (btnId == R.id.btnReply) {
                        final long tweetId = data.getTweetID();
                        if (tweetId > 0) {
                            if (1 == ensureLogin(getLoginActionUri(4), data)) {
                                // Reply asks for the text in a dialog. The dialog is always
                                // dismissed, and an empty reply is not sent.
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.dialog_twitter_status);
                                dialog.setTitle("Reply to Status");

                                final EditText etStatus = (EditText) dialog
                                        .findViewById(R.id.etStatus);

                                dialog.findViewById(R.id.btnTweet).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final String status = etStatus.getText().toString();
                                                dialog.dismiss();
                                                if (!TextUtils.isEmpty(status)) {
                                                    SocialManager.Instance.replyToTweet(
                                                            getActivity(), mTwitterCallbackUrl,
                                                            tweetId, status);
                                                }
                                            }
                                        });
                                dialog.show();
                            }
                        }
                    } else if (btnId == R.id.btnStar) {
                        if (data.getTweetID() > 0) {
                            if (1 == ensureLogin(getLoginActionUri(5), data)) {
                                SocialManager.Instance.addTweetToFavs(getActivity(),
                                        mTwitterCallbackUrl, data.getTweetID());
                            }
                        }
                    } else if (btnId == R.id.btnFavorite) {

                        // Favorite acts only on blocks that have an Instagram id.
                        if (!TextUtils.isEmpty(data.getInstagramID())) {
                            if (1 == ensureLogin(getLoginActionUri(6), data)) {
                                SocialManager.Instance.likeOnInstagram(getActivity(),
                                        mInstagramCallbackUrl, data.getInstagramID());
                            }
                        }
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Get the saved views from the view tag.
        protected ViewHolder getViewHolder(View view) {
            // A recycled view keeps its holder, so any field not assigned in this bind still holds
            // the previous row's value.
            final Object restoreHolder = view.getTag();
            return (restoreHolder == null) ? new ViewHolder() : (ViewHolder) restoreHolder;
        }

        /**
         * Maps the model type to a block layout, and any unmatched type uses the standard layout.
         */
        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            FeedBlockLayout layoutType = FeedBlockLayout.Standard;

            switch (modelType) {
            case Ad:
                layoutType = FeedBlockLayout.Ad;
                break;
            case ContentBlock:
                layoutType = getContentBlockLayoutType(cursor);
                break;
            case Video:
                layoutType = FeedBlockLayout.Video;
                break;
            case Gallery:
                layoutType = FeedBlockLayout.GalleryLeft;
                break;
            case NativeAd:
                layoutType = FeedBlockLayout.NativeAd;
                break;
            default:
                // do nothing
                break;

            }

            return getLayoutFromType(layoutType);
        }

        /**
         * Segment gets its own layout only when segments are enabled in the config, which matches
         * getItemViewType. Featured and Video get their own layouts, and everything else uses
         * Standard.
         */
        protected FeedBlockLayout getContentBlockLayoutType(Cursor cursor) {
            FeedBlockLayout layoutType;

            FeedContentType contentType = getContentType(cursor);
            switch (contentType) {
            case Segment:
                // see if the app supports segments and if it's enabled at the app level.
                if (Config.Instance.getConfigBoolVal(ConfigValue.MyGroupsSupported)) {
                    layoutType = FeedBlockLayout.Segment;
                } else {
                    layoutType = FeedBlockLayout.Standard;
                }
                break;
            case Featured:
                layoutType = FeedBlockLayout.Featured;
                break;
            case Video:
                layoutType = FeedBlockLayout.Video;
                break;
            default:
                // do nothing, use default.
                layoutType = FeedBlockLayout.Standard;
                break;
            }

            return layoutType;
        }

        /**
         * GalleryLeft and GalleryRight share the gallery pager layout, and the video, hero and
         * standard variants share the standard layout.
         */
        protected int getLayoutFromType(FeedBlockLayout type) {
            int layoutRes;
            switch (type) {
            case Segment:
                layoutRes = R.layout.feed_json_block_segment;
                break;
            case Featured:
                layoutRes = getFeaturedItemLayout();
                break;
            case Video:
                layoutRes = R.layout.feed_json_block_video;
                
                break;
            case Html:
                layoutRes = R.layout.feed_jsonhtml_list_row; 
                break;
            case GalleryLeft:
                layoutRes = R.layout.feed_json_block_gallery_pager;
                break;
            case GalleryRight:
                layoutRes = R.layout.feed_json_block_gallery_pager;
                break;
            case NativeAd:
                layoutRes = R.layout.feed_json_block_native_ad;
                break;
            case ArticleLeft:
                layoutRes = R.layout.feed_json_block_article_left;
                break;
            case ArticleRight:
                layoutRes = R.layout.feed_json_block_article_right;
                break;
            case VideoLeft:
            case VideoRight:
            case Hero:
            case Standard:
                layoutRes = R.layout.feed_json_block_standard;
                break;
            default:
                layoutRes = R.layout.feed_json_block_standard;
                break;
            }
            return layoutRes;
        }

        protected int getFeaturedItemLayout() {
            // Default layout for featured blocks. Subclasses replace it by overriding this method.
            return R.layout.hidden_layout;
        }

        /**
         * Without mData, the row is parsed on the spot with the same fallback as the background
         * task. With mData, the slot for the cursor position is used, and a position past the
         * array keeps the model the holder already had.
         */
        protected FeedBlockData instantiateModel(Cursor cursor, ViewHolder holder, String json) {
            if (mData == null) {
                if (!mUpdating) {
                    mUpdating = true;
                }

                FeedBlockData mItem = null;
                
                try {
                    mItem = createModelFromJson(getModelType(cursor), getFeedGroupType(cursor), json);
                } catch (JsonSyntaxException jse ) {
                    Logger.logException(mLogTag, jse);
                    mItem = createModelFromJson(json);
                }
                holder.model = mItem;
            } else if (cursor.getPosition() < mData.length) {
                holder.model = mData[cursor.getPosition()];
            }

            return holder.model;
        }

        /**
         * Large blocks fill the name and subtitle views and return true if either is shown. Small
         * blocks fill only the new block title, and that never counts as content.
         */
        protected boolean bindTitles(View view, ViewHolder holder) {
            boolean good = false;

            if (holder.isLargeContentBlock()) {
                holder.tvName = (TextView) view.findViewById(R.id.name);

                if (holder.tvName != null) {
                    // A missing model, an empty title or the hidetitle flag hides the title.
                    if (holder.model == null || TextUtils.isEmpty(holder.model.title)
                            || holder.model.hidetitle) {

                        holder.tvName.setVisibility(View.GONE);
                    } else {

                        holder.tvName.setVisibility(View.VISIBLE);
                        holder.tvName.setText(holder.model.title);
                        good = true;
                    }
                }

                holder.tvSubtitle = (TextView) view.findViewById(R.id.subtitle);

                if (holder.tvSubtitle != null) {
                    // Subclasses decide through isSubtitleNeedsToBeShown whether a subtitle
                    // appears at all.
                    if (holder.model == null || TextUtils.isEmpty(holder.model.subtitle) || !isSubtitleNeedsToBeShown(holder) ) {
                        holder.tvSubtitle.setVisibility(View.GONE);
                    } else {
                        holder.tvSubtitle.setVisibility(View.VISIBLE);
                        holder.tvSubtitle.setText(holder.model.subtitle);
                        good = true;
                    }
                }
            } else {
                holder.newContentBlockTitle = (TextView) view.findViewById(R.id.new_block_title);

                if (holder.newContentBlockTitle != null) {
                    if (holder.model == null || TextUtils.isEmpty(holder.model.title)
                            || holder.model.hidetitle) {

                        holder.newContentBlockTitle.setVisibility(View.GONE);
                    } else {

                        holder.newContentBlockTitle.setVisibility(View.VISIBLE);
                        holder.newContentBlockTitle.setText(holder.model.title);
                    }
                }
            }

            return good;
        }

        /**
         * Base adapters always show the subtitle when it is present.
         */
        protected boolean isSubtitleNeedsToBeShown(ViewHolder holder) {
            return true;
        }

        /**
         * Small blocks get a pair of main image and play icon. Large video blocks get the same
         * pair from the large views. Other large blocks get a single FeedImageView, except
         * galleries, segments and unknown types, which get no new image views.
         */
        protected void bindImageViews(View view, ViewHolder holder) {
            if (!holder.isLargeContentBlock()) {
                holder.imageViews = new ImageView[] {
                        (ImageView) view.findViewById(R.id.new_block_image),
                        (ImageView) view.findViewById(R.id.playImageSmall) };     
            } else {
                if (holder.modelType != ModelType.Gallery) {

                    if(holder.isVideoLayout()) {
                        holder.imageViews = new ImageView[] {
                                (ImageView) view.findViewById(R.id.mainImage),
                                (ImageView) view.findViewById(R.id.playImage) };
                    } else if (!isImageViewBindingNotRequired(holder)) {
                        if (holder.modelType == ModelType.Unknown) {
                            Logger.d(mLogTag, "Unknown model type - cannot bind image view.");
                        } else {
                            holder.imageViews = new FeedImageView[] { (FeedImageView) view
                                    .findViewById(R.id.mainImage) };
                        }
                    }
                }
            }
        }

        protected boolean isImageViewBindingNotRequired(ViewHolder holder) {
            // Segment blocks have no main image to bind.
            return (holder.getContentType() == FeedContentType.Segment);
        }
        
        //bind content type specific etc.
        protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder holder, boolean evenBlock, int dbRowID) {
            boolean ret = false;
            switch (holder.modelType) {
            case Video:
            case ContentBlock:
                ret = bindModelDefinitionSpecificFields(view, holder);
                break;
            case Gallery:
                if (holder.isLargeContentBlock()){
                    bindGalleryPagers(view, holder);
                } else {
                    ret = bindGalleryThumbs(holder);
                }
                break;
            case NativeAd:
                bindAdImage(holder, dbRowID);
            } 

            return ret;
        }

        /**
         * The HTML branch is reached only if isHtmlLayout returns true. Otherwise the image,
         * gradient and play controls are shown to match the model, the social header is bound or
         * hidden, and segment buttons are wired.
         */
        private boolean bindModelDefinitionSpecificFields(View view, ViewHolder holder) {
            boolean ret = false;

            if (holder.isHtmlLayout()) {
                ret = bindHtml(view, holder);
            } else {
                boolean hasImage = bindDisplayImage(holder);

                /* gradient large */
                View payGradient;
                if(holder.isLargeContentBlock() ) {
                   payGradient = view.findViewById( R.id.ivGradient);
                } else {
                    //gradient small
                    payGradient = view.findViewById( R.id.new_block_image_gradient);
                }
                
                /* play button */
                View playButton = view.findViewById( R.id.ivPlayButton);
                
                /* play image */
                ImageView playImage = null;
                if (holder.isLargeContentBlock()){
                    playImage = (ImageView) view.findViewById( R.id.playImage);
                } else {
                    playImage = (ImageView) view.findViewById( R.id.playImageSmall);
                }

                if (payGradient!= null){
                    // The gradient appears only when a display image was bound.
                    payGradient.setVisibility((hasImage) ? View.VISIBLE : View.GONE);
                }
                if(playButton!=null) {
                    playButton.setVisibility(holder.isVideoLayout() ? View.VISIBLE : View.GONE );
                }
                if (playImage != null) {
                    // The play image uses the large or small icon to match the block size, and it
                    // is hidden for any model that is not a video.
                    if (holder.isVideoLayout()) {
                        playImage.setImageResource((holder.isLargeContentBlock()) ? R.drawable.play_icon
                                : R.drawable.play_icon_small);
                    }
                    playImage.setVisibility((holder.isVideoLayout()) ? View.VISIBLE : View.GONE);
                }
                
                
                
                // A block from several sources would return the Instagram result, because it is
                // assigned last.
                if (holder.isTweetLayout() || holder.isInstagramLayout() || holder.isFacebookLayout()) {
                    if (holder.isTweetLayout() || holder.isFacebookLayout()) {
                        ret = bindSocialHeaderData(view, holder);
                    }

                    if (holder.isInstagramLayout()) {
                        ret = bindInstagramData(view, holder);
                    }
                } else {
                    hideSocialHeaderBlock(view);
                }

                // bind buttons
                if (holder.getContentType() == FeedContentType.Segment) {
                    bindSegmentButton(view, holder);
                }
            }
            return ret;
        }

        protected void hideSocialHeaderBlock(View view) {
        }

        protected boolean bindAds(int position, View view, int listSize) {
            // Base adapters have no ads to bind.
            return false;
        }

        protected boolean isHomeFeedImageAnimationSupported() {
            // Controlled by a config flag. Subclasses may override it.
            return Config.Instance.getConfigBoolVal(ConfigValue.HomeFeedImageAnimationSupported);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private boolean bindHtml(View view, ViewHolder holder){
            boolean ret = false;
            holder.wvHtml = (WebView) view.findViewById(R.id.webView);
            if(holder.wvHtml != null && holder.isHtmlLayout()) {
                holder.wvHtml.getSettings().setJavaScriptEnabled(true);
                holder.wvHtml.loadData(holder.model.detailsHTML, "text/html", "utf-8");
                ret = true;
            }
            return ret;
        }

        protected boolean bindSocialHeaderData(View view, ViewHolder holder) {
            // Subclass hook. TeamInfoJsonCursorAdapter fills the social header here.
            return false;
        }

        protected boolean bindInstagramData(View view, ViewHolder holder) {
            // Subclass hook. TeamInfoJsonCursorAdapter fills the Instagram header here.
            return false;
        }

        /**
         * With no image path, the main view and any play icon are hidden and false is returned.
         * Otherwise the image loads from a density-specific URL, and the play icon is shown for
         * videos.
         */
        protected boolean bindDisplayImage(ViewHolder holder) {
            boolean ret = false;
            if (holder != null && holder.model != null && holder.imageViews != null
                    && holder.imageViews.length > 0 && holder.imageViews[0] != null) {
                final View mainImageView = holder.imageViews[0];
                if (holder.model.displayImage == null
                        || TextUtils.isEmpty(holder.model.displayImage.path)) {
                    mainImageView.setVisibility(View.GONE);
                    if (holder.isVideoLayout() && (holder.imageViews[1] != null)) {
                        holder.imageViews[1].setVisibility(View.GONE);
                    }
                } else {
                    mainImageView.setVisibility(View.VISIBLE);
                    try {
                            String imageUrl = ImageManager.Instance.getDensitySpecUrl(holder.model.displayImage.path);
                            
                            if (holder.isLargeContentBlock() ){
                                float aspectRatio = holder.model.displayImage.aspectRatio;

                                FeedImageView largeImageView = (FeedImageView) mainImageView;
                                // Example: a configured height of 0 passes the image's own aspect
                                // ratio, such as 0.75, to the loader. A height of 200 passes 0, so
                                // the fixed height is used.
                                int imageHeight = Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight);

                                largeImageView.setImageHeight(imageHeight);
                                int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
                                largeImageView.setLoadingImagePadding(padding, padding, padding, padding);
                                largeImageView.setImagePadding(0, 0, 0, 0);
                                        
                                
                                // a fixed image height overrides the aspect ratio
                                aspectRatio = (imageHeight > 0) ? 0 : aspectRatio;
                                ImageManager.Instance.setNetworkViewImage(
                                        imageUrl
                                        ,largeImageView
                                        , R.drawable.feed_loading, R.drawable.feed_loading
                                        , aspectRatio);
                            } else {
                                ImageManager.Instance.setNetworkViewImage(
                                        imageUrl
                                        , (NetworkImageView) mainImageView
                                        , R.drawable.feed_loading, R.drawable.feed_loading);
                            }
                    } catch (Exception e) {
                        // Load failures are only logged. The main view stays visible, and the
                        // method still returns true.
                        Logger.e(mLogTag, "Exception while loading image");
                    }
                    if (holder.isVideoLayout() &&(holder.imageViews[1] != null)) {
                        holder.imageViews[1].setVisibility(View.VISIBLE);
                    }

                    ret = true;
                }
            }
            return ret;
        }

        /**
         * Builds the URL from the image base URL and the model path. A missing path or a malformed
         * URL is replaced by a fixed fallback address, and the default drawable serves as both the
         * loading and the error image.
         */
        protected boolean bindModelImage(ViewHolder holder) {
            boolean ret = false;
            if (holder != null && holder.model != null && holder.imageViews != null
                    && holder.imageViews.length > 0 && holder.imageViews[0] != null) {
                final NetworkImageView mainImageView = (NetworkImageView) holder.imageViews[0];

                mainImageView.setVisibility(View.VISIBLE);
                try {
                    String url;
                    if (holder.model.displayImage == null
                            || TextUtils.isEmpty(holder.model.displayImage.path)) {
                        url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                    } else {
                        url = String.format("%s/%s",
                                ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl),
                                holder.model.displayImage.path);
                    }

                    try {
                        new URL(url);
                    } catch (MalformedURLException e) {
                        url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                    }

                    ImageManager.Instance.setNetworkViewImage(url, mainImageView,
                            R.drawable.ic_default_recipe, R.drawable.ic_default_recipe);

                    ret = true;
                } catch (Exception e) {
                    Logger.e(mLogTag, "Exception while loading image");
                }
            }
            return ret;
        }
        
        /**
         * Finds the ad mapped to this row's database id. The ad's id, title, URL and URL type are
         * copied into the holder's model, so clicks and impressions refer to the ad. The subtitle
         * gets the image aspect ratio as text.
         */
        private boolean bindAdImage(ViewHolder holder, int dbRowID) {
            boolean ret = false;
            if (holder != null && holder.model != null && holder.imageViews != null
                    && holder.imageViews.length > 0 && holder.imageViews[0] != null) {
                
                final FeedImageView mainImageView = (FeedImageView) holder.imageViews[0];

                Ad ad = (mAdMap == null) ? null : mAdMap.get(dbRowID);

                // With no mapped ad or no ad image, the row's image is hidden and false is
                // returned.
                if (ad == null || ad.getFeedImage() == null || TextUtils.isEmpty(ad.getFeedImage().path)) {
                    Logger.d(mLogTag, "Error - Ad image is null");
                    mainImageView.setVisibility(View.GONE);
                    if (holder.isVideoLayout() &&(holder.imageViews[1] != null)) {
                        holder.imageViews[1].setVisibility(View.GONE);
                    }
                } else {
                    mainImageView.setVisibility(View.VISIBLE);
                    try {

                        float aspectRatio = ad.getFeedImage().aspectRatio;
                        String url = ImageManager.Instance.getDensitySpecUrl(ad.getFeedImage().path);

                        holder.model.setId(ad.getId());
                        holder.model.title = ad.getTitle();
                        holder.model.detailsURL = ad.getAdUrl();
                        holder.model.detailsURLType = ad.getAdUrlType();
                        holder.model.subtitle = String.valueOf(ad.getFeedImage().aspectRatio);

                        int imageHeight = Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight);

                        mainImageView.setImageHeight(imageHeight);
                        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
                        mainImageView.setLoadingImagePadding(padding, padding, padding, padding);
                        mainImageView.setImagePadding(0, 0, 0, 0);

                        // A fixed configured height again overrides the aspect ratio.
                        aspectRatio = (imageHeight > 0) ? 0 : aspectRatio;

                        ImageManager.Instance.setNetworkViewImage(url, mainImageView,
                                R.drawable.feed_loading, R.drawable.feed_loading, aspectRatio);
                        
                        if (holder.isVideoLayout() &&(holder.imageViews[1] != null)) {
                            holder.imageViews[1].setVisibility(View.VISIBLE);
                        }

                        ret = true;
                    } catch (Exception e) {
                        Logger.e(mLogTag, "Exception while loading image");
                    }
                }
            }
            return ret;
        }

        /**
         * Chosen in this order: Twitter, HTML, article, video, hero, standard. A video picks a
         * side at random, and because a negative odd nextInt() gives -1 here, VideoRight comes up
         * about one time in four.
         */
        private FeedBlockLayout getContentLayoutType(FeedBlockData blockData) {
            return (blockData.isSourceTwitter() ) ? FeedBlockLayout.Tweet : 
                ( blockData.isHtml() ? FeedBlockLayout.Html : 
                ( blockData.isArticle() ? FeedBlockLayout.Hero 
                        : blockData.isVideo() ? new Random().nextInt() % 2 == 1 ? FeedBlockLayout.VideoRight : FeedBlockLayout.VideoLeft 
                        : (blockData.isHero() ? FeedBlockLayout.Hero :
                                 FeedBlockLayout.Standard )) );
        }

        private int getDefTweetImageID(){
            return R.drawable.feed_twittericon;
        }

        /**
         * Shows the first gallery asset as a thumbnail with the small gallery icon. Both image
         * view slots must be present, and a gallery without assets hides both.
         */
        private boolean bindGalleryThumbs(ViewHolder holder) {
            boolean ret = false;
            if (holder != null && holder.model != null && holder.imageViews!= null 
                    && holder.imageViews[0] != null) {
                ImageInfo imageInfo = (holder.model.assets == null || holder.model.assets.length <= 0) ? null : holder.model.assets[0];

                if (imageInfo == null) {
                    holder.imageViews[0].setImageDrawable(null);
                    holder.imageViews[0].setVisibility(View.GONE);
                    holder.imageViews[1].setVisibility(View.GONE);
                } else {
                    String baseUrl;
                    try {
                        holder.imageViews[1].setVisibility(View.VISIBLE);
                        holder.imageViews[1].setImageResource(R.drawable.gallery_icon_small);
                        baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl)
                                + "/";
                        // The thumbnail URL is the image base URL, a slash and the asset path.
                        ImageManager.Instance.setNetworkViewImage(baseUrl + imageInfo.path,
                                (NetworkImageView) holder.imageViews[0], R.drawable.feed_loading,
                                R.drawable.feed_loading);
                        ret = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return ret;
        }

        /**
         * Wires the subscribe and hide buttons to onClick with the block as their tag. It also
         * posts a task that enlarges their touch areas to the host activity's minimum clickable
         * size, or 0 for other hosts.
         */
        private void bindSegmentButton(View view, final ViewHolder holder) {
            final Button btn = (Button) view.findViewById(R.id.btnSubscribe);
            final ImageButton btnHide = (ImageButton) view.findViewById(R.id.btnHideSegment);

            final View parent = (View) btnHide.getParent();
            final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
            
            int iconMinSizeRequired = 0;
            if((getActivity() != null) && (getActivity() instanceof BaseActivity) ) {
                iconMinSizeRequired = ((BaseActivity)getActivity()).getClickablesMinSizeRequired();
            }
            
            final int finalIconMinSizeRequired = iconMinSizeRequired;
            
            // Posting to the parent runs the delegate setup after the parent has been laid out.
            if(isAdded())
            parent.post(new Runnable() {
                
                @Override
                public void run() {
                    delegatesParent.newDelegate( btn, finalIconMinSizeRequired);
                    delegatesParent.newDelegate( btnHide, finalIconMinSizeRequired);
                    parent.setTouchDelegate(delegatesParent);
                }
            });

            if (btn != null) {
                btn.setOnClickListener(this);
                btn.setTag(holder.model);
            }
            
            
            
            if (btnHide != null) {
                btnHide.setOnClickListener(this);
                btnHide.setTag(holder.model);
            }
        }

        /**
         * Sets each social button from the model. Favorite needs an Instagram id, and the tweet
         * buttons need a tweet id. Comment and like are always hidden. Returns true when a button
         * is shown or the timestamp is filled.
         */
        private boolean bindSocialFooter(View view, ViewHolder holder) {
            boolean ret = false;
            boolean tmp;
            view.setVisibility(View.VISIBLE);
            final boolean tweetButtonsEnabled = (holder.model == null) ? false : ((holder.model.getTweetID() > 0) ? true : false);
            final boolean likeCommentButtonsEnabled = false;

            // Share is passed false, so this binder always hides it and it never counts as social
            // content.
            tmp = bindSocialButtonData(view, R.id.btnShare, holder.model, false);
            ret = tmp || ret;
            View imgSocialLayout = view.findViewById(R.id.img_social_buttons);
            if(imgSocialLayout != null) imgSocialLayout.setVisibility( (holder.isTweetLayout() ? View.VISIBLE: View.GONE) );
            
            tmp = bindSocialButtonData(view, R.id.btnFavorite, holder.model, (holder.model == null) ? false : !TextUtils.isEmpty(holder.model.getInstagramID()));
            ret = tmp || ret;

            tmp = bindSocialButtonData(view, R.id.btnRetweet, holder.model, tweetButtonsEnabled);
            ret = tmp || ret;
                        
            tmp =             bindSocialButtonData(view, R.id.btnReply, holder.model, tweetButtonsEnabled);
            ret = tmp || ret;
            
            tmp = bindSocialButtonData(view, R.id.btnStar, holder.model, tweetButtonsEnabled);
            ret = tmp || ret;
            
            tmp = bindSocialButtonData(view, R.id.btnComment, holder.model,
                    likeCommentButtonsEnabled);
            ret = tmp || ret;
            
            tmp = bindSocialButtonData(view, R.id.btnLike, holder.model, likeCommentButtonsEnabled);
            ret = tmp || ret;
            
            holder.tvTimestamp = (TextView) view.findViewById(R.id.timestamp);
            holder.tvLargeBlockFooterTimestamp = (TextView) view.findViewById(R.id.txt_timestamp);
            holder.newContentBlockTimeStamp    = (TextView) view.findViewById(R.id.txt_new_block_timestamp);
            
            if (holder.tvTimestamp != null) {
                // With no start date or a hidden timestamp, the header and footer timestamps are
                // hidden and the method adds nothing to its result.
                if (holder.model == null || holder.model.startDate == null || holder.model.shouldHideTimestmp() ) {
                    setHeaderTimeStampVisiblity(holder);
                    
                    if(holder.tvLargeBlockFooterTimestamp != null) {
                        holder.tvLargeBlockFooterTimestamp.setVisibility(View.GONE);
                    }
                    
                } else {
                    
                    // Social blocks show the header timestamp. Other blocks leave the choice to
                    // the visibility hooks that subclasses may override.
                    if (holder.isFacebookLayout() || holder.isTweetLayout()  || holder.isInstagramLayout()) {
                        holder.tvTimestamp.setVisibility(View.VISIBLE);
                    } else {                    
                        if(holder.tvLargeBlockFooterTimestamp != null) {
                            setFooterTimeStampVisiblity(holder);
                        }
                        
                        setHeaderTimeStampVisiblity(holder);
                    }

                    // The same formatted time fills the header, the large footer and the small
                    // block timestamps.
                    final String time = getRequiredTimeStamp(holder);
                    holder.tvTimestamp.setText(time);
                    if(holder.tvLargeBlockFooterTimestamp != null) {                        
                        holder.tvLargeBlockFooterTimestamp.setText(time);
                    }
                    
                    holder.newContentBlockTimeStamp.setText(time);
                    
                    ret = true;
                }
            }
            return ret;
        }

        protected void setFooterTimeStampVisiblity(ViewHolder holder) {
            // Requires tvLargeBlockFooterTimestamp to be non-null, which the caller checks.
            holder.tvLargeBlockFooterTimestamp.setVisibility(View.VISIBLE);
        }

        protected void setHeaderTimeStampVisiblity(ViewHolder holder) {
            // The base header timestamp is hidden for non-social blocks.
            holder.tvTimestamp.setVisibility(View.GONE);
        }

        protected String getRequiredTimeStamp(ViewHolder holder) {
            // Requires a non-null start date, which bindSocialFooter checks first.
            return DateTimeHelper.getFeedDateTimeString(holder.model.startDate);
        }

        /**
         * Returns true only when the button exists and is made visible. Visible buttons are tagged
         * with the block for onClick.
         */
        private boolean bindSocialButtonData(View view, int id, FeedBlockData data, boolean visible) {
            boolean ret = false;
            final ImageButton btn = (ImageButton) view.findViewById(id);
            if(btn != null) {
            if (visible) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(this);
                btn.setTag(data);
                ret = true;
            } else {
                btn.setVisibility(View.GONE);
            }
            }
            return ret;
        }

        /**
         * The icon is hidden when there is no model, the source is unknown or the timestamp is
         * hidden. Otherwise it shows the Facebook or Twitter icon, and any other known source gets
         * the Instagram icon.
         */
        protected boolean bindSourceIcon(View view, ViewHolder holder) {
            boolean ret = false;
            final SourceType source = holder.getSourceType();
            final ImageView ivSource = (ImageView) view.findViewById(R.id.ivSource);

            if (ivSource != null) {
                boolean collapsed = holder.model != null && source != SourceType.Unknown && !holder.model.shouldHideTimestmp() ? false : true;
                ivSource.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                if (!collapsed) {
                    
                    int iconRID;
                    
                    iconRID = (holder.model.isSourceFacebook()) ?  R.drawable.ic_feed_facebook 
                            : (holder.model.isSourceTwitter()) ? R.drawable.ic_feed_twitter 
                                    :R.drawable.ic_feed_instagram;
                    ivSource.setImageResource(iconRID);
                    
                    ret = true;
                }
            }

            return ret;
        }

       

    }

    /**
     * Creates a feed block model from a json string. Subclasses can override this to parse their own json structure.
     */
    protected FeedBlockData createModelFromJson(final ModelType modelType, final FeedGroupType feedGroupType, final String json) throws JsonSyntaxException {
        // Uses plain Gson with no date adapter. A JsonSyntaxException here makes the callers retry
        // with the date-aware builder.
        return new Gson().fromJson(json, FeedBlockData.class);
    }
    
    /**
     * Registers JsonDateSerializer for Date fields. Each fallback parse builds a new Gson from it.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer(true));
    
    /**
     * Returns null instead of throwing when parsing fails, so the model slot for that row stays
     * empty.
     */
    protected FeedBlockData createModelFromJson(final String json) {
        FeedBlockData mItem = null;
        try {
            mItem = gsonBuilder.create().fromJson(json, FeedBlockData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mItem;
    }

    /**
     * Builds one page per filtered gallery image. A tap on a page opens the gallery detail at that
     * page's index.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        private ImageInfo[] imageInfos;
        private ViewHolder viewHolder;

        public GalleryPagerAdapter(ImageInfo[] imageInfos, ViewHolder viewHolder) {
            this.imageInfos = imageInfos;
            this.viewHolder = viewHolder;
        }

       
        @Override
        public int getCount() {
            // A null image array gives a pager with no pages.
            return imageInfos != null ? imageInfos.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            // The page view is inflated and starts loading its image, then it is added to the
            // pager container.
            View galleryItem = getImageDataFromServer(imageInfos[position], viewHolder, position);
            galleryItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onGalleryItemClick(viewHolder, position);
                }
            });
            collection.addView(galleryItem);
            return galleryItem;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }

    /**
     * Representation of the information needed to correctly represent data
     * within the fragment.
     */
    public class ViewHolder {
        /**
         * Stays Unknown until setModelType() runs with a model. The value then comes from the
         * model's modelDefinitionID.
         */
        protected ModelType modelType = ModelType.Unknown;
        protected FeedBlockData model;
        protected View largeContentLayout;
        protected View smallContentLayout;
        protected String origJson;
        protected TextView galleryTitle;
        protected TextView videoTitle;
        protected ViewPager galleryPager;
        protected WebView wvHtml;

        /**
         * Set from the adapter's position rule. isLargeContentBlock also treats social and segment
         * blocks as large whatever this value is.
         */
        private boolean isLargeBlock;
        
        protected TextView newContentBlockTitle;
        protected TextView newContentBlockTimeStamp;
        
        protected TextView tvTimestamp;
        protected TextView tvLargeBlockFooterTimestamp;
        protected TextView tvName;
        protected TextView tvSubtitle;

        protected ImageView[] imageViews;

        protected ViewHolder() {
        }

        public String getJson(){
            return origJson;
        }

        public void setJson(String json){
            this.origJson = json;
        }

        public void setModelType(){
            if (model != null){
                modelType = ModelType.fromInt(model.modelDefinitionID);
            }
        }

        public <T extends FeedBlockData> void setModel(T data){
            model = data;
        }

        public ModelType getModelType() {
            return modelType;
        }

        public FeedBlockData getModel(){
            return model;
        }

        public ViewPager getGalleryPager() {
            return galleryPager;
        }

        public void setGalleryPager(ViewPager galleryPager) {
            this.galleryPager = galleryPager;
        }

        public void setImageViews(ImageView[] imageViews) {
            this.imageViews = imageViews;
        }

        public boolean isVideoLayout() {
            return (model == null ) ? false : model.isVideo();
        }
        public boolean isArticleLayout() {
            return (model == null ) ? false : model.isArticle();
        }
        public boolean isTweetLayout() {
            return (model == null ) ? false : model.isSourceTwitter();
        }

        public boolean isInstagramLayout() {
            return (model == null ) ? false : model.isSourceInstagram();
        }
        
        public boolean isFacebookLayout() {
            return (model == null ) ? false : model.isSourceFacebook();
        }
        
        public boolean isHtmlLayout() {
            // Always false here, so bindModelDefinitionSpecificFields always takes the image path
            // in the base code.
            return false;
        }
        
        public FeedContentType getContentType(){

            // A non-zero segment id wins over the video flag, and this method never returns
            // Featured.
            return (model != null && model.getSegmentID() != 0) ? FeedContentType.Segment
                    : (model != null && model.isVideo()) ? FeedContentType.Video

                    : FeedContentType.Unknown;
        }

        public SourceType getSourceType(){
            // When several source flags are set, Facebook is checked first, then Instagram, then
            // Twitter.
            if (model != null){
                if (model.isSourceFacebook()){
                    return SourceType.Facebook;
                }

                if (model.isSourceInstagram()){
                    return SourceType.Instagram;
                }

                if (model.isSourceTwitter()){
                    return SourceType.Twitter;
                }
            }
            return SourceType.Unknown;
        }

        public boolean hasValidImageGallery(){
            // Requires a model with at least one asset and a first image view. Large gallery rows
            // get no image views from bindImageViews, so a tap on one is logged as invalid.
            return ((model != null) && (imageViews !=null) && (imageViews.length != 0)&&((imageViews[0]) != null)
                    && (model.assets != null) && (model.assets.length != 0));
        }

        public void setModelType(ModelType modelType) {
            this.modelType = modelType;
            
        }

        public boolean isLargeContentBlock() {
            // Social and segment blocks are always large, whatever the position rule says.
            return isLargeBlock || isInstagramLayout() || isFacebookLayout() || isTweetLayout() || getContentType() == FeedContentType.Segment;
        }
    }

    protected int getEdgeScrollThreshold() {
        // Subclasses may return 0 or less to turn off paging in onScroll.
        return EDGE_SCROLL_THRESHOLD;
    }

    protected boolean isLoading() {
        return mFeedUpdating;
    }

    /**
     * Creates a new CursorLoader instance.
     * 
     * @param loaderId The loader id for context. This is useful if a fragment has multiple loaders
     *            each of which will fill a different data set.
     * @param args Optional arguments.
     * @return The new Loader instance.
     */
    protected Loader<Cursor> createLoader(int loaderId, Bundle args) {
        // Builds the loader from the getFeed hooks, so a subclass can change the provider,
        // columns, filter or order.
        return new CursorLoader(getActivity(), getFeedContentUri(), getFeedProjectionColumns(),
                getFeedSelectionColumns(), getFeedSelectionArgs(), getFeedSortColumns());
    }

    /**
     * Gets the content uri for the Feed.
     * 
     * @return The Uri of the feed.
     */
    protected Uri getFeedContentUri() {
        return ListProvider.getContentUri();
    }

    /**
     * Gets the columns to read from the feed's content provider.
     * 
     * @return The projection columns to read from the provider.
     */
    protected String[] getFeedProjectionColumns() {
        // _id is used as the ad map key, model_def_id and content_type drive the layout choice,
        // and json holds the block data.
        String[] projection = new String[] {
                "_id", "model_def_id",
                "content_type",
                "feed_item_id",
                "json"
        };
        return projection;
    }

    /**
     * Gets the selection columns to fetch data from the Feed's content
     * provider.
     * 
     * @return The selection columns to fetch data from the provider.
     */
    protected String getFeedSelectionColumns() {
        // Produces "group_type = ? AND rec_status != ?", which matches the two values in
        // getFeedSelectionArgs.
        return String
                .format("%s = ? AND %s != ?", "group_type", "rec_status");
    }

    /**
     * Gets the selection arguments to use in fetching data from the Feed's content
     * provider.
     * 
     * @return The selection arguments to fetch data from the provider.
     */
    protected String[] getFeedSelectionArgs() {
        // The first value is the feed manager's group type number, and the second is the hidden
        // record status that is filtered out.
        return new String[] {
                String.valueOf(getFeedManager()
                        .getFeedGroupType()
                        .getValue()),
                DatabaseManager.DB_REC_STATUS.hidden.toString()
        };
    }

    /**
     * Gets the sort oder to use when returning data from the Feed's content
     * provider.
     * 
     * @return The sort order to use when returning data from the provider.
     */
    protected String getFeedSortColumns() {
        // Newest blocks come first.
        return "start_date" + " DESC";
    }

    protected void scheduleImmediateNudge() {
        Message msg = new Message();
        msg.what = 0; // nudge refresh
        // Sent without delay, so the nudge runs on the next pass of the handler's looper.
        mRefreshHandler.sendMessage(msg);
    }

    private void scheduleDelayedNudge() {
        Message msg = new Message();
        msg.what = 0; // nudge refresh
        mRefreshHandler.sendMessageDelayed(msg, RESUME_NUDGE_DELAY);
    }

    /**
     * Only one auto refresh can be pending, because any earlier message is removed before the new
     * one is sent after the configured interval.
     */
    private void scheduleAutoRefresh() {
        final Message msg = new Message();
        msg.what = 1; // auto refresh

        final int schedule = getFeedAutoRefreshInterval();

        if (mRefreshHandler.hasMessages(msg.what)) {
            mRefreshHandler.removeMessages(msg.what);
        }

        mRefreshHandler.sendMessageDelayed(msg, schedule);
    }

    /**
     * Gets the interval in milliseconds between feed refreshes.
     * 
     * @return The number of milliseconds between feed refreshes.
     */
    protected int getFeedAutoRefreshInterval() {
        // The value is used directly as a delay in milliseconds.
        return Config.Instance.getConfigIntVal(ConfigValue.FeedAutoRefreshInterval);
    }

    private void cancelDelayedRefresh() {
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.removeMessages(1);
    }

    protected void registerReceivers() {
        // This list must match the actions that FeedReceiver checks, because actions left out here
        // are never delivered to it.
        IntentFilter intents = new IntentFilter();
        intents.addAction(FeedManager.FEED_ACTION_NEWCONTENT);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
        intents.addAction(FeedManager.FEED_ACTION_UPDATING);
        intents.addAction(FeedManager.FEED_ACTION_SEGMENT_SUSCRIBED);
        intents.addAction(FeedManager.FEED_ACTION_SEGMENT_UNSUSCRIBED);
        intents.addAction(AdManager.ROTATE_IN_FEED_AD);
        intents.addAction(AdManager.ADS_UPDATED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedReceiver, intents);
    }

    protected void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedReceiver);
    }

    private void onContentBlockClicked(ViewHolder holder){
        // The first image view, if any, is passed on so that the destination can animate from it.
        ImageView placeholderImageView = (holder.imageViews == null || holder.imageViews.length == 0) ? null : holder.imageViews[0];
        launchFeedBlockDestination(holder.model, getContentBlockTargetTitle(), holder.origJson, placeholderImageView, false);
    }

    private void onNativeAdClicked(ViewHolder holder){
        // The click is reported to the ad manager with the destination and the in-feed position
        // before the destination opens.
        AdManager.Instance.reportAdActivity(holder.model.getId(), AdAction.Click, null, (getAdDestination() == null) ? null : getAdDestination().toString(), AdPosition.InFeed.toString());
        ImageView placeholderImageView = (holder.imageViews == null || holder.imageViews.length == 0) ? null : holder.imageViews[0];
        launchFeedBlockDestination(holder.model, getAdvertisementTargetTitle(), holder.origJson, placeholderImageView, true);
    }

    // launch some image viewer
    private void onGalleryClicked(ViewHolder holder, int position) {
        // Opens the gallery only when the holder has assets and a first image view, and logs an
        // error otherwise.
        if (holder.hasValidImageGallery()){
            launchGalleryDetail(holder, position);
        } else {
            Logger.e(mLogTag, "Error - Invalid info for image gallery.");
        }
    }

    /**
     * Records a screen view named after the loader when analytics are enabled, then passes the
     * mode, the block JSON and the placeholder view to the application's gallery launcher.
     */
    private void launchImageGallery(int feedItemId, int feedItemMode, String json, ImageView placeholderImageView) {
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            try {
                // and now we track a "view".
                AnalyticsManager.Instance.trackAnalyticsScreenView(
                        (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Post" : "Gallery"
                        , getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(
                        (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Post" : "Gallery"
                        , getActivity());
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        }
        CoreApplication.getInstance().launchImageGallery(getActivity(), feedItemMode, json, placeholderImageView);

    }

    /**
     * Chooses the destination from the block. Without a URL or URL type it shows inline HTML or
     * opens the image gallery. Video opens an external player, image and offer open the gallery,
     * and anything else opens the URL in WebViewActivity.
     */
    protected void launchFeedBlockDestination(FeedBlockData block,
                                              String webViewTitle,
                                              String blockJson,
                                              ImageView imageViewToAnimate,
                                              boolean adContent) {
        // lets record view content event
        try {
            try {
                // and now we track a "view".
                AnalyticsManager.Instance.trackAnalyticsScreenView(
                        (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Post" : "Article",
                        getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(
                        (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Post" : "Article",
                        getActivity());

                // Tap events are skipped during a deep link, because launchDeepLink records its
                // own event with a push notification label.
                if (!mDeepLinkLaunch) {
                    AnalyticsManager.Instance.trackGoogleEvent("Content", "Content Tapped",
                            String.valueOf(block.getId()), block.getCategory(),"Mobile" , null, block.getSourceProvider(), String.valueOf(block.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), block.getProfileImageURL(), null);
                }

            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }

        try {

            if (TextUtils.isEmpty(block.detailsURL) && TextUtils.isEmpty(block.detailsURLType)) {
                // HTML shown inline takes priority over the image gallery when neither a URL nor a
                // URL type is set.
                if (!TextUtils.isEmpty(block.detailsHTML)){
                    //we'll open this html data in webview ignoring all settings
                    Intent i = new Intent(getActivity(),WebViewActivity.class);
                    i.putExtra("WEBDATA", block.detailsHTML);
                    getActivity().startActivity(i);
                } else {
                    if (hasValidImage(block)) {
                        launchImageGallery(block.getId(), 2, blockJson, imageViewToAnimate);
                    }
                }
            } else {
                String url = block.detailsURL;
                // Hands the URL to any app that can play video. Failures are caught around the
                // start call, so the analytics below run only after a successful start.
                if ((block.detailsURL != null) && ("video".equalsIgnoreCase(block.detailsURLType))) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(block.detailsURL), "video/*");
                    try {
                        getActivity().startActivity(i);

                        try {
                            // and now we track a "view".
                            AnalyticsManager.Instance.trackAnalyticsScreenView(
                                    "Video Media Player", getActivity());
                            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Video Media Player", getActivity());
                            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                AnalyticsManager.Instance.trackGoogleEvent("Content", "Play Video",
                                        String.valueOf(block.getId()), block.getSource(), "Mobile", null, block.getSourceProvider(), String.valueOf(block.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), block.getProfileImageURL(),null);
                            }

                        } catch (Exception e) {
                            Logger.logException(mLogTag, e);
                        }

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Unable to play this video", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }

                } else if (("image".equalsIgnoreCase(block.detailsURLType) || "offer"
                        .equalsIgnoreCase(block.detailsURLType))) {

                    if (hasValidImage(block)) {
                        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class,
                                new JsonDateSerializer(true));

                        // Offers open the gallery in mode 4 and images open it in mode 2. An image
                        // also needs a non-null detailsURL, and both cases record the same gallery
                        // event.
                        if ("offer".equalsIgnoreCase(block.detailsURLType)) {

                            launchImageGallery(block.getId(), 4, blockJson, imageViewToAnimate);

                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Open Photo Gallery",
                                    String.valueOf(block.getId()), block.getSource(), "Mobile", null, block.getSourceProvider(), String.valueOf(block.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), block.getProfileImageURL(),null);
                        } else if ((block.detailsURL != null)
                                && ("image".equalsIgnoreCase(block.detailsURLType))) {

                            launchImageGallery(block.getId(), 2, blockJson, imageViewToAnimate);
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Open Photo Gallery",
                                    String.valueOf(block.getId()), block.getSource(), "Mobile", null, block.getSourceProvider(), String.valueOf(block.getModelDefId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), block.getProfileImageURL(),null);
                        }

                    } else {
                        Logger.e(mLogTag, "Error - Invalid info for detailsURLType image.");
                    }

                } else {
                    try {
                        // Example: "/news/1" becomes the content pages base URL followed by
                        // "/news/1". Absolute URLs are used as they are.
                        if (url.startsWith("/")) {
                            // relative path on the content pages server
                            url = ServerManager.Instance
                                    .getConfigStr(ServerConfig.ContentPagesBaseUrl) + url;
                        }

                        final Intent webViewintent = new Intent(getActivity(), WebViewActivity.class);
                        webViewintent.putExtra("data", "WebViewBrowser_Close");
                        webViewintent.putExtra("data2", "WebViewBrowser_NoTitle");
                        webViewintent.putExtra("TITLE", "Article");
                        webViewintent.putExtra("data3", "WebViewBrowser_UseControlBar");
                        webViewintent.putExtra("WEBLINK", url);
                        // The caller's title replaces the default "Article" title in the extras.
                        if (webViewTitle != null){
                            webViewintent.putExtra("TITLE", webViewTitle);
                        }
                        getActivity().startActivity(webViewintent);
                        getActivity().overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);

                    } catch (Exception e) {
                        Logger.e(mLogTag, "Exception generating content url");
                    }
                }
            }
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    private boolean hasValidImage(FeedBlockData block){
        // A block counts as having an image when it has a display image path or any detailsURL.
        return (block != null) && ((block.displayImage != null && !TextUtils.isEmpty(block.displayImage.path)) || (!TextUtils.isEmpty(block.detailsURL)));
    }

    /**
     * Clears the map and gives each native-ad row the ad at mAdRotation plus the number of ads
     * placed so far. Example: with a rotation of 2 and three ad rows, the indexes are 2, 3 and 4.
     * A missing ad does not advance the count, and the rotation rises by one per call.
     */
    protected void assignAds(Cursor cursor){
        if ( (cursor != null) && (mAdMap != null)){
            int adNumber =0;
            mAdMap.clear();

            if (cursor.moveToFirst()){
                do
                {
                    if (getModelType(cursor) == ModelType.NativeAd) {
                        Ad ad = mAdHelper.getAdForPos(mAdRotation + adNumber, AdType.InFeed);
                        if ( ad != null){
                            mAdMap.put(cursor.getInt(cursor.getColumnIndex("_id")), ad);
                            ++adNumber;
                        }
                    }
                } while (cursor.moveToNext());
            }

            ++mAdRotation;

            // The feed item count is the number of rows minus the number of ads that were placed.
            Logger.d(mLogTag, String.format("Assigning ads - Feed items:%d Ads:%d", cursor.getCount() - adNumber, adNumber));
        }
    }

    /**
     * Works only on an open adapter cursor. It reassigns ads, rebinds the visible ad rows, then
     * restarts visibility tracking, which also clears any pending impression messages through
     * startViewedHandler.
     */
    private void rotateAds(){
        if (mAdapter != null && mAdapter.getCursor() != null){
            if (!mAdapter.getCursor().isClosed()) {
                assignAds(mAdapter.getCursor());
                refreshAdViews();
                manipulateAds(false);
            }
        }
    }

    /**
     * Scans the visible children and picks those at least half visible with a positive model id.
     * With true it collects every block for impressions. With false it times only native ads,
     * carries over first-seen times for ads still visible, reports ads that left, and starts or
     * stops ad rotation.
     */
    private void manipulateAds(boolean allContentBlocks){
        ViewHolder vh;

        Logger.d(mLogTag, "Manipulating ads");

        SparseArray<Long> currAds = null;

        boolean existingAd = false;
        int firstPos = 0;
        // getChildAt indexes only the children on screen, so the loop runs from 0 to last visible
        // minus first visible.
        int lastPos = (mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());

        ArrayList<ViewHolder> contentBlocks = new ArrayList<ViewHolder>();

        for (int i = firstPos; i <= lastPos; i++) {

            View v = mListView.getChildAt(i);

            vh = (v == null) ? null : (ViewHolder)v.getTag();
            if (vh!= null && vh.modelType != null) {
                if ((vh.modelType == ModelType.NativeAd || allContentBlocks) && vh.model != null && vh.model.getId() > 0 && isAdVisible(v)) {
                    if (allContentBlocks) {
                        contentBlocks.add(vh);
                    } else {
                        if (currAds == null) {
                            currAds = new SparseArray<Long>();
                        }
                        currAds.put(vh.model.getId(), System.currentTimeMillis());
                    }
                    Logger.d(mLogTag, String.format( allContentBlocks ? "Content Block[ID:%d, Title:%s] is visible" : "Ad[ID:%d, Title:%s] is visible", vh.model.getId(), vh.model.getTitle() == null ? "" : vh.model.getTitle()));

                }
            }
        }

        // With the default hook result, both passes go to startViewedHandler. The ad pass sends an
        // empty list, which cancels pending messages before the content pass schedules new ones.
        if (shouldReportAnalyticsOnScrollingStop()) {
            startViewedHandler(contentBlocks);
        } else {

            // Ads still on screen keep their original first-seen time and are removed from the old
            // map, so only ads that left the screen are reported below.
            if (currAds != null && mActiveAdsMap != null){
                for (int i=0; i < currAds.size(); i++){
                    int key = currAds.keyAt(i);
                    Long ts = mActiveAdsMap.get(key);
                    if (ts != null){
                        existingAd = true;
                        currAds.put(key, ts);
                        mActiveAdsMap.remove(key);
                    }
                }
            }

            if (mActiveAdsMap != null){
                reportAds(mActiveAdsMap);
            }

            // Rotation starts when newly visible ads appear and none carried over. It stops when
            // no ads are visible now but some were tracked before.
            if (( !existingAd && currAds != null )) {
                mAdHelper.startInFeedAdRotation();
            } else if (( !existingAd && currAds == null )){
                if (mActiveAdsMap != null) {
                    mAdHelper.stopInFeedAdRotation();
                }
            }

            mActiveAdsMap = currAds;
        }

    }

    /**
     * Stops rotation and reports any timed ads before dropping the map, then empties the row-to-ad
     * assignments.
     */
    private void clearOutAds(){
        if (mActiveAdsMap != null){
            mAdHelper.stopInFeedAdRotation();
            reportAds(mActiveAdsMap);
            mActiveAdsMap = null;
        }
        mAdMap.clear();
    }

    private void reportAds(SparseArray<Long> adsMap){
        for (int i=0; i < adsMap.size(); i++){
            int key = adsMap.keyAt(i);
            reportAd(key, adsMap.get(key));
        }
    }

    /**
     * Example: first seen at 10000 ms and reported at 12500 ms gives 2500 ms, which is not more
     * than 3000, so only a log line is written. A longer display sends a View at the first-seen
     * time and a Close at the current time. The analytics event is recorded in both cases.
     */
    private void reportAd(int adID, long timestamp){
        long currStamp = System.currentTimeMillis();
        if ( (currStamp - timestamp) > 3000){ // filter out ads that have had too short display time.
            AdManager.Instance.reportAdActivity(adID, AdAction.View, null, (getAdDestination() == null) ? null : getAdDestination().toString(), AdPosition.InFeed.toString(), timestamp);
            AdManager.Instance.reportAdActivity(adID, AdAction.Close, null, (getAdDestination() == null) ? null : getAdDestination().toString(), AdPosition.InFeed.toString(), currStamp);
        } else {
            Logger.d(mLogTag, String.format("Ad display time :%d", currStamp - timestamp));
        }

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsEvent event = AnalyticsEvent.AD_FEED_SHOW;

            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
            map.put(AnalyticsEventProperty.adid, String.valueOf(adID));

            AnalyticsManager.Instance.recordFlurryAnalytics(event.toString(), map);
        }
    }

    /**
     * Subtracts the parts of the view above the list top and below the list bottom from its
     * height. Example: a height of 200 with a top of -60 leaves 140 visible, which is 70 percent
     * and counts as visible. Views with no height never count.
     */
    private boolean isAdVisible(View v){
        boolean ret = false;

        if (v != null){
        int height = v.getHeight();
            if (height > 0) {
        int visibleHeight = height;

        if (v.getTop() < 0){
            visibleHeight += v.getTop();
        }

        if (v.getBottom() > mListView.getHeight()){
                    visibleHeight -= (v.getBottom() - mListView.getHeight());
        }
                final int MIN_VISIBILITY_PCT = 50;

                Logger.d(mLogTag, String.format("Ad is visible:%s. visibleHeight:%d, height:%d, Percent Visible:%d", (visibleHeight * 100 / height >= MIN_VISIBILITY_PCT), visibleHeight, height, visibleHeight * 100 / height));
                if (visibleHeight * 100 / height >= MIN_VISIBILITY_PCT){
        ret = true;
        }
            }
        }

        return ret;
    }

    /**
     * Used in ad registration and reports, and may return null, which is then reported as a null
     * destination.
     */
    public abstract AdDestination getAdDestination();

    /**
     * Calls getView with the existing child as the view to reuse, so ad rows are rebound in place
     * with their new ads.
     */
    private void refreshAdViews(){
        final AbsListView list = mListView;
        final int firstVisible = list.getFirstVisiblePosition();
        final int lastVisible = list.getLastVisiblePosition();

        for (int i = firstVisible; i <= lastVisible; i++) {
            View v = list.getChildAt(i - firstVisible);
            ViewHolder vh = (v == null) ? null : (ViewHolder)v.getTag();

            if (vh != null) {
                if (vh.modelType == ModelType.NativeAd){
                    try{
                        list.getAdapter().getView(i, v, list);
                    } catch (Exception e){
                        Logger.e("Error attempting to refreshAdViews() - adapter possibly null");
                    }
                }
            }

        }
    }

    protected int getAdScreen() {
        // ad screen id for list positions
        return 6;
    }

    protected String getCustomTargetingValue(int position) {
        // Default targeting value for list-position ads, which subclasses may override for each
        // position.
        return null;
    }
    /**
     * Keeps only assets with a non-empty path. The pager height is set from the first kept image.
     * Example: a screen width of 1080 with margins of 24 gives 1032, and an aspect ratio of 0.75
     * gives a height of 774.
     */
    protected void bindGalleryPagers(View view, ViewHolder stViewHolder) {
        if (view != null && stViewHolder != null && stViewHolder.getModel() != null) {
            stViewHolder.setGalleryPager((ViewPager) view.findViewById(R.id.galleryPager));
            if (stViewHolder.getGalleryPager() != null) {
                if(stViewHolder.getModel().assets != null) {
                    ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

                    for(int i = 0; i < stViewHolder.getModel().assets.length; i++) {
                        if(stViewHolder.getModel().assets[i] != null
                                && !TextUtils.isEmpty(stViewHolder.getModel().assets[i].path)
                                ) {

                                imageInfos.add(stViewHolder.getModel().assets[i]);
                        }
                    }

                    if(getActivity() != null && (imageInfos != null && imageInfos.size() > 0)){

                        ViewGroup.LayoutParams params = stViewHolder.getGalleryPager().getLayoutParams();

                        float width = CoreApplication.getInstance().getScreenWidth()
                                - getResources()
                                .getDimensionPixelSize(R.dimen.feed_block_horizontal_margin) * 2;
                        params.height = (int) (width * imageInfos.get(0).aspectRatio);

                        ImageInfo[] galleryArray = imageInfos.toArray(new ImageInfo[imageInfos.size()]);

                        if(galleryArray != null) {
                            GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(galleryArray, stViewHolder);
                            stViewHolder.getGalleryPager().setAdapter(galleryPagerAdapter);
                        }
                    }

                }

            }
        }
    }

    /**
     * Inflates one pager page with a center-cropped image and loads the image from the base URL
     * followed by the asset path.
     */
    private View getImageDataFromServer(final ImageInfo imageInfo, final ViewHolder stViewHolder, final int position) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.feed_json_gallery_pager_item, null, false);

        final FeedImageView imageView = (FeedImageView) view.findViewById(R.id.mainImage);
        imageView.setCenterCropEnabled(true);

        imageView.setImagePadding(0, 0, 0, 0);
        
        String imageBaseUrl = null;
        try {
            imageBaseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/";
        } catch (IOException e) {

            e.printStackTrace();
        }

        final String imageUrl = imageBaseUrl + ((imageInfo == null) ? "" : imageInfo.path);

        ImageManager.Instance.setNetworkViewImage(imageUrl, imageView, R.drawable.feed_loading, R.drawable.feed_loading, imageInfo.aspectRatio);
        
        return view;
    }

    private void onGalleryItemClick(ViewHolder holder , int position) {
        launchGalleryDetail(holder, position);
    }

    /**
     * Records analytics when enabled, then opens the gallery activity at the given position with
     * the holder's original JSON and the feed gallery flag, using a right-to-left slide
     * transition.
     */
    private void launchGalleryDetail(ViewHolder holder, int position) {
        if (hasValidImageGallery(holder, position)){

            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                try {

                    String category = "Content";
                    String action = ((getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Content Click" : "Content Click");
                    String label = String.valueOf(holder.model.getId());
                    long value = 0;
                    int hitCount = 1;
                    String source = "0";
                    AnalyticsManager.Instance.trackGoogleEventWithValue(category, action,
                            label, value, hitCount, source, false);



                    // and now we track a "view".
                    AnalyticsManager.Instance.trackAnalyticsScreenView(
                            (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Post" : "Gallery"
                            , getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(
                            (getLoaderId() == StatsBaseFragment.LoaderID.SocialFeed.getValue()) ? "Social Post" : "Gallery"
                            , getActivity());
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                }
            }
            Intent galleryIntent = new Intent(getActivity(), FeedGalleryDoverActivity.class);
            Bundle b = new Bundle();
            b.putInt("Position", position);
            b.putString("parceldata", holder.getJson());
            b.putBoolean("isFeedGalleryContent", true);
            galleryIntent.putExtras(b);
            startActivity(galleryIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        } else {
            Logger.e(mLogTag, "Error - Invalid info for image gallery.");
        }
    }
    
    public boolean hasValidImageGallery(ViewHolder holder, int position) {
        // Needs a gallery pager and an asset at the given position. The position must be within
        // the assets array.
        return (holder.model != null)
                && (holder.galleryPager != null)
                && (holder.model.assets != null) &&
                (holder.model.assets.length != 0) && ((holder.model.assets[position]) != null);
    }

    /*
     * ACTION HANDLERS
     */
    private void share(FeedBlockData feedData) {
        Logger.d(mLogTag, String.format("Sharing [%s]...", feedData.shareURL));
        // Shares the block's share URL with its title as the text.
        SocialManager.Instance.shareText(getActivity(), feedData.shareURL, feedData.title);
    }

    /**
     * Records the segment as hidden for the user, then deletes the matching feed rows of this feed
     * name, item id and segment content type through the list provider, and logs whether any row
     * was removed.
     */
    private void hideSegment(FeedBlockData feedData) {

        if (feedData != null){
            UserManager.Instance.addToHiddenSegment(feedData.getId());
        }

        // trigger content provider to remove this entry
        String selection = String.format("%s=? AND %s=? AND %s=?", "feed_name",
                "feed_item_id", "content_type");
        String[] selectionArgs = {
                getFeedManager().getFeedNameString(),
                String.valueOf(feedData.getId()),
                String.valueOf(FeedManager.FeedContentType.Segment.getValue())
        };
        if (ListProvider.deleteFeedItem(getActivity(),
                selection, selectionArgs) > 0) {
            long t = System.currentTimeMillis();
            Logger.d(mLogTag, String.format("Removed segment item %d from Feed List at %s [%d]",
                    feedData.getId(), DateTimeHelper.getLocalTimestamp(t), t));
        } else {
            Logger.e(
                    mLogTag,
                    String.format(
                            "Error: cannot remove from segement item[%d] from DB",
                            feedData.getId()));
        }
    }

    /**
     * Looks up the segment and refreshes the user's segments once if it is missing, then
     * subscribes. The result codes are 0 for success, 1 for an invalid block, 2 for a segment not
     * found and 3 for an exception. The segments config check only logs, and the subscription
     * continues either way.
     */
    private void subscribeToSegment(final FeedBlockData feedData) {
        if (!Config.Instance.getConfigBoolVal(ConfigValue.MyGroupsSupported)) {
            Logger.d(mLogTag, "Segments not supported by this app.");
        }

        new AsyncTask<Integer, Integer, Integer>() {
            private SegmentInfo segmentInfo;

            @Override
            protected void onPreExecute() {
                segmentInfo = null;
                showProgressAnimation(true);
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                int ret = 0;

                if ((feedData != null) && (feedData.getId() != 0)) {
                    try {
                        segmentInfo = SegmentsManager.Instance.getGroupInfo(feedData.getSegmentID());
                        if (segmentInfo == null) {
                            // couldn't find the segment in the database. Refresh the user's
                            // segments so we get an up to date list.
                            Logger.d(mLogTag, String
                                    .format("Segment [ID: %d] not found in DB. Refreshing segments from server...",
                                            feedData.getSegmentID()));
                            SegmentsManager.Instance.refreshUserSegments();

                            segmentInfo = SegmentsManager.Instance.getGroupInfo(feedData
                                    .getSegmentID());
                        }

                        if (segmentInfo == null) {
                            Logger.e(mLogTag, String.format(
                                    "Error loading segment info[ID: %d].", feedData.getSegmentID()));
                            ret = 2;
                        } else {
                            SegmentsManager.Instance.subscribeToGroup(feedData.getSegmentID(), true);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        ret = 3;
                    }
                } else {
                    Logger.e(mLogTag, "Error segment feed object is invalid");
                    ret = 1;
                }
                return ret;
            }
            @Override
            protected void onPostExecute(final Integer result) {
                // The result is dropped when the fragment is detached. Only code 3 shows the
                // network error text.
                if (isAdded()) {
                    if (result == 0) {
                        // On success the segment's tag is added to push notifications, the loader
                        // with the Designer id is restarted and a success dialog is shown.
                        if (TextUtils.isEmpty(segmentInfo.getTag())) {
                            Logger.e(mLogTag,
                                    "Error setting up push notifications for segment as tag is empty");
                        } else {
                            BaseApplication.theInstance().getPushNotificationHelper()
                                    .addTag(getActivity(), segmentInfo.getTag());
                        }
                        showProgressAnimation(false);
                        getLoaderManager().restartLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null,
                                ListGridFragmentFragment.this);
                        mAdapter.notifyDataSetChanged();
                        ErrorDialog errDlg = new ErrorDialog(getActivity());
                        errDlg.setValues(R.string.subscribe_success_message_header,
                                R.string.subscribe_success_message_body);
                        errDlg.show();

                    } else {
                        showProgressAnimation(false);

                        int msgBody;
                        if (result == 3) {
                            msgBody = R.string.subscribe_network_error_message_body;
                        } else {
                            msgBody = R.string.subscribe_generic_error_message_body;
                        }

                        ErrorDialog errDlg = new ErrorDialog(getActivity());
                        errDlg.setValues(R.string.subscribe_error_message_header, msgBody);
                        errDlg.show();
                    }
                }
            }
        }.execute(0);
    }

    private void like(FeedBlockData feedData) {
        // Needs a Facebook id. It then queues a login followed by a like on the base fragment's
        // Facebook flow.
        String sourceId = feedData.getFacebookID();
        if (TextUtils.isEmpty(sourceId)) {
            Logger.d(mLogTag, "Feed block's source item ID is invalid.");
        } else {
            Logger.d(mLogTag, "liking feed block...");
            setFacebookOperation(SocialManager.FacebookOperation.Login);
            setFacebookPendingOperation(SocialManager.FacebookOperation.Like);
            mPendingData = feedData;
        }
    }

    private void comment(FeedBlockData feedData) {
        Logger.d(mLogTag, "commenting on feed block...");
    }

    private void processTwitterCallback(Uri uri) {
        // Only a URI that starts with the configured callback URL is passed to the social manager.
        if (uri != null && uri.toString().startsWith(mTwitterCallbackUrl)) {
            SocialManager.Instance.processTwitterCallback(getActivity(), mTwitterCallbackUrl, uri);
        }
    }

    private void processInstagramCallback(Uri uri) {
        if (uri != null && uri.toString().startsWith(mInstagramCallbackUrl)) {
            SocialManager.Instance.processInstagramCallback(getActivity(), mInstagramCallbackUrl,
                    uri);
        }
    }

    /**
     * Returns the login state, and callers act only when it is 1. When not logged in, some app
     * configurations ask first in a sign-in dialog and others go straight to the landing screen.
     */
    private int ensureLogin(final String intentData, final FeedBlockData feedData) {
        final int isLoggedIn = AuthManager.Instance.getLoginState();
        // 1 means logged in
        if (1 != isLoggedIn) {

            if (Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp) &&
                    !getResources().getBoolean(R.bool.require_login_flow)) {
                final ErrorDialog errDialog = new ErrorDialog(getActivity(),
                        new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                    // Redirect to Landing Screen
                                    navigateToLandingScreen(intentData, feedData);
                                }
                            }
                        });
                errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_text, R.string.Sign_In,
                        R.string.cancel);
                errDialog.show();
            } else {
                navigateToLandingScreen(intentData, feedData);
            }
        }
        return isLoggedIn;
    }

    /**
     * Builds the intent that will resume the action with its URI and the block. It wraps that
     * intent in a forced-auth broadcast and sets LoginActionDirty, so that processIntentData
     * resumes the action once on return.
     */
    private void navigateToLandingScreen(final String intentData, final FeedBlockData feedData) {
        final Intent nextLaunch = new Intent(Intent.ACTION_VIEW);
        nextLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextLaunch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        nextLaunch.setData(Uri.parse(intentData));
        // The block travels as a Parcelable extra, so it must be Parcelable at run time.
        nextLaunch.putExtra("parceldata", (android.os.Parcelable) feedData);
        Intent authIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
        authIntent.putExtra("nextintent", nextLaunch);
        authIntent.putExtra("data", 1);
        PreferencesManager.Instance.storeKeyValue(Boolean.class, "app",
                "LoginActionDirty", true);
        CoreApplication.getInstance().localBroadcast(authIntent);
    }

    /**
     * Needs "data" as the model type number and "data2" as the object id, both Integers. Values of
     * other types cause a ClassCastException that is logged as non-deep-link arguments.
     */
    protected void handleDeepLinks(final Bundle arguments) {
        try {
            if (null == arguments) {
                Logger.d("DEEP_LINK", "ListGrid - no Deep link contained in the arguments.");
            } else if (arguments.containsKey("data")
                    && arguments.containsKey("data2")) {
                try {
                    final Integer modelTypeID = (Integer) arguments.get("data");
                    ModelType deepLinkModelType = ModelType.fromInt(modelTypeID);
                    int deepLinkObjectID = (Integer) arguments.get("data2");
                    launchDeepLink(deepLinkModelType, deepLinkObjectID);
                } catch (ClassCastException e) {
                    Logger.e("DEEP_LINK", "ListGrid - Contains arguments that are not for deep linking.");
                } catch (final Exception e) {
                    Logger.e("DEEP_LINK", "Exception launching content block from deep link.");
                    Logger.logException("DEEP_LINK", e);
                }
            } else {
                Logger.d("DEEP_LINK", "ListGrid - no Deep link related arguments found.");
            }
        } catch (final Exception e) {
            Logger.e("DEEP_LINK", "Exception launching content block from deep link.");
        }
    }

    /**
     * Fetches the block from the server in the background. If the launching URI has a subscribe
     * segment, it subscribes. Otherwise a content block opens its destination and a gallery opens
     * the image gallery in mode 1, each with a push notification event.
     */
    private void launchDeepLink(final ModelType deepLinkModelType, final int deepLinkObjectID) {
            new AsyncTask<Void, Void, FeedBlockData>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected FeedBlockData doInBackground(Void... params) {
                    try {
                        FeedBlockDataExResponse response = ModelService.Instance.getServerObject(deepLinkObjectID, FeedBlockDataExResponse.class);

                        return (null == response) ? null : (response.getData());
                    } catch (Exception e) {
                        Logger.logException(mLogTag, e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final FeedBlockData feedBlockData) {
                    if (feedBlockData == null) {
                        Logger.e("DEEP_LINK", "Deep link error - feed block object is null");
                    } else {
                        Logger.e(
                                "DEEP_LINK",
                                String.format("Deep link feed block [%s]",
                                        new Gson().toJson(feedBlockData, FeedBlockData.class)));
                        IntentUri intentUri = getIntentUri();
                        if ((intentUri != null) && intentUri.launchedByUri()
                                && intentUri.containsSegment("subscribe")) {
                            Logger.d("DEEP_LINK",
                                    String.format("Deep link URI [%s]", intentUri.toString()));
                            subscribeToSegment(feedBlockData);
                        } else {
                            Logger.d("DEEP_LINK", "Deep link detected with data in EXTRA_DATA");
                            switch (deepLinkModelType) {
                            case ContentBlock:
                                Logger.d("DEEP_LINK", "Deep link of type content block detected.");
                                // The flag is set only for this call so that
                                // launchFeedBlockDestination skips its own tap event.
                                mDeepLinkLaunch = true;
                                launchFeedBlockDestination(feedBlockData,
                                        getContentBlockTargetTitle(),
                                        new Gson().toJson(feedBlockData, FeedBlockData.class),
                                        null, false);
                                mDeepLinkLaunch = false;
                                AnalyticsManager.Instance
                                        .trackGoogleEvent(
                                                "Content",
                                                "Content Tapped",
                                                String.valueOf(feedBlockData.getId()),
                                                feedBlockData.getCategory(),
                                                "Push Notification",null,
                                                feedBlockData.getSourceProvider(), String
                                                        .valueOf(feedBlockData.getModelDefId()),
                                        AuthManager.Instance.getLoginState(),
                                                pushHelper.getUserPushPreference(), feedBlockData.getProfileImageURL(), null);
                                break;
                            case Gallery:
                                Logger.d("DEEP_LINK", "Deep link of type gallery block detected.");
                                AnalyticsManager.Instance
                                        .trackGoogleEvent(
                                                "Content",
                                                "Open Photo Gallery",
                                                String.valueOf(feedBlockData.getId()),
                                                feedBlockData.getSource(),
                                                "Push Notification",null,
                                                feedBlockData.getSourceProvider(),
                                                String.valueOf(feedBlockData.getModelDefId()),
                                                AuthManager.Instance.getLoginState(),
                                                pushHelper.getUserPushPreference(), feedBlockData.getProfileImageURL(), null);
                                launchImageGallery(
                                        feedBlockData.getId(),
                                        1,
                                        new Gson().toJson(feedBlockData, FeedBlockData.class), null);
                                break;
                            default:
                                Logger.e(
                                        "DEEP_LINK",
                                        String.format(
                                                "Deep link error - invalid or unrecognized deep link model type[%s]",
                                                deepLinkModelType));
                                break;
                            }
                        }
                    }
                }
            }
                .execute();
    }

    /**
     * Acts only when the intent has data, the user is logged in and the dirty flag is set. The
     * flag is cleared first so the action resumes once, and only subscribe, like and comment URIs
     * are resumed.
     */
    private void processIntentData(final Intent intent) {
        if (null != intent
                && null != intent.getData()
                && 1 == AuthManager.Instance.getLoginState()
                && 
                PreferencesManager.Instance.retrieveValue(Boolean.class,
                "app", "LoginActionDirty", false)) {
            //ok we are back from auth - make sure we know we completed the operation we have initiated.
            PreferencesManager.Instance.storeKeyValue(Boolean.class,
                    "app", "LoginActionDirty", false);
            if (intent.hasExtra("parceldata")) {
                try {
                    final FeedBlockData feedData = (FeedBlockData) intent
                            .getParcelableExtra("parceldata");
                    if (intent.getData().toString()
                            .compareToIgnoreCase(getLoginActionUri(7)) == 0) {
                        subscribeToSegment(feedData);
                    } else if (intent.getData().toString()
                            .compareToIgnoreCase(getLoginActionUri(1)) == 0) {
                        like(feedData);
                    } else if (intent.getData().toString()
                            .compareToIgnoreCase(getLoginActionUri(2)) == 0) {
                        comment(feedData);
                    }
                } catch (final Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

    private String getLoginActionUri(final int operation) {
        String retVal = null;
        switch (operation) {
        case 1:
            retVal = String.format("%s://home/like", CoreApplication.getInstance().getAppScheme());
            break;
        case 2:
            retVal = String.format("%s://home/comment", CoreApplication.getInstance().getAppScheme());
            break;
        case 3:
            retVal = String.format("%s://home/retweet", CoreApplication.getInstance().getAppScheme());
            break;
        case 4:
            retVal = String.format("%s://home/reply", CoreApplication.getInstance().getAppScheme());
            break;
        case 5:
            retVal = String.format("%s://home/star", CoreApplication.getInstance().getAppScheme());
            break;
        case 6:
            retVal = String.format("%s://home/favorite", CoreApplication.getInstance().getAppScheme());
            break;
        case 7:
            retVal = String.format("%s://home/subscribe", CoreApplication.getInstance().getAppScheme());
            break;
        default:
            break;
        }
        return retVal;
    }

    /**
     * Top offset and view of the first visible child from the last scroll callback, used by
     * computeScroll.
     */
    float oldTopY = 0;
    View oldTopView = null;

    /**
     * Compares the top of the first child with the last value. Example: the same child moving from
     * 0 to -30 gives a delta of 30, which the host receives and which counts as scrolling down. A
     * change of first child resets the delta to 0 for that callback.
     */
    private boolean computeScroll(final AbsListView listView) {
        float topY = 0;
        boolean scrollingDown = false;
        View topView = listView.getChildAt(0);
        if (topView != null) {
            topY = (topView == null) ? 0 : topView.getTop();
            float deltaY;
            if (topView == oldTopView) {
                if (oldTopY != topY) {
                    deltaY = oldTopY - topY;
                    if (mListGridHost != null) {
                        mListGridHost.onListScrollChanged(deltaY);
                    }
                } else {
                    deltaY = 0;
                }
            } else {
                oldTopView = topView;
                deltaY = 0;
            }

            oldTopY = topY;
            scrollingDown = (deltaY > 0);
        }

        return scrollingDown;
    }

    /**
     * A subtitle that starts with the title, ignoring case, replaces it. Otherwise the title and
     * subtitle are joined with " - ". Example: "Game" and "Game recap" give "Game recap". A null
     * title gives an empty string.
     */
    private String generateLabel(ViewHolder vh) {
        String label = "";
        if (vh.model.getTitle() != null) {
            label = String.valueOf(vh.model.getTitle());
            if (vh.model.getSubtitle() != null) {
                if (String.valueOf(vh.model.getSubtitle().toLowerCase())
                        .startsWith(String.valueOf(vh.model.getTitle()).toLowerCase())) {
                    label = String.valueOf(vh.model.getSubtitle());
                } else {
                    label = vh.model.getTitle() + " - " + vh.model.getSubtitle();
                }
            }
        }
        return label;
    }

    /**
     * Shows the startup network error dialog only the first time this is called.
     */
    protected void networkErrorDialog() {
        int titleResId = R.string.startup_network_error_title;
        String message = getString(R.string.startup_network_error);
        ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
        errorDlg.setValues(Integer.valueOf(titleResId), message);
        if (!isShowingerrorDlg) {
            isShowingerrorDlg = true;
            errorDlg.show();
        }
    }



    /**
     * Makes every third row a large block, binds gallery pagers and list-position ads, fills the
     * social headers, formats the tweet timestamps and shows the source icon only for Instagram.
     */
    protected class TeamInfoJsonCursorAdapter extends JsonCursorAdapter {

        public TeamInfoJsonCursorAdapter(final Context context, final Cursor c, final int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            super.bindView(view, ctx, cursor);
            // Runs after the base bind and tries the pager for every row. Rows without a
            // galleryPager view are left as they are.
            bindGalleryPagers(view, getViewHolder(view));
        }


        @Override
        protected void bindContentLayoutLayouts(View view, ViewHolder holder) {
            // Shows the large or the small content parent to match the holder's size, and only
            // when the layout has both.
            holder.largeContentLayout = view.findViewById(R.id.largeContentParentLayout);
            holder.smallContentLayout = view.findViewById(R.id.newContentLayout);
            
            if(holder.largeContentLayout != null && holder.smallContentLayout != null) {
                if (holder.isLargeContentBlock()) {
                    holder.largeContentLayout.setVisibility(View.VISIBLE);
                    holder.smallContentLayout.setVisibility(View.GONE);
                    
                } else {
                    holder.largeContentLayout.setVisibility(View.GONE);
                    holder.smallContentLayout.setVisibility(View.VISIBLE);
                }  
            }
        }
        
        @Override
        protected boolean bindAds(int position, View view, int listSize){
            if (view != null){
                // The ad binder gets the row position and the list size together with the row's ad
                // container.
                GlobalAdManager.INSTANCE.bindListPositionAd(getAdScreen(), (LinearLayout) view.findViewById(R.id.adParentLayout), getCustomTargetingValue(position), position, listSize);
            }
            return false;
        }

        @Override
        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            // Standard content blocks use the standard block layout directly, and other types fall
            // back to the parent mapping.
            int layoutID;
            if (modelType == ModelType.ContentBlock) {
                FeedBlockLayout layoutType = getContentBlockLayoutType(cursor);
                layoutID = (layoutType == FeedBlockLayout.Standard) ? R.layout.feed_json_block_standard
                        : getLayoutFromType(layoutType);
            } else {
                layoutID = super.getLayoutForModel(modelType, cursor);
            }
            return layoutID;
        }
        
        @Override
        protected boolean isLargeContentBlock(Cursor cursor) {
            // every third row is shown as a large block
            return (((cursor.getPosition() + 1) % 3) == 0);
        }
        
        @Override
        protected boolean isSubtitleNeedsToBeShown(ViewHolder holder) {
            // Subtitles appear only for tweets, Facebook posts and segments.
            return holder.isTweetLayout() || holder.isFacebookLayout() || holder.getContentType() == FeedContentType.Segment ;
        }
        
        @Override
        protected void hideSocialHeaderBlock(View view) {
            View socialHeaderBlock = view.findViewById(R.id.socialHeaderLayout);
            if(socialHeaderBlock != null) {
                socialHeaderBlock.setVisibility(View.GONE);              
            }
        }
        
        @Override
        protected boolean bindSocialHeaderData(View view, ViewHolder holder) {
            boolean result = false;
            view.findViewById(R.id.feedFooter).setVisibility(View.GONE);
            View socialHeaderBlock = view.findViewById(R.id.socialHeaderLayout);
            if(socialHeaderBlock != null && ( holder.getModel().isSourceTwitter() || holder.getModel().isSourceFacebook()) ) {
                
                if(TextUtils.isEmpty(holder.getModel().sourceName) && TextUtils.isEmpty(holder.getModel().profileImageURL) 
                        && TextUtils.isEmpty(holder.getModel().sourceHandle) ) {
                    result = false;
                    socialHeaderBlock.setVisibility(View.GONE);
                } else {
                    socialHeaderBlock.setVisibility(View.VISIBLE);
                    NetworkImageView socialImage = (NetworkImageView)view.findViewById(R.id.socialImage);
                    TextView socialHeading = (TextView)view.findViewById(R.id.socialHeading);
                    TextView socialText = (TextView)view.findViewById(R.id.socialText);
                    ImageView socialIcon = (ImageView) view.findViewById(R.id.socialIcon);
                    View name = view.findViewById(R.id.name);
                    if(name != null) {
                        name.setVisibility(View.GONE);
                    }
                    
                    socialIcon.setVisibility(View.VISIBLE);
                    
                    if(socialHeading != null  && !TextUtils.isEmpty(holder.getModel().sourceName)) {
                        socialHeading.setVisibility(View.VISIBLE);
                        socialHeading.setText(holder.getModel().sourceName);
                    } else {
                        socialHeading.setVisibility(View.GONE);
                    }
                    
                    socialIcon.setImageResource( (holder.isTweetLayout() ? R.drawable.icon_twitter : R.drawable.ic_feed_facebook));
                    socialText.setVisibility(View.VISIBLE);
                    String timeZone = null;
                    
                    if(holder.isTweetLayout()) {
                        holder.tvLargeBlockFooterTimestamp.setVisibility(View.VISIBLE);
                        holder.tvLargeBlockFooterTimestamp.setText(holder.model.startDate == null ? "" : getRequiredTimeStamp(holder));
                        // Example: the handle "team" with the source "#news" shows "#team", while
                        // the source "web" shows "@team". Handles that already start with "@" or
                        // "#" keep no prefix.
                        String prefix = (TextUtils.isEmpty(holder.model.sourceHandle) || holder.model.sourceHandle.startsWith("@") || holder.model.sourceHandle.startsWith("#") ) ? "" : "@";                     
                        prefix = (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(holder.model.source) || !holder.model.source.startsWith("#") ) ? prefix :  "#";
                        timeZone = TextUtils.isEmpty(holder.model.sourceHandle) ? "" : prefix + holder.model.sourceHandle;
                    
                    } else {
                        holder.tvLargeBlockFooterTimestamp.setVisibility(View.GONE);
                    }
                    
                    if(holder.isFacebookLayout()) {
                        // Facebook headers show the base date format instead of a handle.
                        timeZone = super.getRequiredTimeStamp(holder);
                    } else {
                        timeZone =  TextUtils.isEmpty(timeZone) ? "" : timeZone;
                    }
                    
                    socialText.setText(timeZone);
                    
                    // A Facebook post without a profile image hides the image. Other sources load
                    // a fixed fallback address with the default feed image.
                    if(holder.isFacebookLayout() && TextUtils.isEmpty(holder.getModel().profileImageURL)) {
                        socialImage.setVisibility(View.GONE);
                    } else {
                        socialImage.setVisibility(View.VISIBLE);
                        try {
                            String url = TextUtils.isEmpty(holder.getModel().profileImageURL) ? "http://asdfdaksjfdsf" : holder.getModel().profileImageURL;
                            ImageManager.Instance.setNetworkViewImage(url, socialImage, R.drawable.feed_default_image, R.drawable.feed_default_image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }    
                    }                         
                }
                
               
                
            } else {
                result = super.bindSocialHeaderData(view, holder);
            }  
            return result;
        }
        
        @Override
        protected String getRequiredTimeStamp(ViewHolder holder) {
            String date = "";
            
            // Uppercases the part before " - " and keeps the second part. Example: "mar 3 - 10:00"
            // becomes "MAR 3 - 10:00". The helper's result must contain " - ".
            if (holder.isTweetLayout()) {
                date = DateTimeHelper.getTwiitterDate(holder.getModel().startDate
                        .getTime());
                date = TextUtils.isEmpty(date.split(" - ")[0]) ? "" : date.split(" - ")[0]
                        .toUpperCase()
                        + " - "
                        + date.split(" - ")[1];
            } else {
                date = super.getRequiredTimeStamp(holder);
            }
            
            return date;
        }
        
        @Override
        protected boolean bindInstagramData(View view, ViewHolder holder) {
            boolean result = false;
            View twitterInstaBlock = view.findViewById(R.id.socialHeaderLayout);
            if (twitterInstaBlock != null  && holder.getModel().isSourceInstagram() ) {

                if (TextUtils.isEmpty(holder.getModel().sourceName)
                        && TextUtils.isEmpty(holder.getModel().profileImageURL)) {
                    result = false;
                    twitterInstaBlock.setVisibility(View.GONE);
                } else {
                    twitterInstaBlock.setVisibility(View.VISIBLE);
                    NetworkImageView socialImage = (NetworkImageView) view
                            .findViewById(R.id.socialImage);
                    TextView socialHeading = (TextView) view.findViewById(R.id.socialHeading);
                    TextView socialText = (TextView) view.findViewById(R.id.socialText);
                    ImageView socialIcon = (ImageView) view.findViewById(R.id.socialIcon);
                    View name = view.findViewById(R.id.name);

                    if (name != null) {
                        name.setVisibility(View.GONE);
                    }

                    socialIcon.setVisibility(View.GONE);

                    if (socialHeading != null  && !TextUtils.isEmpty(holder.getModel().sourceName)) {
                        socialHeading.setText(holder.getModel().sourceName);
                        socialHeading.setVisibility(View.VISIBLE);
                    } else {
                        socialHeading.setVisibility(View.GONE);
                    }

                    socialText.setVisibility(View.GONE);

                    try {
                        String url = TextUtils.isEmpty(holder.getModel().profileImageURL) ? "http://asdfdaksjfdsf"
                                : holder.getModel().profileImageURL;
                        ImageManager.Instance.setNetworkViewImage(url, socialImage,
                                R.drawable.feed_default_image, R.drawable.feed_default_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                result = super.bindInstagramData(view, holder);
            }
            return result;
        }
        
        @Override
        protected boolean bindSourceIcon(View view, ViewHolder holder) {
            boolean result = false;
            SourceType source = holder.getSourceType();
            ImageView ivSource = (ImageView) view.findViewById(R.id.ivSource);
            
            if (ivSource != null) {
                
                boolean collapsed = holder.getModel() != null && source != SourceType.Unknown
                        && !holder.getModel().shouldHideTimestmp() ? false : true;
                collapsed = holder.getModel() != null
                        && !holder.getModel().isSourceTwitter()
                        && holder.getModel().isSourceFacebook() ? collapsed : false;
                ivSource.setVisibility(holder.model.isSourceInstagram() ? View.VISIBLE
                        : View.GONE);
                if (holder.model.isSourceInstagram()) {
                    ivSource.setImageResource(R.drawable.ic_feed_instagram);
                    result = true;
                }
            } else {
                result = false;
            }
            
            return result;
        }
    }

}
