/*
 * Lists the "section" venue feed as rows sorted by title, ignoring case. Each cursor row carries
 * its block as JSON in a "json" column. bindView parses that JSON and stores the result as the
 * row's tag, and onItemClick reads the tag back to open VenueSectionActivity titled with the
 * section. Parsed feed data reaches listDataUpdated, which narrows it to VenueBlockData and hands
 * it to the onDataUpdated hook. onCreateView must find the list first, because onActivityCreated
 * uses it to attach the adapter and listeners before starting the loader.
 */
package com.symenix.android.venueinfo.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.ui.ModelType;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.activity.VenueSectionActivity;
import com.symenix.android.venueinfo.bll.VenueManager;
import com.symenix.android.venueinfo.sal.VenueBlockData;

/**
 * The venue information sections (feed "section") as a list of titles; a tap opens the section
 * screen, titled with the section, which shows that section. Subclasses change the feed, the
 * rows shown, the list set-up and what happens when the rows are parsed (onDataUpdated).
 */
public class VenueListFragment extends ListGridFragmentFragment {

    public VenueListFragment() {
        mLogTag = "VENUE_LIST";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_venue_list, container, false);
        // Has to be set here because initializeListView dereferences mListView in
        // onActivityCreated.
        mListView = (ListView) v.findViewById(R.id.lvVenue);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list gets its adapter and listeners before runloader starts loading rows into it.
        initializeListView();
        runloader();
    }

    @Override
    public FeedManager getFeedManager() {
        // getInstance caches one manager per name and group type, so every caller asking for
        // "section" and Section shares this instance.
        return VenueManager.getInstance("section", FeedManager.FeedGroupType.Section);
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.Section.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return null;
    }

    /**
     * Puts the adapter on the list and listens to its taps and scrolling.
     */
    protected void initializeListView() {
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // Starts with no cursor; rows appear once a cursor is supplied later.
        return new VenueListAdapter(getActivity());
    }

    @Override
    protected String getFeedSortColumns() {
        // An SQL ORDER BY clause. NOCASE puts "art" before "Bar", where a plain comparison would
        // put uppercase first.
        return "title COLLATE NOCASE ASC";
    }

    @Override
    protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType feedGroupType, String json)
            throws JsonSyntaxException {
        // Ignores the model and group types. Malformed JSON gives null after being logged.
        return parse(json);
    }

    @Override
    protected void listDataUpdated(FeedBlockData[] data) {
        VenueBlockData[] venues = null;
        if (data != null) {
            venues = new VenueBlockData[data.length];
            for (int i = 0; i < data.length; i++) {
                // A block of another type becomes null at the same index, so positions still match
                // the rows: [venue, other] becomes [venue, null].
                venues[i] = (data[i] instanceof VenueBlockData) ? (VenueBlockData) data[i] : null;
            }
        }
        // A null input array reaches the hook as null.
        onDataUpdated(venues);
    }

    /**
     * The rows of the list were parsed (null when there are none), in list order.
     */
    protected void onDataUpdated(VenueBlockData[] data) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is what bindView parsed. It is null when the row's JSON failed to parse, so such
        // taps do nothing.
        Object tag = view.getTag();
        // isAdded guards against a detached fragment, where getActivity would be null.
        if (tag instanceof VenueBlockData && isAdded()) {
            Intent intent = new Intent(getActivity(), VenueSectionActivity.class);
            // Only the title is passed to the section screen.
            intent.putExtra(BaseActivity.EXTRA_TITLE, ((VenueBlockData) tag).getTitle());
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    private static VenueBlockData parse(String json) {
        try {
            return new Gson().fromJson(json, VenueBlockData.class);
        } catch (JsonParseException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * A row a section: its title and subtitle; the section is the row's tag.
     */
    private static class VenueListAdapter extends CursorAdapter {

        VenueListAdapter(Context context) {
            // A null cursor and flags 0 mean the adapter does not requery or watch anything by
            // itself.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.row_venue_list, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The "json" column holds each row's block. The JSON is parsed again on every bind,
            // including when a recycled view is reused.
            VenueBlockData venue = parse(cursor.getString(cursor.getColumnIndex("json")));
            view.setTag(venue);
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.title), (venue == null) ? null : venue.getTitle());
            WidgetHelper.setVisibleText(view, R.id.subtitle, (venue == null) ? null : venue.getSubtitle());
        }
    }
}
