package com.melvoto.android.core.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.R;
import com.melvoto.android.core.ScreenText;
import com.melvoto.android.core.SportsData;
import com.melvoto.android.core.activity.BoxScoreActivity;
import com.melvoto.android.core.bll.SportScheduleManager;
import com.melvoto.android.core.bll.SportScheduleService;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.olemiss.Games;
import com.symenix.android.base.helper.DateTimeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A game's box score, opened as a schedule row opens it; its Player Stats tab. */
@RunWith(RobolectricTestRunner.class)
public class BoxScorePlayerStatsTest {
    @Rule
    public final Backend.Server mServer = new Backend.Server();

    private static String pref(String key) {
        return PreferencesManager.Instance.retrieveValue(String.class, "Settings", key, null);
    }

    /** Opens the box score of the sport's first game on its first schedule day, as a schedule row does. */
    private static ActivityController<BoxScoreActivity> openFirstGame(String categoryId) throws Exception {
        SportsData.loadCategories();
        String tz = DateTimeHelper.getCurrentTimezoneOffset();
        String day = SportScheduleService.INSTANCE.getScheduleDateFilter(pref(SportScheduleManager.PREF_SCHEDULE_DATE_BASE_URL), tz, categoryId)
                .getDates().get(0).getLocalStartDate();
        Games game = SportScheduleService.INSTANCE.getScheduleList(pref(SportScheduleManager.PREF_SCHEDULE_BASE_URL), tz, day, categoryId)
                .getData().getGames().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxScoreActivity.class)
                .putExtra(BoxScoreFragment.EXTRA_GAME_DATA, game);
        return Robolectric.buildActivity(BoxScoreActivity.class, intent).setup();
    }

    @Test
    public void playerStatsShowEachTeamsPlayers() throws Exception {
        // football's first schedule day: the game against LSU (visiting) six days ago
        ActivityController<BoxScoreActivity> controller = openFirstGame("1");

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.boxScorePager);
        assertEquals("Player Stats", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        // the visiting team's players first (LSU's passer: 248 yards), the home team's after a tap
        // on its button (301 yards)
        assertTrue(ScreenText.awaitShown(page::getView, "248"));
        page.getView().findViewById(R.id.teamBButton).performClick();
        assertTrue(ScreenText.awaitShown(page::getView, "301"));
        assertFalse(ScreenText.shows(page.getView(), "248"));
        controller.pause().stop().destroy();
    }

    @Test
    public void baseballTeamStatsScrollToTheirLastRow() throws Exception {
        // baseball's first schedule day: yesterday's game against Mississippi State
        ActivityController<BoxScoreActivity> controller = openFirstGame("3");

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.boxScorePager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // a finger's slow scroll to the end: the list reuses the rows scrolled off for the rows
        // scrolled on, headings and stats alike
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(list.getHeight() / 10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ScreenText.shows(list, "Walks"));
        controller.pause().stop().destroy();
    }
}
