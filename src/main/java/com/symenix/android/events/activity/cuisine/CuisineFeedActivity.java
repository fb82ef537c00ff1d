/*
 * Picks the list fragment from the host of the launching URI. "chefs" and "recipes" choose those
 * lists, and any other host gives restaurants; the screen title follows the choice.
 */
package com.symenix.android.events.activity.cuisine;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.cuisine.ChefFeedFragment;
import com.symenix.android.events.fragment.cuisine.RecipeFeedFragment;
import com.symenix.android.events.fragment.cuisine.RestaurantFeedFragment;

/**
 * Hosts the list the cuisine link names (chefs, recipes or restaurants) inside the
 * navigation-menu layout, with the list's title.
 */
public class CuisineFeedActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationMenu(R.layout.activity_exhibitor_feed);

		// The launching intent needs a data URI; its host alone decides the list.
		String host = getIntent().getData().getHost();
		Fragment list = new RestaurantFeedFragment();
		setTitle(R.string.cuisine_restaurants);
		if ("chefs".equals(host)) {
			list = new ChefFeedFragment();
			setTitle(R.string.cuisine_chefs);
		} else if ("recipes".equals(host)) {
			list = new RecipeFeedFragment();
			setTitle(R.string.cuisine_recipes);
		}
		// After a recreation the fragment manager restores the earlier fragment itself, so adding
		// it again would stack a second copy. The title is still set on every creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.FragContainer, list).commit();
		}
	}
}
