package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit.RetrofitError;

/**
 * Keeps the live scoreboard of the user's sports. The scoreboard (v2) and current-game (v2, v3)
 * requests of the stats server are asked for the user's favourite sports (all sports when none is
 * picked): the current-game answers hold only the games being played, so the home screen polls
 * fast while they are not empty. The cards are kept in the score board table, one row a game.
 * The current-game URLs are the relative ones of the stats config joined to ClientSvcUrl (112),
 * else the absolute ones.
 */
public enum ScoreBoardManager {
    Instance;

    private static final String TAG = "ScoreBoardManager";

    /**
     * A game's state; the value is the state's name as the stats server sends it, and the
     * ordinal is the row type of a schedule list.
     */
    public enum GameStatus {
        PAST("PAST"), CURRENT("CURRENT"), FUTURE("FUTURE");

        private final String mValue;

        GameStatus(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The v2 games being played, answered on the main thread; a failure goes to opListener.
     */
    public void getCurrentSportsScoreboard(OperationListener opListener, Response.Listener<GameScoreList> respListener) {
        CollegeStatsHelper stats = CoreApplication.getInstance().getCollegeStatsHelper();
        invoke(statsUrl(stats.getCurrentGameV2Url(), stats.getCurrentGameV2UrlRelative()), GameScoreList.class, opListener, respListener);
    }

    /**
     * The v3 games being played (or, when none, the one game the server names as Data), answered
     * on the main thread; a failure goes to opListener.
     */
    public void getCurrentSportsScoreboardV3(OperationListener opListener, Response.Listener<GameDataBaseV3> respListener) {
        CollegeStatsHelper stats = CoreApplication.getInstance().getCollegeStatsHelper();
        invoke(statsUrl(stats.getCurrentGameV3Url(), stats.getCurrentGameV3UrlRelative()), GameDataBaseV3.class, opListener, respListener);
    }

    /**
     * @return the scoreboard card of a game the v3 answer describes by itself, null for none
     */
    public Games convertScheduleCurrentGameToGameObj(GameData data) {
        return data == null ? null : data.convertToGameObject();
    }

    /**
     * Reads the v2 scoreboard (recent, current and coming games) from the server; call it off the
     * main thread.
     *
     * @return the games, null when the request failed
     */
    public ArrayList<Games> getScoreBoard() {
        GameScoreList list = fetch(CoreApplication.getInstance().getCollegeStatsHelper().getScoreCardV2Url(), GameScoreList.class);
        if (list == null || !list.getIsSuccess() || list.getData() == null) {
            return null;
        }
        return list.getData().getGames();
    }

    /**
     * Reads the v3 current games from the server; call it off the main thread.
     *
     * @return the games being played, else the one game the answer describes, else an empty list;
     * null when the request failed
     */
    public ArrayList<Games> getFootballScores() {
        CollegeStatsHelper stats = CoreApplication.getInstance().getCollegeStatsHelper();
        GameDataBaseV3 res = fetch(statsUrl(stats.getCurrentGameV3Url(), stats.getCurrentGameV3UrlRelative()), GameDataBaseV3.class);
        if (res == null || !res.isSuccess()) {
            return null;
        }
        ArrayList<Games> games = new ArrayList<>();
        GameData data = res.getData();
        if (data != null) {
            if (data.getGames() != null && data.getGames().size() > 0) {
                games.addAll(data.getGames());
            } else if (!TextUtils.isEmpty(data.getGameState())) {
                games.add(convertScheduleCurrentGameToGameObj(data));
            }
        }
        return games;
    }

    /**
     * The cards in scoreboard order: past, then current, then future games (each band by the
     * sport's sort order, see {@link Games#getSortOrder()}), then by start time. A game listed
     * twice (the v2 and v3 answers overlap) is kept once; null games are left out.
     */
    public ArrayList<Games> sortScorecard(ArrayList<Games> games) {
        ArrayList<Games> sorted = new ArrayList<>();
        if (games != null) {
            for (Games game : games) {
                if (game != null && !sorted.contains(game)) {
                    sorted.add(game);
                }
            }
        }
        Collections.sort(sorted, new Comparator<Games>() {
            @Override
            public int compare(Games a, Games b) {
                int c = Integer.compare(stateRank(a), stateRank(b));
                if (c == 0) {
                    c = Integer.compare(a.getSortOrder(), b.getSortOrder());
                }
                return c != 0 ? c : String.valueOf(a.getUtcStartTime()).compareTo(String.valueOf(b.getUtcStartTime()));
            }
        });
        return sorted;
    }

    /**
     * @return the card to show first: the first live game, else the first coming one, else the
     * last card (0 for no cards)
     */
    public int getDefaultIndex(ArrayList<Games> games) {
        if (games == null || games.isEmpty()) {
            return 0;
        }
        int future = -1;
        for (int i = 0; i < games.size(); i++) {
            String state = games.get(i) == null ? null : games.get(i).getGameState();
            if (GameStatus.CURRENT.getValue().equalsIgnoreCase(state)) {
                return i;
            }
            if (future < 0 && GameStatus.FUTURE.getValue().equalsIgnoreCase(state)) {
                future = i;
            }
        }
        return future >= 0 ? future : games.size() - 1;
    }

    /**
     * Replaces the stored cards with these games.
     */
    public synchronized void saveScoreToDb(ArrayList<Games> games) {
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
        ContentResolver resolver = CoreApplication.getInstance().getContentResolver();
        resolver.delete(uri, null, null);
        if (games == null) {
            return;
        }
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Games game : games) {
            if (game != null) {
                rows.add(toRow(game));
            }
        }
        resolver.bulkInsert(uri, rows.toArray(new ContentValues[rows.size()]));
    }

