// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.appetizeclientlibrary.android.proxy.MenuProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared Appetize session. It takes the hooks the app hands it and keeps none, since the payment
 * settings module that would use them does not exist here: opening it shows nothing and no card gets
 * stored. Accounts registered through it are kept in memory for the process; login checks the email
 * and password against them, and a login with an email not seen yet opens a new, empty wallet for it.
 */
public final class AppetizeSession {

    private static final String TAG = "AppetizeSession";
    private static AppetizeSession sInstance;

    private final Map<String, String> mAccounts = new HashMap<>();
    private String mLoggedInEmail;

    private AppetizeSession() {
    }

    public static synchronized AppetizeSession getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppetizeSession();
        }
        return sInstance;
    }

    public void setMenuProxy(MenuProxy menuProxy) {
    }

    public void setCustomNavigationProxy(CustomNavigationProxy proxy) {
    }

    public void openPaymentSettingsModule(Activity activity) {
        Log.i(TAG, "Payment settings are not available; no card stored");
    }

    /** Registers and logs in a new account; false when the email already has one. */
    public synchronized boolean register(String email, String password, String name, String zip) {
        if (email == null || password == null || mAccounts.containsKey(email)) {
            return false;
        }
        mAccounts.put(email, password);
        mLoggedInEmail = email;
        return true;
    }

    /** False for a wrong password; an email not seen yet gets a new, empty wallet. */
    public synchronized boolean login(String email, String password) {
        if (email == null || password == null || !password.equals(mAccounts.computeIfAbsent(email, e -> password))) {
            return false;
        }
        mLoggedInEmail = email;
        return true;
    }

    public synchronized boolean isLoggedIn() {
        return mLoggedInEmail != null;
    }

    public synchronized void logout() {
        mLoggedInEmail = null;
    }
}
