package com.melvoto.android.core.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.fragment.HomeFeedFragment;
import com.symenix.android.events.activity.EventsMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The feed screens (J8-J11) opened by their links once the splash has loaded the sports and signed a guest in. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();
    private ActivityController<EventsMainActivity> mController;

    @Before
    public void setUp() throws Exception {
        SportsData.loadCategories();
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
    }

    @After
    public void tearDown() {
        // a resumed list keeps taking the feed broadcasts of later tests
        mController.pause().stop().destroy();
    }

    private EventsMainActivity open(String link) throws Exception {
        mController = Robolectric.buildActivity(EventsMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return mController.get();
    }

    private List<Fragment> shown() {
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragmentContainter) {
                shown.add(f);
            }
        }
        return shown;
    }

    /** Waits until a row of the screen's list shows the text. */
    private static boolean awaitRow(final Fragment screen, final String text) throws Exception {
        final ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        final ArrayList<View> found = new ArrayList<View>();
        Backend.await(() -> {
            found.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        }, 20000);
        return !found.isEmpty();
    }

    @Test
    public void homeFeedLinkShowsOneHomeFeedWithItsRows() throws Exception {
        EventsMainActivity activity = open("ticketpop://homefeed");
        List<Fragment> shown = shown();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFeedFragment);
        assertTrue(awaitRow(shown.get(0), "Rebels open fall camp with depth at quarterback"));
    }
}
