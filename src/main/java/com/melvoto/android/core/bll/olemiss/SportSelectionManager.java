/*
 * Keeps the app's list of sports categories in step with the server and serves it to the rest of
 * the app. The category JSON is fetched with a Volley POST, suppressed or null entries are
 * filtered out, and the rows are written through a content provider. They are read back, ordered
 * by sort_order, into the cached `categories` list that every lookup shares. Each write path sets
 * that cache to null so the next read reloads it from the provider. Favourite selection lives in
 * the is_selected column, and each edit stamps a modified time in per-user preferences.
 * syncFavouriteSportsToServer compares that time with the last sync time before posting the
 * selected ids as a property bag through Retrofit, and the push tag groups are rebuilt from each
 * category's stored notification JSON.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.CategorySelectionConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.sal.olemiss.NotificationTags;
import com.melvoto.android.core.sal.olemiss.SubCategories;
import com.melvoto.android.core.sal.user.PropertyBag;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Single-constant enum used as a process-wide singleton, so the cache, the timestamps and the sync
 * flag below are shared by every caller of Instance.
 */
public enum SportSelectionManager {
    Instance;

    /**
     * Key under the "Settings" file holding the comma-and-space joined string ids written by
     * generateSportsIdsString and split again by isCategoriesChanged.
     */
    private static final String PREF_SORTED_ID_STRING = "sorted-id-string";
    private static final String TAG = SportSelectionManager.class.getName();
    public static final String mPrefFile="Settings";
    /**
     * Set while syncFavouriteSportsToServer is posting, so that an overlapping call returns null
     * at once instead of sending a second request.
     */
    private boolean isSyncAlreadyRunning=false;
    /**
     * In-memory copy of the per-user favourites modified time; syncFavouriteSportsToServer reloads
     * it from preferences before comparing.
     */
    private  long mLastUpdated;
    /**
     * In-memory copy of the per-user last sync time; syncFavouriteSportsToServer reloads it before
     * comparing, and a successful post updates it.
     */
    private  long mLastSync;
    /**
     * Property name used both as the key of the posted property bag and as the path segment when
     * the bag is read back.
     */
    private final String FAVORITE_SPORTS_PROPERTY = "FavoriteSports";

    /**
     * Key in the per-user preferences file, written by setModifiedTime whenever favourites change.
     */
    private final String PREF_FAV_UPDATE_TIME = "FavoritesSportsModifiedTime";
    /**
     * Key in the per-user preferences file, written by setLastSyncTime after a successful post.
     */
    private final String PREF_FAV_SYNC_TIME = "FavoritesSportsSyncTime";

    public static final String SPORTS_CATEGORY_UPDATED = "sports_category_updated";
    public static final int CATEGORY_ID_MY_SPORTS = -1;
    /**
     * Id forced onto the ALL_SPORTS row in saveSportsToDb, so that row is stored and looked up
     * with this fixed value whatever id the server sends.
     */
    private static final int CATEGORY_ID_ALL_SPORTS = -2;
    /**
     * Cached category rows. Null means "reload from the provider on the next read", and each
     * mutating method resets it to null.
     */
    private ArrayList<Categories> categories = null;

    public static final String FOOTBAAL = "football";
    //stringIds for different sports
    public static final String STRINGID_NEWS = "NEWS";
    /**
     * This string id and the one below are dropped by getSportsOnly in addition to the two
     * aggregate entries.
     */
    public static final String STRINGID_CHEERLEADERS = "CHEERLEADERS";
    public static final String STRINGID_REBELLETTES = "REBELETTES";

    /**
     * String ids of the aggregate entries that getSportsWithCategories and getSportsOnly drop. The
     * ALL_SPORTS entry also carries the schedule API URLs read by saveScheduleBaseUrl.
     */
    public static final String STRINGID_ALL_SPORTS = "ALL_SPORTS";
    public static final String STRINGID_MY_SPORTS = "MY_SPORTS";


    /**
     * Category selection settings read from a raw resource. The response filter uses them to find
     * suppressed codes, and getDefaultCategoryCodes reads its default codes from them.
     */
    private CategorySelectionConfig mConfig;

    SportSelectionManager() {

    }

