package com.melvoto.android.core.bll;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.symenix.android.base.util.Logger;

/**
 * The game the app is about now, from the stored scoreboard (each row a Games as JSON, its state
 * PAST, CURRENT or FUTURE): a game being played, else the next one to come, else the last one
 * played.
 */
public enum GameStateManager {
    Instance;

    private static final String TAG = "GAME_STATE_MGR";
    private static final GameStatusType[] PREFERENCE = { GameStatusType.CURRENT, GameStatusType.FUTURE, GameStatusType.PAST };

    /**
     * @return the state of the current game; FUTURE when the scoreboard holds no game
     */
    public GameStatusType getGameStatus() {
        Games game = getCurrentGame();
        return (game == null) ? GameStatusType.FUTURE : stateOf(game);
    }

    /**
     * @return the id of the current game, or null when the scoreboard holds no game
     */
    public String GetLiveGameId() {
        Games game = getCurrentGame();
        return (game == null) ? null : game.getId();
    }

    /**
     * Rows are read in scoreboard order (sort_order descending); the first game of the most wanted
     * state wins.
     */
    private Games getCurrentGame() {
        Games[] best = new Games[PREFERENCE.length];
        Cursor c = CoreApplication.getInstance().getContentResolver().query(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard),
                new String[] { "json" }, null, null, "sort_order DESC");
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                if (c.isNull(0)) {
                    continue;
                }
                try {
                    Games game = new Gson().fromJson(c.getString(0), Games.class);
                    if (game == null) {
                        continue;
                    }
                    GameStatusType state = stateOf(game);
                    for (int i = 0; i < PREFERENCE.length; i++) {
                        if (PREFERENCE[i] == state && best[i] == null) {
                            best[i] = game;
                        }
                    }
                } catch (JsonParseException e) {
                    Logger.e(TAG, "Error - invalid scoreboard row");
                }
            }
        } finally {
            c.close();
        }
        for (Games game : best) {
            if (game != null) {
                return game;
            }
        }
        return null;
    }

    /**
     * @return the game's state, or null when it has none of the three
     */
    private static GameStatusType stateOf(Games game) {
        try {
            return (game.getGameState() == null) ? null : GameStatusType.valueOf(game.getGameState());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
