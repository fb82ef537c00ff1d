package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * Account creation. The backend makes accounts from an outside login only, so the page offers the
 * Facebook sign-up of SignInLandingFragment (a new Facebook user gets an account) when the app offers
 * Facebook (flag 1001), the guest start, and the way to sign in to an existing account.
 */
public class CreateAccountFragment extends SignInLandingFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, null, false);
        if (!Config.Instance.getConfigBoolVal(ConfigValue.FacebookLoginSupported)) {
            ((TextView) view.findViewById(R.id.create_account_text)).setText(R.string.create_account_unavailable);
        }
        view.findViewById(R.id.btn_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The get-started page logs the guest in, then goes on to the "nextintent" this page was given.
                Intent intent = new Intent(getActivity(), SignInLandingActivity.class);
                intent.putExtra("extra-login-type", getString(R.string.guest_login));
                intent.putExtra("nextintent", (Intent) getActivity().getIntent().getParcelableExtra("nextintent"));
                startActivity(intent);
            }
        });
        return view;
    }
}
