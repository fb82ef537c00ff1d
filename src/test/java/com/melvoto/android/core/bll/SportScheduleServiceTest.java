/*
 * Fetches a sport's schedule from the test backend as the schedule screen does: first the dates
 * with games, then a default day chosen from them, then that day's games. Both URLs are read from
 * the Settings preferences after SportsData.loadCategories has run in setUp. A stopped server is
 * checked to throw AppException with error 3.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.schedule.ScheduleDateFilterResponse;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SportScheduleServiceTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        // Loads the sport categories before each test, ahead of any schedule request.
        SportsData.loadCategories();
    }

    /**
     * Reads a string from the Settings preferences, or null when the key is absent.
     */
    private static String pref(String key) {
        return PreferencesManager.Instance.retrieveValue(String.class, "Settings", key, null);
    }

    @Test
    public void scheduleDatesThenTheGamesOfTheDefaultDay() throws Exception {
        // baseball (category 3), as the schedule's sport filter asks for it
        String tz = DateTimeHelper.getCurrentTimezoneOffset();
        // Asked with the device's time zone offset, the backend answers three dates for category
        // 3.
        ArrayList<ScheduleDateFilterResponse.ScheduleFillterData> dates = SportScheduleService.INSTANCE
                .getScheduleDateFilter(pref(SportScheduleManager.PREF_SCHEDULE_DATE_BASE_URL), tz, "3").getDates();
        assertEquals(3, dates.size());

        // the default tab is the first day from today on
        int day = SportScheduleManager.INSTANCE.setDefaultDate(dates);
        // Today's date without its time, formatted and parsed back the same way as the schedule
        // dates so the two compare.
        Date today = DateTimeHelper.getDateFromString(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // These two asserts pin the choice: the chosen date is not before today, and the date
        // before it, if there is one, is before today.
        assertFalse(DateTimeHelper.getDateFromString(dates.get(day).getLocalStartDate()).before(today));
        assertTrue(day == 0 || DateTimeHelper.getDateFromString(dates.get(day - 1).getLocalStartDate()).before(today));

        String date = dates.get(day).getLocalStartDate();
        // Fetches the games of the chosen date for the same category and time zone.
        GameDataBaseV3 games = SportScheduleService.INSTANCE.getScheduleList(pref(SportScheduleManager.PREF_SCHEDULE_BASE_URL), tz, date, "3");
        assertTrue(games.isSuccess());
        assertFalse(games.getData().getGames().isEmpty());
        for (Games g : games.getData().getGames()) {
            assertEquals("BASEBALL", g.getSportType());
            // Each game starts on the requested date, so its start time begins with that date
            // string.
            assertTrue(g.getStartTime().startsWith(date));
        }
    }

    @Test
    public void aServerThatIsDownGivesTheNetworkError() {
        mServer.stop();
        try {
            // With the server stopped, the call throws AppException carrying error 3 instead of
            // returning a result.
            SportScheduleService.INSTANCE.getScheduleList(pref(SportScheduleManager.PREF_SCHEDULE_BASE_URL),
                    DateTimeHelper.getCurrentTimezoneOffset(), "2026-01-01", "");
            fail("no schedule without the server");
        } catch (AppException e) {
            assertEquals(3, e.getError().getError());
        }
    }
}
