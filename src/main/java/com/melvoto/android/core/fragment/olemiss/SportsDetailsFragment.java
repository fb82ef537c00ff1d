/*
 * Shows one sports category as a tabbed pager. The category arrives as a serialized "data"
 * argument, and its JSON becomes sub-category entries, one pager page each. The nested adapter
 * builds each page by trying a news feed, then an API-backed screen chosen by the entry's string
 * id, then a web view of its content URL, and finally a plain feed, logging screen views along the
 * way. The header ad and sponsor logo are rebound on resume, after the tab layout pass and on each
 * page change, using the pager's current index and the map of built pages. onActivityCreated must
 * run first, because it creates the pager, map and array those calls read.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.WidgetHelper;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.config.fragment.SportDetailConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.fragment.SportScheduleFragment;
import com.melvoto.android.core.fragment.WebViewFragment;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;

import java.util.HashMap;

public class SportsDetailsFragment extends BaseFragment {

    public static final String TAG = SportsDetailsFragment.class.getName();

    /**
     * Preference keys in the "Settings" group; the category's id and code are stored under them
     * only when the category carries JSON.
     */
    public static final String PREF_SELECTED_CATEGORY_IDS = "pref_selected_category_ids";
    public static final String PREF_SELECTED_CATEGORY_CODE = "pref_selected_category_code";
    private Categories mCategory;
    private ViewPager mPager;
    private SubCategories mSelectedSubCategory;
    /**
     * Parsed from the category JSON; index i is pager page i and the adapter's count is its
     * length.
     */
    private SubCategories[] mSubCategoryArray;
    private TabLayout mTabLayout;
    private SportDetailConfig mConfig;


    private RelativeLayout mParentFragment;
    /**
     * Maps a pager position to the first fragment built for it; later rebuilds of the same
     * position never replace that entry. It is only read as a membership check.
     */
    private HashMap<Integer, Fragment> pagerFragments;

    /**
     * Lives in the activity's layout, not this fragment's view, so it is looked up through the
     * activity.
     */
    private LinearLayout adLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports_details, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalAdManager.INSTANCE.clearCache();

        adLayout = (LinearLayout) getActivity().findViewById(R.id.adActionBarParentLayout);
        // The loaded config may be null, and bindHeaderSponserLogo then binds no ad and shows no
        // logo.
        mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(), R.raw.sport_detail_config, SportDetailConfig.class);

        pagerFragments = new HashMap<>();

        mPager = (ViewPager) getView().findViewById(R.id.viewPagerSportsDetails);
        mTabLayout = (TabLayout) getView().findViewById(R.id.tabLayoutSportsDetails);

        mParentFragment = (RelativeLayout) getView().findViewById(R.id.sportsDetailContainer);
        // When the argument lacks a category, no tabs or adapter are set up and mSubCategoryArray
        // stays null; bindHeaderSponserLogo checks mCategory before it reads the array.
        mCategory = (Categories) getArguments().getSerializable("data");
        if (mCategory != null) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showNetworkRibbonIfRequired();
            }
            // The sub-category list stays empty and the stored selection is left unset unless the
            // category carries JSON.
            mSubCategoryArray = new SubCategories[0];
            if (!TextUtils.isEmpty(mCategory.getJson())) {
                // The array's order becomes the tab order.
                mSubCategoryArray = new Gson().fromJson(mCategory.getJson(), SubCategories[].class);

                PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                        PREF_SELECTED_CATEGORY_IDS, String.valueOf(mCategory.getCategoryId()));
                PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                        PREF_SELECTED_CATEGORY_CODE, mCategory.getCategoryCode());
            }
            // Must follow the parse, since the adapter's count and titles read mSubCategoryArray.
            setUpTabs();

            enableHomeUpIcon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity && mCategory != null) {
            ((MainActivity) getActivity()).setPageTitle(mCategory.getDisplayTitle());
        }
        bindHeaderSponserLogo();
        enableHomeUpIcon();
    }

    private void enableHomeUpIcon() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Binds the header ad for the current tab and shows the sponsor logo if one is configured.
     */

    protected void bindHeaderSponserLogo() {
        if(mConfig != null) {
            // An ad is bound only when the current index is inside the array and getItem has
            // already built that page. With 3 entries and current item 2, page 2 must be in
            // pagerFragments; otherwise the ad container is cleared.
            if (pagerFragments != null && mCategory != null && mSubCategoryArray.length > mPager.getCurrentItem() && pagerFragments.containsKey(mPager.getCurrentItem())) {
                // The sub-category id goes in lower-cased, so "SCHEDULE" is passed as "schedule",
                // and a blank id is passed as "".
                GlobalAdManager.INSTANCE.bindAd(17,
                        getActivity(),
                        adLayout,
                        mCategory.getStringId(),
                        TextUtils.isEmpty(mSubCategoryArray[mPager.getCurrentItem()].getStringId()) ? "" : mSubCategoryArray[mPager.getCurrentItem()].getStringId().toLowerCase(),
                        null);
            } else {
                adLayout.removeAllViews();
            }

            // Each run installs a new key listener, which takes the place of the one the container
            // held before.
            if(!TextUtils.isEmpty(mConfig.getHomeLogoImageResourceId())){
                initKeyDownListener();
                showSponserLogo(true);
            }
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        if (adLayout != null) {
            adLayout.removeAllViews();
        }

        // Undoes enableHomeUpIcon; like it, this casts the activity to MainActivity without a type
        // check.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void showSponserLogo(boolean isShow) {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                if (isShow) {
                    activity.getSupportActionBar().setDisplayUseLogoEnabled(true);
                    // The config holds a resource name, which WidgetHelper resolves to a drawable
                    // id for the action bar logo.
                    activity.getSupportActionBar().setLogo(WidgetHelper.getResourceIdentifierFromStr(getActivity(), mConfig.getHomeLogoImageResourceId()));
                } else {
                    activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
                }
            }
        }
    }

    private void initKeyDownListener(){
        // The container must be focusable and focused, or it receives no key events and the
        // back-release handling never fires.
        mParentFragment.setFocusableInTouchMode(true);
        mParentFragment.requestFocus();
        mParentFragment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // disable logo when back is released
                    showSponserLogo(false);
                }
                // Returning false leaves the back event unconsumed, so normal back navigation
                // still happens after the logo is hidden.
                return false;
            }
        });
    }

    private void setUpTabs() {
        ViewPagerSportsDetailAdapter mPagerAdapter = new ViewPagerSportsDetailAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current page alive.
        mPager.setOffscreenPageLimit(1);
        // Builds the tabs from the adapter's page titles.
        mTabLayout.setupWithViewPager(mPager);


        if (mSubCategoryArray.length > 1) {
            // only show tabs when the category has multiple sub-categories
            mTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the tab strip has been measured. When it is narrower than the
                    // screen, fixed mode is used and the strip is stretched to full width;
                    // otherwise the tabs scroll.
                    if (mTabLayout.getWidth() < CoreApplication.getInstance().getScreenWidth()) {
                        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

                        ViewGroup.LayoutParams mParams = mTabLayout.getLayoutParams();
                        mParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        mTabLayout.setLayoutParams(mParams);
                    } else {
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                    // Runs again after layout, because the call from onResume may have found the
                    // current page not yet built and cleared the ad.
                    bindHeaderSponserLogo();
                }
            });

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change rebinds the ad for the newly selected index.
                    bindHeaderSponserLogo();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // With zero or one sub-category the tabs are hidden and no page listener is added, so
            // the ad is bound only from onResume.
            mTabLayout.setVisibility(View.GONE);
        }
    }

    class ViewPagerSportsDetailAdapter extends FragmentStatePagerAdapter {
        public ViewPagerSportsDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A blank display title falls back to the News string.
            return TextUtils.isEmpty(mSubCategoryArray[position].getDisplayTitle()) ? getString(R.string.News) :
                    mSubCategoryArray[position].getDisplayTitle();
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment fragment = getPageFragment(position);

            // FragmentStatePagerAdapter calls getItem whenever a page needs a new instance, but
            // only the first fragment for a position is recorded.
            if (!pagerFragments.containsKey(position)) {
                pagerFragments.put(position, fragment);
            }

            return fragment;
        }

        private Fragment getPageFragment(int position) {

            // Records the entry of the page most recently built, which with an offscreen limit of
            // 1 can be a neighbour of the visible page.
            mSelectedSubCategory = mSubCategoryArray[position];

            return getPagerFragment(mSelectedSubCategory);
        }

        @Override
        public int getCount() {
            return mSubCategoryArray.length;
        }


        private Fragment getPagerFragment(SubCategories mSelectedSubCategory) {

            String playerStats = mSelectedSubCategory.getPlayerStats();
            String url = mSelectedSubCategory.getContentValue();
            String stringId = mSelectedSubCategory.getStringId();
            int isApi = mSelectedSubCategory.getIsApi();

            Fragment fragment = null;

            // A NEWS id is matched case-insensitively and always gets the feed, ahead of the API
            // and URL checks.
            if ("NEWS".equalsIgnoreCase(stringId)) {
                fragment = getSportsFeedFragment(mSelectedSubCategory);

                AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - News",
                        getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - News",
                        getActivity());
            }

            // The screen view for the six known ids is logged even when getFragmentFromApiType
            // returns null. For example, id "STATS" with isApi 0 and a non-empty URL logs "-
            // Stats", then also "- Web", and the page becomes a web view.
            if (fragment == null && !TextUtils.isEmpty(stringId)) {
                fragment = getFragmentFromApiType(stringId, isApi, url, playerStats);
                if (stringId.equalsIgnoreCase("SCHEDULE")) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Schedule",
                            getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Schedule",
                            getActivity());
                } else if (stringId.equalsIgnoreCase("STANDINGS")) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Standings",
                            getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Standings",
                            getActivity());
                } else if (stringId.equalsIgnoreCase("STATS")) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Stats",
                            getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Stats",
                            getActivity());
                } else if (stringId.equalsIgnoreCase("ROSTER")) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Roster",
                            getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Roster",
                            getActivity());
                } else if (stringId.equalsIgnoreCase("TEAM")) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Team",
                            getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Team",
                            getActivity());
                } else if (stringId.equalsIgnoreCase("SOCIAL")) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Social",
                            getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Social",
                            getActivity());
                }
            }

            // Reached only when no fragment has been chosen yet, and only for a non-empty content
            // URL.
            if (fragment == null && !TextUtils.isEmpty(url)) {
                fragment = getFragmentFromUrl(url);

                AnalyticsManager.Instance.trackAnalyticsScreenView(mSelectedSubCategory.getDisplayTitle() + " - Web",
                        getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(mSelectedSubCategory.getDisplayTitle() + " - Web",
                        getActivity());
            }

            // This last fallback logs no screen view.
            if (fragment == null) {
                // fall back to the news feed
                fragment = getSportsFeedFragment(mSelectedSubCategory);
            }

            return fragment;
        }

        private Fragment getSportsFeedFragment(SubCategories mSelectedSubCategory) {
            // Each feed page is a new instance configured only with the entry's feed name.
            Fragment fragment = new OlemissFeedFragment();
            ((OlemissFeedFragment) fragment).setFeedName(mSelectedSubCategory.getFeedName());

            return fragment;
        }

        private Fragment getFragmentFromApiType(String stringId, int isApi, String url, String playerUrl) {
            Fragment fragment = null;

            // Any isApi value other than 1, or an unlisted id, returns null so the caller falls
            // through to the URL route. The content URL feeds SCHEDULE, STANDINGS and STATS, and
            // STATS also gets the player-stats value; ROSTER, TEAM and SOCIAL get no URL.
            if (!TextUtils.isEmpty(stringId) && isApi == 1) {
                if (stringId.equalsIgnoreCase("SCHEDULE")) {
                    fragment = new SportScheduleFragment();
                    ((SportScheduleFragment) fragment).setEndpointUrl(url);
                    ((SportScheduleFragment) fragment).hideDateFilterTab(true);
                } else if (stringId.equalsIgnoreCase("STANDINGS")) {
                    fragment = new StandingsFragment();
                    ((StandingsFragment) fragment).setEndpointUrl(url);
                } else if (stringId.equalsIgnoreCase("STATS")) {
                    fragment = new SportsStatsFragment();
                    ((SportsStatsFragment) fragment).setStatsUrl(url);
                    ((SportsStatsFragment) fragment).setPlayerUrl(playerUrl);
                } else if (stringId.equalsIgnoreCase("ROSTER")) {
                    fragment = new TeamInfoRosterFragment();
                } else if (stringId.equalsIgnoreCase("TEAM")) {
                    fragment = new RebelSpiritFragment();
                } else if (stringId.equalsIgnoreCase("SOCIAL")) {
                    fragment = new SocialFeedFragment();
                }
            }

            return fragment;
        }

        private Fragment getFragmentFromUrl(String url) {
            WebViewFragment webFragment = new WebViewFragment();
            webFragment.setUrl(url);
            // Web pages in this pager open with their progress indicator hidden.
            webFragment.setShouldHideProgress(true);

            return webFragment;
        }

    }

}
