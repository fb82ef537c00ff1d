package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.sal.user.UserFavorites;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The items the logged-in user keeps: the shows/events of My Shows (My Planner), the segments
 * (groups) followed and the segment blocks hidden. They live in the user_feed table, rows of
 * hidden items having status hidden, and on the user server (UserSvcUrl), which changes follow in
 * the background so the screens answer at once.
 */
public enum UserManager {
    Instance;

    private static final String TAG = "USER_MGR";

    /**
     * @return the ids the user keeps under the type, as stored on this device
     */
    public List<Integer> getUserDataByType(FavoriteType type) {
        List<Integer> ids = new ArrayList<Integer>();
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return ids;
        }
        Cursor c = getResolver().query(getUri(), new String[] { "item_id" }, "user_id=? AND item_type=? AND rec_status=?",
                new String[] { userId, String.valueOf(type.getValue()), DatabaseManager.DB_REC_STATUS.ready.toString() }, "_id");
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
            c.close();
        }
        return ids;
    }

    public boolean isAddedToMyShows(int id) {
        return getUserDataByType(FavoriteType.MyShows).contains(id);
    }

    /**
     * @return false when nobody is logged in, so nothing could be kept
     */
    public boolean addToMyShows(int id) {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot save to My Shows");
            return false;
        }
        if (!isAddedToMyShows(id)) {
            getResolver().insert(getUri(), row(userId, id, FavoriteType.MyShows, DatabaseManager.DB_REC_STATUS.ready));
            postChange("/user/favorites", new FavoriteChange(FavoriteType.MyShows, id, true));
        }
        return true;
    }

    /**
     * @return false when nobody is logged in
     */
    public boolean removeFromMyShows(int id) {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot remove from My Shows");
            return false;
        }
        getResolver().delete(getUri(), "user_id=? AND item_id=? AND item_type=?",
                new String[] { userId, String.valueOf(id), String.valueOf(FavoriteType.MyShows.getValue()) });
        postChange("/user/favorites", new FavoriteChange(FavoriteType.MyShows, id, false));
        return true;
    }

    /**
     * Keeps the segment block out of the user's feeds.
     */
    public void addToHiddenSegment(int id) {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot hide the segment");
            return;
        }
        getResolver().insert(getUri(), row(userId, id, FavoriteType.MyGroups, DatabaseManager.DB_REC_STATUS.hidden));
        postChange("/user/hiddensegments", new FavoriteChange(FavoriteType.MyGroups, id, true));
    }

    /**
     * Reads the user's items from the server; runs the call on the calling thread.
     *
     * @return the items, or null when the server could not be asked
     */
    public UserFavorites getUserFavorites() {
        if (AuthManager.Instance.getLoginState() == 0) {
            return null;
        }
        String baseUrl = Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl);
        UserServiceProxy service = ServiceHelper.getRestServiceObject(baseUrl, true, UserServiceProxy.class);
        try {
            ServiceHelper.logServerRequest(TAG, baseUrl + "/user/favorites", true, false, null, null);
            UserFavorites favorites = ServiceHelper.getResponse(service.getFavorites(), UserFavorites.class);
            if (favorites != null && favorites.errorCode == 0) {
                return favorites;
            }
            Logger.e(TAG, "Error - invalid favorites response");
        } catch (RetrofitError error) {
            Logger.e(TAG, "Error loading favorites: " + ServiceHelper.getErrorInfo(error));
        }
        return null;
    }

    /**
     * Replaces the My Shows kept on this device by the server's; runs on the calling thread.
     */
    public void refreshMyPlannerData() {
        UserFavorites favorites = getUserFavorites();
        if (favorites != null) {
            replaceRows(FavoriteType.MyShows, favorites.getIds(FavoriteType.MyShows), DatabaseManager.DB_REC_STATUS.ready);
        }
    }

    /**
     * Same as refreshMyPlannerData, in the background.
     */
    public void refreshUserMyShows() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                refreshMyPlannerData();
            }
        });
    }

    /**
     * After a login: replaces every item kept on this device for the user by the server's; runs on
     * the calling thread.
     */
    public void initUser() {
        UserFavorites favorites = getUserFavorites();
        if (favorites != null) {
            replaceRows(FavoriteType.MyShows, favorites.getIds(FavoriteType.MyShows), DatabaseManager.DB_REC_STATUS.ready);
            replaceRows(FavoriteType.MyGroups, favorites.getIds(FavoriteType.MyGroups), DatabaseManager.DB_REC_STATUS.ready);
            addRows(FavoriteType.MyGroups, favorites.getHiddenSegments(), DatabaseManager.DB_REC_STATUS.hidden);
        }
    }

    /**
     * Moves what the anonymous user kept to the logged-in user, on the server and then on this
     * device; runs on the calling thread.
     */
    public void transferUsersData(String anonUserId) {
        String baseUrl = Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl);
        UserServiceProxy service = ServiceHelper.getRestServiceObject(baseUrl, true, UserServiceProxy.class);
        TransferRequest request = new TransferRequest(anonUserId);
        try {
            ServiceHelper.logServerRequest(TAG, baseUrl + "/user/transfer", true, true, request, TransferRequest.class);
            ServiceResponse rsp = ServiceHelper.getResponse(service.transfer(request), ServiceResponse.class);
            if (rsp == null || rsp.errorCode != 0) {
                Logger.e(TAG, "Error - user data transfer refused: " + (rsp == null ? "no data" : rsp.errorMsg));
                return;
            }
        } catch (RetrofitError error) {
            Logger.e(TAG, "Error transferring user data: " + ServiceHelper.getErrorInfo(error));
            return;
        }
        initUser();
        getResolver().delete(getUri(), "user_id=?", new String[] { anonUserId });
    }

    /**
     * After a logout: forgets on this device what the user kept and the user's own preferences.
     */
    public void clearUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        getResolver().delete(getUri(), "user_id=?", new String[] { userId });
        getContext().getSharedPreferences("user_" + userId, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private void replaceRows(FavoriteType type, int[] ids, DatabaseManager.DB_REC_STATUS status) {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        getResolver().delete(getUri(), "user_id=? AND item_type=?", new String[] { userId, String.valueOf(type.getValue()) });
        addRows(type, ids, status);
    }

    private void addRows(FavoriteType type, int[] ids, DatabaseManager.DB_REC_STATUS status) {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId) || ids == null || ids.length == 0) {
            return;
        }
        ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = row(userId, ids[i], type, status);
        }
        getResolver().bulkInsert(getUri(), rows);
    }

    static ContentValues row(String userId, int id, FavoriteType type, DatabaseManager.DB_REC_STATUS status) {
        ContentValues value = new ContentValues();
        value.put("user_id", userId);
        value.put("item_id", id);
        value.put("item_type", type.getValue());
        value.put("rec_status", status.toString());
        return value;
    }

    /**
     * Tells the server of a change in the background; a failure is only logged, the device keeps it.
     */
    private void postChange(String path, FavoriteChange change) {
        String url = Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + path;
        try {
            ServiceHelper.logServerRequest(TAG, url, true, true, change, FavoriteChange.class);
            ServiceHelper.invokePostAPI(url, true, FavoriteChange.class, change, ServiceResponse.class, new Response.Listener<ServiceResponse>() {
                @Override
                public void onResponse(ServiceResponse rsp) {
                    if (rsp == null || rsp.errorCode != 0) {
                        Logger.e(TAG, "Error - user data change refused: " + (rsp == null ? "no data" : rsp.errorMsg));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    Logger.e(TAG, "Error saving user data change: " + ServiceHelper.getErrorInfo(error));
                }
            });
        } catch (MalformedURLException e) {
            Logger.logException(TAG, e);
        }
    }

    private static Context getContext() {
        return CoreApplication.getInstance().getApplicationContext();
    }

    private static ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    static Uri getUri() {
        return TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
    }

    /**
     * Body of the changes: the item, its kind and whether it is added or removed.
     */
    private static class FavoriteChange {
        private final int type;
        private final int id;
        private final boolean add;

        FavoriteChange(FavoriteType type, int id, boolean add) {
            this.type = type.getValue();
            this.id = id;
            this.add = add;
        }
    }

    private static class TransferRequest {
        private final String anonymousUserId;

        TransferRequest(String anonymousUserId) {
            this.anonymousUserId = anonymousUserId;
        }
    }

    private interface UserServiceProxy {

        @GET("/user/favorites")
        retrofit.client.Response getFavorites();

        @POST("/user/transfer")
        retrofit.client.Response transfer(@Body TransferRequest request);
    }
}
