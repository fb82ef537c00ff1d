/*
 * Loads and shows Google Ad Manager (DoubleClick) banner and interstitial ads for each screen
 * placement, from a DFPConfig read once in init. Each public bind method picks its placement's ad
 * unit id, sizes and targeting values, then hands them to bindDFPAd, which either reattaches a
 * cached PublisherAdView or builds a new one, loads it and attaches it to the given LinearLayout.
 * Sport string ids are turned into targeting values through targetMap. Loaded views can be kept in
 * cachedMap under a key built from placement, tag, section, page and list position. All of this
 * state lives on the single INSTANCE, so init must run before any other call that reads mConfig,
 * targetMap or cachedMap.
 */
package com.melvoto.android.core.bll;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.RemoteAdHelper;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.DFPConfig;
import com.melvoto.android.core.config.RemoteAdConfig;
import com.melvoto.android.core.config.RemoteAdConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single-constant enum, so every caller shares one instance and the config, targeting map, cache
 * and interstitial flag on it.
 */
public enum DfpManager implements DFPHelper{
    INSTANCE;


    /**
     * Shared by the load timer and the load listener of the latest interstitial request; whichever
     * of the two runs second finds it true and shows the ad.
     */
    private boolean isInterstitialAdReadyToShow;
    /**
     * Null until init runs; almost every bind method and the requireDfp checks dereference it, so
     * none of them may be called before init.
     */
    private DFPConfig mConfig;
    /**
     * Maps a sport string id to its targeting value. It stays null when the app does not support
     * favourite sports, and then every id lookup yields null.
     */
    private Map<String, String> targetMap;
    /**
     * Insertion-ordered cache of loaded ad views keyed by generateCachedMapKey; null until init,
     * so clearCache and any caching bind also need init first.
     */
    private Map<String, PublisherAdView> cachedMap;


