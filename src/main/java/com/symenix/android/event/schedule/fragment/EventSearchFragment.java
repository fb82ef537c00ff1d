/*
 * Searches events by keyword through a paged server call and shows the results in a RecyclerView,
 * loading further pages as the user scrolls near the end. onSearchClicked resets paging to page 1,
 * and hitSearchApi starts a RetrieveEventBySearch task, cancelling any earlier one. The task's
 * result goes to the adapter's setSearchData, which replaces the list on page 1 and appends on
 * later pages, and then to updateUI, which shows either the list or a message. The scroll
 * listener, the task callbacks and updateUI share mLoadStatus, mCurrentPageSearch, loading and
 * errorString, and together these decide whether another page may be requested. Tapping a row
 * passes the event to the feed manager's addEventToDB and, if the host activity implements
 * EventlistHost, hands the host an Intent that identifies the event.
 */
package com.symenix.android.event.schedule.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.R;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.EventListFragmentConfig;
import com.symenix.android.event.schedule.iface.EventlistHost;
import com.symenix.android.event.schedule.listener.RecyclerItemClickListener;
import com.symenix.android.event.schedule.sal.EventService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class EventSearchFragment extends BaseFragment {
    private static final String mLogTag = "EVENT_LIST";
    // Invalid URL that makes the image loaders fall back to the default image.
    private static final String NO_IMAGE_URL = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
    private RecyclerView mRecycleView;
    private SearchViewListAdapter mAdapter;
    private TextView mTextViewError;
    /**
     * Page number the next request will ask for; a new search resets it to 1 and each non-empty
     * successful page moves it one past the page just loaded.
     */
    private int mCurrentPageSearch=1;
    private String mSearchText;
    private RetrieveEventBySearch mRetrieveEventBySearch;
    private String errorString;
    private EventListFragmentConfig mConfig;
    private EventlistHost mHost = null;
    /**
     * Number of rows left below the last visible one at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a next-page request starts from scrolling and cleared by setSearchData when results
     * arrive, so repeated onScrolled calls trigger only one request.
     */
    private boolean loading;
    private LinearLayoutManager mLayoutManager;
    /**
     * Both drawable arguments use the default event image, which is shown by the image loader for
     * rows whose image cannot be loaded.
     */
    private DisplayImageOptions displayImageOptionsEventList = ImageManager.Instance.getDisplayOptions(R.drawable.event_default, R.drawable.event_default);
    /**
     * Idle allows paging, Loading means a request is running, Complete means an empty page ended
     * the results, and Error stops paging and keeps the error text visible.
     */
    private LoadStatus mLoadStatus;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            totalItemCount = mLayoutManager.getItemCount();
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            // Paging starts only when no request is running, the last page was not empty and no
            // error occurred. For example, with 20 items and the last visible position at 15, 20
            // <= 15 + 5 holds, so the next page is requested.
            if (mLoadStatus == LoadStatus.Idle && !loading
                    && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                loadNextPage();
                loading = true;
            }
        }
    };

    public EventSearchFragment() {
        super();
        // Starts Idle so the first scroll can page, although paging does nothing until a search
        // text has been set.
        mLoadStatus = LoadStatus.Idle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is loaded once and kept, because it also drives view holder layout choice,
        // the API page size and the feed manager type.
        if (mConfig == null)
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_list_config, EventListFragmentConfig.class);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_search, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check if the hosting activity implemented the EventlistHost interface
        try {
            // If the activity does not implement EventlistHost, the cast fails and mHost stays
            // null, so row taps still call addEventToDB but raise no event to a host.
            mHost = (EventlistHost)getActivity();
        } catch (java.lang.ClassCastException e) {
            mHost = null;
            Logger.e(mLogTag, "Hosting activity will need to implement EventlistHost interface to receive click events.");
        }
    }

    private void initView(View view) {
        mTextViewError = (TextView) view.findViewById(R.id.error);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_eventlist);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecycleView.setLayoutManager(mLayoutManager);

        mAdapter = new SearchViewListAdapter();
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addOnScrollListener(onScrollListener);

        // The tap position is used directly as an index into the adapter's data list, so it has to
        // match the list that was last bound.
        mRecycleView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        MyShowsData msd = mAdapter.getItem(position);
                        onEventClicked((EventFeedBlock)msd.data, position, AnalyticsEvent.VIEW_EVENT);
                    }
                })
        );

    }

    //Refresh UI
    private void updateUI() {
        if (mRecycleView != null) {
            // The list is shown only when there are rows to show and the last load did not fail.
            // Otherwise the message view takes its place.
            if (mLoadStatus != LoadStatus.Error && mAdapter != null && mAdapter.getItemCount() != 0) {
                mTextViewError.setVisibility(View.GONE);
                mRecycleView.setVisibility(View.VISIBLE);
            } else {
                mRecycleView.setVisibility(View.GONE);
                mTextViewError.setVisibility(View.VISIBLE);
                // In Idle or Complete with no rows, the search simply found nothing, so the "not
                // found" text replaces errorString. In Error, the message set by the task is
                // shown. isAdded guards getString against a detached fragment.
                if ((mLoadStatus == LoadStatus.Idle || mLoadStatus == LoadStatus.Complete) && isAdded()) {
                    errorString = getString(R.string.events_not_found); //Load Next page- data not available
                }
                mTextViewError.setText(errorString);
            }
        }
    }

    public void onSearchClicked(String searchkey, boolean showProgressAnimation) {
        // An empty key is ignored entirely: no state changes and no request is made.
        if (!TextUtils.isEmpty(searchkey)) {
            mSearchText =  searchkey;
            mCurrentPageSearch = 1;
            // Setting Loading here blocks scroll-triggered paging until the new first page
            // returns.
            mLoadStatus = LoadStatus.Loading;
            if(showProgressAnimation){
                showProgressAnimation(true);
            }
            hitSearchApi(searchkey);
        }
    }

    /**
     * Shows an error dialog with an empty title and the minimum-character message. onSearchClicked
     * itself rejects only empty text, so any length rule is applied by callers.
     */
    public void showAlertDialog(){
        String errText = getResources().getString(R.string.minimum_charactor_alert_dialog);
        ErrorDialog errDlg = new ErrorDialog(getActivity());
        errDlg.setValues("", errText);
        errDlg.show();
    }

    //Clear data
    public void clearSearchDataList(){
        // Delegates to the adapter, which hides both the list and the message and cancels the
        // running search task.
        if(mAdapter != null ){
            mAdapter.clearDataList();
        }
    }

    private void onEventClicked(EventFeedBlock event, int position, AnalyticsEvent eventType) {

        if (event == null) {
            Logger.e(mLogTag, "Error - event object is null");
            return;
        }

        //Update the event data and setup click event data and check result if we can raise event to caller or not.
        if(getFeedManager().addEventToDB(event) != -1) {

            if (mHost != null) {
                Intent intent = new Intent();
                // The Intent carries one-element arrays: "data" holds the event id and "data3"
                // holds the Event feed group type. "data2" is 0, which gives a position into those
                // arrays, and "showNewEventDetail" comes from the fragment config.
                int []feedIdArray = {event.getId()};
                intent.putExtra("data", feedIdArray);
                intent.putExtra("data2", 0);

                int []feedTypeArray = {FeedManager.FeedGroupType.Event.getValue()};
                intent.putExtra("data3", feedTypeArray);
                intent.putExtra("showNewEventDetail", mConfig.isShowNewDetailFragment());

                mHost.onEventClicked(intent);
            }
        }
    }

    public ScheduleFeedManager getFeedManager() {
        // The feed manager instance is chosen by the config's type, so mConfig must already be
        // loaded before a row is tapped.
        return ScheduleFeedManager.getInstance(mConfig.getType());
    }

    /**
     * One row of the list: the feed group type value and the event data bound to it.
     */
    private class MyShowsData {
        int dataType;
        FeedBlockData data;
    }
    /**
     * ADAPTER Method
     */
    private class SearchViewListAdapter extends RecyclerSwipeAdapter<SearchViewListAdapter.EventViewHolder> {

        public class EventViewHolder extends RecyclerView.ViewHolder {

            TextView val1;
            TextView val2;
            TextView val3;
            SwipeLayout swipeLayout;
            ImageView[] imageViews;

            public EventViewHolder(View itemView) {
                super(itemView);
                val1 = (TextView) itemView.findViewById(R.id.title1);
                val2 = (TextView) itemView.findViewById(R.id.title2);
                val3 = (TextView) itemView.findViewById(R.id.title3);
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
                swipeLayout.setSwipeEnabled(false);
                ImageView mainImageView = (ImageView) itemView.findViewById(R.id.mainImage);
                imageViews = new ImageView[]{mainImageView};

                // Only one image view is used per row. The circular view takes precedence over the
                // rounded-corner view, and the plain mainImage is used when neither option is set.
                if (mConfig.convertImageToCircular()){
                    mainImageView = (ImageView) itemView.findViewById(R.id.mainCircularImage);
                    imageViews = new ImageView[]{mainImageView};
                } else if(mConfig.isDisplayRoundedCornerImages()){
                    mainImageView = (ImageView) itemView.findViewById(R.id.mainRoundedCornerImage);
                    imageViews = new ImageView[]{mainImageView};
                }

            }
        }

        private List<MyShowsData> mDataList;
        private int definitionId;

        @Override
        public SearchViewListAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_recycle_list, parent, false);
            return new SearchViewListAdapter.EventViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SearchViewListAdapter.EventViewHolder holder, int position) {

            MyShowsData msd = mDataList.get(position);
            String date = null;
            String eventTime = null;
            if(msd != null && msd.data != null) {
                EventFeedBlock event = (EventFeedBlock) msd.data;
                EventDetailDateFormatConfig config = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
                // The config is loaded on every bind. The custom formats are used only when
                // format1, format2 and separator are all non-empty; otherwise the long
                // start-to-end string fills the date line and eventTime stays null.
                if (config != null && !TextUtils.isEmpty(config.getFormat1()) && !TextUtils.isEmpty(config.getFormat2()) && !TextUtils.isEmpty(config.getSeparator())) {
                    date = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), null, config.getFormat1(), config.getFormat2(), config.getSeparator(), event.getEventTimezoneDiff());
                    // With end time enabled, the time line shows start to end using format2 on
                    // both sides. Without it, the time line shows only the start time in format2.
                    if (config.getIsShowEndTime()) {
                        eventTime = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), event.getEventEndtime(), config.getFormat2(), config.getFormat2(), config.getSeparator(), event.getEventTimezoneDiff());
                    } else {
                        eventTime = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), null, config.getFormat2(), null, null, event.getEventTimezoneDiff());
                    }
                } else {
                    date = DateTimeHelper.getEventScheduleTimeStrLong(event.getEventStarttime(), event.getEventEndtime());
                }
            }

            // The title is hidden when it is empty or when the data asks for it to be hidden.
            if (msd != null && msd.data != null && !TextUtils.isEmpty(msd.data.title) && !msd.data.hidetitle) {
                holder.val1.setVisibility(View.VISIBLE);
                WidgetHelper.setSafeText(holder.val1, msd.data.title);
            } else {
                holder.val1.setVisibility(View.GONE);
            }
            if (msd != null && msd.data != null && !TextUtils.isEmpty(date)) {
                holder.val2.setVisibility(View.VISIBLE);
                WidgetHelper.setSafeText(holder.val2, date);
            } else {
                holder.val2.setVisibility(View.GONE);
            }
            if (msd != null && msd.data != null && !TextUtils.isEmpty(getTitle3(eventTime, msd.data))) {
                holder.val3.setVisibility(View.VISIBLE);
                // The combined time and doors text has lowercase am and pm uppercased. For
                // example, "7:00 pm / Doors 6:30 pm" is shown as "7:00 PM / Doors 6:30 PM".
                WidgetHelper.setSafeText(holder.val3,(getTitle3(eventTime, msd.data)).replace("am","AM").replace("pm","PM"));
            } else {
                holder.val3.setVisibility(View.GONE);
            }

            bindImageView(holder, msd == null ? null : msd.data);
        }

        /**
         * Builds the third line from the event time and doors time. It returns eventTime unchanged
         * when there is no doors value or the data is not an EventFeedBlock.
         */
        private String getTitle3(String eventTime, FeedBlockData data) {
            StringBuilder finalString = new StringBuilder();
            if (data instanceof EventFeedBlock) {
                EventFeedBlock event = (EventFeedBlock) data;
                // The " / " separator is added only when a time exists, so doors alone gives
                // "Doors 6:30 pm" and both give "7:00 pm / Doors 6:30 pm".
                if (!TextUtils.isEmpty(eventTime)) {
                    finalString.append(eventTime).append(" / ");
                }
                if (!TextUtils.isEmpty(event.getDoors())) {
                    finalString.append("Doors " + event.getDoors());
                    // eventTime is replaced only once doors text has been added. A time with no
                    // doors therefore comes back without the trailing separator.
                    eventTime = finalString.toString();
                }
            }
            return eventTime;
        }

        public void bindImageView(SearchViewListAdapter.EventViewHolder holder, FeedBlockData model) {
            // Rows with no data, or holders without an image view, get no image work at all.
            if (model != null && holder.imageViews != null && holder.imageViews.length > 0) {
                ImageView view = holder.imageViews[0];
                try {
                    if (view != null) {

                        String imageUrl;
                        if ((model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path)))
                            imageUrl = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), model.displayImage.path);
                        else
                            imageUrl = NO_IMAGE_URL;// used this URL to show the default image.

                        try {
                            // The full base-plus-path URL is built only to check that it parses.
                            // On success, the URL actually loaded is the density-specific
                            // thumbnail of the detailed image or of the display image, and a
                            // missing path keeps the placeholder URL.
                            new URL(imageUrl);
                            if (mConfig.detailImageUsedForThumbnail()) {
                                // When thumbnails come from the detailed image, the model is cast
                                // to FeedBlockDataEx. Any exception here, or later in this block,
                                // is caught by the outer handler, which only logs it.
                                ImageInfo detailedImageInfo = ((FeedBlockDataEx) model).getDetailedImage();
                                if (detailedImageInfo != null && detailedImageInfo.getPath() != null)
                                    imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(detailedImageInfo.getPath());
                            } else if ((model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path))) {
                                imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(model.displayImage.path);
                            }
                        } catch (MalformedURLException ex) {
                            // A base URL that does not parse sends the row to the default image
                            // through the placeholder URL.
                            imageUrl = NO_IMAGE_URL;
                        }

                        ImageView mainImageView = holder.imageViews[0];
                        mainImageView.setVisibility(View.VISIBLE);
                        // NetworkImageView rows load through the Volley-based image manager with
                        // the default event drawable; any other ImageView goes through the
                        // universal image loader with the list's display options.
                        if (mainImageView instanceof NetworkImageView) {
                            ImageManager.Instance.setNetworkViewImage(imageUrl, (NetworkImageView) mainImageView, R.drawable.event_default, R.drawable.event_default);
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, mainImageView, displayImageOptionsEventList);
                        }

                    }
                } catch (Exception ex) {
                    Logger.e(mLogTag, "Exception while loading image");
                }
            }

        }

        //Clear list data
        public void clearDataList(){
            // Only the views are hidden and the running task cancelled. Its onCancelled then
            // resets the status to Idle if it is still the current task.
            if(mRecycleView != null && mTextViewError !=null){
                mRecycleView.setVisibility(View.GONE);
                mTextViewError.setVisibility(View.GONE);
                if(mRetrieveEventBySearch != null)
                {
                    mRetrieveEventBySearch.cancel(true);
                }
            }
        }


        @Override
        public int getItemCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        private MyShowsData getItem(int position) {
            // The index comes from a tap position and is not range-checked.
            return mDataList.get(position);
        }

        // Swiping is disabled, so no swipe layout id is provided.
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return 0;
        }


        /**** Search Result ****/

        private void setSearchData(EventFeedBlock[] eventFeedBlock, boolean append) {
            // The list is made visible before the data changes, and updateUI then decides the
            // final visibility once the status has been updated.
            mRecycleView.setVisibility(View.VISIBLE);
            // A first-page result replaces earlier results, so a new search never appends to an
            // old one.
            if(!append){
                mDataList = null;
            }
            // A null or empty result adds nothing. On page 1 this leaves the list null, with count
            // 0, so updateUI shows the message view.
            if(eventFeedBlock != null && eventFeedBlock.length > 0){
                if (mDataList == null ) {
                    mDataList = new ArrayList<>();
                }
                for(EventFeedBlock block : eventFeedBlock){
                    definitionId = FeedManager.FeedGroupType.Event.getValue();
                    MyShowsData showData = new MyShowsData();
                    showData.dataType = definitionId;
                    showData.data = (block);
                    mDataList.add(showData);
                }
            }
            notifyDataSetChanged();
            // Clearing the flag here allows the scroll listener to request the following page.
            loading = false;
        }
    }
    private void loadNextPage() {
        // Paging does nothing until a search has set the text; it reuses the same text with the
        // current mCurrentPageSearch.
        if (!TextUtils.isEmpty(mSearchText)) {
            hitSearchApi(mSearchText);
        }
    }

    //Retrieve data from API
    private void hitSearchApi(String searchkey) {
        // Only one search task runs at a time. A new search or page request cancels the previous
        // task, so a late result from the old query cannot land in the list.
        if(mRetrieveEventBySearch!= null)
        {
            mRetrieveEventBySearch.cancel(true);
        }
        // The page number is captured when the task is created, so later changes to
        // mCurrentPageSearch do not affect this request.
        mRetrieveEventBySearch = (RetrieveEventBySearch) new RetrieveEventBySearch(searchkey,mCurrentPageSearch).execute();
    }

    private class RetrieveEventBySearch extends AsyncTask<Void, Integer, EventFeedBlockResponse> {

        private String searchItem;
        private int pageNumber;
        public RetrieveEventBySearch(String pSearchItem,int page) {
            searchItem = pSearchItem;
            pageNumber = page;
        }

        @Override
        protected void onPreExecute() {

            // This runs on the main thread before the request starts and blocks scroll paging
            // while the task is in flight.
            mLoadStatus = LoadStatus.Loading;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            // A cancelled request that is still the current one returns the status to Idle,
            // clears its message and hides the progress animation. A superseded task leaves the
            // state of the newer request alone.
            if (mRetrieveEventBySearch == this) {
                errorString = "";
                mLoadStatus = LoadStatus.Idle;
                showProgressAnimation(false);
            }
        }

        @Override
        protected EventFeedBlockResponse doInBackground(Void... params) {

            EventFeedBlockResponse response = null;
            try {
                // Each request asks the search service for the "all" category, the captured page,
                // the config's page size and the search text.
                response = EventService.Instance.getEventBySearch("all", pageNumber, mConfig.getServerAPIPageSize(), searchItem);
            } catch (AppException ae) {
                // error code 3 carries a message meant for the user
                if(ae.getError() != null && ae.getError().getError() == 3){
                    errorString = ae.getError().getErrorMsg();
                } else{
                    // Other failures get a fixed generic message, and the Error status stops
                    // further paging.
                    errorString = "An error has occurred. Please try again later.";
                }
                mLoadStatus = LoadStatus.Error;
                Logger.logException(mLogTag, ae);
            }

            // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if (isCancelled())
                response = null;
            return response;
        }

        @Override
        protected void onPostExecute(EventFeedBlockResponse response) {

            // The data goes to the adapter before the status is updated. Pages after the first are
            // appended; page 1 replaces the list.
            mAdapter.setSearchData(response == null ? null : response.getData(), (pageNumber>1)); //Set data to Adapter
            if(pageNumber == 1){
            }
            showProgressAnimation(false);
            if (response != null) {
                if (response.isSuccess) {
                        errorString = "";
                    // An empty successful page marks the results as complete, which stops further
                    // scroll paging.
                    if (response.getData() == null || response.getData().length == 0) {
                        mLoadStatus = LoadStatus.Complete;      //Load complete
                    } else {
                            mLoadStatus = LoadStatus.Idle;
                            // Both branches give pageNumber + 1, so a loaded page 1 leads to page
                            // 2 and a loaded page 3 leads to page 4.
                            mCurrentPageSearch = (pageNumber > 1) ? pageNumber + 1 : ++pageNumber;
                    }
                } else {
                    // A response that reports failure sets the generic message and Error, which
                    // hides the list in updateUI.
                    errorString = "An error has occurred. Please try again later.";
                    mLoadStatus = LoadStatus.Error;
                }
            }
            // The list or message is refreshed last, after the status and errorString for this
            // response are final.
            updateUI();
        }
    }

    /*
     * createProgressDialog
     * @see com.symenix.android.base.fragment.BaseFragment#createProgressDialog()
     */
    @Override
    protected ProgressDialog createProgressDialog() {
        // The dialog is stored in the inherited mProgressDialog field as well as returned. It can
        // be dismissed with back or an outside touch, so the screen is not blocked while a search
        // runs.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Hide title bar.
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Remove background dim
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Set Transparent background
        mProgressDialog.setCanceledOnTouchOutside(true);// setting touch outside.
        return mProgressDialog;
    }
}
