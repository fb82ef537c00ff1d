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

    private ExperienceSDK() {
    }

    /** The one shared instance; the config is not kept, since no door opens. */
    public static synchronized ExperienceSDK sharedExperienceSDK(ExpappConfig config) {
        if (sShared == null) {
            sShared = new ExperienceSDK();
        }
        return sShared;
    }

    public void launchExperienceActivity(Activity activity, UserInfo userInfo, WebViewRequest request) {
        Log.i(TAG, "Door " + request.getClass().getSimpleName() + " not available; nothing purchased");
    }
}