    /**
     * Known category string ids. Each constant stores the same text as its own name, and toString
     * returns that text.
     */
    public enum STRING_ID {
        FOOTBALL("FOOTBALL"),
        BASEBALL("BASEBALL"),
        MENS_BASKETBALL("MENS_BASKETBALL"),
        WOMENS_BASKETBALL("WOMENS_BASKETBALL"),
        MENS_GOLF("MENS_GOLF"),
        WOMENS_GOLF("WOMENS_GOLF"),
        SOCCER("SOCCER"),
        MENS_SOCCER("MENS_SOCCER"),
        WOMENS_SOCCER("WOMENS_SOCCER"),
        MENS_ICE_HOCKEY("MENS_ICE_HOCKEY"),
        WOMENS_ICE_HOCKEY("WOMENS_ICE_HOCKEY"),
        FIELD_HOCKEY("FIELD_HOCKEY"),
        WOMENS_FIELD_HOCKEY("WOMENS_FIELD_HOCKEY"),
        SOFTBALL("SOFTBALL"),
        LACROSSE("LACROSSE"),
        MENS_LACROSSE("MENS_LACROSSE"),
        WOMENS_LACROSSE("WOMENS_LACROSSE"),
        CROSS_COUNTRY("CROSS_COUNTRY"),
        MENS_CROSS_COUNTRY("MENS_CROSS_COUNTRY"),
        WOMENS_CROSS_COUNTRY("WOMENS_CROSS_COUNTRY"),
        MENS_XC("MENS_XC"),
        WOMENS_XC("WOMENS_XC"),
        MENS_ROWING("MENS_ROWING"),
        WOMENS_ROWING("WOMENS_ROWING"),
        MENS_ROWING_LWT("MENS_ROWING_LWT"),
        MENS_SPIRIT("MENS_SPIRIT"),
        WOMENS_SPIRIT("WOMENS_SPIRIT"),
        SPIRIT_SQUAD("SPIRIT_SQUAD"),
        FENCING("FENCING"),
        MENS_FENCING("MENS_FENCING"),
        WOMENS_FENCING("WOMENS_FENCING"),
        RIFLE("RIFLE"),
        MENS_RIFLE("MENS_RIFLE"),
        WOMENS_RIFLE("WOMENS_RIFLE"),
        MENS_PISTOL("MENS_PISTOL"),
        WOMENS_PISTOL("WOMENS_PISTOL"),
        VOLLEYBALL("VOLLEYBALL"),
        MENS_VOLLEYBALL("MENS_VOLLEYBALL"),
        WOMENS_VOLLEYBALL("WOMENS_VOLLEYBALL"),
        WRESTLING("WRESTLING"),
        MENS_WRESTLING("MENS_WRESTLING"),
        WOMENS_WRESTLING("WOMENS_WRESTLING"),
        TENNIS("TENNIS"),
        MENS_TENNIS("MENS_TENNIS"),
        WOMENS_TENNIS("WOMENS_TENNIS"),
        TRACK_AND_FIELD("TRACK_AND_FIELD"),
        MENS_TRACK_AND_FIELD("MENS_TRACK_AND_FIELD"),
        WOMENS_TRACK_AND_FIELD("WOMENS_TRACK_AND_FIELD"),
        MENS_TRACK("MENS_TRACK"),
        WOMENS_TRACK("WOMENS_TRACK"),
        MENS_XC_TRACK_AND_FIELD("MENS_XC_TRACK_AND_FIELD"),
        WOMENS_XC_TRACK_AND_FIELD("WOMENS_XC_TRACK_AND_FIELD"),
        WOMENS_CROSS_COUNTRY_TRACK("WOMENS_CROSS_COUNTRY_TRACK"),
        SAILING("SAILING"),
        SAILING_INTERCOLLEGIATE("SAILING_INTERCOLLEGIATE"),
        SAILING_OFFSHORE("SAILING_OFFSHORE"),
        MENS_SAILING("MENS_SAILING"),
        WOMENS_SAILING("WOMENS_SAILING"),
        WOMENS_SYNCHRONIZED_SWIMMING("WOMENS_SYNCHRONIZED_SWIMMING"),
        MENS_SWIM_AND_DIVE("MENS_SWIM_AND_DIVE"),
        SWIMMING_AND_DIVING("SWIMMING_AND_DIVING"),
        SWIM_AND_DIVING_("SWIM_AND_DIVING_"),
        SWIM_AND_DIVING("SWIM_AND_DIVING"),
        SWIM_DIVE("SWIM_DIVE"),
        MENS_SWIMMING_AND_DIVING("MENS_SWIMMING_AND_DIVING"),
        WOMENS_SWIMMING_AND_DIVING("WOMENS_SWIMMING_AND_DIVING"),
        EQUESTRIAN("EQUESTRIAN"),
        BEACH_VOLLEYBALL("BEACH_VOLLEYBALL"),
        WOMENS_BEACH_VOLLEYBALL("WOMENS_BEACH_VOLLEYBALL"),
        GYMNASTICS("GYMNASTICS"),
        MENS_GYMNASTICS("MENS_GYMNASTICS"),
        WOMENS_GYMNASTICS("WOMENS_GYMNASTICS"),
        MENS_WATER_POLO("MENS_WATER_POLO"),
        WOMENS_WATER_POLO("WOMENS_WATER_POLO"),
        SQUASH("SQUASH"),
        MENS_SQUASH("MENS_SQUASH"),
        WOMENS_SQUASH("WOMENS_SQUASH"),
        CHEER__DANCE("CHEER__DANCE"),
        CHEERLEADING("CHEERLEADING"),
        ACROBATICS_TUMBLING("ACROBATICS_TUMBLING"),
        WOMENS_ACROBATICS_TUMBLING("WOMENS_ACROBATICS_TUMBLING"),
        MENS_RUGBY("MENS_RUGBY"),
        WOMENS_RUGBY("WOMENS_RUGBY"),
        WOMENS_TRIATHLON("WOMENS_TRIATHLON"),
        SPRINT_FOOTBALL("SPRINT_FOOTBALL"),
        MENS_ROWING_HWT("MENS_ROWING_HWT"),
        XC("XC"),
        WOMENS_INDOOR_TRACK("WOMENS_INDOOR_TRACK"),
        WOMENS_OUTDOOR_TRACK("WOMENS_OUTDOOR_TRACK"),
        WOMENS_SWIM_AND_DIVE("WOMENS_SWIM_AND_DIVE"),
        SPIRIT("SPIRIT"),
        MARKETING_AND_PROMOTIONS("MARKETING_AND_PROMOTIONS");

        private String stringId;

        STRING_ID(String sid) {
            stringId = sid;
        }

        @Override
        public String toString() {
            return stringId;
        }

    }
    /**
     * method to clear saved preferences related to category
     */
    public void clearCategoriesPrefrences(){
        // Clears the stored category selection by writing empty strings and false rather than
        // removing the keys.
        PreferencesManager.Instance.storeKeyValue(String.class,mPrefFile, "pref_last_category_selected","");
        PreferencesManager.Instance.storeKeyValue(String.class,mPrefFile,"pref_selected_category_ids","");
        PreferencesManager.Instance.storeKeyValue(String.class,mPrefFile,"pref_selected_category_code","");
        PreferencesManager.Instance.storeKeyValue(Boolean.class,mPrefFile,"pref_schedule_list_status",false);
    }

    /**
     * Method for loading category selection config file
     */

