/*
 * Hosts CreateAccountFragment on a fresh start, under an up-navigation toolbar titled with the
 * create-account string, reusing the login screen's layout and container.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.CreateAccountFragment;

/**
 * Account creation screen, opened from the sign-in landing with its "nextintent" extra.
 */
public class CreateAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_login);
        setTitle(R.string.sign_in_landing_create_account);
        // After recreation the fragment manager restores the existing fragment, so adding again
        // here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CreateAccountFragment()).commit();
        }
    }

    /**
     * Both BaseActivity hooks answer false on this screen, as on the login and prompt screens.
     */
    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }
}
