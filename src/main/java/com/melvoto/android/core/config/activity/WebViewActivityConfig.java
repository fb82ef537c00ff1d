package com.melvoto.android.core.config.activity;

/**
 * The web pages that WebViewActivity opens by link host (res/raw/activity_web_view_config), e.g.
 * {"webLinks":[{"host":"about","url":"https://...","title":"About"}]}.
 */
public class WebViewActivityConfig extends ActivityBaseConfig {

    /**
     * One page, opened by the link {@code <scheme>://<host>}.
     */
    public static class WebViewLink {
        private String host = null;
        private String url = null;
        private String title = null;
        private String analyticsEvent = null;
        private boolean leftNavigationEnabled = false;
        private String navigateUpIntent = null;
        /**
         * "nofork" keeps every link in the web view, "requirefork" opens the page in the browser.
         */
        private String forkOption = null;
        private boolean showDFPAds = false;

        public String getHost() {
            return host;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getAnalyticsEvent() {
            return analyticsEvent;
        }

        public boolean isLeftNavigationEnabled() {
            return leftNavigationEnabled;
        }

        public String getNavigateUpIntent() {
            return navigateUpIntent;
        }

        public String getForkOption() {
            return forkOption;
        }

        public boolean showDFPAds() {
            return showDFPAds;
        }
    }

    private WebViewLink[] webLinks = null;

    /**
     * May be null.
     */
    public WebViewLink[] getWebLinks() {
        return webLinks;
    }
}
