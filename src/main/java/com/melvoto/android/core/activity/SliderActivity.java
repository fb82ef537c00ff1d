package com.melvoto.android.core.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A detail screen whose pages (one fragment per feed item) the user swipes through. The rows come
 * from a cursor loader with the subclass's loader id.
 * <p>
 * By default the items are the ones the launching intent names: "data" (int[] feed item ids),
 * "data2" (the index of the one to show first) and "data3" (int[] their feed group types), or a
 * single "parceldata" item, read from the feed table in that order. Each page is getNewFragment()
 * with the item, parsed as getClassName(), in its "parceldata" argument. Subclasses with their own
 * rows override getLoader, onLoaderDataAvailable, getTotalFragmentCount, getFragmentAt and
 * discardData instead.
 */
public abstract class SliderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SLIDER";

    /** The feed item ids of the launching intent ("data"), null when it has none. */
    protected int[] mObjectIDArr;
    /** The index in mObjectIDArr of the item shown first ("data2"). */
    protected int mSelectedIndex;

    private int[] mGroupTypes;
    /** The items of the default pages, in mObjectIDArr order; null before loading. */
    private List<Parcelable> mItems;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private boolean mPositioned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.setExtrasClassLoader(getClassLoader());
        Parcelable single = null;
        try {
            single = intent.getParcelableExtra("parceldata");
        } catch (Exception e) {
            Logger.e(TAG, "Error getting the parcelable from the activity intent.");
        }
        if (single instanceof FeedBlockDataEx) {
            mObjectIDArr = new int[] { ((FeedBlockDataEx) single).getId() };
        } else {
            mObjectIDArr = intent.getIntArrayExtra("data");
            mSelectedIndex = intent.getIntExtra("data2", 0);
            mGroupTypes = intent.getIntArrayExtra("data3");
        }
        if (mObjectIDArr != null && (mSelectedIndex < 0 || mSelectedIndex >= mObjectIDArr.length)) {
            mSelectedIndex = 0;
        }

        if (hasNavMenu()) {
            setContentViewWithNavigationMenu(R.layout.activity_slider);
        } else if (hasTransparentToolbar()) {
            // The page brings its own toolbar.
            setContentViewWithoutToolbar(R.layout.activity_slider);
        } else if (hasNavUpButton()) {
            setContentViewWithUp(R.layout.activity_slider);
        } else {
            setContentView(R.layout.activity_slider);
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new SliderPagerAdapter();
        mPager.setAdapter(mPagerAdapter);

        getSupportLoaderManager().initLoader(getFragmentLoaderID().getValue(), null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerForAds(getAdDestination(), getAdPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterFromAds();
    }

    // ----- loader

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int index = onLoaderDataAvailable(data);
        mPagerAdapter.notifyDataSetChanged();
        // Only the first load picks the page; later reloads keep the user's place.
        if (!mPositioned && getTotalFragmentCount() > 0) {
            showPage(index);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        discardData();
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * The rows of the intent's ids (and group types, when given) from the table of the loader id.
     */
    protected Loader<Cursor> getLoader(int id, Bundle args) {
        StringBuilder selection = new StringBuilder("feed_item_id IN (").append(placeholders(mObjectIDArr)).append(")");
        List<String> selectionArgs = new ArrayList<String>();
        for (int objectId : (mObjectIDArr == null) ? new int[0] : mObjectIDArr) {
            selectionArgs.add(String.valueOf(objectId));
        }
        if (mGroupTypes != null && mGroupTypes.length > 0) {
            selection.append(" AND group_type IN (").append(placeholders(mGroupTypes)).append(")");
            for (int type : mGroupTypes) {
                selectionArgs.add(String.valueOf(type));
            }
        }
        String[] projection = { "_id", "feed_item_id", "json" };
        return new CursorLoader(this, TeamAppProvider.getContentUri(getFragmentLoaderID()), projection,
                selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
    }

    /**
     * Keeps the items of the rows in the order of the intent's ids (ids without a row are left
     * out; an item in several feeds counts once).
     *
     * @return the page of the item the intent names first (mSelectedIndex), 0 when it has no row
     */
    protected int onLoaderDataAvailable(Cursor data) {
        mItems = new ArrayList<Parcelable>();
        if (data == null || mObjectIDArr == null || !data.moveToFirst()) {
            return 0;
        }
        // The feed managers store the rows with plain Gson, dates in its own format.
        Gson gson = new Gson();
        Class itemClass = getClassName(data);
        String[] jsonById = new String[mObjectIDArr.length];
        do {
            int feedId = data.getInt(data.getColumnIndex("feed_item_id"));
            for (int i = 0; i < mObjectIDArr.length; i++) {
                if (mObjectIDArr[i] == feedId && jsonById[i] == null) {
                    jsonById[i] = data.getString(data.getColumnIndex("json"));
                }
            }
        } while (data.moveToNext());

        int selected = mSelectedIndex;
        int index = 0;
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < mObjectIDArr.length; i++) {
            if (TextUtils.isEmpty(jsonById[i]) || seen.contains(mObjectIDArr[i])) {
                continue;
            }
            try {
                Parcelable item = (Parcelable) gson.fromJson(jsonById[i], itemClass);
                if (i == selected) {
                    index = mItems.size();
                }
                mItems.add(item);
                seen.add(mObjectIDArr[i]);
            } catch (Exception e) {
                Logger.e(TAG, String.format("Error - item %d can't be read as %s", mObjectIDArr[i], itemClass.getSimpleName()));
            }
        }
        return index;
    }

    protected void discardData() {
        mItems = null;
    }

    // ----- pages

    protected int getTotalFragmentCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    /**
     * The index in the intent's ids of the item shown first.
     */
    protected int getSelectedFragmentIndex() {
        return mSelectedIndex;
    }

    /**
     * The id of the item the intent asked to show first, 0 when it named none.
     */
    protected int getSelectedBlockID() {
        return (mObjectIDArr == null || mObjectIDArr.length == 0) ? 0 : mObjectIDArr[mSelectedIndex];
    }

    protected Fragment getFragmentAt(int pos) {
        Fragment fragment = null;
        if (mItems != null && pos < mItems.size()) {
            fragment = getNewFragment();
            if (fragment != null) {
                Bundle b = new Bundle();
                b.putParcelable("parceldata", mItems.get(pos));
                fragment.setArguments(b);
            }
        }
        return fragment;
    }

    /**
     * A new page fragment for the default pages, which gets its item in "parceldata"; subclasses
     * that use the default pages override it.
     */
    protected Fragment getNewFragment() {
        return null;
    }

    /**
     * The class the default pages' rows are parsed as.
     */
    protected Class getClassName(Cursor data) {
        return FeedBlockDataEx.class;
    }

    protected boolean hasTransparentToolbar() {
        return false;
    }

    protected abstract StatsBaseFragment.LoaderID getFragmentLoaderID();

    protected abstract AdDestination getAdDestination();

    protected abstract AdPosition getAdPosition();

    protected abstract boolean hasNavMenu();

    protected abstract boolean hasNavUpButton();

    private void showPage(int index) {
        mPositioned = true;
        mPager.setCurrentItem(index, false);
    }

    private static String placeholders(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; values != null && i < values.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private class SliderPagerAdapter extends FragmentStatePagerAdapter {

        SliderPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @Override
        public int getCount() {
            return getTotalFragmentCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reloaded data rebuilds every page.
            return POSITION_NONE;
        }
    }
}
