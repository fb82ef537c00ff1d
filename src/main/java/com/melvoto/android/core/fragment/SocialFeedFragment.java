/*
 * Social-feed variant of DoverNewsFeedFragment. It supplies the SocialFeedManager singleton, its
 * loader id, ad screen 22, AdDestination.SocialFeed and the title for content-block targets. It
 * records a "Social Feed" screen view when created, if analytics are enabled.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.SocialFeedManager;

public class SocialFeedFragment extends DoverNewsFeedFragment {

	public SocialFeedFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded once per instance, at creation, not on each resume.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance.trackAnalyticsScreenView("Social Feed", getActivity());
		}
	}

	@Override
	protected int getAdScreen() {
		return 22;
	}

	@Override
	public SocialFeedManager getFeedManager() {
		return SocialFeedManager.getInstance();
	}

	@Override
	public int getLoaderId() {
		return StatsBaseFragment.LoaderID.SocialFeed.getValue();
	}

	@Override
	public AdDestination getAdDestination() {
		return AdDestination.SocialFeed;
	}

	/**
	 * Returns null when the string resource is empty, and "" when the fragment is not attached,
	 * where getString cannot be called.
	 */
	@Override
	protected String getContentBlockTargetTitle() {
		String title;
		if (isAdded()) {
			title = getString(R.string.SocialContentBlockTargetActivityTitle);
			if (TextUtils.isEmpty(title)) {
				title = null;
			}
		} else {
			title = "";
		}
		return title;
	}
}
