// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.appetizeclientlibrary.android.proxy.MenuProxy;

/**
 * The shared Appetize session. It keeps the hooks the app hands it; the payment settings module
 * does not exist here, so opening it shows nothing and no card gets stored.
 */
public final class AppetizeSession {

    private static final String TAG = "AppetizeSession";
    private static AppetizeSession sInstance;

    private MenuProxy mMenuProxy;
    private CustomNavigationProxy mCustomNavigationProxy;

    private AppetizeSession() {
    }

    public static synchronized AppetizeSession getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppetizeSession();
        }
        return sInstance;
    }

    public void setMenuProxy(MenuProxy menuProxy) {
        mMenuProxy = menuProxy;
    }

    public void setCustomNavigationProxy(CustomNavigationProxy proxy) {
        mCustomNavigationProxy = proxy;
    }

    public void openPaymentSettingsModule(Activity activity) {
        Log.i(TAG, "Payment settings are not available; no card stored");
    }
}
