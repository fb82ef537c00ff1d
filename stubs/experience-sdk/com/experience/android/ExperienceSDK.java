// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android;

import android.app.Activity;
import android.util.Log;

import com.experience.android.model.ExpappConfig;
import com.experience.android.model.UserInfo;
import com.experience.android.requests.WebViewRequest;

/**
 * Shared SDK entry. launchExperienceActivity opens nothing: the door is logged and the caller
 * stays where it is, so no purchase is made and nothing is entitled.
 */
public final class ExperienceSDK {

    private static final String TAG = "ExperienceSDK";
    private static ExperienceSDK sShared;

    private ExpappConfig mConfig;

    private ExperienceSDK() {
    }

    /** The one shared instance, now using the given config. */
    public static synchronized ExperienceSDK sharedExperienceSDK(ExpappConfig config) {
        if (sShared == null) {
            sShared = new ExperienceSDK();
        }
        sShared.mConfig = config;
        return sShared;
    }

    public void launchExperienceActivity(Activity activity, UserInfo userInfo, WebViewRequest request) {
        Log.i(TAG, String.format("Door '%s' of %s (app %s) not available; nothing purchased",
                request.getDoor(), mConfig.getSubDomain(), mConfig.getAppId()));
    }
}
