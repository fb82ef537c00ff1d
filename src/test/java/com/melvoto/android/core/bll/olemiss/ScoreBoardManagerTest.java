/*
 * Tests ScoreBoardManager's scoreboard against a backend whose categories are loaded before each
 * test and whose chosen sports are set through SportsData.select. It covers sorting the board into
 * past, live and coming games, picking the card to open on, and storing and updating games in the
 * box score table read back through BoxScoreManager. It also covers the v2 and v3 current-games
 * calls the home screen polls, and the error reported when the server is down. Asynchronous
 * answers are caught by listeners into atomics, and Backend.await waits until they arrive.
 */
package com.melvoto.android.core.bll.olemiss;

import static org.junit.Assert.*;

import com.android.volley.Response;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.StatsTestApplication;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = StatsTestApplication.class)
public class ScoreBoardManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        // Every test relies on the category data being loaded first.
        SportsData.loadCategories();
    }

    private static List<String> ids(List<Games> games) {
        List<String> ids = new ArrayList<String>();
        for (Games g : games) ids.add(g.getId());
        return ids;
    }

    /**
     * Builds a bare football game with only an id, a state and a UTC start time, enough for
     * sortScorecard and getDefaultIndex.
     */
    private static Games game(String id, String state, String start) {
        Games g = new Games();
        g.setId(id);
        g.setGameState(state);
        g.setSportType("FOOTBALL");
        g.setUtcStartTime(start);
        return g;
    }

    /** The v2 current games, as the home screen polls them. */
    private static GameScoreList currentGames() throws InterruptedException {
        // An atomic holder lets the listener set the answer and lets the waiting test read it once
        // Backend.await sees it is no longer null.
        final AtomicReference<GameScoreList> answer = new AtomicReference<GameScoreList>();
        // No error listener is given, so only a successful answer ends the wait.
        ScoreBoardManager.Instance.getCurrentSportsScoreboard(null, new Response.Listener<GameScoreList>() {
            @Override
            public void onResponse(GameScoreList response) {
                answer.set(response);
            }
        });
        Backend.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void scoreboardOfTheUsersSportsIsSortedAndStored() {
        SportsData.select("FOOTBALL", "MENS_BASKETBALL");
        ArrayList<Games> board = ScoreBoardManager.Instance.sortScorecard(ScoreBoardManager.Instance.getScoreBoard());

        // past, live, then coming games, each band by the sport's sort order; no baseball
        assertEquals(Arrays.asList("2001", "1002", "2002", "1003", "2003"), ids(board));
        assertEquals("CURRENT", board.get(1).getGameState());
        // Index 1 is the live game's position in the sorted board.
        assertEquals(1, ScoreBoardManager.Instance.getDefaultIndex(board));

        // Saving the sorted board makes each game readable by id through BoxScoreManager, as the
        // next lines check for game 1002.
        ScoreBoardManager.Instance.saveScoreToDb(board);
        Games stored = BoxScoreManager.Instance.getBoxScore("1002");
        assertEquals("Alabama", stored.getHomeTeam().getName());
        assertEquals("CURRENT", stored.getGameState());
    }

    @Test
    public void liveGamesKeepTheFastRefreshAndNoneTheSlowOne() throws Exception {
        // HomeFeedFragment polls every 5 s while the current games are not empty, else every 60 s
        SportsData.select("FOOTBALL", "MENS_BASKETBALL");
        GameScoreList live = currentGames();
        assertTrue(live.getIsSuccess());
        // Only the two CURRENT games are returned, not the whole board.
        assertEquals(Arrays.asList("1002", "2002"), ids(live.getData().getGames()));

        final AtomicReference<GameDataBaseV3> v3 = new AtomicReference<GameDataBaseV3>();
        ScoreBoardManager.Instance.getCurrentSportsScoreboardV3(null, new Response.Listener<GameDataBaseV3>() {
            @Override
            public void onResponse(GameDataBaseV3 response) {
                v3.set(response);
            }
        });
        Backend.await(() -> v3.get() != null);
        assertEquals(Arrays.asList("1002", "2002"), ids(v3.get().getData().getGames()));

        SportsData.select("BASEBALL");
        // With only baseball selected there are no current games, which is the case where polling
        // slows down.
        assertTrue(currentGames().getData().getGames().isEmpty());
        // with no game being played the v3 answer names the next one by itself
        ArrayList<Games> next = ScoreBoardManager.Instance.getFootballScores();
        // The next coming game is returned even though no game is live.
        assertEquals(Arrays.asList("3002"), ids(next));
        assertEquals("FUTURE", next.get(0).getGameState());
    }

    @Test
    public void polledGamesUpdateTheStoredCards() {
        SportsData.select("FOOTBALL", "MENS_BASKETBALL");
        ArrayList<Games> board = ScoreBoardManager.Instance.getScoreBoard();
        // Only the first two games of the unsorted board are saved, and 2002 is not among them.
        ScoreBoardManager.Instance.saveScoreToDb(new ArrayList<Games>(board.subList(0, 2)));
        assertNull(BoxScoreManager.Instance.getBoxScore("2002"));

        // A fresh fetch, so changing its period does not touch the board already saved.
        Games polled = ScoreBoardManager.Instance.getScoreBoard().get(0);
        polled.setPeriod("OT");
        // board.get(3) was never saved before, yet it can be read back afterwards, so
        // updateScoreToDb also stores games that were missing; 9999 was in neither list and stays
        // absent.
        ScoreBoardManager.Instance.updateScoreToDb(new ArrayList<Games>(Arrays.asList(polled, board.get(3))));
        assertEquals("OT", BoxScoreManager.Instance.getBoxScore(polled.getId()).getPeriod());
        assertEquals(board.get(3).getId(), BoxScoreManager.Instance.getBoxScore(board.get(3).getId()).getId());
        assertNull(BoxScoreManager.Instance.getBoxScore("9999"));
    }

    @Test
    public void scorecardKeepsEachGameOnceAndOpensOnTheLiveOrNextGame() {
        Games past = game("1", "PAST", "2026-01-01T18:00:00"), later = game("3", "FUTURE", "2026-01-09T18:00:00"),
                soon = game("2", "FUTURE", "2026-01-05T18:00:00");
        ArrayList<Games> cards = ScoreBoardManager.Instance.sortScorecard(
                new ArrayList<Games>(Arrays.asList(later, past, null, soon, game("3", "FUTURE", "2026-01-09T18:00:00"))));
        assertEquals(Arrays.asList("1", "2", "3"), ids(cards));
        // no live game: the next one; only past games: the last; none: 0
        assertEquals(1, ScoreBoardManager.Instance.getDefaultIndex(cards));
        assertEquals(1, ScoreBoardManager.Instance.getDefaultIndex(new ArrayList<Games>(Arrays.asList(past, game("0", "PAST", "2026-01-02T18:00:00")))));
        assertEquals(0, ScoreBoardManager.Instance.getDefaultIndex(new ArrayList<Games>()));
    }

    @Test
    public void aServerThatIsDownGivesNoScoreboardAndAnError() throws Exception {
        // Stopping the rule's server mid-test makes the direct fetch return null and the async
        // call report an error.
        mServer.stop();
        assertNull(ScoreBoardManager.Instance.getScoreBoard());
        // Starts at -1 so that the wait below ends on any error code, 0 included.
        final AtomicInteger error = new AtomicInteger(-1);
        ScoreBoardManager.Instance.getCurrentSportsScoreboard((code, msg) -> error.set(code), null);
        Backend.await(() -> error.get() >= 0);
        // 3 is the error code the async call is expected to report when the server does not
        // answer.
        assertEquals(3, error.get());
    }
}
