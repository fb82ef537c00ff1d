/*
 * Drives the main screen's side menu through the real drawer and list, and checks which screen
 * each tapped row starts. tapRow opens the drawer without animation and drains the main looper so
 * the list is laid out. It then finds the row by its visible text, clicks it and reads the next
 * started activity from Robolectric's shadow. The single test taps a plain row, then a row that
 * sends a guest to the sign-in screen with the real destination carried as an extra.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.events.activity.EventsMainActivity;
import com.symenix.android.myrewards.activity.RewardsTabStripActivity;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The side menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuFragmentTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** Opens the drawer, taps the row showing title and returns what it started once the drawer closed. */
    private static Intent tapRow(EventsMainActivity activity, String title) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling the main looper runs the posted drawer and fragment work, so the list has child
        // views to search.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.leftnavemenu)).getListView();
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText returns the matching text view, which can sit deep inside the row.
        // Climbing parents until the direct child of the list gives the view that performItemClick
        // and getPositionForView expect. If no row shows the title, get(0) throws.
        View row = found.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The click handler may post its startActivity, so the looper is drained again before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndAGatedOneAsksAGuestToSignIn() throws Exception {
        Backend.target("1", "1");
        ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class).setup();
        assertEquals(SettingsActivity.class.getName(), tapRow(controller.get(), "Settings").getComponent().getClassName());

        Intent rewards = tapRow(controller.get(), "My Rewards");
        assertEquals(SignInLandingActivity.class.getName(), rewards.getComponent().getClassName());
        // The sign-in intent wraps the rewards intent under EXTRA_NEXT_INTENT, so both the gate
        // and its target are checked.
        assertEquals(RewardsTabStripActivity.class.getName(),
                ((Intent) rewards.getParcelableExtra(BaseActivity.EXTRA_NEXT_INTENT)).getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
