package com.melvoto.android.core.activity.olemiss;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.TalentFeedManager;
import com.melvoto.android.core.fragment.olemiss.AtheleteGalleryFragment;
import com.melvoto.android.core.fragment.olemiss.AtheleteProfileFragment;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.util.Logger;

/**
 * The profile of one athlete of the talent feed, the id given in the "data2" extra (deep links of
 * type Person). The profile is read from the stored talent feed, which is refreshed while the screen shows;
 * it shows once the athlete's row is there, with the athlete's gallery below it. Extra "rebel_spirit"
 * (boolean) marks a spirit squad member, whose profile shows fewer fields.
 */
public class AtheleteDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ATHLETE_DETAIL";
    private static final int PROFILE_LOADER = 1;

    private int mObjectID;
    private TalentPojo mProfileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_athelete_detail);
        mObjectID = getIntent().getIntExtra("data2", 0);

        TalentFeedManager.getInstance().initialize();
        getSupportLoaderManager().initLoader(PROFILE_LOADER, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalentFeedManager.getInstance().activate();
        TalentFeedManager.getInstance().nudgeRefresh();
    }

    @Override
    protected void onPause() {
        TalentFeedManager.getInstance().deActivate();
        super.onPause();
    }

    /**
     * @return the athlete shown, null until the row is loaded
     */
    public TalentPojo getProfileData() {
        return mProfileData;
    }

    public boolean isRebelSpiritAthelete() {
        return getIntent().getBooleanExtra("rebel_spirit", false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, ListProvider.getContentUri(), new String[]{"json"},
                "group_type = ? AND feed_item_id = ?",
                new String[]{String.valueOf(TalentFeedManager.getInstance().getFeedGroupType().getValue()), String.valueOf(mObjectID)},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The profile is shown once; later changes of the row are not followed.
        if (mProfileData != null || cursor == null || !cursor.moveToFirst()) {
            return;
        }
        try {
            mProfileData = new Gson().fromJson(cursor.getString(0), TalentPojo.class);
        } catch (JsonSyntaxException e) {
            Logger.logException(TAG, e);
            return;
        }
        if (mProfileData != null && !isFinishing()) {
            getSupportActionBar().setTitle(mProfileData.getTitle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AtheleteProfileFragment())
                    .replace(R.id.gallery, new AtheleteGalleryFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
