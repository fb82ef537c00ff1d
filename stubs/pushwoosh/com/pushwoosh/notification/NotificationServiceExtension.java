// Stand-in for the Pushwoosh SDK (not served): the notification hooks the app overrides, no remote service.
package com.pushwoosh.notification;

import android.util.Log;

/**
 * Hooks for incoming and opened pushes that an app subclasses. Without the Pushwoosh service
 * nothing calls them except the app's own code and tests.
 */
public class NotificationServiceExtension {

    private static final String TAG = "NotificationServiceExt";

    /** Returns true when the app handled the push itself, false to let the notification show. */
    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    /** Called when the user opens a push; there is no notification UI here to open, so it only logs. */
    protected void startActivityForPushMessage(PushMessage message) {
        Log.d(TAG, "Push opened: " + message.getCustomData());
    }
}
