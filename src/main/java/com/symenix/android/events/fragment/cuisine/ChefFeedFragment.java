/*
 * Shows a list of chefs from the chef feed manager, sorted by title with case ignored, and opens a
 * chef detail screen when a chef row is tapped. onCreateView wires the list to the base class's
 * adapter and to the scroll and click callbacks, then starts the loader whose id comes from
 * getLoaderId. Each row's JSON becomes a Chef through Gson. The inner adapter stores that chef on
 * a ChefViewHolder, which also sets the row subtitle to the chef's restaurant list. A tap reads
 * the holder back from the row's tag and passes its chef to ChefActivity as a parcel extra.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.ChefActivity;
import com.symenix.android.events.bll.cuisine.ChefFeedManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;
import com.melvoto.android.core.ui.ModelType;

public class ChefFeedFragment extends ListGridFragmentFragment
{

    @Override
    public ChefFeedManager getFeedManager() { return ChefFeedManager.getInstance(); }

    @Override
    public int getLoaderId(){
        // The same id is passed to initLoader in onCreateView, and that loader manager belongs to
        // the activity, so the id must differ from other loaders in that activity.
        return StatsBaseFragment.LoaderID.ChefFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.ChefFeed;
    }

    @Override
    protected String getFeedSortColumns() {
        // SQL ORDER BY clause, ascending and case-insensitive, so "apple" and "Apple" sort
        // together ahead of "banana".
        return "title COLLATE NOCASE ASC";
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        // Read from config on every call rather than cached.
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
    }

    public ChefFeedFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teamroster, container, false);

        mListView = (ListView)view.findViewById(R.id.teamRoster);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        // Passing this makes the fragment receive the loader callbacks; initLoader reuses an
        // existing loader with this id instead of restarting it.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every row's tag is cast to ChefViewHolder; a tag of another ViewHolder type throws
        // ClassCastException here, and a null tag throws on the next line.
        ChefViewHolder holder = (ChefViewHolder) view.getTag();
        if(holder.getModelType() == ModelType.Chef)
        {
           onChefClicked(holder);
        }
        else
        {
            // Rows of other model types go to the base fragment's click handling.
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // Built with a null cursor, so the list is empty until a cursor is supplied.
        return new ChefJsonCursorAdapter(getActivity(), null, 0);
    }

    protected @Override int getEdgeScrollThreshold(){ return -1; }

    @Override
    protected Chef createModelFromJson(ModelType modelType, FeedManager.FeedGroupType feedGroupType, String json) throws JsonSyntaxException {

        Chef item = null;

        Gson gson = new Gson();
        // Gson maps the JSON straight onto Chef; modelType and feedGroupType are ignored, and
        // malformed JSON surfaces as the declared JsonSyntaxException.
        item = gson.fromJson(json, Chef.class);
        return item;
    }

    protected class ChefJsonCursorAdapter extends JsonCursorAdapter
    {

        public ChefJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {

            super.bindView(view, ctx, cursor);
        }

        @Override
        protected int getLayoutForModel(ModelType eventType, Cursor c) {

            // Every row uses the same restaurant block layout, whatever its model type.
            int layout = R.layout.feed_restaurant_block;
            return layout;
        }

        @Override
        protected Chef instantiateModel(Cursor cursor, ViewHolder holder, String json)
        {
            Chef chef = null;
            try
            {
                // The base result is cast to Chef and kept on the holder so a later tap can reach
                // it.
                chef = (Chef) super.instantiateModel(cursor, holder, json);

                ChefViewHolder vh = (ChefViewHolder)holder;
                vh.setChef(chef);
            }
            catch(Exception e)
            {
                // Any failure, including a bad cast, is logged and returns null instead of
                // propagating.
                Logger.e("Unknown Exception while de-serializing Chef json.");
                Logger.logException(e);
                chef = null;
            }
            return chef;
        }

        @Override
        protected void bindImageViews(View view, ViewHolder holder)
        {
            // Only mainImage is registered as an image view for each row.
            holder.setImageViews(new ImageView[]{(ImageView)view.findViewById(R.id.mainImage)});
        }

        @Override
        protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder holder, boolean everyRow, int position) {

            boolean ret = true;
            // The result is just whether the model image bound; the initial true is always
            // overwritten.
            ret = bindModelImage(holder);
            return ret;
        }

        @Override
        protected ViewHolder getViewHolder(View view) {

            // The holder stored in the view's tag is reused; a new ChefViewHolder is made only for
            // a view that has none.
            ViewHolder holder = (ViewHolder)view.getTag();

            if(holder == null)
                holder = new ChefViewHolder();
            else
                holder = (ChefViewHolder)holder;

            return holder;
        }
    }

    protected class ChefViewHolder extends ViewHolder
    {

        /**
         * Chef for this row, read by onChefClicked when the row is tapped.
         */
        protected Chef mChef;

        public void setChef(Chef chef)
        {
            // The subtitle is written only when the base holder already has a model, and in that
            // case chef must be non-null; otherwise only mChef is stored.
            if(model != null)
            {
                model.subtitle = Restaurant.getCSV(chef.getRestaurants());
            }

            mChef = chef;
        }

        public Chef getChef()
        {
            return mChef;
        }


    }


    private void onChefClicked(ChefViewHolder holder)
    {

        Intent i = new Intent(getActivity(), ChefActivity.class);
        // A null chef still opens ChefActivity, just without the parceldata extra.
        if(holder.mChef != null)
            i.putExtra("parceldata", holder.mChef);
        startActivity(i);

        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

}
