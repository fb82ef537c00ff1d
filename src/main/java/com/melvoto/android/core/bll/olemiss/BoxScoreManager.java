package com.melvoto.android.core.bll.olemiss;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Games;
import com.symenix.android.base.util.Logger;

/**
 * The game a box score opened by game id shows: its scoreboard card, as the scoreboard last
 * stored it.
 */
public enum BoxScoreManager {
    Instance;

    private static final String TAG = "BoxScoreManager";

    /**
     * @return the stored game with that id, null when the scoreboard does not hold it
     */
    public Games getBoxScore(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }
        Cursor cursor = CoreApplication.getInstance().getContentResolver().query(
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard),
                new String[]{"json"}, "game_id = ?", new String[]{gameId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Games.class) : null;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        } finally {
            cursor.close();
        }
    }
}
