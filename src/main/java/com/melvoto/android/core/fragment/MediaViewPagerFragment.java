package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.BaseFragment;
import com.melvoto.android.core.R;

import java.util.HashMap;

/**
 * Fragment for hosting the multimedia feed and Listen Live
 */

public class MediaViewPagerFragment extends BaseFragment
{
	private final String WATCH_TAB = "Watch";//Watch
	private final String LISTEN_TAB = "Listen";//Listen
	private ViewPager mMediaViewPager;
	private TabLayout mTabLayout;
	/**
	 * Maps pager position to the page the adapter has instantiated, and holds only positions whose
	 * pages are currently instantiated.
	 */
	private HashMap<Integer, MediaPagerHost> pagerFragments;
	private MediaPagerAdapter mMediaPageAdapter;
	private String[] mPagesArr;

	public MediaViewPagerFragment()
	{
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent, the root layout params are not taken from the container.
		return inflater.inflate(com.melvoto.android.core.R.layout.fragment_media_view_pager, null, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Analytics is gated on config flag 1010 and fires each time the activity is created.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
		{
			AnalyticsManager.Instance.trackAnalyticsScreenView(
				"Media ViewPager Fragment Tab", getActivity());
		}

		pagerFragments = new HashMap<>();

		// Tab count and order come from this array, and each entry is matched to "Watch" or
		// "Listen" ignoring case.
		mPagesArr = getResources().getStringArray(com.melvoto.android.core.R.array.media_tab_array);

		mTabLayout = getView().findViewById(com.melvoto.android.core.R.id.media_tab_layout);
		mMediaViewPager = getView().findViewById(com.melvoto.android.core.R.id.media_view_pager);

		mMediaPageAdapter = new MediaPagerAdapter(getChildFragmentManager());
		mMediaViewPager.setAdapter(mMediaPageAdapter);
		//if greater than one page, setup tabs
		if(mPagesArr.length > 1)
			mTabLayout.setupWithViewPager(mMediaViewPager);
		else//else, hide the tab bar
			mTabLayout.setVisibility(View.GONE);

		//add page change listener
		mMediaViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			// This looks up the page that the adapter stored for this position.
			@Override
			public void onPageSelected(int position)
			{
				//force an ad request
				pagerFragments.get(position).validateAd();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		//post a runnable to validate the ad of the first page
		new Handler().post(new Runnable()
		{
			// Being posted, this runs after the current layout pass, once the adapter may have
			// created the first page; the check covers the case where it does not exist.
			@Override
			public void run()
			{
				if(pagerFragments != null && pagerFragments.get(0) != null)
				{
					pagerFragments.get(0).validateAd();
				}
			}
		});

	}

	//**********************************************
	// Media Pager Adapter
	//**********************************************
	/**
	 * MediaPagerAdapter = Fragment adapter class
	 */
	public class MediaPagerAdapter extends FragmentStatePagerAdapter
	{
		public MediaPagerAdapter(FragmentManager fm){ super(fm); }

		@Override
		public CharSequence getPageTitle(int position) {
			return getPageName(position);
		}

		@Override
		public int getCount() {
			return mPagesArr.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Every page fragment is cast to MediaPagerHost, so each page type must implement it.
			Fragment fragment = getPageFragment(position);
			//add the page fragments to the fragment list,
			// so events can be passed on to them
			pagerFragments.put(position, (MediaPagerHost)fragment);
			return fragment;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position)
		{
			Object fragment = super.instantiateItem(container, position);
			pagerFragments.put(position, (MediaPagerHost)fragment);
			return fragment;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
		{
			pagerFragments.remove(position);
			super.destroyItem(container, position, object);
		}


		/**
		 * Gets the page name out of the string resources, so it can be translated correctly.
		 *
		 * @param position The position in the pager
		 * @return The name of the page if it exists in the string resources, and an empty string otherwise
		 */
		private String getPageName(int position) {
			int stringId = getTitleForPage(mPagesArr[position]);
			// Zero means the entry matched no known page, and the tab title is left empty.
			if (stringId == 0) {
				return "";
			}

			return getString(stringId);
		}
	}

	/**
	 * Get the title for the page
	 * @param page The name of the page
	 * @return The id of the string resource
	 */
	private int getTitleForPage(String page) {
		//Check if the page is some particular type of page, and return the correct title
		if(page.compareToIgnoreCase(WATCH_TAB) == 0) {
			// Matching ignores case, so "WATCH" and "watch" both map here.
			return com.melvoto.android.core.R.string.watch_tab_text;
		}
		else if(page.compareToIgnoreCase(LISTEN_TAB) == 0) {
			return com.melvoto.android.core.R.string.listen_tab_text;
		}
		//It wasn't one of the custom strings
		return 0;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		//Clear the ads, since we don't need them anymore
		for (MediaPagerHost page : pagerFragments.values())
		{
			// This walks every currently instantiated page, whatever its position.
			page.removeAd();
		}
	}

	/**
	 * get fragment for the page at the given position
	 * @param position
	 */
	private Fragment getPageFragment(int position)
	{
		return getFragmentForPage(mPagesArr[position]);
	}

	/**
	 * Get the fragment for the page
	 * @param page The name of the page
	 * @return The fragment associated with the page
	 */
	private Fragment getFragmentForPage(String page) {
		if(page.compareToIgnoreCase(WATCH_TAB) == 0) {
			return new MultimediaFeedFragment();
		}
		else if(page.compareToIgnoreCase(LISTEN_TAB) == 0) {
			return new MultipleListenLiveFragment();
		}

		// Names other than Watch and Listen produce no fragment.
		return null;
	}

	/**
	 * Default interface host fragments are required to implement
	 */
	public interface MediaPagerHost
	{
		void validateAd();
		void removeAd();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}
