package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.SportsFilterFragment;

public class SportsFilterActivity extends BaseActivity {

    SportsFilterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_sports_filter);
        //To use custom enter and exit Activity transition
        overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
        //init network manager ribbon to get notified about online and offline status of the application
        manageNetworkRibbon(true);
        //Add the SportsFilterFragment into the activity's container.
        if (savedInstanceState == null) {
            fragment = new SportsFilterFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (SportsFilterFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_icon);

        AnalyticsManager.Instance.trackAnalyticsScreenView("Edit Sports", this);
        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Edit Sports", this);


    }

    //Action bar menu with a done action.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sports_filter, menu);
        final MenuItem menuDone = menu.findItem(R.id.menu_done);
        menuDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuDone);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemID = item.getItemId();
        //when done is clicked save the user's sport selection
        if (itemID == R.id.menu_done) {
            if (fragment != null) {
                fragment.makeUserSelectionForFavouriteSports();
            }
            result = true;
        }
        //when close button is clicked clear the selected categories and finish the activity
        else if (item.getItemId() == android.R.id.home) {
            SportSelectionManager.Instance.clearCategories();
            finishActivityWithTransition();
            result = true;
        } else
            return super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected View getNetworkRibbonView() {
        return findViewById(R.id.noNetworkContainerSportFilter);
    }
}
