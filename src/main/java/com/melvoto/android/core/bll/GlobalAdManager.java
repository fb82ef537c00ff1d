/*
 * Routes ad requests from screens and scrolling lists to a single ad provider, checking DFP first,
 * then AerServ, then AdMob, as reported by BaseApplication, so each call acts only for the first
 * supported provider. Screen banners go through bindAd, which dispatches on the screen-type
 * constant to a provider-specific switch; the other public entry points act only when DFP is
 * supported. List ads go through bindListPositionAd, which decides from the DFP config's gap and
 * fixed positions whether an item carries an ad, then binds it and pre-binds upcoming slots. The
 * single enum instance keeps the highest bound position per list type, which clearCache resets.
 */
package com.melvoto.android.core.bll;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.DFPConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A one-constant enum, so every caller shares one cachedPosition map.
 */
public enum GlobalAdManager {
	INSTANCE;

	/**
	 * These are final fields with constant initialisers, so they count as compile-time constants
	 * and the switch statements below can use them as case labels even though they are instance
	 * fields.
	 */
	public final int LISTEN_LIVE=1, MAIN_ACTIVITY=2, VENUE_ACTIVITY=3,REWARDS_ACTIVITY=4,WEBVIEW_ACTIVITY=5,FEED_LIST=6,VENUE_LISTING_ACTIVITY=7,SPONSER_MENU=8,SPORTS_DETAIL=9,SPONSER_STARTUP=10,SCHEDULES=11,FEED_HOMEPAGE=12,REWARD_SPONSOR=13,GAME_DETAILS=14,MENU_ITEM_SPONSOR=15, PAGE_HEADER=16,PAGE_HEADER_SPORTS_TAB=17,SPONSOR_LOGIN=18,MULTIMEDIA_LIST=19,LISTEN_LIVE_LIST=20,MY_PLANNER_ACTIVITY=21,SOCIAL_FEED_LIST=22;
	public final String PARAMETER_SEPERATOR="///";

	private static final int ADVANCE_CACHE_SIZE=5;

	/**
	 * Holds, per list type, the highest 1-based position bound so far. Pre-cache calls raise it,
	 * and it decides when the next pre-cache batch starts.
	 */
	private Map<Integer,Integer> cachedPosition;

	private GlobalAdManager(){
		if(cachedPosition==null){
			cachedPosition=new LinkedHashMap<>();
		}
	}

