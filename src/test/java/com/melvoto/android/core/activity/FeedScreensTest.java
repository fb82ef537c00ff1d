package com.melvoto.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;
import com.melvoto.android.core.fragment.HomeFeedFragment;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.events.activity.EventsMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The feed screens opened by their links once the splash has loaded the sports and signed a guest in. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * The rule supplies the HTTP backend that every request in these tests reaches.
     */
    @Rule
    public final Backend.Server mServer = new Backend.Server();
    /**
     * The activity built by the latest open call, kept so it can be torn down before the next one
     * or after the test.
     */
    private ActivityController<EventsMainActivity> mController;

    @Before
    public void setUp() throws Exception {
        SportsData.loadCategories();
        // The guest login has to return 0 before any screen opens, because the screens load their
        // feeds as that user.
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginAnonymousUser(l)));
    }

    @After
    public void tearDown() {
        // a resumed list keeps taking the feed broadcasts of later tests
        mController.pause().stop().destroy();
    }

    private EventsMainActivity open(String link) throws Exception {
        // The earlier screen is shut down first so that it stops listening for feed broadcasts
        // meant for the new screen.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // setup() runs the activity through create, start and resume, so it is resumed when
        // returned; the link in the ACTION_VIEW intent decides its first screen.
        mController = Robolectric.buildActivity(EventsMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return mController.get();
    }

    private List<Fragment> shown() {
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the main container count; other fragments the manager holds
            // are skipped.
            if (f.getId() == R.id.fragmentContainter) {
                shown.add(f);
            }
        }
        return shown;
    }

    /** Waits, as time goes by (a list with a header view nudges its feed after a delay), until a row shows the text. */
    private static boolean awaitRow(final Fragment screen, final String text, long ms) throws Exception {
        // The list is looked up once; each poll then reads its current adapter.
        final ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        final ArrayList<View> found = new ArrayList<View>();
        Backend.await(() -> {
            // Each poll moves the main looper's clock 200 ms, so delayed posts such as the
            // header's nudge get run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            found.clear();
            // Before the feed arrives the adapter can be null, and the null check then ends the
            // loop with found left empty.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Passing a null convertView inflates a fresh row for each position, so rows off
                // screen are searched as well.
                list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        }, ms);
        // The answer comes from found rather than from await, so the caller decides what a miss
        // means.
        return !found.isEmpty();
    }

    /** Taps the list row that shows the text, as a finger does. */
    private static void tapRow(Fragment screen, String text) {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        ArrayList<View> found = new ArrayList<View>();
        // Rows are rendered fresh, as in awaitRow, and the first row holding the text is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // performItemClick calls the list's item click listener with the row, its position
                // and its adapter id, as a touch would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no row matched, failing the test and naming the text.
        fail("no row shows " + text);
    }

    @Test
    public void homeFeedLinkShowsOneHomeFeedWithItsRows() throws Exception {
        open("ticketpop://homefeed");
        List<Fragment> shown = shown();
        // The home feed link fills the container with exactly one fragment.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFeedFragment);
        assertTrue(awaitRow(shown.get(0), "Rebels open fall camp with depth at quarterback", 20000));
    }

    @Test
    public void sportLinkShowsThatSportsNewsOnlyAndTheNewsListItsOwn() throws Exception {
        EventsMainActivity activity = open("ticketpop://sports/FOOTBALL/NEWS/Gameday");
        // The last path segment, Gameday, becomes the action bar title, and the spinner shows the
        // sport by its display name.
        assertEquals("Gameday", activity.getSupportActionBar().getTitle());
        List<Fragment> shown = shown();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof OlemissFeedFragment);
        assertEquals("Football", ((Spinner) activity.findViewById(R.id.spinnerCategory)).getSelectedItem());
        assertTrue(awaitRow(shown.get(0), "Highlights: Rebels top LSU", 20000));
        // With a 0 ms limit, this checks that the other sport's headline is not among the rows
        // shown by now.
        assertFalse(awaitRow(shown.get(0), "Basketball lands top-50 guard", 0));

        // the news feed of the same name keeps its own rows beside the sport's
        open("ticketpop://dover_feed_list");
        // shown() is read again because the container now belongs to the newly built activity.
        assertTrue(awaitRow(shown().get(0), "Photos: Rebels sweep the Bulldogs", 20000));
    }

    @Test
    public void newsAndSocialListsShowTheirRowsUnderTheirOwnPinnedHeader() throws Exception {
        open("ticketpop://dover_feed_list");
        // The cast checks that this link fills the container with the news list type.
        final DoverNewsFeedFragment news = (DoverNewsFeedFragment) shown().get(0);
        assertTrue(awaitRow(news, "Rebels open fall camp with depth at quarterback", 20000));
        // pinPostItems fills apart from the rows, so it is awaited before its first item is read.
        Backend.await(() -> !news.pinPostItems.isEmpty());
        assertEquals("Basketball lands top-50 guard", news.pinPostItems.get(0).getTitle());

        // the social feed has no pinned item: the news one stays off its header
        // a screen no tab holds shows the app's title, not the first tab's
        assertEquals(open("ticketpop://social").getTitle(), mController.get().getSupportActionBar().getTitle());
        // Cast to the news list type; the next line checks that it is the social subtype.
        DoverNewsFeedFragment social = (DoverNewsFeedFragment) shown().get(0);
        assertTrue(social instanceof SocialFeedFragment);
        assertTrue(awaitRow(social, "Senior night at the Pavilion", 20000));
        // An empty pin list shows that the news list's pinned item did not carry over here.
        assertTrue(social.pinPostItems.isEmpty());
    }

    @Test
    public void aPaidClipShowsTheEntitlementErrorWithAnOkButton() throws Exception {
        open("ticketpop://multimediafeed");
        Fragment media = shown().get(0);
        assertTrue(awaitRow(media, "Live: Basketball vs Arkansas", 20000));
        tapRow(media, "Live: Basketball vs Arkansas");
        // The tap brings the dialog up asynchronously, so the latest dialog is polled until it is
        // an ErrorDialog.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is compared with the string resource and the button text with the literal OK.
        assertEquals(media.getString(R.string.multimedia_entitlement_error_title),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("OK", ((Button) dialog.findViewById(R.id.btnPositive)).getText().toString());
    }

    @Test
    public void theMediaTabsStillSwipeToListenAfterTheScreenIsRecreated() throws Exception {
        open("ticketpop://mediatabber");
        // The tabs finish their posted work before the activity is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity instance, so the pager is looked up again on the new one.
        mController.recreate();
        ViewPager pager = (ViewPager) mController.get().findViewById(R.id.media_view_pager);
        // Page 1 has to stick once the posted page change work has run.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aGalleryPageSharesItsImageWithTheCaptionOnceStorageIsAllowed() throws Exception {
        EventsMainActivity activity = open("ticketpop://dover_feed_list");
        Fragment news = shown().get(0);
        assertTrue(awaitRow(news, "Photos: Rebels sweep the Bulldogs", 20000));
        tapRow(news, "Photos: Rebels sweep the Bulldogs");
        // Robolectric records started activities without launching them, so the gallery is built
        // here from the recorded intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        FeedGalleryDoverActivity gallery = Robolectric.buildActivity(FeedGalleryDoverActivity.class, open).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // This gallery entry holds three pictures.
        assertEquals(3, pager.getAdapter().getCount());

        // the user allows storage, which the system grants only to an app whose manifest asks for it
        assertTrue(Arrays.asList(gallery.getPackageManager().getPackageInfo(gallery.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the first page, shown: the pager adds each page before the others
        final View page = pager.getChildAt(pager.getChildCount() - 1);
        final ImageView photo = (ImageView) page.findViewById(R.id.ivFullPic);
        // Sharing needs the loaded image, so the test waits until the view holds a bitmap
        // drawable.
        Backend.await(() -> photo.getDrawable() instanceof BitmapDrawable);
        page.findViewById(R.id.ivShare).performClick();
        // The share tap starts a chooser, and the chooser carries the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is two lines, Gallery and then the caption of the page.
        assertEquals("Gallery\nFirst pitch", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The gallery is finished here, since tearDown destroys only the activity held by
        // mController.
        gallery.finish();
    }
}
