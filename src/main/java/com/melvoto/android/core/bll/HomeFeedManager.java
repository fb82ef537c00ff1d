/*
 * Loads the home feed: it builds a request URL from the sports-selection settings, fetches one
 * page of talent blocks through the feed service, and hands them to a load task that stores them
 * under group type Home, sort number -1 and feed name "home". loadFeedFromServer merges the
 * selected category codes with the default codes. It reads the base URL from the NEWS subcategory
 * of the MY_SPORTS category, splits it into a base and a query, and puts the category list into
 * the query. On any URL problem or failed response, the status becomes Error and an error
 * broadcast is sent.
 */
package com.melvoto.android.core.bll;

import android.text.TextUtils;

import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.bll.FeedConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;

public class HomeFeedManager extends FeedManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static HomeFeedManager instance;

    /**
     * Feed configuration, read from a raw resource the first time getInstance runs.
     */
    private static FeedConfig mConfig;

    public static HomeFeedManager getInstance() {
        if (instance == null){
            // The configuration is loaded before the instance is created, and only while instance
            // is still null.
            mConfig  = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.feed_config, FeedConfig.class);
            instance = new HomeFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Home;
    }

    @Override
    public String getFeedName() {
        return "home";
    }

    @Override
    protected long getSortNumber1ForBlock(FeedBlockData block){
        // Home blocks all use -1 as their first sort number. The load task below is also created
        // with category ID -1, so the rows it clears and matches carry this same value.
        return -1L;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int pageNumber, int pageCount) {

        // The selected category codes and the default codes are merged into one comma-separated
        // list. A default is skipped when it is empty or already one of the selected codes.
        // For example, selected "a,b" and defaults {"b","c"} give "a,b,c".
        String categorySelected = SportSelectionManager.Instance.getselectedCategoriesCode();

        // A null selection is treated as empty, so the merge and the placeholder replacement below
        // never insert the text "null".
        if (categorySelected == null) categorySelected = "";

        //add the default category codes to the selected category codes.
        String[] defaultCats = SportSelectionManager.Instance.getDefaultCategoryCodes();

        if (defaultCats != null) {
            StringBuilder sb = new StringBuilder(categorySelected);
            for (String cat : defaultCats) {
                // Both sides are wrapped in commas so that only whole codes match. With selected
                // "ab,cd", the default "b" is not found inside "ab" and is appended.
                if (!TextUtils.isEmpty(cat) && !("," + categorySelected + ",").contains("," + cat + ",")) {
                    // When nothing is selected, the first default starts the list without a
                    // leading comma: selected "" and defaults {"x","y"} give "x,y".
                    if (sb.length() == 0) {
                        sb.append(cat);
                    } else {
                        sb.append("," + cat);
                    }
                }
            }
            categorySelected = sb.toString();
        }

        String url = getHomeFeedUrl();

        if (TextUtils.isEmpty(url)) {
            Logger.e(getLogTag(), "Error - Invalid Home feed Url");
            setStatus(LoadStatus.Error);
            broadcast(FEED_ACTION_UPDATE_ERROR);
            return;
        } else {
            // Element 0 is the URL with its last two path segments removed. Element 1 is the query
            // from the last '?' (including the '?'), or null when there is none.
            String[] urlParts = splitupUrl(url);

            if (urlParts == null || urlParts.length != 2 || TextUtils.isEmpty(urlParts[0])) {
                Logger.e(getLogTag(), "Error generating home feed URL");
                setStatus(LoadStatus.Error);
                broadcast(FEED_ACTION_UPDATE_ERROR);
                return;
            }

            // A query holding the placeholder my_sports gets the merged codes in its place, so
            // "?category=my_sports" with codes "a,c" becomes "?category=a,c". A query without the
            // placeholder is sent unchanged.
            if (urlParts[1] != null && urlParts[1].contains("my_sports")) {
                urlParts[1] = urlParts[1].replace("my_sports", categorySelected);
            } else if (urlParts[1] == null){
                // With no query at all, one is built that carries only the merged category codes.
                urlParts[1] = "?category=" + categorySelected;
            }

            FeedService.Instance.getFeedByUrl(urlParts[0], pageNumber, pageCount, TalentBlockResponse.class, urlParts[1], new OperationDataListener<TalentBlockResponse>() {
                @Override
                public void onOperationComplete(int errorCode, String message, TalentBlockResponse data) {
                    // If another request was queued while this one ran, this response is dropped:
                    // the status returns to Idle, a background-finished broadcast goes out and
                    // processPendingRequest is called.
                    if (mPendingRequest != null) {
                        setStatus(LoadStatus.Idle);
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        processPendingRequest();
                        return;
                    }

                    if (data != null && data.isSuccess) {
                        TalentPojo[] result = data.getData();
                        // The received blocks go to the load task with category ID -1, no further
                        // loading from the server, and the server's total count.
                        new FeedDataLoadTask<FeedBlockData>(FeedBlockData.class, requestType, getFeedName(), getFeedGroupType(),  -1, targets, false, data.totalCount).execute(result);
                    } else {
                        setStatus(LoadStatus.Error);
                        broadcast(FEED_ACTION_UPDATE_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Returns the content value of the NEWS subcategory of MY_SPORTS, or null when either one is
     * missing; loadFeedFromServer reports null as an error.
     */
    private String getHomeFeedUrl() {
        Categories myCat = SportSelectionManager.Instance.getCategoryByStringID("MY_SPORTS");
        if (myCat != null) {
            SubCategories news = myCat.getSubCategoryByStringId("NEWS");
            if (news != null) {
                return news.getContentValue();
            }
        }
        return null;
    }

    private String[] splitupUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String headerStr = null;
            int qMarkIndex = url.lastIndexOf('?'); //if there are params.
            if (qMarkIndex != -1) {
                headerStr = url.substring(qMarkIndex);
            }

            int firstURLPart = url.lastIndexOf('/');
            if (firstURLPart > 0) {
                firstURLPart--;
                firstURLPart = url.lastIndexOf('/', firstURLPart);
                if (firstURLPart > 0) {
                    return new String[]{url.substring(0, firstURLPart), headerStr};
                }
            }
        }
        return null;
    }

    /**
     * Load task that also carries a category ID, which scopes the feed rows it clears and matches.
     */
    protected class FeedDataLoadTask<T extends FeedBlockData> extends FeedManager.FeedDataLoadTask {

        protected int mCategoryId;

        public FeedDataLoadTask(Class<T> className, REQUEST_TYPE reqType, String feedName, FeedGroupType feedGroupType, int categoryId, String targets, boolean loadMoreFromServer, int totalCount) {
            super(className, reqType, feedName, feedGroupType, targets, loadMoreFromServer, totalCount);
            mCategoryId = categoryId;
        }

        protected void deleteFeedTableData(){
            // Clears the stored feed rows for this group type, category ID and feed name.
            ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), mFeedGroupType, mCategoryId, HomeFeedManager.this.getFeedName());
        }

        protected String getSelectionForInsertOrUpdateFeed(Integer[] arrNewContentIDs, String primaryColumn){
            // Builds a SQL selection for rows already stored for the new content IDs, such as
            // group_type = <Home value> AND feed_sort_number_1 = -1 AND <primaryColumn> IN (<CSV
            // of arrNewContentIDs>) AND feed_name LIKE 'home'.
            return String.format("%s = %d AND %s = %s AND %s IN (%s) AND %s LIKE '" + HomeFeedManager.this.getFeedName() + "'",
                    "group_type", mFeedGroupType.getValue(),
                    "feed_sort_number_1", mCategoryId,
                    primaryColumn, StringHelper.getCSV(arrNewContentIDs),
                    "feed_name");
        }
    }
}
