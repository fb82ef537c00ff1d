/*
 * Lists recipes from a cursor-backed feed, sorted by title regardless of case, in a ListView whose
 * rows use one recipe layout. Each row's JSON is turned into a Recipe by the base adapter and
 * Gson, and the Recipe is stored on the row's RecipeViewHolder, which also fills the subtitle from
 * the restaurant fields. Tapping a recipe row opens RecipeActivity with that Recipe as a parcel;
 * other row types are handled by the base class.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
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
import com.symenix.android.events.activity.cuisine.RecipeActivity;
import com.symenix.android.events.bll.cuisine.RecipeFeedManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Recipe;
import com.melvoto.android.core.ui.ModelType;

/**
 * A dynamic fragment displaying feed information
 */
public class RecipeFeedFragment extends ListGridFragmentFragment {

    @Override
    public RecipeFeedManager getFeedManager() {
        return RecipeFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.RecipeFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.RecipeFeed;
    }

    @Override
    protected String getFeedSortColumns()
    {
        // A SQL ordering clause: NOCASE makes "apple" sort before "Banana", where a plain binary
        // order would put "Banana" first.
        return "title COLLATE NOCASE ASC";
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        // The refresh interval comes from the cuisine config value rather than being fixed here.
        return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_teamroster,
                container, false);
        // mListView and mAdapter belong to the base class, and this fragment registers itself as
        // both the scroll and the click listener.
        mListView = (ListView) view.findViewById(R.id.teamRoster);
        // Attach recipe specific adapter to listview
        mListView.setAdapter(mAdapter);
        // Reference the listview widget for calculations and event handling
        // logic
        mListView.setOnScrollListener(this);
        // The loader is then started on the activity's loader manager; initLoader reuses a loader
        // that already exists with this id instead of creating a new one.
        mListView.setOnItemClickListener(this);
        // Ensure that the data loader is initialized/started
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the holder that getViewHolder created or reused for this row. Rows whose
        // model type is not Recipe fall through to the base class.
        RecipeViewHolder viewHolder = (RecipeViewHolder) view.getTag();
        if (viewHolder.getModelType() == ModelType.Recipe) {
            onRecipeClicked(viewHolder);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // The adapter starts with no cursor.
        return new RecipeJsonCursorAdapter(getActivity(), null, 0);
    }

    @Override
    protected int getEdgeScrollThreshold() {
        return -1;
    }

    @Override
    protected Recipe createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json)
            throws JsonSyntaxException {
        // A new Gson is made for each call. modelType and groupType are not consulted, so every
        // row is parsed as a Recipe, and a JsonSyntaxException propagates to the caller.
        Gson gson = new Gson();
        return gson.fromJson(json, Recipe.class);
    }

    /**
     * Open the recipe detail activity for the clicked item
     */
    private void onRecipeClicked(RecipeViewHolder restaurantVH) {
        // Launch the detail activity to view recipe details
        Intent intent = new Intent(getActivity(), RecipeActivity.class);
        // Without a recipe on the holder, RecipeActivity is still started, but without the
        // "parceldata" extra.
        if (restaurantVH.mRecipe != null) {
            intent.putExtra("parceldata", restaurantVH.mRecipe);
        }
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
    }

    protected class RecipeJsonCursorAdapter extends JsonCursorAdapter {

        public RecipeJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            super.bindView(view, ctx, cursor);
        }

        @Override
        protected ViewHolder getViewHolder(View view) {
            Object tag = view.getTag();
            // A recycled row keeps its holder as the tag, so it is reused; a fresh row gets a new
            // holder.
            return tag == null ? new RecipeViewHolder() : (RecipeViewHolder) tag;
        }

        @Override
        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            // Every model type uses the same row layout.
            return R.layout.feed_restaurant_block;
        }

        @Override
        protected Recipe instantiateModel(Cursor cursor, ViewHolder holder, String dataJson) {

            Recipe model = null;
            try {
                // Instantiate the appropriate model
                model = (Recipe) super.instantiateModel(cursor, holder, dataJson);
                RecipeViewHolder vh = (RecipeViewHolder) holder;
                vh.setRecipe(model);
            } catch (Exception e) {
                Logger.e("Unknown Exception while de-serializing Recipe json.");
                Logger.logException(e);
                model = null;
            }
            return model;
        }

        @Override
        protected void bindImageViews(View view, ViewHolder viewHolder) {
            // Only the main image view is registered for image loading.
            viewHolder.setImageViews(new ImageView[]{
                    (ImageView) view.findViewById(R.id.mainImage)
            });
        }

        /**
         * The result of loading the holder's image is passed through as this method's result.
         */
        @Override
        protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder holder,
                                                          boolean isFirstLevel, int position) {

            // Bind the model image
            return bindModelImage(holder);
        }
    }

    protected class RecipeViewHolder extends ViewHolder {
        protected Recipe mRecipe;

        protected RecipeViewHolder() {
        }

        /**
         * Updates the view holder model's subtitle field and stores the recipe
         *
         * @param recipe the recipe bound to this holder
         */
        public void setRecipe(Recipe recipe) {
            // The subtitle prefers the restaurant title. For example, an empty restaurant title
            // with other restaurants "A, B" gives the subtitle "A, B". The subtitle is written
            // only if the holder already has a model, but the recipe is stored in every case.
            if (model != null) {
                model.subtitle = TextUtils.isEmpty(recipe.getRestaurantTitle())
                        ? recipe.getOtherRestaurants() : recipe.getRestaurantTitle();
            }
            mRecipe = recipe;
        }

        public Recipe getRecipe() {
            return mRecipe;
        }
    }

}
