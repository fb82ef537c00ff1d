/*
 * Hosts a VenueSectionFragment, using the same layout, container and network ribbon as the venue
 * listing screen. When analytics is supported, it records a screen view on each resume, named
 * after the activity title.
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
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;

/**
 *  Activity containing the venue sections that appear above the list of venues
 */
public class VenueSectionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses activity_venue_listing, so R.id.container and the ribbon view come from that
        // layout.
        if(!validateUpNavigation(R.layout.activity_venue_listing))
            setContentViewWithNavigationMenu(R.layout.activity_venue_listing);
        manageNetworkRibbon(true);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new VenueSectionFragment()).commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
		    // "Venue Information (Info)" is used when the title is empty, so the event never has a
		    // blank name.
		    AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle())?"Venue Information (Info)": getActivityTitle(),VenueSectionActivity.this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle())?"Venue Information (Info)": getActivityTitle(),VenueSectionActivity.this);
        }
    }

    @Override
    protected View getNetworkRibbonView() {
        return findViewById(R.id.noNetworkContainerVenueList);
    }
}
