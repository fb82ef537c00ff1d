/*
 * Drives the launch screen against the backend rule, with Backend.target choosing the served
 * answers before each launch. The tests cover the normal path to the main screen, and a config
 * error and a refused guest login, each of which stops on an error dialog whose Retry carries on
 * once the backend is set back. They also cover a push that opens an event directly, and the
 * mandatory and optional update prompts. run moves the main looper's clock while the startup work
 * proceeds, and dialogTitled recognizes a dialog by its title text.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.activity.EventsMainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launch and bootstrap, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** Runs the main looper and its clock while the startup work goes on, until done holds (20 s at most). */
    private static void run(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline, because the startup work does not finish on the looper's clock
        // alone.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 200 ms so delayed posts fire, then sleeps 20 ms
            // of real time; the method returns quietly when the deadline passes, and callers
            // assert afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    private static StartupActivity launch() {
        // The intent the launcher sends, so the splash takes its normal startup path.
        return Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static Dialog dialogTitled(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or one already closed, counts as no match.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView tv = dialog.findViewById(R.id.tvTitle);
        // Matches only a dialog whose tvTitle text equals the given string resource.
        return tv != null && tv.getText().toString().equals(dialog.getContext().getString(title)) ? dialog : null;
    }

    @Test
    public void splashLeadsToTheMainScreen() throws Exception {
        Backend.target("1", "1");
        StartupActivity splash = launch();
        run(splash::isFinishing);
        // Finishing the splash hands over to the main activity, as checked next.
        assertTrue(splash.isFinishing());
        assertEquals(EventsMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configWithoutABaseUrlStopsOnTheErrorDialogWhoseRetryRerunsTheQueue() throws Exception {
        Backend.target("1", "9");
        StartupActivity splash = launch();
        run(() -> dialogTitled(R.string.startup_error_title) != null);
        Dialog dialog = dialogTitled(R.string.startup_error_title);
        assertNotNull(dialog);
        assertEquals(splash.getString(R.string.startup_error_load_configuration),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The splash stays open behind the dialog.
        assertFalse(splash.isFinishing());

        // Switched back before Retry, so the rerun of the queue finishes.
        Backend.target("1", "1");
        dialog.findViewById(R.id.btnPositive).performClick();
        run(splash::isFinishing);
        assertEquals(EventsMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedAnonymousLoginStopsOnTheErrorDialogWhoseRetryGoesOn() throws Exception {
        Backend.target("1", "1");
        Backend.setting(103, mServer.baseUrl() + "/noauth");
        StartupActivity splash = launch();
        run(() -> dialogTitled(R.string.startup_error_title) != null);
        Dialog dialog = dialogTitled(R.string.startup_error_title);
        assertNotNull(dialog);
        // The message is the text for a failed guest login.
        assertEquals(splash.getString(R.string.anonymous_login_failed),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

        // Setting 103 is put back to the plain server URL before Retry, and startup then reaches
        // the main screen.
        Backend.setting(103, mServer.baseUrl());
        dialog.findViewById(R.id.btnPositive).performClick();
        run(splash::isFinishing);
        assertEquals(EventsMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEventPushOpensThatEvent() throws Exception {
        // A Pushwoosh push opened after startup, by a guest
        Backend.setting(1005, "true");
        Backend.target("1", "1");
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
        // Startup marked complete, so within setup the splash sends the push on and finishes
        // without bootstrapping.
        CoreApplication.getInstance().setStartupComplete(true);
        // The push nests JSON inside strings: the outer object's u field is the string of an
        // object whose hopscotch_data field is the string of this link object.
        String link = new JSONObject().put("contentType", "Event").put("contentPath", "")
                .put("contentParam", new JSONObject().put("id", 42)).toString();
        String push = new JSONObject().put("u", new JSONObject().put("hopscotch_data", link).toString()).toString();

        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("PUSH_RECEIVE_EVENT", push)).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        // The event id arrives as a one-element int array under data.
        assertArrayEquals(new int[] {42}, next.getIntArrayExtra("data"));
        // Put back so later tests see this setting as false.
        Backend.setting(1005, "false");
    }

    @Test
    public void mandatoryUpdateClosesOnNoAndOptionalGoesOn() throws Exception {
        Backend.target("1", "3");
        StartupActivity splash = launch();
        run(() -> dialogTitled(R.string.mandatory_update_title) != null);
        // No on the mandatory prompt closes the splash and starts nothing.
        dialogTitled(R.string.mandatory_update_title).findViewById(R.id.btnNegative).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        Backend.target("1", "2");
        // A fresh splash, because the first one is finishing.
        StartupActivity again = launch();
        run(() -> dialogTitled(R.string.optional_update_title) != null);
        // No on the optional prompt lets startup go on to the main screen.
        dialogTitled(R.string.optional_update_title).findViewById(R.id.btnNegative).performClick();
        run(again::isFinishing);
        assertEquals(EventsMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
