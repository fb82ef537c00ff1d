package com.melvoto.android.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.bll.CollegeStatsManager;
import com.melvoto.android.core.bll.DeepLinkManager;
import com.melvoto.android.core.bll.DfpManager;
import com.melvoto.android.core.bll.NativeAdHelperImpl;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import android.net.Uri;
import android.text.TextUtils;
import com.facebook.FacebookSdk;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.config.activity.WebViewActivityConfig;
import com.melvoto.android.core.utils.AppStatusUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.push.bll.PushNotificationManager;
import io.branch.referral.Branch;

/**
 * The core app's application: the base application with the app's identity on the server and
 * the state that screens and services share.
 */
public class CoreApplication extends BaseApplication {

    private ListenLiveBroadcastData mListenLiveData = new ListenLiveBroadcastData();
    private NavigationMenuHelper mNavigationMenuHelper;
    private AudioStreamService mAudioService;
    private boolean mStartupComplete;
    private boolean mBluetoothPromptShown;

    /**
     * Whether this process has already looked at the app session (the win-back alarm is set once
     * per process).
     */
    public boolean checkAppSession;

    /** Hosts of the in-app browser (WebViewActivity). */
    private static final String[] WEB_VIEW_HOSTS = {"browser", "termsofservice", "privacypolicy", "buytickets",
            "livevideo", "guest_assist", "faq"};

    /** Sections that need a registered user, as DeepLinkManager gates them. */
    private static final String[] LOGIN_GATED_HOSTS = {"myrewards", "myprofile"};

    public static CoreApplication getInstance() {
        return (CoreApplication) theInstance();
    }

    public String getChannelID() {
        return Config.Instance.getConfigStrVal(ConfigValue.ChannelID);
    }

    public String getDestinationID() {
        return Config.Instance.getConfigStrVal(ConfigValue.DestinationID);
    }

    /**
     * @return the scheme of the app's links, as in {@code <scheme>://home}
     */
    public String getAppScheme() {
        return Config.Instance.getConfigStrVal(ConfigValue.AppScheme);
    }

    /**
     * @return the stats endpoints and score versions of R.raw.college_stats_config
     */
    @Override
    public CollegeStatsHelper getCollegeStatsHelper() {
        CollegeStatsManager.INSTANCE.init();
        return CollegeStatsManager.INSTANCE;
    }

    /**
     * The ad helper loads its config once, as the app starts; screens bind ads from their first
     * onCreate on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getDFPHelper().init();
    }

    @Override
    public DFPHelper getDFPHelper() {
        return DfpManager.INSTANCE;
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Set once the startup screen has finished loading, so later push or link launches skip it.
     */
    public boolean isStartupComplete() {
        return mStartupComplete;
    }

    public void setStartupComplete(boolean startupComplete) {
        mStartupComplete = startupComplete;
    }

    /** Push goes through Urban Airship when key 1014 is on. */
    public boolean usingUAPush() {
        return Config.Instance.getConfigBoolVal(ConfigValue.UrbanAirshipPushSupported);
    }

