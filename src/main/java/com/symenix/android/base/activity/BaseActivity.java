/*
 * Base screen for the app's activities. It wraps each activity layout in a shared toolbar shell,
 * styles the toolbar title, routes in-process broadcasts for forced sign-in, forced logout and app
 * events, shows an offline ribbon when connectivity drops, ties native ad registration to resume
 * and pause, and maps screen ids to deep-link targets. onCreate initializes the application if
 * needed, creates the receiver, applies intent extras, builds mIntentUri and loads the title font.
 * The setContentView variants then read that font and mIntentUri, so subclasses must call
 * super.onCreate before any of them. Receivers registered in onResume are released in onPause.
 */
package com.symenix.android.base.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;

/**
 * Implements NavigationMenuHost by handing out the application-wide menu helper. Subclasses tune
 * behaviour through the overridable hooks (supportAds, monitorLiveScorecard, allowTitleChange,
 * getNetworkRibbonView).
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationMenuHost{

    /**
     * Sentinel for "no screen chosen"; getTargetFromFragmentId returns null while fragmentId holds
     * it.
     */
    public static final int UNKNOWN_FRAGMENT = -1;

    /**
     * These ids are the inputs getTargetByFragmentId switches on, and only some of them have a
     * target string there.
     */
    public static final int NEWS_FEED_FRAGMENT = 1; //News feed
    public static final int SIGN_IN_LANDING_ACTIVITY = 2;
    public static final int SCHEDULE_LIST_FRAGMENT = 3; //Schedule
    public static final int NAVIGATION_MENU = 3;
    public static final int SCHEDULE_CALENDAR_FRAGMENT = 4;
    public static final int INTERACT_FRAGMENT = 5; //Interact
    public static final int CUISINE_FRAGMENT = 6; //Cuisine

    public static final int EVENT_SCHEDULE_FEED_FRAGMENT = 7; //Event Schedule
    public static final int MULTIMEDIA_FEED_FRAGMENT = 8; //Multimedia
    public static final int HOME_FEED_FRAGMENT = 9; //Home

    public static final int WEB_VIEW_FRAGMENT = 11;
    public static final int GOOGLE_MAP_FRAGMENT = 12;
    public static final int WEB_VIEW_2_FRAGMENT = 13;

    public static final int SCHEDULE_FEED_LIST_FRAGMENT = 14; // Schedule Feed List
    public static final int STARTUP_ACTIVITY = 1;
    public static final int TEAM_FRAGMENT = 2;
    public static final int MY_SHOWS_LIST_FRAGMENT = 15;
    public static final int APP_LAUNCH = 16;
    public static final int EXHIBITORS_FRAGMENT = 17;

    public static final int EVENT_FEED_LIST_FRAGMENT = 18;
    public static final int MY_PLANNER_LIST_FRAGMENT = 19;
    public static final int MY_PLANNER_LIST_FRAGMENT_WINTER = 20;
    public static final int MAP_PLANNER_WW = 21;
    public static final int DOVER_NEWS_FEED_FRAGMENT = 22;
    public static final int ROSTER_FRAGMENT_OLEMISS = 23;
    public static final int FAVOURITE_FRAGMENT_OLEMISS = 24;
    public static final int FRAGMENT_REBEL_TEAM = 25;
    public static final int SPORTS_SCHEDULE_FRAGMENT = 26;
    public static final int OLEMISS_FEED_LIST_FRAGMENT = 27;
    public static final int EVENT_LIST_FRAGMENT = 28;
    public static final int STANDINGS_FRAGMENT = 29;
    public static final int STATS_FRAGMENT = 30;
    public static final int VENUE_INFO_FRAGMENT = 31;
    public static final int SPORTS_FEED_LIST_FRAGMENT = 32;
    public static final int FEED_TABS_FRAGMENT = 33;
    public static final int EVENT_LIST_RECYCLE_FRAGMENT = 34;
    public static final int VENUE_SECTION_FRAGMENT = 35;
    public static final int REWARDS_TAB_STRIP_FRAGMENT = 36;
    public static final int REWARDS_LOGIN_FRAGMENT = 37;

    public static final int LISTEN_LIVE_FRAGMENT = 38;
    public static final int NAV_MENU_FRAGMENT = 39;
    public static final int USER_SPORTS_FRAGMENT = 40;
    public static final int MEDIA_TABSTRIP_FRAGMENT = 41;

    /**
     * Intent extra keys shared by activities. EXTRA_DATA also carries the login state that goes
     * with EXTRA_NEXT_INTENT on a forced sign-in.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DATA2 = "data2";
    public static final String EXTRA_DATA3 = "data3";
    public static final String EXTRA_DATA4 = "data4";
    public static final String EXTRA_PARCEL = "parceldata";
    public static final String EXTRA_PARENT_ACTIVITY = "parentactivity";
    public static final String EXTRA_NEXT_INTENT = "nextintent";
    public static final String EXTRA_IS_FEATURE = "isafeatureitem";
    public static final String EXTRA_CONTROLBAR_TOGGLE = "CONTROLBAR_TOGGLE";
    public static final String EXTRA_SHOW_NEW_EVENT_DETAIL = "showNewEventDetail";
    public static final String EXTRA_IS_FEED_GALLERY_CONTENT = "isFeedGalleryContent";

    public static final String EXTRA_WEBFORK = "WEBFORK";
    /**
     * Read in onCreate to set the screen title when allowTitleChange() permits.
     */
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_WEBLINK = "WEBLINK";
    public static final String EXTRA_WEBDATA = "WEBDATA";

    private static final String mPrefFile = "Settings";
    private static final String PREF_KEY_LAST_GAME_EVENT_ID = "last_game_event_id";

    private String mLastEventId;

    /**
     * Evaluated once, when the class is initialized, from the application's package name, so each
     * app build listens for its own action strings.
     */
    public static final String ACTION_FORCE_AUTH = BaseApplication.theInstance().getAppPackageName()+".ACTION_FORCE_AUTH";
    public static final String ACTION_FORCE_LOGOUT = BaseApplication.theInstance().getAppPackageName()+".ACTION_FORCE_LOGOUT";

    /**
     * Set in onCreate only when native ads are enabled in config and supportAds() is true;
     * otherwise it stays null, and each use checks for null first.
     */
    protected NativeAdHelper mNativeAdHelper;

    /**
     * Both colour extras hold strings that Color.parseColor accepts, such as "#FF0000"; an
     * unparsable value is caught and logged, and the bar keeps its colour.
     */
    public static final String EXTRA_STATUS_BAR_BG_COLOR = "sbBgColor";
    public static final String EXTRA_ACTION_BAR_BG_COLOR = "abBgColor";
    public static final String EXTRA_LOGIN_TYPE = "extra-login-type";
    /**
     * Boolean extra read by validateUpNavigation; only a value of true switches the screen to the
     * up-navigation layout.
     */
    public static final String EXTRA_NAVIGATION_UP_INTENT = "extra-navigation-up-intent";

    /**
     * Assigned only by setContentViewWithNavigationMenu and setContentViewWithUp. The plain
     * setContentView uses a local toolbar, so showSponsorLogoOnToolbar does nothing after it.
     */
    private Toolbar toolbar;
    private String activityTitle;
    /**
     * Built in onCreate and rebuilt in onNewIntent; validateSponserImage reads its "sponserImage"
     * parameter.
     */
    private IntentUri mIntentUri;

    protected ImageView sponserImageView;

    //for tracking netwrok change
    private BroadcastReceiver networkChangeReceiver;

    /**
     * Remembers the last argument to manageNetworkRibbon, so a later disconnect broadcast shows
     * the ribbon only if the subclass asked for it.
     */
    private boolean mIsRibbenRequired;
    private NetworkChangeListener mNetworkChangeListener;

    @Override
    public NavigationMenuHelper getHelper() {
        return BaseApplication.theInstance().getNavigationMenuHelper();
    }


    /**
     * The connectivity receiver ignores the broadcast's contents and asks isNetworkAvailable()
     * each time. The listener is told first, then the ribbon is updated: on reconnect it is
     * hidden; on disconnect manageNetworkRibbon either shows it or hides it again, depending on
     * mIsRibbenRequired.
     */
    public BaseActivity() {
        networkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isNetworkAvailable()) {
                    if (mNetworkChangeListener != null) {
                        mNetworkChangeListener.onNetworkConnected();
                    }
                    hideNetworkRibbon();
                } else {
                    if (mNetworkChangeListener != null) {
                        mNetworkChangeListener.onNetworkDisconnected();
                    }
                    manageNetworkRibbon(mIsRibbenRequired);
                }
            }
        };
    }

    /**
     * Handles every local broadcast registered in registerReceivers. A forced sign-in reopens the
     * landing screen with the optional follow-up intent and login state, defaulting to 2 as the
     * no-argument navigateToLandingPage does. Any other registered action is an app event: the
     * application turns it into an AppEventAction and onAppAction receives it with its event name
     * and the "EventID" extra.
     */
    private class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_FORCE_AUTH.equals(action)) {
                navigateToLandingPage((Intent)intent.getParcelableExtra(EXTRA_NEXT_INTENT), intent.getIntExtra(EXTRA_DATA, 2));
            }
            else if (ACTION_FORCE_LOGOUT.equals(action)) {
                navigateToGetStartedPage();
            }
            else {
                AppEventAction eventAction = BaseApplication.theInstance().processAppEvent(context, intent);
                onAppAction(eventAction, BaseApplication.theInstance().getAppEventName(action), intent.getStringExtra("EventID"));
            }
        }
    }


    /**
     * Created in onCreate after the initialization check. When that check fails, finish() is
     * called inside onCreate, so Android skips onResume and onPause and the null receiver is never
     * registered.
     */
    protected BaseActivityReceiver mReceiver;

    /**
     * Public and taking a View, the signature a layout's android:onClick attribute needs; it is a
     * no-op when no ad helper exists.
     */
    public void onAdClick(View v) {
        if (mNativeAdHelper != null) {
            mNativeAdHelper.onAdBannerClick();
        }
    }


    /**
     * The application must be initialized before any other step, because the config, analytics and
     * ad lookups below all go through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (! BaseApplication.theInstance().isInitialized()) {
            BaseApplication.theInstance().initialize();
            // finish() only schedules the close, so onCreate returns at once instead of running
            // against an uninitialized application.
            if (! BaseApplication.theInstance().isInitialized()) {
                Toast t = Toast.makeText(this, BaseApplication.theInstance().getInitError(), Toast.LENGTH_LONG);
                t.show();
                finish();
                return;
            }
        }

        mReceiver = new BaseActivityReceiver();

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.activityCreated(this);
        }

        Intent intent = getIntent();

        if (intent != null) {
            // Applied here because the status bar belongs to the window and needs no content view.
            if (intent.hasExtra(EXTRA_STATUS_BAR_BG_COLOR)) {
                setStatusBarColor(intent.getStringExtra(EXTRA_STATUS_BAR_BG_COLOR));
            }
            // The title is stored as well as set, so getActivityTitle can return it later.
            if (allowTitleChange() && intent.hasExtra(EXTRA_TITLE)) {
                setTitle(intent.getStringExtra(EXTRA_TITLE));
                activityTitle = intent.getStringExtra(EXTRA_TITLE);
            }
        }

        // Must exist before the subclass calls a setContentView variant, since
        // validateSponserImage reads it while the toolbar is set up.
        mIntentUri = new IntentUri(getIntent());

        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && supportAds()) {
            mNativeAdHelper = BaseApplication.theInstance().getNativeAdHelper(this);
        }

        // Skipped on recreation because the fragment manager restores fragments it already holds,
        // and adding the fragment again would give two copies. It is added by tag with no
        // container, so it has no view.
        if (monitorLiveScorecard() && savedInstanceState == null) {
            Fragment f = BaseApplication.theInstance().getDynamicFragment();
            if (f != null) {
                getSupportFragmentManager().beginTransaction().add(f, BaseApplication.theInstance().getDynamicFragmentTag()).commit();
            }
        }

        // The font name comes from a string resource and is looked up under assets/fonts/. On
        // failure toolbarTitleFont stays null and applyFontForToolbarTitle logs an error.
        try {
            this.toolbarTitleFont = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.toolbar_title_font));
        } catch (Exception e) {
            // A missing font is reported when the toolbar title is styled
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applied here so that the subclass has already set its content view and toolbar.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_ACTION_BAR_BG_COLOR)) {
            setActionBarColor(intent.getStringExtra(EXTRA_ACTION_BAR_BG_COLOR));
        }
    }

    /**
     * The slide animation must follow super, because it overrides the transition of the finish
     * that super triggers.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionHelper.Instance.activitySlideLeftToRight(this);
    }

    /**
     * Only mIntentUri follows the new intent; setIntent is not called, so getIntent() keeps
     * returning the intent that launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntentUri = new IntentUri(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.activityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.activityStopped(this);
        }
    }


    /**
     * Registration here is paired with the unregistration in onPause. Full-screen ads are
     * requested on each resume, so they are only wanted while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerReceivers();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && supportAds() && mNativeAdHelper != null) {
            AdType[] types = {AdType.FullScreen};
            mNativeAdHelper.registerForAds(types);
        }

    }


    /**
     * Unregistering a receiver that was never registered throws, which is why register and
     * unregister sit in the matched onResume and onPause pair.
     */
    @Override
    protected void onPause() {
        unregisterReceivers();
        unregisterReceiver(networkChangeReceiver);

        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && supportAds() && mNativeAdHelper != null) {
            mNativeAdHelper.unregisterFromAds();
        }

        super.onPause();
    }

    protected String getActivityTitle() {
        return activityTitle;
    }

    /**
     * Default true: every screen adds the application's dynamic fragment unless a subclass returns
     * false.
     */
    protected boolean monitorLiveScorecard() {
        return true;
    }

    /**
     * Inflates the navigation-menu shell, keeps its toolbar as the support action bar and styles
     * it. The ViewStub is then replaced by the activity's own layout, so views in that layout
     * exist only after this returns.
     */
    protected void setContentViewWithNavigationMenu(int activityLayoutResId)
    {
        super.setContentView(R.layout.left_navigation_menu);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        applyFontForToolbarTitle(toolbar);
        validateSponserImage(toolbar);

        ViewStub stub = (ViewStub)findViewById(R.id.stubactivitybody);
        stub.setLayoutResource(activityLayoutResId);
        stub.inflate();
    }

    /**
     * Expects the toolbar layout to contain an img_sponser view.
     */
    public void showSponsorLogoOnToolbar(boolean show) {
        if(toolbar !=null) {
            ImageView sponserView = (ImageView) toolbar.findViewById(R.id.img_sponser);
            if (show) {
                sponserView.setVisibility(View.VISIBLE);
            } else {
                sponserView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls the overridden setContentView, which installs the toolbar as the support action bar,
     * so getSupportActionBar() is set before the up arrow is enabled.
     */
    protected void setContentViewWithUp(int activityLayoutResId)
    {
        setContentView(activityLayoutResId);
        toolbar = findViewById(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Inflates the layout directly, with no toolbar shell, title font, sponsor image or support
     * action bar from this class.
     */
    public void setContentViewWithoutToolbar(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Every layout set this way sits inside toolbar_layout. The toolbar is styled before the body
     * inflates, so the title font and sponsor image do not depend on the activity layout.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID){

        super.setContentView(R.layout.toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        validateSponserImage(toolbar);
        applyFontForToolbarTitle(toolbar);

        ViewStub stub = (ViewStub)findViewById(R.id.activitybody);
        stub.setLayoutResource(layoutResID);
        stub.inflate();

    }


    /**
     * Cached pixel size for small touch targets; 0 means it has not been computed yet, which
     * getClickablesMinSizeRequired checks.
     */
    private int iconMinSizeRequired;
    private final int MIN_ICON_HEIGHT_WIDTH_IN_DP = 48;


    private Typeface toolbarTitleFont;

    /**
     * Finds the toolbar's title by scanning its children for the first TextView whose text equals
     * toolbar.getTitle(), applies the font, and returns. When the title is empty nothing matches
     * and no font is applied.
     */
    private void applyFontForToolbarTitle(Toolbar toolbar) {
        if (this.toolbarTitleFont == null) {
            Logger.e("Toolbar title font missing");
        } else {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    final View parent;
                    final TextView tv = (TextView) view;
                    if (!TextUtils.isEmpty(tv.getText()) && tv.getText().equals(toolbar.getTitle())) {
                        tv.setTypeface(this.toolbarTitleFont);
                        parent = (View) tv.getParent();
                        final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
                        // Posted so the delegate is built after layout, once the title's bounds
                        // are known, enlarging its touch area to at least
                        // getClickablesMinSizeRequired() pixels.
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                delegatesParent.newDelegate(tv, getClickablesMinSizeRequired());
                                parent.setTouchDelegate(delegatesParent);
                            }
                        });
                        return;
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * The "sponserImage" parameter names a resource that WidgetHelper resolves to an id; with no
     * parameter the layout's own image stays.
     */
    private void validateSponserImage(Toolbar toolbar) {
        sponserImageView = (ImageView) toolbar.findViewById(R.id.img_sponser);
        if (toolbar != null && sponserImageView != null) {
            if (mIntentUri != null && !TextUtils.isEmpty(mIntentUri.getParameter("sponserImage"))) {
                sponserImageView.setImageResource(WidgetHelper.getResourceIdentifierFromStr(this, mIntentUri.getParameter("sponserImage")));
            }
        }
    }

    /**
     * Must be called after a support action bar is set, which is why onPostCreate calls it. A null
     * bar or a bad colour string ends in the catch block.
     */
    protected void setActionBarColor(String hexColor) {
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(hexColor)));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing below Lollipop. The translucent flag is cleared and system-bar drawing enabled
     * because setStatusBarColor has no visible effect otherwise.
     */
    protected void setStatusBarColor(String hexColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(hexColor));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Subclasses return false to keep the title from their layout instead of EXTRA_TITLE.
     */
    protected boolean allowTitleChange() {
        return true;
    }


    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach mReceiver. The
     * app-event list may be null, in which case only the two fixed actions are registered.
     */
    private void registerReceivers() {
        IntentFilter intents = new IntentFilter();

        intents.addAction(ACTION_FORCE_AUTH);
        intents.addAction(ACTION_FORCE_LOGOUT);

        String[] appEvents = BaseApplication.theInstance().getAppEventsToRegister();

        if (appEvents != null) {
            for (String action : appEvents) {
                intents.addAction(action);
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intents);
    }

    protected void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Passes no follow-up intent, so no extras are attached and the state of 2 is not sent.
     */
    public void navigateToLandingPage() {
        navigateToLandingPage(null, 2);
    }

    /**
     * Clears activities above the landing screen in a new task. When the login-flow resource is
     * false and a config flag is set, the whole task is also cleared and this activity finishes
     * after starting the next one. The follow-up intent and login state are attached only
     * together, and only when nextLaunch is non-null.
     */
    public void navigateToLandingPage(Intent nextLaunch, int nextLaunchLoginState) {
        Intent i = new Intent(this, BaseApplication.theInstance().getLandingActivity());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (!getResources().getBoolean(R.bool.require_login_flow)) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp)) {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }

        if (nextLaunch != null) {
            i.putExtra(EXTRA_NEXT_INTENT, nextLaunch);
            i.putExtra(EXTRA_DATA, nextLaunchLoginState);
        }
        startActivityWithTransition(i);
        if (!getResources().getBoolean(R.bool.require_login_flow)) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp)) {
                finish();
            }
        }
    }

    /**
     * Always clears the whole task and marks the landing screen for guest login, so nothing from
     * the current session stays on the back stack.
     */
    public void navigateToGetStartedPage() {
        Intent i = new Intent(this, BaseApplication.theInstance().getLandingActivity());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(EXTRA_LOGIN_TYPE, getString(R.string.guest_login));
        startActivityWithTransition(i);
    }

    /**
     * Default true; returning false stops onCreate from creating the ad helper and skips
     * full-screen ad registration.
     */
    protected boolean supportAds() {
        return true;
    }

    protected void registerForAds(AdDestination destination, AdPosition adPosition) {
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && mNativeAdHelper != null) {
            mNativeAdHelper.registerForAds(destination, adPosition);
        }
    }

    protected void unregisterFromAds() {
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && mNativeAdHelper != null) {
            mNativeAdHelper.unregisterFromAds();
        }
    }

    /**
     * Only LaunchFullScreenAd is acted on here, by scheduling the ad against the event name and
     * id; subclasses override to handle other actions.
     */
    protected void onAppAction(AppEventAction action, String event, String eventId) {

        switch (action) {

            case LaunchFullScreenAd:
                if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && mNativeAdHelper != null) {
                    mNativeAdHelper.scheduleFullScreenAd(event, eventId);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Empty by default; subclasses provide their own progress UI.
     */
    protected void showProgressBar(boolean showProgress) {

    }

    /**
     * When a navigation-menu fragment is present it sees the item first, and its return value is
     * ignored before falling through to super. Otherwise home goes up to the declared parent.
     * navigateUpFromSameTask throws IllegalArgumentException when no parent is declared, so back
     * navigation is used instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment navFrag = getSupportFragmentManager().findFragmentById(R.id.leftnavemenu);

        if (navFrag != null) {
            navFrag.onOptionsItemSelected(item);
        }
        else if (item.getItemId() == android.R.id.home) {
            try {
                NavUtils.navigateUpFromSameTask(this);
            } catch (IllegalArgumentException e) {
                Logger.d(e.getMessage());
                onBackPressed();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public IntentUri getIntentUri() {
        return mIntentUri;
    }


    /**
     * Created lazily on first show and kept after dismissal for reuse.
     */
    private ProgressDialog mProgressDialog;
    protected void showProgressAnimation(boolean show) {
        showProgressAnimation(show, null);
    }

    /**
     * The message is applied only when the dialog is not already showing. For example, show(true,
     * "Saving") and then show(true, "Other") while it is visible leaves "Saving" on screen. An
     * empty message keeps whatever text the dialog had.
     */
    protected void showProgressAnimation(boolean show, String message) {

        if (show) {

            if (mProgressDialog == null) {
                mProgressDialog = createProgressDialog(message);
            }

            if (!mProgressDialog.isShowing()) {

                if (!TextUtils.isEmpty(message))
                    mProgressDialog.setMessage(message);

                mProgressDialog.show();
            }

        }
        else {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        }

    }

    /**
     * Assigns mProgressDialog itself as well as returning it. Below Lollipop a default loading
     * text is set when message is empty; from Lollipop on no message is set here, only the
     * transparent, title-less spinner.
     */
    protected ProgressDialog createProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            mProgressDialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.default_loading_dialog_text) : message);

        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches are ignored as well, so the earlier setCancelable(false) still holds and
        // neither back nor an outside touch dismisses the dialog.
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    public String getTargetByFragmentId(int fragmentId){

        String target = null;
        String appScheme = Config.Instance.getConfigStrVal(ConfigValue.AppScheme);

        switch(fragmentId){
            case MULTIMEDIA_FEED_FRAGMENT: target = String.format("%s://multimediafeed",appScheme);
                break;
            case HOME_FEED_FRAGMENT: target = String.format("%s://homefeed",appScheme);
                break;
            case WEB_VIEW_FRAGMENT: target = String.format("%s://tab_webview",appScheme);
                break;
            case WEB_VIEW_2_FRAGMENT: target = String.format("%s://tab_webview_2",appScheme);
                break;
            case VENUE_SECTION_FRAGMENT: target = String.format("%s://venuesection",appScheme);
                break;
            case EXHIBITORS_FRAGMENT: target = String.format("%s://exhibitors",appScheme);
                break;
            case EVENT_FEED_LIST_FRAGMENT: target = String.format("%s://eventfeedlist",appScheme);
                break;
            case MY_PLANNER_LIST_FRAGMENT: target = String.format("%s://myplanner",appScheme);
                break;
            case GOOGLE_MAP_FRAGMENT: target = String.format("%s://tab_map",appScheme);
                break;
            case EVENT_LIST_FRAGMENT: target = String.format("%s://eventlist",appScheme);
                break;
            case EVENT_LIST_RECYCLE_FRAGMENT: target = String.format("%s://eventlist_recycle",appScheme);
                break;
            case OLEMISS_FEED_LIST_FRAGMENT: target = String.format("%s://olemissfeed",appScheme);
                break;
            case SPORTS_FEED_LIST_FRAGMENT: target = String.format("%s://sportsfeedlist",appScheme);
                break;
            case SPORTS_SCHEDULE_FRAGMENT: target =  String.format("%s://schedule",appScheme);
                break;
            case FEED_TABS_FRAGMENT: target = String.format("%s://feedtabs",appScheme);
                break;
            case  DOVER_NEWS_FEED_FRAGMENT: target = String.format("%s://dover_feed_list",appScheme);
                break;
            case LISTEN_LIVE_FRAGMENT: target = String.format("%s://listenlive",appScheme);
                break;
            case NAV_MENU_FRAGMENT: target = String.format("%s://navmenu",appScheme);
                break;
            case MEDIA_TABSTRIP_FRAGMENT: target = String.format("%s://mediatabber", appScheme);
        }

        return target;
    }

    /**
     * Set by setFragmentId and read only by getTargetFromFragmentId.
     */
    private int fragmentId = UNKNOWN_FRAGMENT;
    public void setFragmentId(int fragmentId){
        this.fragmentId = fragmentId;
    }
    public String getTargetFromFragmentId(){
        String target = fragmentId!=UNKNOWN_FRAGMENT
                ?getTargetByFragmentId(fragmentId)
                :null;
        return target;
    }

    /**
     * overridePendingTransition must come right after startActivity or finish to replace the
     * transition they trigger.
     */
    protected void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
    }

    protected void finishActivityWithTransition(){
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);

    }

    /**
     * The hasExtra check plus a false default means a missing extra counts as false. When true,
     * the layout goes in with the up arrow, and that arrow simply finishes this activity. The
     * return value tells the caller whether the layout was set here or must still be set.
     */
    protected boolean validateUpNavigation(int layoutResourceID) {
        boolean isNavigateUpIntent = false;
        if (getIntent() != null
                && getIntent().hasExtra(EXTRA_NAVIGATION_UP_INTENT)
                && getIntent().getBooleanExtra(EXTRA_NAVIGATION_UP_INTENT,false)) {
            isNavigateUpIntent = true;
        }
        if (isNavigateUpIntent) {
            setContentViewWithUp(layoutResourceID);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        return isNavigateUpIntent;
    }

    /**
     * Default null disables the ribbon: show, hide and animate all first check for a view.
     */
    protected View getNetworkRibbonView() {
        return null;
    }


    /**
     * Records the flag before acting, so the connectivity receiver uses the same choice on later
     * disconnects.
     */
    protected void manageNetworkRibbon(boolean isRibbenRequired) {

        mIsRibbenRequired = isRibbenRequired;
        if (mIsRibbenRequired) {
            showNetworkRibbon();
        } else {
            hideNetworkRibbon();
        }
    }

    /**
     * Shows only when offline and a ribbon view exists. The ribbon must contain
     * ic_cancel_network_ribben, whose touch area is enlarged after layout and which hides the
     * ribbon when tapped.
     */
    private void showNetworkRibbon() {

        if (!isNetworkAvailable() && getNetworkRibbonView()!=null){
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.network_ribbon_slide_down);
            animateRibbonView(slideUp, true);
            final View closeIcon = getNetworkRibbonView().findViewById(R.id.ic_cancel_network_ribben);
            final View parent = (View) closeIcon.getParent();
            final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
            parent.post(new Runnable() {
                @Override
                public void run() {
                    delegatesParent.newDelegate(closeIcon, getClickablesMinSizeRequired());
                    parent.setTouchDelegate(delegatesParent);
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNetworkRibbon();
                }
            });
        }

    }
    /**
     * Animates only a visible ribbon, so repeated reconnect broadcasts do not replay the slide.
     */
    private void hideNetworkRibbon() {
        if (getNetworkRibbonView() != null && getNetworkRibbonView().getVisibility()==View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.network_ribbon_slide_up);
            animateRibbonView(slideDown, false);
        }
    }

    /**
     * Visibility changes when the animation ends, so a shown ribbon becomes VISIBLE only after
     * sliding in, and a hidden one is GONE only after sliding out.
     */
    private void animateRibbonView(Animation pAnimation, final boolean isViewShown) {
        getNetworkRibbonView().startAnimation(pAnimation);

        pAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isViewShown) {
                    getNetworkRibbonView().setVisibility(View.VISIBLE);
                } else {
                    getNetworkRibbonView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Reports only whether an active network is connected, not whether the internet is reachable
     * through it.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
// if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Holds at most one listener; setNetworkChangeListener replaces any earlier one, and null
     * removes it.
     */
    public interface NetworkChangeListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    public void setNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        this.mNetworkChangeListener = networkChangeListener;
    }

    /**
     * Converts using the display density; for example 48 dp at density 2.0 gives 96.0 pixels.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Computes 48 dp once and caches it as an int, for example 144 pixels at density 3.0; a result
     * that truncates to 0 would be recomputed on each call.
     */
    public int getClickablesMinSizeRequired() {
        if (this.iconMinSizeRequired == 0) {
            this.iconMinSizeRequired = (int) dipToPixels(48);
        }
        return this.iconMinSizeRequired;
    }
}
