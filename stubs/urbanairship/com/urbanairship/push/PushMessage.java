// Stand-in for the Urban Airship push SDK (not served): dispatches push broadcasts to the receiver callbacks, no remote service.
package com.urbanairship.push;

import android.os.Bundle;

/** A push payload: the alert text plus the sender's custom keys, all in one Bundle. */
public class PushMessage {

    /** Bundle key of the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle mPushBundle;

    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return mPushBundle;
    }

    @Override
    public String toString() {
        return "PushMessage" + mPushBundle;
    }
}
