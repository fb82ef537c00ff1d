/*
 * Checks that each raw configuration resource parses through ConfigLoader into its config class,
 * spot-checking one value where the class has an easy one to read. The main activity resource is
 * parsed twice, as both the main and the sign-in landing config.
 */
package com.melvoto.android.core.config;

import static org.junit.Assert.*;

import android.content.Context;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.config.activity.CategorySelectionConfig;
import com.melvoto.android.core.config.activity.GenericFeed1ActivityConfig;
import com.melvoto.android.core.config.activity.MainActivityConfig;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.config.activity.StartupActivityConfig;
import com.melvoto.android.core.config.activity.WebViewActivityConfig;
import com.melvoto.android.core.config.bll.CollegeStatsConfig;
import com.melvoto.android.core.config.bll.FeedConfig;
import com.melvoto.android.core.config.fragment.SportDetailConfig;
import com.melvoto.android.core.config.fragment.SportScheduleConfig;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.EventFeedConfig;
import com.symenix.android.event.schedule.config.EventListFragmentConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.events.config.MyPlannerFragmentConfig;
import com.symenix.android.events.config.fragment.ExhibitorFragmentConfig;
import com.symenix.android.events.config.fragment.PlayerGridPageFragmentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawConfigsTest {

    /**
     * Loads a raw resource with the application context and fails at once if ConfigLoader returns
     * null. The class's simple name is the failure message, so a broken resource is named in the
     * report.
     */
    private static <T> T load(int raw, Class<T> cls) {
        Context context = RuntimeEnvironment.getApplication();
        T config = ConfigLoader.getConfigObject(context, raw, cls);
        assertNotNull(cls.getSimpleName(), config);
        return config;
    }

    @Test
    public void eachRawConfigParsesIntoItsClass() {
        // Only this call checks a boolean flag; the others check non-null members, counts or fixed
        // values.
        assertTrue(load(R.raw.activity_startup_config, StartupActivityConfig.class).isCategoriesSportConfig());
        assertNotNull(load(R.raw.activity_main_config, MainActivityConfig.class).getNetworkRibbonFragmentShow());
        // The same main activity resource must also yield a SignInLandingActivityConfig.
        assertNotNull(load(R.raw.activity_main_config, SignInLandingActivityConfig.class));
        assertNotNull(load(R.raw.activity_web_view_config, WebViewActivityConfig.class));
        // The type values expected here (5, and 11 below) are the ones written in the resources.
        assertEquals(5, load(R.raw.activity_generic_feed_1, GenericFeed1ActivityConfig.class).getType());
        // Requires at least one menu item, not just a parsed object.
        assertTrue(load(R.raw.left_nav_config, NavMenuConfig.class).getMenuItems().length > 0);
        assertNotNull(load(R.raw.category_selection_config, CategorySelectionConfig.class));
        assertNotNull(load(R.raw.college_stats_config, CollegeStatsConfig.class).getCategoriesUrl());
        assertNotNull(load(R.raw.dfp_config, DFPConfig.class).getDfpAdFragments());
        assertNotNull(load(R.raw.experience_config, ExperienceConfig.class).getAppId());
        assertNotNull(load(R.raw.feed_config, FeedConfig.class));
        assertNotNull(load(R.raw.sport_schedule_config, SportScheduleConfig.class).getDateFormate());
        assertNotNull(load(R.raw.sport_detail_config, SportDetailConfig.class));
        // The event feed's first group type must be the Event enum constant.
        assertEquals(FeedManager.FeedGroupType.Event, load(R.raw.event_feed_config, EventFeedConfig.class).getFeedGroupTypes()[0]);
        assertEquals(11, load(R.raw.fragment_event_feed_list_config, ScheduleFeedListFragmentConfig.class).getType());
        assertEquals(11, load(R.raw.fragment_event_list_config, EventListFragmentConfig.class).getType());
        assertNotNull(load(R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class).getFormat1());
        assertNotNull(load(R.raw.fragment_exhibitor_config, ExhibitorFragmentConfig.class));
        // The planner config holds group types as objects with an int, so the comparison uses the
        // Event constant's int value.
        assertEquals(FeedManager.FeedGroupType.Event.getValue(), load(R.raw.fragment_my_planner_config, MyPlannerFragmentConfig.class).getFeedGroupTypes()[0].getGroupType());
        assertNotNull(load(R.raw.player_grid_page_config, PlayerGridPageFragmentConfig.class).getMainStatsInfoSeparator());
    }
}
