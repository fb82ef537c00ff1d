/*
 * Keeps the logged-in user's segments in step between the user server and the device.
 * refreshUserSegments pages through the server list and stores it as JSON under the user's own
 * preferences key, merging in the notification flags already stored. getGroupInfo,
 * enableAllSegmentNotificationsInDB and updateSegmentPushTags only read or change that stored
 * list, through load and save. subscribeToGroup changes the server first, and only when the server
 * accepts does it update the stored flags and the MyGroups row in the user content provider. Push
 * tags follow the stored flags only when updateSegmentPushTags is called after those changes.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.segments.SegmentInfo;
import com.melvoto.android.core.sal.segments.SegmentListResponse;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The segments (groups) open to the logged-in user, from the user server (UserSvcUrl). They are
 * kept on the device in the user's own preferences with, for each, whether its notifications are
 * on; the followed ones are also the user's MyGroups items. Every call runs on the calling thread.
 */
public enum SegmentsManager {
    Instance;

    private static final String TAG = "SEGMENTS_MGR";
    /**
     * Key of the stored JSON array, inside a preferences file named "user_" plus the user id, so
     * each user's list stays apart.
     */
    private static final String PREF_SEGMENTS = "segments";

    /**
     * Reloads the user's segments from the server, keeping the device's notification settings of
     * the known ones; on failure the stored ones stay.
     */
    public void refreshUserSegments() {
        String userId = AuthManager.Instance.getUserId();
        // Nobody logged in means no list to load; the stored ones stay as they are.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        int size = Config.Instance.getConfigIntVal(ConfigValue.SegmentsDefaultPageSize);
        // A page size of zero or less from the config falls back to 20.
        if (size <= 0) {
            size = 20;
        }
        String baseUrl = Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl);
        SegmentServiceProxy service = ServiceHelper.getRestServiceObject(baseUrl, true, SegmentServiceProxy.class);
        // Every page is collected before anything is stored, so a failure on any page leaves the
        // stored list unchanged.
        List<SegmentInfo> loaded = new ArrayList<SegmentInfo>();
        try {
            // Pages count from 1. The loop ends on an empty page or once the segments read reach
            // totalCount. With totalCount 45 and size 20, pages 1 to 3 bring the count to 20, 40
            // and then 45.
            for (int page = 1; ; page++) {
                ServiceHelper.logServerRequest(TAG, String.format("%s/segments/%d/%d", baseUrl, page, size), true, false, null, null);
                SegmentListResponse rsp = ServiceHelper.getResponse(service.getSegments(page, size), SegmentListResponse.class);
                // An error code or missing data on any page ends the refresh without saving.
                if (rsp == null || rsp.errorCode != 0 || rsp.getData() == null) {
                    Logger.e(TAG, "Error - invalid segments response");
                    return;
                }
                loaded.addAll(Arrays.asList(rsp.getData()));
                if (rsp.getData().length == 0 || loaded.size() >= rsp.totalCount) {
                    break;
                }
            }
        } catch (RetrofitError error) {
            // A network or HTTP failure is logged, and nothing is saved.
            Logger.e(TAG, "Error loading segments: " + ServiceHelper.getErrorInfo(error));
            return;
        }
        List<SegmentInfo> stored = load(userId);
        for (SegmentInfo segment : loaded) {
            // A segment already known on the device keeps its notification setting. A new one
            // starts with notifications on exactly when it is followed.
            SegmentInfo known = find(stored, segment.getSegmentId());
            segment.setNotificationsEnabled(known == null ? segment.isSubscribed() : known.isNotificationsEnabled());
        }
        // The saved list is the server's list, so segments the server no longer returns are
        // dropped from the device.
        save(userId, loaded);
    }

    /**
     * @return the stored segment, or null when the user has no such segment on this device
     */
    public SegmentInfo getGroupInfo(int segmentId) {
        String userId = AuthManager.Instance.getUserId();
        // Reads only the stored list, with no server call, and also returns null when nobody is
        // logged in.
        return TextUtils.isEmpty(userId) ? null : find(load(userId), segmentId);
    }

    /**
     * Follows or leaves the segment on the server, then on this device; a followed segment's
     * notifications are on.
     */
    public void subscribeToGroup(int segmentId, boolean subscribe) throws AppException {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            throw new AppException(new ErrorInfo(1, "Nobody is logged in"));
        }
        String baseUrl = Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl);
        SegmentServiceProxy service = ServiceHelper.getRestServiceObject(baseUrl, true, SegmentServiceProxy.class);
        Subscription request = new Subscription(segmentId, subscribe);
        ServiceResponse rsp;
        try {
            ServiceHelper.logServerRequest(TAG, baseUrl + "/segments/subscribe", true, true, request, Subscription.class);
            // Blocks the calling thread until the server answers.
            rsp = ServiceHelper.getResponse(service.subscribe(request), ServiceResponse.class);
        } catch (RetrofitError error) {
            throw new AppException(ServiceHelper.getErrorInfo(error));
        }
        if (rsp == null || rsp.errorCode != 0) {
            // A missing response is reported as code 12 with no message; otherwise the server's
            // own code and message are passed on.
            throw new AppException(new ErrorInfo(rsp == null ? 12 : rsp.errorCode, rsp == null ? null : rsp.errorMsg));
        }

        // A segment not in the stored list is not added here; only its MyGroups row below changes.
        List<SegmentInfo> segments = load(userId);
        SegmentInfo segment = find(segments, segmentId);
        if (segment != null) {
            segment.setSubscribed(subscribe);
            segment.setNotificationsEnabled(subscribe);
            save(userId, segments);
        }
        // The values follow the order of the selection's placeholders: user_id, item_id,
        // item_type, rec_status.
        String[] where = { userId, String.valueOf(segmentId), String.valueOf(FavoriteType.MyGroups.getValue()),
                DatabaseManager.DB_REC_STATUS.ready.toString() };
        ContentResolver resolver = CoreApplication.getInstance().getContentResolver();
        // Deleting first and inserting only on follow means a repeated follow does not leave two
        // ready rows, and a leave removes the row.
        resolver.delete(UserManager.getUri(), "user_id=? AND item_id=? AND item_type=? AND rec_status=?", where);
        if (subscribe) {
            resolver.insert(UserManager.getUri(), UserManager.row(userId, segmentId, FavoriteType.MyGroups, DatabaseManager.DB_REC_STATUS.ready));
        }
    }

    /**
     * Turns the notifications of every followed segment on or off.
     *
     * @return true when the setting was stored
     */
    public boolean enableAllSegmentNotificationsInDB(boolean enable) {
        String userId = AuthManager.Instance.getUserId();
        if (TextUtils.isEmpty(userId)) {
            // With nobody logged in, nothing is stored and false is returned.
            return false;
        }
        List<SegmentInfo> segments = load(userId);
        for (SegmentInfo segment : segments) {
            // Segments the user does not follow keep their setting untouched.
            if (segment.isSubscribed()) {
                segment.setNotificationsEnabled(enable);
            }
        }
        return save(userId, segments);
    }

    /**
     * Gives the push provider the tags of the user's followed segments whose notifications are on
     * (enable), or takes every segment tag away.
     */
    public void updateSegmentPushTags(String userId, boolean enable) {
        PushNotificationHelper push = CoreApplication.getInstance().getPushNotificationHelper();
        // Without a push helper or a user, no tags change.
        if (push == null || TextUtils.isEmpty(userId)) {
            return;
        }
        // Sets keep a tag shared by several segments from being sent twice.
        Set<String> on = new HashSet<String>();
        Set<String> off = new HashSet<String>();
        for (SegmentInfo segment : load(userId)) {
            if (!TextUtils.isEmpty(segment.getTag())) {
                // A tag is wanted only when enable is true and the segment is followed with
                // notifications on. Every other tagged segment goes to off, so enable false
                // removes them all; segments without a tag are skipped.
                boolean wanted = enable && segment.isSubscribed() && segment.isNotificationsEnabled();
                (wanted ? on : off).add(segment.getTag());
            }
        }
        // Removing before adding means that a tag in both sets, shared by a wanted and an unwanted
        // segment, is added last.
        if (!off.isEmpty()) {
            push.removeTags(CoreApplication.getInstance(), off);
        }
        if (!on.isEmpty()) {
            push.addTags(CoreApplication.getInstance(), on);
        }
    }

    /**
     * Linear search returning the first segment with the id, or null when none matches.
     */
    private static SegmentInfo find(List<SegmentInfo> segments, int segmentId) {
        for (SegmentInfo segment : segments) {
            if (segment.getSegmentId() == segmentId) {
                return segment;
            }
        }
        return null;
    }

    /**
     * No stored value gives an empty list. The copy into a new ArrayList lets callers change it
     * and pass it back to save.
     */
    private static List<SegmentInfo> load(String userId) {
        String json = PreferencesManager.Instance.retrieveValue(String.class, "user_" + userId, PREF_SEGMENTS, null);
        SegmentInfo[] segments = (json == null) ? null : new Gson().fromJson(json, SegmentInfo[].class);
        return (segments == null) ? new ArrayList<SegmentInfo>() : new ArrayList<SegmentInfo>(Arrays.asList(segments));
    }

    /**
     * Stores the whole list as one JSON array and returns whether the store succeeded.
     */
    private static boolean save(String userId, List<SegmentInfo> segments) {
        return PreferencesManager.Instance.storeKeyValue(String.class, "user_" + userId, PREF_SEGMENTS,
                new Gson().toJson(segments.toArray(new SegmentInfo[0])));
    }

    /**
     * Request body of the subscribe call: the segment and whether to follow (true) or leave
     * (false).
     */
    private static class Subscription {
        private final int segmentId;
        private final boolean subscribe;

        Subscription(int segmentId, boolean subscribe) {
            this.segmentId = segmentId;
            this.subscribe = subscribe;
        }
    }

    private interface SegmentServiceProxy {

        /**
         * Returns the raw response; ServiceHelper.getResponse turns it into the typed response.
         */
        @GET("/segments/{page}/{size}")
        Response getSegments(@Path("page") int page, @Path("size") int size);

        @POST("/segments/subscribe")
        Response subscribe(@Body Subscription subscription);
    }
}
