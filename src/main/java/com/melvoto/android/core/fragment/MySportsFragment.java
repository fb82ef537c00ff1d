/*
 * Shows the user's sports as a read-only list: selection is turned off, the button layout is
 * hidden and server sync does nothing, so tapping a category opens a SportsDetailsFragment on the
 * back stack instead. The edit item in the options menu opens SportsFilterActivity for a result,
 * and the list reloads through updateList only when that request returns RESULT_OK. Each resume
 * sets the title to "Sports" and records a "Sports Tab" screen view with both analytics helpers.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.symenix.android.base.bll.AnalyticsManager;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SportsFilterActivity;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.fragment.olemiss.SportsDetailsFragment;
import com.melvoto.android.core.sal.olemiss.Categories;

public class MySportsFragment extends SportsSelectionFragment {

    /**
     * Request code that links the SportsFilterActivity result back to onActivityResult; any other
     * code, or a result that is not OK, leaves the list unchanged.
     */
    private static final int REQUEST_EDIT_SPORTS = 234;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turned on once the activity exists so onCreateOptionsMenu adds the edit item;
        // handleSportCategoryClick turns it off again when the details screen replaces this one.
        setHasOptionsMenu(true);
    }

    @Override
    protected void updateUiOnSportsSelection() {
        // getView() is dereferenced directly, so this must only be called after the fragment's
        // view has been created.
        getView().findViewById(R.id.button_layout).setVisibility(View.GONE);
    }

    @Override
    protected boolean isSportsSelectable() {
        return false;
    }


    @Override
    protected void handleSportCategoryClick(int position, Categories category) {

        SportsDetailsFragment fragment = new SportsDetailsFragment();
        Bundle args = new Bundle();
        // The tapped category goes to the details fragment as a Serializable under the key "data".
        args.putSerializable("data", category);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.fragmentContainter, fragment);
        // Adding the replace to the back stack lets Back return to this list.
        trans.addToBackStack(SportsDetailsFragment.TAG);
        try {
            // commitAllowingStateLoss allows the commit even after the activity has saved its
            // state, and a thrown IllegalStateException is swallowed, so a tap at the wrong moment
            // does nothing instead of crashing.
            trans.commitAllowingStateLoss();
        }catch (IllegalStateException e)
        {
            // ignore: the transaction can't be committed in the current activity state
        }
        // While the details fragment fills the container, this fragment stops adding its edit item
        // to the menu.
        this.setHasOptionsMenu(false);
    }

    @Override
    protected void synchronizeSportsToServer() {
        // do nothing.
    }

    @Override
    public void onClick(View view) {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();

        if(null != getActivity() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showNetworkRibbonIfRequired();
        }

        getActivity().setTitle("Sports");
        AnalyticsManager.Instance.trackAnalyticsScreenView("Sports Tab",getActivity());
        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Sports Tab",getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so the bar shows
        // menu_sports plus whatever the superclass adds.
        menu.clear();
        inflater.inflate(R.menu.menu_sports, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        boolean ret;

        if (item.getItemId() == R.id.sports_edit) {

            Intent intent = new Intent(getActivity(), SportsFilterActivity.class);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with REQUEST_EDIT_SPORTS.
            startActivityForResult(intent, REQUEST_EDIT_SPORTS);

            ret = true;
        }
        else {
            // Any item other than edit falls through to the default handling, which decides the
            // return value.
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT_SPORTS && resultCode == Activity.RESULT_OK) {

            updateList();
        }
    }

}
