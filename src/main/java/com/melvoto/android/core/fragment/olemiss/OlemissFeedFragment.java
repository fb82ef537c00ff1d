/*
 * Specializes the shared news feed list for the OlemissFeedManager singleton, filtering by the
 * category id saved in preferences. onCreateView hands the feed name to the manager, wires
 * pull-to-refresh, the list, its header and adapter, and then restarts the loader.
 * onActivityCreated invalidates the refresh when a sport selection exists and records a tab-view
 * event. setFeedName must be called before the view is created, or the manager does not receive
 * the name.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.olemiss.OlemissFeedManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;

public class OlemissFeedFragment extends DoverNewsFeedFragment {

    /**
     * Copied to the manager only in onCreateView; a later change does not reach it until the view
     * is recreated.
     */
    private String mFeedName;

    protected ProgressBar progressBar;


    public OlemissFeedFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_listgridfragment, container, false);
        FeedManager feedMgr = getFeedManager();
        if(feedMgr != null && feedMgr instanceof OlemissFeedManager) {
            ((OlemissFeedManager)feedMgr).setFeedName(mFeedName);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshNews);
        setUpPullToRefresh();

        mListView = (ListView) view.findViewById(android.R.id.list);
        initializePinPostHeader();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        runloader();
        return view;
    }

    @Override
    protected void runloader() {
        try {
            // restartLoader discards any loader with the same id and starts a new one, so every
            // view creation reloads. A failure is logged instead of breaking view creation.
            getLoaderManager().restartLoader(getLoaderId(),null, this);
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-empty selected-categories code marks the feed for refresh so the selection is
        // applied.
        if(!TextUtils.isEmpty(SportSelectionManager.Instance.getselectedCategoriesCode()))
            mFeedManager.invalidateRefresh();

        recordAnalyticsData();
    }


    @Override
    protected void scheduleImmediateNudge() {
        // Only while page 0 loads is the list hidden behind a progress bar; later pages keep the
        // list visible.
        if (getFeedManager().getCurrentPage() == 0 && mListView != null) {
            mListView.setVisibility(View.GONE);
            showProgressBar(true);
        }
    }

    @Override
    protected void feedLodingStarted() {
        super.feedLodingStarted();
    }

    private void recordAnalyticsData(){
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            String subStr = getResources().getString(R.string.NEWS_FOR_ANALYTICS);
            // The event name joins VIEW_TAB, "_" and the news string resource, and it is sent with
            // no parameters.
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_TAB.toString() + "_" + subStr, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is skipped when the adapter has no cursor or its cursor is closed.
        if(mAdapter != null && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed())
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public FeedManager getFeedManager() {
        return OlemissFeedManager.getInstance();
    }

    @Override
    protected int getFeedSortNumber1() {
        // Falls back to -1 when the preference is missing or is not a single integer. For example,
        // "12" gives 12, while "12,14" fails to parse and gives -1.
        int selectedCatId = -1;
        String selectedCategoryId = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", null);
        if(selectedCategoryId != null) {
            try {
                selectedCatId = Integer.parseInt(selectedCategoryId);
            } catch (Exception e) {

            }
        }

        return selectedCatId;
    }

    @Override
    protected String getCustomTargetingValue(int position) {
        // The targeting value ignores position; every slot gets the string id mapped from the
        // selected category id, which may be -1.
        return SportSelectionManager.Instance.getStringIdFromCategoryId(getFeedSortNumber1());
    }

    public void setFeedName(String feedName){
        mFeedName = feedName;
    }

    public void setUpPullToRefresh(){
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // forceRefresh reports whether a load will start; if it will not, the spinner
                    // is stopped here, otherwise it stays on for the load.
                    boolean willLoad = mFeedManager.forceRefresh();
                    if (!willLoad) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

    }
}