    /** Otherwise supported push (key 1005) goes through Pushwoosh. */
    public boolean usingPushWoosh() {
        return Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported) && !usingUAPush();
    }

    public boolean usingLemonSDK() {
        return Config.Instance.getConfigBoolVal(ConfigValue.LemonMobileSupported);
    }

    public boolean usingAppetizeSDK() {
        return Config.Instance.getConfigBoolVal(ConfigValue.AppetizeSupported);
    }

    /**
     * The Bluetooth prompt is shown at most once per process.
     */
    public boolean hasBluetoothPromptBeenShown() {
        return mBluetoothPromptShown;
    }

    public void bluetoothPromptShown() {
        mBluetoothPromptShown = true;
    }

    /**
     * Sends the intent to the receivers of this process.
     */
    public void localBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * @return what the listen-live audio is playing now; empty until the audio service sets it
     */
    public ListenLiveBroadcastData getListenLiveData() {
        return mListenLiveData;
    }

    public void setListenLiveData(ListenLiveBroadcastData listenLiveData) {
        mListenLiveData = listenLiveData;
    }

    /**
     * @return the bound live audio service while a stream is set up, or null
     */
    public AudioStreamService getAudioService() {
        return mAudioService;
    }

    public void setAudioService(AudioStreamService audioService) {
        mAudioService = audioService;
    }

    /**
     * Routes the deep links of pushes and links; EventsCoreApplication gives its own.
     */
    @Override
    public DeepLinkHandler getDeepLinkManager() {
        return new DeepLinkManager();
    }

    /**
     * Opens the full-screen gallery of a feed block. Mode 1 is a gallery block (its assets); modes
     * 2 (image) and 4 (offer) show the block's display image when it has no assets of its own. The
     * gallery grows out of the given image view, or slides in without one.
     */
    public void launchImageGallery(Activity activity, int galleryMode, String blockJson, ImageView imageToAnimate) {
        String json = blockJson;
        if (galleryMode != 1 && blockJson != null) {
            try {
                JsonObject block = JsonParser.parseString(blockJson).getAsJsonObject();
                JsonElement assets = block.get("assets");
                JsonElement image = block.get("displayImage");
                if ((assets == null || !assets.isJsonArray() || assets.getAsJsonArray().size() == 0)
                        && image != null && image.isJsonObject()) {
                    JsonArray single = new JsonArray();
                    single.add(image);
                    block.add("assets", single);
                    json = block.toString();
                }
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
        }
        Intent intent = new Intent(activity, FeedGalleryDoverActivity.class);
        intent.putExtra(FeedGalleryDoverActivity.EXTRA_POSITION, 0);
        intent.putExtra("parceldata", json);
        intent.putExtra("isFeedGalleryContent", true);
        if (imageToAnimate != null && imageToAnimate.getWidth() > 0) {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeScaleUpAnimation(imageToAnimate,
                    0, 0, imageToAnimate.getWidth(), imageToAnimate.getHeight()).toBundle());
        } else {
            activity.startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(activity);
        }
    }

    /**
     * One side menu helper for the app, so the drawer keeps its state across screens.
     */
    @Override
    public synchronized NavigationMenuHelper getNavigationMenuHelper() {
        if (mNavigationMenuHelper == null) {
            mNavigationMenuHelper = new NavigationMenuHelperImpl();
        }
        return mNavigationMenuHelper;
    }

    /**
     * The app follows no live scores from every screen: no headless fragment is added.
     */
    @Override
    public Fragment getDynamicFragment() {
        return null;
    }

    @Override
    public String getDynamicFragmentTag() {
        return "dynamic_fragment";
    }

    /**
     * The app registers no app events (getAppEventsToRegister), so none asks for an action.
     */
    @Override
    public AppEventAction processAppEvent(Context context, Intent intent) {
        return AppEventAction.None;
    }

    /**
     * @return the bottom banner and full screen ads of the activity
     */
    @Override
    public NativeAdHelper getNativeAdHelper(Activity activity) {
        return new NativeAdHelperImpl(activity);
    }

    /**
     * The app's start-up work: it needs its settings (scheme and config service), then sets up the
     * image loader, the foreground tracking and the SDKs its flags switch on (Facebook 1001,
     * Branch 1019). Marks the app initialized last.
     */
    @Override
    public void initialize() {
        if (TextUtils.isEmpty(getAppScheme()) || TextUtils.isEmpty(Config.Instance.getConfigStrVal(ConfigValue.ConfigSvcUrl))) {
            Logger.e("Error - the app settings have no scheme or config service URL");
            mInitError = getString(R.string.init_error_no_settings);
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        AppStatusUtil.get(this);
        if (Config.Instance.getConfigBoolVal(ConfigValue.FacebookLoginSupported) && !FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)) {
            Branch.getAutoInstance(this);
        }
        super.initialize();
    }

    /**
     * The sign-in landing, where logged-out users and forced logins go.
     */
    @Override
    public Class getLandingActivity() {
        return SignInLandingActivity.class;
    }

    /**
     * The tab screen the app opens on; EventsCoreApplication gives its own.
     */
    public Class getMainActivity() {
        return MainActivity.class;
    }

    /**
     * The screen for an app link {@code <scheme>://<host>/...}: the settings screen for settings, the
     * web view for the browser hosts (and those of R.raw.activity_web_view_config), the main screen
     * for any other host, which picks its tab by the host. Null without a URI.
     */
    public Class getLaunchActivityFromUri(IntentUri intentUri) {
        if (intentUri == null || !intentUri.launchedByUri()) {
            return null;
        }
        String host = intentUri.getHost();
        if ("settings".equalsIgnoreCase(host)) {
            return SettingsActivity.class;
        }
        for (String webHost : WEB_VIEW_HOSTS) {
            if (webHost.equalsIgnoreCase(host)) {
                return WebViewActivity.class;
            }
        }
        WebViewActivityConfig webConfig = ConfigLoader.getConfigObject(this, R.raw.activity_web_view_config,
                WebViewActivityConfig.class);
        if (webConfig != null && webConfig.getWebLinks() != null) {
            for (WebViewActivityConfig.WebViewLink link : webConfig.getWebLinks()) {
                if (link != null && link.getHost() != null && link.getHost().equalsIgnoreCase(host)) {
                    return WebViewActivity.class;
                }
            }
        }
        return getMainActivity();
    }

    /**
     * @param uriPath a link's path without scheme, such as "myrewards/rewards" (Branch's
     *                $deeplink_path)
     */
    public Class getLaunchActivityFromUriPath(String uriPath) {
        IntentUri intentUri = new IntentUri(null);
        intentUri.setUri(Uri.parse(String.format("%s://%s", getAppScheme(), uriPath)));
        return getLaunchActivityFromUri(intentUri);
    }

    /**
     * @return whether the activity is the screen of a section that needs a registered user
     * (LOGIN_GATED_HOSTS); the main screen gates its own tabs
     */
    public boolean isActivityLoginGated(Class activityClass) {
        if (activityClass == null || activityClass.equals(getMainActivity())) {
            return false;
        }
        for (String host : LOGIN_GATED_HOSTS) {
            if (activityClass.equals(getLaunchActivityFromUriPath(host))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Push goes through Urban Airship or Pushwoosh (usingUAPush, usingPushWoosh).
     */
    @Override
    public PushNotificationHelper getPushNotificationHelper() {
        return PushNotificationManager.Instance;
    }
}
