/*
 * Opens the wallet and Experience screens the way Android does for a view link: the activity is
 * resolved from the manifest's intent filters and then built with an explicit intent. The wallet
 * tests sign a user in first. One test checks that the add card button leads to an Appetize login.
 * The other seeds an Appetize account with a different password and checks that the login is tried
 * only once and that a dialog shows. The Experience test checks that the screen finishes at once
 * and logs a request for the door named by its keyword.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.appetizeclientlibrary.android.AppetizeSession;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The wallet and the Experience doors, opened by their links. */
@RunWith(RobolectricTestRunner.class)
public class LinkedScreensTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** The screen the link's intent filter names, started as Android starts it. */
    private static Activity open(String link) throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity picks the activity whose manifest intent filter matches the link.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The class name becomes explicit on the intent, and asSubclass fails unless the resolved
        // class is an Activity.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent.setClassName(RuntimeEnvironment.getApplication(), name))
                .setup().get();
    }

    @Test
    public void theWalletOfASignedInUserWithNoCardLogsIntoAppetize() throws Exception {
        Backend.target("1", "1");
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
        Activity wallet = open("ticketpop://mywallet");
        View addCard = wallet.findViewById(R.id.button);
        assertEquals(View.VISIBLE, addCard.getVisibility());
        // With no card saved, the add button shows and the edit control is gone.
        assertEquals(View.GONE, wallet.findViewById(R.id.edit_cc).getVisibility());
        addCard.performClick();
        // The Appetize login runs asynchronously, so the test polls until the session reports it
        // is logged in.
        Backend.await(() -> AppetizeManager.Instance.isLoggedIn(wallet));
        assertTrue(AppetizeManager.Instance.isLoggedIn(wallet));
    }

    @Test
    public void aWalletLoginThatAppetizeRefusesIsTriedOnceAndShown() throws Exception {
        Backend.target("1", "1");
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginUser(0, "chef.lover@example.com", "tasting", l)));
        Activity wallet = open("ticketpop://mywallet");
        // the Appetize account for this email holds another password
        AppetizeSession.getInstance(wallet).register("chef.lover@example.com", "other", "Sam Cook", "38655");
        AppetizeSession.getInstance(wallet).logout();
        wallet.findViewById(R.id.button).performClick();
        // Runs exactly five queued main-looper tasks instead of draining the queue.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // signed out first, so a wallet that kept retrying stops
        AuthManager.Instance.logoutUserInternal();
        // One APPETIZE_MGR log line means one login attempt.
        assertEquals(1, ShadowLog.getLogsForTag("APPETIZE_MGR").size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExperienceLinkOpensTheDoorItsKeywordNames() throws Exception {
        Activity door = open("ticketpop://experience/fanHQ");
        // The screen finishes during setup once it has passed the request on.
        assertTrue(door.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("ExperienceSDK").get(0).msg.contains("FanHQDoorRequest"));
    }
}
