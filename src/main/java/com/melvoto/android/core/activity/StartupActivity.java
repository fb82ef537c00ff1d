/*
 * Runs the launch screen. It initializes the application, checks for app updates, and then runs an
 * ordered queue of loading steps on a background thread while a minimum on-screen time counts
 * down. Control passes from onStart to checkForAppUpdates, then to launchStartupTasks and
 * processStartupQueue. The flags mMinDisplayTimerComplete and mInitializationComplete make
 * whichever finishes last call advancePostLoad, which opens the next screen. A failing step stops
 * the queue and shows a dialog that cannot be cancelled; dismissing it runs the whole queue again.
 * When a push notification or deep link relaunches the activity after startup has already
 * completed, the splash is skipped and the intent is routed straight to deep link handling.
 */
package com.melvoto.android.core.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AppManager;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RemoteSponsorManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.RemoteAdConfigLoader;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.config.activity.StartupActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.app.AppUpdateInfo;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.utils.UIHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity kicks off all API requests for loading logo, assets, and sponsor ads
 *
 */
public class StartupActivity extends AppCompatActivity implements AdLoadedListenrer{

    /**
     * Delay in milliseconds before initialization begins in onStart. Together with
     * MIN_DISPLAY_TIME it sets the remaining display budget: with the defaults, 2000 − 1500 = 500
     * ms, counted from the moment the delayed work starts.
     */
    private long INIT_DELAY_TIME = 1500;
    /**
     * Minimum total time in milliseconds that the splash stays up, measured from when onStart
     * posts the delayed initialization; setupLoadAnimation assigns 3000 to it.
     */
    private long MIN_DISPLAY_TIME = 2000;

    private UIHelper uiHelper;
    private RelativeLayout mainLayout;
    private ImageView logo;
    private StartupActivityConfig mConfig;
    /**
     * Set in onDestroy. advancePostLoad and criticalExit check it, so timers and callbacks that
     * arrive after destruction neither navigate nor show a dialog.
     */
    private boolean mDestroyed;
    /**
     * Ids read from the array_remote_images_screens resource; they are used only to fill
     * mapOfScreenImageIds.
     */
    private int[] mServerImagesArray;
    /**
     * Stays true for a normal launch that shows the loading layout. onCreate clears it only for a
     * push or deep link launch that arrives after startup has already completed; onStart then
     * routes the intent instead of running startup.
     */
    private boolean mSplash = true;
    /**
     * Key used both as an intent extra and as a JSON key when looking for deep link data, in push
     * payloads and in Branch referring parameters.
     */
    private final String HOPSCOTCH_DEEPLINK_DATA = "hopscotch_data";
    /**
     * Intent extra whose presence marks a push launch; when usingPushWoosh is true,
     * getPushNotificationDeepLinkData also reads the JSON payload from it.
     */
    private final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
    private final String PUSH_WOOSH_DATA_NODE = "u"; //json data for pushwoosh deeplink
    /**
     * Used as a set: every id from mServerImagesArray maps to true, and containsKey checks for 1,
     * 2 and 3 decide which image and menu steps are queued or applied.
     */
    private Map<Integer, Boolean> mapOfScreenImageIds;
    /**
     * Written by the first queue step and read by the menu step later in the same background
     * sequence, so the write always happens before the read within one run.
     */
    private boolean loadSideNavRemoteConfig = false;

    /**
     * Kept so that dismissing the criticalExit dialog can run the same steps again; it stays null
     * until launchStartupTasks builds it.
     */
    private ArrayList<Runnable> mStartupQueue;

    private LinearLayout adLayout;

    /**
     * This flag and mInitializationComplete are both set on the main thread, one by the display
     * timer and one by the startup task's onPostExecute. Whichever is set second calls
     * advancePostLoad, so navigation waits for both.
     */
    private boolean mMinDisplayTimerComplete;
    private boolean mInitializationComplete;
    /**
     * Set inside loadCategories when a saved sport ordering already exists and the server's
     * category list differs from it.
     */
    private boolean mCategoryChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mConfig must be loaded before the queue and the image code read it.
        initConfig();

        mServerImagesArray = getResources().getIntArray(R.array.array_remote_images_screens);
        mapOfScreenImageIds = new HashMap<Integer, Boolean>();
        // getIntArray yields the resource's values; the null check keeps the map empty rather than
        // failing if none come back.
        if (mServerImagesArray != null) {
            for (int key: mServerImagesArray) {
                mapOfScreenImageIds.put(key, true);
            }
        }

        Intent activityIntent = getIntent();
        // The splash is skipped only when all three hold: there is an intent, it is a push or deep
        // link launch, and an earlier startup already finished (advancePostLoad sets that flag). A
        // cold launch from a push still shows the splash and handles the push later in
        // advancePostLoad.
        if ((activityIntent != null) &&
                (launchedFromPushNotification(activityIntent) || launchedFromDeepLink(activityIntent)) &&
                CoreApplication.getInstance().isStartupComplete()) {
            mSplash = false;
        }

