/*
 * Shows the user's redeemed rewards in a list refilled from RewardsManager on every onResume,
 * through the shared adapter in history mode so each row shows its redemption date. The empty view
 * doubles as the status line: it shows the empty text after a successful load and a server error
 * message after a failed one.
 */
package com.symenix.android.myrewards.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Reward;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.bll.RewardsManager;

import java.util.Arrays;

/**
 * The History page: the rewards the user redeemed, with the date of each, loaded each time the
 * page shows.
 */
public class RewardHistoryFragment extends BaseFragment {

    private TextView mEmptyView;
    private RewardListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_history, container, false);
        mEmptyView = (TextView) view.findViewById(R.id.rewardsEmpty);
        // true selects history rows, whose detail line is the redemption date.
        mAdapter = new RewardListAdapter(getActivity(), true);
        ListView listView = (ListView) view.findViewById(R.id.rewardsList);
        listView.setAdapter(mAdapter);
        // The list shows mEmptyView whenever the adapter holds no rows, so its text is the only
        // feedback on a failed load.
        listView.setEmptyView(mEmptyView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RewardsManager.Instance.getRewardHistory(new OperationDataListener<Reward[]>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, Reward[] rewards) {
                // The answer can arrive after the fragment is detached; it is dropped then, since
                // the views belong to a screen that is gone.
                if (!isAdded()) {
                    return;
                }
                // Cleared first, so a failed reload leaves an empty list with the error rather
                // than the old rows.
                mAdapter.clear();
                if (rewards != null) {
                    mAdapter.addAll(Arrays.asList(rewards));
                    mEmptyView.setText(R.string.rewards_history_empty);
                } else {
                    // errorCode picks the message, with the generic error passed as the fallback
                    // resource.
                    mEmptyView.setText(ServerManager.getErrorStringResource(errorCode, R.string.generic_unexpected_error));
                }
            }
        });
    }
}
