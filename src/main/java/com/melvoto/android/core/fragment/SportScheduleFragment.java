/*
 * Shows a sports schedule as a ViewPager of SportScheduleDataListFragment pages with date tabs.
 * Callers pick the mode through hideDateFilterTab and setEndpointUrl before onActivityCreated
 * runs. In hidden mode one page is built at once from a stored category and endpoint. Otherwise
 * RetrieveDateFiltersTask fetches the available dates for mCategoryId in the background and builds
 * one page per date. Tapping the toolbar title opens ScheduleSportFilterActivity, and its result
 * updates mCategoryId, stringIdsCsv and the title, then fetches dates again. The adapter reads
 * these outer fields each time it creates a page.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.ScheduleSportFilterActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.SportScheduleManager;
import com.melvoto.android.core.bll.SportScheduleService;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.fragment.SportScheduleConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.schedule.ScheduleDateFilterResponse;

import java.text.SimpleDateFormat;

public class SportScheduleFragment extends BaseFragment {
    /**
     * Request code that onActivityResult matches to recognise the result coming back from the
     * sport filter activity.
     */
    private static final int REQUEST_FILTER_SPORT = 100;
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    /**
     * categorySelected is the endpoint passed to the page in hidden mode. stringIdsCsv is the
     * comma-separated string id list given to every page.
     */
    private String categorySelected, stringIdsCsv;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    /**
     * mCategoryId stays null until a filter result arrives, so the first date request is sent with
     * a null category.
     */
    private String mCategoryId, mToolbarTitle;
    /**
     * Sent to the filter activity so it can show the current choice; onActivityResult treats 0 as
     * all sports in analytics.
     */
    private int selectedSportPosition;
    private TextView mTxtEmpty, mTxvToolbarTitle;
    private Toolbar mToolbar;
    private SportScheduleConfig mConfig;
    /**
     * isDateFilterHide must be set before onActivityCreated, which branches on it. While
     * shouldHideProgressDialog is false, the date task shows and hides the progress animation.
     */
    private boolean isDateFilterHide, shouldHideProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded once from a raw resource; its date pattern formats the tab titles in
        // getPageTitle.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.sport_schedule_config,
                    SportScheduleConfig.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_schedule, container, false);
        // For the STATIC stats type the endpoint comes from the selected category codes, which
        // overwrites any value given earlier through setEndpointUrl.
        if (BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.STATIC
                .getValue()) {
            categorySelected = SportSelectionManager.Instance.getselectedCategoriesCode();
        }
        bindView(view);
        AnalyticsManager.Instance.trackAnalyticsScreenView("Schedules Tab", getActivity());
        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Schedules Tab", getActivity());
        return view;
    }

    private void bindView(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mPager = (ViewPager) view.findViewById(R.id.schedule_pager);
        mTxtEmpty = (TextView) view.findViewById(R.id.txv_schedule_empty_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden mode: the stored preference defaults to "0" and goes through Integer.parseInt, so
        // it must hold a single integer. No dates are requested in this mode.
        if (isDateFilterHide) {
            stringIdsCsv = SportSelectionManager.Instance.getStringIdFromCategoryId(Integer.parseInt(PreferencesManager
                    .Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", "0")));
            // A null response still gives one page, because getCount returns 1 in hidden mode; the
            // tabs stay in their current visibility.
            setViewPagerAdapter(null);
        } else {
            // Date mode starts with all sports. Only this mode hooks up the toolbar title that
            // opens the filter.
            stringIdsCsv = SportSelectionManager.Instance.getCSVAllSportsStringIds();
            hitScheduleDateApi();
            getToolbarTitleTextView();
        }
    }

    /**
     * Runs only while attached, because it needs the host activity's toolbar and action bar.
     */
    private void getToolbarTitleTextView() {
        if (isAdded()) {
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            // Takes the first TextView child of the toolbar as the title view. If none exists, no
            // click listener is attached, and onResume and onPause skip the title styling.
            for (int i = 0; i < mToolbar.getChildCount(); i++) {
                View child = mToolbar.getChildAt(i);
                if (child instanceof TextView) {
                    mTxvToolbarTitle = (TextView) child;
                    break;
                }
            }
            if (mTxvToolbarTitle != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setTitle(getActivity().getResources().getString(R.string.default_title_sport_schedule));
                mTxvToolbarTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScheduleFilterActivity();
                    }
                });
            }
        }
    }

    public void setEndpointUrl(String url) {
        this.categorySelected = url;
    }

    public void hideDateFilterTab(boolean boolHideFilterTab) {
        this.isDateFilterHide = boolHideFilterTab;
    }

    /**
     * The pager becomes visible before the isAdded check. Each call builds a new adapter, so the
     * pages are rebuilt from the fresh response.
     */
    private void setViewPagerAdapter(ScheduleDateFilterResponse response) {
        mPager.setVisibility(View.VISIBLE);
        if (isAdded()) {
            SchedulePagerAdapter mPagerAdapter = new SchedulePagerAdapter(getChildFragmentManager());
            mPagerAdapter.setData(response);
            mPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mPager);
            // The tabs are shown only when there is at least one date. The starting page is the
            // index that SportScheduleManager.setDefaultDate picks from the date list.
            if (response != null && response.getDates().size() > 0) {
                mTabLayout.setVisibility(View.VISIBLE);
                // Keeps one page on each side of the current page alive.
                mPager.setOffscreenPageLimit(1);
                mPager.setCurrentItem(SportScheduleManager.INSTANCE.setDefaultDate(response.getDates()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The down arrow marks the title as tappable while this screen is resumed. onPause removes
        // it again.
        if (mTxvToolbarTitle != null) {
            mTxvToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_down, 0);
            mTxvToolbarTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.title_padding));
            // The default title is set first, and any sport chosen in the filter replaces it after
            // the delay below.
            if (!isDateFilterHide) {
                mTxvToolbarTitle.setText(getActivity().getResources().getString(R.string.default_title_sport_schedule));
                if (!TextUtils.isEmpty(mToolbarTitle)) {
                    // Apply the selected sport title shortly after the default title has been set
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            mTxvToolbarTitle.setText(mToolbarTitle);
                        }
                    };
                    new Handler().postDelayed(r, 50);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTxvToolbarTitle != null) {
            mTxvToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mTxvToolbarTitle.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Passes the current position so the filter activity can show the current selection, and opens
     * it with a slide-up animation.
     */
    private void openScheduleFilterActivity() {
        Intent intent = new Intent(getActivity(), ScheduleSportFilterActivity.class);
        intent.putExtra("extra_position", selectedSportPosition);
        startActivityForResult(intent, REQUEST_FILTER_SPORT);
        getActivity().overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
    }

    /**
     * A new task is created on each call, because an AsyncTask runs only once. It captures
     * mCategoryId as it is at this moment.
     */
    private void hitScheduleDateApi() {
        RetrieveDateFiltersTask mRetrieveDateFiltersTask = new RetrieveDateFiltersTask(mCategoryId);
        mRetrieveDateFiltersTask.execute();
    }

    /**
     * Creates page fragments on demand and keeps only their saved state for pages that have been
     * destroyed. Pages created later pick up the outer fields as they are at that time.
     */
    private class SchedulePagerAdapter extends FragmentStatePagerAdapter {

        private ScheduleDateFilterResponse mDateFilterResponse;

        private SchedulePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(ScheduleDateFilterResponse data) {
            this.mDateFilterResponse = data;
        }

        @Override
        public Fragment getItem(int position) {
            SportScheduleDataListFragment fragment = new SportScheduleDataListFragment();
            Bundle args = new Bundle();
            args.putString("extra_csv_string_id", stringIdsCsv);
            if (isDateFilterHide) {
                args.putString("extra_schedule_end_point_url", categorySelected);
                args.putBoolean("extra_bool_date_filter_hide", isDateFilterHide);
            } else {
                // In date mode this needs a non-null response with a date at this position;
                // getCount gives 0 when the dates are missing.
                args.putString("extra_selected_date", mDateFilterResponse.getDates().get(position).getLocalStartDate());
                args.putString("extra_selected_category_id", mCategoryId);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // For example, a response with 7 dates gives 7 pages, while hidden mode gives exactly
            // 1 page.
            int count = 0;
            if (isDateFilterHide) {
                count = 1;
            } else if (mDateFilterResponse != null && mDateFilterResponse.getDates() != null) {
                count = mDateFilterResponse.getDates().size();
            }
            return count;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String text = null;
            SimpleDateFormat dateFormat = null;
            // With no response, as in hidden mode, the tab title is null.
            if (mDateFilterResponse != null && mDateFilterResponse.getDates().size() > 0) {
                dateFormat = new SimpleDateFormat(mConfig.getDateFormate());
                text = mDateFilterResponse.getDates().get(position).getText(dateFormat);
            }
            return text;
        }
    }

    /**
     * The null check covers calls made before the view was created.
     */
    private void resetUi() {
        if (mPager != null) {
            mPager.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            mTxtEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled filter keeps the current category and title.
        if (requestCode == REQUEST_FILTER_SPORT && resultCode == Activity.RESULT_OK) {
            mCategoryId = data.getStringExtra("extra_selected_category");
            // An empty id means all sports. "3,7" maps each listed id through
            // getCSVSelectedSportsStringIds. "5" is parsed to 5 and mapped to its single string
            // id.
            stringIdsCsv = TextUtils.isEmpty(mCategoryId) ? SportSelectionManager.Instance
                    .getCSVAllSportsStringIds() : mCategoryId.contains(",") ? SportSelectionManager.Instance
                    .getCSVSelectedSportsStringIds(mCategoryId) : SportSelectionManager.Instance
                    .getStringIdFromCategoryId(Integer.parseInt(mCategoryId));
            selectedSportPosition = data.getIntExtra("extra_position", 0);
            // Saved for onResume, which runs after this callback when the screen returns, to show
            // as the toolbar title.
            mToolbarTitle = TextUtils.isEmpty(data.getStringExtra("extra_selected_sport")) ? "" : data
                    .getStringExtra("extra_selected_sport");
            if (selectedSportPosition == 0) {
                AnalyticsManager.Instance.trackAnalyticsScreenView("Schedules Tab - All Sports", getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Schedules Tab  -  All Sports",
                        getActivity());
            } else {
                AnalyticsManager.Instance.trackAnalyticsScreenView("Schedules Tab - "
                        + data.getStringExtra("extra_selected_sport"), getActivity());
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Schedules Tab - "
                        + data.getStringExtra("extra_selected_sport"), getActivity());

            }
            AnalyticsManager.Instance.trackGoogleEvent("Schedules", "Filter Schedule", data
                    .getStringExtra("extra_selected_sport"), data.getStringExtra("extra_selected_sport"), null, null,
                    null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            // Fetches the dates again for the new mCategoryId and clears the ad cache.
            hitScheduleDateApi();
            GlobalAdManager.INSTANCE.clearCache();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the network call in
     * doInBackground.
     */
    private class RetrieveDateFiltersTask extends AsyncTask<Void, Integer, ScheduleDateFilterResponse> {

        private String categoryId;

        private RetrieveDateFiltersTask(String pCategoryId) {
            this.categoryId = pCategoryId;
        }

        @Override
        protected void onPreExecute() {
            // Hides the old content while loading, but only when attached, since it touches views
            // and progress UI.
            if (!shouldHideProgressDialog && isAdded()) {
                showProgressAnimation(true);
                mTxtEmpty.setVisibility(View.GONE);
                mPager.setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected ScheduleDateFilterResponse doInBackground(Void... select) {
            ScheduleDateFilterResponse response = null;
            try {
                // The base URL comes from preferences with a null default. Any AppException leaves
                // the response null, and onPostExecute then shows the empty view.
                response = SportScheduleService.INSTANCE.getScheduleDateFilter(PreferencesManager.Instance
                        .retrieveValue(String.class, "Settings", "pref_schedule_date_base_url", null),
                        DateTimeHelper.getCurrentTimezoneOffset(), categoryId);
            } catch (AppException e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(ScheduleDateFilterResponse dateResponse) {
            // Ends the progress animation started in onPreExecute.
            if (!shouldHideProgressDialog) {
                showProgressAnimation(false);
            }
            if (dateResponse == null) {
                // On a failed request, the pager and tabs stay hidden and the empty view is shown.
                resetUi();
            } else {
                // A response with null or no dates is handled like a failure, so the empty view is
                // shown instead of an empty pager.
                if (dateResponse.getDates() == null || dateResponse.getDates().size() == 0) {
                    resetUi();
                } else {
                    setViewPagerAdapter(dateResponse);
                }
            }
        }
    }
}
