/*
 * Hosts the exhibitor feed list in a BaseActivity with the navigation menu. onCreate sets the
 * layout and adds an ExhibitorFeedFragment to its container, while onResume and onPause handle
 * analytics and ads.
 */
package com.symenix.android.events.activity.cuisine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.ExhibitorFeedFragment;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;

public class ExhibitorFeedActivity extends BaseActivity {				

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationMenu(R.layout.activity_exhibitor_feed);
		bindWidgets();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Record the visit to this feed screen with the analytics services
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			// Each resume counts one event and one screen view named Exhibitors, only when config
			// enables analytics.
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_EXHIBITORS);
			AnalyticsManager.Instance.trackAnalyticsScreenView("Exhibitors", this);
			AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Exhibitors", this);
		}

		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
			registerForAds(AdDestination.ExhibitorFeed, AdPosition.Bottom);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Guarded by the same config flag as the registration in onResume, so the release matches
		// the register done there.
		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
			unregisterFromAds();
		}
	}

	private void bindWidgets() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		ExhibitorFeedFragment exFeedFrag = new ExhibitorFeedFragment();
		// R.id.FragContainer must come from activity_exhibitor_feed, which is why bindWidgets runs
		// after the content view is set.
		trans.add(R.id.FragContainer, exFeedFrag);
		trans.commit();
	}
}
