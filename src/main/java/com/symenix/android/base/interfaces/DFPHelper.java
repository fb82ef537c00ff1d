/*
 * Declares how ads are placed into LinearLayout containers for particular screens, feeds,
 * schedules, sections and sports, keyed by strings, positions and a tablet flag. DFPPlace gives
 * each placement a stable int id that round-trips through getValue and fromInt. bindDFPAd takes
 * the whole set of sizes, keys, flags and a placement, and some bind calls accept an
 * AdLoadedListenrer callback. Shared constants name a launch page target, a sponsor targeting key
 * and a cache limit.
 */
package com.symenix.android.base.interfaces;

import android.widget.LinearLayout;

public interface DFPHelper {

    String PAGE_TARGET_LAUNCH = "launch";
    String TARGET_KEY_SPONSOR = "sponsor";

    /**
     * Size cap of 50 for a map cache that implementations hold; only the number is declared here,
     * and clearCache is the declared way to empty the cache.
     */
    int MAP_CACHE_LIMIT = 50;

    /**
     * Ids run 1 to 15 in declaration order, so for every constant getValue equals its ordinal plus
     * one.
     */
    enum DFPPlace { SponsorLaunch(1), SponsorMenu(2), Feed(3), Banner(4), Schedules(5), Interstitial(6),
        HomeFeed(7), SponsorRewards(8), GameDetails(9), MenuItemSponsor(10), PageHeader(11),
        SponsorLogin(12), GalleryDetail(13), Multimedia(14), ListenLive(15);

        private final int id;
        DFPPlace(int id) {this.id = id;}
        public int getValue() {return id;}
        /**
         * Declared on the instance rather than as static, so a constant is needed to call it:
         * Feed.fromInt(4) returns Banner. Any value outside 1 to 15, such as 0 or 16, leaves rtn
         * at its Feed default instead of failing. The cases must be kept in step with the ids
         * above when a place is added.
         */
        public DFPPlace fromInt(int val){
            DFPPlace rtn = Feed;
            switch (val) {
                case 1: rtn = SponsorLaunch; break;
                case 2: rtn = SponsorMenu; break;
                case 3: rtn = Feed; break;
                case 4: rtn = Banner; break;
                case 5: rtn = Schedules; break;
                case 6: rtn = Interstitial; break;
                case 7: rtn = HomeFeed; break;
                case 8: rtn = SponsorRewards; break;
                case 9: rtn = GameDetails; break;
                case 10: rtn = MenuItemSponsor; break;
                case 11: rtn = PageHeader; break;
                case 12: rtn = SponsorLogin; break;
                case 13: rtn = GalleryDetail; break;
                case 14: rtn = Multimedia; break;
                case 15: rtn = ListenLive; break;
            }
            return rtn;
        }
    }

    void init();
    /**
     * Returns Object, so callers must cast to whatever config type the implementation uses.
     */
    Object getConfig();

    void bindLaunchSponserBannerDfpAd(LinearLayout adContainer, AdLoadedListenrer listener);
    void bindLoginSponsorDfpAd(LinearLayout adContainer);
    void bindMenuSponserDFPAd(LinearLayout adContainer);
    void bindRewardSponserDFPAd(LinearLayout adContainer);
    void getInterstitialAd(String interstitialKey);
    void bindGenericActivityDFPAd(LinearLayout adContainer, boolean isTablet, String keyword);
    void bindHomeFeedDfpAd(LinearLayout adContainer, boolean isTablet, int position);
    void bindFeedDfpAd(LinearLayout adContainer, String feedKey, String poolKey, boolean isTablet, int position);
    void bindMultimediaDfpAd(LinearLayout adContainer, String feedKey, boolean isTablet, int position);
    void bindSchedulesDfpAd(LinearLayout adContainer, String schedukeKey, boolean isTablet, int position);
    void bindListenLiveDfpAd(LinearLayout adContainer, String listenKey, boolean isTablet, int position);
    void bindRewardActivityDFPAd(LinearLayout adContainer);
    void bindVenueActivityDFPAd(LinearLayout adContainer);
    void bindVenueListingActivityDfpAd(LinearLayout adContainer);
    void bindWebActivityDFPAd(LinearLayout adContainer);
    void bindMyPlannerActivityDFPAd(LinearLayout adContainer);
    void bindListenActivityDFPAd(LinearLayout adContainer);
    void bindMainActivityDFPAd(LinearLayout adContainer);
    void bindMainInterstitialAd();
    void bindVenueSectionDfpAd(LinearLayout adContainer);
    void bindGameDetailsDFPAd(LinearLayout adContainer, String keyword);
    void bindMenuItemSponsorDFPAd(LinearLayout adContainer, String sponsorAdUnit, String section, String menuId);
    void bindPageHeaderDFPAd(LinearLayout adContainer, String section);
    void bindSportSpecificPageHeaderDFPAd(LinearLayout adContianer, String sport, String section);
    void bindGalleryDetailDFPAd(String adUnit, AdLoadedListenrer listenrer);
    void bindSportDetailBannerDfpAd(LinearLayout adContainer, String adUnit);
    /**
     * The most general binding call: the placement, both size arrays, section, enable flag, keys,
     * position, border flag and listener all arrive in one call.
     */
    void bindDFPAd(LinearLayout adContainer, int[] inlineSize, int[] terminalSize, String section,
                   boolean isEnabled, String key, DFPPlace place, String appAxis, boolean isTablet, String pageKey, int position, boolean requireBorder, AdLoadedListenrer listener);
    void clearCache();

    boolean requireDfpInFragment(int position);
    boolean requireDfpInRewards();
}
