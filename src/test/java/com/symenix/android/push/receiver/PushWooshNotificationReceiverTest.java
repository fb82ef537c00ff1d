/*
 * Checks a Pushwoosh push from delivery to opened content. Two backend settings are enabled, the
 * user signs in anonymously, and startup is marked complete. A C2DM RECEIVE broadcast then carries
 * a title and a "u" payload that holds the section link. After the looper idles, the log must
 * record the receipt and a notification must show the title. Sending the notification's content
 * intent must record the open and start StartupActivity, which then opens the section link.
 * recorded scans Robolectric's captured log for an action with id 7.
 */
package com.symenix.android.push.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A Pushwoosh push reaches the app's extension, is recorded, shows, and opens its content. */
@RunWith(RobolectricTestRunner.class)
public class PushWooshNotificationReceiverTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    private static boolean recorded(String action) {
        // The trailing space after the id keeps, for example, id 70 from matching id 7.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Push Notification/" + action + "/7 "));
    }

    @Test
    public void aPushIsRecordedShownAndOpensItsSection() throws Exception {
        Backend.setting(1005, "true");
        Backend.setting(1010, "true");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        CoreApplication.getInstance().setStartupComplete(true);
        // The link JSON goes in the "hopscotch_data" key of "u"; its contentParam id 7 is the id
        // that the recorded log lines carry.
        String link = new JSONObject().put("contentType", "Section").put("contentPath", "myplanner")
                .put("contentParam", new JSONObject().put("id", 7)).toString();

        // as the push service delivers it to the receiver the manifest registers
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("title", "Your planner")
                .putExtra("u", new JSONObject().put("hopscotch_data", link).toString()));
        // Idling runs the broadcast delivery and the receiver's posted work before the log and the
        // notifications are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorded("Notification Received"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Your planner", shadowOf(shown).getContentText());

        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorded("Notification Opened"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), launch.getComponent().getClassName());
        // Building StartupActivity with the launch intent makes it forward the push's section,
        // which is checked through the next started activity's data.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        assertEquals("ticketpop://myplanner", shadowOf(startup).getNextStartedActivity().getDataString());
        Backend.setting(1005, "false");
        Backend.setting(1010, "false");
    }
}
