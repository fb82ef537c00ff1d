/*
 * Hosts the rewards tab strip fragment, whose pager holds the reward pages, and binds an ad into
 * the ad layout. Outside events are routed into the pager. A new intent reactivates the
 * appropriate page, back steps one page left until the first page, and a scanner result (request
 * 1) goes to each RewardsRedeemPromoFragment page. The scanner opens through onScanClicked, either
 * directly or after permission request 0 is granted. Ad registration is exposed to callers with
 * the position fixed at Bottom.
 */
package com.symenix.android.myrewards.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.fragment.RewardsRedeemPromoFragment;
import com.symenix.android.myrewards.fragment.RewardsTabStripFragment;
import com.symenix.android.qrscanner.activity.QRScannerActivity;
import com.melvoto.android.core.bll.GlobalAdManager;

public class RewardsTabStripActivity extends BaseActivity {

    private RewardsTabStripFragment rewardsTabStripFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Add support for the indeterminate progress bar (Must be requested BEFORE super).
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // When validateUpNavigation returns false, the layout is set with the navigation menu
        // instead.
        if (!validateUpNavigation(R.layout.activity_rewards_tab_strip)) {
            setContentViewWithNavigationMenu(R.layout.activity_rewards_tab_strip);
        }

        // Load the tab strip fragment.
        if (savedInstanceState == null) {
            rewardsTabStripFragment = new RewardsTabStripFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragContainer, rewardsTabStripFragment).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up to keep the field pointing at the live instance.
            rewardsTabStripFragment = (RewardsTabStripFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragContainer);
        }

        manageNetworkRibbon(true);
        GlobalAdManager.INSTANCE.bindAd(4, this,
                (LinearLayout) findViewById(R.id.adParentLayout), null, null, null);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // If there is a fragment attached to the activity, "activate" the
        // appropriate page.
        if (rewardsTabStripFragment != null) {
            rewardsTabStripFragment.activateAppropriatePage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code scanned for the Enter Code page (request 1) is redeemed as a typed one is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Every RewardsRedeemPromoFragment among the pager's child fragments receives the
            // code; if none is attached, the result is dropped.
            for (Fragment page : rewardsTabStripFragment.getChildFragmentManager().getFragments()) {
                if (page instanceof RewardsRedeemPromoFragment) {
                    ((RewardsRedeemPromoFragment) page).onCodeScanned(data.getStringExtra(QRScannerActivity.EXTRA_SCAN_RESULT));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page back leaves as usual; otherwise it moves one page left, e.g. from page
        // 2 to page 1.
        if (rewardsTabStripFragment.getpagerCurrentPosition() == 0) {
            super.onBackPressed();
        } else {
            rewardsTabStripFragment.setPagerCurrentPosition(rewardsTabStripFragment.getpagerCurrentPosition() - 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Permission request 0, when granted, opens the scanner with request code 1.
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onScanClicked();
                }
                break;
            }
        }
    }

    public void registersForAds(AdDestination currentItem) {
        registerForAds(currentItem, AdPosition.Bottom);
    }

    public void unregistersForAds() {
        unregisterFromAds();
    }

    public void onScanClicked() {
        // No check runs before opening the scanner; request 1 is the code onActivityResult
        // matches.
        Intent intent = new Intent(this, QRScannerActivity.class);
        startActivityForResult(intent, 1);
        // Fly in new activity.
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    @Override
    protected View getNetworkRibbonView() {
        return findViewById(R.id.noNetworkContainerReward);
    }
}
