/*
 * Redeems promo codes through RewardsManager. The button and a scan result both lead to redeem,
 * which trims and checks the code, disables the button while the request runs, then updates the
 * page if still attached and tells the listener when one was given. On success the field is
 * cleared and the message shows the new point total.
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

import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.bll.RewardsManager;

/**
 * The Enter Code page: the user types a promo code (or scans one) and redeems it for points. The
 * outcome goes to the listener, and a refusal is also shown on the page.
 */
public class RewardsRedeemPromoFragment extends BaseFragment {

    /**
     * Told the outcome of each promo code redemption; errorCode 0 is success.
     */
    public interface RedeemPromoListener {
        /**
         * RewardsManager passes a null custData on every failure, so it holds the account only
         * when errorCode is 0.
         */
        void onPromoRedeemed(int errorCode, String errorMessage, Account custData);
    }

    /**
     * Null with the no-argument constructor; results then show only on the page.
     */
    private RedeemPromoListener mListener;
    private EditText mCodeView;
    private TextView mMessageView;
    private Button mRedeemButton;

    public RewardsRedeemPromoFragment() {
    }

    public RewardsRedeemPromoFragment(RedeemPromoListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards_redeem_promo, container, false);
        mCodeView = (EditText) view.findViewById(R.id.promoCode);
        mMessageView = (TextView) view.findViewById(R.id.promoMessage);
        mRedeemButton = (Button) view.findViewById(R.id.redeemPromoButton);
        mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem();
            }
        });
        view.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host opens the scanner once the camera is allowed (request 0).
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, 0);
            }
        });
        return view;
    }

    /** A scanned promo code, redeemed as a typed one is. */
    public void onCodeScanned(String code) {
        // Set first because redeem reads the code from the field, not from the argument.
        mCodeView.setText(code);
        redeem();
    }

    private void redeem() {
        // Trimmed, so "  " counts as missing and sends nothing.
        String code = mCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mMessageView.setText(R.string.promo_code_missing);
            return;
        }
        // Disabled until the answer, so taps cannot start a second request meanwhile.
        mRedeemButton.setEnabled(false);
        mMessageView.setText(null);
        RewardsManager.Instance.redeemPromoCode(code, new OperationDataListener<Account>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, Account account) {
                if (isAdded()) {
                    mRedeemButton.setEnabled(true);
                    if (errorCode == 0) {
                        // Cleared only on success; after a refusal the code stays in the field to
                        // be corrected.
                        mCodeView.setText(null);
                        // Shows the point total from the account returned after the redemption.
                        mMessageView.setText(getString(R.string.promo_redeemed_format, account.getPoints()));
                    } else {
                        mMessageView.setText(ServerManager.getErrorStringResource(errorCode, R.string.generic_unexpected_error));
                    }
                }
                // Told even when detached, so the host learns the outcome after the page is gone.
                if (mListener != null) {
                    mListener.onPromoRedeemed(errorCode, errorMsg, account);
                }
            }
        });
    }
}
