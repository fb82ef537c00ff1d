/*
 * Shows a swipeable pager of feed pages, with tabs, whose names come from the feed_tab_array
 * string resource, and keeps an ad in a container owned by the host activity. onActivityCreated
 * reads the page names, builds FeedsPagerAdapter over the child fragment manager and links the
 * TabLayout to the pager. The adapter asks the outer fragment for each page's fragment and title
 * by matching the name against NEWS_TAB or SOCIAL_TAB, ignoring case. The ad container is emptied
 * in onStop and refilled in onResume.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symenix.android.base.fragment.BaseFragment;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.GlobalAdManager;

public class FeedTabsStripFragment extends BaseFragment{

    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private FeedsPagerAdapter mPagerAdapter;
    /**
     * Page names in display order; they are set before the adapter is created and the adapter
     * reads them for its count, titles and fragments.
     */
    private String[] mPagesArr;
    private LinearLayout adLayout;
    /**
     * Matched ignoring case, so a resource entry of "news" or "NEWS" also selects the news page.
     */
    private final String NEWS_TAB = "News";
    private final String SOCIAL_TAB = "Social";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_tab_strip, null, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPagesArr = getResources().getStringArray(R.array.feed_tab_array);
        if (getView() != null) {
            tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
            mViewPager = (ViewPager) getView().findViewById(R.id.pager);
            // Found in the activity's layout rather than in this fragment's view, so it can be
            // null when the host has no such container; onStop checks for that.
            adLayout = (LinearLayout) getActivity().findViewById(R.id.adActionBarParentLayout);

            // The child fragment manager keeps the page fragments nested under this fragment, so
            // they are removed along with it.
            mPagerAdapter = new FeedsPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            // With one page the strip would hold a single lone tab, so it is hidden and only the
            // pager shows.
            if (mPagesArr.length > 1) {
                tabLayout.setupWithViewPager(mViewPager);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            // Runs after the adapter is attached, so subclasses can rely on the pager being set
            // up.
            setUpDynamicFragment();
        }
    }

    /**
     * Return a string resource containing the title associated
     * with the fragment, or 0 if there is none
     */
    private int getTitleForPage(String title) {
        // Example: "Social" fails the first test, matches the second and yields
        // R.string.title_social_tab, while "Scores" yields 0.
        if ((title.compareToIgnoreCase(NEWS_TAB) == 0)) {
            return R.string.title_news_tab;
        } else if ((title.compareToIgnoreCase(SOCIAL_TAB) == 0)) {
            return R.string.title_social_tab;
        } else {
            return 0;
        }
    }

    /**
     * Returns a fragment based on fragmentName position
     */
    private Fragment getPageFragment(int position) {
        // The position stays within 0..length-1 because getCount reports mPagesArr.length.
        return getFragmentForPage(mPagesArr[position]);
    }

    /**
     * Return a fragment for the fragment name given
     */
    private Fragment getFragmentForPage(String fragmentName) {
        if (fragmentName.compareToIgnoreCase(NEWS_TAB) == 0) {
            // A new instance is built on each call; FragmentStatePagerAdapter calls getItem only
            // when it holds no fragment for that position.
            return new NewsFeedFragment();
        } else if (fragmentName.compareToIgnoreCase(SOCIAL_TAB) == 0) {
            return new SocialFeedFragment();
        } else {
            return null;
        }
    }

    /**
     * Hook for subclasses to set up dynamically configured fragments
     */
    protected void setUpDynamicFragment() {
    }

    public class FeedsPagerAdapter extends FragmentStatePagerAdapter {

        public FeedsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPageName(position);
        }

        @Override
        public int getCount() {
            return mPagesArr.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFrag = getPageFragment(position);
            return mFrag;
        }

        /**
         * To get the page title
         */
        private String getPageName(int position) {

            int titleId = getTitleForPage(mPagesArr[position]);
            // 0 marks a name with no known title, which becomes an empty tab label instead of a
            // resource lookup.
            if (titleId == 0) {
                return "";
            } else {
                return getString(titleId);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adLayout != null) {
            // Clears the ad views so onResume can bind a fresh ad into an empty container.
            adLayout.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalAdManager.INSTANCE.bindAd(16, getActivity(), adLayout, "home", null, null);
    }
}
