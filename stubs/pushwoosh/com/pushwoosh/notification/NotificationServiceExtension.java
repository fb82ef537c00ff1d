// Stand-in for the Pushwoosh SDK (not served): the notification hooks the app overrides, no remote service.
package com.pushwoosh.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Hooks for incoming and opened pushes that an app subclasses and names in its manifest; PushReceiver calls them.
 */
public class NotificationServiceExtension {

    /** The application context, set by PushReceiver before a hook runs. */
    Context mContext;

    /** Returns true when the app handled the push itself, false to let the notification show. */
    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    /** Called when the user opens a push: starts the app's launcher activity with the push in PUSH_RECEIVE_EVENT. */
    protected void startActivityForPushMessage(PushMessage message) {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("PUSH_RECEIVE_EVENT", message.toJson().toString());
        mContext.startActivity(launch);
    }
}