	/**
	 * Runs only after DFP has been chosen as the provider. Types without a case, including list
	 * types such as FEED_LIST, fall to default and bind nothing. data and headerSportType reach
	 * only the helper methods that take them.
	 */
	private void bindDFPAdToScreen(int type,LinearLayout bannerAdLayout,String data,String headerSportType, AdLoadedListenrer onAdLoadListenrer){
		switch (type) {
		case LISTEN_LIVE:
			BaseApplication.theInstance().getDFPHelper().bindListenActivityDFPAd(bannerAdLayout);
			break;
		case MAIN_ACTIVITY:
			// The interstitial is bound only after the geolocation prompt has run, and at most
			// once, because the flag is set right after binding; later MAIN_ACTIVITY calls bind
			// only the banner.
			if(!RunOnce.InterStitialAdShown.hasRun() && RunOnce.GeoLocationsPrompt.hasRun()) {
				BaseApplication.theInstance().getDFPHelper().bindMainInterstitialAd();
				RunOnce.InterStitialAdShown.setHasRun();
			}
			BaseApplication.theInstance().getDFPHelper().bindMainActivityDFPAd(bannerAdLayout);
			break;
		case VENUE_ACTIVITY:
			BaseApplication.theInstance().getDFPHelper().bindVenueActivityDFPAd(bannerAdLayout);
			break;
		case REWARDS_ACTIVITY:
			// The helper decides whether rewards screens get a DFP banner at all; if not, the
			// layout is left untouched.
			if(BaseApplication.theInstance().getDFPHelper().requireDfpInRewards()) {
				BaseApplication.theInstance().getDFPHelper().bindRewardActivityDFPAd(bannerAdLayout);
			}
			break;
		case WEBVIEW_ACTIVITY:
			BaseApplication.theInstance().getDFPHelper().bindWebActivityDFPAd(bannerAdLayout);
			break;
		case VENUE_LISTING_ACTIVITY:
			BaseApplication.theInstance().getDFPHelper().bindVenueListingActivityDfpAd(bannerAdLayout);
			break;
		case SPORTS_DETAIL:
			BaseApplication.theInstance().getDFPHelper().bindSportDetailBannerDfpAd(bannerAdLayout,data);
			break;
		case SPONSER_MENU:
			BaseApplication.theInstance().getDFPHelper().bindMenuSponserDFPAd(bannerAdLayout);
			break;
		case SPONSER_STARTUP:
			BaseApplication.theInstance().getDFPHelper().bindLaunchSponserBannerDfpAd(bannerAdLayout, onAdLoadListenrer);
			break;
		case REWARD_SPONSOR:
			BaseApplication.theInstance().getDFPHelper().bindRewardSponserDFPAd(bannerAdLayout);
			break;
		case GAME_DETAILS:
			BaseApplication.theInstance().getDFPHelper().bindGameDetailsDFPAd(bannerAdLayout,data);
			break;
		case PAGE_HEADER:
			BaseApplication.theInstance().getDFPHelper().bindPageHeaderDFPAd(bannerAdLayout,data);
			break;
		case PAGE_HEADER_SPORTS_TAB:
			BaseApplication.theInstance().getDFPHelper().bindSportSpecificPageHeaderDFPAd(bannerAdLayout,data,headerSportType);
			break;
		case SPONSOR_LOGIN:
			BaseApplication.theInstance().getDFPHelper().bindLoginSponsorDfpAd(bannerAdLayout);
			break;
		case MY_PLANNER_ACTIVITY:
			BaseApplication.theInstance().getDFPHelper().bindMyPlannerActivityDFPAd(bannerAdLayout);
			break;
		default:
			break;
		}
	}


