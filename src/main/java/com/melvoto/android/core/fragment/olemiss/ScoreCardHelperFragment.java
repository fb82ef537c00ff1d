package com.melvoto.android.core.fragment.olemiss;

import com.android.volley.Response;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.olemiss.Data;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A stats screen that keeps its games' scores live: while the screen is resumed and
 * canStartUpdatingScores() holds, the current games of the stats server (v2 and/or v3, as the
 * subclass asks) are polled and handed to manageScoreBoardData, every TIME_LIMIT_HAVING_GAME
 * seconds while games are being played and every TIME_LIMIT_NOGAME seconds otherwise.
 */
public abstract class ScoreCardHelperFragment<T> extends StatsBaseFragment<T> {

    protected static final int TIME_LIMIT_NOGAME = 60;
    protected static final int TIME_LIMIT_HAVING_GAME = 5;

    /** Which current-game requests the scores come from; v2 first when both are set. */
    protected boolean isCurrentGameRequiredV2 = false, isCurrentGameRequiredV3 = false;
    /** Polling waits until the screen has shown its games once. */
    protected boolean isScoreboardLoaded = false;

    private int mRefreshInterval = TIME_LIMIT_HAVING_GAME;
    private Timer mCurrentGameUpdateTimer;

    /**
     * Applies the fresh games to the screen; called on the main thread.
     */
    public abstract void manageScoreBoardData(ArrayList<Games> games);

    /**
     * @return whether the screen shows games that can be live, so that polling is worth it
     */
    public abstract boolean canStartUpdatingScores();

    @Override
    public void onResume() {
        super.onResume();
        updateCurrentGameTimer();
    }

    @Override
    public void onPause() {
        stopCurrentGameTimer();
        super.onPause();
    }

    /**
     * Restarts the polling with the current interval, the first poll 1 s from now, or stops it when
     * canStartUpdatingScores() is false.
     */
    protected void updateCurrentGameTimer() {
        stopCurrentGameTimer();
        if (!canStartUpdatingScores() || !(isCurrentGameRequiredV2 || isCurrentGameRequiredV3)) {
            return;
        }
        mCurrentGameUpdateTimer = new Timer();
        mCurrentGameUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isScoreboardLoaded && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                getCurrentGames();
                            }
                        }
                    });
                }
            }
        }, 1000, mRefreshInterval * 1000L);
    }

    protected void stopCurrentGameTimer() {
        if (mCurrentGameUpdateTimer != null) {
            mCurrentGameUpdateTimer.cancel();
            mCurrentGameUpdateTimer = null;
        }
    }

    private void getCurrentGames() {
        if (isCurrentGameRequiredV2) {
            getCurrentScoreBoardV2();
        } else if (isCurrentGameRequiredV3) {
            getCurrentScoreBoardV3(null);
        }
    }

    private final OperationListener mErrorListener = new OperationListener() {
        @Override
        public void onOperationComplete(int errorCode, String errorMsg) {
            Logger.e(mLogTag, String.format("Error - current games (%d): %s", errorCode, errorMsg));
        }
    };

    private void getCurrentScoreBoardV2() {
        ScoreBoardManager.Instance.getCurrentSportsScoreboard(mErrorListener, new Response.Listener<GameScoreList>() {
            @Override
            public void onResponse(GameScoreList response) {
                if (response == null || !response.getIsSuccess()) {
                    mErrorListener.onOperationComplete(12, "Failed to get current scoreboard data");
                } else if (isCurrentGameRequiredV3) {
                    getCurrentScoreBoardV3(response.getData());
                } else {
                    onCurrentGames(response.getData() == null ? null : response.getData().getGames());
                }
            }
        });
    }

    /**
     * The v2 games, when given, come first.
     */
    private void getCurrentScoreBoardV3(final Data v2Data) {
        ScoreBoardManager.Instance.getCurrentSportsScoreboardV3(mErrorListener, new Response.Listener<GameDataBaseV3>() {
            @Override
            public void onResponse(GameDataBaseV3 res) {
                if (res == null || !res.isSuccess()) {
                    mErrorListener.onOperationComplete(12, "Failed to get current scoreboard data");
                    return;
                }
                ArrayList<Games> games = new ArrayList<>();
                if (v2Data != null && v2Data.getGames() != null) {
                    games.addAll(v2Data.getGames());
                }
                if (res.getData() != null) {
                    if (res.getData().getGames() != null && res.getData().getGames().size() > 0) {
                        games.addAll(res.getData().getGames());
                    } else {
                        Games game = ScoreBoardManager.Instance.convertScheduleCurrentGameToGameObj(res.getData());
                        if (game != null) {
                            games.add(game);
                        }
                    }
                }
                onCurrentGames(games);
            }
        });
    }

    private void onCurrentGames(ArrayList<Games> games) {
        if (!isAdded()) {
            return;
        }
        int interval = (games != null && games.size() > 0) ? TIME_LIMIT_HAVING_GAME : TIME_LIMIT_NOGAME;
        if (interval != mRefreshInterval) {
            mRefreshInterval = interval;
            if (mCurrentGameUpdateTimer != null) {
                updateCurrentGameTimer();
            }
        }
        manageScoreBoardData(games);
    }
}
