package com.melvoto.android.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.NavMenuConfigLoader;
import com.symenix.android.base.R;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side menu: its items come from the stored remote menu or the bundled left_nav_config
 * (NavMenuConfigLoader), and a tapped item opens its target link once the drawer has closed.
 */
public class NavigationMenuHelperImpl implements NavigationMenuHelper {

    private static final String mLogTag = "NAV_MENU_HELPER";

    private NavMenuConfig mConfig;
    private DrawerLayout mDrawerLayout;
    private boolean mDynamicCategoryExpanded;

    /**
     * @return the name of the app environment (config key 200) shown in the menu footer
     */
    public static String getEnvString(int environment) {
        switch (environment) {
            case 1:
                return "DEV";
            case 2:
                return "DEMO";
            case 3:
                return "STAGING";
            default:
                return "PROD";
        }
    }

    @Override
    public void loadMenuConfig(Activity activity) {
        mConfig = NavMenuConfigLoader.loadNavMenuConfig(activity);
    }

    @Override
    public List<NavMenuItem> getMenuItems(Activity activity) {
        if (mConfig == null) {
            loadMenuConfig(activity);
        }
        List<NavMenuItem> items = new ArrayList<>();
        if (mConfig != null && mConfig.getMenuItems() != null) {
            for (NavMenuItem item : mConfig.getMenuItems()) {
                if (item != null) {
                    item.init();
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Closes the tapping screen's open drawer at once, whose close then opens the item
     * (drawerClosed); without an open drawer the item is opened now.
     */
    @Override
    public void handleItemClick(Context context, NavMenuItem item) {
        DrawerLayout drawer = context instanceof Activity
                ? (DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout) : mDrawerLayout;
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        } else if (context instanceof Activity) {
            drawerClosed((Activity) context, item);
        }
    }

    /**
     * Opens the item's target. An app link goes to the screen the application names for it
     * (getLaunchActivityFromUri), reusing that screen when it is already open, through sign-in
     * when that screen is login-gated and no user is signed in; any other link goes to whatever
     * handles it.
     */
    @Override
    public void drawerClosed(Activity activity, NavMenuItem item) {
        if (activity == null || item == null || TextUtils.isEmpty(item.target)) {
            return;
        }
        Uri uri = Uri.parse(item.target);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (CoreApplication.getInstance().getAppScheme().equalsIgnoreCase(uri.getScheme())) {
            Class screen = CoreApplication.getInstance().getLaunchActivityFromUri(new IntentUri(intent));
            if (screen != null) {
                intent.setClass(activity, screen);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A login-gated screen goes through sign-in first, as its links do.
            if (CoreApplication.getInstance().isActivityLoginGated(screen) && AuthManager.Instance.getLoginState() != 1
                    && activity instanceof BaseActivity) {
                ((BaseActivity) activity).navigateToLandingPage(intent, 1);
                return;
            }
        }
        try {
            activity.startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(activity);
        } catch (ActivityNotFoundException e) {
            Logger.e(mLogTag, String.format("Menu item - Unable to launch activity:%s.", item.target));
        }
    }

    @Override
    public boolean isDynamicCategoryExpanded() {
        return mDynamicCategoryExpanded;
    }

    @Override
    public void setDynamicCategoryExpanded(boolean expanded) {
        mDynamicCategoryExpanded = expanded;
    }

    /**
     * @return the titles of the user's favourite sports, in the stored order
     */
    @Override
    public List<String> getDynamicDisplayTitles() {
        List<String> titles = new ArrayList<>();
        String ids = SportSelectionManager.Instance.getCommaSeparatedSelectedSports();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                try {
                    String title = SportSelectionManager.Instance.getDisplayTitleFromCategoryId(Integer.parseInt(id.trim()));
                    if (!TextUtils.isEmpty(title)) {
                        titles.add(title);
                    }
                } catch (NumberFormatException e) {
                    Logger.logException(mLogTag, e);
                }
            }
        }
        return titles;
    }

    /**
     * @return the title of the menu item (or tile) whose target is target, ignoring case; null when
     * none is
     */
    @Override
    public String getTitleFromTarget(String target) {
        if (mConfig == null || mConfig.getMenuItems() == null || TextUtils.isEmpty(target)) {
            return null;
        }
        return findTitle(mConfig.getMenuItems(), target);
    }

    private static String findTitle(NavMenuItem[] items, String target) {
        for (NavMenuItem item : items) {
            if (item == null) {
                continue;
            }
            if (target.equalsIgnoreCase(item.target)) {
                return item.title;
            }
            if (item.getTiles() != null) {
                String title = findTitle(item.getTiles(), target);
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }
}
