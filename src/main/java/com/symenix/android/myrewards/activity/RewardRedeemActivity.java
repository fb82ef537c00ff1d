/*
 * Shows the redeem screen for one reward. The reward comes either from a URI whose host is
 * redeemreward and whose first path segment holds the reward as JSON, or from the parcelable extra
 * parceldata. If no reward can be read, an error dialog finishes the activity on dismissal;
 * otherwise RewardRedeemFragment is added with this activity as its listener. The fragment reports
 * through onRewardRedeemed, which closes the screen on success and records the outcome for
 * analytics. Scanning takes two steps: a granted permission request 0 opens the scanner with
 * request 1, and its result is passed to the fragment's onCodeScanned.
 */
package com.symenix.android.myrewards.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.fragment.RewardRedeemFragment;
import com.symenix.android.qrscanner.activity.QRScannerActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardRedeemActivity extends BaseActivity
        implements RewardRedeemFragment.RedeemRewardListener {

    /**
     * Null until onCreate parses it, and stays null when neither source yields a reward.
     */
    Reward reward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithUp(R.layout.activity_reward_redeem);

        // Get intent parameter.
        Intent intent = getIntent();
        reward = null;

        try {
            IntentUri intentUri = new IntentUri(intent);

            // A URI launch never falls back to the extra: a different host or an empty first
            // segment leaves reward null and leads to the error dialog.
            if (intentUri != null && intentUri.toString() != null && intentUri.launchedByUri()) {
                if (intentUri.getHost() != null && intentUri.getHost().equalsIgnoreCase("redeemreward")) {
                    final List<String> segments = intentUri.getSegments();

                    if (segments != null && !segments.isEmpty() && !TextUtils.isEmpty(segments.get(0))) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Date fields in the JSON are read through JsonDateSerializer; malformed
                        // JSON throws, is caught below, and again leaves reward null.
                        gsonBuilder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));

                        Gson googleJson = gsonBuilder.create();
                        reward = googleJson.fromJson(segments.get(0), Reward.class);
                    }
                }
            } else {
                reward = intent.getParcelableExtra("parceldata");
            }
        } catch (Exception e) {
            Logger.e("Error getting reward parcelable from the activity intent.");
            Logger.logException(e);
        }

        // Manage visibility and hiding of the no network container ribbon.
        manageNetworkRibbon(true);

        if (reward == null) {
            ErrorDialog errorDlg = new ErrorDialog(
                    this, new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    RewardRedeemActivity.this.finish();
                }
            });

            errorDlg.setValues(
                    R.string.reward_info_load_error_title,
                    R.string.reward_info_load_error_msg);

            errorDlg.show();
        } else if (savedInstanceState == null) {

            RewardRedeemFragment fragment = new RewardRedeemFragment(this);
            // The fragment gets the same extras, including parceldata when the activity was
            // launched that way.
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainter, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_REWARDS_VIEW);
            AnalyticsManager.Instance.trackAnalyticsScreenView("My Rewards - Redeem", this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("My Rewards - Redeem", this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        // Capture up button press.
        if (item.getItemId() == android.R.id.home) {
            finish();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onRewardRedeemed(int appError, String errorMessage, Account account) {
        // appError 0 means success. finish does not return early, so the analytics below are still
        // recorded, and on failure the screen stays open.
        if (appError == 0) {
            finish();
        }

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            if (appError == 0) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_REWARDS_REWARD_REDEEM_SUCCESS);
            } else {
                Map<AnalyticsEventProperty, String> eventProperties = new HashMap<>();
                // The failure text is sent under the msg property of the fail event.
                eventProperties.put(AnalyticsEventProperty.msg, errorMessage);
                AnalyticsManager.Instance.recordEvent(
                        AnalyticsEvent.ACTION_MY_REWARDS_REWARD_REDEEM_FAIL, eventProperties);
            }
        }
    }

    private void onScanClicked() {
        // Only a reward with a positive id opens the scanner; other rewards ignore the request.
        if (reward.getRewardId() > 0) {

            Intent intent = new Intent(this, QRScannerActivity.class);
            // Request 1 is the code that onActivityResult matches to route the scanned text to the
            // fragment.
            startActivityForResult(intent, 1);
            // Fly in new activity.
            TransitionHelper.Instance.activitySlideRightToLeft(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A vendor code scanned for the reward (request 1) fills the redeem screen's code.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ((RewardRedeemFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainter))
                    .onCodeScanned(data.getStringExtra(QRScannerActivity.EXTRA_SCAN_RESULT));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request 0 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onScanClicked();
                }
                break;
            }
        }
    }

    @Override
    protected View getNetworkRibbonView() {
        // This is the ribbon view that manageNetworkRibbon(true) in onCreate acts on.
        return findViewById(R.id.noNetworkContainerRewardRedeem);
    }
}