	/** Bind dfp add to gallery image detail sliding view
	 * @param data identifier passed on to the DFP helper
	 *
	 *
	 * **/
	public void bindDfpAdToGalleryView(String data,AdLoadedListenrer mAdLoaderListener){
		// Only the DFP branch does anything; with AerServ or AdMob selected, no gallery ad is
		// bound.
		if(BaseApplication.theInstance().isDFPAdSupported()) {
			BaseApplication.theInstance().getDFPHelper().bindGalleryDetailDFPAd(data, mAdLoaderListener);
		} else if (BaseApplication.theInstance().isAerServAdSupported()) {

		} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

		}
	}

	/**Bind ad to list view position
	 *
	 * @param type context related type
	 * @param parentView its base view like FrameLayout/LinearLayout in which ad will be added.
	 * @param position current viewing position
	 */

	private void bindDFPAdToListPosition(int type,LinearLayout parentView,String data,boolean isEvenPage,int position){

		// Both feed types share one helper call and differ only in the "news" or "social" label
		// passed to it.
		switch (type) {
			case FEED_LIST:
			case SOCIAL_FEED_LIST:
				BaseApplication.theInstance().getDFPHelper().bindFeedDfpAd(parentView,data,(type==FEED_LIST?"news":"social"),isEvenPage,position);
				break;
			case SCHEDULES:
				BaseApplication.theInstance().getDFPHelper().bindSchedulesDfpAd(parentView,data,isEvenPage,position);
				break;
			case LISTEN_LIVE_LIST:
				BaseApplication.theInstance().getDFPHelper().bindListenLiveDfpAd(parentView, data,isEvenPage,position);
				break;
			case FEED_HOMEPAGE:
				BaseApplication.theInstance().getDFPHelper().bindHomeFeedDfpAd(parentView, isEvenPage, position);
				break;
			case MULTIMEDIA_LIST:
				BaseApplication.theInstance().getDFPHelper().bindMultimediaDfpAd(parentView, data, isEvenPage, position);
				break;

			default:
				break;
		}

	}

	/**
	 * AerServ handles fewer types than DFP; any other type, such as SCHEDULES or PAGE_HEADER,
	 * binds nothing.
	 */
	private void bindAerServAdToScreen(int type,Context context,LinearLayout bannerAdLayout){
		switch (type) {
			case LISTEN_LIVE:
				BaseApplication.theInstance().getAerServHelper().bindListenActivityAerServAd(context, bannerAdLayout);
				break;
			case MAIN_ACTIVITY:
				// Uses the same RunOnce flag as the DFP and AdMob paths, so the interstitial is
				// shown at most once whichever provider is active.
				if(!RunOnce.InterStitialAdShown.hasRun() && RunOnce.GeoLocationsPrompt.hasRun()) {
					BaseApplication.theInstance().getAerServHelper().bindMainInterstitialAd(context);
					RunOnce.InterStitialAdShown.setHasRun();
				}
				BaseApplication.theInstance().getAerServHelper().bindMainActivityAerServAd(context, bannerAdLayout);
				break;
			case VENUE_ACTIVITY:
				BaseApplication.theInstance().getAerServHelper().bindVenueActivityAerServAd(context, bannerAdLayout);
				break;
			case REWARDS_ACTIVITY:
				BaseApplication.theInstance().getAerServHelper().bindRewardActivityAerServAd(context, bannerAdLayout);
				break;
			case WEBVIEW_ACTIVITY:
				BaseApplication.theInstance().getAerServHelper().bindWebActivityAerServAd(context, bannerAdLayout);
				break;
			case FEED_LIST:
				BaseApplication.theInstance().getAerServHelper().bindFeedAerServAd(context, bannerAdLayout);
				break;
			case VENUE_LISTING_ACTIVITY:
				BaseApplication.theInstance().getAerServHelper().bindVenueListingActivityAerServAd(context, bannerAdLayout);
				break;

			default:
				break;
		}
	}

	/**
	 * Mirrors the AerServ dispatcher type for type; unlisted types bind nothing.
	 */
	private void bindAdMobAdToScreen(int type,Context context,LinearLayout bannerAdLayout){
		switch (type) {
			case LISTEN_LIVE:
				BaseApplication.theInstance().getAdMobHelper().bindListenActivityAdMobAd(context, bannerAdLayout);
				break;
			case MAIN_ACTIVITY:
				if(!RunOnce.InterStitialAdShown.hasRun() && RunOnce.GeoLocationsPrompt.hasRun()) {
					BaseApplication.theInstance().getAdMobHelper().bindMainInterstitialAd(context);
					RunOnce.InterStitialAdShown.setHasRun();
				}
				BaseApplication.theInstance().getAdMobHelper().bindMainActivityAdMobAd(context, bannerAdLayout);
				break;
			case VENUE_ACTIVITY:
				BaseApplication.theInstance().getAdMobHelper().bindVenueActivityAdMobAd(context, bannerAdLayout);
				break;
			case REWARDS_ACTIVITY:
				BaseApplication.theInstance().getAdMobHelper().bindRewardActivityAdMobAd(context, bannerAdLayout);
				break;
			case WEBVIEW_ACTIVITY:
				BaseApplication.theInstance().getAdMobHelper().bindWebActivityAdMobAd(context, bannerAdLayout);
				break;
			case FEED_LIST:
				BaseApplication.theInstance().getAdMobHelper().bindFeedAdMobAd(context, bannerAdLayout);
				break;
			case VENUE_LISTING_ACTIVITY:
				BaseApplication.theInstance().getAdMobHelper().bindVenueListingActivityAdMobAd(context, bannerAdLayout);
				break;

			default:
				break;
		}
	}

	/**Bind Ad to banner View
	 *
	 * @param type context related type
	 * @param context
	 * @param parentView
	 */

	public void bindAd(int type,Context context,LinearLayout parentView,String data,String headerSportType, AdLoadedListenrer onAdLoadListenrer){


		// The checks are exclusive and ordered, so when several providers report support, DFP
		// wins. If none does, nothing is bound.
		if(BaseApplication.theInstance().isDFPAdSupported()) {
			bindDFPAdToScreen(type,parentView,data,headerSportType, onAdLoadListenrer);
		} else if (BaseApplication.theInstance().isAerServAdSupported()) {
			bindAerServAdToScreen(type,context,parentView);
		} else if (BaseApplication.theInstance().isAdMobAdSupported()) {
			bindAdMobAdToScreen(type,context,parentView);
		}
	}

	/**Bind menu sponsor item to the list
	 */

	public void bindMenuItemAd(LinearLayout parentView,String headerName,String sectionName,String menuItemId){
		// Menu sponsor items exist only for DFP; the other providers leave parentView untouched.
		if(BaseApplication.theInstance().isDFPAdSupported()){
			bindMenuItemDFPAdToScreen(parentView, headerName,sectionName,menuItemId);
		} else if (BaseApplication.theInstance().isAerServAdSupported()) {

		} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

		}
	}

	private void bindMenuItemDFPAdToScreen(LinearLayout parentView,String headerName,String sectionName,String menuItemId){
		BaseApplication.theInstance().getDFPHelper().bindMenuItemSponsorDFPAd(parentView, headerName, sectionName, menuItemId);
	}

	public void clearCache(){

		// Forgetting the cached positions makes the next list bind start pre-caching again from
		// its own position.
		cachedPosition.clear();
		if(BaseApplication.theInstance().isDFPAdSupported()) {
			BaseApplication.theInstance().getDFPHelper().clearCache();
		} else if (BaseApplication.theInstance().isAerServAdSupported()) {

		} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

		}

	}
	/**Bind ad to list item position
	 *
	 * @param type context related type
	 * @param parentView its base view like FrameLayout/LinearLayout in which ad will be added.
	 * @param position current viewing position
	 * @param totalCount total number of item in adapter
	 */

	public void bindListPositionAd(int type,LinearLayout parentView,String data,int position,int totalCount){
		// adGap and adPositions are read from the DFP config only for the five list types below.
		// Otherwise adPositions stays null, and the method just clears and hides parentView.
		int adGap=9;
		int[] adPositions=null;

		boolean isLastPosition;
		// Marks the adapter's final item. With totalCount 0 this compares against -1, which a
		// non-negative position never matches.
		if(position == totalCount-1){
			isLastPosition=true;
		}else{
			isLastPosition=false;
		}

		switch (type) {
			case FEED_LIST:
			case SOCIAL_FEED_LIST:

				if(BaseApplication.theInstance().isDFPAdSupported()) {
					adGap=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdGap().getFeed();
					adPositions=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdPosition().getFeed();
				} else if (BaseApplication.theInstance().isAerServAdSupported()) {

				} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

				}
				break;
			case SCHEDULES:

				if(BaseApplication.theInstance().isDFPAdSupported()) {
					adGap=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdGap().getSchedules();
					adPositions=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdPosition().getSchedules();
				} else if (BaseApplication.theInstance().isAerServAdSupported()) {

				} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

				}
				break;
			case FEED_HOMEPAGE:
				if(BaseApplication.theInstance().isDFPAdSupported()) {
					adGap=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdGap().getFeedHomePage();
					adPositions=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdPosition().getFeedHomePage();
				} else if (BaseApplication.theInstance().isAerServAdSupported()) {

				} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

				}
				break;
			case MULTIMEDIA_LIST:

				if(BaseApplication.theInstance().isDFPAdSupported()) {
					adGap= ((DFPConfig) BaseApplication.theInstance().getDFPHelper().getConfig()).getAdGap().getMultiMedia();
					adPositions=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdPosition().getMultiMedia();
				} else if (BaseApplication.theInstance().isAerServAdSupported()) {

				} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

				}
				break;

			case LISTEN_LIVE_LIST:
				if(BaseApplication.theInstance().isDFPAdSupported()) {
					adGap= ((DFPConfig) BaseApplication.theInstance().getDFPHelper().getConfig()).getAdGap().getListenLive();
					adPositions=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdPosition().getListenLive();
				} else if (BaseApplication.theInstance().isAerServAdSupported()) {

				} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

				}
				break;
			default:
				break;

		}

		// Each call starts from an empty, hidden container, so a position that no longer qualifies
		// shows no ad. Pre-cache calls pass null and skip this step.
		if(parentView!=null){
			parentView.removeAllViews();
			parentView.setVisibility(View.GONE);
		}

		// inflate the ad view according to position here
		int realPosition=position+1;
		if(adPositions!=null && adPositions.length>0){

			// The else branch covers a short list whose last item comes before the first
			// configured slot. With adPositions {3,8} and totalCount 2, position 1 is last and
			// realPosition 2 < 3, so the ad goes on that last item, with isEvenPage true.
			if(!isLastPosition || realPosition >= adPositions[0]){
				int adInitialPosition=adPositions[adPositions.length-1];
				boolean hasAd=false;
				// case1: if position matches with initial position, show ad and advance caching.
				for(int j=0;j<adPositions.length;j++){
					// Each fixed slot is compared with realPosition shifted by one per earlier
					// slot. With adPositions {3,8}, position 1 (realPosition 2) matches j=0
					// because 2+1+0=3, and position 5 (realPosition 6) matches j=1 because
					// 6+1+1=8. Only the first slot passes isEvenPage true.
					if(realPosition+1+j==adPositions[j]){
						bindDfpToListPosWithAdvanceCacheLoad(type,parentView,data,totalCount,adGap,j==0,realPosition);
						hasAd=true;
						break;
					}
				}
				// case2: if ad not shown in case 1 and position doesnt match with initial position,
				// check updated position based on calculation, and bind ad based on that position

				if(!hasAd){
					// After the fixed slots, ads repeat every adGap items. With adPositions {3,8}
					// and adGap 9, the index is 8-2=6, and the test needs realPosition >= 15 and
					// (realPosition-5)%9 == 1. So realPosition 15, 24, 33 and so on qualify.
					int lastAdUpdatedListIndex=adInitialPosition-adPositions.length;
					int lastAdUpdatedListPosition=realPosition-lastAdUpdatedListIndex+1;

					if((lastAdUpdatedListIndex+adGap)<=realPosition
							&& lastAdUpdatedListPosition%adGap-1==0){
						if(parentView!=null) {
							// Only this branch makes the container visible here; the fixed-slot
							// branch leaves visibility to the helper call.
							parentView.setVisibility(View.VISIBLE);
						}
						// Repeating ads are always bound with isEvenPage false, which gives them
						// the longer look-ahead in advanceCacheLoad.
						bindDfpToListPosWithAdvanceCacheLoad(type,parentView,data,totalCount,adGap,false,realPosition);
						return;
					}

				}
			}else{
				bindDfpToListPosWithAdvanceCacheLoad(type,parentView,data,totalCount,adGap, true, realPosition);
				return;
			}
		}
	}

	/**
	 * Binds the visible slot first, then the caching step, which may recursively bind later slots
	 * with a null parent.
	 */
	private void bindDfpToListPosWithAdvanceCacheLoad(int type,LinearLayout parentView,String data,int totalCount,int adGap,boolean isEvenPage,int position){
		bindAdToListPos(type,parentView, data, isEvenPage, position);
		advanceCacheLoad(type,parentView, data, totalCount, adGap, isEvenPage, position);
	}

	/**Bind upcoming ad positions in advance so ads are already cached before they scroll into view.
	 * this mechanism will avoide sudden load for ads.
	 *
	 * @param type context related type
	 * @param parentView
	 * @param data
	 * @param totalCount
	 * @param adGap
	 * @param isEvenPage
	 * @param position
	 */
	private void advanceCacheLoad(int type,LinearLayout parentView,String data,int totalCount,int adGap,boolean isEvenPage,int position){


		// Keeps the maximum, so binding an earlier position while scrolling back never lowers the
		// cached mark.
		if(!cachedPosition.containsKey(type) || cachedPosition.get(type)<position){
			cachedPosition.put(type, position);
		}

		// A null parentView marks a pre-cache call. Skipping here stops the recursive
		// bindListPositionAd calls from starting further batches.
		if(parentView!=null && isCachingRequiredToPos(position, type, adGap)){
			int startPos=cachedPosition.get(type)+1;
			// With adGap 9 at position 3, an even page caches up to 3+36=39, and an odd page up to
			// 3+27+18=48, both capped below totalCount. Each index is then passed to
			// bindListPositionAd as a 0-based position.
			int endPos=(isEvenPage?4*adGap:3*adGap)+(position+(isEvenPage?0:adGap*4/2));
			for(int i=startPos;i<=endPos && i<totalCount;i++){
				bindListPositionAd(type, null, data, i, totalCount);
			}
		}
	}

	private boolean isCachingRequiredToPos(int currentPos,int type,int adGap){

		// Caching is due once the current position is within 2*adGap of the highest cached
		// position. With 33 cached and adGap 9, it fires from position 15 onward.
		return cachedPosition.containsKey(type) &&  cachedPosition.get(type) -adGap*4/2<=currentPos;
	}

	/**bind ad for specified type to list position
	 *
	 * @param type context related type
	 * @param parentView
	 * @param data
	 * @param isEvenPage
	 * @param position
	 */

	private void bindAdToListPos(int type,LinearLayout parentView,String data,boolean isEvenPage,int position){

		// Only DFP binds list ads; with the other providers, list positions stay empty.
		if(BaseApplication.theInstance().isDFPAdSupported()) {
			bindDFPAdToListPosition(type,parentView,data,isEvenPage,position);
		} else if (BaseApplication.theInstance().isAerServAdSupported()) {

		} else if (BaseApplication.theInstance().isAdMobAdSupported()) {

		}
	}


	/**check if ad needs to be shown in a given fragment
	 *
	 * @param typeOf context related type
	 * @param adLayout base ad layout
	 */

	public void validateAdAreaInFragment(int typeOf,LinearLayout adLayout){
		// A null adLayout is left alone. Otherwise the active provider's helper decides from
		// typeOf whether the ad area is shown or collapsed with GONE.
		if (CoreApplication.theInstance().isDFPAdSupported() && adLayout!=null) {
			adLayout.setVisibility(BaseApplication.theInstance().getDFPHelper().requireDfpInFragment(typeOf)?View.VISIBLE:View.GONE);
		} else if (CoreApplication.theInstance().isAerServAdSupported() && adLayout!=null) {
			adLayout.setVisibility(BaseApplication.theInstance().getAerServHelper().requireAerServInFragment(typeOf)?View.VISIBLE:View.GONE);
		} else if (CoreApplication.theInstance().isAdMobAdSupported() && adLayout!=null) {
			adLayout.setVisibility(BaseApplication.theInstance().getAdMobHelper().requireAdMobInFragment(typeOf)?View.VISIBLE:View.GONE);
		}
	}

	public String getRemoteConfigUrlSuffix(){
		String remoteConfigUrlSuffix=null;
		// Only the DFP config supplies a suffix, so this returns null when DFP is not the
		// supported provider.
		if(BaseApplication.theInstance().isDFPAdSupported()){
			remoteConfigUrlSuffix=((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getRemoteConfigUrlSuffix();
		}else if(BaseApplication.theInstance().isAerServAdSupported()){

		}else if(BaseApplication.theInstance().isAdMobAdSupported()){

		}

		return remoteConfigUrlSuffix;
	}

}
