/*
 * Chooses between the sports selection screen and the user's sports list, then hosts the chosen
 * fragment in R.id.container. On a fresh start the choice comes from the RunOnce flag. After a
 * restore it comes from whichever fragment is already in the container. While selection is
 * showing, the toolbar's Up button logs the user out and returns to sign-in as a guest.
 */
package com.melvoto.android.core.activity.olemiss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.fragment.MySportsFragment;
import com.melvoto.android.core.fragment.SportsSelectionFragment;

public class SportsSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_sports);

        // A fresh start shows selection until the screen has run once. After a restore the
        // restored fragment decides, and anything that is not MySportsFragment counts as
        // selection.
        boolean showSelection = savedInstanceState == null
                ? !RunOnce.SportsSelectionScreen.hasRun()
                : !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof MySportsFragment);
        if (showSelection) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (savedInstanceState == null) {
                // Only added on a fresh start, because after a restore the fragment manager
                // re-attaches the old fragment and a second add would stack a duplicate.
                getSupportFragmentManager().beginTransaction().add(R.id.container, new SportsSelectionFragment()).commit();
            }
            handleBackPress();
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new MySportsFragment()).commit();
            }
        }
        // Set after the choice is made, so the next fresh launch goes straight to MySportsFragment
        // unless the Up handler resets it.
        RunOnce.SportsSelectionScreen.setHasRun();
        manageNetworkRibbon(true);


    }

    private void handleBackPress() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag makes the selection screen show again after the next sign-in.
                RunOnce.SportsSelectionScreen.resetHasRun();
                AuthManager.Instance.logoutUserInternal();
                Intent intent = new Intent(SportsSelectionActivity.this, SignInLandingActivity.class);
                intent.putExtra("extra-login-type", getString(R.string.guest_login));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected View getNetworkRibbonView() {
        return findViewById(R.id.noNetworkContainerSportSelection);
    }
}
