package com.melvoto.android.core.fragment.olemiss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The sport drop-downs above the main screen's content: a sport and one of its sub-categories
 * (News, Schedule, ...). The sport shown is the one stored as "Settings"/pref_last_category_selected
 * (its title); picking a sub-category stores the sport's id and code for the sport's lists and
 * asks the host for the sub-category's screen.
 */
public class SpinnerFragment extends Fragment {

    /**
     * The activity that shows the screen of a picked sub-category.
     *
     * @param sportCode the sport's category code
     * @param apiUrl the sub-category's content value (an API endpoint or a web page)
     * @param wpSlug the sub-category's string id, such as NEWS or SCHEDULE
     * @param newWpApi 1 when apiUrl is an API endpoint
     */
    public interface SpinnerHost {
        void onSpinnerClicked(String sportCode, String apiUrl, String wpSlug, int newWpApi);
    }

    private static final String mLogTag = "SPINNER_FRAGMENT";
    private static final String PREF_LAST_CATEGORY = "pref_last_category_selected";

    private SpinnerHost mHost;
    private Spinner mCategorySpinner;
    private Spinner mSubCategorySpinner;
    private List<Categories> mCategories = new ArrayList<>();
    private SubCategories[] mSubCategories = new SubCategories[0];
    private String mSubCategoryTitle;
    /** The sport and sub-category last selected, so that only a change reaches the host. */
    private String mSelectedKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SpinnerHost) {
            mHost = (SpinnerHost) context;
        }
    }

    @Override
    public void onDetach() {
        mHost = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spinner, container, false);
        mCategorySpinner = (Spinner) view.findViewById(R.id.spinnerCategory);
        mSubCategorySpinner = (Spinner) view.findViewById(R.id.spinnerSubCategory);
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (position < mCategories.size()) {
                    storeCategory(mCategories.get(position));
                    bindSubCategories(mCategories.get(position), mSubCategoryTitle);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                onSubCategorySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    /**
     * Shows or hides the drop-downs; showing them fills them from the stored sports.
     */
    public void setVisbility(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && mCategories.isEmpty()) {
                setSelectedDropDowns(false);
            }
        }
    }

    /**
     * @return the titles of the sport with the category code (or string id) and of its
     * sub-category with the string id (or code); a code that matches nothing is returned as is
     */
    public String[] getTitlesFromCategoryCodes(String categoryCode, String subCategoryCode) {
        String[] titles = {categoryCode, subCategoryCode};
        for (Categories category : SportSelectionManager.Instance.getSportsWithCategories()) {
            if (matches(categoryCode, category.getCategoryCode(), category.getStringId())) {
                titles[0] = category.getDisplayTitle();
                for (SubCategories sub : getSubCategories(category)) {
                    if (matches(subCategoryCode, sub.getStringId(), sub.getCategoryCode())) {
                        titles[1] = sub.getDisplayTitle();
                        break;
                    }
                }
                break;
            }
        }
        return titles;
    }

    /**
     * The sub-category (by title) to select the next time the drop-downs are set.
     */
    public void setSportsSubCategory(String subCategoryTitle) {
        mSubCategoryTitle = subCategoryTitle;
    }

    /**
     * Selects the stored sport and the sub-category set by setSportsSubCategory, or the sport's
     * first sub-category when firstSubCategory is true. The host is not asked for a screen: the
     * caller shows it.
     */
    public void setSelectedDropDowns(boolean firstSubCategory) {
        if (firstSubCategory) {
            mSubCategoryTitle = null;
        }
        if (mCategorySpinner == null) {
            return;
        }
        mCategories = SportSelectionManager.Instance.getSportsWithCategories();
        List<String> titles = new ArrayList<>();
        int selected = 0;
        String last = PreferencesManager.Instance.retrieveValue(String.class, "Settings", PREF_LAST_CATEGORY, null);
        for (int i = 0; i < mCategories.size(); i++) {
            titles.add(mCategories.get(i).getDisplayTitle());
            if (last != null && last.equalsIgnoreCase(mCategories.get(i).getDisplayTitle())) {
                selected = i;
            }
        }
        mCategorySpinner.setAdapter(newAdapter(titles));
        // a spinner may tell its listener of a selection at once (Robolectric's does): the host
        // is not asked meanwhile
        SpinnerHost host = mHost;
        mHost = null;
        if (!mCategories.isEmpty()) {
            mCategorySpinner.setSelection(selected);
            Categories category = mCategories.get(selected);
            storeCategory(category);
            bindSubCategories(category, mSubCategoryTitle);
            int sub = mSubCategorySpinner.getSelectedItemPosition();
            if (sub >= 0 && sub < mSubCategories.length) {
                mSelectedKey = key(category, mSubCategories[sub]);
                storeSelection(category);
            }
        }
        mHost = host;
    }

    private void bindSubCategories(Categories category, String selectTitle) {
        mSubCategories = getSubCategories(category);
        List<String> titles = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < mSubCategories.length; i++) {
            titles.add(mSubCategories[i].getDisplayTitle());
            if (selectTitle != null && selectTitle.equalsIgnoreCase(mSubCategories[i].getDisplayTitle())) {
                selected = i;
            }
        }
        mSubCategorySpinner.setAdapter(newAdapter(titles));
        if (mSubCategories.length > 0) {
            mSubCategorySpinner.setSelection(selected);
        }
    }

    private void onSubCategorySelected(int position) {
        int categoryPosition = mCategorySpinner.getSelectedItemPosition();
        if (categoryPosition < 0 || categoryPosition >= mCategories.size() || position >= mSubCategories.length) {
            return;
        }
        Categories category = mCategories.get(categoryPosition);
        SubCategories sub = mSubCategories[position];
        mSubCategoryTitle = sub.getDisplayTitle();
        String key = key(category, sub);
        if (key.equals(mSelectedKey)) {
            return;
        }
        mSelectedKey = key;
        storeSelection(category);
        Logger.d(mLogTag, String.format("Selected %s", key));
        if (mHost != null) {
            mHost.onSpinnerClicked(category.getCategoryCode(), sub.getContentValue(), sub.getStringId(), sub.getIsApi());
        }
    }

    private void storeCategory(Categories category) {
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", PREF_LAST_CATEGORY, category.getDisplayTitle());
    }

    /**
     * The sport's lists read the selected sport's id and code.
     */
    private void storeSelection(Categories category) {
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", SportsDetailsFragment.PREF_SELECTED_CATEGORY_IDS,
                String.valueOf(category.getCategoryId()));
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", SportsDetailsFragment.PREF_SELECTED_CATEGORY_CODE,
                category.getCategoryCode());
    }

    private ArrayAdapter<String> newAdapter(List<String> titles) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private static SubCategories[] getSubCategories(Categories category) {
        SubCategories[] subs = null;
        if (!TextUtils.isEmpty(category.getJson())) {
            try {
                subs = new Gson().fromJson(category.getJson(), SubCategories[].class);
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        }
        List<SubCategories> enabled = new ArrayList<>();
        if (subs != null) {
            for (SubCategories sub : subs) {
                if (sub != null && sub.getEnabled() == 1) {
                    enabled.add(sub);
                }
            }
        }
        return enabled.toArray(new SubCategories[0]);
    }

    private static boolean matches(String code, String value1, String value2) {
        return !TextUtils.isEmpty(code) && (code.equalsIgnoreCase(value1) || code.equalsIgnoreCase(value2));
    }

    private static String key(Categories category, SubCategories sub) {
        return category.getCategoryId() + "/" + sub.getStringId();
    }
}
