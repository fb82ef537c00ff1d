package com.melvoto.android.core.fragment.olemiss;

import android.text.TextUtils;

/**
 * The news of the user's favourite sport, given as the "intent_categories" argument (the selected
 * category id); without the argument the selected sport of the preferences is used.
 */
public class FavoritesListFragment extends OlemissFeedFragment {

    public static final String EXTRA_CATEGORIES = "intent_categories";

    @Override
    protected int getFeedSortNumber1() {
        String ids = getArguments() == null ? null : getArguments().getString(EXTRA_CATEGORIES);
        if (TextUtils.isEmpty(ids)) {
            return super.getFeedSortNumber1();
        }
        try {
            return Integer.parseInt(ids);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
