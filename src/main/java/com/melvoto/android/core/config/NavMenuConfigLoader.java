/*
 * Loads the side navigation menu, preferring JSON stored in preferences and falling back to a
 * bundled raw resource; isRemoteJson records which source the last load used. getSideMenuTargets
 * builds a lowercase list of item targets once and caches it in the static targets field.
 * isTargetFoundInSideMenu checks membership against that cache. Both skip the work when the
 * SideNavMenuIndicator flag is off.
 */
package com.melvoto.android.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.helper.NavMenuItem;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.db.PreferencesManager;

import java.util.ArrayList;

public class NavMenuConfigLoader {

  public static final String PREF_SIDE_NAV_JSON = "pref_side_nav_json";
  /**
   * Set by the most recent loadNavMenuConfig call and false until one has run.
   */
  private static boolean isRemoteJson = false;

  /**
   * Stays null until a non-empty menu is read; once set, it is returned without reloading, so
   * later changes to the stored menu are not seen.
   */
  public static ArrayList<String> targets = null;

  public static NavMenuConfig loadNavMenuConfig(Context ctx) {
    NavMenuConfig menuConfig = null;

    try {
      menuConfig = readFromPref();
      if (menuConfig != null && menuConfig.getMenuItems() != null) {
        NavMenuItem menuItems[] = menuConfig.getMenuItems();
        for (int i = 0; i < menuItems.length; i++) {
          // Every stored item is initialised before use, and any exception here lands in the catch
          // and discards the whole stored menu.
          menuItems[i].init();
        }
        isRemoteJson = true;
      }
    } catch (Exception ex) {
      // A failure becomes null so the bundled fallback below takes over.
      menuConfig = null;
    }

    // Fall back to the bundled menu when no usable remote menu is stored
    if (menuConfig == null || menuConfig.getMenuItems() == null || menuConfig.getMenuItems().length == 0) {
      menuConfig = ConfigLoader.getConfigObject(ctx, R.raw.left_nav_config, NavMenuConfig.class);
      isRemoteJson = false;
    }

    // Covers the bundled load also yielding null, in which case this method returns null.
    if (menuConfig == null) {
      isRemoteJson = false;
    }

    return menuConfig;
  }


  public static boolean isRemoteJson() {
    return isRemoteJson;
  }

  /**
   * Returns null when no JSON is stored, because Gson's fromJson gives null for a null string;
   * parse errors are swallowed and also give null.
   */
  private static NavMenuConfig readFromPref() {
    NavMenuConfig navMenuConfig = null;
    try {
      String menuItemJsonStr = PreferencesManager.Instance.retrieveValue(String.class, "app",
          PREF_SIDE_NAV_JSON, null);
      navMenuConfig = new Gson().fromJson(menuItemJsonStr, NavMenuConfig.class);
    } catch (Exception ex) {
    }

    return navMenuConfig;
  }

  public static ArrayList<String> getSideMenuTargets(Context ctx) {
    // When the flag is off, this returns whatever targets already holds, which may be null.
    if (Config.Instance.getConfigBoolVal(ConfigValue.SideNavMenuIndicator) == false || targets != null) {
      return targets;
    }

    NavMenuConfig navMenuConfig = loadNavMenuConfig(ctx);
    NavMenuItem navMenuItem[] = navMenuConfig.getMenuItems();
    if (navMenuItem == null || navMenuItem.length <= 0) {
      // An empty menu leaves targets null, so the next call tries again.
      return targets;
    }

    targets = new ArrayList<String>();
    for (int i = 0; i < navMenuItem.length; i++) {
      String target = navMenuItem[i].target;
      if (TextUtils.isEmpty(target) == false) {
        // Targets are lowercased so lookups ignore case: a stored "Home" becomes "home" and
        // matches a query of "HOME".
        targets.add(target.toLowerCase());
      }
    }

    return targets;
  }

  public static boolean isTargetFoundInSideMenu(String target, Context ctx) {
    boolean isTargetFound = false;
    if (Config.Instance.getConfigBoolVal(ConfigValue.SideNavMenuIndicator) == false ||
        TextUtils.isEmpty(target)) {
      return false;
    }

    if (targets == null) {
      // Called only for its side effect of filling the static cache; the return value is ignored.
      getSideMenuTargets(ctx);
    }

    if (targets != null) {
      isTargetFound = targets.contains(target.toLowerCase());
    }

    return isTargetFound;
  }

}
