// Stand-in for the Urban Airship push SDK (not served): dispatches push broadcasts to the receiver callbacks, no remote service.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns push broadcasts into callbacks. The action picks the callback; the push payload comes
 * from EXTRA_PUSH_MESSAGE_BUNDLE. A received push without EXTRA_NOTIFICATION_ID is a background
 * push. An opened notification with EXTRA_NOTIFICATION_BUTTON_ID is a button press.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra(EXTRA_PUSH_MESSAGE_BUNDLE);
        PushMessage message = new PushMessage(bundle != null ? bundle : new Bundle());
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);

        switch (action) {
            case ACTION_CHANNEL_UPDATED:
                String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
                if (channelId == null) {
                    onChannelRegistrationFailed(context);
                } else {
                    onChannelRegistrationSucceeded(context, channelId);
                }
                break;
            case ACTION_PUSH_RECEIVED:
                if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                    onPushReceived(context, message, notificationId);
                } else {
                    onBackgroundPushReceived(context, message);
                }
                break;
            // This stub drops the boolean that onNotificationOpened and onNotificationActionOpened
            // return, so a false result launches nothing; the Urban Airship SDK's receiver instead
            // starts the app's launch intent when a callback returns false.
            case ACTION_NOTIFICATION_OPENED:
                String buttonId = intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID);
                if (buttonId == null) {
                    onNotificationOpened(context, message, notificationId);
                } else {
                    onNotificationActionOpened(context, message, notificationId, buttonId,
                            intent.getBooleanExtra(EXTRA_NOTIFICATION_BUTTON_FOREGROUND, true));
                }
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, message, notificationId);
                break;
            default:
                break;
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
                                                          String buttonId, boolean isForeground);

    protected abstract void onNotificationDismissed(Context context, PushMessage message, int notificationId);
}
