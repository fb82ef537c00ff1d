/*
 * Shows the rewards screens as swipeable pages in a ViewPager with a TabLayout strip, and takes
 * the page list and its order from the my_rewards_pages string array. Each entry of that array is
 * matched case-insensitively against four page keys. Parallel lookup methods turn a key into a
 * fragment, a tab title, an ad destination and an analytics event. onActivityCreated must run
 * before any position-based helper, since it loads mPagesArr and builds the pager, and a launch
 * URI can then preselect a page. Page changes re-register ads and log screen views when config
 * enables them, settling the pager hides the keyboard, and a successful promo redeem rebuilds the
 * pages and returns to the Rewards tab.
 */
package com.symenix.android.myrewards.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.activity.RewardsTabStripActivity;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.fragment.WebViewFragment;
import com.melvoto.android.core.sal.rewards.Account;

/**
 * This fragment shows the reward pages in a view pager
 * covered by a tab strip.  From these tabs, you can swipe between the {@link RewardsFragment}, the {@link RewardsRedeemPromoFragment},
 * the {@link RewardHistoryFragment} and a {@link WebViewFragment}.
 */
public class RewardsTabStripFragment
        extends BaseFragment
        implements RewardsRedeemPromoFragment.RedeemPromoListener {

    public static final String TAG = RewardsTabStripFragment.class.getSimpleName();

    private Activity mActivity;
    /**
     * Re-read from resources on each page selection and indexed by pager position, so entry i is
     * the screen name logged for page i.
     */
    private String[] mAnayticsArray;    // Contains Ga analytics strings

    /**
     * These page keys are compared case-insensitively with entries of mPagesArr, and their
     * lower-case forms are matched as URI segments in activateAppropriatePage.
     */
    private final String REWARDS_PAGE 		        = "Rewards";
    private final String ENTER_CODE_PAGE	        = "EnterCode";
    private final String HISTORY_PAGE 				= "History";
    private final String WEB_VIEW_PAGE		        = "WebView";

    /**
     * The pager widget, which handles animation and allows swiping horizontally between the pages.
     */
    private ViewPager mPager;
    private TabLayout mTabStrip;
    private PagerAdapter mPagerAdapter;

    /**
     * Page keys in tab order, loaded in onActivityCreated. Its length is the page count, and every
     * position-based helper indexes into it, so none may run before it is set.
     */
    private String[] mPagesArr;

    public RewardsTabStripFragment() {
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards_tab_strip,
                container, false);

        // Opts in to the onCreateOptionsMenu and onOptionsItemSelected callbacks used for the
        // rewards info item.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        mPagesArr = getResources().getStringArray(
                R.array.my_rewards_pages);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) getView().findViewById(R.id.pager);
        // The child fragment manager makes the page fragments owned by this fragment rather than
        // by the activity.
        mPagerAdapter = new ScreenSlidePagerAdapter(this.getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mTabStrip = (TabLayout) getView().findViewById(R.id.tabLayout);
        // The tabs are filled from the adapter's getPageTitle, so the adapter has to be attached
        // before this call.
        mTabStrip.setupWithViewPager(mPager);

        mPager.addOnPageChangeListener(getPageChangeListener());

        // Runs after the adapter is attached, so setCurrentItem has pages to choose from.
        activateAppropriatePage();
        // Keeps up to three pages on each side of the current one alive. With four configured
        // pages, none is destroyed when tabs are switched.
        mPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers ads for the current page on every resume, because onPause unregisters them.
        // For the WebView page the destination passed is null.
        if(mActivity!= null &&  mActivity instanceof RewardsTabStripActivity) {
            ((RewardsTabStripActivity) mActivity).registersForAds(getPageAdDestination(mPager.getCurrentItem()));
        }

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
            AnalyticsManager.Instance.trackAnalyticsScreenView("Rewards tab Fragment", getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mActivity!= null ) {
            if(mActivity instanceof RewardsTabStripActivity) {
                ((RewardsTabStripActivity) getActivity()).unregistersForAds();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only the rewards menu is
        // shown.
        menu.clear();

        if (mActivity != null) {
            // Inflate our menu from the resources by using the menu inflater.
            mActivity.getMenuInflater().inflate(R.menu.menu_rewards, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rewards_info) {

            Intent activityIntent = new Intent(Intent.ACTION_VIEW);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds a URI of the form <AppScheme>://browser?url_resource_id=<resource string>.
            // The ACTION_VIEW intent is resolved by whichever activity handles the app's scheme.
            activityIntent.setData(Uri.parse(String.format("%s://browser?url_resource_id=%s", Config.Instance.getConfigStrVal(ConfigValue.AppScheme), this.getString(R.string.reward_info_url_resource_id))));
            activityIntent.putExtra("TITLE", this.getString(R.string.rewards_info));
            activityIntent.putExtra("data", "WebViewBrowser_Close");

            startActivity(activityIntent);

            // To track Analytics data for each screen
            AnalyticsManager.Instance.trackAnalyticsScreenView("My Rewards - Information", getActivity());

            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("My Rewards - Information", getActivity());

            // overridePendingTransition has to follow startActivity to animate that launch.
            if (mActivity != null) {
                // Present the activity with a nice animation to our user.
                mActivity.overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
            }
        }
        // Returns true for every item, so any menu click reaching this fragment is reported as
        // handled.
        return true;
    }

    /**
     * Valid only after onActivityCreated has assigned mPager.
     */
    public int getpagerCurrentPosition(){
        return mPager.getCurrentItem();
    }

    public void setPagerCurrentPosition(int position){
        mPager.setCurrentItem(position);
    }

    /**
     * Only a URI launch changes the page. Segments are tested in the fixed order rewards,
     * entercode, history, webview, so a URI containing both a rewards and a history segment
     * selects Rewards.
     */
    public void activateAppropriatePage(){
        IntentUri currIntentUri = getIntentUri();
        if (currIntentUri != null) {
            // If the activity was launched by a URI, select the page named by its segments.
            if (currIntentUri.launchedByUri()) {

                String rewardSection = null;

                if (currIntentUri.containsSegment(REWARDS_PAGE.toLowerCase())) {
                    rewardSection =  REWARDS_PAGE;
                } else if (currIntentUri.containsSegment(ENTER_CODE_PAGE.toLowerCase())) {
                    rewardSection =  ENTER_CODE_PAGE;
                } else if (currIntentUri.containsSegment(HISTORY_PAGE.toLowerCase())) {
                    rewardSection =  HISTORY_PAGE;
                } else if (currIntentUri.containsSegment(WEB_VIEW_PAGE.toLowerCase())) {
                    rewardSection =  WEB_VIEW_PAGE;
                }

                if (rewardSection != null) {
                    // getPagePosition falls back to 0, so a recognised segment whose page is not
                    // in mPagesArr opens the first tab.
                    mPager.setCurrentItem(getPagePosition(rewardSection));
                }
            }
        }
    }

    /**
     * Yields an empty title when the key matches none of the four pages, since getTitleForPage
     * returns 0 for unknown keys.
     */
    private String getPageName(int position) {
        int strId = getTitleForPage(mPagesArr[position]);
        return  strId == 0? "" : this.getString(strId);
    }

    /**
     * A simple pager adapter that represents the configured reward pages, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPageName(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Bind ad at the Activity level
            GlobalAdManager.INSTANCE.bindAd(13, RewardsTabStripFragment.this.getActivity(), (LinearLayout) RewardsTabStripFragment.this.getView().findViewById(R.id.adParentLayout), null, null, null);

            // Null when the key at this position is not one of the four known pages.
            return getPageFragment(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }
    }

    private Fragment getPageFragment(int pageArrPosition) {
        return getFragmentForPage(mPagesArr[pageArrPosition]);
    }

    private int getPageCount() {
        return mPagesArr.length;
    }

    /**
     * Case-insensitive linear search in which the first match wins. For example, with pages
     * {Rewards, EnterCode, History}, "history" gives 2 and "WebView" falls through to 0.
     */
    private int getPagePosition(String pageName) {
        for (int position = 0; position < mPagesArr.length; position++) {
            if (mPagesArr[position].compareToIgnoreCase(pageName) == 0) {
                return position;
            }
        }

        return 0;
    }

    /**
     * Only the Rewards, EnterCode and History keys map to MyRewards. WebView and unknown keys give
     * null, which callers pass straight to registersForAds.
     */
    private AdDestination getPageAdDestination(int position){
        return getAdDestinationForPage(mPagesArr[position]);
    }

    private AnalyticsEvent getPageAnalyticsEvent(int position){
        return getAnalyticsEventForPage(mPagesArr[position]);
    }
    /**
     * Get page fragment by passing page name
     *
     * @param pageName
     * @return Fragment
     */
    private Fragment getFragmentForPage(String pageName) {
        // Creates a new instance on each call. The promo page gets this fragment as its
        // RedeemPromoListener, so redeem results come back through onPromoRedeemed.
        Fragment fragment = null;

        if (pageName.compareToIgnoreCase(REWARDS_PAGE) == 0)
            fragment = new RewardsFragment();
        else if (pageName.compareToIgnoreCase(RewardsTabStripFragment.this.ENTER_CODE_PAGE) == 0)
            fragment = new RewardsRedeemPromoFragment(RewardsTabStripFragment.this);
        else if (pageName.compareToIgnoreCase(HISTORY_PAGE) == 0)
            fragment = new RewardHistoryFragment();
        else if (pageName.compareToIgnoreCase(WEB_VIEW_PAGE) == 0) {
            fragment = new WebViewFragment();

            // The web page receives a URL only when this string resource is non-empty; otherwise
            // the WebViewFragment is returned without one.
            String termsUrl = getResources().getString(R.string.my_rewards_web_view_url);

            if (!TextUtils.isEmpty(termsUrl))
            {
                ((WebViewFragment) fragment).setUrl(termsUrl);
                ((WebViewFragment) fragment).forkOnUrlOverride();
            }
        }

        return fragment;
    }

    private int getTitleForPage(String pageName) {
        // 0 marks an unknown key, and getPageName turns it into an empty title.
        int resPageId = 0;
        if (pageName.compareToIgnoreCase(REWARDS_PAGE) == 0)
            resPageId = R.string.title_fragment_rewards;
        else if (pageName.compareToIgnoreCase(ENTER_CODE_PAGE) == 0)
            resPageId = R.string.title_fragment_rewards_redeem_promo;
        else if (pageName.compareToIgnoreCase(HISTORY_PAGE) == 0)
            resPageId = R.string.title_fragment_rewards_history;
        else if (pageName.compareToIgnoreCase(WEB_VIEW_PAGE) == 0)
            resPageId = R.string.title_my_rewards_web_view;

        return resPageId;
    }

    private AdDestination getAdDestinationForPage(String pageName) {
        if (pageName.compareToIgnoreCase(REWARDS_PAGE) == 0)
            return AdDestination.MyRewards;
        else if (pageName.compareToIgnoreCase(ENTER_CODE_PAGE) == 0)
            return AdDestination.MyRewards;
        else if (pageName.compareToIgnoreCase(HISTORY_PAGE) == 0)
            return AdDestination.MyRewards;

        return null;
    }

    private AnalyticsEvent getAnalyticsEventForPage(String pageName) {
        if (pageName.compareToIgnoreCase(REWARDS_PAGE) == 0)
            return AnalyticsEvent.VIEW_REWARDS_ALL;
        else if (pageName.compareToIgnoreCase(ENTER_CODE_PAGE) == 0)
            return AnalyticsEvent.VIEW_REWARDS_CODE_PAGE;
        else if (pageName.compareToIgnoreCase(HISTORY_PAGE) == 0)
            return AnalyticsEvent.VIEW_REWARDS_REDEEMED;
        else if (pageName.compareToIgnoreCase(WEB_VIEW_PAGE) == 0)
            return AnalyticsEvent.VIEW_REWARDS_WEB_VIEW;

        // A null result means onPageSelected records no event for that page.
        return null;
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            // Fires on every transition to IDLE, not only after a page change, and hides the
            // keyboard using the pager's window token.
            public void onPageScrollStateChanged(int newState) {
                // Hide the soft keyboard once the pager has settled
                if (newState == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(mPager.
                            getWindowToken(), 0);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Ads and analytics are gated separately by the NativeAdsSupported and
            // AnalyticsSupported config flags, so either can run without the other.
            public void onPageSelected(int position) {
                //if ads required for any section then re-register
                if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
                    if (mActivity != null && mActivity instanceof RewardsTabStripActivity) {
                        ((RewardsTabStripActivity) mActivity).registersForAds(getPageAdDestination(position));
                    }
                }

                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {

                    // Get String Array for Ga analytics
                    mAnayticsArray = getResources().getStringArray(
                            R.array.reward_screen_ga_screen_view);

                    // The screen name is picked by position; for example, selecting position 2
                    // logs the third entry of reward_screen_ga_screen_view.
                    if (mAnayticsArray != null && mAnayticsArray.length > 0)
                        AnalyticsManager.Instance.trackAnalyticsScreenView(mAnayticsArray[position], getActivity());

                    // The event comes from the page key rather than the position, so it follows
                    // mPagesArr even if the screen-name array is ordered differently.
                    AnalyticsEvent pageEvent = getPageAnalyticsEvent(position);
                    if (pageEvent != null) {
                        AnalyticsManager.Instance.recordEvent(pageEvent);
                    }
                }
            }
        };
    }

    @Override
    public void onPromoRedeemed(int errorCode, String errorMessage, Account custData) {
        // Zero counts as success, and any other code leaves the pager unchanged.
        if (errorCode == 0) {
            // Refresh the pages after a successful redeem
            PagerAdapter pageAdapter = mPager.getAdapter();

            if  (pageAdapter != null) {
                // Detaching and re-attaching the same adapter makes the pager rebuild its pages.
                // The tab strip is then bound again so its tabs are filled from the adapter.
                mPager.setAdapter(null);
                mPager.setAdapter(pageAdapter);
                mTabStrip.setupWithViewPager(mPager);
            }
            // Returns to the Rewards tab, or to position 0 when Rewards is not configured.
            mPager.setCurrentItem(getPagePosition(REWARDS_PAGE));
        }
    }
}
