/*
 * Lists rows of a schedule feed inside the shared list/grid base fragment, filtered to the
 * configured group types and sorted by title. The config is read in onCreate into a static field
 * before the base onCreate runs, because getFeedManager and the selection methods read it. The
 * base class then calls back into the manager, loader id, selection, sort and refresh overrides to
 * build and refresh its query. A tapped event row opens EventActivity with the list's ids and the
 * tapped position.
 */
package com.symenix.android.events.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.config.fragment.GenericFeedList1FragmentConfig;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.ui.ModelType;

/**
 * The list of GenericFeed1Activity for config types other than 5: the schedule feed's rows of the
 * group types R.raw.fragment_generic_feed_list_1_config names (the manager's own group type when
 * it names none), in title order.
 */
public class GenericFeedList1Fragment extends ListGridFragmentFragment {

    /**
     * Static and only loaded while null, so the first load serves every later instance of this
     * fragment in the process.
     */
    private static GenericFeedList1FragmentConfig mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate asks for the feed manager, whose type comes from the config.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_generic_feed_list_1_config, GenericFeedList1FragmentConfig.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ScheduleFeedManager getFeedManager() {
        // Relies on onCreate having set mConfig; the config's type picks which manager instance
        // backs the list.
        return ScheduleFeedManager.getInstance(mConfig.getType());
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.EventScheduleFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.ExhibitorFeed;
    }

    /**
     * An event row opens its page as the event list's rows do: the list's ids, the row's position
     * and the event group type. Other rows keep the base handling.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A row view with no ViewHolder tag, or one holding another model type, goes to the base
        // handling instead.
        if (holder != null && holder.getModelType() == ModelType.Event) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            // EventActivity gets the list's ids in data, the tapped position in data2 and a
            // one-element group type array in data3.
            intent.putExtra("data", mIDArr);
            intent.putExtra("data2", position);
            intent.putExtra("data3", new int[] {FeedManager.FeedGroupType.Event.getValue()});
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected String getFeedSelectionColumns() {
        int[] groupTypes = mConfig.getFeedGroupTypes();
        // A null or empty list in the config keeps the base filter, so the rows are those of the
        // manager's own group type.
        if (groupTypes == null || groupTypes.length == 0) {
            return super.getFeedSelectionColumns();
        }
        // For group types {3, 7} this builds "group_type IN (?,?) AND rec_status != ?": one
        // placeholder per type plus one for the status, in the same order getFeedSelectionArgs
        // fills them.
        StringBuilder sb = new StringBuilder("group_type IN (");
        for (int i = 0; i < groupTypes.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(") AND rec_status != ?").toString();
    }

    @Override
    protected String[] getFeedSelectionArgs() {
        int[] groupTypes = mConfig.getFeedGroupTypes();
        // Must take the same branch as getFeedSelectionColumns, because the placeholders and the
        // args are paired by count and position.
        if (groupTypes == null || groupTypes.length == 0) {
            return super.getFeedSelectionArgs();
        }
        // For {3, 7} the args are "3", "7" and then the hidden status, which fills the final
        // rec_status placeholder so hidden rows are left out.
        String[] args = new String[groupTypes.length + 1];
        for (int i = 0; i < groupTypes.length; i++) {
            args[i] = String.valueOf(groupTypes[i]);
        }
        args[groupTypes.length] = DatabaseManager.DB_REC_STATUS.hidden.toString();
        return args;
    }

    @Override
    protected String getFeedSortColumns() {
        // NOCASE puts "apple" before "Banana", where a plain comparison would put the capital B
        // first.
        return "title COLLATE NOCASE ASC";
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        // Reads the same refresh interval setting as the cuisine event schedule.
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
    }
}
