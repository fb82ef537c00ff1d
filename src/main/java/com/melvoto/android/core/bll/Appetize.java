package com.melvoto.android.core.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appetizeclientlibrary.android.AppetizeSession;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

/**
 * The Appetize client library (wallet and payments) as the app uses it.
 */
public final class Appetize {

    private Appetize() {
    }

    /**
     * The user's Appetize account: the app logs it in or registers it with the app's own user, and
     * logs it out with the app. Listeners hear the outcome on the main thread; error 1 is a refusal.
     */
    public enum AppetizeManager {
        Instance;

        private static final String TAG = "APPETIZE_MGR";

        /**
         * @return whether Appetize can be used: supported (flag 1013) with an API key (49) and a venue
         * (50)
         */
        public boolean init(Context context) {
            if (!Config.Instance.getConfigBoolVal(1013) || TextUtils.isEmpty(Config.Instance.getConfigStrVal(49))
                    || TextUtils.isEmpty(Config.Instance.getConfigStrVal(50))) {
                Logger.e(TAG, "Appetize is not configured for this app.");
                return false;
            }
            AppetizeSession.getInstance(context);
            return true;
        }

        public boolean isLoggedIn(Context context) {
            return AppetizeSession.getInstance(context).isLoggedIn();
        }

        public void loginUserWithAppetize(Context context, String userName, String password, OperationListener listener) {
            boolean ok = AppetizeSession.getInstance(context).login(userName, password);
            report(listener, ok, "Appetize login refused");
        }

        public void registerUserWithAppetize(Context context, String userName, String password, String fullName, String zipCode,
                                             OperationListener listener) {
            boolean ok = AppetizeSession.getInstance(context).register(userName, password, fullName, zipCode);
            report(listener, ok, "Appetize registration refused");
        }

        /**
         * @return true once nobody is logged in to Appetize
         */
        public boolean logoutuserFromAppetize(Context context) {
            AppetizeSession session = AppetizeSession.getInstance(context);
            session.logout();
            return !session.isLoggedIn();
        }

        private static void report(final OperationListener listener, final boolean ok, final String failure) {
            if (!ok) {
                Logger.e(TAG, failure);
            }
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOperationComplete(ok ? 0 : 1, ok ? null : failure);
                    }
                });
            }
        }
    }
}
