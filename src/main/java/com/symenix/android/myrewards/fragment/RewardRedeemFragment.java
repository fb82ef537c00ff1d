/*
 * Shows one reward and redeems it through RewardsManager. onCreateView resolves the reward from
 * the arguments or the launching link, binds it, and when it has no title fetches the rewards on
 * offer to fill it in by id. The vendor code field and scan button show only for rewards that
 * require a code; a scan result comes back through onCodeScanned. redeem checks the code, disables
 * the button while the call runs, and reports to both the screen and the listener.
 */
package com.symenix.android.myrewards.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.bll.RewardsManager;

import java.util.Date;
import java.util.List;

/**
 * One reward (its "parceldata" argument, else the JSON of the screen's redeemreward link) with
 * its cost, and the button that redeems it; a reward that asks for the vendor's code takes it
 * typed or scanned. The outcome goes to the listener, and a refusal is also shown here.
 */
public class RewardRedeemFragment extends BaseFragment {

    /**
     * Told the outcome of the redemption; appError 0 is success.
     */
    public interface RedeemRewardListener {
        /**
         * RewardsManager passes a null account on every failure, so only appError 0 guarantees
         * one.
         */
        void onRewardRedeemed(int appError, String errorMessage, Account account);
    }

    /**
     * Set only by the one-argument constructor; with the no-argument one it stays null and
     * outcomes show only on screen.
     */
    private RedeemRewardListener mListener;
    private Reward mReward;
    private EditText mVendorCodeView;
    private TextView mMessageView;
    private Button mRedeemButton;

    public RewardRedeemFragment() {
    }

    public RewardRedeemFragment(RedeemRewardListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_redeem, container, false);
        // Null when neither the arguments nor the link hold a reward; the fields then keep their
        // layout text and redeem does nothing.
        mReward = getReward();
        mVendorCodeView = (EditText) view.findViewById(R.id.vendorCode);
        mMessageView = (TextView) view.findViewById(R.id.redeemMessage);
        mRedeemButton = (Button) view.findViewById(R.id.redeemButton);
        View scanButton = view.findViewById(R.id.scanButton);
        if (mReward != null) {
            bind(view);
        }
        if (mReward != null && mReward.getTitle() == null) {
            // A push or link names the reward by its id alone: the rest comes from the rewards on offer.
            RewardsManager.Instance.getRewards(new OperationDataListener<Reward[]>() {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg, Reward[] rewards) {
                    // A failed fetch only shows the error; the id-only reward stays, so redeem
                    // still sends its id.
                    if (isAdded() && rewards == null) {
                        mMessageView.setText(ServerManager.getErrorStringResource(errorCode, R.string.generic_unexpected_error));
                    }
                    // isAdded is checked on each pass, so the loop stops if the fragment detaches;
                    // each reward with a matching id is bound, so the last match wins.
                    for (int i = 0; isAdded() && rewards != null && i < rewards.length; i++) {
                        if (rewards[i].getRewardId() == mReward.getRewardId()) {
                            mReward = rewards[i];
                            // getView returns the root created here, available once onCreateView
                            // has returned, as it has by the time this answer arrives.
                            bind(getView());
                        }
                    }
                }
            });
        }
        mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host opens the scanner once the camera is allowed (request 0).
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, 0);
            }
        });
        return view;
    }

    /**
     * Runs on the first view and again after the fetch fills in the reward, so each call sets
     * every field, including the code field's and scan button's visibility.
     */
    private void bind(View view) {
        ((TextView) view.findViewById(R.id.rewardTitle)).setText(mReward.getTitle());
        ((TextView) view.findViewById(R.id.rewardPoints)).setText(getString(R.string.reward_points_format, mReward.getPoints()));
        ((TextView) view.findViewById(R.id.rewardDetail)).setText(mReward.getDescription());
        boolean vendorCode = mReward.isVendorCodeRequired();
        mVendorCodeView.setVisibility(vendorCode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.scanButton).setVisibility(vendorCode ? View.VISIBLE : View.GONE);
    }

    /** A scanned vendor code fills the code field. */
    public void onCodeScanned(String code) {
        // Only fills the field; the user still taps redeem, unlike the promo page, which redeems
        // on scan.
        mVendorCodeView.setText(code);
    }

    private void redeem() {
        // No reward resolved, so there is nothing to redeem.
        if (mReward == null) {
            return;
        }
        // Trimmed, so a code of only spaces counts as empty.
        String vendorCode = mVendorCodeView.getText().toString().trim();
        // A reward that needs a code with "  " typed stops here with the missing-code message and
        // sends no request.
        if (mReward.isVendorCodeRequired() && TextUtils.isEmpty(vendorCode)) {
            mMessageView.setText(R.string.reward_vendor_code_missing);
            return;
        }
        // Disabled until the answer comes back, so repeated taps cannot send a second request
        // meanwhile.
        mRedeemButton.setEnabled(false);
        mMessageView.setText(null);
        // An empty code goes as null, the same as for rewards that take none.
        RewardsManager.Instance.redeemReward(mReward.getRewardId(), TextUtils.isEmpty(vendorCode) ? null : vendorCode,
                new OperationDataListener<Account>() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg, Account account) {
                        // Views are touched only while attached; the listener below is told either
                        // way.
                        if (isAdded()) {
                            mRedeemButton.setEnabled(true);
                            if (errorCode == 0) {
                                // On success the toast shows the points left in the returned
                                // account.
                                Toast.makeText(getActivity(), getString(R.string.reward_redeemed_format, account.getPoints()),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                mMessageView.setText(ServerManager.getErrorStringResource(errorCode, R.string.generic_unexpected_error));
                            }
                        }
                        if (mListener != null) {
                            mListener.onRewardRedeemed(errorCode, errorMsg, account);
                        }
                    }
                });
    }

    /** The reward of the arguments, else the one in the first segment of the screen's link. */
    private Reward getReward() {
        Bundle args = getArguments();
        if (args != null) {
            // Lets the bundle unparcel the Reward with that class's own loader.
            args.setClassLoader(Reward.class.getClassLoader());
            Reward reward = args.getParcelable("parceldata");
            if (reward != null) {
                return reward;
            }
        }
        IntentUri intentUri = getIntentUri();
        // Only a screen launched by a link carries the reward JSON, in its first path segment.
        if (intentUri != null && intentUri.launchedByUri()) {
            List<String> segments = intentUri.getSegments();
            if (segments != null && !segments.isEmpty()) {
                try {
                    // Any parse failure is logged and yields null below, as if no reward were
                    // given.
                    return new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer(true)).create()
                            .fromJson(segments.get(0), Reward.class);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return null;
    }
}
