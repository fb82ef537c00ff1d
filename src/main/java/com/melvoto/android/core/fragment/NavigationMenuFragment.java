/*
 * Builds a side navigation drawer list from the host activity's NavigationMenuHelper and sends
 * taps back to that helper. onCreateView inflates the layout, writes the app name, version and
 * environment into the footer, and may start a remote menu config load. onActivityCreated then
 * reads the main tabs to decide whether a drawer toggle is needed, gets the helper, wires the
 * DrawerLayout and toggle, and fills the adapter. A tapped item is kept in nextLaunch, passed to
 * handleItemClick, and handed to the helper's drawerClosed once the drawer closes, after which it
 * is cleared.
 */
package com.melvoto.android.core.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.R;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.adapter.NavMenuListAdapter;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment to support the phone-oriented Navigation Menu style
 */
public class NavigationMenuFragment extends ListFragment implements View.OnClickListener {


    /**
     * Footer TextView (id title) from fragment_side_nav; setupStickyFooter writes the app title
     * into it.
     */
    private TextView poweredByTv;
    /**
     * Comes from the host's NavigationMenuHost; stays null when the host does not implement it,
     * and then clicks are ignored and populateMenu leaves the list empty.
     */
    private NavigationMenuHelper mHelper = null;

    private NavMenuListAdapter mListAdapter;
    private ActionBarDrawerToggle mDrawerListener;

    private final String mLogTag = "NAVIGATION_MENU_FRAGMENT";
    /**
     * Read from the application singleton when the fragment is constructed; supplies the push
     * preference sent with each analytics event here.
     */
    final PushNotificationHelper pushHelper=CoreApplication.getInstance().getPushNotificationHelper();
    /**
     * Starts true; onActivityCreated sets it false when main_activity_tabs contains 39, which
     * skips the home-as-up button, the drawer toggle and toggle handling of menu items.
     */
    private boolean isSideMenuRequired=true;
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
            // List rows carry a NavMenuListAdapter.ViewHolder as their tag, unlike the views
            // passed to onClick, whose tag is the NavMenuItem itself.
            NavMenuListAdapter.ViewHolder viewHolder = (NavMenuListAdapter.ViewHolder) v.getTag();

            // Kept so that onDrawerClosed can call the helper's drawerClosed for this same item
            // after handleItemClick has run.
            nextLaunch= viewHolder.item;

            AnalyticsManager.Instance.trackGoogleEvent("Navigation",
                    "Side Menu Tapped",
                    nextLaunch.title,
                    null,
                    null,
                    null,
                    null,
                    null,
                    AuthManager.Instance.getLoginState(),
                    pushHelper.getUserPushPreference(),
                    null,
                    null);

            mHelper.handleItemClick(getActivity(), nextLaunch);

