/*
 * Shows the cuisine event schedule through the shared list/grid base fragment, which calls these
 * overrides for its manager, loader id, ad slot, ordering, refresh period and row parsing. The
 * config is loaded into a static field once, before the base onCreate needs the manager type. Each
 * row's JSON is read straight into an Event with a default Gson, and a tap on an event hands the
 * list's ids and position to EventActivity.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.bll.cuisine.EventScheduleFeedManager;
import com.symenix.android.events.config.fragment.EventScheduleFragmentConfig;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.ui.ModelType;

/**
 * The cuisine event schedule (fragment id 7): the "events" feed of EventScheduleFeedManager, whose
 * type comes from R.raw.fragment_event_schedule_config, in start time order. A tap on an event
 * opens EventActivity on it, with the other rows to swipe through.
 */
public class EventScheduleFeedFragment extends ListGridFragmentFragment {

    /**
     * Static and only loaded while null, so every later instance in the process reuses the first
     * config.
     */
    private static EventScheduleFragmentConfig mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate asks for the feed manager, whose type comes from the config.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_schedule_config, EventScheduleFragmentConfig.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public EventScheduleFeedManager getFeedManager() {
        // Relies on onCreate having set mConfig before the base asks for the manager.
        return EventScheduleFeedManager.getInstance(mConfig.getType());
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.CuisineEventScheduleFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.EventScheduleFeed;
    }

    @Override
    protected String getFeedSortColumns() {
        // Start time first; events at the same millisecond follow by title ignoring case, so two
        // at 1000 titled "b" and "A" list as A, then b.
        return "feed_item_date_1_ms ASC, title COLLATE NOCASE ASC";
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
    }

    @Override
    protected Event createModelFromJson(ModelType modelType, FeedManager.FeedGroupType feedGroupType, String json) throws JsonSyntaxException {
        // Ignores modelType and feedGroupType: every row's JSON is read as an Event, and malformed
        // JSON throws JsonSyntaxException to the caller.
        return new GsonBuilder().create().fromJson(json, Event.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Also requires mIDArr, so a tap before the id array exists goes to the base handling
        // rather than sending null ids.
        if (holder != null && holder.getModelType() == ModelType.Event && mIDArr != null) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            intent.putExtra("data", mIDArr);
            intent.putExtra("data2", position);
            // Tells EventActivity that all the passed ids are of the event group type.
            intent.putExtra("data3", new int[]{FeedManager.FeedGroupType.Event.getValue()});
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
