package com.melvoto.android.core.fragment.olemiss;

/**
 * The news of the user's favourite sport, the category selected in the preferences
 * ("pref_selected_category_ids", read by OlemissFeedFragment.getFeedSortNumber1).
 */
public class FavoritesListFragment extends OlemissFeedFragment {
}
