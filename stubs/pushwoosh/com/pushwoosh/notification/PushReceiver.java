// Stand-in for the Pushwoosh SDK (not served): the SDK's push receiver, no remote service.
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Takes a push as the push service delivers it (action com.google.android.c2dm.intent.RECEIVE, the payload in
 * the extras) and hands it to the extension that the manifest's meta-data
 * "com.pushwoosh.notification_service_extension" names. When the extension leaves it to the SDK, a
 * notification shows; opening it comes back here as ACTION_OPEN and the extension opens the app.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";
    static final String ACTION_OPEN = "com.pushwoosh.notification.OPEN";
    private static final String CHANNEL = "pushwoosh";
    private static int sNextId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle payload = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        PushMessage message = new PushMessage(payload);
        NotificationServiceExtension extension = extension(context);
        if (ACTION_OPEN.equals(intent.getAction())) {
            extension.startActivityForPushMessage(message);
        } else if (!extension.onMessageReceived(message)) {
            show(context, payload);
        }
    }

    /** The app's extension, or the SDK's own when the manifest names none. */
    private static NotificationServiceExtension extension(Context context) {
        NotificationServiceExtension extension = new NotificationServiceExtension();
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("com.pushwoosh.notification_service_extension");
            if (name != null) {
                extension = (NotificationServiceExtension) Class.forName(name).newInstance();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot make the notification service extension", e);
        }
        extension.mContext = context.getApplicationContext();
        return extension;
    }

    private static void show(Context context, Bundle payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ++sNextId;
        Intent open = new Intent(context, PushReceiver.class).setAction(ACTION_OPEN).putExtras(payload);
        manager.notify(id, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(payload.getString("title"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, open, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
