package com.melvoto.android.core.bll.olemiss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;
import com.melvoto.android.core.services.AudioStreamService;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.util.Logger;

import java.util.Date;

/**
 * The live audio broadcasts ("listenlive" feed, listed by start time) and the stream a screen
 * starts: the screen names the stream (URL, titles, game), then registerToLiveAudio asks for the
 * "draw over apps" permission the floating player needs when it is missing (the screen's
 * onActivityResult of request 4280 calls initializeAudioStream) and starts and binds the
 * AudioStreamService, which plays it.
 */
public class ListenLiveManager extends FeedManager {

    /** The request code of the overlay permission screen, answered in the screens' onActivityResult. */
    private static final int DRAW_PERMISSION_REQUEST = 4280;

    private static ListenLiveManager instance;

    /** The intent of the audio service; the screens set it, the manager starts and binds it. */
    public Intent audioServiceIntent;
    /** The connection of the bound audio service, null before a stream was started. */
    public ServiceConnection audioServiceConnection;
    /** The overlay permission screen was shown, so the floating player may take touches. */
    public boolean shownOverlayPermission;

    private String mListenLiveUrl;
    private String mStreamTitle;
    private String mStreamSubTitle;
    private String mSportType;
    private String mSportName;
    private String mOpponentTeamAbbr;

    /** A page of broadcasts. */
    private static class ListenLiveDataResponse extends GenericPaginatedServiceResponse<ListenLiveData> {
    }

    public static synchronized ListenLiveManager getInstance() {
        if (instance == null) {
            instance = new ListenLiveManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.ListenLive;
    }

    @Override
    protected String getFeedName() {
        return "listenlive";
    }

    /**
     * The broadcast's start, by which the list sorts and groups its months.
     */
    @Override
    protected long getSortDate1ForBlock(FeedBlockData block) {
        Date start = (block instanceof ListenLiveData) ? DateTimeHelper.convertUtcToDeviceTimeZone(((ListenLiveData) block).getEventStartTime()) : null;
        return (start == null) ? 0 : start.getTime();
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        loadFeedPage(ListenLiveData.class, ListenLiveDataResponse.class, requestType, targets, pageNumber, pageCount, false);
    }

    public void setListenLiveUrl(String url) {
        mListenLiveUrl = url;
    }

    /** The titles of the player's notification. */
    public void setStreamTitle(String title, String subTitle) {
        mStreamTitle = title;
        mStreamSubTitle = subTitle;
    }

    /** The game the floating player shows. */
    public void setGameDetails(String sportType, String sportName, String opponentTeamAbbr) {
        mSportType = sportType;
        mSportName = sportName;
        mOpponentTeamAbbr = opponentTeamAbbr;
    }

    /**
     * Plays the stream named before. Without the permission to draw over other apps the
     * fragment first opens its settings screen (request 4280), and its onActivityResult goes on
     * with initializeAudioStream.
     */
    public void registerToLiveAudio(Fragment fragment) {
        Context context = CoreApplication.getInstance();
        if (fragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            shownOverlayPermission = true;
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), DRAW_PERMISSION_REQUEST);
        } else {
            initializeAudioStream(true);
        }
    }

    /**
     * Starts and binds the audio service, which then plays the stream named before.
     *
     * @param canDrawOverlays whether the floating player may take touches
     */
    public void initializeAudioStream(final boolean canDrawOverlays) {
        final Context context = CoreApplication.getInstance();
        if (audioServiceIntent == null) {
            audioServiceIntent = new Intent(context, AudioStreamService.class);
        }
        final String url = mListenLiveUrl;
        if (audioServiceConnection != null) {
            try {
                context.unbindService(audioServiceConnection);
            } catch (IllegalArgumentException e) {
                Logger.d(getLogTag(), "Audio service was not bound");
            }
        }
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AudioStreamService service = ((AudioStreamService.AudioStreamServiceBinder) binder).getService();
                CoreApplication.getInstance().setAudioService(service);
                service.setAudioStreamURL(url, context);
                service.setGameDetails(mSportType, mSportName, mOpponentTeamAbbr);
                service.setAudioStreamTitles(mStreamTitle, mStreamSubTitle);
                service.isAudioIconInteractive = canDrawOverlays;
                service.initAudioStream();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CoreApplication.getInstance().setAudioService(null);
            }
        };
        Logger.d(getLogTag(), "Starting audio stream " + url);
        context.startService(audioServiceIntent);
        context.bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