    /**
     * Builds all runtime state; calling it again keeps the loaded config but replaces the cache
     * with an empty one, dropping every cached ad view.
     */
    @Override
    public void init() {
        // The config resource is parsed only on the first call; later calls reuse the same object.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(), R.raw.dfp_config, DFPConfig.class);
        }
        // Without this the map stays null, so sport-based section targeting is skipped rather than
        // failing.
        if (BaseApplication.theInstance().isFavouriteSportSupported()) {
            initializeTargetMap();
        }
        cachedMap = new LinkedHashMap<String, PublisherAdView>();
    }

    /**
     * Later binds with caching on will build and load fresh ad views, because lookups find no
     * entry.
     */
    @Override
    public void clearCache() {
        cachedMap.clear();
    }

    @Override
    public DFPConfig getConfig(){
        return mConfig;
    }
    /**
     * Fills targetMap; keys are the toString of the STRING_ID constants, and several ids share one
     * target value, such as every fencing variant mapping to fencing.
     */
    private void initializeTargetMap() {

        // This is a HashMap, so a key put twice keeps the value of the later put.
        targetMap = new HashMap<String, String>();

        targetMap.put(SportSelectionManager.STRING_ID.MENS_BASKETBALL.toString(), "mbaskbl");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_BASKETBALL.toString(), "wbaskbl");
        targetMap.put(SportSelectionManager.STRING_ID.SOFTBALL.toString(), "wsoftbl");
        targetMap.put(SportSelectionManager.STRING_ID.BASEBALL.toString(), "mbasebl");
        targetMap.put(SportSelectionManager.STRING_ID.FOOTBALL.toString(), "mfootbl");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_GOLF.toString(), "mgolf");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_GOLF.toString(), "wgolf");
        // The value is itself comma-joined, so this single id already yields two targets, msoccer
        // and wsoccer.
        targetMap.put(SportSelectionManager.STRING_ID.SOCCER.toString(), "msoccer,wsoccer");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_SOCCER.toString(), "msoccer");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SOCCER.toString(), "wsoccer");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_ICE_HOCKEY.toString(), "hockey");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_ICE_HOCKEY.toString(), "mhockey");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_ICE_HOCKEY.toString(), "whockey");
        targetMap.put(SportSelectionManager.STRING_ID.FIELD_HOCKEY.toString(), "fhockey");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_FIELD_HOCKEY.toString(), "wfhockey");
        targetMap.put(SportSelectionManager.STRING_ID.LACROSSE.toString(), "lax");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_LACROSSE.toString(), "mlax");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_LACROSSE.toString(), "wlax");
        targetMap.put(SportSelectionManager.STRING_ID.LACROSSE.toString(), "lax");
        targetMap.put(SportSelectionManager.STRING_ID.CROSS_COUNTRY.toString(), "xc");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_XC.toString(), "mxc");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_XC.toString(), "wxc");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_CROSS_COUNTRY.toString(), "mxc");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_CROSS_COUNTRY.toString(), "wxc");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_ROWING.toString(), "mrowing");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_ROWING.toString(), "wrowing");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_ROWING_LWT.toString(), "mrowing");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_SPIRIT.toString(), "mspirit");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SPIRIT.toString(), "mspirit");
        targetMap.put(SportSelectionManager.STRING_ID.SPIRIT_SQUAD.toString(), "spirit");
        targetMap.put(SportSelectionManager.STRING_ID.FENCING.toString(), "fencing");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_FENCING.toString(), "fencing");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_FENCING.toString(), "fencing");
        targetMap.put(SportSelectionManager.STRING_ID.RIFLE.toString(), "rifle");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_RIFLE.toString(), "rifle");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_RIFLE.toString(), "rifle");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_PISTOL.toString(), "pistol");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_PISTOL.toString(), "pistol");
        targetMap.put(SportSelectionManager.STRING_ID.VOLLEYBALL.toString(), "volleyball");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_VOLLEYBALL.toString(), "mvolleyball");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_VOLLEYBALL.toString(), "wvolleyball");
        targetMap.put(SportSelectionManager.STRING_ID.WRESTLING.toString(), "wrestling");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_WRESTLING.toString(), "wrestling");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_WRESTLING.toString(), "wrestling");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_TENNIS.toString(), "mtennis");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_TENNIS.toString(), "wtennis");
        targetMap.put(SportSelectionManager.STRING_ID.TRACK_AND_FIELD.toString(), "track");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_TRACK_AND_FIELD.toString(), "mtrack");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_TRACK_AND_FIELD.toString(), "wtrack");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_XC_TRACK_AND_FIELD.toString(), "mxctrack");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_XC_TRACK_AND_FIELD.toString(), "wxctrack");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_CROSS_COUNTRY_TRACK.toString(), "wxctrack");
        targetMap.put(SportSelectionManager.STRING_ID.SAILING.toString(), "sailing");
        targetMap.put(SportSelectionManager.STRING_ID.SAILING_INTERCOLLEGIATE.toString(), "sailing");
        targetMap.put(SportSelectionManager.STRING_ID.SAILING_OFFSHORE.toString(), "sailing");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_SAILING.toString(), "sailing");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SAILING.toString(), "sailing");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SYNCHRONIZED_SWIMMING.toString(), "wsynswim");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_SWIM_AND_DIVE.toString(), "mswimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.SWIM_DIVE.toString(), "swimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.SWIMMING_AND_DIVING.toString(), "swimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.SWIM_AND_DIVING.toString(), "swimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.SWIM_AND_DIVING_.toString(), "swimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_SWIMMING_AND_DIVING.toString(), "mswimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SWIMMING_AND_DIVING.toString(), "wswimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.EQUESTRIAN.toString(), "equestrian");
        targetMap.put(SportSelectionManager.STRING_ID.BEACH_VOLLEYBALL.toString(), "bvolleyball");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_BEACH_VOLLEYBALL.toString(), "wbvolleyball");
        targetMap.put(SportSelectionManager.STRING_ID.GYMNASTICS.toString(), "gymnastics");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_GYMNASTICS.toString(), "mgymnastics");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_GYMNASTICS.toString(), "wgymnastics");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_WATER_POLO.toString(), "mwaterpolo");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_WATER_POLO.toString(), "wwaterpolo");
        targetMap.put(SportSelectionManager.STRING_ID.SQUASH.toString(), "squash");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SQUASH.toString(), "squash");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_SQUASH.toString(), "squash");
        targetMap.put(SportSelectionManager.STRING_ID.CHEER__DANCE.toString(), "cheer");
        targetMap.put(SportSelectionManager.STRING_ID.CHEERLEADING.toString(), "cheer");
        targetMap.put(SportSelectionManager.STRING_ID.ACROBATICS_TUMBLING.toString(), "acrobatics");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_ACROBATICS_TUMBLING.toString(), "acrobatics");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_RUGBY.toString(), "mrugby");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_RUGBY.toString(), "wrugby");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_TRIATHLON.toString(), "wtriathlon");
        targetMap.put(SportSelectionManager.STRING_ID.SPRINT_FOOTBALL.toString(), "sprintfootball");
        targetMap.put(SportSelectionManager.STRING_ID.MENS_ROWING_HWT.toString(), "sprintfootball");
        targetMap.put(SportSelectionManager.STRING_ID.XC.toString(), "mxc");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_INDOOR_TRACK.toString(), "wtrack");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_OUTDOOR_TRACK.toString(), "wtrack");
        targetMap.put(SportSelectionManager.STRING_ID.WOMENS_SWIM_AND_DIVE.toString(), "wswimdiving");
        targetMap.put(SportSelectionManager.STRING_ID.MARKETING_AND_PROMOTIONS.toString(), "marketingandpromotions");

    }

    /**
     * Translates one id or a comma-separated list of ids into targeting values; returns null when
     * the map is absent, the input is null or empty, or a single id is unknown.
     */
    private String getTargetFromStringId(String stringId) {
        String target = null;
        if (targetMap != null && !TextUtils.isEmpty(stringId)) {
            // For a list, each known id contributes its target and unknown ids are skipped. For
            // example, with ids mapped to mfootbl and mgolf plus one unknown id, the result is
            // mfootbl,mgolf; if none match the result is an empty string rather than null.
            if (stringId.contains(",")) {
                String[] stringIdsArray = stringId.split(",");
                StringBuilder csvTargets = new StringBuilder("");
                for (String value : stringIdsArray) {
                    if (value != null && targetMap.containsKey(value)) {
                        // Each match is followed by a comma, so the builder always ends in one
                        // when non-empty, which the next step trims.
                        csvTargets.append(targetMap.get(value) + ",");
                    }
                }
                // drop the trailing comma
                target = TextUtils.isEmpty(csvTargets) ? csvTargets.toString() : csvTargets.substring(0, csvTargets.lastIndexOf(","));
            } else if (targetMap.containsKey(stringId)) {
                target = targetMap.get(stringId);
            }
        }
        return target;
    }

    /**
     * Returns the cached view for this exact key or null; the key must be built from the same five
     * values used when the view was saved, or the lookup misses.
     */
    private PublisherAdView getCachedDFPAd(String sect, String page, int listItemPos, DFPHelper.DFPPlace dfpPlace, String tag) {
        PublisherAdView view = null;
        // An empty cache skips building the key altogether.
        if (cachedMap.size() > 0) {
            String key = generateCachedMapKey(sect, page, listItemPos, dfpPlace, tag);
            if (cachedMap.containsKey(key)) {
                view =  cachedMap.get(key);
            }
        }
        return view;
    }

    /**
     * Stores a loaded ad view so a later bind with the same placement, tag, section, page and
     * position can reuse it instead of loading again.
     */
    private void saveToCahedMap(PublisherAdView publisherAdView, String sectValue, String page, int listItemPos, DFPHelper.DFPPlace dfpPlace, String TAG) {

        // The cache is a LinkedHashMap, so the key list copied below is in insertion order, oldest
        // first.
        if (cachedMap.size() > 50) {
            List<String> keyList = new ArrayList<>(cachedMap.keySet());
            Set<String> set = new HashSet<>();
            for (int i = keyList.size() - 1; i > 45; i--) {
                set.add(keyList.get(i));
            }
            cachedMap.keySet().removeAll(set);
        }
        // A key already present is overwritten, so only the latest view for a slot is kept.
        cachedMap.put(generateCachedMapKey(sectValue, page, listItemPos, dfpPlace, TAG), publisherAdView);
    }

    /**
     * Joins the placement value with each non-empty part, comma-separated and in a fixed order.
     * For example, tag t1, section mfootbl, no page and position 3 give the placement value
     * followed by ,t1,mfootbl,3.
     */
    @NonNull
    private String generateCachedMapKey(String sectValue, String page, int listItemPos, DFPHelper.DFPPlace dfpPlace, String tag) {
        StringBuilder key = new StringBuilder("");
        key.append(dfpPlace.getValue());
        if (!TextUtils.isEmpty(tag)) {
            key.append("," + tag);
        }
        if (!TextUtils.isEmpty(sectValue)) {
            key.append("," + sectValue);
        }
        if (!TextUtils.isEmpty(page)) {
            key.append("," + page);
        }
        // Positions of zero or below add nothing, so position 0 and an absent position produce the
        // same key.
        if (listItemPos > 0) {
            key.append("," + listItemPos);
        }
        return key.toString();
    }

    /***
     * Google DoubleClick For Publishers ads..
     *
     * @param widthArray
     * @param heightArray
     * @param adUnitId
     * @param showBeforeLoad             : if true, Ad banner will be displayed before the ad fully loaded,
     *                                   else Ad banner will be displayed only when Ad fully loaded
     * @param eventCategory              :Tracking category event
     * @param sectValue
     * @param isStartPos                 : listTop or listBottom
     * @param pageTarget
     * @param listItemPos                list item position..
     * @param isCachingRequired          if true - caching required..
     * @param onAdLoadListenrer
     */
    @Override
    public void bindDFPAd(final LinearLayout adParentLayout, int[] widthArray, int[] heightArray, String adUnitId, final boolean showBeforeLoad,
                          final String eventCategory, final DFPHelper.DFPPlace dfpPlace,
                          String sectValue, final boolean isStartPos, String pageTarget, int listItemPos, final boolean isCachingRequired,
                          AdLoadedListenrer onAdLoadListenrer) {


        // With no ad unit id the parent layout is left untouched, so any view already in it stays.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // An id may carry a tag after the /// separator, as bindSchedulesDfpAd adds. For example,
        // unit///t1 gives the ad unit unit and the cache tag t1; only the first two parts are
        // read.
        String[] dataArray = adUnitId.split("///");
        String TAG = null;
        if (dataArray != null && dataArray.length > 1) {
            TAG = dataArray[1];
        }
        // Only the part before the separator is sent as the ad unit id; the tag is used only in
        // the cache key.
        final String adUnitResId = dataArray[0];

        //checking caching feature..
        PublisherAdView mAdView = null;
        // Non-caching callers never look up or store views, so each of their calls loads a new ad.
        if (isCachingRequired) {
            mAdView = getCachedDFPAd(sectValue, pageTarget, listItemPos, dfpPlace, TAG);
        }
        final PublisherAdView publisherAdView = mAdView;


        // Cleared before either path runs, so an ad from an earlier bind into the same layout is
        // removed even if the new ad never loads.
        if (adParentLayout != null) {
            adParentLayout.removeAllViews();
        }

        // Cache hit: the stored view is reused without a new ad request, and no analytics load
        // event is recorded.
        if (isCachingRequired && publisherAdView != null) {

            if (adParentLayout != null){

                // An Android view can belong to only one parent, so the cached view is detached
                // from the layout it was last shown in before being added here.
                if (publisherAdView.getParent() != null) {
                    ((ViewGroup) publisherAdView.getParent()).removeView(publisherAdView);
                }
                adParentLayout.setVisibility(View.VISIBLE);
                adParentLayout.addView(publisherAdView);
                // Notifies the listener right away, since a cached view is already loaded.
                onAdLoad(onAdLoadListenrer,publisherAdView);
                showParentView(adParentLayout,dfpPlace);
                changeBackGround(dfpPlace, adParentLayout);
            }

        } else {

            // A new view is created on every miss; it is built with the application context, not
            // the hosting screen.
            final PublisherAdView mAdView1 = new PublisherAdView(CoreApplication.theInstance());
            if (widthArray != null && heightArray != null) {

                List<AdSize> sizeList = new ArrayList<AdSize>();

                // Sizes are paired by index; if either array is empty or their lengths differ,
                // nothing is requested or attached and the parent stays empty.
                if (widthArray.length > 0 && heightArray.length > 0 && widthArray.length == heightArray.length) {

                    for (int i = 0; i < widthArray.length; i++) {
                        AdSize size = new AdSize(widthArray[i], heightArray[i]);
                        sizeList.add(size);
                    }

                    mAdView1.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));
                    mAdView1.setAdUnitId(adUnitResId);

                    // Section and page are sent only when non-empty, and listing placements also
                    // get a top or bottom position value.
                    final Bundle bundle = getTargetingBundle(dfpPlace, sectValue, isStartPos, pageTarget);
                    Logger.d(String.format("DFP AD REQUEST WITH PARAM: Ad Unit id -> %s, target -> %s Ad size - > %s", adUnitResId,
                            bundle == null ? " " : bundle.toString(), sizeList.toString()));
                    // The targeting bundle is attached to the request as network extras; with no
                    // targeting the request carries none.
                    mAdView1.loadAd(bundle == null ? new PublisherAdRequest.Builder().build() :
                            new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(
                                    bundle)).build());


                    // With showBeforeLoad the empty view takes its space at once; otherwise it is
                    // attached only in onAdLoaded.
                    if (adParentLayout != null && showBeforeLoad) {
                        adParentLayout.addView(mAdView1);
                    }

                    // Copied into a final local so the anonymous listener below can read it when
                    // saving to the cache.
                    final String tagCopy = TAG;

                    // The listener captures the parent, placement and targeting values of this
                    // call, so they are the ones used whenever the load completes.
                    mAdView1.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                            super.onAdLoaded();
                            if (adParentLayout != null) {
                                showParentView(adParentLayout,dfpPlace);
                                changeBackGround(dfpPlace, adParentLayout);

                                // The layout is cleared again here, so anything added to it while
                                // the ad was loading is replaced by this view.
                                if(!showBeforeLoad){
                                    adParentLayout.removeAllViews();
                                    adParentLayout.addView(mAdView1);
                                }
                            }

                            // Only successfully loaded views reach the cache; failed loads leave
                            // no entry, so the next bind retries.
                            if (isCachingRequired) {
                                saveToCahedMap(mAdView1, sectValue, pageTarget, listItemPos, dfpPlace, tagCopy);
                            }

                            onAdLoad(onAdLoadListenrer,mAdView1);
                            // Feed ads get a white view background, while home-feed ads get a
                            // white parent background through changeBackGround.
                            if(dfpPlace == DFPHelper.DFPPlace.Feed){
                                mAdView1.setBackgroundColor(Color.parseColor("#ffffff"));
                            }

                            // Records an Ads event with this call's event category and the ad unit
                            // id each time a new ad loads.
                            AnalyticsManager.Instance.trackGoogleEvent("Ads", eventCategory, adUnitResId, 0, "0", true);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Records an Ads click event when the ad opens something outside the
                            // app.
                            AnalyticsManager.Instance.trackGoogleEvent("Ads", "Ad Click", adUnitResId, 0, "0", false);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Only listing placements hide their container on failure; other
                            // placements keep a visible, empty layout.
                            if (isListingAd(dfpPlace) && adParentLayout !=null){
                                adParentLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the home feed placement gets a white parent background; other placements are left as
     * they are.
     */
    private void changeBackGround(DFPHelper.DFPPlace dfpPlace, LinearLayout adParentLayout) {
        if(dfpPlace == DFPPlace.HomeFeed){
            adParentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Sponsor launch and menu placements may sit inside a container that has to be made visible;
     * this reveals that container once an ad is shown, and does nothing for other placements or
     * when the layout has no parent.
     */
    private void showParentView(LinearLayout adParentLayout,DFPHelper.DFPPlace dfpPlace) {
        if(dfpPlace == DFPPlace.SponsorLaunch || dfpPlace == DFPPlace.SponsorMenu){
            ViewGroup parentView = (ViewGroup) adParentLayout.getParent();
            if(parentView !=null){
                parentView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Null-safe relay to the optional listener; the gallery path also relays a null view on
     * failure.
     */
    private void onAdLoad(AdLoadedListenrer onAdLoadListenrer, PublisherAdView adView){
        if (onAdLoadListenrer!=null){
            onAdLoadListenrer.onAdLoad(adView);
        }
    }

    /***
     *
     * @param dfpPlace
     * @return  if the place is feed, home feed etc
     */
    private boolean isListingAd(DFPPlace dfpPlace) {
        // The same five placements get a top or bottom position value in getPosBundle.
        return dfpPlace == DFPPlace.HomeFeed || dfpPlace == DFPPlace.Feed ||dfpPlace == DFPPlace.Schedules || dfpPlace == DFPPlace.ListenLive || dfpPlace == DFPPlace.Multimedia;
    }

    /**
     * Loads an ad that is never attached to a layout here; the caller receives the loaded view, or
     * null on failure, through the listener and places it itself.
     */
    private void getGalleryDFPAd(int[] width, int[] height, String adUnitResId, String eventCategory, String targetValue, final AdLoadedListenrer adLoadedListenrer) {
        if (TextUtils.isEmpty(adUnitResId) || width == null || height == null) {
            return;
        }
        final String adUnitId = adUnitResId;
        final PublisherAdView mAdView = new PublisherAdView(CoreApplication.theInstance());

        List<AdSize> sizeList = new ArrayList<AdSize>();
        final String analyticsEvent = eventCategory;

        // Paired sizes must be non-empty and of equal length, otherwise no request is made and the
        // listener is never called.
        if (width.length > 0 && height.length > 0 && width.length == height.length) {
            for (int i = 0; i < width.length; i++) {
                AdSize size = new AdSize(width[i], height[i]);
                sizeList.add(size);
            }

            mAdView.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));
            mAdView.setAdUnitId(adUnitResId);

            // Only section targeting applies here; there is no page or position value and no
            // caching.
            Bundle bundle = null;
            if (!TextUtils.isEmpty(targetValue)) {
                bundle = new Bundle();
                bundle.putString("sect", targetValue);

            }
            // Same request shape as bindDFPAd: extras only when there is a section value.
            mAdView.loadAd(bundle == null ? new PublisherAdRequest.Builder().build() :
                    new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(
                            bundle)).build());

            // Unlike bindDFPAd, a failure here is passed to the listener as a null view, so the
            // caller can stop waiting.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();

                    onAdLoad(adLoadedListenrer,mAdView);
                    AnalyticsManager.Instance.trackGoogleEvent("Ads", analyticsEvent, adUnitId, 0, "0", true);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Null tells the caller no ad is coming.
                    onAdLoad(adLoadedListenrer,null);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AnalyticsManager.Instance.trackGoogleEvent("Ads", "Ad Click", adUnitId, 0, "0", false);
                }
            });
        }
    }

    /***
     *
     * @param dfpPlace
     * @param sectValue
     * @param isStartPos
     * @param pageTarget
     * @return a bundle with the sect, page and pos targeting values that apply, or null if neither sect nor page is set
     */
    protected Bundle getTargetingBundle(DFPHelper.DFPPlace dfpPlace, String sectValue, boolean isStartPos, String pageTarget) {
        // For example, section mfootbl, no page, the Feed placement and isStartPos true give sect
        // mfootbl and pos top; with neither section nor page the result is null and no position is
        // added.
        Bundle bundle = null;
        if (!TextUtils.isEmpty(sectValue)) {
            bundle = new Bundle();
            bundle.putString("sect", sectValue);
        }
        // Reuses the section bundle if it exists, so both values travel in one bundle.
        if (!TextUtils.isEmpty(pageTarget)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("page", pageTarget);
        }
        // Position is added only to an existing bundle, so it is never sent on its own.
        return getPosBundle(dfpPlace, bundle, isStartPos);
    }

    /**
     * Returns the same bundle it was given, possibly with a pos entry added; a null bundle comes
     * back null.
     */
    private Bundle getPosBundle(DFPHelper.DFPPlace dfpPlace, Bundle bundle, boolean isStartPos) {
        if (bundle != null) {
            // These match the placements isListingAd treats as listings, the ones shown inside
            // scrolling lists.
            if (dfpPlace == DFPPlace.HomeFeed || dfpPlace == DFPPlace.Feed || dfpPlace == DFPPlace.Schedules || dfpPlace == DFPPlace.Multimedia || dfpPlace == DFPPlace.ListenLive) {
                bundle.putString("pos", isStartPos ? "top" : "bottom");
            }
        }
        return bundle;
    }

    /***
     * Google DoubleClick For Publishers interstitial ad..
     *
     * @param adUnitResId
     */
    @Override
    public void getInterstitialAd(final String adUnitResId) {

        // An empty id starts neither a request nor a timer.
        if (TextUtils.isEmpty(adUnitResId)) {
            return;
        }
        // Reset on each request; it is shared by all requests, so a newer request also resets the
        // flag an older one relies on.
        isInterstitialAdReadyToShow = false;
        // A new interstitial per call; nothing keeps a reference beyond the timer and listener
        // closures.
        final PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(CoreApplication.theInstance());
        mPublisherInterstitialAd.setAdUnitId(adUnitResId);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd.loadAd(adRequest);

        // The configured delay in milliseconds is the minimum wait before showing, and the
        // one-second ticks do nothing.
        new CountDownTimer(mConfig.getInterstitialAdLoadDelay(), 1000) {

            public void onTick(long millisUntilFinished) {

            }

            // If the ad loaded first, onAdLoaded has already set the flag, so the ad is shown
            // here. If the timer ends first, the flag is only raised, so onAdLoaded shows the ad
            // when it arrives.
            public void onFinish() {
                if (mPublisherInterstitialAd.isLoaded()) {
                    if (isInterstitialAdReadyToShow) {
                        mPublisherInterstitialAd.show();
                    }
                }
                // After this the flag is true in both orders, which is what lets a later
                // onAdLoaded show the ad.
                if (!isInterstitialAdReadyToShow) {
                    isInterstitialAdReadyToShow = true;
                }
            }
        }.start();

        // Set after loadAd; the closures read the shared flag rather than a copy, so they see
        // changes made by the timer.
        mPublisherInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                AnalyticsManager.Instance.trackGoogleEvent("Ads", "Close Full Screen Ad", adUnitResId, 0, "0", true);
            }

            @Override
            public void onAdLoaded() {

                // Shows at once only when the delay has already passed; the display event and
                // screen views are recorded only on this path.
                if (mPublisherInterstitialAd != null && isInterstitialAdReadyToShow) {
                    mPublisherInterstitialAd.show();
                    AnalyticsManager.Instance.trackGoogleEvent("Ads", "Display Full Screen Ad", adUnitResId, 0, "0", true);

                    // screen view tracking for the interstitial ad

                    String adName = "Full Screen Ad";
                    AnalyticsManager.Instance.trackAnalyticsScreenView(adName, null);

                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(adName, null);

                }
                // Marks the ad as loaded, so the timer's onFinish shows it once the delay ends.
                isInterstitialAdReadyToShow = true;
            }

            // A failed load leaves the flag false, so the timer only raises it and nothing is
            // shown.
            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AnalyticsManager.Instance.trackGoogleEvent("Ads", "Ad Click", adUnitResId, 0, "0", false);
            }
        });
    }

    /**
     * In-feed ads are cached by section, page and list position, so scrolling back to a row reuses
     * its view.
     */
    @Override
    public void bindFeedDfpAd(final LinearLayout parent, String targetVal, String pageTarget, boolean isStartPosition, int listItemPos) {

        // The feed ad unit comes from the local config only; no remote override applies.
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.Feed, null);
        // The target value is translated through targetMap, so an unknown sport id sends no
        // section.
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.Feed), getAdSupportedHeight(DFPHelper.DFPPlace.Feed), adUnitId,
                false, "Display In-Feed Ad", DFPHelper.DFPPlace.Feed, getTargetFromStringId(targetVal), isStartPosition, pageTarget, listItemPos, true, null);

    }

    /**
     * Routes through getGalleryDFPAd, so the result reaches the listener instead of a layout.
     */
    @Override
    public void bindGalleryDetailDFPAd(String stringId, AdLoadedListenrer adLoadedListenrer) {
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.GalleryDetail, null);
        getGalleryDFPAd(getAdSupportedWidths(DFPHelper.DFPPlace.GalleryDetail), getAdSupportedHeight(DFPHelper.DFPPlace.GalleryDetail), adUnitId, "Display Gallery Ad", getTargetFromStringId(stringId), adLoadedListenrer);
    }

    /*
    home-feed & feed-in articles...
     */
    @Override
    public void bindHomeFeedDfpAd(final LinearLayout parent, boolean isStartPosition, int listItemPos) {
        // The home feed uses a fixed section value, frontpage, and no page value.
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.HomeFeed, null);
        // Cached by position, as with the feed, and shown only after load.
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.HomeFeed), getAdSupportedHeight(DFPHelper.DFPPlace.HomeFeed), adUnitId,
                false, "Display Home-Feed Ad", DFPHelper.DFPPlace.HomeFeed, "frontpage", isStartPosition, null, listItemPos, true, null);

    }

    /******
     * item in schedule list.
     */
    @Override
    public void bindSchedulesDfpAd(final LinearLayout parent, String data, boolean isStartPosition, int listItemPos) {

        // The parent is shown before binding; a listing failure later hides it again in bindDFPAd.
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
        String data1[] = null;
        // The data string carries a sport id and an optional tag after ///. For example, id///t1
        // makes the cached ad unique to tag t1 as well as position.
        if (!TextUtils.isEmpty(data)) {
            data1 = data.split("///");
        }
        String TAG = null;
        if (data1 != null && data1.length > 1) {
            TAG = data1[1];
        }
        String adUnitId = null;
        // Both branches read the same ad unit id; a tag is then appended with the separator that
        // bindDFPAd splits on.
        if (TextUtils.isEmpty(TAG)) {
            adUnitId = getAddUnitId(DFPHelper.DFPPlace.Schedules, null);
        } else {
            adUnitId = getAddUnitId(DFPHelper.DFPPlace.Schedules, null);
            adUnitId = adUnitId + "///" + TAG;
        }

        String sectValue = null;
        // Only the sport id part is translated into a section value.
        if (data1 != null && data1.length != 0) {
            sectValue = getTargetFromStringId(data1[0]);
        }


        // Schedule ads are cached, keyed also by the tag carried in the ad unit id.
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.Schedules), getAdSupportedHeight(DFPHelper.DFPPlace.Schedules), adUnitId, false,
                "Display Schedule Ad", DFPHelper.DFPPlace.Schedules, sectValue, isStartPosition, null, listItemPos, true, null);
    }

    @Override
    public void bindMultimediaDfpAd(final LinearLayout parent, String data, boolean isStartPosition, int listItemPos) {

        // The data argument is not read; targeting is the fixed page value media plus position.
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.Multimedia, null);
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.Multimedia), getAdSupportedHeight(DFPHelper.DFPPlace.Multimedia), adUnitId, false,
                "Display Multimedia Ad", DFPHelper.DFPPlace.Multimedia, null, isStartPosition, "media", listItemPos, true, null);

    }

    @Override
    public void bindListenLiveDfpAd(final LinearLayout parent, String data, boolean isStartPosition, int listItemPos) {

        // Unlike the schedule bind, a null parent is not checked here.
        parent.setVisibility(View.VISIBLE);
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.ListenLive, null);
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.ListenLive), getAdSupportedHeight(DFPHelper.DFPPlace.ListenLive), adUnitId, false,
                "Display Listen Ad", DFPHelper.DFPPlace.ListenLive, null, isStartPosition, "listen", listItemPos, true, null);
    }

    @Override
    public void bindMainInterstitialAd() {
        // Interstitials have no size or targeting; only the unit id from the local config is used.
        String interstitialAdId = getAddUnitId(DFPHelper.DFPPlace.Interstitial, null);
        getInterstitialAd(interstitialAdId);
    }

    /**
     * Shared path for plain screen banners: not cached, position 0, no page value, and an optional
     * section value.
     */
    @Override
    public void bindGenericActivityDFPAd(LinearLayout parent, boolean showBeforeLoad, String targetValue) {

        // Banner placement reads the generic activity unit id from the config.
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.Banner, null);
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.Banner), getAdSupportedHeight(DFPHelper.DFPPlace.Banner), adUnitId, showBeforeLoad,
                "Display Banner Ad", DFPHelper.DFPPlace.Banner, targetValue, false, null, 0, false, null);
    }

    @Override
    public void bindMainActivityDFPAd(LinearLayout parent) {
        // Main, web, listen, reward, venue and planner screens all use this same untargeted
        // banner.
        bindGenericActivityDFPAd(parent, false, null);
    }

    @Override
    public void bindWebActivityDFPAd(final LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false, null);
    }

    @Override
    public void bindListenActivityDFPAd(final LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false, null);
    }

    /**
     * The launch sponsor ad may be overridden by the remote ad config entry for the launch target,
     * which changes both the ad unit and the section.
     */
    @Override
    public void bindLaunchSponserBannerDfpAd(final LinearLayout parent, AdLoadedListenrer onAdLoadListenrer) {

        DFPPlace dfpPlace = DFPHelper.DFPPlace.SponsorLaunch;
        // Null when no remote entry matches the launch target, in which case local config values
        // are used.
        RemoteAdConfig.RemoteDFPConfig remoteDFPConfig = getRemoteDfpConfig(RemoteAdConfigLoader.INSTANCE.getRemoteDfpAdConfig(), dfpPlace);

        String adUnitId = getAddUnitId(dfpPlace, remoteDFPConfig);
        String pageTarget = "launch";
        // With a remote entry the section comes from it, otherwise there is none; the page is
        // always launch.
        String sectValue = getSectTarget(dfpPlace, remoteDFPConfig, null);


        bindDFPAd(parent, getAdSupportedWidths(dfpPlace), getAdSupportedHeight(dfpPlace), adUnitId,
                false, "Display Sponsor Ad", dfpPlace, sectValue, false, pageTarget, 0, false, onAdLoadListenrer);

    }

    /**
     * The menu sponsor also checks remote config for the menu target, but only the ad unit id
     * takes the remote value.
     */
    @Override
    public void bindMenuSponserDFPAd(final LinearLayout parent) {

        DFPPlace dfpPlace = DFPHelper.DFPPlace.SponsorMenu;
        RemoteAdConfig.RemoteDFPConfig remoteDFPConfig = getRemoteDfpConfig(RemoteAdConfigLoader.INSTANCE.getRemoteDfpAdConfig(), dfpPlace);

        String adUnitId = getAddUnitId(dfpPlace, remoteDFPConfig);
        // getPageTarget and getSectTarget override only for the launch placement, so here they
        // always return menu and sponsor.
        String pageTarget = getPageTarget(dfpPlace, remoteDFPConfig, "menu");
        String sectValue = getSectTarget(dfpPlace, remoteDFPConfig, "sponsor");

        bindDFPAd(parent, getAdSupportedWidths(dfpPlace), getAdSupportedHeight(dfpPlace), adUnitId, false,
                "Display Menu Ad", dfpPlace, sectValue, false, pageTarget, 0, true, null);
    }

    /**
     * Each menu item gets its own ad unit by appending its fragment to the configured base unit,
     * with the section and page passed in unchanged.
     */
    @Override
    public void bindMenuItemSponsorDFPAd(final LinearLayout parent, String sect, String page, String dfpAdunit){

        DFPPlace dfpPlace =  DFPPlace.MenuItemSponsor;

        // Plain string concatenation, so the fragment must include any separator the full ad unit
        // path needs.
        String adUnitId = getAddUnitId(dfpPlace,null) +dfpAdunit;
        String pageTarget = page;
        String sectValue = sect;

        bindDFPAd(parent, getAdSupportedWidths(dfpPlace), getAdSupportedHeight(dfpPlace), adUnitId, false,
                "Display Menu Item Ad", dfpPlace, sectValue, false, pageTarget, 0, true, null);

    }

    @Override
    public void bindRewardActivityDFPAd(final LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false, null);
    }

    @Override
    public void bindRewardSponserDFPAd(final LinearLayout parent) {
        // Fixed targeting: section sponsor, page rewards, not cached.
        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.SponsorRewards, null);
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.SponsorRewards), getAdSupportedHeight(DFPHelper.DFPPlace.SponsorRewards), adUnitId,
                false, "Display Reward Sponser Ad", DFPHelper.DFPPlace.SponsorRewards, "sponsor", false, "rewards", 0, false, null);

    }

    @Override
    public void bindGameDetailsDFPAd(final LinearLayout parent, String data) {

        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.GameDetails, null);
        // An empty id sends no section; an unknown id also yields null through
        // getTargetFromStringId.
        String targetVal = TextUtils.isEmpty(data) ? null : getTargetFromStringId(data);

        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.GameDetails), getAdSupportedHeight(DFPHelper.DFPPlace.GameDetails), adUnitId, false,
                "Display Game Details Ad", DFPHelper.DFPPlace.GameDetails, targetVal, false, "game_details", 0, false, null);
    }

    @Override
    public void bindVenueActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false, null);

    }

    @Override
    public void bindVenueListingActivityDfpAd(LinearLayout parent) {
        // Venue listing and section banners are gated by config flags; when off, the parent is
        // left as it is.
        if (mConfig.requireDfpInVenueListing()) {
            bindGenericActivityDFPAd(parent, false, null);
        }

    }

    @Override
    public void bindVenueSectionDfpAd(LinearLayout parent) {

        if (mConfig.requireDfpInVenueSectiion()) {
            bindGenericActivityDFPAd(parent, false, null);
        }
    }


    @Override
    public void bindSportDetailBannerDfpAd(final LinearLayout parent, String data) {
        // Section targeting comes from the sport id, passed on to the generic banner.
        String targetVal = getTargetFromStringId(data);
        bindGenericActivityDFPAd(parent, false, targetVal);
    }

    @Override
    public void bindLoginSponsorDfpAd(LinearLayout parent) {

        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.SponsorLogin, null);

        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.SponsorLogin), getAdSupportedHeight(DFPHelper.DFPPlace.SponsorLogin), adUnitId,
                false, "Display Login Sponsor Ad", DFPHelper.DFPPlace.SponsorLogin, "sponsor", false, "login", 0, false, null);

    }

    @Override
    public void bindPageHeaderDFPAd(LinearLayout parent, String pageTarget) {
        // Generic page headers use the fixed section sponsor.
        bindPageHeaderAd(parent, "sponsor", pageTarget);

    }

    @Override
    public void bindSportSpecificPageHeaderDFPAd(LinearLayout parent, String section, String pageTarget) {
        // Sport page headers translate the sport id, so an unknown id sends only the page value.
        bindPageHeaderAd(parent, getTargetFromStringId(section), pageTarget);
    }

    private void bindPageHeaderAd(LinearLayout parent, String section, String pageTarget) {

        String adUnitId = getAddUnitId(DFPHelper.DFPPlace.PageHeader, null);
        // Page-header ads show the ad view while it loads and are cached by section and page target.
        bindDFPAd(parent, getAdSupportedWidths(DFPHelper.DFPPlace.PageHeader), getAdSupportedHeight(DFPHelper.DFPPlace.PageHeader), adUnitId,
                true, "Display Page Header Ad", DFPHelper.DFPPlace.PageHeader, section, false, pageTarget, 0, true, null);

    }

    @Override
    public void bindMyPlannerActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false, null);
    }


    /**
     * Maps a placement to its ad unit id; returns null when the config has no ad unit block or the
     * placement has no case, such as any value not listed here.
     */
    private String getAddUnitId(DFPHelper.DFPPlace dfpPlace, RemoteAdConfig.RemoteDFPConfig remoteDFPConfig) {
        String addUnitId = null;

        switch (dfpPlace) {
            case SponsorMenu:
                // Remote config, when present, replaces the local sponsor unit with the local base
                // unit joined to the remote suffix.
                addUnitId = remoteDFPConfig == null ? (mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getSponsorMenu()) :
                        getRemoteAdUnitId(dfpPlace, remoteDFPConfig);
                break;
            case SponsorLaunch:
                addUnitId = remoteDFPConfig == null ? (mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getSponserLaunch()) :
                        getRemoteAdUnitId(dfpPlace, remoteDFPConfig);
                break;
            case Feed:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getFeed();
                break;
            case Banner:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getGenericActivity();
                break;
            case Interstitial:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getInterstitialAd();
                break;
            case Schedules:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getSchedules();
                break;
            case HomeFeed:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getFeedHomepage();
                break;
            case SponsorRewards:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getRewardSponsor();
                break;
            case GameDetails:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getGameDetails();
                break;
            case MenuItemSponsor:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getMenuItemSponsor();
                break;
            case PageHeader:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getPageHeader();
                break;
            case SponsorLogin:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getSponsorLogin();
                break;
            case GalleryDetail:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getGalleryDetail();
                break;
            case Multimedia:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getMultiMedia();
                break;
            case ListenLive:
                addUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getMultiMedia();
                break;
        }
        return addUnitId;
    }


    /**
     * Widths and heights come from the same per-placement size entry, so they stay paired by index
     * as bindDFPAd expects.
     */
    private int[] getAdSupportedWidths(DFPHelper.DFPPlace dfpPlace) {

        int[] widths = null;
        // With no size block every placement gets null, and bindDFPAd then makes no request.
        DFPConfig.AddSizes adSizes = mConfig.getAdSizes();

        if (adSizes != null) {
            switch (dfpPlace) {
                case SponsorMenu:
                    widths = adSizes.getSponsorMenu() == null ? null : adSizes.getSponsorMenu().width;
                    break;
                case SponsorLaunch:
                    widths = adSizes.getSponsorLaunch() == null ? null : adSizes.getSponsorLaunch().width;
                    break;
                case Feed:
                    widths = adSizes.getFeed() == null ? null : adSizes.getFeed().width;
                    break;
                case Banner:
                    widths = adSizes.getMain() == null ? null : adSizes.getMain().width;
                    break;
                case Schedules:
                    widths = adSizes.getSchedules() == null ? null : adSizes.getSchedules().width;
                    break;
                case HomeFeed:
                    widths = adSizes.getFeedHomepage() == null ? null : adSizes.getFeedHomepage().width;
                    break;
                case SponsorRewards:
                    widths = adSizes.getRewardSponsor() == null ? null : adSizes.getRewardSponsor().width;
                    break;
                case GameDetails:
                    widths = adSizes.getGameDetails() == null ? null : adSizes.getGameDetails().width;
                    break;
                case MenuItemSponsor:
                    widths = adSizes.getMenuItemSponsor() == null ? null : adSizes.getMenuItemSponsor().width;
                    break;
                case PageHeader:
                    widths = adSizes.getPageHeader() == null ? null : adSizes.getPageHeader().width;
                    break;
                case SponsorLogin:
                    widths = adSizes.getSponsorLogin() == null ? null : adSizes.getSponsorLogin().width;
                    break;
                case GalleryDetail:
                    widths = adSizes.getGalleryDetail() == null ? null : adSizes.getGalleryDetail().width;
                    break;
                case Multimedia:
                    widths = adSizes.getMultiMedia() == null ? null : adSizes.getMultiMedia().width;
                    break;
                case ListenLive:
                    widths = adSizes.getMultiMedia() == null ? null : adSizes.getMultiMedia().width;
                    break;
            }
        }
        return widths;
    }

    /**
     * Mirrors getAdSupportedWidths case by case; a change to one must be made in the other, or
     * sizes pair wrongly.
     */
    private int[] getAdSupportedHeight(DFPHelper.DFPPlace dfpPlace) {

        int[] heights = null;
        DFPConfig.AddSizes adSizes = mConfig.getAdSizes();

        if (adSizes != null) {
            switch (dfpPlace) {
                case SponsorMenu:
                    heights = adSizes.getSponsorMenu() == null ? null : adSizes.getSponsorMenu().height;
                    break;
                case SponsorLaunch:
                    heights = adSizes.getSponsorLaunch() == null ? null : adSizes.getSponsorLaunch().height;
                    break;
                case Feed:
                    heights = adSizes.getFeed() == null ? null : adSizes.getFeed().height;
                    break;
                case Banner:
                    heights = adSizes.getMain() == null ? null : adSizes.getMain().height;
                    break;
                case Schedules:
                    heights = adSizes.getSchedules() == null ? null : adSizes.getSchedules().height;
                    break;
                case HomeFeed:
                    heights = adSizes.getFeedHomepage() == null ? null : adSizes.getFeedHomepage().height;
                    break;
                case SponsorRewards:
                    heights = adSizes.getRewardSponsor() == null ? null : adSizes.getRewardSponsor().height;
                    break;
                case GameDetails:
                    heights = adSizes.getGameDetails() == null ? null : adSizes.getGameDetails().height;
                    break;
                case MenuItemSponsor:
                    heights = adSizes.getMenuItemSponsor() == null ? null : adSizes.getMenuItemSponsor().height;
                    break;
                case PageHeader:
                    heights = adSizes.getPageHeader() == null ? null : adSizes.getPageHeader().height;
                    break;
                case SponsorLogin:
                    heights = adSizes.getSponsorLogin() == null ? null : adSizes.getSponsorLogin().height;
                    break;
                case GalleryDetail:
                    heights = adSizes.getGalleryDetail() == null ? null : adSizes.getGalleryDetail().height;
                    break;
                case Multimedia:
                    heights = adSizes.getMultiMedia() == null ? null : adSizes.getMultiMedia().height;
                    break;
                case ListenLive:
                    heights = adSizes.getMultiMedia() == null ? null : adSizes.getMultiMedia().height;
                    break;
            }
        }
        return heights;
    }

    /**
     * Builds a remote ad unit id by joining the local sponsor base unit with the remote entry's
     * Android unit; only the two sponsor placements have cases, so any other placement gets null.
     */
    @Nullable
    private String getRemoteAdUnitId(DFPHelper.DFPPlace dfpPlace, RemoteAdConfig.RemoteDFPConfig remoteDFPConfig) {
        String adUnitId = null;
        if (remoteDFPConfig == null) {
            return adUnitId;
        } else {
            switch (dfpPlace) {
                case SponsorMenu:
                    // Plain concatenation of the two strings.
                    adUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getSponsorMenu() + remoteDFPConfig.getAndroidAdUnit();
                    break;
                case SponsorLaunch:
                    adUnitId = mConfig.getAdUnitId() == null ? null : mConfig.getAdUnitId().getSponserLaunch() + remoteDFPConfig.getAndroidAdUnit();
                    break;
            }
        }
        return adUnitId;
    }

    /**
     * Returns the remote page value only for the launch placement; any other placement, or a
     * missing remote entry, gets the given default.
     */
    private String getPageTarget(DFPHelper.DFPPlace dfpPlace, RemoteAdConfig.RemoteDFPConfig remoteDFPConfig, String pageValue) {
        if (remoteDFPConfig == null) {
            return pageValue;
        } else {
            // For launch the remote value replaces the default even when it is null.
            switch (dfpPlace) {
                case SponsorLaunch:
                    pageValue = remoteDFPConfig.getDfpPage();
                    break;
            }
        }
        return pageValue;
    }

    /**
     * Same rule as getPageTarget but for the section value; for launch the remote section replaces
     * the default, even when it is null.
     */
    private String getSectTarget(DFPHelper.DFPPlace dfpPlace, RemoteAdConfig.RemoteDFPConfig remoteDFPConfig, String sectValue) {
        if (remoteDFPConfig == null) {
            return sectValue;
        } else {
            switch (dfpPlace) {
                case SponsorLaunch:
                    sectValue = getRemoteDfpSectValue(remoteDFPConfig);
                    break;
            }
        }
        return sectValue;
    }


    /**
     * Finds the remote entry for the app target of a sponsor placement; other placements, a null
     * array or no match give null.
     */
    private RemoteAdConfig.RemoteDFPConfig getRemoteDfpConfig(RemoteAdConfig.RemoteDFPConfig[] remoteDfpConfig, DFPHelper.DFPPlace dfpPlace) {


        if (remoteDfpConfig == null) {
            return null;
        }

        RemoteAdConfig.RemoteDFPConfig config = null;
        String adTarget = null;

        // Only the menu and launch sponsors have an app target; every other placement leaves it
        // null and returns at once.
        switch (dfpPlace) {
            case SponsorMenu:
                adTarget = RemoteAdHelper.AppTarget.MENU.toString();
                break;
            case SponsorLaunch:
                adTarget = RemoteAdHelper.AppTarget.LAUNCH.toString();
                break;
        }

        if (TextUtils.isEmpty(adTarget)) {
            return config;
        }

        // The first entry whose app target matches, ignoring case, wins; later entries with the
        // same target are ignored.
        for (int i = 0; i < remoteDfpConfig.length; i++) {
            String configAdTarget = remoteDfpConfig[i].getAppTarget();
            if (!TextUtils.isEmpty(configAdTarget) && configAdTarget.equalsIgnoreCase(adTarget)) {
                config = remoteDfpConfig[i];
                break;
            }
        }
        return config;
    }

    /**
     * Null-safe read of the remote section value.
     */
    private String getRemoteDfpSectValue(RemoteAdConfig.RemoteDFPConfig remoteDFPConfig) {

        return remoteDFPConfig == null ? null : remoteDFPConfig.getDfpSect();
    }

    /**
     * Reports whether the given fragment id is in the configured list of fragments that carry DFP
     * ads; matching is by exact id.
     */
    @Override
    public boolean requireDfpInFragment(int fragmentId) {

        int[] dfpFragmentsIds = mConfig.getDfpAdFragments();
        // An empty list means no fragment shows ads.
        if (dfpFragmentsIds.length > 0) {
            for (int i = 0; i < dfpFragmentsIds.length; i++) {
                if (fragmentId == dfpFragmentsIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes the config flag straight through, so it reflects what was loaded in init.
     */
    @Override
    public boolean requireDfpInRewards() {
        return mConfig.requireDfpInRewards();
    }
}
