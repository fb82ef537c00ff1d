package com.symenix.android.myrewards.bll;

import com.android.volley.Response;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;

/**
 * The logged-in user's rewards, from the rewards servers: the rewards on offer (RewardListSvcUrl,
 * config 107) and the user's account, history, redemptions and promo codes (RewardsSvcUrl, 108).
 * Every call is authenticated and answers its listener on the main thread, with the server's
 * error code on failure: 24 promo code not found, 25 promo code already redeemed, 26 reward not
 * found, 27 reward already redeemed, 28 wrong vendor code, 29 not enough points.
 */
public enum RewardsManager {
    Instance;

    private static final String TAG = "REWARDS_MGR";

    /** A page of rewards. */
    private static class RewardListResponse extends GenericPaginatedServiceResponse<Reward> {
    }

    /** The user's account after a call. */
    private static class AccountResponse extends ServiceResponse {
        Account data;
    }

    private static class RedeemRequest {
        final int rewardId;
        final String vendorCode;

        RedeemRequest(int rewardId, String vendorCode) {
            this.rewardId = rewardId;
            this.vendorCode = vendorCode;
        }
    }

    private static class PromoRequest {
        final String promoCode;

        PromoRequest(String promoCode) {
            this.promoCode = promoCode;
        }
    }

    /**
     * The rewards on offer, the first page of MyRewardsDefaultPageSize (config 208) of them.
     */
    public void getRewards(OperationDataListener<Reward[]> listener) {
        getList(Config.Instance.getConfigStrVal(ConfigValue.RewardListSvcUrl) + "/rewards/list/1/" + getPageSize(), listener);
    }

    /**
     * The rewards the user redeemed, latest first (first page).
     */
    public void getRewardHistory(OperationDataListener<Reward[]> listener) {
        getList(Config.Instance.getConfigStrVal(ConfigValue.RewardsSvcUrl) + "/rewards/history/1/" + getPageSize(), listener);
    }

    /**
     * The user's account: the points to spend.
     */
    public void getAccount(final OperationDataListener<Account> listener) {
        String url = Config.Instance.getConfigStrVal(ConfigValue.RewardsSvcUrl) + "/rewards/account";
        try {
            ServiceHelper.logServerRequest(TAG, url, true, false, null, null);
            ServiceHelper.invokeGetAPI(url, true, AccountResponse.class, getAccountListener(listener),
                    ServiceHelper.getErrorListener(listener));
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
            listener.onOperationComplete(12, "Invalid rewards service URL", null);
        }
    }

    /**
     * Redeems the reward for its points; vendorCode is the code of the vendor handing it out, for
     * the rewards that ask for one. Answers the account after the redemption.
     */
    public void redeemReward(int rewardId, String vendorCode, OperationDataListener<Account> listener) {
        post("/rewards/redeem", RedeemRequest.class, new RedeemRequest(rewardId, vendorCode), listener);
    }

    /**
     * Redeems a promo code for the points it gives. Answers the account after the redemption.
     */
    public void redeemPromoCode(String promoCode, OperationDataListener<Account> listener) {
        post("/rewards/promo", PromoRequest.class, new PromoRequest(promoCode), listener);
    }

    private void getList(String url, final OperationDataListener<Reward[]> listener) {
        try {
            ServiceHelper.logServerRequest(TAG, url, true, false, null, null);
            ServiceHelper.invokeGetAPI(url, true, RewardListResponse.class, new Response.Listener<RewardListResponse>() {
                @Override
                public void onResponse(RewardListResponse rsp) {
                    if (rsp == null || rsp.errorCode != 0 || rsp.getData() == null) {
                        report(listener, rsp, "Error - invalid rewards list response");
                    } else {
                        listener.onOperationComplete(0, null, rsp.getData());
                    }
                }
            }, ServiceHelper.getErrorListener(listener));
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
            listener.onOperationComplete(12, "Invalid rewards service URL", null);
        }
    }

    private void post(String path, Class<?> requestClass, Object request, OperationDataListener<Account> listener) {
        String url = Config.Instance.getConfigStrVal(ConfigValue.RewardsSvcUrl) + path;
        try {
            ServiceHelper.logServerRequest(TAG, url, true, true, request, requestClass);
            ServiceHelper.invokePostAPI(url, true, requestClass, request, AccountResponse.class, getAccountListener(listener),
                    ServiceHelper.getErrorListener(listener));
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
            listener.onOperationComplete(12, "Invalid rewards service URL", null);
        }
    }

    private static Response.Listener<AccountResponse> getAccountListener(final OperationDataListener<Account> listener) {
        return new Response.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse rsp) {
                if (rsp == null || rsp.errorCode != 0 || rsp.data == null) {
                    report(listener, rsp, "Error - rewards request refused");
                } else {
                    listener.onOperationComplete(0, null, rsp.data);
                }
            }
        };
    }

    private static <T> void report(OperationDataListener<T> listener, ServiceResponse rsp, String log) {
        Logger.e(TAG, String.format("%s: %s", log, (rsp == null) ? "no data" : rsp.errorMsg));
        listener.onOperationComplete((rsp == null || rsp.errorCode == 0) ? 12 : rsp.errorCode, (rsp == null) ? null : rsp.errorMsg, null);
    }

    private static int getPageSize() {
        int size = Config.Instance.getConfigIntVal(ConfigValue.MyRewardsDefaultPageSize);
        return (size > 0) ? size : 20;
    }
}
