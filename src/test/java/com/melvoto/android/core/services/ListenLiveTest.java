package com.melvoto.android.core.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.symenix.android.events.activity.EventsMainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/** Listen Live asks to draw over apps, then the audio service plays the stream with its notification. */
@RunWith(RobolectricTestRunner.class)
public class ListenLiveTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Test
    public void listenPlaysTheStreamUntilTheNotificationClosesIt() throws Exception {
        Backend.target("1", "1");
        String stream = mServer.baseUrl() + "/audio/football-live.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();

        ActivityController<EventsMainActivity> controller = Robolectric.buildActivity(EventsMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ticketpop://listenlive"))).setup();
        EventsMainActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000);
        // the month header, then the broadcasts by start: football first
        View listen = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_Listen_Btn);
        assertEquals(View.VISIBLE, listen.getVisibility());
        // the floating player's ripple repeats without end: frames run only as the clock is moved
        ShadowChoreographer.setPaused(true);
        // built once the app runs, as a field of the service takes the app's broadcast manager
        ServiceController<AudioStreamService> service = Robolectric.buildService(AudioStreamService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioStreamService.class), service.get().onBind(null));
        listen.performClick();

        // the system screen to draw over apps; the user allows it and comes back
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioStreamService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).create().startCommand(0, 1);
        // the binding answers, then the stream is prepared
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(service.get(), CoreApplication.getInstance().getAudioService());
        assertTrue((shadowOf(service.get()).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        MediaPlayer player = service.get().mediaPlayer;
        assertEquals(DataSource.toDataSource(stream), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // the user pauses from the notification; another app then takes the audio focus for good
        service.withIntent(new Intent(app, AudioStreamService.class).setAction(AudioStreamService.MUTE_ACTION)).startCommand(0, 2);
        assertFalse(player.isPlaying());
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());

        // the notification's close action
        service.withIntent(new Intent(app, AudioStreamService.class).setAction(AudioStreamService.STOP_FOREGROUND_ACTION)).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        controller.pause().stop().destroy();
    }
}