    /**
     * Writes polled games over their stored cards, adding the games not stored yet.
     */
    public synchronized void updateScoreToDb(ArrayList<Games> games) {
        if (games == null) {
            return;
        }
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
        ContentResolver resolver = CoreApplication.getInstance().getContentResolver();
        for (Games game : games) {
            if (game == null || TextUtils.isEmpty(game.getId())) {
                continue;
            }
            ContentValues row = toRow(game);
            if (resolver.update(uri, row, "game_id = ?", new String[]{game.getId()}) == 0) {
                resolver.insert(uri, row);
            }
        }
    }

    private static int stateRank(Games game) {
        String state = game.getGameState() == null ? GameStatus.PAST.getValue() : game.getGameState();
        for (GameStatus status : GameStatus.values()) {
            if (status.getValue().equalsIgnoreCase(state)) {
                return status.ordinal();
            }
        }
        return GameStatus.values().length;
    }

    private ContentValues toRow(Games game) {
        ContentValues row = new ContentValues();
        row.put("game_id", game.getId());
        row.put("sort_order", game.getSortOrder());
        row.put("json", new Gson().toJson(game, Games.class));
        return row;
    }

    /**
     * @return the relative stats URL joined to ClientSvcUrl, else the absolute one
     */
    private String statsUrl(String absolute, String relative) {
        String url = HttpHelper.getValidUrl(relative, Config.Instance.getConfigStrVal(ConfigValue.ClientSvcUrl));
        return (url == null) ? absolute : url;
    }

    /**
     * @return the URL asking for the user's favourite sports (categoryId, their category ids),
     * unchanged when none is picked
     */
    private String forUserSports(String url) {
        String ids = SportSelectionManager.Instance.getCommaSeparatedSelectedSports();
        if (TextUtils.isEmpty(ids)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("categoryId", ids).build().toString();
    }

    private <T> void invoke(String url, Class<T> responseClass, OperationListener opListener, Response.Listener<T> respListener) {
        try {
            url = forUserSports(url);
            ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
            ServiceHelper.invokeGetAPI(url, false, responseClass, respListener, ServiceHelper.getErrorListener(opListener));
        } catch (Exception e) {
            Logger.logException(TAG, e);
            if (opListener != null) {
                opListener.onOperationComplete(12, "Invalid scoreboard URL " + url);
            }
        }
    }

    /**
     * A GET of the URL through Retrofit, with one more try when the server was not reached.
     *
     * @return the parsed answer, null on any failure
     */
    private <T> T fetch(String url, Class<T> responseClass) {
        if (TextUtils.isEmpty(url)) {
            Logger.e(TAG, "Error - empty scoreboard URL");
            return null;
        }
        url = forUserSports(url);
        ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
        try {
            return ServiceHelper.getResponse(ServiceHelper.getUrl(url), responseClass);
        } catch (RetrofitError e) {
            Logger.e(TAG, String.format("Error - %s: %s", url, ServiceHelper.getErrorInfo(e).getErrorMsg()));
            return null;
        }
    }
}
