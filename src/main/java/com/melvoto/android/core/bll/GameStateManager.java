package com.melvoto.android.core.bll;

import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.symenix.android.base.util.Logger;

import java.util.Locale;

/**
 * The game the app is about now, from the stored scoreboard (each row a game's JSON, its state in
 * "GameState" as PAST, CURRENT or FUTURE): a game being played, else the next one to come, else the
 * last one played.
 */
public enum GameStateManager {
    Instance;

    private static final String TAG = "GAME_STATE_MGR";
    private static final GameStatusType[] PREFERENCE = { GameStatusType.CURRENT, GameStatusType.FUTURE, GameStatusType.PAST };

    /**
     * @return the state of the current game; FUTURE when the scoreboard holds no game
     */
    public GameStatusType getGameStatus() {
        JsonObject game = getCurrentGame();
        return (game == null) ? GameStatusType.FUTURE : stateOf(game);
    }

    /**
     * @return the id of the current game, or null when the scoreboard holds no game
     */
    public String GetLiveGameId() {
        JsonObject game = getCurrentGame();
        JsonElement id = (game == null) ? null : game.get("Id");
        return (id == null || id.isJsonNull()) ? null : id.getAsString();
    }

    /**
     * Rows are read in scoreboard order (sort_order descending); the first game of the most wanted
     * state wins.
     */
    private JsonObject getCurrentGame() {
        JsonObject[] best = new JsonObject[PREFERENCE.length];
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
                    JsonObject game = JsonParser.parseString(c.getString(0)).getAsJsonObject();
                    GameStatusType state = stateOf(game);
                    for (int i = 0; i < PREFERENCE.length; i++) {
                        if (PREFERENCE[i] == state && best[i] == null) {
                            best[i] = game;
                        }
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    Logger.e(TAG, "Error - invalid scoreboard row");
                }
            }
        } finally {
            c.close();
        }
        for (JsonObject game : best) {
            if (game != null) {
                return game;
            }
        }
        return null;
    }

    /**
     * @return the game's state, or null when it has none of the three
     */
    private static GameStatusType stateOf(JsonObject game) {
        JsonElement state = game.get("GameState");
        if (state == null || state.isJsonNull()) {
            return null;
        }
        try {
            return GameStatusType.valueOf(state.getAsString().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