    public void initConfig() {
        // Loads once. Later calls keep the same object, so changes to the raw resource take effect
        // only in a new process.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.category_selection_config, CategorySelectionConfig.class);
        }
    }

    /**
     * method to get category selection object,
     *
     * @return object of category selection
     */
    public CategorySelectionConfig getConfig() {
        // Callers go through here, so mConfig is non-null whenever the resource loads.
        initConfig();
        return mConfig;
    }

    /**
     * Method for fetching all sports json from server.
     *
     * @param opListener   Operation listener.
     * @param respListener Response listener.
     */

    public void getAllSportsFromServer(final OperationListener opListener, final com.android.volley.Response.Listener<CategoryData> respListener) {
        try {
            // Has to run before the request, because the filter listener reads mConfig when the
            // response arrives.
            mConfig = getConfig();
            String baseUrl;
            // The config chooses whether the category JSON is served from the static image host or
            // from the client service URL.
            if (mConfig.isUseStaticImageBaseUrl()) {
                baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.StaticImageBaseUrl);
            } else {
                baseUrl = Config.Instance.getConfigStrVal(ConfigValue.ClientSvcUrl);
            }

            // The helper supplies a format template that takes the channel id as its one argument.
            // For example, template "cats/%s.json" with channel 7 becomes "cats/7.json".
            String sportJsonUrl = CoreApplication.getInstance().getCollegeStatsHelper().getCategoryJsonUrl();
            sportJsonUrl = String.format(sportJsonUrl, CoreApplication.getInstance().getChannelID());

            // Adds a "/" between the two parts only when neither already has one. Base "a" with
            // path "b.json" gives "a/b.json", and base "a/" with path "b.json" gives "a/b.json".
            // When both sides carry the slash the double slash stays: "a/" with "/b.json" gives
            // "a//b.json".
            String url = String.format("%s%s%s", baseUrl, baseUrl.endsWith("/") || sportJsonUrl.startsWith("/") ? "" : "/", sportJsonUrl);
            ServiceHelper.logServerRequest(TAG,url,false,true,null,null);
            // The response passes through getListenerFilter before reaching respListener. Network
            // errors are routed to opListener through ServiceHelper's error listener instead.
            ServiceHelper.invokePostAPI(url, true, null, null, CategoryData.class,
                    getListenerFilter(respListener), ServiceHelper.getErrorListener(opListener));
        } catch (MalformedURLException malEx) {
            // MalformedURLException is a subclass of IOException, so this catch has to stay ahead
            // of the next one. In this branch the caller is told about the failure with a null
            // response only when it supplied a listener.
            malEx.printStackTrace();
            Logger.logException(malEx);
            if (respListener != null) {
                respListener.onResponse(null);
            }
        } catch (IOException ioEx) {
            // Other I/O failures while building the request also report a null response to the
            // listener.
            Logger.logException(ioEx);
            respListener.onResponse(null);
        }
    }

    /**
     * Method for adding the filter before user of the actual listener.
     *
     * @param originalListener The original response listener that will be notified of the response afteer intercepted by the filter.
     * @return Response listener that holds the filter business logic.
     */
    private com.android.volley.Response.Listener<CategoryData> getListenerFilter(final com.android.volley.Response.Listener<CategoryData> originalListener) {
        // Wraps the caller's listener so that suppressed categories are removed from the response
        // before anyone sees it. It edits the response's own list in place and then forwards that
        // same response object.
        com.android.volley.Response.Listener<CategoryData> respFilter = new com.android.volley.Response.Listener<CategoryData>() {
            @Override
            public void onResponse(CategoryData response) {
                // Logic to filter out the categories that are not to be shown to the user.
                if (response != null && response.getCategories() != null) {
                    ArrayList<Categories> categories = response.getCategories();
                    Iterator<Categories> itr = categories.iterator();
                    while (itr.hasNext()) {
                        Categories cat = itr.next();
                        // Removes null entries and every category whose code the selection config
                        // marks as suppressed. This relies on mConfig having been set by
                        // getAllSportsFromServer.
                        if (cat == null || mConfig.isCategorySuppressed(cat.getCategoryCode())) {
                            // Removes through the iterator, because calling remove on the list
                            // during the loop would throw ConcurrentModificationException.
                            itr.remove();
                        }
                    }
                }
                // A null response, or one with no categories, is forwarded unchanged so the caller
                // still gets its callback.
                if (originalListener != null) {
                    originalListener.onResponse(response);
                }
            }
        };
        return respFilter;
    }

    /**
     * Method for saving all sports details in the db
     *
     * @param categoriesAll Details of all sports.
     */

    public synchronized void saveSportsToDb(ArrayList<Categories> categoriesAll) {
        // A null or empty list leaves the table and the cache untouched, so a bad fetch does not
        // wipe the stored categories.
        if (categoriesAll != null && categoriesAll.size() > 0) {
            categories = null;
            // Reads the selected ids before the table is cleared so that selection survives the
            // refresh by category id. For example, if ids 3 and 8 were selected and the new list
            // holds 3 and 5, row 3 gets is_selected 1 and row 5 gets 0.
            ArrayList<Integer> favIds = getSelectedSportsFromDb();
            // Replaces the table wholesale, so categories missing from the new list disappear,
            // along with their selection.
            deleteAllSportsFromDb();
            // One slot per input entry. A null category leaves its slot null.
            ContentValues[] sportsContent = new ContentValues[categoriesAll.size()];
            for (int i = 0; i < categoriesAll.size(); i++) {
                Categories category = categoriesAll.get(i);
                if (category != null) {
                    String json = null;
                    // Subcategories are flattened to a JSON array string for the json column, or
                    // "" when absent. getSchedulesForCategory parses this string back.
                    if (category.getSubcategories() == null) {
                        json = "";
                    } else {
                        json = new Gson().toJson(category.getSubcategories(), SubCategories[].class);
                    }
                    category.setJson(json);
                    String notificationJson=null;
                    // Notification tags are stored the same way. setPushNotificationTags reads
                    // them back from the notification_json column.
                    if(category.getNotificationTags()==null){
                        notificationJson="";
                    }else{
                        notificationJson=new Gson().toJson(category.getNotificationTags(),NotificationTags[].class);
                    }
                    category.setNotificationJson(notificationJson);
                    // The ALL_SPORTS entry is matched ignoring case and given the fixed id before
                    // any column is filled, so the stored row and the later lookups use -2.
                    if (!TextUtils.isEmpty(category.getStringId()) && category.getStringId().equalsIgnoreCase(STRINGID_ALL_SPORTS)) {
                        category.setCategoryId(CATEGORY_ID_ALL_SPORTS);
                    }
                    sportsContent[i] = new ContentValues();
                    sportsContent[i].put("category_id", category.getCategoryId());
                    sportsContent[i].put("stringId", category.getStringId());
                    sportsContent[i].put("name", category.getDisplayTitle());
                    sportsContent[i].put("code", category.getCategoryCode());
                    sportsContent[i].put("sort_order", category.getSortOrder());
                    String categoryImageBase = null;
                    // There are two image modes. Without an Android image, the base, suffix and
                    // extension are stored as separate columns. Otherwise a density-specific full
                    // URL goes into the base column and the suffix and extension columns stay
                    // unset, which getAllSportsCategories relies on to tell the modes apart.
                    if (TextUtils.isEmpty(category.getAndroidImage())) {
                        categoryImageBase = category.getCategoryImageBase();
                        sportsContent[i].put("background_image_suffix", category.getCategoryImageAndroid());
                        sportsContent[i].put("background_image_extension", category.getContentImageType());
                    } else {
                        try {
                            // If building the URL throws IOException, the base column is written
                            // as null for this row.
                            categoryImageBase = ImageManager.Instance.getDensitySpecificUrl(ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + category.getAndroidImage());
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                    sportsContent[i].put("background_image_base", categoryImageBase);
                    sportsContent[i].put("showInSideMenu", category.getShowInSideMenu());
                    sportsContent[i].put("liveStreamUrl", category.getLiveStreamUrl());
                    sportsContent[i].put("json", category.getJson());
                    sportsContent[i].put("notification_json",category.getNotificationJson());
                    // When no row was selected before the refresh, is_selected is left out of the
                    // values for every row.
                    if (favIds != null) {
                        sportsContent[i].put("is_selected", favIds.contains(category.getCategoryId()) ? 1 : 0);
                    }
                    sportsContent[i].put("isDefault",category.isDefault()?1:0);
                    // The whole category is also kept as JSON, including the json and notification
                    // fields set just above.
                    sportsContent[i].put("categoryJson",new Gson().toJson(category,Categories.class));
                }
            }
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            // The number of rows inserted is only logged.
            int createdRows = resolver.bulkInsert(uri, sportsContent);
            Log.d(TAG, "saveSportsToDb(): Newly created rows = " + createdRows);
        } else {
            Log.w(TAG, "saveSportsToDb(): Sports list is empty or null");
        }
    }

    /**
     * Method for deleting all sports details from the db
     */
    private synchronized void deleteAllSportsFromDb() {
        // Clears the cache first so that no reader keeps rows that are about to vanish. A delete
        // with a null selection removes every row at the URI.
        categories = null;
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        CoreApplication.getInstance().getApplicationContext().getContentResolver().delete(uri, null, null);
    }

    /**
     * Method for saving sorted ids to preferences
     *
     * @param sortedIds sorted id string
     */
    public void saveSortedIdString(String sortedIds) {
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, PREF_SORTED_ID_STRING, sortedIds);
    }



    /**
     * method to generate sports sport id string, and save string into preference
     * @param categories categories whose string ids are collected
     * @return Sport id string
     */
    public String generateSportsIdsString(ArrayList<Categories> categories){
        // Null or empty input returns null and leaves the saved preference as it was.
        String sport_category_ids = null;
        if (categories != null && categories.size() > 0) {
            ArrayList<String> sortedSportIdStringIds = new ArrayList<String>(categories.size());
            for (Categories category : categories) {
                if (category != null && !TextUtils.isEmpty(category.getStringId())) {
                    sortedSportIdStringIds.add(category.getStringId());
                }
            }

            // List.toString yields "[A, B]", so removing the brackets stores "A, B" with a comma
            // and a space. isCategoriesChanged splits on exactly that separator. Entries with no
            // string id are skipped.
            saveSortedIdString(sortedSportIdStringIds.toString().replace("[", "").replace("]", ""));
            // The returned string keeps its brackets, unlike the saved one. For example, ids A and
            // B return "[A, B]" while "A, B" is saved.
            sport_category_ids = sortedSportIdStringIds.toString();
        }
        return sport_category_ids;
    }


    /**
     * Method for checking whether the categories contain a string id that is not in the saved sorted id string.
     *
     * @param categories Sports details.
     * @return True if sorted string id is not matched. Return false otherwise.
     */
    public boolean isCategoriesChanged(ArrayList<Categories> categories) {
        // Reports a change only when an incoming string id is missing from the saved list. Removed
        // or reordered ids still give false. For example, saved "A, B" with incoming A and C gives
        // true, and incoming A alone gives false.
        String savedSortedIdString = getSavedSortedIdString();
        //convert saved sorted id string into array list
        String[] ids = savedSortedIdString == null ? new String[0] : savedSortedIdString.split(", ");
        List<String> sortesdIds = Arrays.asList(ids);

        if (sortesdIds != null && categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i) != null && !TextUtils.isEmpty(categories.get(i).getStringId()) && !sortesdIds.contains(categories.get(i).getStringId())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Method for getting previously saved sorted id string
     *
     * @return sorted id string
     */
    public String getSavedSortedIdString() {
        // Returns null when generateSportsIdsString has never saved a value.
        return PreferencesManager.Instance.retrieveValue(String.class, mPrefFile, PREF_SORTED_ID_STRING, null);
    }

    /**
     * Method for fetching all sports detailsfrom db
     *
     * @return Detials of all sports.
     */

    private synchronized ArrayList<Categories> getAllSportsCategories() {

        // Rebuilds the cache from the provider in ascending sort_order and assigns it straight to
        // the field. When the cursor is null or empty the field is not reassigned, so the method
        // returns its prior value, which is null when it is reached from
        // getAllSportsCategoriesFromDb.
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        String sortOrder = "sort_order" + " ASC";
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, sortOrder);
        try {
            if (cursor != null) {
                if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                    categories = new ArrayList<Categories>();
                    do {
                        int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                        int showInSideMenu = cursor.getInt(cursor.getColumnIndex("showInSideMenu"));
                        String sportName = cursor.getString(cursor.getColumnIndex("name"));
                        String categoryCode = cursor.getString(cursor.getColumnIndex("code"));
                        String stringId = cursor.getString(cursor.getColumnIndex("stringId"));
                        int sortOrderValue = cursor.getInt(cursor.getColumnIndex("sort_order"));
                        String categoryImageBase = cursor.getString(cursor.getColumnIndex("background_image_base"));
                        String categoryImageSuffix = cursor.getString(cursor.getColumnIndex("background_image_suffix"));
                        String categoryImageType = cursor.getString(cursor.getColumnIndex("background_image_extension"));
                        String json = cursor.getString(cursor.getColumnIndex("json"));
                        String notificationJson=cursor.getString(cursor.getColumnIndex("notification_json"));
                        String liveStreamUrl = cursor.getString(cursor.getColumnIndex("liveStreamUrl"));
                        int isDefault=cursor.getInt(cursor.getColumnIndex("isDefault"));
                        String categoryJson=cursor.getString(cursor.getColumnIndex("categoryJson"));
                        int isSelected = cursor.getInt(cursor.getColumnIndex("is_selected"));
                        Categories category = new Categories();
                        category.setCategoryId(categoryId);
                        category.setDisplayTitle(sportName);
                        category.setCategoryCode(categoryCode);
                        category.setShowInSideMenu(showInSideMenu);
                        category.setSortOrder(sortOrderValue);
                        category.setCategoryImageBase(categoryImageBase);
                        category.setCategoryImageAndroid(categoryImageSuffix);
                        category.setContentImageType(categoryImageType);
                        category.setStringId(stringId);
                        category.setJson(json);
                        category.setLiveStreamUrl(liveStreamUrl);
                        category.setNotificationJson(notificationJson);
                        // The column stores 1 for selected and 0 otherwise, matching how
                        // saveSportsToDb and the update methods write it.
                        category.setIsSelected(isSelected == 1);
                        // Empty suffix and extension mark a row saved from the Android-image
                        // branch, where the base column holds the full URL. That URL is copied
                        // back to androidImage.
                        if(TextUtils.isEmpty(categoryImageSuffix) && TextUtils.isEmpty(categoryImageType)){
                            category.setAndroidImage(categoryImageBase);
                        }
                        category.setCategoryJson(categoryJson);
                        category.setDefault(isDefault==1);

                        categories.add(category);
                    } while (cursor.moveToNext());

                }
            }
            return categories;
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Method for fetching all sport details from db
     *
     * @return All sports details.
     */

    public synchronized ArrayList<Categories> getAllSportsCategoriesFromDb() {
        // Loads the cache only when it is null. The caller always gets a new list, which may be
        // empty but is never null, so adding or removing items does not change the cache. The
        // Categories objects inside are still the shared instances.
        if(categories==null){
            categories=getAllSportsCategories();
        }
        ArrayList<Categories> list = new ArrayList<Categories>();
        if (categories != null) {
            list.addAll(categories);
        }
        return list;
    }


    /**
     * Method for fetching the sports from db, excluding the all sports and my sports entries.
     *
     * @return Sports list.
     */
    public synchronized ArrayList<Categories> getSportsWithCategories() {
        // Returns every cached category except the ALL_SPORTS and MY_SPORTS entries, compared
        // ignoring case, and keeps the cache order.
        ArrayList<Categories> sportsList = new ArrayList<Categories>();
        if(categories==null){
            // getAllSportsCategoriesFromDb returns a copy, and that copy becomes the cache here.
            categories=getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            sportsList.addAll(categories);
            ArrayList<Categories> list = new ArrayList<Categories>();
            for (int i = 0; i < sportsList.size(); i++) {
                // sportsList was copied from categories just above, so index i refers to the same
                // element in both lists.
                if (!TextUtils.isEmpty(sportsList.get(i).getStringId())
                        && (sportsList.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS) == 0
                        || categories.get(i).getStringId().compareToIgnoreCase(STRINGID_MY_SPORTS) == 0)) {
                    list.add(sportsList.get(i));
                }
            }
            if (list.size() > 0) {
                // Matched entries are removed from the copy only; the cache keeps them.
                sportsList.removeAll(list);
            }
        }
        return sportsList;

    }
    /**
     * Returns the first cached category whose string id equals the argument, ignoring case.
     * Returns null for an empty argument or when nothing matches.
     */
    public synchronized Categories getCategoryByStringID(String stringID)
    {
        if(categories==null){
            categories=getAllSportsCategoriesFromDb();
        }
        if(!TextUtils.isEmpty(stringID) && categories!=null)
        {
            // The loop variable shadows the field, which is why the source list is written as
            // this.categories.
            for(Categories categories:this.categories)
            {
                if(categories!=null && !TextUtils.isEmpty(categories.getStringId()) && categories.getStringId().compareToIgnoreCase(stringID)==0)
                {
                    return categories;
                }
            }
        }
        return null;
    }

    /**
     * Does not load the config itself, so it returns null until getConfig or initConfig has run.
     */
    public synchronized String[] getDefaultCategoryCodes()
    {

         return   mConfig==null ?null:mConfig.getDefaultCategoryCodes();


    }

    /**
     * Method for fetching the sports from db, excluding the all sports, my sports, rebelettes and cheerleaders entries.
     *
     * @return Sports list.
     */
    public synchronized ArrayList<Categories> getSportsOnly() {
        // Same as getSportsWithCategories, except that the REBELETTES and CHEERLEADERS entries are
        // also removed.
        ArrayList<Categories> sportsList = new ArrayList<Categories>();
        if(categories==null){
            categories=getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            sportsList.addAll(categories);
            ArrayList<Categories> list = new ArrayList<Categories>();
            for (int i = 0; i < sportsList.size(); i++) {
                if (!TextUtils.isEmpty(sportsList.get(i).getStringId())
                        && (sportsList.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS) == 0
                        || categories.get(i).getStringId().compareToIgnoreCase(STRINGID_MY_SPORTS) == 0
                        || sportsList.get(i).getStringId().compareToIgnoreCase(STRINGID_REBELLETTES)==0
                        || categories.get(i).getStringId().compareToIgnoreCase(STRINGID_CHEERLEADERS)==0)) {
                    list.add(sportsList.get(i));
                }
            }
            if (list.size() > 0) {
                sportsList.removeAll(list);
            }
        }
        return sportsList;

    }

    /**
     * method for getting stringId using category Id
     * @param categoryId category Id
     * @return string id
     */
    public synchronized String getStringIdFromCategoryId(int categoryId) {

        // Rows with an empty string id are skipped. Returns "" when no row has this id. After
        // saveSportsToDb, id -2 maps to the ALL_SPORTS row.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }

        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId()) && categories.get(i).getCategoryId() == categoryId) {
                    return categories.get(i).getStringId();
                }
            }
        }
        return "";
    }

    /**
     * method fof saving sports base urls into preferences
     * @param categories category info
     */
    public void  saveScheduleBaseUrl(ArrayList<Categories> categories ){
        // Works on the list passed in, not on the cache. Each ALL_SPORTS entry overwrites both
        // keys, so the last one in the list wins.
        if (categories != null && categories.size() > 0) {

            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId()) && categories.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS)==0) {
                    // The date API and the schedule API of that entry are saved under two separate
                    // keys.
                    PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_schedule_date_base_url",categories.get(i).getScheduleDateApi());
                    PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_schedule_base_url",categories.get(i).getScheduleApi());

                }
            }

        }


    }

    /**
     * method for getting displaytitle using category Id
     * @param categoryId category Id
     * @return string displaytitle
     */
    public synchronized String getDisplayTitleFromCategoryId(int categoryId) {

        // Same lookup as getStringIdFromCategoryId, but returns the display title. Returns "" when
        // nothing matches.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }

        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId()) && categories.get(i).getCategoryId() == categoryId) {
                    return categories.get(i).getDisplayTitle();
                }
            }
        }
        return "";
    }

    /**
     * Method for getting sort order based on string id
     *
     * @param stringId string id of the selected menu.
     * @return sort order.
     */

    public synchronized int getSortIdFromStringID(String stringId) {

        // Returns the sort order of the first row whose string id matches, ignoring case, or 0
        // when none does.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }

        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
                    if (categories.get(i).getStringId().equalsIgnoreCase(stringId)) {
                        return categories.get(i).getSortOrder();

                    }
                } else {
                    // This log is written for each cached row whose own string id is empty.
                    Logger.e("Empty stringId passed");
                }
            }
        }

        return 0;
    }

    /**
     * Method for fetching the sports from db which are shown in the side menu.
     *
     * @return Sports list.
     */
    public synchronized ArrayList<Categories> getSportsHavingSchedules() {
        // Keeps the cache order and includes any entry whose showInSideMenu equals 1, aggregate
        // entries included.
        ArrayList<Categories> sportsList = new ArrayList<Categories>();
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getShowInSideMenu() == 1) {
                    sportsList.add(categories.get(i));
                }
            }
        }
        return sportsList;
    }

    /**
     * Method for fetching schedule sub categories for the corresponding category.
     *
     * @param categoryStringId String id of the selected category.
     * @return Schedule sub category.
     */

    public synchronized SubCategories getSchedulesForCategory(String categoryStringId) {
        // Returns null for an empty string id, for an unknown id, or when the matched category has
        // no subcategory with the string id "SCHEDULE" (compared ignoring case).
        SubCategories scheduleSubCategory = null;
        if (TextUtils.isEmpty(categoryStringId)) {
            return scheduleSubCategory;
        }
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }

        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                Categories aCategory = categories.get(i);
                if (aCategory != null && aCategory.getStringId() != null && aCategory.getStringId().equalsIgnoreCase(categoryStringId)) {

                    // Parses the subcategory JSON written by saveSportsToDb. A null result is
                    // handled by the check that follows.
                    SubCategories[] subCategories = new Gson().fromJson(aCategory.getJson(), SubCategories[].class);
                    if (subCategories != null) {
                        for (int j = 0; j < subCategories.length; j++) {
                            SubCategories subCategory = subCategories[j];
                            if (subCategory.getStringId() != null && subCategory.getStringId().equalsIgnoreCase("SCHEDULE")) {
                                scheduleSubCategory = subCategory;
                                break;
                            }
                        }
                    }
                    // Stops after the first category whose string id matches, even when that
                    // category has no schedule subcategory.
                    break;
                }
            }
        }
        return scheduleSubCategory;
    }

    /**
     * Method for getting listen live URL based on string id.
     *
     * @param stringId String id of the selected sport/category.
     * @return Listen live URL.
     */

    public synchronized String getListenLiveURL(String stringId) {
        // Returns the live stream URL of the first row whose string id matches, ignoring case, or
        // null when none does.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }

        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
                    if (categories.get(i).getStringId().equalsIgnoreCase(stringId)) {
                        return categories.get(i).getLiveStreamUrl();
                    }
                } else {
                    Logger.e("Empty stringId passed");
                }
            }
        }

        return null;
    }

    /**
     * Method for updating the selection status of a particular category immediately user selects a category.
     *
     * @param category Category data which user has selected/unselected
     */
    public synchronized void updateSportSelectionStatusInDb(Categories category) {
        // A null category is only logged and changes nothing.
        if (category == null) {
            Log.w(TAG, "updateSportSelectionStatusInDb() : sportsBean is null. Unable to update selection status in db");
        } else {
            // The cache is cleared before the write so the next read picks up the new selection.
            categories=null;
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            ContentValues sportContent = new ContentValues();
            sportContent.put("category_id", category.getCategoryId());
            sportContent.put("is_selected", category.isSelected() ? 1 : 0);
            // Updates only is_selected for the row whose category_id matches. Writing category_id
            // with its own value leaves that column as it was.
            int affectedRows = resolver.update(uri, sportContent, "category_id" + " = ?", new String[]{String.valueOf(category.getCategoryId())});
            Log.d(TAG, "updateSportSelectionStatusInDb(): Number of affected rows = " + affectedRows);
            // The modified time changes only when a row was actually changed, so
            // syncFavouriteSportsToServer sees pending work only after a real edit.
            if (affectedRows > 0) {
                setModifiedTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Method for marking the given categories as favourites in the db.
     *
     * @param idsString Favourite categories in the format of comma separated string.
     * @return Number of affected rows.
     */
    public synchronized int updateUserFavouriteSports(String idsString) {
        // Marks each listed id as selected and returns the sum of affected rows. Rows not listed
        // keep their current selection. For example, "3,8" sets rows 3 and 8 to 1 and returns 2
        // when both exist.
        int affectedRows = 0;
        if (!TextUtils.isEmpty(idsString)) {
            categories = null;
            // The input is split on "," with no trimming, so each piece is matched as written.
            String[] ids = idsString.split(",");
            final ContentValues[] content = new ContentValues[ids.length];
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            for (int i = 0; i < ids.length; i++) {
                content[i] = new ContentValues();
                content[i].put("category_id", ids[i]);
                content[i].put("is_selected", 1);
                affectedRows += resolver.update(uri, content[i], "category_id" + " = ?", new String[]{ids[i]});
            }
            // Unlike updateSportSelectionStatusInDb, this stamps the modified time even when no
            // row changed.
            setModifiedTime(System.currentTimeMillis());
        }
        Log.d(TAG, "updateUserFavouriteSports(): Number of affected rows = " + affectedRows);
        return affectedRows;
    }

    /**
     * Method for clearing all the favourites by setting the is_selected field of every row to false.
     */
    public synchronized void deleteAllFavorites() {
        categories =null; //Reset the cached data.
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues content = new ContentValues();
        content.put("is_selected", 0);
        // A null selection updates every row, so no category stays selected. The modified time is
        // then stamped regardless of the count.
        int affectedRows = resolver.update(uri, content, null, null);
        setModifiedTime(System.currentTimeMillis());
        Log.d(TAG, "deleteAllFavorites(): Number of affected rows = " + affectedRows);
    }

    /**
     * Runs only when AuthManager reports login state 1. Returns null when not logged in, when a
     * sync is already running, or when nothing changed since the last sync. On failure it throws
     * AppException, or rethrows RetrofitError when the retry also fails.
     */
    public ServiceResponse syncFavouriteSportsToServer() throws AppException{
        ServiceResponse response = null;
        if (AuthManager.Instance.getLoginState()== 1) {


            if(isSyncAlreadyRunning){
                Log.d(TAG, "syncFavouriteSportsToServer(): Sync is already in progress, returning...");
                return response;
            }

            String userPrefFilename = getUserPreferencesFile();
            // Both times are reloaded from the current user's file, so they reflect that user and
            // not whatever is held in memory.
            mLastUpdated =  PreferencesManager.Instance.retrieveValue(Long.class, userPrefFilename, PREF_FAV_UPDATE_TIME, 0L);
            mLastSync =  PreferencesManager.Instance.retrieveValue(Long.class, userPrefFilename, PREF_FAV_SYNC_TIME, 0L);
            // Sync is needed when it has never run or when the data changed after the last sync.
            // For example, lastSync 100 and lastUpdated 150 post again, while lastSync 200 and
            // lastUpdated 150 skip the post.
            if (mLastSync == 0L || mLastSync < mLastUpdated) {
                isSyncAlreadyRunning=true;
                UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl), true, UserServiceProxy.class);
                // The payload is the selected ids as CSV, for example "3,8", or "" when none are
                // selected.
                String json = getCommaSeparatedSelectedSports();
                PropertyBag bag = new PropertyBag(FAVORITE_SPORTS_PROPERTY, json);
                Response r = null;
                ErrorInfo errInfo = null;
                try {
                    ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/propertybag",true,true,bag, PropertyBag.class);
                    r = service.savePropertyBag(bag);
                } catch (RetrofitError error) {
                    if (ServiceHelper.shouldRetry(error)) {
                        ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/propertybag",true,true,bag, PropertyBag.class);
                        try {
                            r = service.savePropertyBag(bag);
                        } catch (RetrofitError retryError) {
                            isSyncAlreadyRunning=false;
                            // A failed retry propagates as the unchecked RetrofitError rather than
                            // as AppException.
                            throw retryError;
                        }
                    } else {
                        errInfo = ServiceHelper.getErrorInfo(error);
                    }
                }

                if (r == null) {
                    if (errInfo == null) {
                        // When no ErrorInfo is available, a generic one is created so that
                        // AppException always carries one.
                        errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                    }
                    isSyncAlreadyRunning=false;
                    throw new AppException(errInfo);
                } else {
                    // The sync time is recorded only on success, so after a failure lastSync stays
                    // behind lastUpdated and the next call posts again.
                    setLastSyncTime(System.currentTimeMillis());
                    isSyncAlreadyRunning=false;
                    response = ServiceHelper.getResponse(r, ServiceResponse.class);
                }
            } else {
                Log.d(TAG, "syncFavouriteSportsToServer(): No need to sync, data is upto date");
            }
        }
        return response;
    }

    /**
     * Method for setting the categories to null.
     * On setting the field as null, when query will be made, it will return the newly updated data.
     */
    public synchronized void clearCategories(){
        // Only drops the cache; the provider rows are left as they are.
        categories =null;
    }


    /**
     * Reads the favourites property bag for the logged-in user and returns null when not logged
     * in. The retry is made once, and its own RetrofitError is caught by the outer handler and
     * wrapped in AppException.
     */
    public PropertyBagResponse getUserFavoriteSports()throws AppException {
        PropertyBagResponse response = null;
        if (AuthManager.Instance.getLoginState()== 1) {
            try {
                UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl), true, UserServiceProxy.class);
                Response r = null;
                ErrorInfo errInfo = null;
                try {
                    ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/"+FAVORITE_SPORTS_PROPERTY,true,false,null,null);
                    r = service.getPropertyBag(FAVORITE_SPORTS_PROPERTY);
                } catch (RetrofitError error) {
                    if (ServiceHelper.shouldRetry(error)) {
                        ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/"+FAVORITE_SPORTS_PROPERTY,true,false,null,null);
                        r = service.getPropertyBag(FAVORITE_SPORTS_PROPERTY);
                    } else {
                        errInfo = ServiceHelper.getErrorInfo(error);
                    }
                }

                if (r == null) {
                    if (errInfo == null) {
                        errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                    }
                    throw new AppException(errInfo);
                } else {
                    response = ServiceHelper.getResponse(r, PropertyBagResponse.class);
                }
            } catch (RetrofitError e) {
                throw new AppException(ServiceHelper.getErrorInfo(e), e);
            }catch (AppException ae)
            {
                throw ae;
            }
            catch (Exception e) {
                Logger.logException(e);
                throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
            }
        }
        return response;
    }

    /**
     * Returns the category codes of cached rows marked as default, or null rather than an empty
     * list when there are none.
     */
    public ArrayList<String> getDefaultCategories()
    {
        ArrayList<String> defaults=null;
        ArrayList<Categories> allCategories=getAllSportsCategoriesFromDb();
        for(Categories categories1:allCategories)
        {
            if(categories1.isDefault())
            {
                if(defaults==null)
                {
                    defaults=new ArrayList<String>();
                }
                defaults.add(categories1.getCategoryCode());
            }
        }
        return defaults;
    }
    /**
     * Method for fetching the user's favourite sports from db.
     *
     * @return All the favourite sports of a user.
     */
    private synchronized ArrayList<Integer> getSelectedSportsFromDb() {
        // Returns the category ids of rows whose is_selected is 1, or null when there are none. It
        // queries the provider directly and does not touch the cache.
        ArrayList<Integer> sportsIds = null;
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        String selection = String.format("%s=?", "is_selected");
        String[] selectionArgs = new String[]{String.valueOf(1)};
        String[] projection = new String[]{"_id", "category_id"};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                sportsIds = new ArrayList<Integer>(cursor.getCount());
                do {
                    int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                    sportsIds.add(categoryId);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sportsIds;
    }

    /**
     * Method for converting the user's favourite sports from an ArrayList<Int> to String
     *
     * @return All the favourite sports of a user in the format of comma separated string.
     */

    public synchronized String getCommaSeparatedSelectedSports() {
        // Joins the selected ids with commas and trims the trailing one. For example, [3, 8]
        // builds "3,8," and returns "3,8". Returns "" when nothing is selected.
        String ids = "";
        ArrayList<Integer> idsList = getSelectedSportsFromDb();

        if (idsList != null && idsList.size() > 0) {
            ids = new String();
            for (int i = 0; i < idsList.size(); i++) {
                ids += String.valueOf(idsList.get(i)) + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }
    /**
     * Returns only the in-memory value and does not read preferences.
     */
    private synchronized long getLastSyncTime(){
        return mLastSync;
    }
    /**
     * Updates memory first. The value is persisted only when a per-user file name exists, so with
     * no logged-in user it is not persisted.
     */
    private synchronized void setLastSyncTime(long lastSync){
        mLastSync=lastSync;
        String userPrefFilename = getUserPreferencesFile();
        if(!TextUtils.isEmpty(userPrefFilename)) {
            PreferencesManager.Instance.storeKeyValue(Long.class,userPrefFilename,PREF_FAV_SYNC_TIME,lastSync);
        }
    }


    private synchronized long getModifiedTime(){
        return mLastUpdated;
    }

    /**
     * Same pattern as setLastSyncTime, using the modified-time key.
     */
    private synchronized void setModifiedTime(long modifiedTime){
        mLastUpdated = modifiedTime;
        String userPrefFilename = getUserPreferencesFile();
        if(!TextUtils.isEmpty(userPrefFilename)) {
            PreferencesManager.Instance.storeKeyValue(Long.class,userPrefFilename,PREF_FAV_UPDATE_TIME,modifiedTime);
        }
    }

    /**
     * Per-user preferences file name: "user_" plus the user id, for example "user_42". Returns
     * null when the login state is not 1 or when the user id is empty.
     */
    public String getUserPreferencesFile(){
        if (AuthManager.Instance.getLoginState()== 1) {
            String userId = AuthManager.Instance.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                return "user_" + userId;
            }
        }
        return null;
    }

    public String getselectedCategoriesIds( String sportId) {
        // An empty sportId becomes "0" and is used as the default value when no ids have been
        // stored.
        if(TextUtils.isEmpty(sportId)) {
            sportId="0";
        }
        return PreferencesManager.Instance.retrieveValue(String.class,mPrefFile, "pref_selected_category_ids",sportId);
    }

    public String getselectedCategoriesCode() {
        return PreferencesManager.Instance.retrieveValue(String.class,mPrefFile, "pref_selected_category_code","");
    }

    /**
     * Method for setting the push notification tags for categories for this particular sport.
     */
    public void setPushNotificationTags() {
        // Does nothing unless push notifications are supported and favourite sports are enabled in
        // config. Builds one tag group per sport, excluding the aggregate entries. A tag is
        // enabled when its sport is selected or when the tag is enabled by default.
        if (BaseApplication.theInstance().isPushNotificationsSupported()&& Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
            ArrayList<Categories> sports = getSportsWithCategories();
            if (sports != null && !sports.isEmpty()) {
                // A sport with no notification JSON, or with an empty tag array, leaves a null
                // slot at its index.
                NotificationTagGroup[] sportGroups = new NotificationTagGroup[sports.size()];
                for (int i = 0; i < sportGroups.length; i++) {
                    Categories aCategory = sports.get(i);
                    if (aCategory != null && !TextUtils.isEmpty(aCategory.getNotificationJson())) {
                        com.symenix.android.base.interfaces.NotificationTags[] notificationTags= new Gson().fromJson(aCategory.getNotificationJson(),com.symenix.android.base.interfaces.NotificationTags[].class);
                        if(notificationTags!=null && notificationTags.length>0){
                            com.symenix.android.base.interfaces.NotificationTags[] tags = new com.symenix.android.base.interfaces.NotificationTags[notificationTags.length];
                            for(int j=0;j<notificationTags.length;j++)
                            {
                                // When a tag has no name, its code is used as the display name.
                                tags[j]= new com.symenix.android.base.interfaces.NotificationTags(notificationTags[j].getTagName()==null?notificationTags[j].getTagCode():notificationTags[j].getTagName(),notificationTags[j].getTagCode(),aCategory.isSelected()||notificationTags[j].isTagDefaultEnabled());
                            }
                            sportGroups[i] = new NotificationTagGroup(aCategory.getDisplayTitle(), aCategory.getStringId(),tags);
                        }



                    }
                }
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                // The groups are registered under the RemoteConfig notification type.
                pushHelper.setComplexNotificationTagGroups(PushNotificationHelper.NotificationType.RemoteConfig, sportGroups);
                if(pushHelper.getUserPushPreference()){
                }
            }
        }
    }


    /**
     * Maps a string id to a drawable named "icon_" plus the id in lower case with spaces turned
     * into underscores. For example, "Mens Golf" looks up icon_mens_golf. Returns 0 for null input
     * or when no such drawable exists, since getIdentifier returns 0 when nothing is found.
     */
    public int getSportIconResourceId(String stringId, Context con) {
        int draResId = 0;
        if (stringId != null) {
            stringId = stringId.replaceAll(" ", "_");
            stringId = stringId.toLowerCase();

            draResId = con.getResources().getIdentifier("icon_" + stringId, "drawable", con.getPackageName());


        }
        return draResId;
    }

    /**
     * Method for setting push notification tags, enabling only the tags of the given sport.
     *
     * @param groupName - String id of the sport whose tags are to be enabled.
     */
    public void setPushNotificationTags(String groupName)
    {
        // Builds the same tag groups as the no-argument overload, but a tag is enabled only when
        // its sport's string id equals groupName, ignoring case. Tags of every other sport are
        // disabled. When the user's push preference is on, all tags are then added.
        if (BaseApplication.theInstance().isPushNotificationsSupported() && Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
            ArrayList<Categories> sports = getSportsWithCategories();
            if (sports != null && !sports.isEmpty()) {
                NotificationTagGroup[] sportGroups = new NotificationTagGroup[sports.size()];
                for (int i = 0; i < sportGroups.length; i++) {
                    Categories aCategory = sports.get(i);
                    if (aCategory != null && !TextUtils.isEmpty(aCategory.getNotificationJson())) {
                        com.symenix.android.base.interfaces.NotificationTags[] notificationTags= new Gson().fromJson(aCategory.getNotificationJson(),com.symenix.android.base.interfaces.NotificationTags[].class);
                        if(notificationTags!=null && notificationTags.length>0){
                            com.symenix.android.base.interfaces.NotificationTags[] tags = new com.symenix.android.base.interfaces.NotificationTags[notificationTags.length];
                            for(int j=0;j<notificationTags.length;j++)
                            {
                                    tags[j]= new com.symenix.android.base.interfaces.NotificationTags(notificationTags[j].getTagName()==null?notificationTags[j].getTagCode():notificationTags[j].getTagName(),notificationTags[j].getTagCode(),aCategory.getStringId().equalsIgnoreCase(groupName));
                            }

                            sportGroups[i] = new NotificationTagGroup(aCategory.getDisplayTitle(), aCategory.getStringId(),tags);
                        }



                    }
                }
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                pushHelper.setComplexNotificationTagGroups(PushNotificationHelper.NotificationType.RemoteConfig, sportGroups);
                if(pushHelper.getUserPushPreference()){
                    pushHelper.addAllTags(CoreApplication.theInstance());
                }
            }
        }
    }

    /**
     * Method for returning the Csv of string ids of selected sport' categories
     *
     * @param categoryIdCsv csv of selected sport/s category ids
     * @return csv of selected string ids
     */
    public synchronized String getCSVSelectedSportsStringIds(String categoryIdCsv) {
        // Maps each category id in the CSV to its string id, keeping positions. For example,
        // "3,,8" becomes "X,,Y", where X and Y are the string ids of 3 and 8. Unknown ids map to
        // "". String.split drops trailing empty pieces, and a non-numeric piece makes
        // Integer.parseInt throw NumberFormatException.
        String stringIdcsv = "";
        String[] categoryIds = categoryIdCsv.split(",");
        if (categoryIds != null) {
            stringIdcsv = "";
            String[] str = new String[categoryIds.length];
            for (int i = 0; i < categoryIds.length; i++) {
                str[i] = (TextUtils.isEmpty(categoryIds[i]) ? "" : getStringIdFromCategoryId(Integer.parseInt(categoryIds[i])));
            }
            stringIdcsv = TextUtils.join(",", str);
        }
        return stringIdcsv;
    }

    /**
     * Method for returning the Csv of string ids of all the sports
     *
     * @return csv of selected string ids
     */
    public synchronized String getCSVAllSportsStringIds() {
        // Joins the string ids of every sport except the aggregate entries, in cache order.
        // Returns "" when there are none.
        String stringIdcsv = "";
        ArrayList<Categories> categories = getSportsWithCategories();

        if (categories != null) {
            stringIdcsv = "";
            String[] str = new String[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                str[i] = categories.get(i).getStringId();
            }

            stringIdcsv = TextUtils.join(",", str);
        }

        return stringIdcsv;
    }




    /**
     * Retrofit contract for the user service. Both paths are relative to the user service URL that
     * syncFavouriteSportsToServer and getUserFavoriteSports pass in. Each method returns the raw
     * Response for ServiceHelper to convert.
     */
    private interface UserServiceProxy{

        @POST("/propertybag")
        Response savePropertyBag(@Body PropertyBag propertyBag);

        @GET("/propertybag/{propertyName}")
        Response getPropertyBag(@Path("propertyName") String propertyName);
    }

}
