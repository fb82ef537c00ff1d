package com.symenix.android.cbslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CBSLiveLoginManagerTest {
    private Activity mActivity;
    private final List<String> mCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void freeClipPlaysInTheVideoPlayer() {
        play(new MultimediaAsset(true, false, "http://m/video/press-301.mp4", true, false, "p301", "301",
                "Press conference", "2026-12-16"));

        assertEquals("[started]", mCalls.toString());
        Intent player = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://m/video/press-301.mp4", player.getDataString());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void paidClipIsRefusedItsEntitlementAndDoesNotPlay() {
        play(new MultimediaAsset(false, true, "http://m/video/live-302.m3u8", true, true, "p302", "302",
                "Live: Basketball", "2026-12-17"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[entitlement failure]", mCalls.toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    private void play(MultimediaAsset asset) {
        CBSLiveLoginManager.INSTANCE.playMultimediaAsset(mActivity, asset, new PlayerWrapperListener() {
            @Override
            public void onMultimediaStarted() {
                mCalls.add("started");
            }

            @Override
            public void onEntitlementSuccess() {
                mCalls.add("entitlement success");
            }

            @Override
            public void onEntitlementFailure() {
                mCalls.add("entitlement failure");
            }
        }, new CBSLiveLoginManager.LoginCancelListener() {
            @Override
            public void onLoginDialogCancel() {
                mCalls.add("login cancelled");
            }

            @Override
            public void onLoginDialogDismiss() {
                mCalls.add("login dismissed");
            }
        });
    }
}