            // When SideNavMenuIndicator is on, the rows are redrawn so the selection indicator can
            // follow the tap.
            if(null != mListAdapter && Config.Instance.getConfigBoolVal(ConfigValue.SideNavMenuIndicator))
            {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pending item set by both click paths; onDrawerClosed clears it right after calling
     * drawerClosed, so each tap produces at most one drawerClosed call.
     */
    public NavMenuItem nextLaunch;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public NavigationMenuFragment(){
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // define the XML layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_side_nav, container, false);
        // Must be found before setupStickyFooter runs, since that method writes the title into
        // this view.
        poweredByTv = (TextView)view.findViewById(R.id.title);

        setupStickyFooter();
        // Runs from onCreateView, so any remote menu load starts before onActivityCreated builds
        // the menu.
        loadRemoteMenuIfNeeded();
        return view;

    }

    private void loadRemoteMenuIfNeeded() {
        // The screen ids go into a map only so that the list can be checked for one id.
        int[] mServerImagesArray = getContext().getResources().getIntArray(com.melvoto.android.core.R.array.array_remote_images_screens);
        Map<Integer, Boolean> mapOfScreenImageIds = new HashMap<>();

        if(null != mServerImagesArray) {
            for(int screenId : mServerImagesArray) {
                mapOfScreenImageIds.put(screenId, true);
            }

            // A remote load is considered only when the resource list contains 3.
            if(mapOfScreenImageIds.containsKey(3)) {

                String json = PreferencesManager.Instance.retrieveValue(String.class,"app","pref_side_nav_json", null);

                // Either value being empty is enough: a cached side-nav JSON with an empty menu
                // config version still triggers the load.
                if(TextUtils.isEmpty(json) || TextUtils.isEmpty(ServerManager.Instance.getMenuConfigVersion())) {
                    StartupActivity.loadNavRemoteConfig();
                }
            }
        }

    }

    /**
     * Checks that the host Activity implements {@link NavigationMenuHelper} so that it can setup the call backs
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int[] mFragmentIDArr;
        // The loop does not stop early, but once any id equals 39 the flag stays false.
        mFragmentIDArr = getResources().getIntArray(com.melvoto.android.core.R.array.main_activity_tabs);

        if(mFragmentIDArr!=null&&mFragmentIDArr.length!=0){

            for(int fragId:mFragmentIDArr) {
                if (fragId == 39) {
                    isSideMenuRequired = false;
                }
            }
        }

        try {
            // The cast throws ClassCastException when the host does not implement
            // NavigationMenuHost; the catch then leaves mHelper null and skips drawer and menu
            // setup, so no adapter is set.
            mHelper = ((NavigationMenuHost)getActivity()).getHelper();
            if(null != mHelper) {
                // The config is loaded before setupMenu, whose populateMenu call reads the
                // helper's items.
                mHelper.loadMenuConfig(getActivity());
            }

            // Order matters: setupNavigationDrawer assigns mDrawerLayout, which setupMenu then
            // hands to the adapter.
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
        // With the toggle present, every item is reported as handled whatever the toggle returned;
        // without the side menu there is no toggle, and items go to the default handling.
        if ( isSideMenuRequired && null != mDrawerListener) {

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
     * Basically this will call the {@link NavigationMenuHelper#handleItemClick(android.app.Activity, NavMenuItem)}
     * callback method if a Helper is set
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {

        if(null != mHelper) {
            // Views routed to onClick carry the NavMenuItem directly as their tag, because the
            // adapter is given this fragment as its click listener.
            nextLaunch=(NavMenuItem)v.getTag();
            mHelper.handleItemClick(getActivity(), nextLaunch);
        }
    }

    /**
     * Setup the Navigation Menu Sticky footer (names the app)
     */
    private void setupStickyFooter() {

        // When the version name is empty, title stays empty and the footer shows no text.
        String appVersion = CoreApplication.getInstance().getAppVersionName();
        String title = "";
        if(!TextUtils.isEmpty(appVersion)) {

          String text=getResources().getString(com.melvoto.android.core.R.string.app_name)+getResources().getString(com.melvoto.android.core.R.string.nav_menu_app_name);
            if (text.contains("%s")) {
                // For example, if the joined strings read "App v%s" and the version is "1.2", the
                // title becomes "App v1.2"; without "%s" the version is left out.
                title=String.format(text,appVersion);
            }else {
                title=text;
            }

            if (Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment)!=4) {

                // For any AppEnvironment value other than 4, the name from getEnvString is
                // appended in parentheses, e.g. "App v1.2(X)".
                title=title+"("+NavigationMenuHelperImpl.getEnvString(Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment)) +")";
            }

        }
        poweredByTv.setText(title);
    }

    private void setupNavigationDrawer() {
        ActionBar actionBar;
        if (isAdded()) {
            // The cast requires the host to be an AppCompatActivity, which provides the support
            // action bar.
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        else {
            actionBar = null;
        }

        // The home-as-up button is shown only when the drawer toggle will be created.
        if (null != actionBar && isSideMenuRequired)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Looked up in the activity rather than this fragment's view, since the drawer layout
        // contains this fragment.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        if (null != mHelper) {
            mHelper.setDrawerLayout(mDrawerLayout);
        }
        if (isSideMenuRequired) {
            mDrawerListener = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.open_menu, R.string.close_menu) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                        // The close event is recorded with the action "Open Side Menu" and the
                        // label "Swipe to close".
                        AnalyticsManager.Instance.trackGoogleEvent("Navigation",
                                "Open Side Menu",
                                "Swipe to close",
                                null,
                                null,
                                null,
                                null,
                                null,
                                AuthManager.Instance.getLoginState(),
                                pushHelper.getUserPushPreference(),
                                null,
                                null);

                    }

                    // The launch is deferred until the drawer has closed: drawerClosed runs only
                    // for a pending item while the fragment is still attached, and the item is
                    // then cleared.
                    if (isAdded() && nextLaunch != null) {
                        mHelper.drawerClosed(getActivity(), nextLaunch);
                        nextLaunch = null;
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Hides any soft keyboard left open by the screen behind the drawer.
                    resignKeyboard();
                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                        AnalyticsManager.Instance.trackGoogleEvent("Navigation",
                                "Open Side Menu",
                                "Tap menu icon",
                                null,
                                null,
                                null,
                                null,
                                null,
                                AuthManager.Instance.getLoginState(),
                                pushHelper.getUserPushPreference(),
                                null,
                                null);

                    }

                    if (isAdded()) {
                        // Opening the drawer is also recorded as a "More Tab" screen view with
                        // both analytics helpers.
                        AnalyticsManager.Instance.trackAnalyticsScreenView("More Tab",getActivity());
                        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("More Tab",getActivity());
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    if(Config.Instance.getConfigBoolVal(ConfigValue.SideNavMenuIndicator))
                    {
                        // The highlight is set when the drawer starts settling toward open or
                        // closed, before it finishes moving.
                        if(DrawerLayout.STATE_SETTLING == newState
                                && getActivity() instanceof BaseActivity)
                        {
                            BaseActivity activity = (BaseActivity)getActivity();
                            String target;
                            // Highlight the side menu item for the current screen; a "rewardlogin"
                            // target is shown as the "myrewards" menu item.
                            IntentUri intentURI = activity.getIntentUri();

                            if(null!=intentURI && !TextUtils.isEmpty(intentURI.toString())) {
                                if (null != mListAdapter) {

                                    target=intentURI.toString();

                                    if(target.endsWith("rewardlogin")){

                                        // String.replace changes every occurrence of "rewardlogin"
                                        // in the URI, not only the trailing one.
                                        target=target.replace("rewardlogin","myrewards");

                                    }

                                    mListAdapter.setSelectedTarget(target);
                                }

                            } else {
                                // With no usable intent URI, the target comes from the activity's
                                // current fragment id.
                                target = activity.getTargetFromFragmentId();

                                if (null != mListAdapter) {
                                    mListAdapter.setSelectedTarget(target);
                                }
                            }
                        }
                    }
                }
            };
        }

        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        // The custom row selector is used only when the nav_menu_selector_alter_required resource
        // is true.
        if(getResources().getBoolean(R.bool.nav_menu_selector_alter_required)) {
            getListView().setSelector(R.drawable.nav_list_selector);
        }

        if (isSideMenuRequired) {
            // syncState matches the toggle's indicator to whether the drawer is currently open.
            mDrawerLayout.setDrawerListener(mDrawerListener);
            mDrawerListener.syncState();
        }
    }

    private void setupMenu() {
        ListView lv = getListView();
        if (null != lv) {

            lv.setVerticalScrollBarEnabled(false);
            lv.setHorizontalScrollBarEnabled(false);

            // When GridNavbarNotScroll is on, each scroll event and state change issues another
            // scroll call; scrollListBy exists only from KitKat on, so older versions use
            // smoothScrollBy.
            if (Config.Instance.getConfigBoolVal(ConfigValue.GridNavbarNotScroll)) {
                lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            absListView.scrollListBy(0);
                        } else {
                            absListView.smoothScrollBy(-100, -100);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        absListView.smoothScrollBy(-100, -100);
                    }

                });
            }
        }

        // The fragment is passed as the click listener so item views send taps to onClick; the
        // list starts empty and populateMenu fills it.
        mListAdapter = new NavMenuListAdapter(getActivity(), new ArrayList<NavMenuItem>(), NavigationMenuFragment.this);
        setListAdapter(mListAdapter);

        mListAdapter.setDrawerLayout(mDrawerLayout);
        populateMenu();
    }

    private void populateMenu() {
        // Cleared before adding so rows do not repeat; without a helper the list stays empty.
        mListAdapter.clear();

        if (null != mHelper) {
            mListAdapter.addAll(mHelper.getMenuItems(getActivity()));
        }

        mListAdapter.notifyDataSetChanged();
    }

    private void resignKeyboard() {

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the drawer layout's window token; mDrawerLayout is assigned in
        // setupNavigationDrawer before the drawer listener that calls this is attached.
        mgr.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
    }

}
