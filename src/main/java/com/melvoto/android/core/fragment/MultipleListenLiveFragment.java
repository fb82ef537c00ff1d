/*
 * Shows live audio broadcasts as a list grouped under month headers, and lets the user start,
 * switch or pause a stream from any row. Feed JSON reaches updateListWithNewData and is parsed to
 * ListenLiveData on a background task. getFinalList then reorders it into a mixed list of header
 * strings and rows, which ListenLiveAdapter draws. Which game is playing lives in the
 * application-wide ListenLiveBroadcastData and the audio service reference on CoreApplication. The
 * row button reads that state, clickListenLiveBtn writes it, and mMessageReceiver clears the
 * service when the audio service reports a processed request. Ads are bound in onResume and
 * removed in onStop.
 */
package com.melvoto.android.core.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.ui.ModelType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MultipleListenLiveFragment extends ListGridFragmentFragment implements MediaViewPagerFragment.MediaPagerHost {

    /**
     * Looked up in the activity's layout rather than this fragment's view, so it can be null when
     * the host has no such id; removeAd checks for that.
     */
    private LinearLayout adLayout;
    /**
     * Shown in place of the list whenever parsing or grouping leaves no rows.
     */
    private TextView mEmptyTextView;
    private ListenLiveAdapter mListenLiveAdapter;
    /**
     * Matched in onActivityResult, where the returning result is followed by a
     * Settings.canDrawOverlays check that decides how the audio stream is initialised.
     */
    final int DRAW_PERMISSION_INTENT_CODE = 4280;
    /**
     * Set to true only by handleDeepLinks, when the launching URI has a "stream" segment; nothing
     * in this class sets it back.
     */
    private boolean isDataFromDeepLink = false;

    public MultipleListenLiveFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_listen_live, container, false);

        // The loader is started with this fragment as its callbacks, under the id from
        // getLoaderId.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);

        // The screen view goes to both analytics back ends, and only when the config flag allows
        // it.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("Media Tab - Listen Live", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Media Tab - Listen Live", getActivity());
        }

        // LocalBroadcastManager keeps a reference to each registered receiver, so this call must
        // stay paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(CoreApplication.getInstance().getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));

        return view;
    }


    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adLayout = (LinearLayout)getActivity().findViewById(R.id.adActionBarParentLayout);
        // Stored on the singleton ListenLiveManager, where clickListenLiveBtn and mMessageReceiver
        // read it back to stop the service.
        ListenLiveManager.getInstance().audioServiceIntent = new Intent(getActivity(), AudioStreamService.class);

        mListView = (ListView) getView().findViewById(R.id.listView);
        mEmptyTextView = (TextView) getView().findViewById(R.id.txv_listen_live_empty_view);

        // Created here rather than at construction because ListenLiveAdapter reads
        // getActivity().getLayoutInflater() in its field initialiser.
        mListenLiveAdapter = new ListenLiveAdapter();
        mListView.setAdapter(mListenLiveAdapter);

        // Forces a feed refresh and shows progress; the feed completion callbacks below or
        // onDataParsed hide it again.
        mFeedManager.invalidateRefresh();
        showProgressAnimation(true);
        // Checks the intent that launched the activity; onActivityNewIntent repeats the check for
        // intents that arrive later.
        handleDeepLinks(getActivity().getIntent());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeAd in onStop, so the ad slot is filled only while the fragment is
        // visible.
        validateAd();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityNewIntent(Intent intent){
        super.onActivityNewIntent(intent);
        handleDeepLinks(intent);
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
    }


    @Override
    public ListenLiveManager getFeedManager() {
        // Returns the singleton, so state written to it here (service intent, stream URL, game
        // details) is the same state the audio code reads.
        return ListenLiveManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.ListenLive.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.ListenLive;
    }

    @Override
    public void onStop() {
        super.onStop();
        removeAd();
    }

    @Override
    public void onDestroy() {

        // Unregistered before super.onDestroy, matching the registration made in onCreateView.
        LocalBroadcastManager.getInstance(CoreApplication.getInstance().getApplicationContext()).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    @Override
    protected void updateListWithNewData(final ModelType modelType, final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
        // Parse the JSON items into models on a background thread, then show them

        AsyncTask<Integer, Integer, ListenLiveData[]> convertToPojoAsync = new AsyncTask<Integer, Integer, ListenLiveData[]>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ListenLiveData[] doInBackground(Integer... params) {
                // Stays null for null or empty input, which onDataParsed treats as nothing to
                // show.
                ListenLiveData[] newData = null;

                if (jsonArr != null && jsonArr.length != 0) {
                    newData = new ListenLiveData[jsonArr.length];
                    for (int i = 0; i < jsonArr.length; i++) {
                        try {
                            // An item that fails to parse is logged and left as a null slot, so
                            // the array keeps one entry per input string.
                            newData[i] = createModelFromJson(modelType, groupType, jsonArr[i]);
                        } catch (JsonSyntaxException jse) {
                            Logger.logException(mLogTag, jse);
                        }
                    }
                }

                return newData;
            }

            @Override
            protected void onPostExecute(ListenLiveData[] result) {
                // Runs on the UI thread; the result is stored and mUpdating cleared before
                // onDataParsed reads mData.
                mData = result;
                mUpdating = false;

                onDataParsed();
            }
        };

        convertToPojoAsync.execute(0);
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());

        mProgressDialog.setIndeterminate(true);

        // The window feature is requested before the dialog is shown, which Android requires.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Below API 21 a loading message is shown; on newer versions only the indeterminate
        // spinner appears, on a transparent, undimmed window.
        if (Build.VERSION.SDK_INT < 21) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }

        mProgressDialog.setCancelable(true);

        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return mProgressDialog;
    }

    @Override
    protected ListenLiveData createModelFromJson(final ModelType modelType, final FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        ListenLiveData listenLiveData = null;
        Gson gson = new Gson();
        // A malformed string throws JsonSyntaxException to the caller, where the background task
        // catches it per item.
        listenLiveData = gson.fromJson(json, ListenLiveData.class);

        return listenLiveData;
    }

    protected void onDataParsed() {
        // Does no work when the fragment is detached or no array was parsed.
        if (getActivity() != null && mData != null) {

            if (mData != null && mData.length > 0) {
                ListenLiveData[] data = (ListenLiveData[]) mData;
                showProgressAnimation(false);

                ArrayList<ListenLiveData> listData = new ArrayList<ListenLiveData>(Arrays.asList(data));
                // getFinalList returns null when the first element is null, for example when its
                // JSON failed to parse, and then the empty view is shown even if later items
                // parsed.
                ArrayList<Object> finalList = getFinalList(listData);
                if (finalList != null && finalList.size() > 0) {
                    mEmptyTextView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListenLiveAdapter.setListData(finalList);

                } else {
                    mEmptyTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

            } else {
                mEmptyTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One holder class serves both row kinds: header rows fill only txvHeader, data rows fill the
     * other fields.
     */
    private class ListenLiveHolder extends ViewHolder {

        TextView txvGameDate;
        TextView txvGameDay;
        TextView txvGameTime;
        TextView txvTeamsTitle;
        TextView listenLiveButton;
        LinearLayout adLayout ;
        TextView txvHeader;
    }

    /**
     * Adapter over a mixed list in which String items are month headers and ListenLiveData items
     * are game rows; each item's runtime type picks its view type.
     */
    public class ListenLiveAdapter extends BaseAdapter implements DoubleStickHeadersListAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_DATA_ROW = 1;
        /**
         * Read when the adapter is constructed, so the fragment must already be attached to an
         * activity.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();
        private ArrayList<Object> mDataList = new ArrayList<>();
        /**
         * Gives the abbreviated weekday in the default locale; setGameDay uppercases it.
         */
        private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

        public void setListData(ArrayList<Object> pDataList) {
            this.mDataList = pDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getHeaderLevel(int position) {
            // Reuses the view type as the sticky-header level: header strings are level 0 and rows
            // are level 1.
            return getItemViewType(position);
        }

        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, or recycled views
            // could be handed to the wrong row kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object data = getItem(position);
            // Any item that is not a String, including null, is treated as a data row.
            return data instanceof String ? TYPE_HEADER : TYPE_DATA_ROW;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ListenLiveHolder h;
            int viewType = getItemViewType(position);

            // A new view is inflated for the row's type; ListView recycles by view type, so a
            // reused view's tag always holds a holder filled for that same type.
            if (v == null) {
                h = new ListenLiveHolder();

                switch (viewType) {
                    case TYPE_HEADER:
                        v = inflater.inflate(R.layout.row_listen_live_header, null, false);
                        h.txvHeader = (TextView) v.findViewById(R.id.txv_month_header);
                        break;
                    case TYPE_DATA_ROW:
                        v = inflater.inflate(R.layout.row_multiple_listen_live_item, null, false);
                        h.txvGameDay = (TextView) v.findViewById(R.id.txv_day);
                        h.txvGameDate = (TextView) v.findViewById(R.id.txv_date);
                        h.txvTeamsTitle = (TextView) v.findViewById(R.id.tv_teams_name);
                        h.txvGameTime = (TextView) v.findViewById(R.id.tv_time);
                        h.listenLiveButton = (TextView) v.findViewById(R.id.txt_Listen_Btn);
                        h.adLayout = (LinearLayout) v.findViewById(R.id.adParentLayout);
                        break;
                }
                v.setTag(h);
            } else {
                h = (ListenLiveHolder) v.getTag();
            }
            String headerText;
            switch (viewType) {
                case TYPE_HEADER:
                    if (getItem(position) instanceof String) {
                        headerText = (String) getItem(position);
                        h.txvHeader.setText(TextUtils.isEmpty(headerText)?"":headerText);
                    }
                    break;
                case TYPE_DATA_ROW:
                    if (getItem(position) instanceof ListenLiveData) {
                        ListenLiveData data = (ListenLiveData) getItem(position);
                        // The day shows as an uppercase weekday abbreviation and the date as a day
                        // of month; both are empty when the start time cannot be converted.
                        h.txvGameDay.setText(TextUtils.isEmpty(setGameDay(data.getEventStartTime()))?"":setGameDay(data.getEventStartTime()));
                        h.txvGameDate.setText(TextUtils.isEmpty(setGameDate(data.getEventStartTime()))?"":setGameDate(data.getEventStartTime()));

                        if (!TextUtils.isEmpty(data.getTitle())) {
                            h.txvTeamsTitle.setVisibility(View.VISIBLE);
                            h.txvTeamsTitle.setText(data.getTitle());
                        } else {
                            h.txvTeamsTitle.setVisibility(View.GONE);
                        }

                        // With both times set the text reads like "7:00 PM <zone> - 9:30 PM
                        // <zone>"; with only a start time it reads "7:00 PM <zone>"; with no start
                        // time it is hidden, even when an end time exists.
                        if (!TextUtils.isEmpty(data.getEventStartTime()) && !TextUtils.isEmpty(data.getEventEndTime())) {
                            h.txvGameTime.setVisibility(View.VISIBLE);
                            h.txvGameTime.setText(String.format("%s %s - %s %s", getGameTime(data.getEventStartTime()), DateTimeHelper.getDeviceTimezoneString(), getGameTime(data.getEventEndTime()),DateTimeHelper.getDeviceTimezoneString()));
                        } else {
                            if (!TextUtils.isEmpty(data.getEventStartTime())) {
                                h.txvGameTime.setVisibility(View.VISIBLE);
                                h.txvGameTime.setText(String.format("%s %s", getGameTime(data.getEventStartTime()), DateTimeHelper.getDeviceTimezoneString()));

                            } else {
                                h.txvGameTime.setVisibility(View.GONE);
                            }
                        }
                        updateListenLiveBtn(h,data);
                        // The last argument is the count minus the headers before this row: with 6
                        // items, a row at position 4 with listPos 2 passes 6 - (4 - 2) = 4.
                        GlobalAdManager.INSTANCE.bindListPositionAd(20, h.adLayout, null, data.listPos, (getCount() - (position - data.listPos)));
                    }
                    break;
            }
            return v;
        }

        /**
         * Converts the UTC string to a device-zone Date through DateTimeHelper; a null result or a
         * formatting failure gives "".
         */
        private String setGameDay(String eventStartTime) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(eventStartTime);
            if (date != null) {
                try {
                    String day = dayFormat.format(date);
                    return day.toUpperCase();
                } catch (Exception e) {
                    return "";
                }
            } else {
                return "";
            }
        }

        private String setGameDate(String eventStartTime) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(eventStartTime);
            if (date != null) {
                try {
                    return dateFormat.format(date);
                } catch (Exception e) {
                    return "";
                }
            } else {
                return "";
            }
        }

        /**
         * Returns "" when the conversion gives null, otherwise the "h:mm a" time in upper case,
         * such as "7:05 PM".
         */
        private String getGameTime(String time) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(time);
            String s = "";
            if (date != null) {
                String t = timeFormat.format(date);
                s = t.toUpperCase();
            }
            return s;
        }
    }

    /**
     * Fragment fields built with the default locale and used by the adapter while it binds rows.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d");

    private void updateListenLiveBtn(final ListenLiveHolder mHolder, final ListenLiveData data) {
        int visibility = View.VISIBLE;
        // The button shows only while the event is live and has a non-empty stream URL.
        if (getVisibiltyState(data.getEventStartTime(),data.getEventEndTime())) {
            visibility = !TextUtils.isEmpty(data.getStreamUrl())?View.VISIBLE:View.GONE;
        }else{
            visibility = View.GONE;
        }
        mHolder.listenLiveButton.setVisibility(visibility);


        // A row counts as playing when the app's playback state is active and its running game id
        // equals this row's id, ignoring case; because views are recycled, both branches set the
        // selected state and the text.
        if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() &&
                CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null &&
                CoreApplication.getInstance().getListenLiveData().getRunningGameId().equalsIgnoreCase(String.valueOf(data.getId()))) {
            mHolder.listenLiveButton.setSelected(true);
            mHolder.listenLiveButton.setText("Playing");
        } else {
            mHolder.listenLiveButton.setSelected(false);
            mHolder.listenLiveButton.setText(getResources().getString(R.string.listen_live_text));
        }


        // A new listener is set on each bind and captures this holder and data, so a recycled view
        // always acts on the row it now shows.
        mHolder.listenLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenLiveBtn(mHolder,data);
            }
        });
    }

    private boolean getVisibiltyState(String eventStartTime, String eventEndTime) {
        // True only while the current time lies between the event start and end

        if (eventStartTime != null && eventEndTime != null) {

            //convert time into dates
            Date eventStartDate = DateTimeHelper.convertUtcToDeviceTimeZone(eventStartTime);
            Date eventEndDate = DateTimeHelper.convertUtcToDeviceTimeZone(eventEndTime);
            // If either conversion returns null the row counts as not live; both bounds are
            // inclusive, so with start 18:00 and end 21:00 the result is true at 19:00 and at
            // 21:00, and false at 21:01.
            if (eventStartDate != null && eventEndDate != null) {

                if(eventStartDate.getTime() <= System.currentTimeMillis() && eventEndDate.getTime() >= System.currentTimeMillis()){
                    return true;
                }
            }
        }
        return false;
    }

    private void clickListenLiveBtn(ListenLiveHolder mHolder, ListenLiveData data) {
        // Taps on a selected ("Playing") button are ignored here; playback control then goes
        // through the service broadcasts.
        if (!mHolder.listenLiveButton.isSelected()) {
            if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
                networkErrorDialog();
            } else {
                // The row is marked playing before any service work, and this happens only after
                // the network check passes.
                mHolder.listenLiveButton.setSelected(true);
                mHolder.listenLiveButton.setText("Playing");
                boolean isSameGameId = false;
                if (CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null &&
                        CoreApplication.getInstance().getListenLiveData().getRunningGameId().equalsIgnoreCase(String.valueOf(data.getId()))) {
                    isSameGameId = true;

                }
                if (CoreApplication.getInstance().getAudioService() != null) {
                    // If the tapped game is already the running one but is not marked current, the
                    // existing stream is toggled instead of restarted.
                    if (isSameGameId) {
                        CoreApplication.getInstance().getAudioService().playOrPauseAudio();
                    } else {
                        // For a different game the current stream is stopped; when the manager
                        // holds both intent and connection, the service is also stopped and
                        // unbound, and a global broadcast asks for the floating icon to be
                        // removed.
                        CoreApplication.getInstance().getAudioService().stopAudioStream();
                        if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                            CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                            CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                            CoreApplication.getInstance().sendBroadcast(new Intent("com.symenix.audioservice.action.removefloatingicon"));
                        }
                    }
                }
                // Replaces the shared playback state, so after notifyDataSetChanged every row's
                // updateListenLiveBtn sees this game as the running one.
                ListenLiveBroadcastData mListenLiveData = new ListenLiveBroadcastData();
                mListenLiveData.setCurrentGameStatus(true);
                if (!TextUtils.isEmpty(String.valueOf(data.getId())))
                    mListenLiveData.setRunningGameId(String.valueOf(data.getId()));
                mListenLiveData.setRunningStreamingURL(data.getStreamUrl());
                CoreApplication.getInstance().setListenLiveData(mListenLiveData);
                ListenLiveManager.getInstance().setStreamTitle(getActivity().getString(R.string.stream_name), "");
                ListenLiveManager.getInstance().setGameDetails(String.valueOf(data.id),null,null);
                // Only a new game is tracked, given its URL and registered for live audio with
                // this fragment; for the same game playOrPauseAudio has already acted.
                if (!isSameGameId) {
                    AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Play Listen Live", String.valueOf(data.id), null, null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
                    ListenLiveManager.getInstance().setListenLiveUrl(data.getStreamUrl());
                    ListenLiveManager.getInstance().registerToLiveAudio(this);
                }
                // Redraws all rows, so a row that was showing "Playing" for the old game goes back
                // to the listen text.
                if (mListenLiveAdapter != null)
                    mListenLiveAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void networkErrorDialog() {
        ErrorDialog errorDlg;
        int titleResId = R.string.startup_network_error_title;
        String message = getString(R.string.startup_network_error);

        errorDlg = new ErrorDialog(getActivity(), null);
        errorDlg.setValues(titleResId, message);
        errorDlg.show();
    }

    public ArrayList<Object> getFinalList(ArrayList<ListenLiveData> listenLiveDataList) {
        ArrayList<Object> mDataList = null;
        // Returns null for a null or empty list, or when the first element is null; null elements
        // further on are skipped.
        if (listenLiveDataList != null && listenLiveDataList.size() > 0 && listenLiveDataList.get(0) != null) {
            mDataList = new ArrayList<>();
            ArrayList<Object> blankHeader = new ArrayList<>();
            String currentFormattedDate;
            String previousDate = null;
            int dataPos = 0;

            // Trace: inputs [A dated, B undated, C dated, D undated] give A and C listPos 0 and 1
            // and B and D listPos 2 and 3. The result is [header?, A, header?, C, "", B, D], where
            // each header appears only when the helper returns text.
            for (int i = 0; i < listenLiveDataList.size(); i++) {
                if (listenLiveDataList.get(i) == null) {
                    continue;
                }
                currentFormattedDate = listenLiveDataList.get(i).getEventStartTime();

                if (TextUtils.isEmpty(currentFormattedDate)) {
                    // Undated rows are collected apart, behind a single "" header added before the
                    // first of them, and appended after all dated rows.
                    if (blankHeader.isEmpty()) {
                        blankHeader.add("");
                    }
                    blankHeader.add(listenLiveDataList.get(i));
                } else {
                    // listPos numbers dated rows in their input order, skipping header entries.
                    listenLiveDataList.get(i).listPos = dataPos++;
                    // The helper compares this start time with the previous one. Non-empty text is
                    // parsed as "MMMM yyyy" and shown as the uppercase month name; on a
                    // ParseException the header is dropped but the row is still added.
                    String headerText = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, currentFormattedDate);
                    previousDate = currentFormattedDate;
                    if (!TextUtils.isEmpty(headerText)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
                        SimpleDateFormat desFormat = new SimpleDateFormat("MMMM");
                        try {
                            mDataList.add(desFormat.format(formatter.parse(headerText)).toUpperCase());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    mDataList.add(listenLiveDataList.get(i));
                }
            }
            // A size above 1 means at least one undated row sits beyond the "" marker; those rows
            // continue listPos after the dated ones.
            if (!blankHeader.isEmpty() && blankHeader.size() > 1) {
                for (int i = 1; i < blankHeader.size(); i++) {
                    ((ListenLiveData) blankHeader.get(i)).listPos = (dataPos + (i - 1));
                }
                mDataList.addAll(blankHeader);
            }
        }
        return mDataList;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A play/pause request leaves the service running; any other processed request stops
            // and unbinds it and clears the app's service reference.
            boolean playAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case",false);

             if(!playAndPauseCase){
                if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                    // Exceptions are swallowed, since unbindService throws
                    // IllegalArgumentException when the connection is not bound.
                    try {
                        CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                        CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                    } catch (Exception e) {

                    }
                }

                if (CoreApplication.getInstance().getAudioService() != null) {
                    CoreApplication.getInstance().setAudioService(null);
                }
            }

            // Rows are redrawn only when there is data, so their buttons pick up the new playback
            // state.
            if (mListenLiveAdapter != null && mListenLiveAdapter.getItemCount() > 0) {
                mListenLiveAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void validateAd() {
       // The isAdded check keeps getActivity from being null when the ad is bound.
       if (isAdded()) {
            GlobalAdManager.INSTANCE.bindAd(16, getActivity(), adLayout, "listen", null, null);
       }
    }

    @Override
    public void removeAd() {
        // Null when onActivityCreated has not run or the activity layout lacks the id.
        if(adLayout != null)
            adLayout.removeAllViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DRAW_PERMISSION_INTENT_CODE) {
            // initializeAudioStream receives whether the app may now draw overlays.
            if (Settings.canDrawOverlays(getActivity())) {
                ListenLiveManager.getInstance().initializeAudioStream(true);
            } else {
                ListenLiveManager.getInstance().initializeAudioStream(false);
            }
        }
    }

    @Override
    protected String getFeedSortColumns() {
        // Orders the feed by the sort date column, then by the sort text ascending.
        return "feed_sort_date_1_ms, feed_sort_text_1 ASC";
    }

    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();
        // Failure, background, manual and invalidate completions all hide the progress animation;
        // page completion leaves it as is.
        showProgressAnimation(false);
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        showProgressAnimation(false);
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        showProgressAnimation(false);
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        showProgressAnimation(false);
    }

    private void handleDeepLinks(Intent intent){
        try{
            // Any failure while reading the intent is logged and ignored; only a URI launch with a
            // "stream" segment sets the flag.
            IntentUri intentUri = new IntentUri(intent);
            if(intentUri != null && intentUri.toString() != null && intentUri.launchedByUri()){
                if(intentUri.containsSegment("stream") ){
                    isDataFromDeepLink = true;
                }
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }
}
