/*
 * Runs the app's main tabbed screen, swapping the fragment in the content container whenever a
 * tab, a spinner choice, a launch URI or a new intent picks a screen. Tab fragment IDs, targets,
 * titles, lock and authorization lists are loaded from resource arrays, and spinner, scoreboard
 * and ribbon lists come from a JSON-loaded MainActivityConfig. A launch URI is cut down to its
 * host, mapped to a numeric fragment ID, and built into a fragment by one of two ID switches.
 * mActiveTab indexes every per-tab array, so each path that changes it also refreshes the title,
 * ads, analytics and sponsor logo. Startup prompts chain through dialog and permission callbacks:
 * location first, then push notifications, then the Bluetooth and device-location checks.
 */
package com.melvoto.android.core.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.maps.fragment.GoogleMapFragment;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.config.activity.MainActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.development.DevelopmentActivity;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;
import com.melvoto.android.core.fragment.FeedTabsStripFragment;
import com.melvoto.android.core.fragment.HomeFeedFragment;
import com.melvoto.android.core.fragment.MediaViewPagerFragment;
import com.melvoto.android.core.fragment.MultimediaFeedFragment;
import com.melvoto.android.core.fragment.MultipleListenLiveFragment;
import com.melvoto.android.core.fragment.MySportsFragment;
import com.melvoto.android.core.fragment.NavigationMenuFragment;
import com.melvoto.android.core.fragment.NewsFeedFragment;
import com.melvoto.android.core.fragment.QuickReturnFragment;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.fragment.SportScheduleFragment;
import com.melvoto.android.core.fragment.TabbarFragment;
import com.melvoto.android.core.fragment.WebViewFragment;
import com.melvoto.android.core.fragment.olemiss.FavoritesListFragment;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;
import com.melvoto.android.core.fragment.olemiss.RebelSpiritFragment;
import com.melvoto.android.core.fragment.olemiss.ScoreCardFragment;
import com.melvoto.android.core.fragment.olemiss.SpinnerFragment;
import com.melvoto.android.core.fragment.olemiss.SportsStatsFragment;
import com.melvoto.android.core.fragment.olemiss.StandingsFragment;
import com.melvoto.android.core.fragment.olemiss.TeamInfoRosterFragment;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.TwitterCallback;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.ui.GameLayoutHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as host for the tab bar, the quick-return header, list and grid scrolling, the sport
 * spinner and social login callbacks, so those fragments call back into this activity to change
 * tabs or move the header.
 */
