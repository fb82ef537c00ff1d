/*
 * Shows the venue list screen. It places a VenueListFragment in R.id.container, enables the
 * network ribbon, and reports a screen view each time it resumes.
 */
package com.symenix.android.venueinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.fragment.VenueListFragment;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;

/**
 * Activity containing the Venue Listing screen.
 */
public class VenueListingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set with the navigation menu only when validateUpNavigation returns false.
		if(!validateUpNavigation(R.layout.activity_venue_listing))
			setContentViewWithNavigationMenu(R.layout.activity_venue_listing);
		manageNetworkRibbon(true);
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, new VenueListFragment()).commit();
	}
    @Override
    protected void onResume() {
        super.onResume();
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
		    // When the activity title is empty, "Venues" is used, and both trackers receive the
		    // same name.
		    AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle())?"Venues": getActivityTitle(),VenueListingActivity.this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle())?"Venues": getActivityTitle(),VenueListingActivity.this);
        }
    }

    @Override
    protected View getNetworkRibbonView() {
        // The ribbon container must exist in activity_venue_listing, or this returns null.
        return findViewById(R.id.noNetworkContainerVenueList);
    }
}
