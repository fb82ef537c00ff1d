// Stand-in for the CBS Live video SDK (not public): it knows no subscriber, so no video is ever entitled.
package com.cbslive.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Entitlement checks of CBS Live videos. checkEntitlement answers, on the main looper, that the
 * video is not entitled.
 */
public final class CBSLiveSDK {

    private static final String TAG = "CBSLiveSDK";
    private static CBSLiveSDK sInstance;

    /** Told whether the user may watch the video. */
    public interface EntitlementListener {
        void onEntitlementChecked(boolean entitled);
    }

    private CBSLiveSDK() {
    }

    public static synchronized CBSLiveSDK getInstance() {
        if (sInstance == null) {
            sInstance = new CBSLiveSDK();
        }
        return sInstance;
    }

    public void checkEntitlement(String pid, String mediaId, boolean live, final EntitlementListener listener) {
        Log.i(TAG, String.format("Video %s (pid %s, live %b) not entitled", mediaId, pid, live));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEntitlementChecked(false);
            }
        });
    }
}