public class MainActivity extends BaseActivity implements QuickReturnFragment.QuickReturnHost,
                                                          IListGridHost,
                                                          TabbarFragment.TabbarHost,
                                                          TwitterCallback,
                                                          InstagramCallback,
                                                          SpinnerFragment.SpinnerHost {
    public static final String PREF_FIRST_LOGIN = "pref_user_first_login_time";
    /**
     * Key under the "Settings" preferences that holds the launch count read and bumped by
     * checkNotificationAndLocationPromptDetails.
     */
    public static final String PREF_APP_LAUNCH = "pref_user_app_launch";
    /**
     * Launch count at which the push notification home prompt becomes eligible; location needs the
     * higher count of the next constant.
     */
    private static final int NOTIFICATION_PROMPT_USER_LAUNCH = 5;
    private static final int LOCATION_PROMPT_USER_LAUNCH = 7;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 3423;
    private final String mLogTag = "MAIN_ACTIVITY";
    /**
     * Fragment ID for each tab, taken from R.array.main_activity_tabs; index 0 is the fallback tab
     * whenever a launch URI yields no fragment.
     */
    protected int[] mFragmentIDArr;
    /**
     * Target URI string for each tab, aligned with mFragmentIDArr; its "type" query picks among
     * duplicate tab IDs, its "sponserImage" query names the toolbar sponsor drawable, and the
     * whole string is copied into the intent URI by updateIntentScheme.
     */
    protected String[] mFragmentTargetArr;
    /**
     * Static reference to the tab bar fragment from the layout, assigned in onCreate; later calls
     * read its height and active tab from here.
     */
    public static TabbarFragment mTabbar;
    /**
     * Layout params for the content container when no bottom banner anchor is wanted; the one
     * instance is shared, and registerForAds adds or strips rules on it each time it runs.
     */
    protected RelativeLayout.LayoutParams mParmsRemove;
    /**
     * Index of the selected tab into mFragmentIDArr, mFragmentTitleArr, mFragmentTargetArr and
     * mAnalyticsArr; it stays 0 until a tab click, a launch URI or a login path changes it.
     */
    private int mActiveTab = 0;
    private String[] mFragmentTitleArr;
    /**
     * Analytics screen names per tab, loaded only when analytics are enabled; recordViewAnalytics
     * falls back to the tab titles when this is null or empty.
     */
    private String[] mAnalyticsArr;
    private FrameLayout fragmentContainter;
    private FrameLayout fragScoreBoard;
    /**
     * Layout params that keep the content container between the top content and the bottom banner
     * container; tabs with a bottom ad use these.
     */
    private RelativeLayout.LayoutParams mParmsAdd;
    /**
     * The quick-return header fragment that last registered itself; scroll deltas are forwarded to
     * it only while it is set.
     */
    private QuickReturnFragment mQuickReturnFragment;
    private LinearLayout bannerAdLayout;
    private MainActivityConfig mConfig;
    private SpinnerFragment mSpinnerFragment;
    /**
     * Used as a set of fragment IDs whose tab shows the sport spinner; every stored value is true
     * and only containsKey is checked.
     */
    private Map<Integer, Boolean> mSpinnerFragmentVisible;
    /**
     * Set of fragment IDs from the config's scoreboard list, filled in onCreate.
     */
    private Map<Integer, Boolean> mScoreBoaredVisble;
    /**
     * Set of fragment IDs whose tab shows the network ribbon; onTabClicked and
     * showNetworkRibbonIfRequired look up the active tab's ID here.
     */
    private Map<Integer, Boolean> mNetworkRibbonVisible;
    /**
     * When true, list scrolling no longer moves the quick-return header; set per tab from
     * mHashLocked on tab clicks and overwritten by registerForAds for ad-bearing fragment IDs.
     */
    private boolean bTabBarLocked = false;
    /**
     * Set of fragment IDs from R.array.main_activity_tabs_Lock whose tab keeps the tab bar fixed.
     */
    private Map<Integer, Boolean> mHashLocked;
    private int mTabBarLocked[];
    /**
     * Fragment IDs from R.array.main_activity_tabs_location that make launchLocDialogForFragment
     * ask for location.
     */
    private int mFragmentIDArrWithLocation[];
    /**
     * Computed once per onCreate from the launch count and run-once flags; both stay false when
     * the count check is skipped.
     */
    public boolean isPushNotificationPromptToBeShown, isLocationServicesPromptToBeShown;
    /**
     * Set built from R.array.main_activity_tabs_authorization; onTabClicked looks it up by tab
     * index, not by fragment ID, to decide whether the tab needs a login check.
     */
    private Map<Integer, Boolean> mapAauthorization;
    private int[] Aauthorization;
    /**
     * Set by onNewIntent and consumed by the next onResume, which swaps in the fragment for the
     * new intent and clears it.
     */
    private boolean isFromNewIntent = false;
    public static final String FOOTBAAL_CFB = "cfb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config is loaded before super.onCreate and before anything that reads mConfig, and
        // it is loaded only once even if onCreate runs again.
        initConfig();
        // Android only accepts window feature requests before any content view is set, so this
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // The intent is replaced by one that always carries "gameId" and "gameStatusType" extras,
        // so every later getIntent call in this activity sees them.
        final Intent prepped = getPreppedIntent();
        setIntent(prepped);
        Logger.d(mLogTag, String.format("onCreate Intent: %s", StringHelper.intentToString(getIntent())));

        // A "data" or "data2" extra means a deep link: it is handed to the deep link manager and
        // this activity finishes at once; if that throws, the error is logged and the screen is
        // built normally, and further down the same extras are copied into the first fragment's
        // arguments.
        if (getIntent() != null && (getIntent().hasExtra("data") || getIntent().hasExtra("data2"))) {
            int id = getIntent().getIntExtra("data", 0);
            int activity = getIntent().getIntExtra("data2", 0);
            try {
                BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(this, null, null, id, activity);
                this.finish();
                return;
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        }
        // The content view is only set when validateUpNavigation returns false; a config version
        // above 0 lets isLeftNavigationEnabled choose the navigation menu, and a version of 0 or
        // less always uses it.
        if (!validateUpNavigation(R.layout.activity_main)) {
            if (mConfig.getVersion() > 0) {
                if (mConfig.isLeftNavigationEnabled()) {
                    setContentViewWithNavigationMenu(R.layout.activity_main);
                } else {
                    setContentView(R.layout.activity_main);
                }
            } else {
                setContentViewWithNavigationMenu(R.layout.activity_main);
            }
        }
        //validating launch count
        checkNotificationAndLocationPromptDetails();

        // The scoreboard starts hidden; the visibility check near the end of onCreate decides
        // whether a ScoreCardFragment is added to it.
        fragScoreBoard = (FrameLayout)findViewById(R.id.fragScoreBoard);
        fragScoreBoard.setVisibility(View.GONE);

        fragmentContainter = (FrameLayout)findViewById(R.id.fragmentContainter);

        // These resource arrays are indexed by tab position, so they must hold their entries in
        // the same tab order.
        mFragmentIDArr = getResources().getIntArray(R.array.main_activity_tabs);
        mFragmentTargetArr = getResources().getStringArray(R.array.main_activity_tabs_target);
        bannerAdLayout = (LinearLayout)findViewById(R.id.adParentLayout);
        mFragmentTitleArr = getResources().getStringArray(R.array.main_activity_title_for_tabs);
        Aauthorization = getResources().getIntArray(R.array.main_activity_tabs_authorization);
        mTabBarLocked = getResources().getIntArray(R.array.main_activity_tabs_Lock);
        mFragmentIDArrWithLocation = getResources().getIntArray(R.array.main_activity_tabs_location);
        mParmsAdd = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                    FrameLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout keeps one anchor per rule, so these two rules pin the container between
        // the top content and the bottom banner; a later BELOW rule replaces the earlier one
        // rather than adding to it.
        mParmsAdd.addRule(RelativeLayout.ABOVE, R.id.BottomBannerFragContainer);
        mParmsAdd.addRule(RelativeLayout.BELOW, R.id.TopContentLayout);
        mParmsRemove = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                       FrameLayout.LayoutParams.WRAP_CONTENT);
        mParmsRemove.addRule(RelativeLayout.BELOW, R.id.TopContentLayout);
        // removeRule is only called on SDK levels above 17; on older devices the new params simply
        // never had an ABOVE rule added.
        if (android.os.Build.VERSION.SDK_INT > 17) {
            mParmsRemove.removeRule(RelativeLayout.ABOVE);
        }
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            mAnalyticsArr = getResources().getStringArray(R.array.main_activity_tab_analytic_events);
        }

        // register for ads
        GlobalAdManager.INSTANCE.bindAd(2, this, bannerAdLayout, null, null, null);

        fragmentContainter = (FrameLayout)findViewById(R.id.fragmentContainter);
        mTabbar = (TabbarFragment)getSupportFragmentManager().findFragmentById(R.id.tabbar);
        mSpinnerFragment = (SpinnerFragment)getSupportFragmentManager().findFragmentById(R.id.spinnerFragment);
        // The spinner stays hidden until a tab whose fragment ID is in the config's spinner list
        // is clicked or a new intent for ID 27 arrives.
        mSpinnerFragment.setVisbility(false);
        mHashLocked = new HashMap<Integer, Boolean>();
        if (mTabBarLocked != null) {
            for (int i : mTabBarLocked)
                mHashLocked.put(i, true);
        }
        mSpinnerFragmentVisible = new HashMap<Integer, Boolean>();
        // When any tab can show the spinner, both param sets are anchored below the spinner
        // fragment instead of TopContentLayout; onResume puts the TopContentLayout anchor back,
        // and registerForAds re-adds the spinner anchor while the spinner is visible.
        if (mConfig.getSpinnerFragmentShow() != null) {
            // place the content below the spinner fragment for tabs that show it
            mParmsAdd.addRule(RelativeLayout.BELOW, R.id.spinnerFragment);
            mParmsRemove.addRule(RelativeLayout.BELOW, R.id.spinnerFragment);

            for (int i : mConfig.getSpinnerFragmentShow())
                mSpinnerFragmentVisible.put(i, true);
        }
        mScoreBoaredVisble = new HashMap<Integer, Boolean>();
        if (mConfig.getScoreBoardShow() != null) {
            for (int i : mConfig.getScoreBoardShow())
                mScoreBoaredVisble.put(i, true);
        }
        mNetworkRibbonVisible = new HashMap<Integer, Boolean>();
        if (mConfig.getNetworkRibbonFragmentShow() != null) {
            for (int i : mConfig.getNetworkRibbonFragmentShow())
                mNetworkRibbonVisible.put(i, true);
        }

        // Tapping the root layout brings back a tab bar that the quick-return header has scrolled
        // away.
        View rootLayout = findViewById(R.id.rootLayout);
        if (rootLayout != null) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTabbar();
                }
            });
        }

        // Only a fresh start builds the first fragment; on recreation the fragment manager
        // restores the fragments it saved, so adding one here would stack a duplicate.
        if (savedInstanceState == null) {
            final IntentUri target = getIntentUri();
            // A launch URI is turned into a fragment and a fragment ID; with no usable URI the ID
            // is -1 and the fragment null.
            Fragment fragment = (target != null && target.toString() != null) ? getFragmentFromLaunchUri(target)
                                                                              : null;
            int id = (target != null && target.toString() != null) ? getFragmentIDLaunchUri(target) : -1;
            // With no fragment for the launch URI, the first tab's fragment is used and the intent
            // URI is repointed at tab 0's target.
            if (fragment == null) {
                fragment = getFragmentFromID(mFragmentIDArr[0], mTabbar.getHeight());
                updateIntentScheme(0);
            }
            if (null != fragment) {
                // ID 27 builds OlemissFeedFragment, and only for it are the spinner drop-downs
                // preset from the intent URI's path segments.
                if (fragment instanceof OlemissFeedFragment) {
                    validateDropDown(getIntentUri());
                }
            }

            // Deep-link extras reach the fragment as arguments: "parceldata" is copied as a
            // Parcelable and "data"/"data2" as ints; a value that is not an Integer makes the cast
            // throw, which is logged and leaves that key out.
            if (getIntent() != null && (getIntent().hasExtra("data") || getIntent().hasExtra("data2"))) {
                Bundle fragmentBundle = fragment.getArguments();
                if (fragmentBundle == null) {
                    fragmentBundle = new Bundle();
                }
                if (getIntent().hasExtra("parceldata")) {
                    fragmentBundle.putParcelable("parceldata", (Parcelable)getIntent().getExtras().get("parceldata"));
                }
                if (getIntent().hasExtra("data")) {
                    try {
                        fragmentBundle.putInt("data", (Integer)getIntent().getExtras().get("data"));
                    } catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }
                }
                if (getIntent().hasExtra("data2")) {
                    try {
                        fragmentBundle.putInt("data2", (Integer)getIntent().getExtras().get("data2"));
                    } catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }
                }
                fragment.setArguments(fragmentBundle);
                Logger.e("DEEP_LINK", "Main activity - Adding Parcel info to fragment");
            }

            // validateLogin returns false only for ID 36 when ensureLogin did not report a
            // logged-in user, so in that case the launch fragment is not added and the login flow
            // stands in for it.
            if (null != fragment && validateLogin(target, id)) {
                final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.add(R.id.fragmentContainter, fragment);
                setupDynamicFragment(trans, mActiveTab);
                validateSponserLogoAtTabIndex(mActiveTab);
                trans.commit();
            }
            //update network ribbon visibility
            manageNetworkRibbon(true);
        }
        // The scoreboard was hidden earlier in onCreate, so a ScoreCardFragment is added only if
        // something set the container visible in between.
        if (findViewById(R.id.fragScoreBoard).getVisibility() == View.VISIBLE) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ScoreCardFragment scoreCardFragment = new ScoreCardFragment();
            fragmentTransaction.add(R.id.fragScoreBoard, scoreCardFragment, ScoreCardFragment.TAG).commit();
        }

        //perform one time startup stuff
        doStartupTask();
        // Built after doStartupTask, so the startup prompts run before tab clicks can consult this
        // map.
        mapAauthorization = new HashMap<Integer, Boolean>();
        if (Aauthorization != null) {
            for (int i : Aauthorization)
                mapAauthorization.put(i, true);
        }

        if (mConfig.shouldShowSponsorOnToolbar()){
            super.showSponsorLogoOnToolbar(true);
        }else{
            super.showSponsorLogoOnToolbar(false);
        }
    }

    /**
     * Counts app launches and decides whether the push notification and location prompts should be shown.
     */
    private void checkNotificationAndLocationPromptDetails() {
        // The count starts at 0 when nothing is stored and only advances while it is at most 7 or
        // the location home prompt has not run; once past 7 with that prompt done, neither flag is
        // recomputed and both stay false.
        int launchCount = PreferencesManager.Instance.retrieveValue(Integer.class, "Settings", PREF_APP_LAUNCH, 0);
        if (launchCount <= LOCATION_PROMPT_USER_LAUNCH || !RunOnce.GeoLocationHomePrompt.hasRun()) {
            launchCount++;
            PreferencesManager.Instance.storeKeyValue(Integer.class, "Settings", PREF_APP_LAUNCH, launchCount);
            // For example a stored count of 4 becomes 5, so the push prompt is flagged when its
            // home prompt has not run and the user's stored push preference is false; location
            // needs a count of 7.
            isPushNotificationPromptToBeShown = launchCount >= NOTIFICATION_PROMPT_USER_LAUNCH &&
                                                !RunOnce.PushNotificationHomePrompt.hasRun() &&
                                                !BaseApplication.theInstance()
                                                        .getPushNotificationHelper()
                                                        .getUserPushPreference();
            // The location prompt is flagged at a count of 7 or more only when the push prompt is
            // not flagged this launch, so the two are never both true; for example at 7 with push
            // already run and proximity services off it becomes true.
            isLocationServicesPromptToBeShown = launchCount >= LOCATION_PROMPT_USER_LAUNCH &&
                                                !RunOnce.GeoLocationHomePrompt.hasRun() &&
                                                !isPushNotificationPromptToBeShown &&
                                                !PreferencesManager.Instance
                                                        .retrieveValue(Boolean.class, "permission",
                                                                       "proximityServices", false);
        }
    }

    /**
     * User login check for the reward tab
     */
    private boolean validateLogin(final IntentUri target, int id) {
        // Returns true when the caller may add the launch fragment itself. Any ID but 36 passes at
        // once. For 36 launched by URI, ensureLogin runs and a result of 1 (logged in) passes.
        // Otherwise, including 36 not launched by URI where ensureLogin is short-circuited away,
        // the active tab is moved to ID 36's tab and false is returned.
        boolean isNoMoreChecking = false;
        if (id == 36) {
            if ((target != null && target.toString() != null && target.launchedByUri() &&
                 1 == ensureLogin(null, id, mActiveTab))) {
                isNoMoreChecking = true;
            } else {
                // getTabIndexFromFragmentID falls back to tab 0 when ID 36 is in no tab.
                mActiveTab = (id == -1) ? 0 : getTabIndexFromFragmentID(id);
                mTabbar.setActiveTab(mActiveTab);
            }
        } else {
            isNoMoreChecking = true;
        }
        return isNoMoreChecking;
    }

    /**
     * Start prompting for Location and Push Notification.
     * Check for user's preference and invoke Bluetooth and App settings prompts.
     */
    public void doStartupTask() {
        // Without favourite-sport support or a required login flow, the full prompt chain starts
        // here: location first when geolocation is supported, else push notifications.
        if (!BaseApplication.theInstance().isFavouriteSportSupported() &&
            !getResources().getBoolean(R.bool.require_login_flow)) {

            if (Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported)) {
                launchLocDialogForFragment();
            } else if (Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported)) {
                requestPushNotificationPermissions();
            }
        } else {
            // Otherwise no prompt is shown for location; geo tracking is only re-enabled if the
            // user already answered the location prompt and opted in to proximity services.
            if (Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported) &&
                RunOnce.GeoLocationsPrompt.hasRun() &&
                PreferencesManager.Instance
                        .retrieveValue(Boolean.class, "permission", "proximityServices",
                                       false)) {
                GeoManager.Instance.enableGeo(this);
                CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
            }
            // Without push support, the Bluetooth and device location checks run directly; with
            // push support, only the pending upgrade dialog can be shown from here.
            if (!Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported)) {
                checkBluetoothPrompt();
                checkDeviceLocationSettings();
            } else if ((CoreApplication.getInstance().usingPushWoosh()) &&
                       !RunOnce.PushWooshUpgradeFlag.hasRun()) {
                handleUAToPWUpgrade();
            }
        }
    }

    /**
     * Asks for location only when the active tab's fragment ID is in the location list or when
     * that list contains 27 at all; for example a list of {27} with active ID 9 still sets the
     * flag.
     */
    private void launchLocDialogForFragment() {
        boolean flag = false;
        for (int s : mFragmentIDArrWithLocation) {
            if (s == mFragmentIDArr[mActiveTab]) {
                flag = true;
            } else if (s == 27) {
                flag = true;
            }
        }
        if (flag) {
            // From Android M location is a runtime permission; PermissionHelper returns the grant
            // result, or -100 while its request is still open, in which case
            // onRequestPermissionsResult finishes the chain later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = PermissionHelper.Instance.onRequestLocationPermission(this);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // With the permission already granted, geo is enabled and the push prompt
                    // follows only when one of the two run-once flags is unset; when both are set
                    // nothing more happens here.
                    if (!RunOnce.GeoLocationsPrompt.hasRun() || !RunOnce.PushWooshUpgradeFlag.hasRun()) {
                        GeoManager.Instance.enableGeo(this);
                        RunOnce.GeoLocationsPrompt.setHasRun();
                        CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
                        requestPushNotificationPermissions();
                    }
                } else if (result == -100) {
                    // permission request is still in process
                    requestPushNotificationPermissions();
                }
            } else {
                // Below M there is no runtime permission, so the app's own opt-in dialog from
                // requestGeoLocationPermissions is used instead.
                requestGeoLocationPermissions();
            }
        } else {
            // Tabs that need no location skip straight to the push notification step.
            requestPushNotificationPermissions();
        }
    }

    /**
     * Check for users preference and request geofence permissions
     */
    private void requestGeoLocationPermissions() {
        // Captured once so the dialog callback can report the user's push preference with the
        // location answer.
        final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
        //Request the users preference about turning on GeoLocation tracking
        if (Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported)) {
            // After the prompt has run once, only the stored choice is honoured and the chain
            // moves on to push notifications without a dialog.
            if (RunOnce.GeoLocationsPrompt.hasRun()) {
                if (PreferencesManager.Instance
                        .retrieveValue(Boolean.class, "permission", "proximityServices",
                                       false)) {
                    GeoManager.Instance.enableGeo(this);
                    CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
                }
                requestPushNotificationPermissions();
            } else {
                // The answer is stored before anything else so a later launch reads it from the
                // "proximityServices" preference; the push prompt follows on either button.
                ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                    public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                        RunOnce.GeoLocationsPrompt.setHasRun();
                        PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission",
                                                                  "proximityServices",
                                                                  buttonClicked == ErrorDialog.ErrorDialogButton.Positive);
                        boolean optedForGeo = buttonClicked == ErrorDialog.ErrorDialogButton.Positive;
                        if (optedForGeo) {
                            GeoManager.Instance.enableGeo(MainActivity.this);
                            CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
                        }
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            AnalyticsManager.Instance.recordFlurryAnalytics((optedForGeo) ? AnalyticsEvent.ACTION_GEO_LOCATIONS_ACCEPTED.toString() : AnalyticsEvent.ACTION_GEO_LOCATIONS_DECLINED.toString(),
                                                                            null);
                            AnalyticsManager.Instance.trackGoogleEvent("Onboarding",
                                                                       "Allow Location Services",
                                                                       optedForGeo
                                                                       ? "Accept"
                                                                       : "Decline",
                                                                       null,
                                                                       null,
                                                                       null,
                                                                       null,
                                                                       null,
                                                                       AuthManager.Instance.getLoginState(),
                                                                       pushHelper.getUserPushPreference(),
                                                                       null,
                                                                       null);
                        }
                        requestPushNotificationPermissions();
                    }
                });
                // The dialog body is rendered as HTML because isHtml(true) is set before show.
                errorDlg.setValues(getString(R.string.geo_location_permissions_title),
                                   getString(R.string.geo_location_permissions_body),
                                   getString(R.string.geo_location_permissions_enable_button_text),
                                   getString(R.string.geo_location_permissions_cancel_button_text));
                errorDlg.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                errorDlg.isHtml(true);
                errorDlg.show();
            }
        } else {
            requestPushNotificationPermissions();
        }
    }

    /**
     * Check users preference and request permissions for push notifications.
     * On success, check for device bluetooth and location settings to improve application experience.
     */
    public void requestPushNotificationPermissions() {
        // Three outcomes: the first-time opt-in dialog, the upgrade dialog when usingPushWoosh()
        // is true and its flag is unset, or the Bluetooth check; with push unsupported the
        // Bluetooth and device location checks run instead.
        if (Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported)) {
            if (!RunOnce.NotificationsPrompt.hasRun()) {
                boolean notUsingLemonSDK = !CoreApplication.getInstance().usingLemonSDK();
                // When usingLemonSDK() is true no dialog is shown and the chain stops here, so
                // neither the Bluetooth nor the location check runs from this path.
                if (notUsingLemonSDK) {
                    ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            final Boolean enablePushNoti = buttonClicked == ErrorDialog.ErrorDialogButton.Positive;

                            //Store the users push preference.
                            PushNotificationHelper pushHelper = CoreApplication.getInstance()
                                    .getPushNotificationHelper();
                            // The preference is saved before the location settings check and the
                            // tag and segment updates, so those see the user's answer.
                            pushHelper.setUserPushPreference(enablePushNoti);
                            checkDeviceLocationSettings();
                            if (enablePushNoti) {
                                pushHelper.addAllTags(MainActivity.this);

                                // Register for all segments as well
                                // Only if logged in
                                if (AuthManager.Instance.getLoginState() == 1) {
                                    if (SegmentsManager.Instance.enableAllSegmentNotificationsInDB(true)) {
                                        SegmentsManager.Instance
                                                .updateSegmentPushTags(AuthManager.Instance.getUserId(),
                                                                       enablePushNoti);
                                    }
                                }
                            }

                            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                AnalyticsManager.Instance.recordFlurryAnalytics(enablePushNoti
                                                                                ? AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_ACCEPTED.toString()
                                                                                : AnalyticsEvent.ACTION_PUSH_NOTIFICATIONS_DECLINED.toString(),
                                                                                null);
                                AnalyticsManager.Instance.trackGoogleEvent("Onboarding",
                                                                           "Allow Push Notifications",
                                                                           buttonClicked == ErrorDialog.ErrorDialogButton.Positive
                                                                           ? "Accept"
                                                                           : "Decline",
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           AuthManager.Instance.getLoginState(),
                                                                           pushHelper.getUserPushPreference(),
                                                                           null,
                                                                           null);
                            }

                            // Marking the prompt as run keeps later launches on the upgrade or
                            // Bluetooth branch; marking the upgrade flag as well stops the upgrade
                            // dialog from following a fresh opt-in.
                            RunOnce.NotificationsPrompt.setHasRun();
                            if (CoreApplication.getInstance().usingPushWoosh()) {
                                RunOnce.PushWooshUpgradeFlag.setHasRun();
                            }
                            checkBluetoothPrompt();
                        }
                    });
                    errorDlg.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    errorDlg.setValues(String.format(getResources().getString(R.string.allow_push_notifications_title),
                                                     Config.Instance.getConfigStrVal(ConfigValue.AppName)),
                                       getString(R.string.allow_push_notifications_text),
                                       getString(R.string.allow_push_notifications_allow_button_text),
                                       getString(R.string.allow_push_notifications_dont_allow_button_text));
                    errorDlg.show();
                }
            } else if (CoreApplication.getInstance().usingPushWoosh() && !RunOnce.PushWooshUpgradeFlag.hasRun()) {
                handleUAToPWUpgrade();
            } else {
                checkBluetoothPrompt();
            }
        } else {
            checkBluetoothPrompt();
            checkDeviceLocationSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The two arrays are walked in step, so grantResults[i] is the answer for permissions[i].
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grandResult = grantResults[i];
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The location prompt counts as run whatever the answer, so
                // launchLocDialogForFragment does not ask again.
                RunOnce.GeoLocationsPrompt.setHasRun();
                if (grandResult == PackageManager.PERMISSION_GRANTED) {
                    // On a location grant the contact permission is also requested, without the
                    // dialog flag, when LemonMobileSupported is on, before geo tracking starts.
                    if (Config.Instance.getConfigBoolVal(ConfigValue.LemonMobileSupported)) {
                        PermissionHelper.Instance.onRequestContactPermission(this, false);
                    }
                    GeoManager.Instance.enableGeo(this);
                    CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
                }
                // The push prompt follows a location answer either way, continuing the chain that
                // launchLocDialogForFragment paused with its -100 result.
                requestPushNotificationPermissions();
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grandResult == PackageManager.PERMISSION_GRANTED) {
                    // A granted READ_PHONE_STATE ends the loop, so any later entries in the arrays
                    // are not examined.
                    return;
                }
            }
        }
    }

    /**
     * Update the selected category drop downs from the intent uri
     */
    private void validateDropDown(final IntentUri target) {
        // Both the URI and the spinner fragment are needed; with either missing nothing changes.
        if ((null != target) && (mSpinnerFragment != null)) {
            String category = null;
            String subcategory = null;
            List<String> tmp = target.getSegments();
            if (tmp != null) {
                // For the "sports" host the first two segments are category and subcategory codes
                // that the spinner turns into titles; for example segments a and b become
                // getTitlesFromCategoryCodes("a", "b"), whose first two array entries replace the
                // codes.
                if (target.getHost() != null && "sports".equalsIgnoreCase(target.getHost())) {
                    if (!tmp.isEmpty()) {
                        category = tmp.get(0);
                    }
                    if (tmp.size() > 1) {
                        subcategory = tmp.get(1);
                    }
                    String array[] = mSpinnerFragment.getTitlesFromCategoryCodes(category, subcategory);
                    category = array[0];
                    subcategory = array[1];
                } else {
                    // For other hosts the order is reversed, segment 0 being the subcategory and
                    // segment 1 the category, and at least two segments are required.
                    if (tmp.size() > 1) {
                        subcategory = tmp.get(0);
                        category = tmp.get(1);
                    }
                }
                // A third path segment, when present and not empty, becomes the action bar title.
                if (tmp.size() > 2) {
                    String newsHeader = tmp.get(2);
                    if (!TextUtils.isEmpty(newsHeader)) {
                        getSupportActionBar().setTitle(newsHeader);
                    }
                }
            }
            // The category is persisted as the last selected one, so it outlives this screen,
            // while the subcategory is only pushed to the spinner.
            if (!TextUtils.isEmpty(category)) {
                PreferencesManager.Instance.storeKeyValue(String.class,
                                                          "Settings",
                                                          "pref_last_category_selected",
                                                          category);
            }
            if (!TextUtils.isEmpty(subcategory)) {
                mSpinnerFragment.setSportsSubCategory(subcategory);
            }
            // Passing true when no subcategory was found lets the spinner pick its drop-downs
            // without one.
            mSpinnerFragment.setSelectedDropDowns(TextUtils.isEmpty(subcategory));
        }
    }

    private void initConfig() {
        // The null check keeps the config from being reloaded when initConfig is called again on
        // an instance that already has it.
        if (null == mConfig) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(),
                                                   R.raw.activity_main_config,
                                                   MainActivityConfig.class);
        }
    }

    private void checkDeviceLocationSettings() {
        // Device location settings are only checked when the app supports geolocation at all.
        if (Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported)) {
            PermissionHelper.Instance.checkDeviceLocationSettings(this);
        }
    }

    private int getTabIndexFromUriParam(String targetType) {
        final int length = mFragmentTargetArr.length;
        int index = 0;
        String target;
        Uri uri;
        for (int i = 0; i < length; i++) {
            target = mFragmentTargetArr[i];
            try {
                uri = Uri.parse(target);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (uri != null && targetType.equals(uri.getQueryParameter("type"))) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentUri target = getIntentUri();
        // Only a URI launch moves the active tab here; resumes from other sources keep the current
        // tab.
        if (target != null && target.toString() != null && target.launchedByUri()) {
            int id = getFragmentIDLaunchUri(target);
            final String targetType = target.getParameter("type");
            boolean hasType = false;
            final Set<Integer> allItems = new HashSet<Integer>();
            // hasType becomes true when any fragment ID appears in more than one tab; only then
            // can the URI's "type" query tell those tabs apart.
            for (Integer fragmentId : mFragmentIDArr) {
                if (!allItems.add(fragmentId)) {
                    hasType = true;
                }
            }
            if (!TextUtils.isEmpty(targetType) && hasType) {
                // For example tab IDs {9, 27, 27} and type "b" matching the third target select
                // tab 2; without duplicates the tab comes from the linked fragment ID, with -1 or
                // an unknown ID giving tab 0.
                mActiveTab = getTabIndexFromUriParam(targetType);
            } else {
                mActiveTab = (id == -1) ? 0 : getTabIndexFromFragmentID(id);
            }

            mTabbar.setActiveTab(mActiveTab);
            validateSponserLogoAtTabIndex(mActiveTab);
        }
        if (mParmsAdd != null) {
            // Resets the anchor to TopContentLayout, replacing the spinner anchor that onCreate
            // may have set; registerForAds below adds the spinner anchor again while the spinner
            // is visible.
            mParmsAdd.addRule(RelativeLayout.BELOW, R.id.TopContentLayout);
        }
        if (mParmsRemove != null) {
            mParmsRemove.addRule(RelativeLayout.BELOW, R.id.TopContentLayout);
        }
        // The fragment for a new intent is built here rather than in onNewIntent so it lands after
        // the activity has resumed.
        if (isFromNewIntent) {
            Fragment fragment = null;
            if (target != null && target.toString() != null) {
                int id = getFragmentIDLaunchUri(target);
                // ID 27 presets the drop-downs from the URI and shows the spinner; any other
                // linked ID hides it.
                if (isOlemissNewsFragment(id)) {
                    validateDropDown(target);
                    fragment = getFragmentFromLaunchUri(target);
                    mSpinnerFragment.setVisbility(true);
                } else {
                    mSpinnerFragment.setVisbility(false);
                    fragment = getFragmentFromLaunchUri(target);
                }
            }
            // With no linked fragment, the first tab's fragment is used unless that tab is also ID
            // 27.
            if (null == fragment && !isOlemissNewsFragment(mFragmentIDArr[0])) {
                fragment = getFragmentFromID(mFragmentIDArr[0], mTabbar.getHeight());
            }
            if (null != fragment) {
                final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.fragmentContainter, fragment).commit();
                setupDynamicFragment(trans, mActiveTab);
            }

            // Only a BaseFragment receives the new intent; a null or other fragment is just
            // logged.
            if (null != fragment && fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).onActivityNewIntent(getIntent());
            } else {
                Logger.d("DEEP_LINK", String.format("Main Activity onNewIntent cannot launch fragments onNewIntent. Reason[%s]", (fragment == null) ? "NULL" : "Not a base Fragment"));
            }

            // Cleared so later resumes without a new intent leave the current fragment alone.
            isFromNewIntent = false;
        }

        try {
            final int linkedId = (target != null && target.toString() != null && target.launchedByUri())
                                 ? getFragmentIDLaunchUri(target) : -1;
            // A linked screen whose ID differs from the active tab's shows its third path segment
            // as title or the activity title; otherwise the tab title is used. For example link ID
            // 27 with tab ID 9 and segments a/b/Scores gives "Scores".
            if (linkedId != -1 && mFragmentIDArr.length > mActiveTab && linkedId != mFragmentIDArr[mActiveTab]) {
                // A linked screen that no tab holds shows its link's title segment, else the app's
                final List<String> segments = target.getSegments();
                getSupportActionBar().setTitle((segments != null && segments.size() > 2 && !TextUtils.isEmpty(segments.get(2)))
                                               ? segments.get(2) : getTitle());
            } else if (mFragmentTitleArr != null && mFragmentTitleArr.length > mActiveTab) {
                getSupportActionBar().setTitle(mFragmentTitleArr[mActiveTab]);
            }
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }

        // Ads and screen analytics are refreshed on every resume, matching the unregister in
        // onPause.
        registerForAds();
        recordViewAnalytics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerForAds in onResume so ads are only registered while the activity is
        // in the foreground.
        unregisterFromAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean isOlemissNewsFragment(int id) {
        // 27 is the ID that the "olemissfeed" and "sports" hosts map to and that builds
        // OlemissFeedFragment.
        return (id == 27);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so getIntent and getIntentUri read it in the
        // onResume that follows; isFromNewIntent tells that onResume to swap fragments.
        setIntent(intent);
        Logger.d("DEEP_LINK", "Main Activity onNewIntent.");
        isFromNewIntent = true;
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps Android from showing the options menu for this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The development item opens DevelopmentActivity regardless of the config.
        if (item.getItemId() == R.id.action_development) {
            Intent i = new Intent(this, DevelopmentActivity.class);
            startActivity(i);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
            handled = true;
        } else {
            if (mConfig.hasOptionsMenu()) {

                // Items action_1 to action_3 map to config indices 0 to 2; an index with an empty
                // configured URI is left for the superclass.
                int index = -1;
                if (item.getItemId() == R.id.action_1) {
                    index = 0;
                } else if (item.getItemId() == R.id.action_2) {
                    index = 1;
                } else if (item.getItemId() == R.id.action_3) {
                    index = 2;
                }
                if (index != -1 && !TextUtils.isEmpty(mConfig.getOptionsMenuIntent(index))) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                                                     Uri.parse(mConfig.getOptionsMenuIntent(index)));
                    try {
                        startActivity(intent);
                        handled = true;
                        TransitionHelper.Instance.activitySlideRightToLeft(this);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(mLogTag, String.format("Menu action - Unable to launch activity:%s.", mConfig.getOptionsMenuIntent(index)));
                    }
                }
            }
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    //
    // QuickReturnFragment.QuickReturnHost interface implementation
    //
    @Override
    public void registerFragment(QuickReturnFragment f) {
        // Only one quick-return fragment is tracked; a later registration replaces the earlier
        // one.
        mQuickReturnFragment = f;
    }

    @Override
    public void unregisterFragment(QuickReturnFragment f) {
        mQuickReturnFragment = null;
    }

    @Override
    public void onQuickReturnScrollChanged(float delta) {
        if (mQuickReturnFragment != null) {
            mQuickReturnFragment.onQuickReturnScrollChanged(delta);
        }
    }

    @Override
    public void onListScrollChanged(float delta) {
        // List scrolling moves the quick-return header only when the global LockedTabbar setting
        // is off and the current tab is not locked.
        if (!Config.Instance.getConfigBoolVal(ConfigValue.LockedTabbar) && mQuickReturnFragment != null &&
            !bTabBarLocked) {
            mQuickReturnFragment.onQuickReturnScrollChanged(delta);
        }
    }

    @Override
    public void onEmptyContentClicked() {
        // Tapping empty list content restores the tab bar, like tapping the root layout.
        showTabbar();
    }

    //
    // TabbarFragment.TabbarHost interface implementation
    //
    @Override
    public void onTabClicked(View view, int index) {
        // The ad cache is cleared on every click, but reselecting the active tab does nothing
        // else.
        GlobalAdManager.INSTANCE.clearCache();
        if (index != mActiveTab) {
            final int fragmentID = mFragmentIDArr[index];
            // Spinner, lock, scoreboard and ribbon state all follow the clicked tab's fragment ID,
            // and are applied before the fragment itself changes.
            if (mSpinnerFragmentVisible.containsKey(fragmentID)) {
                mSpinnerFragment.setVisbility(true);
            } else {
                mSpinnerFragment.setVisbility(false);
            }
            if (mHashLocked.containsKey(fragmentID)) {
                bTabBarLocked = true;
            } else {
                bTabBarLocked = false;
            }

            if (mScoreBoaredVisble.containsKey(fragmentID)) {
                fragScoreBoard.setVisibility(View.GONE);
            } else {
                fragScoreBoard.setVisibility(View.GONE);

            }

            if (mNetworkRibbonVisible.containsKey(fragmentID)) {
                manageNetworkRibbon(true);
            } else {
                manageNetworkRibbon(false);
            }

            // Tabs listed for authorization go through ensureLogin, which shows the fragment, the
            // login fragment or a force-auth broadcast depending on login state.
            if (mapAauthorization.containsKey(index)) {
                ensureLogin(view, fragmentID, index);
            } else {
                final Fragment fragment = getFragmentFromID(fragmentID, mTabbar.getHeight());

                // Back stack entries are popped first so a tab switch does not leave earlier
                // screens to go back to.
                removeBackStackIfAny(getSupportFragmentManager());
                final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.fragmentContainter, fragment);
                // mActiveTab is updated before setupDynamicFragment, registerForAds and
                // recordViewAnalytics, since all of them read the new tab.
                mActiveTab = index;
                setupDynamicFragment(trans, index);
                try {
                    trans.commit();
                    if (mFragmentTitleArr != null && mFragmentTitleArr.length > mActiveTab) {
                        // The tab at index 4 hides the action bar; every other tab shows it with
                        // its title, so switching away from tab 4 brings the bar back.
                        if (mActiveTab != 4)
                        {
                            try {
                                getSupportActionBar().show();
                                getSupportActionBar().setTitle(mFragmentTitleArr[index]);
                            } catch (Exception ex) {
                                Logger.logException(mLogTag, ex);
                            }
                        } else {
                            getSupportActionBar().hide();
                        }
                    }

                    registerForAds();
                    recordViewAnalytics();
                } catch (IllegalStateException e) {
                    Logger.d(mLogTag, "IllegalStateException in MainActivity while committing Fragment transaction.");
                }
                validateSponserLogoAtTabIndex(index);
            }
            // Runs for both the login path and the direct path, so the intent URI follows the
            // clicked tab either way.
            updateIntentScheme(index);
        }
    }

    private void validateSponserLogoAtTabIndex(final int tabIndex) {
        // Needs the inherited sponsor image view and a non-empty target for the tab; otherwise the
        // logo is left as it is.
        if (null != sponserImageView &&
            (null != mFragmentTargetArr && mFragmentTargetArr.length > tabIndex && !TextUtils
                    .isEmpty(mFragmentTargetArr[tabIndex]))) {
            // Posted through a Handler so the image change runs on a later pass of the main
            // thread's queue.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Uri contentURI = Uri.parse(mFragmentTargetArr[tabIndex]);
                    // The drawable is looked up by the name in the target's "sponserImage" query;
                    // without that query resource 0 is set, which clears the image.
                    sponserImageView.setImageResource((contentURI != null &&
                                                       contentURI.getQueryParameter("sponserImage") != null)
                                                      ? WidgetHelper
                                                              .getResourceIdentifierFromStr(getApplicationContext(),
                                                                                            contentURI
                                                                                                    .getQueryParameter(
                                                                                                            "sponserImage"))
                                                      : 0);
                }
            });
        }
    }

    /**
     * Point the intent uri at the target of the given tab
     */
    public void updateIntentScheme(final int tabIndex) {
        // Only when the SideNavMenuIndicator setting is on is the current intent URI repointed at
        // the tab's target; an empty target or no intent URI leaves it unchanged.
        if (Config.Instance.getConfigBoolVal(ConfigValue.SideNavMenuIndicator) &&
            (null != mFragmentTargetArr && mFragmentTargetArr.length > tabIndex)) {
            final IntentUri target = getIntentUri();
            final String targetURL = mFragmentTargetArr[tabIndex];
            if (!TextUtils.isEmpty(targetURL) && null != target) {
                try {
                    target.setUri(Uri.parse(targetURL));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //
    // TwitterCallback interface implementation
    //
    @Override
    public String getTwitterCallbackUrl() {
        return String.format("%s://mainfeedtwittercallback", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));
    }

    //
    // InstagramCallback interface implementation
    //
    @Override
    public String getInstagramCallbackUrl() {
        // Same pattern as the Twitter callback, with the "mainfeedinstagramcallback" host.
        return String.format("%s://mainfeedinstagramcallback", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));
    }

    /**
     * Each call first hides the toolbar logo, sizes the ad area and records the fragment ID before
     * choosing the fragment, so these side effects happen even when the ID yields no fragment; an
     * unlisted ID returns null.
     */
    protected Fragment getFragmentFromID(int id, int tabBarHeight) {
        showToolbarLogo(false);
        validateAdsAreaInFragment(id);
        setFragmentId(id);
        Fragment fragment = null;
        switch (id) {
            case 1:
                fragment = new NewsFeedFragment();
                break;
            case 5:
                fragment = new SocialFeedFragment();
                break;
            case 8:
                fragment = new MultimediaFeedFragment();
                break;
            case 9:
                // ID 9 is the one fragment that shows the toolbar logo instead of the title.
                showToolbarLogo(true);
                fragment = new HomeFeedFragment();
                break;

            case 13:
            case 11: {
                WebViewFragment wfrag = new WebViewFragment();
                fragment = wfrag;
                wfrag.manageOrientation(getResources().getBoolean(R.bool.tab_web_view_orientation_supported));
                // ID 11 reads R.string.web_view_tab_url and ID 13 R.string.web_view_2_tab_url;
                // with an empty URL the web view gets no URL and no fork setting.
                final String website = getResources().getString((id == 11)
                                                                ? R.string.web_view_tab_url
                                                                : R.string.web_view_2_tab_url);
                if (!TextUtils.isEmpty(website)) {
                    wfrag.setUrl(website);
                    boolean forkLink = false;
                    if (getIntent().hasExtra("WEBFORK")) {
                        forkLink = getIntent().getBooleanExtra("WEBFORK", false);
                    }
                    // Here forking link overrides depends only on the config's no-fork flag.
                    if (!mConfig.isNoForkTabView()) {
                        wfrag.forkOnUrlOverride();
                    }
                }
                break;
            }
            case 12: {
                GoogleMapFragment gm = new GoogleMapFragment();
                final String lat = getResources().getString(R.string.map_tab_lat);
                final String lng = getResources().getString(R.string.map_tab_lng);
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                }
                fragment = gm;
                break;
            }

            case 33:
                fragment = new FeedTabsStripFragment();
                break;
            case 26:
                fragment = new SportScheduleFragment();
                break;
            case 27:
                fragment = new OlemissFeedFragment();
                break;
            case 39:
                fragment = new NavigationMenuFragment();
                break;
            case 40:
                fragment = new MySportsFragment();
                break;
            case 38:
                fragment = new MultipleListenLiveFragment();
                break;
            case 22:
                fragment = new DoverNewsFeedFragment();
                break;
            case 41:
                fragment = new MediaViewPagerFragment();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    /**
     * Hook for subclasses to add more work to a fragment transaction before it is committed; the
     * default does nothing.
     */
    protected void setupDynamicFragment(FragmentTransaction trans, int tabIndex) {}

    /**
     * Maps a launch URI host, ignoring case, to a fragment ID, and returns -1 for unknown hosts;
     * several returned IDs have no case in the ID switches, so they produce a null fragment and
     * callers fall back to the first tab.
     */
    protected int getFragmentIDFromHostData(String host) {
        int nextFragmentId = -1;
        if (host.equalsIgnoreCase("home")) {
            // "home" resolves to 9 with favourite-sport support and 22 without it.
            nextFragmentId = BaseApplication.theInstance().isFavouriteSportSupported()
                             ? 9
                             : 22;
        } else if (host.equalsIgnoreCase("cuisine")) {
            nextFragmentId = 6;
        } else if (host.equalsIgnoreCase("shedulelisthockey") ||
                   host.equalsIgnoreCase("schedule")) {
            nextFragmentId = 3;
        } else if (host.equalsIgnoreCase("schedulelistcuisine")) {
            nextFragmentId = 7;
        } else if (host.equalsIgnoreCase("schedulelistfashion")) {
            nextFragmentId = 14;
        } else if (host.equalsIgnoreCase("eventfeedlist")) {
            nextFragmentId = 18;
        } else if (host.equalsIgnoreCase("myshows")) {
            nextFragmentId = 15;
        } else if (host.equalsIgnoreCase("myplanner")) {
            nextFragmentId = 19;
        } else if (host.equalsIgnoreCase("myplannerwinter")) {
            nextFragmentId = 20;
        } else if (host.equalsIgnoreCase("interact") ||
                   host.equalsIgnoreCase("social")) {
            nextFragmentId = 5;
        } else if (host.equalsIgnoreCase("tab_webview_2")) {
            nextFragmentId = 13;
        } else if (host.equalsIgnoreCase("tab_webview")) {
            nextFragmentId = 11;
        } else if (host.equalsIgnoreCase("exhibitors")) {
            nextFragmentId = 17;
        } else if (host.equalsIgnoreCase("tab_map")) {
            nextFragmentId = 12;
        } else if (host.equalsIgnoreCase("launch_app")) {
            nextFragmentId = 16;
        } else if (host.equalsIgnoreCase("map_ww")) {
            nextFragmentId = 21;
        } else if (host.equalsIgnoreCase("dover_feed_list")) {
            nextFragmentId = 22;
        } else if (host.equalsIgnoreCase("olemissfeed") ||
                   host.equalsIgnoreCase("sports")) {
            nextFragmentId = 27;
        } else if (host.equalsIgnoreCase("sportsfeedlist")) {
            nextFragmentId = 32;
        } else if (host.equalsIgnoreCase("multimediafeed")) {
            nextFragmentId = 8;
        } else if (host.equalsIgnoreCase("homefeed")) {
            nextFragmentId = 9;
        } else if (host.equalsIgnoreCase("feedtabs")) {
            nextFragmentId = 33;
        } else if (host.equalsIgnoreCase("venuesection")) {
            nextFragmentId = 35;
        } else if (host.equalsIgnoreCase("rewardlogin")) {
            nextFragmentId = 37;
        } else if (host.equalsIgnoreCase("listenlive")) {
            nextFragmentId = 38;
        } else if (host.equalsIgnoreCase("navmenu")) {
            nextFragmentId = 39;
        } else if (host.equalsIgnoreCase("mediatabber")) {
            nextFragmentId = 41;
        }
        return nextFragmentId;
    }

    /**
     * Guarantees the "gameId" and "gameStatusType" extras: an intent without a game ID gets the
     * live game ID and the tracked status, and the status is stored as its enum ordinal.
     */
    private Intent getPreppedIntent() {
        Intent intent = getIntent();
        GameStatusType gameStatus = null;
        if (intent.hasExtra("gameId")) {
            gameStatus = GameLayoutHelper.getGameStatusFromIntent(intent);
        } else {
            gameStatus = GameStateManager.Instance.getGameStatus();
            intent.putExtra("gameId", GameStateManager.Instance.GetLiveGameId());
        }
        intent.putExtra("gameStatusType", gameStatus.ordinal());
        return intent;
    }

    /**
     * Returns the login state it read, 1 meaning logged in. Logged in: the fragment for the ID
     * replaces the container and the tab becomes active. Not logged in with ID 36: the reward URI
     * is saved as "nextintent" and the login fragment (ID 37) is added. Any other ID: a force-auth
     * broadcast is sent.
     */
    private int ensureLogin(final View view, final int finalFragmentID, int index) {
        int loginState = AuthManager.Instance.getLoginState();
        if (1 != loginState) {
            if (finalFragmentID == 36) {
                mActiveTab = index;
                Intent auth = new Intent(Intent.ACTION_VIEW);
                // Built as "<app scheme>://<reward host>" and stored on the activity's intent, so
                // it is in the extras when the login fragment reads them.
                Uri data = Uri.parse(String.format("%s://%s",
                                                   Config.Instance.getConfigStrVal(ConfigValue.AppScheme),
                                                   getString(R.string.reward_fragment_host)));
                auth.setData(data);
                getIntent().putExtra("nextintent", auth);
                Fragment loginFragment = getFragmentFromID(37, mTabbar.getHeight());
                final FragmentTransaction loginTrans = getSupportFragmentManager().beginTransaction();
                // The login fragment is added rather than swapped in, so it sits over whatever the
                // container already holds.
                loginTrans.add(R.id.fragmentContainter, loginFragment);
                setupDynamicFragment(loginTrans, mActiveTab);
                loginTrans.commit();
                registerForAds();
                getSupportActionBar().setTitle(mFragmentTitleArr[index]);
                // The sign-in screen view is reported to both analytics helpers under the fixed
                // name "Sign In Modal".
                AnalyticsManager.Instance.trackAnalyticsScreenView("Sign In Modal", this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Sign In Modal", this);
            } else {
                // Other protected IDs leave the screen unchanged and only broadcast the force-auth
                // action locally.
                CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_AUTH));
            }
        } else {
            final Fragment fragment = getFragmentFromID(finalFragmentID, mTabbar.getHeight());
            final FragmentTransaction oldTran = getSupportFragmentManager().beginTransaction();
            oldTran.replace(R.id.fragmentContainter, fragment);
            setupDynamicFragment(oldTran, index);
            mActiveTab = index;
            try {
                oldTran.commit();
                try {
                    if (mFragmentTitleArr != null && mFragmentTitleArr.length > mActiveTab) {
                        getSupportActionBar().setTitle(mFragmentTitleArr[index]);
                    }
                } catch (Exception ex) {
                    Logger.logException(mLogTag, ex);
                }
                registerForAds();
                recordViewAnalytics();
            } catch (IllegalStateException e) {
                Logger.d(mLogTag, "IllegalStateException in MainActivity while committing Fragment transaction.");
            }
        }
        return loginState;
    }

    /**
     * Handle UA to PW upgrade calling the appropriate resources when needed
     */
    private void handleUAToPWUpgrade() {
        // Push tags are re-added before the dialog shows, so they are set whichever button the
        // user picks.
        CoreApplication.getInstance().getPushNotificationHelper().addAllTags(this);
        ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                // The flag is set on any dismissal, so the upgrade dialog appears at most once.
                RunOnce.PushWooshUpgradeFlag.setHasRun();
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The positive button opens the app's own "<scheme>://settings" screen,
                        // and CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack.
                        intent.setData(Uri.parse(String.format("%s://settings",
                                                               CoreApplication.getInstance().getAppScheme())));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(mLogTag, "Error launching Settings activity.");
                    }
                }
                // The Bluetooth check follows on either button, continuing the startup chain.
                checkBluetoothPrompt();
            }
        });
        errorDlg.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        errorDlg.setValues(getString(R.string.pw_upgrade_title),
                           getString(R.string.pw_upgrade_message),
                           getString(R.string.pw_upgrade_go_to_settings_button_text),
                           getString(R.string.pw_upgrade_negative_button_text));
        errorDlg.show();
    }

    /**
     * Prompt the user to turn on Bluetooth when proximity services are wanted and Bluetooth is off.
     */

    private void checkBluetoothPrompt() {
        // Runs only when the application has not yet shown the prompt, usingLemonSDK() is true and
        // the user wants proximity services; a device without Bluetooth returns a null default
        // adapter and is skipped.
        if (!CoreApplication.getInstance().hasBluetoothPromptBeenShown() &&
            CoreApplication.getInstance().usingLemonSDK() && GeoManager.Instance.doesUserWantProximityServices()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (null != adapter) {
                boolean showingPrompt = false;
                // The counter starts at 5 when nothing is stored. With Bluetooth off a stored 5
                // shows the prompt and stores 0, and any other value is stored plus one, so the
                // prompt comes every sixth check (0,1,2,3,4,5). With Bluetooth on, 4 becomes 5, so
                // the next time it is off the prompt shows at once.
                int counterVal = !adapter.isEnabled()
                                 ? PreferencesManager.Instance
                        .retrieveValue(Integer.class, "Settings", "BluetoothPromptCounter", 5)
                        : 4;
                showingPrompt = !adapter.isEnabled() && (counterVal == 5);

                int newCount = showingPrompt ? 0 : ++counterVal;
                PreferencesManager.Instance.storeKeyValue(Integer.class, "Settings", "BluetoothPromptCounter", newCount);
                if (showingPrompt) {
                    // The application is told first, so this check does not prompt again while it
                    // remembers the prompt was shown.
                    CoreApplication.getInstance().bluetoothPromptShown();
                    ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                try {
                                    startActivity(intentOpenBluetoothSettings);
                                    TransitionHelper.Instance.activitySlideRightToLeft(MainActivity.this);
                                } catch (ActivityNotFoundException e) {
                                    Logger.e(mLogTag, "Error launching Bluetooth settings activity");
                                }
                            }
                        }
                    });
                    errorDlg.setValues(getString(R.string.bluetooth_off_title),
                                       getString(R.string.bluetooth_off_text),
                                       getString(R.string.bluetooth_off_turn_on_now),
                                       getString(R.string.bluetooth_off_cancel));
                    errorDlg.show();
                }
            }
        }
    }

    private void registerForAds() {
        // Everything here, including the tab bar lock and the container layout, only changes when
        // native ads are supported.
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
            // Strips any ABOVE rule left on the shared params by an earlier call, such as the one
            // added for IDs 36 and 37.
            if (Build.VERSION.SDK_INT > 17) {
                mParmsRemove.removeRule(RelativeLayout.ABOVE);
            }

            // The ad slot and container layout depend on the active tab's fragment ID, not on the
            // fragment actually showing.
            int fragmentID = mFragmentIDArr[mActiveTab];
            switch (fragmentID) {
                case 2:
                    bTabBarLocked = true;

                    // These IDs place the container above the bottom banner, lock the tab bar and
                    // register a bottom ad for their destination.
                    fragmentContainter.setLayoutParams(mParmsAdd);
                    registerForAds(AdDestination.TeamSummary, AdPosition.Bottom);
                    break;
                case 3:
                    bTabBarLocked = true;

                    fragmentContainter.setLayoutParams(mParmsAdd);
                    registerForAds(AdDestination.Schedule, AdPosition.Bottom);
                    break;
                case 7:
                case 18:
                    bTabBarLocked = true;
                    fragmentContainter.setLayoutParams(mParmsAdd);
                    registerForAds(AdDestination.Schedule, AdPosition.Bottom);
                    break;

                case 4:
                    bTabBarLocked = false;

                    // IDs 4 and 6 keep the container free of the bottom anchor and unlock the tab
                    // bar while still registering a bottom ad.
                    fragmentContainter.setLayoutParams(mParmsRemove);
                    registerForAds(AdDestination.Calendar, AdPosition.Bottom);
                    break;
                case 6:
                    bTabBarLocked = false;
                    fragmentContainter.setLayoutParams(mParmsRemove);
                    registerForAds(AdDestination.CuisineFeed, AdPosition.Bottom);
                    break;
                case 37:
                case 36:
                    bTabBarLocked = true;
                    if (Build.VERSION.SDK_INT > 17) {
                        mParmsRemove.removeRule(RelativeLayout.ABOVE);
                    }
                    // The rewards IDs reuse mParmsRemove but anchor it above the banner container,
                    // which the removeRule at the top of the next call strips again.
                    mParmsRemove.addRule(RelativeLayout.ABOVE, R.id.BottomBannerFragContainer);
                    fragmentContainter.setLayoutParams(mParmsRemove);
                    registerForAds(AdDestination.MyRewards, AdPosition.Bottom);
                    break;
                default:
                    bTabBarLocked = false;
                    // The default case puts the spinner anchor back when the spinner is showing,
                    // sits above the ad layout when DFP ads are supported, and unregisters any ad.
                    if ((null != mSpinnerFragment) && mSpinnerFragment.isVisible()) {
                        mParmsRemove.addRule(RelativeLayout.BELOW, R.id.spinnerFragment);
                    }
                    if (BaseApplication.theInstance().isDFPAdSupported()) {
                        mParmsRemove.addRule(RelativeLayout.ABOVE, R.id.adParentLayout);
                    }
                    fragmentContainter.setLayoutParams(mParmsRemove);
                    unregisterFromAds();
                    break;
            }
        }
    }

    private void recordViewAnalytics() {
        // Screen analytics are skipped entirely for apps with favourite-sport support.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) &&
        !BaseApplication.theInstance().isFavouriteSportSupported()) {
            String actionName;
            // The analytics name comes from the tab's analytics entry, or the tab title when that
            // array is missing or empty.
            if (mAnalyticsArr == null || mAnalyticsArr.length == 0) {
                actionName = mFragmentTitleArr[mActiveTab];
            } else {
                actionName = mAnalyticsArr[mActiveTab];
            }
            AnalyticsManager.Instance.trackAnalyticsScreenView(actionName, this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(actionName, this);
            AnalyticsManager.Instance
                    .trackGoogleEvent("Navigation", "Anchor Tab Click", actionName, false);
            // Spaces become underscores for the Flurry event, so "Team News" is recorded as
            // "VIEW_TAB_Team_News".
            actionName = actionName.replace(' ', '_');
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_TAB.name() + "_" + actionName, null);
        }
    }

    private Fragment getFragmentFromLaunchUri(IntentUri target) {
        // Uses the ID overload with side effects, so resolving a launch URI also resets the
        // toolbar logo and ad area.
        return getFragmentFromID(getFragmentIDLaunchUri(target), mTabbar.getHeight());
    }

    private int getFragmentIDLaunchUri(IntentUri target) {
        String host = target.toString().toLowerCase();

        String[] tmp = host.split("//");
        if (tmp.length > 1) {
            tmp = tmp[1].split("[/?]");
            host = tmp[0];
        }

        int nextFragmentId = getFragmentIDFromHostData(host);

        return nextFragmentId;
    }

    /**
     * Second ID switch used by the spinner and the launch-URI path: unlike the two-argument one it
     * also builds IDs 23, 24, 25, 29 and 30, lacks 33 and 40, does not call setFragmentId, and
     * decides web view forking from the "WEBFORK" extra.
     */
    private Fragment getFragmentFromID(int nextFragmentId) {
        // Reset the toolbar logo first
        showToolbarLogo(false);

        Fragment fragment = null;
        validateAdsAreaInFragment(nextFragmentId);
        switch (nextFragmentId) {
            case 1:
                fragment = new NewsFeedFragment();
                break;
            case 5:
                fragment = new SocialFeedFragment();
                break;
            case 8:
                fragment = new MultimediaFeedFragment();
                break;
            case 9:
                showToolbarLogo(true);

                fragment = new HomeFeedFragment();
                break;
            case 26:
                fragment = new SportScheduleFragment();
                break;
            case 38:
                fragment = new MultipleListenLiveFragment();
                break;
            case 13:
            case 11: {
                WebViewFragment wfrag = new WebViewFragment();
                fragment = wfrag;
                final String webSite = getResources().getString(
                        nextFragmentId == 11 ? R.string.web_view_tab_url
                                             : R.string.web_view_2_tab_url);
                if (!TextUtils.isEmpty(webSite)) {
                    wfrag.setUrl(webSite);

                    boolean forkLink = false;
                    if (getIntent().hasExtra("WEBFORK")) {
                        forkLink = getIntent().getBooleanExtra("WEBFORK", false);
                    }
                    // Link overrides are forked unless the intent carries a true "WEBFORK" extra.
                    if (!forkLink) {
                        wfrag.forkOnUrlOverride();
                    }
                }
                break;
            }
            case 12: {
                GoogleMapFragment gm = new GoogleMapFragment();
                final String lat = getResources().getString(R.string.map_tab_lat);
                final String lng = getResources().getString(R.string.map_tab_lng);
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                }
                fragment = gm;
                break;
            }
            case 24:
                FavoritesListFragment favoritesListFragment = new FavoritesListFragment();
                Bundle bundle = new Bundle();
                // The favourites list gets the saved category IDs from preferences, or an empty
                // string when none are stored.
                bundle.putString("intent_categories",
                                 PreferencesManager.Instance
                                         .retrieveValue(String.class,
                                                        "Settings",
                                                        "pref_selected_category_ids", ""));
                favoritesListFragment.setArguments(bundle);
                fragment = favoritesListFragment;
                break;

            case 22:
                fragment = new DoverNewsFeedFragment();
                break;

            case 29:
                fragment = new StandingsFragment();
                break;

            case 30:
                fragment = new SportsStatsFragment();
                break;
            case 23:
                fragment = new TeamInfoRosterFragment();
                break;
            case 27:
                fragment = new OlemissFeedFragment();
                break;
            case 25:
                fragment = new RebelSpiritFragment();
                break;
            case 39:
                fragment = new NavigationMenuFragment();
                break;
            case 41:
                fragment = new MediaViewPagerFragment();
                break;
            default:
        }
        return fragment;
    }

    /**
     * Returns the first tab holding the ID, so with duplicate IDs the earliest tab wins; an ID in
     * no tab gives 0.
     */
    private int getTabIndexFromFragmentID(int id) {
        int i = 0;
        for (; i < mFragmentIDArr.length; i++) {
            if (mFragmentIDArr[i] == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void showTabbar() {
        // The tab bar may be absent when this is called, so a null reference is tolerated.
        if (mTabbar != null) {
            mTabbar.show();
        }
    }

    @Override
    /*
     * Hide the Keypad from the screen when User touches outside the keypad.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            // On a touch-down outside the focused EditText's visible area, the focus is cleared
            // and the soft keyboard is hidden before the event is dispatched normally.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                final View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            // Any exception during dispatch is swallowed and false is returned, so the touch
            // counts as unhandled.
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {}
        return ret;
    }

    @Override
    public void onBackPressed() {
        // The title of the active tab is restored first, since the screen left behind may have
        // changed it.
        refreshTitle();
        if (BaseApplication.theInstance().isFavouriteSportSupported()) {
            // With favourite-sport support an open scoreboard drawer takes the back press: a true
            // result from closeScoreboardDrawer consumes it, otherwise normal back handling runs.
            final ScoreCardFragment scoreCardFragment = getScoreCardFragment();
            if (scoreCardFragment == null || !scoreCardFragment.closeScoreboardDrawer()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Remove all the fragments from backstack
     */
    private void removeBackStackIfAny(FragmentManager fm) {
        // Asks the fragment manager for one pop per back stack entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * The index check and catch keep a missing title entry or action bar from crashing callers
     * such as onBackPressed.
     */
    public void refreshTitle() {
        try {
            if (mFragmentTitleArr != null && mFragmentTitleArr.length > mActiveTab) {
                getSupportActionBar().setTitle(mFragmentTitleArr[mActiveTab]);
            }
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }
    }

    private ScoreCardFragment getScoreCardFragment() {
        // Looked up by tag, so this is null whenever onCreate did not add a ScoreCardFragment.
        return (ScoreCardFragment)getSupportFragmentManager().findFragmentByTag(ScoreCardFragment.TAG);
    }

    ///////////////////////////////////////////// SpinnerFragment.SpinnerHost implementation /////////////////////////////////////////////////
    @Override
    public void onSpinnerClicked(final String sportCode,
                                 final String apiUrl,
                                 final String wpSlug,
                                 final int newWpApi) {
        // A spinner choice first closes the scoreboard drawer if there is one.
        final ScoreCardFragment scoreCardFragment = getScoreCardFragment();
        if (scoreCardFragment != null) {
            scoreCardFragment.closeScoreboardDrawer();
        }

        // Resolution order is the slug by name, then the slug by API type, then a web view of
        // apiUrl, then the ID 9 home feed; for example slug "STANDINGS" with newWpApi 1 gives a
        // StandingsFragment pointed at apiUrl.
        Fragment fragment = null;
        if (!TextUtils.isEmpty(wpSlug)) {
            fragment = getFragmentFromStringId(wpSlug);
        }

        if (fragment == null && !TextUtils.isEmpty(wpSlug)) {
            fragment = getFragmentFromApiType(wpSlug, newWpApi, apiUrl, sportCode);
        }

        if (fragment == null && !TextUtils.isEmpty(apiUrl)) {
            fragment = getFragmentFromUrl(apiUrl);
        }

        if (fragment == null) {
            fragment = getFragmentFromID(9);
        }

        if (fragment != null) {
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.fragmentContainter, fragment);
            try {
                // commitAllowingStateLoss does not throw after the state is saved, so the swap
                // goes ahead even then; ads and analytics use the unchanged active tab.
                trans.commitAllowingStateLoss();
                registerForAds();
                recordViewAnalytics();
            } catch (IllegalStateException e) {
                Logger.d(mLogTag, "IllegalStateException in MainActivity while committing Fragment transaction.");
            }
        }
    }

    /**
     * Only "NEWS" (ID 9) and "FAVORITES" (ID 24) are resolved here, ignoring case; any other slug
     * returns null.
     */
    protected Fragment getFragmentFromStringId(final String wpSlug) {
        Fragment fragment = null;
        if (wpSlug.equalsIgnoreCase("NEWS")) {
            fragment = getFragmentFromID(9);
        } else if (wpSlug.equalsIgnoreCase("FAVORITES")) {
            fragment = getFragmentFromID(24);
        }
        return fragment;
    }

    protected Fragment getFragmentFromApiType(final String wpSlug,
                                              final int newWpApi,
                                              final String apiUrl,
                                              final String sportCode) {
        // Types are only resolved when newWpApi is 1; SCHEDULE and STANDINGS receive apiUrl as
        // their endpoint, and ROSTER and TEAM get no URL.
        Fragment fragment = null;
        if (!TextUtils.isEmpty(wpSlug)) {
            if (newWpApi == 1) {
                if (wpSlug.equalsIgnoreCase("SCHEDULE")) {
                    fragment = getFragmentFromID(26);
                    if (fragment instanceof SportScheduleFragment) {
                        ((SportScheduleFragment)fragment).setEndpointUrl(apiUrl);
                    }
                } else if (wpSlug.equalsIgnoreCase("STANDINGS")) {
                    fragment = getFragmentFromID(29);
                    if (fragment instanceof StandingsFragment) {
                        ((StandingsFragment)fragment).setEndpointUrl(apiUrl);
                    }
                } else if (wpSlug.equalsIgnoreCase("STATS")) {
                    fragment = getFragmentFromID(30);
                    // STATS gets apiUrl as its stats URL and sportCode as its player URL only when
                    // the college stats helper reports the REMOTE type.
                    if (BaseApplication.theInstance()
                                .getCollegeStatsHelper()
                                .getType() == CollegeStatsHelper.STATS_TYPE.REMOTE
                                .getValue() && fragment instanceof SportsStatsFragment) {
                        ((SportsStatsFragment)fragment).setStatsUrl(apiUrl);
                        ((SportsStatsFragment)fragment).setPlayerUrl(sportCode);
                    }
                } else if (wpSlug.equalsIgnoreCase("ROSTER")) {
                    fragment = getFragmentFromID(23);
                } else if (wpSlug.equalsIgnoreCase("TEAM")) {
                    fragment = getFragmentFromID(25);
                }
            }
        }
        return fragment;
    }

    private Fragment getFragmentFromUrl(String apiUrl) {
        final Fragment fragment;
        // The ad area is sized as for ID 11, the web view tab ID, since this also shows a web
        // view.
        validateAdsAreaInFragment(11);
        WebViewFragment wfrag = new WebViewFragment();
        wfrag.setUrl(apiUrl);
        fragment = wfrag;
        return fragment;
    }

    protected void validateAdsAreaInFragment(int nextFragmentId) {
        // Delegates to the global ad manager, which adjusts the banner layout for the fragment ID
        // about to be shown.
        GlobalAdManager.INSTANCE.validateAdAreaInFragment(nextFragmentId, bannerAdLayout);
    }

    public void setPageTitle(String title) {
        // Does nothing when the activity has no support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void showToolbarLogo(boolean showLogo) {
        if (getSupportActionBar() != null) {
            // The logo and the title are exclusive: showing the logo hides the title, and hiding
            // it turns the title back on.
            if (showLogo) {
                // We want the Logo and no title
                getSupportActionBar().setLogo(R.drawable.header_logo);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayUseLogoEnabled(true);

                // Keep the logo from being offset by the navigation icon inset
                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setContentInsetStartWithNavigation(0);
                }
            } else {
                getSupportActionBar().setDisplayUseLogoEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
    }

    @Override
    protected View getNetworkRibbonView() {
        // Supplies the layout's noNetworkContainer as the network ribbon view.
        return findViewById(R.id.noNetworkContainer);
    }

    public void showNetworkRibbonIfRequired() {
        // Applies the same ribbon rule as a tab click to the active tab's fragment ID, showing the
        // ribbon only for IDs in the config's ribbon list.
        int fragmentID = mFragmentIDArr[mActiveTab];
        //update network ribbon visibility
        if (mNetworkRibbonVisible.containsKey(fragmentID)) {
            manageNetworkRibbon(true);
        } else {
            manageNetworkRibbon(false);
        }
    }
}
