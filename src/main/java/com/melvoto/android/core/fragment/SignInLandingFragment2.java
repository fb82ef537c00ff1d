package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoto.android.core.R;

/**
 * The sign-in landing of apps without the CBS sign-in flow (flag 2018): the same choices as
 * SignInLandingFragment on a full-screen page without a toolbar.
 */
public class SignInLandingFragment2 extends SignInLandingFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_landing_2, null, false);
    }
}
