/*
 * Shows the user's points and the rewards on offer, both fetched from RewardsManager on every
 * onResume as two separate requests whose answers may come back in either order. The list uses the
 * shared adapter in offer mode. A tap opens RewardRedeemActivity with the tapped Reward under the
 * parceldata key, the key RewardRedeemFragment looks up first in its arguments.
 */
package com.symenix.android.myrewards.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.activity.RewardRedeemActivity;
import com.symenix.android.myrewards.bll.RewardsManager;

import java.util.Arrays;

/**
 * The Rewards page: the user's points and the rewards on offer, loaded each time the page shows.
 * A tap on a reward opens its redeem screen.
 */
public class RewardsFragment extends BaseFragment {

    private TextView mPointsView;
    private TextView mEmptyView;
    private RewardListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);
        mPointsView = (TextView) view.findViewById(R.id.rewardsPoints);
        mEmptyView = (TextView) view.findViewById(R.id.rewardsEmpty);
        // false selects offer rows, which show the description or the redeemed label.
        mAdapter = new RewardListAdapter(getActivity(), false);
        ListView listView = (ListView) view.findViewById(R.id.rewardsList);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(mEmptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openRedeem(mAdapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RewardsManager.Instance.getAccount(new OperationDataListener<Account>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, Account account) {
                // A failed account fetch leaves the points text as it was and shows no error.
                if (isAdded() && account != null) {
                    mPointsView.setText(getString(R.string.rewards_balance_format, account.getPoints()));
                }
            }
        });
        RewardsManager.Instance.getRewards(new OperationDataListener<Reward[]>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, Reward[] rewards) {
                if (!isAdded()) {
                    return;
                }
                // Cleared before filling, so repeated resumes do not stack duplicate rows.
                mAdapter.clear();
                if (rewards != null) {
                    mAdapter.addAll(Arrays.asList(rewards));
                    // Set on every successful load, so an empty offer list shows the empty text,
                    // while a failure below shows the server's error instead.
                    mEmptyView.setText(R.string.rewards_empty);
                } else {
                    mEmptyView.setText(ServerManager.getErrorStringResource(errorCode, R.string.generic_unexpected_error));
                }
            }
        });
    }

    private void openRedeem(Reward reward) {
        Intent intent = new Intent(getActivity(), RewardRedeemActivity.class);
        // The key must stay parceldata for the redeem screen's reward lookup to find it.
        intent.putExtra("parceldata", reward);
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }
}
