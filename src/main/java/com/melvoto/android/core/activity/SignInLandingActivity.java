/*
 * Picks, at creation, one of three sign-in screens and places it as a fragment in the container of
 * the same activity_sign_in_landing layout. When the IsNonCBSApp config flag is set and the
 * require_login_flow resource is false, the second landing fragment is shown. Otherwise the
 * extra-login-type intent extra chooses between the guest flow and the default landing. The guest
 * flow first re-arms the run-once prompts the user has not yet accepted, then shows the
 * get-started fragment. Back presses end the activity through finishActivityWithTransition, and so
 * does the landing toolbar's cancel icon.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.GetStartedFragment;
import com.melvoto.android.core.fragment.SignInLandingFragment;
import com.melvoto.android.core.fragment.SignInLandingFragment2;

public class SignInLandingActivity extends BaseActivity {

    /**
     * Set only in setContent; true when the extra-login-type extra equals the guest_login string,
     * ignoring case.
     */
    private boolean typeGuestLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent();
    }

    protected void setContent() {
        //Set content view based on the type of login flow required for the specific client.
        if (Config.Instance.getConfigBoolVal(ConfigValue.IsNonCBSApp) && !getResources().getBoolean(R.bool.require_login_flow)) {
            setContentViewWithoutToolbar(R.layout.activity_sign_in_landing);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignInLandingFragment2()).commit();
        } else {

            // Each step of the && chain guards the next, so a missing intent, bundle or key, or an
            // empty value, gives false instead of dereferencing null.
            typeGuestLogin = (getIntent() != null &&
                    getIntent().getExtras() != null &&
                    getIntent().hasExtra("extra-login-type") &&
                    !TextUtils.isEmpty(getIntent().getExtras().getString("extra-login-type")) &&
                    getIntent().getExtras().getString("extra-login-type")
                            .equalsIgnoreCase(getString(R.string.guest_login)));
            if (typeGuestLogin) {
                resetLoginFlowIfRequired();
                setGuestLoginInterface();
            } else {
                setLandingInterface();
            }
        }
    }

    /**
     * Utility method that resets the run once flow such that the alerts for enabling
     * geolocations and notifications appear once to the users who have not enabled any one of these during
     * the onboarding process even though they have now chosen the guest login flow.
     */
    private void resetLoginFlowIfRequired() {
        // Only a prompt whose permission is still off is reset, so a user who already enabled push
        // keeps the notification prompt marked as run.
        if (!CoreApplication.getInstance().getPushNotificationHelper().getUserPushPreference()) {
            RunOnce.NotificationsPrompt.resetHasRun();
        }
        // Reads proximityServices under the permission key with a default of false, so a value
        // that was never stored also re-arms the location prompt.
        if (!PreferencesManager.Instance.retrieveValue(Boolean.class, "permission",
                "proximityServices", false)) {
            RunOnce.GeoLocationsPrompt.resetHasRun();
        }
    }

    private void setGuestLoginInterface() {
        setContentViewWithoutToolbar(R.layout.activity_sign_in_landing);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new GetStartedFragment()).commit();
    }

    private void setLandingInterface() {
        setContentViewWithoutToolbar(R.layout.activity_sign_in_landing);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.landing_toolbar);
        setSupportActionBar(mToolbar);
        // The cancel icon replaces the default up arrow, and its listener closes the activity the
        // same way the back button does.
        mToolbar.setNavigationIcon(R.drawable.cancel_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithTransition();
            }
        });
        // An empty title keeps the toolbar from showing the activity label above the landing
        // fragment.
        setTitle("");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignInLandingFragment()).commit();
    }

    @Override
    protected boolean supportAds() {
        // Returning false opts this screen out of the base activity's ad support.
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }

    @Override
    public void onBackPressed() {
        finishActivityWithTransition();
    }
}
