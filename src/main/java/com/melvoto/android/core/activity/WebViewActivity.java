/*
 * Shows a web page or an HTML string in a WebViewFragment, working out what to load from intent
 * extras or from the launching URI. onCreate first loads a static host-to-link map from a raw
 * config resource. It then derives the URL, title and navigation mode: a WEBLINK extra wins;
 * otherwise the URI host is looked up in that map, then matched against fixed host names, and
 * finally the url_resource_id or weblink query parameters are used. The close, drawer and up flags
 * pick the layout decoration. Later extras override URI-derived values before the fragment is
 * configured, unless the link is handed to an external browser instead.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.config.activity.WebViewActivityConfig;
import com.melvoto.android.core.fragment.WebViewFragment;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    /**
     * Static, so it is built once per process by initConfig and shared by every instance; keys are
     * config host names, looked up case-sensitively through containsKey.
     */
    private static Map<String, WebViewActivityConfig.WebViewLink> sWebLinkMap;
    /**
     * Only the instance that builds the map assigns this; later instances skip the load because
     * the map already exists, leaving this null.
     */
    private WebViewActivityConfig mConfig;
    /**
     * When true, stops the fragment forking URL overrides in drawer mode; written in turn by the
     * link's fork option, the noFork parameter and the WEBFORK extra, so the last present one
     * wins.
     */
    private boolean noForkingWhileURLOverride = false;
    private WebViewFragment mWebViewFragment;

    /**
     * True when the data extra is WebViewBrowser_Close; selects the close-button layout and makes
     * back also finish with a transition.
     */
    boolean useClose = false;
    /**
     * Defaults to true; cleared by a false CONTROLBAR_TOGGLE extra or by the terms and privacy
     * hosts, then passed to the fragment.
     */
    private boolean useControlBar = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this comes ahead of
        // super.onCreate and the layout calls below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The link map has to exist before the URI host lookup further down.
        initConfig();

        super.onCreate(savedInstanceState);

        PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

        String webLink = null;
        String webLinkData = null;
        String windowTitle = null;

        boolean useNavigationDrawerNavigation = false;
        boolean useNavigateUpParentLogic = false;
        boolean requireFork = false;
        boolean showDFPAds = false;
        boolean titleVisibilityToggle = false;

        // Stays -1 in this method, so every layout choice below falls back to activity_web_view.
        int contentId = -1;

        Intent intent = getIntent();
        IntentUri intentUri = getIntentUri();

        // Values are compared ignoring case; any other value leaves both drawer and close mode
        // false.
        if (intent.hasExtra("data")) {
            String data = intent.getStringExtra("data");
            if (data != null) {
                useNavigationDrawerNavigation = data.equalsIgnoreCase("WebViewBrowser_Nav");
                useClose = data.equalsIgnoreCase("WebViewBrowser_Close");
            }
        }
        if (intent.hasExtra("data2")) {
            String data = intent.getStringExtra("data2");
            if (data != null) {
                titleVisibilityToggle = data.equalsIgnoreCase("WebViewBrowser_NoTitle");
            } else {
                titleVisibilityToggle = false;
            }
        }
        if (intent.hasExtra("CONTROLBAR_TOGGLE")) {
            useControlBar = intent.getBooleanExtra("CONTROLBAR_TOGGLE", true);
        }

        // The URI is examined only when there is no WEBLINK extra and the activity was launched by
        // a URI.
        if (intent.hasExtra("WEBLINK")) {
            webLink = intent.getStringExtra("WEBLINK");
        } else if (intentUri != null && intentUri.launchedByUri()) {
            webLinkData = intentUri.getParameter("webdata");
            String host = intentUri.getHost();
            // Configured hosts are checked before the fixed names, so a config entry with a host
            // such as faq takes over the built-in faq case below.
            if (sWebLinkMap.containsKey(host)) {
                WebViewActivityConfig.WebViewLink webViewLink = sWebLinkMap.get(host);
                webLink = webViewLink.getUrl();
                windowTitle = webViewLink.getTitle();

                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;

                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                    // An ANALYTICS_SUPPRESS extra of true skips event recording for this launch;
                    // the same check repeats in each branch.
                    if (shouldSendAnalytics) {
                        if (!TextUtils.isEmpty(webViewLink.getAnalyticsEvent())) {
                            AnalyticsManager.Instance.recordFlurryAnalytics(
                                    webViewLink.getAnalyticsEvent(), null);
                        }
                    }
                }

                // Drawer navigation wins over up navigation when a link enables both.
                if (webViewLink.isLeftNavigationEnabled()) {
                    useNavigationDrawerNavigation = true;
                } else if (!TextUtils.isEmpty(webViewLink.getNavigateUpIntent())) {
                    useNavigateUpParentLogic = true;
                }

                //Override the existing fork
                if (!TextUtils.isEmpty(webViewLink.getForkOption())) {
                    // Fork options match ignoring case; any other non-empty value leaves both
                    // flags unchanged.
                    if ("nofork".equalsIgnoreCase(webViewLink.getForkOption())) {
                        noForkingWhileURLOverride = true;
                    } else if ("requirefork".equalsIgnoreCase(webViewLink.getForkOption())) {
                        requireFork = true;
                    }
                }
                showDFPAds = webViewLink.showDFPAds();
            } else if (host != null && host.compareToIgnoreCase("termsofservice") == 0) {
                webLink = Config.Instance.getConfigStrVal(ConfigValue.TermsOfServiceURL);
                windowTitle = getString(R.string.title_browser_tos);
                useNavigateUpParentLogic = true;
                // The terms and privacy pages both hide the control bars and use up navigation
                // instead of the drawer.
                useControlBar = false;

                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;
                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                    if (shouldSendAnalytics) {
                        AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_TERMS.toString(), null);
                        // The onboarding event also carries the current login state and the user's
                        // push preference.
                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Terms of Service",
                                "Terms of Service", null, null, null, null, null,
                                AuthManager.Instance.getLoginState(),
                                pushHelper.getUserPushPreference(),
                                null, null);
                    }
                }
            } else if (host != null && host.compareToIgnoreCase("privacypolicy") == 0) {
                webLink = Config.Instance.getConfigStrVal(ConfigValue.PrivacyPolicyURL);
                windowTitle = getString(R.string.title_browser_privacy_policy);
                useControlBar = false;
                useNavigateUpParentLogic = true;

                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;
                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                    if (shouldSendAnalytics) {
                        AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_PRIVACY_POLICY.toString(), null);
                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Privacy Policy",
                                "Privacy Policy", null, null, null, null, null,
                                AuthManager.Instance.getLoginState(),
                                pushHelper.getUserPushPreference(),
                                null, null);
                    }
                }
            } else if (host != null && host.compareToIgnoreCase("buytickets") == 0) {
                webLink = Config.Instance.getConfigStrVal(ConfigValue.BuyTicketsUrl);
                windowTitle = getString(R.string.title_browser_buy_tickets);
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;
                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                }
            } else if (host != null && host.compareToIgnoreCase("livevideo") == 0) {
                webLink = Config.Instance.getConfigStrVal(ConfigValue.LiveVideoFeedUrl);
                windowTitle = getString(R.string.title_browser_live_video);
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;
                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                    if (shouldSendAnalytics) {
                        Map<AnalyticsEventProperty, String> params = new HashMap<>();
                        // The live video event records the resolved feed URL as its source
                        // property.
                        params.put(AnalyticsEventProperty.source, webLink);
                        AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LIVE_VIDEO.toString(), params);
                    }
                }
            } else if (host != null && host.compareToIgnoreCase("guest_assist") == 0) {
                // getEnvSpecificUri turns the base resource name into the id of an
                // environment-suffixed string, whose text becomes the URL.
                webLink = getString(getEnvSpecificUri(getString(R.string.give_resource_url)));
                windowTitle = intentUri.getParameter("title");
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;
                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                }
            } else if (host != null && host.compareToIgnoreCase("faq") == 0) {
                webLink = getString(getEnvSpecificUri(getString(R.string.faq_resource_url)));
                windowTitle = getString(R.string.title_faq);
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    boolean shouldSendAnalytics = true;
                    if (intent != null) {
                        shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                    }
                }
            } else {
                // Fallback for other hosts: a url_resource_id parameter is resolved per
                // environment like above, otherwise the raw weblink parameter is used as the URL.
                if (!TextUtils.isEmpty(intentUri.getParameter("url_resource_id"))) {
                    webLink = getString(getEnvSpecificUri(intentUri.getParameter("url_resource_id")));
                    windowTitle = intentUri.getParameter("title");
                } else {
                    webLink = intentUri.getParameter("weblink");
                    windowTitle = intentUri.getParameter("title");
                }
            }
        }

        // The layout is set here only when validateUpNavigation returns false.
        if (!validateUpNavigation(contentId != -1 ? contentId : R.layout.activity_web_view)) {
            if (useClose) {
                // Without the IsNonCBSApp flag the layout has no toolbar and shows the imgClose
                // view; with it, the toolbar's up indicator becomes a cancel icon.
                if (!Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp)) {
                    setContentViewWithoutToolbar(contentId != -1 ? contentId : R.layout.activity_web_view);
                    ImageView close = (ImageView) findViewById(R.id.imgClose);
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivityWithTransition();
                        }
                    });
                } else {  // Display X icon in the toolbar
                    setContentViewWithUp(contentId != -1 ? contentId : R.layout.activity_web_view);
                    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_icon);
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivityWithTransition();
                        }
                    });


                }
            } else if (useNavigationDrawerNavigation) {
                setContentViewWithNavigationMenu(contentId != -1 ? contentId : R.layout.activity_web_view);
            } else if (useNavigateUpParentLogic) {
                setContentViewWithUp(contentId != -1 ? contentId : R.layout.activity_web_view);
            } else {
                setContentView(contentId != -1 ? contentId : R.layout.activity_web_view);
            }
        }

        manageNetworkRibbon(true);

        if (!TextUtils.isEmpty(intentUri.getParameter("noFork"))) {
            // Boolean.parseBoolean gives true only for "true" ignoring case, so any other
            // non-empty value switches forking back on, overriding the config's fork option.
            noForkingWhileURLOverride = Boolean.parseBoolean(intentUri.getParameter("noFork"));
        }

        // These extras are read after the URI, so WEBDATA and TITLE replace whatever the URI
        // branches produced.
        if (intent.hasExtra("WEBDATA")) {
            webLinkData = intent.getStringExtra("WEBDATA");
        }
        if (intent.hasExtra("TITLE")) {
            windowTitle = intent.getStringExtra("TITLE");
        }
        //set window title
        if (windowTitle != null) {
            // Screen views are tracked under the final title, after the TITLE extra has been
            // applied.
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                boolean shouldSendAnalytics = true;
                if (intent != null) {
                    shouldSendAnalytics = !intent.getBooleanExtra("ANALYTICS_SUPPRESS", false);
                }
                if (shouldSendAnalytics) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(windowTitle, this);
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(windowTitle, this);
                }
            }
            setTitle(windowTitle);
        }

        // At least a URL or a data string is required; with neither, the activity logs the error
        // and closes.
        if ((webLink == null) && (webLinkData == null)) {
            Logger.e("WebView Activity requires a URL or String data passed in the Intent Extras or data");
            finish();
        } else if (!requireFork && TextUtils.isEmpty(intentUri.getParameter("requireFork"))) {
            // The fragment is looked up by id in the layout set above, so that layout must declare
            // webViewFragment.
            mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
            mWebViewFragment.setUrl(webLink);
            mWebViewFragment.setData(webLinkData);
            if (showDFPAds || !TextUtils.isEmpty(intentUri.getParameter("showDfpAd"))) {
                mWebViewFragment.bindAds();
            }

            if (intent.hasExtra("WEBFORK")) {
                // The WEBFORK extra overrides both the config fork option and the noFork
                // parameter.
                noForkingWhileURLOverride = intent.getBooleanExtra("WEBFORK", false);
            }
            // Forking on URL override applies only in drawer navigation mode.
            if (useNavigationDrawerNavigation && !noForkingWhileURLOverride) {
                mWebViewFragment.forkOnUrlOverride();
            }

            if (TextUtils.isEmpty(windowTitle)) {
                // With no title, the fragment is asked to supply its own title.
                mWebViewFragment.setTitle(true);
            }

            if (titleVisibilityToggle) {
                if (null != getSupportActionBar()) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
            mWebViewFragment.setControlBarsVisiblity(useControlBar);

            if (!TextUtils.isEmpty(intentUri.getParameter("useViewportFromHTMLScale"))) {
                mWebViewFragment.setViewPort(Boolean.parseBoolean(intentUri.getParameter("useViewportFromHTMLScale")));
            }

            if (!TextUtils.isEmpty(intentUri.getParameter("useHeaders"))) {
                mWebViewFragment.shouldUserHeaders(Boolean.parseBoolean(intentUri.getParameter("useHeaders")));
            }
            //Check whether activity being used for ToS or PP
            if (!TextUtils.isEmpty(windowTitle) && (windowTitle.equals(getString(R.string.title_browser_tos)) || windowTitle.equals(getString(R.string.title_browser_privacy_policy)))) {
                TransitionHelper.Instance.activitySlideRightToLeft(this);
            }

            //Set orientation if required
            if (!TextUtils.isEmpty(intentUri.getParameter("orientation"))) {
                mWebViewFragment.setOrientation(intentUri.getParameter("orientation"));
            }

        } else {
            //If requiring external browser, handle intent
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
            // Opens the link in another app, then closes this activity with the slide transition.
            startActivity(browserIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first chance to consume back; only when it returns false does the
        // activity handle it.
        if (!mWebViewFragment.onBackPressed()) {
            super.onBackPressed();
            if (useClose) {
                finishActivityWithTransition();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishes this instance and starts a fresh one with the new intent, so onCreate parses
        // all extras and URI parameters again.
        finish();
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // The parentactivity extra must hold a fully qualified class name; an unknown class or a
        // missing extra returns null.
        String invokingActivity = getIntent().getStringExtra("parentactivity");
        Intent intent = null;
        if (invokingActivity != null) {
            try {
                intent = new Intent(this, Class.forName(invokingActivity));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    private void initConfig() {
        // Runs the load once per process; after that the static map is reused.
        if (sWebLinkMap == null && mConfig == null) {

            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_web_view_config, WebViewActivityConfig.class);
            sWebLinkMap = new HashMap<>();

            WebViewActivityConfig.WebViewLink[] webLinks = mConfig.getWebLinks();

            if (webLinks != null) {
                for (WebViewActivityConfig.WebViewLink webLinkItem : webLinks) {
                    if (webLinkItem != null && webLinkItem.getHost() != null) {
                        sWebLinkMap.put(webLinkItem.getHost(), webLinkItem);
                    }
                }
            }
        }
    }

    public static int getEnvSpecificUri(String string_id) {
        // Builds the name from a suffix: with string_id help_url, environment 1 gives
        // help_url_dev, 2 help_url_demo, 3 help_url_staging, and any other value help_url_prod.
        int environment = Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment);

        int resourceId = 0;
        if (!TextUtils.isEmpty(string_id)) {
            String postIdentifier = string_id + "_prod";
            if (environment == 1) {
                postIdentifier = string_id + "_dev";
            } else if (environment == 2) {
                postIdentifier = string_id + "_demo";
            } else if (environment == 3) {
                postIdentifier = string_id + "_staging";
            }

            // getIdentifier returns 0 when no string has that name, and 0 is also returned for
            // empty input.
            resourceId = CoreApplication.getInstance().getResources().getIdentifier(postIdentifier, "string", CoreApplication.getInstance().getPackageName());
        }
        return resourceId;
    }

    @Override
    protected View getNetworkRibbonView() {
        // Supplies the view the base activity shows or hides as the network ribbon.
        return findViewById(R.id.noNetworkContainerWebView);
    }

}
