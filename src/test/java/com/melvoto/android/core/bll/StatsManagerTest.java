/*
 * Checks that stats refreshes are stored in the app provider in the form the screens parse: a
 * sport's standings, including one fetched through a relative endpoint, and a game's player stats.
 * nudgeRefresh returns at once and stores later, so awaitRow polls the provider until a row
 * appears for the endpoint and request type. A refused or unreachable refresh is checked to leave
 * the stored row as it was.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.standings.StandingsData;
import com.melvoto.android.core.sal.olemiss.stats.PlayerData;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    /** The endpoint's data once stored after the time, or null after the wait. */
    private static String awaitRow(StatsBaseFragment.LoaderID loader, StatsRequestType type, String endpoint, long modifiedAfter, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        do {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TeamAppProvider.getContentUri(loader),
                    new String[] {"json"}, "feed_name = ? AND source = ? AND modified_date_ms > ?",
                    new String[] {endpoint, type.name(), String.valueOf(modifiedAfter)}, null);
            // The finally block closes the cursor on the found path too, where the return leaves
            // the loop.
            try {
                if (c.moveToFirst()) return c.getString(0);
            } finally {
                c.close();
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void standingsAreStoredForTheScreenToParse() throws Exception {
        String endpoint = mServer.baseUrl() + "/stats/standings/FOOTBALL";
        // Starts the refresh and returns at once. The row is read by awaitRow below.
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, endpoint);

        // The stored JSON is the standings array: one conference, two divisions, and the first
        // team of the first division with its conference record.
        StandingsData[] standings = new Gson().fromJson(awaitRow(StatsBaseFragment.LoaderID.Standings, StatsRequestType.StandingsSports, endpoint, 0, 5000), StandingsData[].class);
        assertEquals(1, standings.length);
        assertEquals("SEC", standings[0].getConference());
        assertEquals(2, standings[0].getDivisions().size());
        assertEquals("West", standings[0].getDivisions().get(0).getDivisionName());
        assertEquals("Alabama", standings[0].getDivisions().get(0).getTeams().get(0).getTeamName());
        assertEquals("6-1", standings[0].getDivisions().get(0).getTeams().get(0).getConf());

        // a relative endpoint (static stats) is asked of StatSvcUrl
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, "/stats/standings/MENS_BASKETBALL");
        // The relative endpoint is also the stored row's feed_name, so the lookup passes it
        // unchanged.
        standings = new Gson().fromJson(awaitRow(StatsBaseFragment.LoaderID.Standings, StatsRequestType.StandingsSports, "/stats/standings/MENS_BASKETBALL", 0, 5000), StandingsData[].class);
        assertEquals("Kentucky", standings[0].getDivisions().get(0).getTeams().get(0).getTeamName());
    }

    @Test
    public void playerStatsOfAGameAreStoredForTheBoxScore() throws Exception {
        String endpoint = mServer.baseUrl() + "/stats/playerstats/1001/MISS";
        // Player stats are stored under the CollegePlayer loader, separately from standings.
        StatsManager.Instance.nudgeRefresh(StatsRequestType.CollegePlayer, endpoint);

        PlayerData stats = new Gson().fromJson(awaitRow(StatsBaseFragment.LoaderID.CollegePlayer, StatsRequestType.CollegePlayer, endpoint, 0, 5000), PlayerData.class);
        // The section order and the label rows, which are maps keyed by section, come through from
        // the stored JSON.
        assertEquals(java.util.Arrays.asList("passing", "rushing"), stats.getSectionSortOrder());
        assertTrue(stats.getStats().get(0).containsKey("passing"));
        assertEquals("Passing", ((java.util.Map<?, ?>) stats.getStatsRows().get("passing")).get("passing"));
    }

    @Test
    public void aFailedRefreshKeepsTheDataThereWas() throws Exception {
        String endpoint = mServer.baseUrl() + "/stats/standings/FOOTBALL";
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, endpoint);
        String stored = awaitRow(StatsBaseFragment.LoaderID.Standings, StatsRequestType.StandingsSports, endpoint, 0, 5000);
        assertNotNull(stored);
        // Taken after the first store. A row modified later than this would mean a failed refresh
        // overwrote the data.
        long storedAt = System.currentTimeMillis();

        // a sport without standings answers IsSuccess false, and a server that is down no answer
        String unknown = mServer.baseUrl() + "/stats/standings/BASEBALL";
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, unknown);
        // The sport's response has IsSuccess false, so nothing is stored for it within the 1.5
        // second wait.
        assertNull(awaitRow(StatsBaseFragment.LoaderID.Standings, StatsRequestType.StandingsSports, unknown, 0, 1500));
        mServer.stop();
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, endpoint);
        // With the server stopped, no row newer than storedAt appears.
        assertNull(awaitRow(StatsBaseFragment.LoaderID.Standings, StatsRequestType.StandingsSports, endpoint, storedAt, 1500));
        // A waitMs of 0 makes a single query, and the row it finds is the first one stored,
        // unchanged.
        assertEquals(stored, awaitRow(StatsBaseFragment.LoaderID.Standings, StatsRequestType.StandingsSports, endpoint, 0, 0));
    }
}
