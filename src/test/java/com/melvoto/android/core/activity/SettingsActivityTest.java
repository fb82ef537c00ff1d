/*
 * Builds the settings screen from its link and reads the list twice, first as a guest and then
 * after a sign-in. It checks which items each list shows, what tapping them starts, and that Sign
 * Out leads to the sign-in landing screen. items and tap both walk the list adapter by position
 * and skip rows that are not SettingsItem.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.config.activity.SettingsActivityConfig.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, reached by ticketpop://settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** The titles of the items the list shows, group titles left out. */
    private static List<String> items(SettingsActivity activity) {
        ListView list = activity.findViewById(R.id.settingsList);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Group headers have other item types, so only SettingsItem rows count.
            if (list.getItemAtPosition(i) instanceof SettingsItem) {
                titles.add(((SettingsItem) list.getItemAtPosition(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the item titled title and returns what it started. */
    private static Intent tap(SettingsActivity activity, String title) {
        ListView list = activity.findViewById(R.id.settingsList);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof SettingsItem && title.equals(((SettingsItem) row).getTitle())) {
                // Passes no row view and id 0, so the click reaches the listener by position only;
                // the loop does not stop and clicks every item with the same title.
                list.performItemClick(null, i, 0);
            }
        }
        // Takes and removes the next started intent, which is null when the tap started nothing,
        // as with Push Notifications below.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheUsersItemsWhichOpenTheirLinksSwitchAndSignOutToGetStarted() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://settings"));
        // The link has to resolve through the manifest to this activity.
        assertEquals(SettingsActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, link).setup();
        SettingsActivity activity = controller.get();
        assertEquals("[My Planner, Push Notifications, Location Services, Terms of Service, Privacy Policy]",
                items(activity).toString());
        assertEquals("ticketpop://myplanner", tap(activity, "My Planner").getDataString());
        Intent terms = tap(activity, "Terms of Service");
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // Terms opens the web view with its address in the WEBLINK extra, built on the local
        // server URL.
        assertEquals("http://127.0.0.1:8088/content/terms", terms.getStringExtra("WEBLINK"));
        // Push Notifications starts nothing, and the user push preference then reads true.
        assertNull(tap(activity, "Push Notifications"));
        assertTrue(CoreApplication.getInstance().getPushNotificationHelper().getUserPushPreference());

        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
        // Pause and resume make the screen read the list again; a signed-in user adds My Rewards
        // and Sign Out.
        controller.pause().resume();
        assertEquals("[My Planner, My Rewards, Push Notifications, Location Services, Terms of Service, "
                + "Privacy Policy, Sign Out]", items(activity).toString());
        tap(activity, "Sign Out");
        // Sign-out is asynchronous; peek waits without taking the intent that is checked below.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(0, AuthManager.Instance.getLoginState());
        assertEquals(SignInLandingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Shut down so this activity stops taking broadcasts in later tests.
        controller.pause().stop().destroy();
    }
}
