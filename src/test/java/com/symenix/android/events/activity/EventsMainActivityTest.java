/*
 * Runs EventsMainActivity through its tabs, view links and launch dialogs. shown drains the main
 * looper before it reads the fragment container, and tapTab finds a tab by its title from the same
 * array the activity uses. field reads private MainActivity state by reflection, so a test can
 * change which fragment a tab makes and whether it needs sign-in. dialogTitled picks the newest
 * dialog only when it is showing the expected title.
 */
package com.symenix.android.events.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.bll.RunOnce;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventFeedListFragment;
import com.symenix.android.events.fragment.MyPlannerListFragment;
import com.symenix.android.events.fragment.cuisine.CuisineFragment;
import com.symenix.android.myrewards.fragment.RewardLandingFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main tab host and the launch prompts. */
@RunWith(RobolectricTestRunner.class)
public class EventsMainActivityTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    private static Fragment shown(EventsMainActivity activity) {
        // Idling 500 ms lets posted fragment transactions run; without it the container could
        // still hold the previous fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainter);
    }

    private static void tapTab(EventsMainActivity activity, int index) {
        String[] titles = activity.getResources().getStringArray(R.array.main_activity_title_for_tabs);
        ArrayList<View> found = new ArrayList<View>();
        // The text may sit in a child of the tab, so the loop below climbs parents until it
        // reaches the clickable view.
        activity.findViewById(R.id.tabbar).findViewsWithText(found, titles[index], View.FIND_VIEWS_WITH_TEXT);
        View tab = found.get(0);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(MainActivity activity, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(activity);
    }

    /** The latest dialog when it shows the title, else null. */
    private static Dialog dialogTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && title.equals(((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString()) ? dialog : null;
    }

    @Test
    public void tabsSwitchTheFragmentAndALinkOpensItsTab() throws Exception {
        Backend.target("1", "1");
        ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
        EventsMainActivity activity = controller.get();
        // With no link, the first tab's fragment is the one shown after setup.
        assertTrue(shown(activity) instanceof EventFeedListFragment);

        tapTab(activity, 2);
        assertTrue(shown(activity) instanceof CuisineFragment);
        assertEquals(activity.getResources().getStringArray(R.array.main_activity_title_for_tabs)[2],
                activity.getSupportActionBar().getTitle().toString());

        // Android pauses the screen, hands it the link and resumes it
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://myplanner"))).resume();
        assertTrue(shown(activity) instanceof MyPlannerListFragment);
        // a query after the host, as a tab's type or sponsor takes, keeps the host's tab
        tapTab(activity, 0);
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://myplanner?type=x"))).resume();
        assertTrue(shown(activity) instanceof MyPlannerListFragment);
        controller.pause().stop().destroy();
    }

    @Test
    public void aSignedOutTapOnTheRewardsTabShowsTheSignInPanelAloneOverTheTab() throws Exception {
        Backend.target("1", "1");
        ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
        EventsMainActivity activity = controller.get();
        shown(activity);
        // The third tab made the rewards (36) and listed in main_activity_tabs_authorization
        int[] ids = field(activity, "mFragmentIDArr");
        // These arrays are the activity's own, so the writes change how the next tap handles index
        // 2.
        ids[2] = 36;
        Map<Integer, Boolean> authorization = field(activity, "mapAauthorization");
        authorization.put(2, true);

        tapTab(activity, 2);
        Fragment panel = shown(activity);
        assertTrue(panel instanceof RewardLandingFragment);
        // An opaque background and a clickable root keep the tab underneath from showing through
        // or taking taps.
        assertEquals(PixelFormat.OPAQUE, panel.getView().getBackground().getOpacity());
        assertTrue(panel.getView().isClickable());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePushPromptAsksOnceAndTheUpgradeNoticeOpensSettings() throws Exception {
        Backend.target("1", "1");
        // Setting 1005 is switched on for this test and put back in finally, even when an
        // assertion fails.
        Backend.setting(1005, "true");
        try {
            ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
            String title = controller.get().getString(R.string.allow_push_notifications_title, controller.get().getString(R.string.app_name));
            // Tapping the positive button must store the user's push preference as on.
            dialogTitled(title).findViewById(R.id.btnPositive).performClick();
            assertTrue(BaseApplication.theInstance().getPushNotificationHelper().getUserPushPreference());
            controller.pause().stop().destroy();

            controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
            // A second launch finds the prompt already answered and shows no dialog.
            assertNull(dialogTitled(title));
            controller.pause().stop().destroy();

            // One who answered the prompt before push went through Pushwoosh is told once
            RunOnce.PushWooshUpgradeFlag.resetHasRun();
            controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
            dialogTitled(controller.get().getString(R.string.pw_upgrade_title)).findViewById(R.id.btnPositive).performClick();
            Intent settings = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(),
                    controller.get().getPackageManager().resolveActivity(settings, 0).activityInfo.name);
            controller.pause().stop().destroy();
        } finally {
            Backend.setting(1005, "false");
        }
    }
}
