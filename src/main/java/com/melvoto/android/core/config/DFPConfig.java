/*
 * Read-only holder for ad settings: ad unit ids per screen, size lists, list positions and gaps
 * for inserted ads, feature flags, a page name and a remote config URL suffix. The nested inner
 * classes group the per-screen values. The position and gap getters substitute defaults, so
 * callers always get a non-null array and a nonzero gap. The other getters return the stored value
 * as-is, and that value may be null.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.SmartEnvVal;

public class DFPConfig extends BaseConfig {


    /**
     * This initial value is what getInterstitialAdLoadDelay returns unless something outside this
     * class assigns the field, since nothing here writes to it.
     */
    private int interstitialAdLoadDelay = 5000;

    private String moreMenuPageName;
    private String remoteConfigUrlSuffix;

    /**
     * Returned directly with no default, so callers must handle null.
     */
    private int[] dfpAdFragments;
    private boolean requireDfpInRewards;
    private boolean requireDfpInVenueListing;
    private boolean requireDfpInVenueSectiion;

    /**
     * adUnitId and adSizes have no fallback and may be null, while adPosition and adGap are
     * replaced by default objects in their getters.
     */
    private AddUnitId adUnitId;
    private AddSizes adSizes;
    private AdPositions adPosition;
    private AdGap adGap;

    public String getMoreMenuPageName() {
        return moreMenuPageName;
    }

    public AddUnitId getAdUnitId() {
        return adUnitId;
    }


    public AddSizes getAdSizes() {
        return adSizes;
    }


    public int[] getDfpAdFragments() {
        return dfpAdFragments;
    }

    public boolean requireDfpInRewards() {
        return requireDfpInRewards;
    }

    public boolean requireDfpInVenueListing() {
        return requireDfpInVenueListing;
    }

    public boolean requireDfpInVenueSectiion() {
        return requireDfpInVenueSectiion;
    }


    public int getInterstitialAdLoadDelay() {
        return interstitialAdLoadDelay;
    }

    public AdPositions getAdPosition() {
        // A new AdPositions is built on every call while the field is null, so its per-field
        // defaults apply, but changes made to the returned object are not kept.
        return adPosition == null ? new AdPositions() : adPosition;
    }

    public AdGap getAdGap() {
        return adGap == null ? new AdGap() : adGap;
    }

    public String getRemoteConfigUrlSuffix() {
        return remoteConfigUrlSuffix;
    }

    /**
     * Each getter unwraps its SmartEnvVal through getVal and returns null when that wrapper is
     * absent, so an unset unit id reads as null rather than throwing.
     */
    public class AddUnitId {
        private SmartEnvVal sponserLaunch, sponserMenu;
        private SmartEnvVal genericActivity, feed, feedHomePage, schedules, rewardSponsor, gameDetails, menuItemSponsor, pageHeader, sponsorLogin, galleryDetail, interstitialAd;

        public String getSponserLaunch() {
            return sponserLaunch == null ? null : sponserLaunch.getVal();
        }

        public String getSponsorMenu() {
            return sponserMenu == null ? null : sponserMenu.getVal();
        }

        public String getGenericActivity() {
            return genericActivity == null ? null : genericActivity.getVal();
        }

        public String getFeed() {
            return feed == null ? null : feed.getVal();
        }

        public String getInterstitialAd() {
            return interstitialAd == null ? null : interstitialAd.getVal();
        }

        public String getSchedules() {
            return schedules == null ? null : schedules.getVal();
        }

        public String getFeedHomepage() {
            return feedHomePage == null ? null : feedHomePage.getVal();
        }

        public String getRewardSponsor() {
            return rewardSponsor == null ? null : rewardSponsor.getVal();
        }

        public String getGameDetails() {
            return gameDetails == null ? null : gameDetails.getVal();
        }

        public String getMenuItemSponsor() {
            return menuItemSponsor == null ? null : menuItemSponsor.getVal();
        }

        public String getPageHeader() {
            return pageHeader == null ? null : pageHeader.getVal();
        }

        public String getSponsorLogin() {
            return sponsorLogin == null ? null : sponsorLogin.getVal();
        }

        public String getGalleryDetail() {
            return galleryDetail == null ? null : galleryDetail.getVal();
        }

        // Multimedia shares the home page feed ad unit
        public String getMultiMedia() {
            return getFeedHomepage();
        }
    }

    /**
     * Unlike AdPositions, these getters apply no defaults and return null for any size entry that
     * is not set; each Params carries separate width and height arrays.
     */
    public class AddSizes {
        private Params sponserLaunch, sponserMenu;
        private Params main, feed, schedules, feedHomePage, rewardSponsor, galleryDetail, gameDetails;
        private Params multiMedia, menuItemSponsor, pageHeader, sponsorLogin;

        public class Params {
            public int[] width;
            public int[] height;
        }

        public Params getSponsorLaunch() {
            return sponserLaunch;
        }

        public Params getSponsorMenu() {
            return sponserMenu;
        }

        public Params getMain() {
            return main;
        }

        public Params getFeed() {
            return feed;
        }

        public Params getSchedules() {
            return schedules;
        }

        public Params getFeedHomepage() {
            return feedHomePage;
        }

        public Params getRewardSponsor() {
            return rewardSponsor;
        }

        public Params getGameDetails() {
            return gameDetails;
        }

        public Params getMenuItemSponsor() {
            return menuItemSponsor;
        }

        public Params getPageHeader() {
            return pageHeader;
        }

        public Params getSponsorLogin() {
            return sponsorLogin;
        }

        public Params getGalleryDetail() {
            return galleryDetail;
        }

        public Params getMultiMedia() {
            return multiMedia;
        }
    }

    /**
     * A null array is replaced by a fresh one-element array on each call: {2} for feed,
     * feedHomePage, schedules and multiMedia, and {3} for listenLive. Because the array is fresh,
     * callers cannot alter a shared default.
     */
    public class AdPositions {

        private int[] feed, feedHomePage, schedules, listenLive,multiMedia;

        public int[] getSchedules() {
            return schedules == null ? new int[]{2} : schedules;
        }

        public int[] getFeed() {
            return feed == null ? new int[]{2} : feed;
        }

        public int[] getFeedHomePage() {
            return feedHomePage == null ? new int[]{2} : feedHomePage;
        }

        public int[] getMultiMedia() {
            return multiMedia == null ? new int[]{2} : multiMedia;
        }

        public int[] getListenLive() {
            return listenLive == null ? new int[]{3} : listenLive;
        }
    }

    /**
     * Zero, the int default for an unset field, is treated as missing and turned into 5, so a gap
     * of 0 cannot be configured: feed 0 gives 5, while feed 3 gives 3. Negative values pass
     * through unchanged.
     */
    public class AdGap {
        private int feed, feedHomePage, schedules, listenLive,multiMedia;

        public int getSchedules() {
            return schedules == 0 ? 5 : schedules;
        }

        public int getFeed() {
            return feed == 0 ? 5 : feed;
        }

        public int getFeedHomePage() {
            return feedHomePage == 0 ? 5 : feedHomePage;
        }

        public int getMultiMedia() {
            return multiMedia == 0 ? 5 : multiMedia;
        }

        public int getListenLive() {
            return listenLive == 0 ? 5 : listenLive;
        }
    }

}
