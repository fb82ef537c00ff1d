/*
 * Renders Reward rows for both the offer list and the history, switched by a flag fixed at
 * construction. Rows reuse convertView when given and set title, points and one detail line each
 * time.
 */
package com.symenix.android.myrewards.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvoto.android.core.sal.rewards.Reward;
import com.symenix.android.myrewards.R;

import java.text.DateFormat;

/**
 * Rows of rewards: title and points, then the description (or "Redeemed" for one the user
 * redeemed already), or in the history the date it was redeemed.
 */
class RewardListAdapter extends ArrayAdapter<Reward> {
    private final boolean mHistory;

    RewardListAdapter(Context context, boolean history) {
        // Resource 0 because getView inflates its own row layout and the base never inflates one.
        super(context, 0);
        mHistory = history;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is safe to reuse because all three text fields are set again below.
        View row = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_reward, parent, false);
        Reward reward = getItem(position);
        String detail;
        if (mHistory) {
            // A history reward with no redeemed date gets a blank detail; dates use the default
            // locale's date format.
            detail = (reward.getRedeemedDate() == null) ? null : DateFormat.getDateInstance().format(reward.getRedeemedDate());
        } else {
            // In the offer list, a reward already redeemed shows the redeemed label in place of
            // its description.
            detail = reward.isRedeemed() ? getContext().getString(R.string.reward_redeemed) : reward.getDescription();
        }
        ((TextView) row.findViewById(R.id.rewardTitle)).setText(reward.getTitle());
        ((TextView) row.findViewById(R.id.rewardPoints)).setText(getContext().getString(R.string.reward_points_format, reward.getPoints()));
        ((TextView) row.findViewById(R.id.rewardDetail)).setText(detail);
        return row;
    }
}
