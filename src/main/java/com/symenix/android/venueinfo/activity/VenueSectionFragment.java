/*
 * Turns the venue list fragment into one venue section. The feed query matches a row whose title
 * equals the action bar title and whose feed_name equals the section feed name. When data arrives,
 * onDataUpdated stores it and setUpSectionData builds a parallax header from the first block
 * through VenueSectionManger. The header replaces any earlier one, and onResume refreshes the
 * manager's list data. The list adapter's own newView and bindView do no work.
 */
package com.symenix.android.venueinfo.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.bll.VenueManager;
import com.symenix.android.venueinfo.fragment.VenueListFragment;
import com.symenix.android.venueinfo.sal.VenueBlockData;
import com.symenix.android.venueinfo.ui.VenueSectionManger;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;

/**
 * Fragment extended from the venue list fragment
 *  responsible for showing the venue section selected
 */
public class VenueSectionFragment extends VenueListFragment {

    /**
     * Holds the latest blocks from onDataUpdated; only index 0 feeds the header.
     */
    private VenueBlockData[] sectionData;
    /**
     * Null until the first non-empty data arrives while the fragment is attached, and rebuilt on
     * every later update.
     */
    private VenueSectionManger sectionManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // R.id.lvVenue must be a ParallaxListView, because setUpSectionData casts mListView to
        // that type.
        View v = inflater.inflate(R.layout.activity_venue_info_with_parallaxheader, null, false);
        mListView = (ListView) v.findViewById(R.id.lvVenue);
        getIntentUri();

        return v;
    }

    /**
     * Left empty, so this fragment adds no options-menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public FeedManager getFeedManager()
    {
        // The manager's feed name string becomes the second selection argument.
        return VenueManager.getInstance("section", FeedManager.FeedGroupType.Section);
    }

    @Override
    public int getLoaderId(){
        return StatsBaseFragment.LoaderID.Section.getValue();
    }

    @Override
    public AdDestination getAdDestination(){
        return null; //No ad configured
    }

    @Override
    protected void initializeListView()
    {

    }

    @Override
    protected CursorAdapter getListAdapter() {
        //normally gets the configured venue list adapter
        //returns an empty adapter because this is overwritten to use the nested
        //VenueSectionAdapter for the list views associated with this fragment
        return new VenueSectionAdapter(getActivity(), null, 0);
    }

    @Override
    protected String getFeedSelectionColumns() {
        // Gives "title = ? COLLATE NOCASE AND  feed_name = ? COLLATE NOCASE"; its two placeholders
        // pair in order with getFeedSelectionArgs, and both matches ignore case.
        return String.format("%s = ? COLLATE NOCASE AND  %s = ? COLLATE NOCASE", "title", "feed_name");
    }

    @Override
    protected String[] getFeedSelectionArgs() {

            // isAdded is checked first, so getActivity is not read while detached. When the
            // fragment is detached or the title is empty, the fixed literal is passed instead. The
            // title is a CharSequence and is cast to String.
            return new String[]{((isAdded() && !TextUtils.isEmpty(((AppCompatActivity) getActivity()).getSupportActionBar().getTitle())) ? (String) ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle() : "abcdefgh"), getFeedManager().getFeedNameString()};

    }

    @Override
    protected void onDataUpdated(VenueBlockData[] data) {
        // Kept in a field so the header can be rebuilt from the latest data.
        sectionData = data;
        setUpSectionData();
    }


    // Rebuilds the parallax header for the first section block
    private void setUpSectionData() {
        // Skips empty data and a detached fragment, since the manager needs getActivity.
        if(sectionData!=null && sectionData.length>0 && isAdded()) {

            // The old header is removed first, so headers do not pile up when data updates more
            // than once.
            if (sectionManager != null && sectionManager.getHeaderView() != null)
                mListView.removeHeaderView(sectionManager.getHeaderView());

            sectionManager = new VenueSectionManger(sectionData[0], (ParallaxListView) mListView, getActivity(), VenueSectionManger.validateStaticSection(getIntentUri()));
            sectionManager.bindListView();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until data has arrived, so there is nothing to refresh before the first update.
        if(sectionManager!=null)
            sectionManager.notifyListData();

        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
        {
            // Uses the fixed name "Venue", unlike the host activities, which use the title.
            AnalyticsManager.Instance.trackAnalyticsScreenView("Venue",getActivity());
        }

    }

    private class VenueSectionAdapter extends CursorAdapter{

        public VenueSectionAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }
    }
}
