/*
 * Hosts LoginFragment on a fresh start, under an up-navigation toolbar titled with the sign-in
 * string.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.LoginFragment;

/**
 * Email sign-in screen, opened from the sign-in landing with its "nextintent" extra.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_login);
        setTitle(R.string.Sign_In);
        // A saved state means the restored fragment is already in the container, so none is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }
    }

    /**
     * Both BaseActivity hooks below answer false, as on account creation.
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
