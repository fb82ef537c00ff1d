/*
 * Shows one recipe passed as a parcel under "parceldata" in the fragment arguments. onCreateView
 * loads the detail image, builds a "title - restaurant" heading, shows the chef line only when
 * there is a chef, fills the ingredients, instructions, cook time, difficulty and serving views,
 * and records a VIEW_RECIPE analytics event when analytics is enabled. With no recipe, the layout
 * is returned unfilled.
 */
package com.symenix.android.events.fragment.cuisine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.sal.feed.cuisine.Recipe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A dynamic fragment to display recipe information
 */
public class RecipeFragment extends Fragment {

    private Recipe mRecipe;

    public RecipeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            try {
                // A missing key or a failed read leaves mRecipe null; a failure is logged instead
                // of being thrown.
                mRecipe = args.getParcelable("parceldata");
            } catch (Exception e) {
                Logger.e("Error obtaining recipe object from the parcel.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recipe, container, false);

        if (mRecipe != null) {
            // Load the primary recipe image
            NetworkImageView netImageView = (NetworkImageView) view.findViewById(R.id.imgImage);
            if (netImageView != null) {
                String imgUrl = mRecipe.getDetailedImageUrl();
                try {
                    // The URL object is built only to check the syntax, and the same default
                    // recipe drawable is then given for both drawable arguments.
                    new URL(imgUrl);
                } catch (MalformedURLException e) {
                    imgUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                ImageManager.Instance.setNetworkViewImage(imgUrl, netImageView,
                        R.drawable.ic_default_recipe_detail, R.drawable.ic_default_recipe_detail);
            }

            // Set the corresponding content views
            String chef;
            // The single chef title is preferred, with the other-chefs field as the fallback; the
            // restaurant name below follows the same rule.
            if (TextUtils.isEmpty(mRecipe.getChefTitle())) {
                chef = mRecipe.getOtherChefs();
            }
            else {
                chef = mRecipe.getChefTitle();
            }
            String rest;
            if (TextUtils.isEmpty(mRecipe.getRestaurantTitle())) {
                rest = mRecipe.getOtherRestaurants();
            }
            else {
                rest = mRecipe.getRestaurantTitle();
            }
            // The separator appears only when both parts are non-empty: "Soup" and "Bistro" give
            // "Soup - Bistro", an empty title gives "Bistro", and an empty restaurant gives
            // "Soup".
            String recipeTitle = String.format("%s%s%s",
                    mRecipe.getTitle() == null ? "" : mRecipe.getTitle(),
                    TextUtils.isEmpty(mRecipe.getTitle()) || TextUtils.isEmpty(rest) ? "" : " - ",
                    rest == null ? "" : rest);

            // With no chef the line is hidden; otherwise it reads the By string, a colon and the
            // name, for example "By: Ana".
            if (TextUtils.isEmpty(chef)) {
                view.findViewById(R.id.chef_name).setVisibility(View.GONE);
            }
            else {
                view.findViewById(R.id.chef_name).setVisibility(View.VISIBLE);
                WidgetHelper.setSafeText((TextView)view.findViewById(R.id.chef_name), getResources().getString(R.string.By) + ": " + chef);
            }
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.recipe), recipeTitle);
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.ingredients), mRecipe.getIngredients());
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.instructions), mRecipe.getInstructions());
            // A present value gets a leading space, for example " 20 min", and an absent one
            // clears the view.
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.cook_time), TextUtils.isEmpty(mRecipe.getCooktime()) ? "" : " " + mRecipe.getCooktime());
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.difficulty), TextUtils.isEmpty(mRecipe.getDifficulty()) ? "" : " " + mRecipe.getDifficulty());
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.serves), TextUtils.isEmpty(mRecipe.getServes()) ? "" : " " + mRecipe.getServes());

            // The itemName property is added only for a non-empty title; otherwise VIEW_RECIPE is
            // recorded with an empty map.
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                if (!TextUtils.isEmpty(mRecipe.getTitle())) {
                    map.put(AnalyticsEventProperty.itemName, mRecipe.getTitle());
                }
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_RECIPE, map);
            }
        }
        return view;
    }
}
