/*
 * Holds option flags and category code lists for category selection. Default codes are resolved
 * lazily on first request and then cached. A category is checked against the suppressed list
 * without regard to case.
 */
package com.melvoto.android.core.config.activity;

import android.text.TextUtils;

import com.symenix.android.base.config.BaseConfig;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;

import java.util.ArrayList;

public class CategorySelectionConfig extends BaseConfig {
    private boolean multiSelectionSupported = true;
    private boolean setTitle = true;
    private boolean showCheckbox = false;
    private boolean catSelectionPushOn = false;
    private boolean useStaticImageBaseUrl = true;
    private boolean useActionBar = false;
    private String[] defaultCategoryCodes;
    /**
     * Package-private, unlike the other fields; null means no category is suppressed.
     */
    String[] suppressedCategories = null;

    public CategorySelectionConfig() {
        super();
        multiSelectionSupported = true;
    }

    public boolean isMultiSelectionSupported() {
        return multiSelectionSupported;
    }

    public boolean shouldSetTitle() {
        return setTitle;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public boolean isCatSelectionPushOn() {
        return catSelectionPushOn;
    }

    public boolean isUseStaticImageBaseUrl() {return useStaticImageBaseUrl;}

    public boolean isUseActionBar() {
        return useActionBar;
    }

    /**
     * Builds the array once and caches it in defaultCategoryCodes, so later calls return the same
     * array even if the manager's defaults change. A null or empty list from SportSelectionManager
     * selects the three built-in codes instead.
     */
    public String[] getDefaultCategoryCodes() {
        if (defaultCategoryCodes == null) {
            ArrayList<String> defaultCategories = SportSelectionManager.Instance.getDefaultCategories();

            if (defaultCategories != null && defaultCategories.size() > 0) {
                defaultCategoryCodes = new String[defaultCategories.size()];
                defaultCategories.toArray(defaultCategoryCodes);
            } else {
                // No default sports available, fall back to the built-in codes
                defaultCategoryCodes = new String[] {
                        "football",
                        "mens_basketball",
                        "womens_basketball"
                };
            }
        }

        return defaultCategoryCodes;
    }

    /**
     * Returns false for a null list or an empty category. Blank list entries are skipped, and
     * matching ignores case, so "Football" matches a suppressed "football".
     */
    public boolean isCategorySuppressed(String category) {
        if (suppressedCategories == null || TextUtils.isEmpty(category))
            return false;

        for (String s : suppressedCategories) {
            if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(category))
                return true;
        }

        return false;
    }
}