        if (mSplash) {
            // Only the splash path inflates a layout; on the other path onStart routes the intent
            // and finishes without ever showing a screen.
            setContentView(R.layout.activity_launchscreen);
            adLayout = (LinearLayout) findViewById(R.id.adParentLayout);
            RunOnce.InterStitialAdShown.resetHasRun();

            // Replaces the logo with the server-provided loading image when the assets API is
            // enabled and AssetsManager has an asset of that type. The image is cached in memory
            // and on disk for later launches.
            if (Config.Instance.getConfigBoolVal(ConfigValue.AssetsApiSupported)) {
                String imagePath = AssetsManager.getInstance().getAnAssetImageByType(
                        "Loading_Landing_Image");
                if (imagePath != null) {
                    String imageURL = null;
                    try {
                        // Converts the asset path to a URL for the screen density; on IOException
                        // the URL stays null.
                        imageURL = ImageManager.Instance.getDensitySpecUrl(imagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisc(true).build();
                    ImageLoader.getInstance().displayImage(imageURL, (ImageView) findViewById(R.id.logo), options);
                }
            }
            // Requests the splash ad into adLayout with this activity as the listener, so onAdLoad
            // adds the sponsor label once the ad arrives.
            GlobalAdManager.INSTANCE.bindAd(10, this, adLayout, null, null, this);
        }
    }

    /**
     * Loads the startup screen config from its raw JSON resource once; repeated calls keep the
     * first object.
     */
    private void initConfig() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_startup_config,
                    StartupActivityConfig.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mSplash) {
            // postAtTime takes an uptimeMillis target, so this runs INIT_DELAY_TIME after now. The
            // Handler is created here in onStart, so it runs on the main thread and initialize()
            // runs there too.
            new Handler().postAtTime(new Runnable() {
                @Override
                public void run() {

                    // Computed when the delayed runnable starts, so with the defaults the end time
                    // is 500 ms after that moment. launchStartupTasks later turns whatever is left
                    // into a wait of at least 100 ms.
                    long displayEndTime = SystemClock.uptimeMillis() + (MIN_DISPLAY_TIME-INIT_DELAY_TIME);

                    CoreApplication.getInstance().initialize();
                    if (CoreApplication.getInstance().isInitialized()) {
                        checkForAppUpdates(displayEndTime);
                    } else {
                        // Initialization failure shows the error dialog without a retry button
                        // text. mStartupQueue is still null here, so dismissing the dialog has no
                        // queue to run again.
                        criticalExit(R.string.startup_error_title,
                                CoreApplication.getInstance().getInitError(), 0);
                    }

                }
            }, SystemClock.uptimeMillis() + INIT_DELAY_TIME);
        } else {
            Intent activityIntent = getIntent();
            if (activityIntent != null) {
                // On the non-splash path, deep links go through a Branch session when that is
                // enabled, and otherwise the activity just finishes. Pushes are handled and the
                // activity finishes whether or not handling succeeded.
                if (launchedFromDeepLink(activityIntent)) {
                    if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)) {
                        initializeBranchIOSession();
                    } else {
                        finish();
                    }
                } else if (launchedFromPushNotification(activityIntent)) {
                    handlePushIntent(activityIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls in onStart and advancePostLoad
        // see the newest launch data instead of the intent that first created the activity.
        setIntent(intent);
    }

    /**
     * Check for available app updates and launch the next task
     */
    private void checkForAppUpdates(final long displayEndTime) {
        //We run on a background thread to prevent blocking the main thread.
        AsyncTask<Void, Void, Boolean> taskChecker = new AsyncTask<Void, Void, Boolean>() {

            // Filled on the main thread in onPreExecute and read in doInBackground. If the package
            // lookup throws it stays 0, and 0 is still passed to loadUpgradeInfo.
            int versionCode = 0;

            @Override
            protected void onPreExecute() {
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    Logger.e("Error - unable to check for updates - exception while determining app version code!");
                    Logger.logException(e);
                }
            }

            @Override
            protected Boolean doInBackground(Void... runQueue) {
                Boolean b;
                // When boolean config 67 is true the server is not queried and false is returned,
                // so startup continues without any prompt.
                if (Config.Instance.getConfigBoolVal(67) == true) {
                    Logger.d("****** WARNING: Checking for updates has been disabled for this app *****");
                    b = false;
                } else {
                    boolean haveUpdate = false;
                    try {
                        AppManager.Instance.loadUpgradeInfo(versionCode);

                        // A mandatory update takes precedence. An optional update only counts when
                        // shouldShowOptionalUpdate also approves showing it now.
                        if (AppManager.Instance.hasMandatoryUpdate()) {
                            Logger.d("App has a pending mandatory update!");
                            haveUpdate = true;
                        } else {
                            Logger.d("App does not have a mandatory update available.");
                            if (AppManager.Instance.hasOptionalUpdate()) {
                                if (AppManager.Instance.shouldShowOptionalUpdate()) {
                                    Logger.d("App has a pending optional update - prompting now!");
                                    haveUpdate = true;
                                } else {
                                    Logger.d("App has a pending optional update - not prompting now.");
                                }
                            } else {
                                Logger.d("App does not have an optional update available.");
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        Logger.e("Exception while checking for app updates!");
                    }
                    b = haveUpdate;
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean haveUpdate) {
                // Runs on the main thread with the background result; either the prompt or the
                // startup tasks follow, never both at this point.
                if (haveUpdate) {
                    try {
                        showUpdatePrompt(displayEndTime);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    launchStartupTasks(displayEndTime);
                }
            }

            private void showUpdatePrompt(final long displayEndTime) {
                // Mandatory is checked first, so when both kinds of update exist the mandatory one
                // is described in the dialog.
                final boolean mandatoryUpdate = AppManager.Instance.hasMandatoryUpdate();

                AppUpdateInfo updateInfo;
                if (mandatoryUpdate) {
                    updateInfo = AppManager.Instance.getMandatoryUpdate();
                } else {
                    updateInfo = AppManager.Instance.getOptionalUpdate();
                }

                if (updateInfo != null) {
                    String title = getString((mandatoryUpdate) ? R.string.mandatory_update_title : R.string.optional_update_title);

                    String msg = null;
                    // An empty or null server message falls back to the default string for that
                    // update type.
                    if (TextUtils.isEmpty(updateInfo.getUpgradeMessage())) {
                        if (mandatoryUpdate) {
                            msg = getString(R.string.mandatory_update_default_msg);
                        } else {
                            msg = getString(R.string.optional_update_default_msg);
                        }
                    } else {
                        msg = updateInfo.getUpgradeMessage();
                    }

                    String positiveButtonText = getString((mandatoryUpdate) ? R.string.mandatory_update_positive_button_text : R.string.optional_update_positive_button_text);
                    String negativeButtonText = getString((mandatoryUpdate) ? R.string.mandatory_update_negative_button_text : R.string.optional_update_negative_button_text);
                    final AppUpdateInfo info = updateInfo;
                    ErrorDialog errorDlg = new ErrorDialog(StartupActivity.this, new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                boolean isMandatoryUpdate = false;
                                // Mandatoriness here comes from the update info's own type, while
                                // the outer mandatoryUpdate came from AppManager. The first
                                // decides finishing after the positive button, the second after
                                // the negative one.
                                if ((info != null) && (info.getUpdateType() == AppUpdateInfo.UpdateType.MANDATORY)) {
                                    isMandatoryUpdate = true;
                                }

                                String upgradeUrl = (info == null) ? null : info.getUpgradeUrl();

                                //Check if there is an optional update after this mandatory update
                                if (isMandatoryUpdate && AppManager.Instance.hasOptionalUpdate()) {
                                    AppUpdateInfo optionalUpdateInfo = AppManager.Instance.getOptionalUpdate();
                                    if ((optionalUpdateInfo != null) && (info != null) && (optionalUpdateInfo.getVersionCode() > info.getVersionCode())) {
                                        upgradeUrl = optionalUpdateInfo.getUpgradeUrl();
                                    }
                                }

                                boolean launched = launchAppUpdate(upgradeUrl);

                                if (launched == false) {
                                    Toast.makeText(StartupActivity.this, R.string.update_failed_msg, Toast.LENGTH_LONG).show();
                                }

                                // Finishes when the update URL opened or the update is mandatory;
                                // only a failed launch of an optional update lets startup
                                // continue.
                                if (launched || isMandatoryUpdate) {
                                    finish();
                                } else { //Continue on with app startup...
                                    launchStartupTasks(displayEndTime);
                                }
                            } else {
                                // When the user declines, a mandatory update closes the activity
                                // and an optional one continues loading.
                                if (mandatoryUpdate) {
                                    finish();
                                } else { //Continue on with app startup...
                                    launchStartupTasks(displayEndTime);
                                }
                            }
                        }
                    });

                    errorDlg.setValues(title, msg, positiveButtonText, negativeButtonText);
                    errorDlg.show();
                } else {
                    // Missing update info is logged and treated as no update, so startup
                    // continues.
                    Logger.e("Error - Update info is null!");
                    launchStartupTasks(displayEndTime);
                }
            }
        };
        // doInBackground runs on the AsyncTask executor, and the result comes back to
        // onPostExecute on the main thread.
        taskChecker.execute();
    }

    /**
     * Returns false when no activity can handle the URL or any other exception occurs. True means
     * startActivity returned normally, not that an update was installed.
     */
    private boolean launchAppUpdate(String updateUrl) {
        boolean launched = true;
        try {
            // A null or empty URL is replaced by the store listing built from this app's package
            // name.
            if (TextUtils.isEmpty(updateUrl)) {
                updateUrl = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
                Logger.e(String.format("No update url found. Directing to google play store:%s", updateUrl));
            }

            try {
                Logger.d(String.format("Launching update url:%s", updateUrl));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                launched = false;
                Logger.e(String.format("Error: Unable to launch update url:%s", updateUrl));
            }
        } catch (Exception e) {
            launched = false;
            Logger.logException(e);
        }

        return launched;
    }

    /**
     * Launch background tasks required to startup the app
     * @param endTime The minimum time when the loading screen should be turned off.
     */
    private void launchStartupTasks(long endTime) {

        // Crashlytics starts only here, after the update check, and only when the config enables
        // it.
        if (Config.Instance.getConfigBoolVal(ConfigValue.CrashlyticsSupported)) {
            Fabric.with(this, new Crashlytics());
        }

        // Shows images saved in the database on an earlier launch. The queue below may store newer
        // versions, which are only picked up by a later launch.
        applyRemoteImage();
        setupLoadAnimation();
        // The queue is built now, so its config flags, image ids and login state are read at this
        // moment, not when each step runs.
        mStartupQueue = createStartupQueue();
        processStartupQueue(mStartupQueue);

        //Set a minimum display time for the loading screen
        long displayEndTime = endTime;
        // Turns the absolute end time into time remaining, clamps it to at least 100 ms, and
        // converts it back to an absolute time. For example, an end time 200 ms away stays at now
        // + 200, while one already 1000 ms in the past gives −1000, which becomes now + 100.
        displayEndTime -= SystemClock.uptimeMillis();
        displayEndTime = SystemClock.uptimeMillis() + ((displayEndTime > 100) ? displayEndTime : 100);
        // Posted to the main thread, so this flag and mInitializationComplete are both changed
        // only there, and advancePostLoad runs exactly once from whichever path completes last.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                mMinDisplayTimerComplete = true;
                if (mInitializationComplete) {
                    advancePostLoad();
                }
            }
        }, displayEndTime);
    }
    /**
     * Does nothing unless id 1 is listed. It prefers the image stored under type 3 as the whole
     * layout's background. Only if none exists does it use the type 4 image as the logo and fill
     * the background with mConfig's color. Any exception, including an unparseable color string,
     * is dropped and leaves the default layout.
     */
    private void applyRemoteImage(){
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        logo = (ImageView) findViewById(R.id.logo);
        if (mapOfScreenImageIds.containsKey(1)) {
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            try {
                byte[] startUpImage = ImageManager.Instance.getImageFromDB(
                        StartupActivity.this, 3, uri, resolver);
                if (startUpImage != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(startUpImage, 0, startUpImage.length);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    mainLayout.setBackgroundDrawable(ob);
                }else{
                    byte[] logoImage = ImageManager.Instance.getImageFromDB(
                            StartupActivity.this, 4, uri, resolver);
                   if(logoImage != null){
                       Bitmap bitmap = BitmapFactory.decodeByteArray(logoImage, 0, logoImage.length);
                       BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                       logo.setBackgroundDrawable(ob);
                       mainLayout.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                   }
                }
            } catch (Exception e) {
            }
        }
    }
    private void applyStyles() {
        uiHelper = new UIHelper(StartupActivity.this);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        uiHelper.setStyle(mainLayout);
        logo = (ImageView) findViewById(R.id.logo);

        if (mapOfScreenImageIds.containsKey(1)) {
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver resolver= CoreApplication.getInstance().getApplicationContext().getContentResolver();
            try {
                byte[] startUpImage = ImageManager.Instance.getImageFromDB(StartupActivity.this,
                        3, uri, resolver);
                if(startUpImage !=null){
                    Bitmap bitmap= BitmapFactory.decodeByteArray(startUpImage,0,startUpImage.length);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    mainLayout.setBackgroundDrawable(ob);
                }else{
                    byte[] logoImage = ImageManager.Instance.getImageFromDB(StartupActivity.this,
                            4, uri, resolver);
                    if(logoImage!=null){
                        Bitmap bitmap= BitmapFactory.decodeByteArray(logoImage,0,logoImage.length);
                        BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                        logo.setBackgroundDrawable(ob);
                        mainLayout.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            }catch (Exception e) {
            }
        }
        uiHelper.setStyle(logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by callbacks that may still fire after destruction.
        mDestroyed = true;
    }

    /**
     * Fades the logo in only when the startup animation config is enabled, the API level is above
     * 16, and the logo view exists; in that case it also sets MIN_DISPLAY_TIME to 3000.
     */
    private void setupLoadAnimation() {
        if (Config.Instance.getConfigBoolVal(ConfigValue.Startup_Animation_Enabled)) {
            ImageView logo = (ImageView) findViewById(R.id.logo);
            if (Build.VERSION.SDK_INT > 16) {
                if (logo != null) {
                    MIN_DISPLAY_TIME = 3000;
                    Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                    logo.startAnimation(anim1);
                }
            }
        }
    }

    /**
     * Carries the step that threw, together with its Throwable, from the background thread to
     * onPostExecute.
     */
    private class RunTaskError {
        Runnable errorRunnable;
        Throwable error;
    }

    /**
     * Runs the given steps one after another on a background thread, and the first step to throw
     * stops the rest. processStartupQueue creates a new instance for every run because an
     * AsyncTask instance can execute only once.
     */
    private class StartupAsyncTask extends AsyncTask<Runnable, Void, RunTaskError> {
        @Override
        protected RunTaskError doInBackground(Runnable... runQueue) {
            // Names the pool thread for logs; the name stays on that pooled thread after this task
            // ends.
            Thread.currentThread().setName("StartupAsyncTask");
            RunTaskError result = null;

            for (Runnable runnable : runQueue) {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    result = new RunTaskError();
                    result.errorRunnable = runnable;
                    result.error = e;
                    break;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(RunTaskError result) {
            // A null result means every step ran without throwing.
            if (result == null) {
                startupComplete();
            } else {
                startupError(result);
            }
        }
    }

    /**
     * Steps run in list order, so a later step can rely on an earlier one; the menu step reads the
     * flag set by the first step. A step reports failure by throwing, and its exception message
     * becomes the dialog text.
     */
    private ArrayList<Runnable> createStartupQueue() {
        ArrayList<Runnable> queue = new ArrayList<>();
        //load background / startup settings
        queue.add(new Runnable() {
            @Override
            public void run() {
                // Holds the delays between retries; with one entry there is exactly one retry,
                // after 100 ms.
                final int retryDelay[] = {100};
                String oldVersion = ServerManager.Instance.getMenuConfigVersion();
                boolean result = ServerManager.Instance.loadBackground();
                String newVersion = ServerManager.Instance.getMenuConfigVersion();
                // The menu reload flag is set on a first run, when no old version exists, or when
                // the server reports a different version. A null new version next to a non-null
                // old one leaves the flag false.
                if(oldVersion == null || (newVersion!=null && !oldVersion.equals(newVersion))){
                    loadSideNavRemoteConfig = true;
                }
                if (!result) {
                    for (int i = 0; i < retryDelay.length; i++) {
                        try {
                            Logger.e(String.format("Error loading server configuration parameters. Will retry after %d ms...", retryDelay[i]));
                            // An interrupted sleep is only printed; the retry load still runs.
                            Thread.sleep(retryDelay[i]);
                            result = ServerManager.Instance.loadBackground();
                            if (result == true) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (result == false) {
                        Logger.e("Error loading server configuration parameters. Failed!");

                        // Error code 3 throws with an IOException as the cause, which startupError
                        // turns into the network error title. Any other code throws the generic
                        // configuration error.
                        if (ServerManager.Instance.getErrorCode() == 3) {
                            throw new RuntimeException(
                                    getString(R.string.startup_network_error),
                                    new IOException());
                        } else {
                            throw new RuntimeException(
                                    getString(R.string.startup_error_load_configuration));
                        }
                    }
                }
            }
        });
        //load remote ad configuration
        queue.add(RemoteAdConfigLoader.INSTANCE);

        // Queued only when id 2 is listed. It compares the version stored under type 1 with the
        // remote sign-in landing config and saves the image when the stored one is older. The
        // background URL wins, and the logo is considered only when the background URL is empty.
        // Example: stored version 2 and remote version 3 triggers a save; equal versions skip it.
        if(mapOfScreenImageIds.containsKey(2)) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    SignInLandingActivityConfig config = ServerManager.Instance.loadRemoteConfigFile("sign_landing_activity_config.json", SignInLandingActivityConfig.class);
                    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                    ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
                    if (config != null) {
                        int currVersion = ImageManager.Instance.getCurrentImageVersionFromDB(
                                StartupActivity.this, 1, uri, resolver);
                        if (!TextUtils.isEmpty(config.getBgImageUrl())) {
                            if (currVersion < config.getBgImageVersion()) {
                                ImageManager.Instance.saveImageToTheDataBase(
                                        StartupActivity.this, config, 1);
                            }
                        } else if (!TextUtils.isEmpty(config.getLogoUrl())) {
                            if (currVersion < config.getLogoVersion()) {
                                ImageManager.Instance.saveImageToTheDataBase(
                                        StartupActivity.this, config, 1);
                            }
                        }
                    }
                }
            });
        }

        // Queued only when id 1 is listed. The background version is tracked under type 3 and the
        // logo under type 4, the same types applyRemoteImage reads on the next launch.
        if(mapOfScreenImageIds.containsKey(1)){
            queue.add(new Runnable() {
                @Override
                public void run() {
                    StartupActivityConfig config = ServerManager.Instance.loadRemoteConfigFile("startup_activity_config.json",StartupActivityConfig.class);
                    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                    ContentResolver resolver= CoreApplication.getInstance().getApplicationContext().getContentResolver();
                    if(config!=null){
                        if(!TextUtils.isEmpty(config.getBgImageUrl())){
                            int currVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this, 3, uri, resolver);
                            if(currVersion < config.getBgImageVersion()){
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, config, 3);
                            }
                        }else if(!TextUtils.isEmpty(config.getLogoUrl())){
                            int currVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this, 4, uri, resolver);
                            if(currVersion < config.getLogoVersion()){
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, config, 4);
                            }
                        }
                    }
                }
            });
        }

        // Queued only when id 3 is listed. loadNavRemoteConfig sends an asynchronous request, so
        // this step returns before the menu arrives and the queue does not wait for it.
        if (mapOfScreenImageIds.containsKey(3)) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    if (loadSideNavRemoteConfig) {
                        loadNavRemoteConfig();
                    }
                }
            });
        }
        queue.add(new Runnable() {
            @Override
            public void run() {
            }
        });

        //start auth initialization
        if (Config.Instance.getConfigBoolVal(ConfigValue.LoginOnDemand)) {
            // Blocks the background thread until loginAnonymousUser calls back. Waiting here, off
            // the main thread, leaves the main thread free in case the callback is delivered
            // there.
            queue.add(new Runnable() {
                @Override
                public void run() {
                    //Determine the type of login and do it
                    int loginState = AuthManager.Instance.getLoginState();
                    // Only login state 0 triggers the anonymous login; any other state skips it.
                    if (loginState == 0) {
                        Logger.d("Trying to Log the user in anonymously...");
                        final CountDownLatch latch = new CountDownLatch(1);
                        // A one-element array lets the inner callback record the outcome, since
                        // locals captured by inner classes must be effectively final.
                        final boolean[] loginFailed = {false};
                        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {
                                if (errorCode != 0) {
                                    loginFailed[0] = true;
                                }
                                // countDown runs for both success and error, so an error callback
                                // also releases the await below.
                                latch.countDown();
                            }
                        });

                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            throw new RuntimeException(
                                    getString(R.string.anonymous_login_failed));
                        }
                        // A non-zero error code fails the step, which stops the queue and leads to
                        // the retry dialog.
                        if (loginFailed[0]) {
                            throw new RuntimeException(
                                    getString(R.string.anonymous_login_failed));
                        }
                    } else {
                        Logger.d("User is currently logged in.");
                    }

                }
            });
        }

        // Queued only when the startup config enables sport categories. A false result from
        // loadCategories becomes a startup error.
        if (mConfig.isCategoriesSportConfig()) //load sport categories
        {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    if (!loadCategories()) {
                        throw new RuntimeException(
                                getString(R.string.get_categories_failed));
                    }
                }
            });
        }

        // Login state is read while the queue is being built, before the login step above has run.
        // On a launch that starts in state 0, the assets step is therefore not queued this time.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AssetsApiSupported) &&
                (AuthManager.Instance.getLoginState() != 0)) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    // loadAssets waits for the assets call but ignores its error code, so a
                    // reported asset failure does not stop startup.
                    loadAssets();
                }
            });
        }

        return queue;
    }

    /**
     * Static, so it can run without an activity instance. It does nothing when the AppMenuBuildNo
     * server value can't be read or is null. The request is asynchronous, so it returns before any
     * response is handled.
     */
    public static void loadNavRemoteConfig(){
        String buildNumberText=null;
        try {
            buildNumberText = ServerManager.Instance.getConfigStr(ServerConfig.AppMenuBuildNo);
        }catch (Exception e){
        }
        if(null!=buildNumberText){
            try {
                String hostName = Config.Instance.getConfigStrVal(ConfigValue.ClientSvcUrl);
                String subPath = CoreApplication.getInstance().getCollegeStatsHelper().getSideNavUrl();
                // subPath is used as a format string, with the channel id as its argument.
                subPath = String.format(subPath,CoreApplication.getInstance().getChannelID());
                // A "/" is inserted only when the host doesn't end with one and the path doesn't
                // start with one. For example, "svc" plus "nav/7" gives "svc/nav/7", while "svc/"
                // plus "nav/7" adds nothing.
                String sideNavJsonURL = String.format("%s%s%s",hostName,((!hostName.endsWith("/")&&!subPath.startsWith("/"))?"/":""),subPath);
                ServiceHelper.logServerRequest(sideNavJsonURL, false, true, null, null);
                ServiceHelper.invokePostAPI(sideNavJsonURL, false, null, null, NavMenuConfig.class,
                        new Response.Listener<NavMenuConfig>() {
                            @Override
                            public void onResponse(NavMenuConfig navMenuConfig) {
                                final NavMenuItem[] navMenuItems = navMenuConfig.getMenuItems();
                                // The whole response is saved as JSON under pref_side_nav_json
                                // before the icons are processed, even when its item list is
                                // empty.
                                PreferencesManager.Instance.storeKeyValue(
                                        String.class,"app",
                                        "pref_side_nav_json",
                                        new Gson().toJson(navMenuConfig, NavMenuConfig.class));
                                // Stored icons are cleared only when the new response has at least
                                // one item. Icons are then saved for items with a non-empty
                                // iconURL and an id other than -1.
                                if(navMenuItems != null && navMenuItems.length > 0){
                                    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                                    ContentResolver resolver= CoreApplication.getInstance().getApplicationContext().getContentResolver();
                                    ImageManager.Instance.clearSideNavIconsFromDB(CoreApplication.getInstance(), uri, resolver);
                                    for(int i=0; i<navMenuItems.length; i++ ){
                                        NavMenuItem anItem = navMenuItems[i];
                                        if(!TextUtils.isEmpty(anItem.iconURL) && (anItem.id != -1)){
                                            ImageManager.Instance.saveIconToDB(CoreApplication.getInstance(),anItem,anItem.id);
                                        }
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Both the error response and a thrown exception reset the stored
                                // menu config version.
                                ServerManager.Instance.resetMenuConfigVersion();
                                Logger.e("Failed to fetch side navigation API response");
                            }
                        }
                );
            } catch (Exception e1) {
                e1.printStackTrace();
                ServerManager.Instance.resetMenuConfigVersion();
            }
        }
    }
    /**
     * Blocks until one of the two callbacks counts the latch down, then returns false only when no
     * categories are usable: the server gave none and the database is empty. With a valid
     * response, the categories are saved and the id string, push tags and schedule base URL are
     * updated from it.
     */
    private boolean loadCategories() {
        final boolean[] load = {true};
        final CountDownLatch mSportsGetLatch = new CountDownLatch(1);

        final OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                // The operation listener path relies only on what is already stored; push tags are
                // set from the database when it has categories.
                if ((SportSelectionManager.Instance.getAllSportsCategoriesFromDb() == null) ||
                        (SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size()==0) ) {
                    load[0] = false;
                } else {
                    SportSelectionManager.Instance.setPushNotificationTags();
                }
                mSportsGetLatch.countDown();
            }
        };

        final Response.Listener<CategoryData> respListener = new Response.Listener<CategoryData>() {
            @Override
            public void onResponse(CategoryData response) {


                // A null response or null category list falls back to the database, in the same
                // way as the operation listener.
                if ((response == null) || (response.getCategories() == null)) {
                    if ((SportSelectionManager.Instance.getAllSportsCategoriesFromDb() == null) ||
                            (SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size()==0)) {
                        load[0] = false;
                    } else {
                        SportSelectionManager.Instance.setPushNotificationTags();
                    }
                } else {
                    // A change is recorded only when a saved sorted id string exists, so the first
                    // load never marks categories as changed.
                    if ((TextUtils.isEmpty(SportSelectionManager.Instance.getSavedSortedIdString()) == false) &&
                            SportSelectionManager.Instance.isCategoriesChanged(response.getCategories())) {
                        mCategoryChanged = true;
                    }
                    SportSelectionManager.Instance.saveSportsToDb(response.getCategories());
                    SportSelectionManager.Instance.generateSportsIdsString(response.getCategories());
                    SportSelectionManager.Instance.setPushNotificationTags();
                    SportSelectionManager.Instance.saveScheduleBaseUrl(response.getCategories());
                }
                mSportsGetLatch.countDown();
            }
        };

        SportSelectionManager.Instance.getAllSportsFromServer(opListener, respListener);
        try {
            // An interrupted wait fails the step with the categories error.
            mSportsGetLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(
                    getString(R.string.get_categories_failed));
        }
        return load[0];
    }

    /**
     * Waits for the assets API to call back, whatever its error code. An interrupted wait simply
     * returns.
     */
    private void loadAssets(){
        CountDownLatch assetsGetLatch = new CountDownLatch(1);
        AssetsManager.getInstance().getAssetsFromApi(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                assetsGetLatch.countDown();
            }
        });
        try {
            assetsGetLatch.await();
        } catch (Exception e) {
        }
    }

    /**
     * The same list is reused when the dialog retries, so every step runs again, including steps
     * that already succeeded.
     */
    private void processStartupQueue(ArrayList<Runnable> queue) {
        Runnable[] runAll = new Runnable[queue.size()];
        queue.toArray(runAll);
        StartupAsyncTask startupThread = new StartupAsyncTask();
        startupThread.execute(runAll);
    }

    @Override
    public void onAdLoad(PublisherAdView mAdView) {
        // Called back once the splash ad loads, and binds the sponsor label into the ad layout.
        RemoteSponsorManager.INS.bindSponsorLabel(1, R.id.adParentLayout, R.id.txtSponsor, adLayout, (TextView) findViewById(R.id.txtSponsor));
    }

    /**
     * Runs on the main thread from onPostExecute; it advances only if the display timer has
     * already fired, otherwise the timer will.
     */
    private void startupComplete() {
        mInitializationComplete = true;
        if (mMinDisplayTimerComplete) {
            advancePostLoad();
        }
    }

    /**
     * An IOException cause, which the first step attaches for error code 3, switches to the
     * network error title. The exception message becomes the dialog text, and the try-again
     * button's dismissal runs the queue again.
     */
    private void startupError(RunTaskError result) {
        int titleResId = R.string.startup_error_title;
        String msg = result.error.getMessage();
        Throwable cause = result.error.getCause();
        if ((cause != null) && (cause instanceof IOException)) {
            titleResId = R.string.startup_network_error_title;
        }
        criticalExit(titleResId, msg, R.string.startup_network_error_try_again_btn);
        result.error.printStackTrace();
    }

    private void advancePostLoad() {
        // Both completion paths can fire after the user left, so nothing here runs once the
        // activity is finishing or destroyed.
        if (!isFinishing() && !mDestroyed) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_LOADING);
                AnalyticsManager.Instance.trackAnalyticsScreenView("Launch", this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Launch", this);
                AnalyticsManager.Instance.trackGoogleEvent("UI", "Opened App",
                        "Launch App", null, null, null, null, null,
                        AuthManager.Instance.getLoginState(), false, null, null);
            }

            // Marks startup as done, which lets onCreate skip the splash for later push or deep
            // link launches.
            CoreApplication.getInstance().setStartupComplete(true);

            //Move on to the next screen, unless a push notification deep link was handled.
            boolean gotoNextActivity = true;
            Intent activityIntent = getIntent();
            if (activityIntent != null) {
                if (launchedFromPushNotification(activityIntent)) {
                    // The next screen is skipped only when the push deep link was actually
                    // handled; a push with missing or malformed data still continues to the normal
                    // screen.
                    gotoNextActivity = handlePushIntent(activityIntent) == false;
                }
            }
            if(gotoNextActivity){
                boolean needsLogin = Config.Instance.getConfigBoolVal(ConfigValue.LoginOnDemand);
                // Example: with LoginOnDemand off and login state 0, this finishes and opens the
                // sign-in landing screen with the guest extra. Otherwise it opens the prompt
                // screen or the main activity.
                if(!needsLogin && AuthManager.Instance.getLoginState() == 0){
                    finish();
                    Intent intent = new Intent(this, SignInLandingActivity.class);
                    intent.putExtra("extra-login-type", getString(R.string.guest_login));
                    startActivity(intent);
                    TransitionHelper.Instance.activitySlideRightToLeft(this);
                    overridePendingTransition(0, 0);
                }else {
                    //Should we prompt the user?
                    if (isLoginFlowNavigation()) {
                        startActivity(new Intent(this, GenericUserPromptActivity.class));
                    } else {
                        startActivity(new Intent(this, CoreApplication.getInstance().getMainActivity()));
                    }
                    TransitionHelper.Instance.activitySlideRightToLeft(this);
                }

                // With Branch enabled, finishing is left to the session callback, which finishes
                // the activity itself.
                if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)) {
                    initializeBranchIOSession();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Example: require_login_flow true, notification prompt not yet run and push supported gives
     * true. Notification prompt done, geolocation supported and geolocation prompt not run also
     * gives true. Both prompts done gives false.
     */
    private boolean isLoginFlowNavigation() {
        return (getResources().getBoolean(R.bool.require_login_flow) || !Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp)) &&
                (((RunOnce.NotificationsPrompt.hasRun() == false) &&
                    Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported)) ||
                    (RunOnce.NotificationsPrompt.hasRun() && (Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported)) &&
                            (RunOnce.GeoLocationsPrompt.hasRun() == false)));
    }

    /**
     * Only the signals of the active push provider are checked; when neither usingUAPush nor
     * usingPushWoosh is true, the result is false.
     */
    private boolean launchedFromPushNotification(Intent launchIntent) {
        boolean pushNotificationLaunch = false;

        if (CoreApplication.getInstance().usingUAPush()) {
            PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
            if (launchIntent.hasExtra(HOPSCOTCH_DEEPLINK_DATA) ||
                    launchIntent.hasExtra(PUSH_RECEIVE_EVENT) ||
                    pushHelper.getPushNotificationOpenedAction().equals(launchIntent.getAction())) {
                pushNotificationLaunch = true;
            }
        } else if (CoreApplication.getInstance().usingPushWoosh()) { //PushWoosh - Push Notification Handling
            if (launchIntent.hasExtra(PUSH_RECEIVE_EVENT)) {
                pushNotificationLaunch = true;
            }
        }

        return pushNotificationLaunch;
    }

    /**
     * Expects nested JSON in which each level is a string holding JSON. The root has key "u",
     * whose string contains HOPSCOTCH_DEEPLINK_DATA, whose string is the object passed to
     * launchDeepLink. Every parse or launch error is logged and yields false.
     */
    private boolean handlePushIntent(Intent activityIntent) {
        boolean handled = false;
        String json = getPushNotificationDeepLinkData(activityIntent);
        try {
            Logger.d(String.format("Received Push Intent [%s]", StringHelper.intentToString(activityIntent)));
            if (TextUtils.isEmpty(json)) {
                Logger.d("Error - deep link data is null.");
            } else {
                JSONObject jsonRootObject = new JSONObject(json);
                if (jsonRootObject.has(PUSH_WOOSH_DATA_NODE)) {

                    // The value is read with getString and parsed again because it is a JSON
                    // string, not a nested object; the same applies one level deeper.
                    JSONObject deepLinkObject = new JSONObject(jsonRootObject.getString(PUSH_WOOSH_DATA_NODE));
                    if (deepLinkObject.has(HOPSCOTCH_DEEPLINK_DATA)) {
                        Logger.d(String.format("Received Push Deeplink JSON [%s]", deepLinkObject.getString(HOPSCOTCH_DEEPLINK_DATA)));
                        JSONObject dataObject = new JSONObject(deepLinkObject.getString(HOPSCOTCH_DEEPLINK_DATA));
                        handled = launchDeepLink(dataObject);
                    } else {
                        Logger.e("Error - Invalid deep link JSON Data from Push Notification.");
                    }
                } else {
                    Logger.e("Error - Invalid Root element in JSON Data from Push Notification.");
                }
            }
        } catch (JSONException e) {
            Logger.e("JSON Error while getting deep link JSON Data from Push Notification.");
            Logger.logException(e);
        } catch (Exception e) {
            Logger.e("Error launching deep link from Push Notification.");
            Logger.logException(e);
        }
        return handled;
    }

    /**
     * The extra holding the payload depends on the active provider; the result is null when
     * neither provider is in use or the extra is absent.
     */
    private String getPushNotificationDeepLinkData(Intent intent) {
        String deepLinkData = null;
        if (CoreApplication.getInstance().usingUAPush()) { //Urban Airship - Push Notification Handling
            deepLinkData = intent.getStringExtra(HOPSCOTCH_DEEPLINK_DATA);
        } else if (CoreApplication.getInstance().usingPushWoosh()) { //PushWoosh - Push Notification Handling
            deepLinkData = intent.getStringExtra(PUSH_RECEIVE_EVENT);
        }
        return deepLinkData;
    }

    /**
     * Delegates to IntentUri.launchedByUri whenever the wrapper's string form is not null.
     */
    private boolean launchedFromDeepLink(Intent launchIntent) {
        IntentUri intentUri = new IntentUri(launchIntent);
        return (intentUri != null) && (intentUri.toString() != null) ? intentUri.launchedByUri() : false;
    }

    /**
     * contentType must be present and non-empty. contentPath and contentParam are read with
     * getString and getJSONObject, which throw JSONException when missing, and that exception
     * reaches the caller. A missing modeldefinitionId or id defaults to 0.
     */
    private boolean launchDeepLink(JSONObject dataObject) throws JSONException {
        boolean handled = false;
        if (dataObject.has("contentType")) {
            String type = dataObject.getString("contentType");
            if (TextUtils.isEmpty(type)) {
                Logger.e("Error - Invalid deep link - content type is empty.");
            } else {
                String path = dataObject.getString("contentPath");
                JSONObject paramObject = dataObject.getJSONObject("contentParam");
                int modelDefID = 0;
                if (paramObject.has("modeldefinitionId")) {
                    modelDefID = paramObject.getInt("modeldefinitionId");
                }

                int id = 0;
                if (paramObject.has("id")) {
                    id = paramObject.getInt("id");
                }

                try {
                    // handled becomes true only when handleDeepLink returns without an
                    // AppException; other exceptions propagate to the caller.
                    BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(this, type, path, modelDefID, id);
                    handled = true;
                } catch (AppException appException) {
                    Logger.logException(appException);
                }
            }
        } else {
            Logger.e("Error - Invalid deep link JSON Data - missing content type.");
        }
        return handled;
    }

    /**
     * Starts a Branch session with the intent's data URI. The callback finishes this activity in
     * every outcome, so callers leave finishing to it. If starting the session throws, the
     * exception is only logged and nothing here finishes the activity.
     */
    private void initializeBranchIOSession() {
        try {
            Branch branch = Branch.getInstance();

            // Branch init
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        // The user identity is set before routing, and only after a successful
                        // init.
                        setBranchUserInfo();
                        if (referringParams == null) {
                            Logger.d("Successfully initialized BranchIO session. referringParams is null");
                        } else {
                            Logger.d(String.format("Successfully initialized BranchIO session. onInitFinished JSON:%s", referringParams.toString()));

                            // HOPSCOTCH_DEEPLINK_DATA is checked first; $deeplink_path is used
                            // only when that key is absent. The boolean from launchDeepLink is not
                            // used here.
                            if (referringParams.has(HOPSCOTCH_DEEPLINK_DATA)) {
                                try {
                                    JSONObject deepLinkObject = referringParams.getJSONObject(HOPSCOTCH_DEEPLINK_DATA);
                                    if (deepLinkObject == null) {
                                        Logger.d("Error - deep link JSON Object is null.");
                                    } else {
                                        launchDeepLink(deepLinkObject);
                                    }
                                } catch (JSONException e) {
                                    Logger.d("Error getting deep link path from BranchIO link.");
                                    Logger.logException(e);
                                }
                            } else if (referringParams.has("$deeplink_path")) {
                                try {
                                    String deepLink = referringParams.getString("$deeplink_path");

                                    if (TextUtils.isEmpty(deepLink)) {
                                        Logger.d("BranchIO deeplink is empty.");
                                    } else {
                                        // The application maps the path to an activity class; null
                                        // means no activity matches.
                                        Class activityClazz = CoreApplication.getInstance().getLaunchActivityFromUriPath(deepLink);
                                        if (activityClazz == null) {
                                            Logger.d("No activity identified for BranchIO deeplink.");
                                        } else {
                                            try {
                                                launchDeepLinkActivity(activityClazz);
                                            } catch (ActivityNotFoundException e) {
                                                Logger.e("Error launching activity for BranchIO deeplink.");
                                                Logger.logException(e);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.d("Error getting deep link path from BranchIO link.");
                                    Logger.logException(e);
                                }
                            }
                        }
                    } else {
                        Logger.e("Error initializing BranchIO session.");
                        Logger.i(error.getMessage());
                    }
                    // Reached after success, failure and every routing branch, so the activity
                    // finishes once the session callback completes.
                    finish();
                }
            }, this.getIntent().getData(), this);

            Logger.d("Initializing BranchIO session...");
        } catch (Exception e) {
            Logger.e("Exception Initializing BranchIO session.");
            Logger.logException(e);
        }
    }

    /**
     * Sets the Branch identity only for login state 1; any exception is logged and otherwise
     * ignored.
     */
    private void setBranchUserInfo() {
        try {
            int loginState = AuthManager.Instance.getLoginState();
            if (loginState == 1) {
                String userId = AuthManager.Instance.getUserId();
                Branch.getInstance().setIdentity(userId);
                Logger.d("Set user identity for BranchIO: " +  userId);
            }
        } catch (Exception e) {
            Logger.d("Exception setting BranchIO User Identity");
        }
    }

    /**
     * Skipped when the activity is finishing or destroyed. Dismissing the dialog reruns
     * mStartupQueue when it exists. A button resource of 0 selects the two-argument setValues,
     * which passes no custom button text.
     */
    private void criticalExit(int titleResId, String message, Integer positiveButtonTxtResId) {
        if (!isFinishing() && !mDestroyed) {
            ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    //Re-start startup task queue...
                    if (mStartupQueue != null) {
                        processStartupQueue(mStartupQueue);
                    }
                }
            });

            String errMsg;
            // A null or empty message, for example from an exception without text, is replaced by
            // the generic unexpected error string.
            if (TextUtils.isEmpty(message)) {
                errMsg = getString(R.string.unexpected_error_msg);
            } else {
                errMsg = message;
            }
            if (positiveButtonTxtResId == 0) {
                errorDlg.setValues(Integer.valueOf(titleResId), errMsg);
            } else {
                errorDlg.setValues(Integer.valueOf(titleResId), errMsg, positiveButtonTxtResId);
            }
            errorDlg.setCancelable(false); //Prevent user from using the back button to cancel the dialog.
            errorDlg.show();
        }
    }

    /**
     * A login-gated target is wrapped for any login state other than 1: the sign-in landing screen
     * is opened with the real target intent as nextintent and data set to 1. NEW_TASK together
     * with CLEAR_TASK starts the target in a fresh task, replacing the activities already in it.
     */
    private void launchDeepLinkActivity(Class activityClass) {
        Intent launchIntent;

        if (CoreApplication.getInstance().isActivityLoginGated(activityClass) &&
                (1 != AuthManager.Instance.getLoginState())) {
            launchIntent = new Intent(this, SignInLandingActivity.class);
            launchIntent.putExtra("nextintent", new Intent(this, activityClass));
            launchIntent.putExtra("data", 1);
        } else {
            launchIntent = new Intent(this, activityClass);
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
        TransitionHelper.Instance.activitySlideRightToLeft(this);
        finish();
    }
}
