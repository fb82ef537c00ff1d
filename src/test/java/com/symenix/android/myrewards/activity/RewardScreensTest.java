/*
 * Robolectric tests of the rewards screens, each starting signed in: setUp targets the backend and
 * logs in, expecting 0. scan mimics a screen's camera flow. Granting CAMERA makes the screen start
 * the QR scanner for a result, and feeding RESULT_OK with the scanned text back drives the
 * screen's own result handling. resolved maps a deep-link intent to the activity that the
 * manifest's intent filters choose, so screens are built as the link would open them. One test
 * redeems a promo code on the enter-code page. The other follows a Reward deep link through
 * DeepLinkManager, first signed in and then signed out.
 */
package com.symenix.android.myrewards.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.DeepLinkManager;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.symenix.android.myrewards.R;
import com.symenix.android.qrscanner.activity.QRScannerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rewards screens take scanned codes, and a Reward push opens its redeem screen. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreensTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        assertEquals(0, Backend.call(l -> AuthManager.Instance.loginUser(0, "fan@example.com", "rebels2024", l)));
    }

    /** Scan as the screen does: the camera allowed (request 0), then the scanner hands its code back. */
    private static void scan(Activity screen, String code) {
        screen.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        // getNextStartedActivityForResult returns null when the screen started nothing for a
        // result, so a screen that ignores the grant fails here on the .intent access.
        Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // receiveResult delivers the result to the screen's onActivityResult with the request code
        // that the scanner was started with.
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(QRScannerActivity.EXTRA_SCAN_RESULT, code));
    }

    /** The activity the link's intent filter names, as Android resolves it. */
    private static Intent resolved(Intent link) {
        // With flags 0, resolveActivity returns null when no filter matches, so an unknown link
        // fails here with a NullPointerException.
        return link.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void aScannedPromoCodeIsRedeemedOnTheEnterCodePage() throws Exception {
        ActivityController<RewardsTabStripActivity> controller = Robolectric.buildActivity(RewardsTabStripActivity.class,
                resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://myrewards/entercode")))).setup();
        scan(controller.get(), "WELCOME100");
        TextView message = (TextView) controller.get().findViewById(R.id.promoMessage);
        // The redeem answer arrives asynchronously, so the wait is for the message view to get any
        // text.
        Backend.await(() -> message.getText().length() > 0);
        assertEquals("Code redeemed. You now have 250 points.", message.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRewardPushOpensItsRedeemScreenAfterSignIn() throws Exception {
        // signed in: the redeem screen of reward 5, whose vendor code can be scanned
        Activity source = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        // Asks for Reward content with id 5; signed in, this starts the redeem screen that is read
        // below.
        new DeepLinkManager().handleDeepLink(source, "Reward", null, 0, 5);
        // The started intent is resolved again, so RewardRedeemActivity is built with the same
        // intent that the manifest would route to it.
        Activity redeem = Robolectric.buildActivity(RewardRedeemActivity.class, resolved(shadowOf(source).getNextStartedActivity())).setup().get();
        TextView title = (TextView) redeem.findViewById(R.id.rewardTitle);
        Backend.await(() -> title.getText().length() > 0);
        assertEquals("Free Soft Drink", title.getText().toString());
        scan(redeem, "SODA5");
        assertEquals("SODA5", ((TextView) redeem.findViewById(R.id.vendorCode)).getText().toString());

        // signed out: sign-in first, then the same screen
        AuthManager.Instance.logoutUserInternal();
        source = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        new DeepLinkManager().handleDeepLink(source, "Reward", null, 0, 5);
        // The condition never holds, so this call only lets 200 ms pass for the deep link's
        // asynchronous sign-in check.
        Backend.await(() -> false, 200);
        Intent landing = shadowOf(source).getNextStartedActivity();
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        // Signed out, the landing screen carries a "nextintent" extra whose data is the redeem
        // link, with reward id 5 as JSON, so the same screen opens after sign-in.
        assertEquals(Uri.parse("ticketpop://redeemreward/{\"rewardId\":5}"), ((Intent) landing.getParcelableExtra("nextintent")).getData());
    }
}
