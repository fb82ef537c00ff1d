package com.melvoto.android.core.fragment;

import android.app.ActionBar;
import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.symenix.android.base.R;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.adapter.NavMenuListAdapter;

import java.util.ArrayList;

/**
 * Fragment to support the phone-oriented Navigation Menu style
 */
public class NavMenuFragment extends ListFragment implements View.OnClickListener {

    /**
     * Set in onActivityCreated from the host. It stays null when the host isn't a
     * NavigationMenuHost, and every click handler then does nothing.
     */
    private NavigationMenuHelper mHelper = null;

    private NavMenuListAdapter mListAdapter;
    private ActionBarDrawerToggle mDrawerListener;

    private final String mLogTag = "NAVIGATION_MENU_FRAGMENT";

    private DrawerLayout mDrawerLayout = null;

    /**
     * Handles default behavior of a user clicking on an item in the list
     * Basically this will call the {@link com.symenix.android.base.interfaces.NavigationMenuHelper#handleItemClick(android.app.Activity, NavMenuItem)}
     * callback method if a Helper is set
     * @param l The ListView where the click happened
     * @param v The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(null != mHelper) {
            // The row's view tag must be a NavMenuItem, or this cast throws.
            mHelper.handleItemClick(getActivity(), (NavMenuItem)v.getTag());
        }
    }

    /**
     * Checks that the host Activity implements {@link NavigationMenuHelper} so that it can setup the call backs
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // This cast throws ClassCastException when the host isn't a NavigationMenuHost. The
            // catch then leaves the fragment with no drawer and no list adapter.
            mHelper = ((NavigationMenuHost)getActivity()).getHelper();
            if(null != mHelper) {
                // The menu config is loaded before anything reads menu items from the helper.
                mHelper.loadMenuConfig(getActivity());
            }

            // The drawer must be set up before setupMenu, which passes mDrawerLayout to the list
            // adapter.
            setupNavigationDrawer();
            setupMenu();
        }
        catch(ClassCastException ex) {
            mHelper = null;
            Logger.w(mLogTag, "Host Activity must implement NavigationMenuHelper to use the Navigation Menu Fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Once the toggle exists, every item is reported as handled, including ones the toggle
        // ignores.
        if (null != mDrawerListener) {
            mDrawerListener.onOptionsItemSelected(item);
            ret = true;
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;

    }

    /**
     * Callback for when a view in this fragment or it's children is clicked
     * Basically this will call the {@link com.symenix.android.base.interfaces.NavigationMenuHelper#handleItemClick(android.app.Activity, NavMenuItem)}
     * callback method if a Helper is set
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
        if(null != mHelper) {
            mHelper.handleItemClick(getActivity(), (NavMenuItem)v.getTag());
        }
    }

    private void setupNavigationDrawer() {
        ActionBar actionBar;
        // getActivity() is only read while attached. When detached, the action bar step is
        // skipped.
        if (isAdded()) {
            actionBar = getActivity().getActionBar();
        }
        else {
            actionBar = null;
        }

        if (null != actionBar)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The drawer is looked up in the activity's layout, not this fragment's view.
        // setDrawerListener below assumes it is there.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        if (null != mHelper) {
            mHelper.setDrawerLayout(mDrawerLayout);
        }

        mDrawerListener = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.open_menu, R.string.close_menu) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Drawer analytics are sent only when config flag 1010 is on.
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Close Side Menu", "Swipe to close side navigation pane", false);
                }

                if (isAdded()) {
                    // Rebuilds the activity's options menu for the new drawer state. This is
                    // skipped once detached, because getActivity() is null then.
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Open Side Menu", "Tap hamburger icon to expanded side navigation pane", false);
                }

                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }

                // The list is refilled on every open, so helper changes appear the next time the
                // drawer opens. Before the first open the list is empty.
                populateMenu();
            }
        };

        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        // Calling syncState after attaching matches the toggle icon to the drawer's current open
        // or closed state.
        mDrawerLayout.setDrawerListener(mDrawerListener);
        mDrawerListener.syncState();
    }

    private void setupMenu() {
        ListView lv = getListView();
        if (null != lv) {

            lv.setVerticalScrollBarEnabled(false);
            lv.setHorizontalScrollBarEnabled(false);

            if (Config.Instance.getConfigBoolVal(ConfigValue.GridNavbarNotScroll)) {
                lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        absListView.smoothScrollBy(0, 0);
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        absListView.smoothScrollBy(0, 0);
                    }
                });
            }
        }

        // The adapter starts empty. populateMenu fills it when the drawer opens.
        mListAdapter = new NavMenuListAdapter(getActivity(), new ArrayList<NavMenuItem>(), this);
        setListAdapter(mListAdapter);

        mListAdapter.setDrawerLayout(mDrawerLayout);
    }

    private void populateMenu() {
        // Clearing first stops repeated opens from duplicating items. With no helper, the list
        // ends up empty.
        mListAdapter.clear();
        if (null != mHelper) {
            mListAdapter.addAll(mHelper.getMenuItems(getActivity()));
        }
        mListAdapter.notifyDataSetChanged();
    }
}
