/*
 * Builds one notification that reopens StartupActivity when tapped. Its text comes from the
 * winback string resource, formatted with the app name. On Android O and later it first creates
 * the notification channel that the builder refers to. The channel and builder are set up on every
 * broadcast, but the notification is posted only when AppStatusUtil reports that the app is not in
 * the foreground.
 */
package com.melvoto.android.core.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.utils.AppStatusUtil;

public class WinBackNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long when = System.currentTimeMillis();
        //Construct notification
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, StartupActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
        // updates its extras rather than creating a new one each broadcast.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The winback text needs a format specifier to take the app name; String.format ignores
        // the extra argument if the text has none.
        String notificationContent = String.format(context.getResources().getString(R.string.winback_notification_text),
                context.getResources().getString(R.string.app_name));

        // This channel id must equal the one created below, or Android O and later will not show
        // the notification.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.channel_id))
                .setSmallIcon(Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP ? R.drawable.notification : R.drawable.notification_v21)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(notificationContent)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentIntent(pendingIntent);

        // oreo requires a notification channel to be created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    context.getResources().getString(R.string.channel_id),
                    context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setShowBadge(false);

            // Creating a channel whose id already exists does not reset it, so repeating this on
            // each broadcast keeps any settings the user changed.
            notificationManager.createNotificationChannel(mChannel);
        }

        //Fire only if app not in foreground
        if (!AppStatusUtil.get().isForeground()) {
            // The fixed id 1 makes a later winback notification replace one still showing instead
            // of stacking beside it.
            notificationManager.notify(1, mNotifyBuilder.build());
        }
    }
}
