/*
 * Keeps the signed-in user's saved show items in the content provider's user-feed table. Adding
 * inserts one row keyed by user id, item id and group-type value, and removing deletes the rows
 * that match those same three values. Both methods only log an error when there is no user id.
 */
package com.symenix.android.events.bll.fashion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.user.UserFavorites;

/**
 * An enum with one constant, so Instance is the single shared manager.
 */
public enum MyShowManager {
    Instance;

    private String mLogTag = "MY_SHOWS_MGR";

    public void init() {
    }

    public void addToMyShows(int id, FeedManager.FeedGroupType type) {
        String userId = AuthManager.Instance.getUserId();

        // A null or empty user id leaves no key for the row, so nothing is written.
        if (TextUtils.isEmpty(userId)) {
            Logger.e(mLogTag, "Error: user id is empty. Cannot save to My Shows");
        }
        else {
            ContentValues value = new ContentValues();
            value.put("user_id", userId);
            value.put("item_id", id);
            value.put("item_type", type.getValue());
            // rec_status is stored as the text name of the ready constant.
            value.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

            // persist in the provider
            Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            // The one-element array makes bulkInsert handle a single row.
            cr.bulkInsert(contentUri, new ContentValues[] { value });
        }
    }

    public void removeFromMyShows(int id, FeedManager.FeedGroupType type) {
        String userId = AuthManager.Instance.getUserId();

        if (TextUtils.isEmpty(userId)) {
            Logger.e("Error: user id is empty. Cannot remove from My Shows");
        }
        else {
            // delete from the provider
            Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            // Builds user_id=? AND item_id=? AND item_type=?, and whereArgs binds to it in that
            // order; an id of 42 is passed as "42".
            String where = String.format("%s=? AND %s=? AND %s=?", "user_id", "item_id", "item_type");
            String[] whereArgs = new String[] { userId, String.valueOf(id), String.valueOf(type.getValue()) };
            ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            cr.delete(contentUri, where, whereArgs);
        }
    }

    public UserFavorites loadMyShowsFromServer() {
        // Returns the UserManager result; nothing here writes it into the provider.
        return UserManager.Instance.getUserFavorites();
    }

}
