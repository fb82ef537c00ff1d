/*
 * Shows one stored feed item as a detail page. onCreate picks the group from the "keyType"
 * argument and reads the item's JSON from the provider's feed table into mItem. onCreateView then
 * fills the inflated layout from it. With no arguments, or no matching stored item, the layout is
 * returned unfilled.
 */
package com.symenix.android.events.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.ui.ModelType;

/**
 * One page of the attraction sliders (AttractionsActivity, DetailActivity2): the stored feed item
 * whose id is the "data" argument, from the Attraction group, or from the Restaurant group when
 * the "keyType" argument is ModelType.Restaurant. It shows the item's picture, title, location and
 * description.
 */
public class Attractions extends Fragment {

    private final String mLogTag = "ATTRACTIONS";

    private FeedBlockDataEx mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Only ModelType.Restaurant selects the Restaurant group; a missing or different
            // keyType falls back to Attraction.
            FeedManager.FeedGroupType group = (args.getSerializable("keyType") == ModelType.Restaurant)
                    ? FeedManager.FeedGroupType.Restaurant : FeedManager.FeedGroupType.Attraction;
            // getInt gives 0 when "data" is absent, so the lookup then searches for item id 0.
            mItem = loadItem(args.getInt("data"), group);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attraction, container, false);
        if (mItem != null) {
            NetworkImageView image = (NetworkImageView) view.findViewById(R.id.imgImage);
            // Prefers the detailed image and falls back to the display image. For example, an
            // empty detailed URL with a display URL set loads the display one.
            String url = TextUtils.isEmpty(mItem.getDetailedImageUrl()) ? mItem.getisplayImageUrl() : mItem.getDetailedImageUrl();
            // With neither URL set, the image view is hidden instead of being given the default
            // drawable.
            if (TextUtils.isEmpty(url)) {
                image.setVisibility(View.GONE);
            } else {
                ImageManager.Instance.setNetworkViewImage(url, image, R.drawable.event_default, R.drawable.event_default);
            }
            WidgetHelper.setVisibleText(view, R.id.title, mItem.getTitle());
            WidgetHelper.setVisibleText(view, R.id.location, mItem.getLocation());
            WidgetHelper.setVisibleText(view, R.id.description, mItem.getDescription());
        }
        return view;
    }

    /**
     * The item of the given id and group from the feed table, null when it is not stored or can't
     * be read.
     */
    private FeedBlockDataEx loadItem(int feedItemId, FeedManager.FeedGroupType group) {
        FeedBlockDataEx item = null;
        Cursor cursor = null;
        try {
            // Runs synchronously during onCreate, asking only for the json column of the row
            // matching both the item id and the group's numeric value.
            cursor = getActivity().getContentResolver().query(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.DesignerEvent),
                    new String[]{"json"}, "feed_item_id=? AND group_type=?",
                    new String[]{String.valueOf(feedItemId), String.valueOf(group.getValue())}, null);
            // Only the first matching row is used; no row leaves the item null.
            if (cursor != null && cursor.moveToFirst()) {
                item = new Gson().fromJson(cursor.getString(0), FeedBlockDataEx.class);
            }
        } catch (Exception e) {
            // Any failure, whether from the query or from JSON that Gson can't map, is logged and
            // leaves the item null.
            Logger.logException(mLogTag, e);
        } finally {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }
}
