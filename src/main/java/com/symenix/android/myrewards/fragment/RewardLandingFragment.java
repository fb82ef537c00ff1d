package com.symenix.android.myrewards.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.myrewards.R;

/**
 * Shown instead of the rewards to a user who is not logged in: what rewards are, and a button to
 * sign in that comes back to the rewards (the "nextintent" the main screen put on its intent).
 */
public class RewardLandingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_landing, container, false);
        view.findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = (getActivity() == null) ? null
                        : (Intent) getActivity().getIntent().getParcelableExtra(BaseActivity.EXTRA_NEXT_INTENT);
                // 1: the rewards need a registered login.
                navigateToLandingPage(next, 1);
            }
        });
        return view;
    }
}
