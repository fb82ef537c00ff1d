package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoto.android.core.R;

/**
 * Account creation. The backend makes accounts from an outside login only, so the page offers the
 * Facebook sign-up of SignInLandingFragment (a new Facebook user gets an account) and the way to
 * sign in to an existing account.
 */
public class CreateAccountFragment extends SignInLandingFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_account, null, false);
    }
}
