/*
 * Shows conference standings as one scrolling list of conference, division and team rows. The
 * fragment starts a stats loader when its view is created, on pull-to-refresh and on a repeating
 * timer, and each loaded StandingsData array reaches updateUI, which hands it to the adapter to
 * flatten into a single row list. The endpoint comes from a string resource for static stats, or
 * from setEndpointUrl, which must be called before onCreateView runs the first load. The adapter
 * is only created in onActivityCreated, so updateUI ignores results that arrive before it exists.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickyHeaderListView;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.olemiss.standings.Division;
import com.melvoto.android.core.sal.olemiss.standings.SectionHeaderData;
import com.melvoto.android.core.sal.olemiss.standings.StandingsData;
import com.melvoto.android.core.sal.olemiss.standings.Team;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StandingsFragment extends StatsBaseFragment<StandingsData[]>
{
    private DoubleStickyHeaderListView listView;
    /**
     * Non-null only while a refresh timer is scheduled; onPause clears it so a later
     * scheduleUpdateDataTimer call can start a new one.
     */
    private Timer updateDataTimer;
    /**
     * Passed to both the loader and StatsManager; it stays null unless setEndpointUrl or the
     * static-stats branch sets it.
     */
    private String endpointData;
    private StandingsAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standings, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        // The layout may lack the refresh view, so both onCreateView and hideProgress check it for
        // null before use.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    runLoader();
                }
            });
        }

        // static stats use the standings endpoint from resources
        if (BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.STATIC.getValue()) {
            endpointData = getString(R.string.standings);
        }

        runLoader();

        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            // Tracker Screen View
            String subStr = getResources().getString(R.string.SCHEDULE);
            AnalyticsManager.Instance.trackAnalyticsScreenView(AnalyticsEvent.VIEW_TAB.toString() + "_" + (TextUtils.isEmpty(subStr)?"":subStr), getActivity());
        }

        return view;
    }

    private void runLoader(){
        // Destroying the loader first makes initLoader build a fresh one with the current
        // endpoint, instead of reattaching to an existing loader with the same ID; the nudge then
        // asks StatsManager to fetch again.
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.Standings.getValue());
        initLoader(LoaderID.Standings.getValue(), StatsRequestType.StandingsSports, endpointData, false, 0);
        StatsManager.Instance.nudgeRefresh(StatsRequestType.StandingsSports, endpointData);
    }

    @Override
    protected void scheduleUpdateDataTimer(int timeInSec) {
        // Only one timer runs at a time, and a zero or negative interval schedules nothing.
        if (this.updateDataTimer == null && timeInSec > 0) {
            this.updateDataTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer's own thread, so the reload is posted to the
                    // UI thread, where the loader manager is used.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runLoader();
                        }
                    });
                }
            };
            // Delay and period are both in milliseconds; for example, 30 seconds gives a first run
            // after 30000 ms and then one every 30000 ms.
            this.updateDataTimer.schedule(timerTask, timeInSec * 1000, timeInSec * 1000);
        }
    }

    public void setEndpointUrl(String url) {
        this.endpointData = url;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.updateDataTimer != null) {
            // A cancelled Timer cannot be reused, so the field is nulled to let
            // scheduleUpdateDataTimer create a new one.
            this.updateDataTimer.cancel();
            this.updateDataTimer = null;
        }
    }

    @Override
    protected void hideProgress() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (DoubleStickyHeaderListView) getView().findViewById(R.id.listView);
        adapter = new StandingsAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void updateUI(StandingsData[] data) {
        // A null or empty result leaves the rows already shown in place.
        if(data != null && data.length > 0 && adapter != null){
            adapter.setData(data);
        }
    }

    /**
     * T is bounded by SectionHeaderData so the conference, division and team objects can all carry
     * headerId and headerText; each unchecked cast to T still checks that bound at run time.
     */
    private class StandingsAdapter<T extends SectionHeaderData> extends BaseAdapter implements DoubleStickHeadersListAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_DIVISION_HEADER = 1;
        private static final int TYPE_DATA_ROW = 2;

        private final Activity activity;
        private final LayoutInflater inflater;
        private ArrayList<T> dataList;

        StandingsAdapter(Activity activity) {
            this.activity = activity;
            inflater = this.activity.getLayoutInflater();
            dataList = new ArrayList<>();
        }

        /**
         * Rebuilds the flat list in order: each conference row, then for each of its divisions the
         * division row followed by that division's teams. Conferences with an empty name or null
         * divisions, and divisions with null teams, are left out. Every row gets the conference's
         * index in the input array as headerId and its name as headerText, so skipped conferences
         * leave gaps in the IDs. For example, if data[0] has no name and data[1] has two divisions
         * of 3 and 2 teams, the list holds 1 + 2 + 5 = 8 rows, all with headerId 1.
         */
        public void setData(StandingsData[] data){
            if(data != null){

                dataList.clear();
                for(int i = 0; i < data.length; i++){
                    // if no conference name ... skip
                    if (TextUtils.isEmpty(data[i].getConference()) ){
                        continue;
                    }
                    // if no divisions ... skip
                    if (data[i].getDivisions() == null ){
                        continue;
                    }
                    // add confernce header
                    dataList.add((T) data[i]);
                    dataList.get(dataList.size() - 1).headerId = i;
                    dataList.get(dataList.size() - 1).headerText = data[i].getConference();

                    for(int ii = 0; ii < data[i].getDivisions().size(); ii++){
                        // if no teams ... skip
                        if(data[i].getDivisions().get(ii).getTeams() == null){
                            continue;
                        }
                        dataList.add((T) data[i].getDivisions().get(ii));
                        dataList.get(dataList.size() - 1).headerId = i;
                        dataList.get(dataList.size() - 1).headerText = data[i].getConference();

                        for(int iii = 0; iii < data[i].getDivisions().get(ii).getTeams().size(); iii++){
                            dataList.add((T) data[i].getDivisions().get(ii).getTeams().get(iii));
                            dataList.get(dataList.size() - 1).headerText = data[i].getConference();
                            dataList.get(dataList.size() - 1).headerId = i;
                        }
                    }

                }
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (dataList == null) ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row kind follows the runtime class: a StandingsData is a conference header, a
         * Division is a division header, and anything else is a team row.
         */
        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof StandingsData){
                return TYPE_HEADER;
            }
            else if (object instanceof Division){
                return TYPE_DIVISION_HEADER;
            }
            else{
                return TYPE_DATA_ROW;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three type constants 0 to 2, since the list recycles views separately
            // for each type.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final int type = getItemViewType(position);
            ViewHolder h;
            // A new view gets a holder with only the fields its type uses; a recycled view comes
            // from a row of the same type, so its holder already has those fields set.
            if (convertView == null) {
                h = new ViewHolder();

                switch(type){
                    case TYPE_HEADER:
                        convertView = inflater.inflate(R.layout.row_standings_header, null, false);
                        h.txt_header_team = (TextView) convertView.findViewById(R.id.txt_division);
                        break;
                    case TYPE_DIVISION_HEADER:
                        convertView = inflater.inflate(R.layout.row_standings_divison, null, true);
                        h.txt_division = (TextView) convertView.findViewById(R.id.txt_header_team);
                        break;
                    case TYPE_DATA_ROW:
                        convertView = inflater.inflate(R.layout.row_standings_team, null, false);
                        h.txt_teamname = (TextView) convertView.findViewById(R.id.txt_teamname);
                        h.txt_conf = (TextView) convertView.findViewById(R.id.txt_conf);
                        h.txt_all = (TextView) convertView.findViewById(R.id.txt_all);
                        break;
                }

                convertView.setTag(h);
            }
            else {
                h = (ViewHolder) convertView.getTag();
            }

            // The instanceof checks keep a row from being bound with an object of the wrong class,
            // and empty or null values show as blank text.
            switch(type) {
                case TYPE_HEADER:
                    if(getItem(position) instanceof StandingsData) {
                        StandingsData standing = (StandingsData)getItem(position);
                        h.txt_header_team.setText((TextUtils.isEmpty(standing.getConference()))?"":standing.getConference());
                    }
                break;
                case TYPE_DIVISION_HEADER:
                    if (getItem(position) instanceof Division){
                        Division div = (Division)getItem(position);
                        h.txt_division.setText((div == null || TextUtils.isEmpty(div.getDivisionName()))?"":div.getDivisionName());
                    }
                break;
                case TYPE_DATA_ROW:
                    if (getItem(position) instanceof Team){
                        Team team = (Team)getItem(position);
                        h.txt_teamname.setText((team == null || TextUtils.isEmpty(team.getTeamName()))?"":team.getTeamName());
                        h.txt_conf.setText((team == null || TextUtils.isEmpty(team.getConf()))?"":team.getConf());
                        h.txt_all.setText((team == null || TextUtils.isEmpty(team.getAll()))?"":team.getAll());
                    }

                break;
            }
            
            return convertView;
        }

        @Override
        public int getHeaderLevel(int position) {
            // Levels follow the type constants: 0 for a conference row, 1 for a division row and 2
            // for a team row.
            return getItemViewType(position);
        }

        class ViewHolder{
            TextView txt_teamname, txt_conf, txt_all, txt_division, txt_header_team;
        }
    }

}
