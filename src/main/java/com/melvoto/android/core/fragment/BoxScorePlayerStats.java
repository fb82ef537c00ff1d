/*
 * Shows per-player box score statistics for one game, one team at a time, with two toggle buttons
 * choosing between the visiting and the home team. onCreate resolves the game and a URL template,
 * and onActivityCreated fills in the "{teamId}" placeholder once per team before starting a
 * loader. Each PlayerData result reaches updateUI, which hands it to StatsPlayerAdapter. That
 * adapter regroups the raw maps into sections, one list row per section. Each row holds a
 * horizontal RecyclerView whose items are stat columns, with a sticky header column of player
 * names. Screen-view analytics are sent when the fragment becomes visible and each time the team
 * selection changes.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.customviews.CustomFontTextView;
import com.symenix.android.base.util.Logger;
import com.google.gson.internal.LinkedTreeMap;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.olemiss.BoxScoreManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Team;
import com.melvoto.android.core.sal.olemiss.stats.Player;
import com.melvoto.android.core.sal.olemiss.stats.PlayerData;
import com.melvoto.android.core.sal.olemiss.stats.StatsData;
import com.melvoto.android.core.sal.olemiss.stats.StatsPlayerRecyclerBean;
import com.melvoto.android.core.sal.olemiss.stats.StatsPlayerValue;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The two team buttons act as tabs: their selected state is the only record of which team's URL
 * runLoader requests. The fields below are filled in onCreate and onActivityCreated before any
 * loader or click can use them.
 */
public class BoxScorePlayerStats<T extends StatsData> extends StatsBaseFragment<T> implements View.OnClickListener {

    private TextView teamAButton;
    private TextView teamBButton;
    private StickyListHeadersListView mListView;
    private TextView infoText;
    private Games boxScoreData;
    /**
     * URL template read from the "extra-api-url" argument; it stays null when the activity extras
     * carry neither a game id nor a game object, which leads onActivityCreated to show only
     * infoText.
     */
    private String playerStatsURL;
    private ProgressBar progressBar;
    /**
     * Set only when boxScoreData was resolved; it picks between the "Live" and "Past" analytics
     * screen names.
     */
    private ScoreBoardManager.GameStatus gameStatus;
    /**
     * Template with "{teamId}" replaced by the visiting team's id, requested while teamAButton is
     * selected; the home-team URL below pairs with teamBButton. Either stays null when that team
     * or its id is missing.
     */
    private String playerStatsURLTeam1;
    private String playerStatsURLTeam2;

    private String gameID = null;
    private StatsPlayerAdapter playerAdapter;
    private Typeface playerNormalFont = null;
    private Typeface playerMediumFont = null;

    /**
     * Set only by a true visibility hint; onActivityCreated reads it to send the screen view that
     * setUserVisibleHint could not send because the game was not yet known.
     */
    private boolean fragmentVisibleToUser;
    /**
     * True once setUserVisibleHint has reported the screen with a known game; it keeps
     * onActivityCreated from reporting the same view a second time.
     */
    private boolean analyticsSent = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are optional, but the bundle itself is dereferenced here, so the hosting
        // activity must have been started with extras.
        Bundle b = getActivity().getIntent().getExtras();
        if (b.getString("intent_game_id") != null || b.getSerializable("extra_game_data") != null) {

            //getting data from bundle's extra
            try {
                gameID = b.getString("intent_game_id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A game id takes priority: the game is then looked up through BoxScoreManager, and
            // the serialized game object is used only when no id was passed.
            if (gameID != null) {
                //Fetching the game object by the GameID
                boxScoreData = BoxScoreManager.Instance.getBoxScore(gameID);
            } else {
                //getting data from bundle's extra
                boxScoreData = (Games) b.getSerializable("extra_game_data");
            }

            //checking the status of the game
            if (boxScoreData != null) {
                if (boxScoreData.getGameState() != null) {
                    // GameStatus.valueOf throws IllegalArgumentException for a state string that
                    // does not match a constant name exactly, so the stored state must use the
                    // enum's spelling.
                    gameStatus = ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState());
                } else {
                    //assuming the game is in past if the status is null.
                    gameStatus = ScoreBoardManager.GameStatus.PAST;
                }
            }

            //getting data from bundle
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The template comes from the fragment arguments, not the activity intent, and is
                // read only when one of the game extras above was present.
                playerStatsURL = bundle.getString("extra-api-url", null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_box_score_player_stats, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing false changes neither fragmentVisibleToUser nor analyticsSent, because
        // setUserVisibleHint only acts on a true hint; only the framework's hint is reset.
        setUserVisibleHint(false);

        //initalize variables
        initVars();

        //setting up the tabs names
        setTabsName();

        if (playerStatsURL != null) {
            if (boxScoreData != null) {
                //getting teams details for further process
                Team homeTeam = boxScoreData.getHomeTeam();
                Team visTeam = boxScoreData.getVisTeam();
                // String.replace swaps every "{teamId}" occurrence, so the same template serves
                // both teams; an empty id leaves that team's URL null.
                if (visTeam != null && !TextUtils.isEmpty(visTeam.getId())) {
                    playerStatsURLTeam1 = playerStatsURL.replace("{teamId}", visTeam.getId());
                }
                if (homeTeam != null && !TextUtils.isEmpty(homeTeam.getId())) {
                    playerStatsURLTeam2 = playerStatsURL.replace("{teamId}", homeTeam.getId());
                }
                // Covers a visibility hint that arrived while boxScoreData was still null:
                // setUserVisibleHint then left analyticsSent false, so the screen view is sent
                // here once the game is known.
                if (fragmentVisibleToUser && !analyticsSent) {
                    if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                        AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                    } else {
                        AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                    }
                }
            }

            //calling loader
            runLoader();

            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Without a URL template no request is made; the list and the team buttons are hidden
            // and only the info text is shown.
            infoText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            getView().findViewById(R.id.button_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A false hint is ignored, so fragmentVisibleToUser stays true once the page has been
        // shown.
        if (isVisibleToUser) {
            fragmentVisibleToUser = true;
            if (boxScoreData != null) {
                // Marking the view as sent here stops onActivityCreated from sending it again;
                // with no game yet the flag stays false so that onActivityCreated can still send
                // it later.
                analyticsSent = true;
                if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                } else {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                }
            } else {
                analyticsSent = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        //switching between teams
        if (view == teamAButton) {
            // Clicking the tab that is already selected does nothing, so the same team is never
            // reloaded and no duplicate screen view is sent.
            if (!teamAButton.isSelected()) {
                //changing the button states
                teamAButton.setSelected(true);
                teamBButton.setSelected(false);

                //calling loader
                showTeamData();
                // The teamAButton screen name uses the visiting team's mascot, matching the
                // visiting-team URL that runLoader picks while teamAButton is selected.
                if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                } else {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Player Stats - " + boxScoreData.getVisTeam().getMascot(), getActivity());
                }
            }
        } else if (view == teamBButton) {
            if (!teamBButton.isSelected()) {
                //changing the button states
                teamBButton.setSelected(true);
                teamAButton.setSelected(false);

                //calling loader
                showTeamData();
                // The teamBButton screen name uses the home team's mascot, matching the home-team
                // URL used while teamBButton is selected.
                if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Player Stats - " + boxScoreData.getHomeTeam().getMascot(), getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Player Stats - " + boxScoreData.getHomeTeam().getMascot(), getActivity());
                } else {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Player Stats - " + boxScoreData.getHomeTeam().getMascot(), getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Player Stats - " + boxScoreData.getHomeTeam().getMascot(), getActivity());
                }
            }
        }
    }


    @Override
    protected void updateUI(final T response) {
        // Responses that are not PlayerData are ignored, and so is any response arriving after the
        // fragment was detached.
        if (response != null && isAdded()) {
            if (response instanceof PlayerData) {
                // Both runnables go to this handler's looper and check isAdded again, because the
                // fragment can be detached during the delay. Data is bound at 500 ms and revealed
                // at 1000 ms, so views built by the first step exist before showViews runs.
                Handler handler = new Handler();

                //filling the list first, then showing the views after a further delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mListView.setVisibility(View.VISIBLE);
                            playerAdapter.setData((PlayerData) response);
                        }
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            playerAdapter.showViews();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void showError(int errorResId) {
        // Only the spinner is hidden; showTeamData hid the list beforehand and nothing here shows
        // it again, so the list stays hidden.
        progressBar.setVisibility(View.GONE);
    }

    public void reloadData() {
        // A no-op when the fragment is detached or no template was given; otherwise it reloads
        // whichever team's tab is selected.
        if (isAdded()) {
            if (playerStatsURL != null) {
                showTeamData();
            }
        }
    }

    public void showTeamData() {
        // The list stays hidden and the spinner visible until updateUI's delayed steps reverse
        // both.
        mListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        runLoader();
    }

    private void initVars() {
        //setting fonts
        playerNormalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getString(R.string.box_player_stats_row_text_font));
        playerMediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getString(R.string.box_player_stats_total_text_font));

        //initalizing the widgets
        teamAButton = (TextView) getView().findViewById(R.id.teamAButton);
        teamBButton = (TextView) getView().findViewById(R.id.teamBButton);
        infoText = (TextView) getView().findViewById(R.id.infoText);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        //adding the click listner
        teamAButton.setOnClickListener(this);
        teamBButton.setOnClickListener(this);

        //setting the selection state
        teamAButton.setSelected(true);

        //initalizing the listView
        mListView = (StickyListHeadersListView) getView().findViewById(R.id.listView);

        //initializing the adapter
        playerAdapter = new StatsPlayerAdapter(getActivity());

        //setting the adapter
        mListView.setAdapter(playerAdapter);
    }

    private void setTabsName() {
        String teamAName;
        String teamBName;

        //getting teams details for further process
        Team homeTeam = null;
        Team visTeam = null;
        if (boxScoreData != null) {
            homeTeam = boxScoreData.getHomeTeam();
            visTeam = boxScoreData.getVisTeam();
        }
        // A missing team gives an empty label rather than null.
        teamAName = homeTeam == null ? "" : homeTeam.getName();
        teamBName = visTeam == null ? "" : visTeam.getName();

        //assigning the names to the buttons
        teamAButton.setText(teamBName);
        teamBButton.setText(teamAName);

    }

    private void runLoader() {
        //destroying the previous loader
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.CollegePlayer.getValue());

        String urlToUse = playerStatsURLTeam1;

        //checking if the home tab is requested
        if (teamBButton.isSelected()) {
            // teamBButton being selected means the home team; any other state falls back to the
            // visiting-team URL, which can be null if the visiting team had no id.
            urlToUse = playerStatsURLTeam2;
        }

        initLoader(LoaderID.CollegePlayer.getValue(), StatsRequestType.CollegePlayer, urlToUse, false, 0);
    }

    /**
     * A list adapter with one row per stat section. setData parses raw PlayerData maps into
     * StatsPlayerValue sections, then getPlayerData turns those into column-oriented
     * StatsPlayerRecyclerBean blocks. getView builds each row once and caches it, and showViews
     * reveals rows and headers after the delayed second step of updateUI.
     */
    private class StatsPlayerAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private final LayoutInflater inflater;
        /**
         * One slot per parsed section, holding that row's view once getView has built it and null
         * until then; setData resets every slot to null.
         */
        private ArrayList<View> convertViewLsit;
        /**
         * Headers handed out while viewsShown was false, kept so that showViews can make them
         * visible.
         */
        private ArrayList<View> listHeaderViews;
        private boolean viewsShown = false;

        // list that holds team statists data
        private ArrayList<StatsPlayerValue> dataList = new ArrayList<>();
        private ArrayList<StatsPlayerRecyclerBean> blockDataList = new ArrayList<>();


        public StatsPlayerAdapter(Activity context) {
            inflater = context.getLayoutInflater();
            convertViewLsit = new ArrayList<>();
            listHeaderViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return blockDataList == null ? 0 : blockDataList.size();
        }

        @Override
        public StatsPlayerRecyclerBean getItem(int i) {
            return blockDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            // Each row is built once per setData and reused from the cache, so the list's
            // convertView is replaced rather than recycled, and a row never shows another
            // section's data.
            if (convertViewLsit.size() > position && convertViewLsit.get(position) != null) {
                convertView = convertViewLsit.get(position);
            } else {

                final PlayerHolder viewHolder = new PlayerHolder();
                convertView = inflater.inflate(R.layout.row_box_player_stats_verticle, null, true);
                viewHolder.recycleView = (RecyclerView) convertView.findViewById(R.id.stats_recyclerView);
                viewHolder.recycleView.setNestedScrollingEnabled(false);


                //building a sample column to measure the minimum height of the recyclerview
                View lin = LayoutInflater.from(getContext()).inflate(R.layout.box_adapter_player_column, null, false);
                LinearLayout linearLayout = (LinearLayout) lin;

                ArrayList<String> column = null;
                try {
                    // A block with no columns makes get(0) throw; the exception is logged and the
                    // sample column stays empty, which gives a minimum height of 0.
                    column = getItem(position).getData().get(0);
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                }

                if (column != null && column.size() > 0) {
                    for (int i = 0; i < column.size(); i++) {
                        View view1 = getActivity().getLayoutInflater().inflate(R.layout.box_player_stats_text_view, null, false);
                        linearLayout.addView(view1);

                        TextView txtPlayerItem = (TextView) view1.findViewById(R.id.txt_player_item);
                        txtPlayerItem.setText(column.get(i));

                    }
                }

                //setting the height of the recyclerview
                setRecyclerViewHeightBasedOnChildren(linearLayout, viewHolder.recycleView);

                final PlayerBlockAdapter adapter = new PlayerBlockAdapter();
                // hasTotal must be set before binding, since inflateItems reads it to style the
                // last cell of each column as the total.
                adapter.setHasTotal(getItem(position).isHasTotal());
                adapter.add(getItem(position));
                viewHolder.recycleView.setAdapter(adapter);

                int orientation = LinearLayoutManager.HORIZONTAL;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
                viewHolder.recycleView.setLayoutManager(layoutManager);

                // Every column returns the same header id from PlayerBlockAdapter, so the
                // decoration treats all columns as a single group and draws one header, built from
                // getHeader's "PLAYER" and player-name list.
                final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
                viewHolder.recycleView.addItemDecoration(headersDecor);

                adapter.setHeadersDecoration(headersDecor);
                adapter.setRecyclerView(viewHolder.recycleView);
                // Rows built before showViews start invisible and are revealed by it after the
                // delay in updateUI.
                viewHolder.recycleView.setVisibility(viewsShown ? View.VISIBLE : View.INVISIBLE);
                try {
                    // Deferred to the next frame so the headers are recomputed after the
                    // RecyclerView has been laid out with its adapter and layout manager.
                    viewHolder.recycleView.post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.recycleView.invalidate();
                            headersDecor.invalidateHeaders();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // set replaces an existing slot: setData pre-fills one null per parsed section,
                // and these slots are what showViews walks later.
                convertViewLsit.set(position, convertView);
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder h;
            // Headers do follow the usual recycling through a tag-held holder, unlike the cached
            // rows.
            if (convertView == null) {
                h = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.box_row_player_stats_position_header,null,false);
                h.txv_player_stats_position = (TextView) convertView.findViewById(R.id.txv_player_stats_position);

                convertView.setTag(h);
            } else {
                h = (HeaderViewHolder) convertView.getTag();
            }

            h.txv_player_stats_position.setText(getItem(position).getHeaderName());
            // Until showViews has run, every header handed out is recorded once and hidden, so
            // that showViews can reveal it together with the rows. The record is cleared only in
            // setData.
            if (!viewsShown) {
                if (!listHeaderViews.contains(convertView)) {
                    listHeaderViews.add(convertView);
                }
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Each position returns its own id, so every section row gets its own sticky header
            // showing the section name.
            return position;
        }


        public void showViews(){
            // Set first so that rows and headers built after this call are created visible; the
            // loops then reveal views that were built before it.
            viewsShown = true;
            if (convertViewLsit != null){
                for (int i=0;i<convertViewLsit.size();i++){
                    if (convertViewLsit.get(i) != null){
                        convertViewLsit.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }

            if (listHeaderViews != null){
                for (int i=0;i<listHeaderViews.size();i++){
                    if (listHeaderViews.get(i) != null){
                        listHeaderViews.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }



        /**
         * Parses the player data into blocks and refreshes the list.
         */
        public void setData(PlayerData gameData) {
            // A null argument skips parsing but still rebuilds blockDataList from the previous
            // dataList, resets the caches and notifies the list.
            if (gameData != null) {

                //clearing the dataList
                dataList.clear();

                if (gameData.getStats() != null) {
                    if (gameData.getStats().size() > 0) {
                        if (gameData.getStatsRows() != null) {

                            // Only the first entry of getStats is read. It maps each section key
                            // to a list of player maps, and getStatsRows maps the same section key
                            // to that section's column labels.
                            LinkedHashMap<String, Object> dataPlayerArray = gameData.getStats().get(0);

                            LinkedTreeMap<String, Object> statsRowsMap = gameData.getStatsRows();

                            LinkedHashMap<String, Object> sortOrder = gameData.getSortOrder();

                            ArrayList<String> sectionSortOrder = gameData.getSectionSortOrder();

                            LinkedTreeMap<String, Boolean> hasTotal = null;

                            // Sections are reordered to follow sectionSortOrder, and any section
                            // not listed there is dropped. Example: order [rushing, passing] with
                            // data {passing, rushing, kicking} gives {rushing, passing}.
                            if (sectionSortOrder != null) {
                                // ordering the sections by the section sort order
                                LinkedHashMap<String, Object> playerDataMapTmp = new LinkedHashMap<>();
                                for (int i = 0; i < sectionSortOrder.size(); i++) {
                                    Object tmpObj = dataPlayerArray.get(sectionSortOrder.get(i));
                                    if (tmpObj != null) {
                                        playerDataMapTmp.put(sectionSortOrder.get(i), tmpObj);
                                    }
                                }
                                dataPlayerArray = playerDataMapTmp;
                            }

                            // sort order for the sortOrder
                            if (sortOrder != null) {
                                LinkedTreeMap<String, Object> statsRowsMapTmp = new LinkedTreeMap<>();
                                Set<String> sescriptions = sortOrder.keySet();
                                for (String sectionPos : sescriptions) {
                                    Object tmpObj = statsRowsMap.get(sectionPos);
                                    if (tmpObj != null) {
                                        statsRowsMapTmp.put(sectionPos, tmpObj);
                                    }
                                }
                                statsRowsMap = statsRowsMapTmp;
                            }

                            // getting the has total
                            if (gameData.getHasTotal() != null) {
                                hasTotal = gameData.getHasTotal();
                            }

                            if (dataPlayerArray != null && dataPlayerArray.size() > 0) {
                                Set<String> sescriptions = dataPlayerArray.keySet();
                                if (sescriptions != null) {
                                    // pos counts every section key, including those skipped below,
                                    // so it records where the section sits in the ordered map
                                    // rather than its index in dataList.
                                    int pos = 0;
                                    for (String key : sescriptions) {

                                        if (key != null && dataPlayerArray.get(key) != null) {
                                            boolean totalRow = false;
                                            if (hasTotal != null) {
                                                if (hasTotal.containsKey(key)) {
                                                    totalRow = hasTotal.get(key);
                                                }
                                            }
                                            if (dataPlayerArray.get(key) instanceof ArrayList) {
                                                ArrayList<LinkedTreeMap<String, Object>> playersArray = (ArrayList<LinkedTreeMap<String, Object>>) dataPlayerArray.get(key);

                                                ArrayList<Double> colTotalList = new ArrayList<>();

                                                ArrayList<String> columnHeaderList = new ArrayList<>();

                                                ArrayList<Player> playerList = new ArrayList<>();

                                                //getting the data from the map
                                                LinkedTreeMap<String, String> playerRowMap = (LinkedTreeMap<String, String>) statsRowsMap.get(key);

                                                //getting the headerName from the parsed map
                                                String headerName = " ";
                                                // The label map's own entry under the section key
                                                // supplies the header text; without a non-empty one
                                                // the header is a single space.
                                                if (playerRowMap.containsKey(key)) {
                                                    if (!TextUtils.isEmpty(playerRowMap.get(key))) {
                                                        headerName = playerRowMap.get(key);
                                                    }
                                                }

                                                if (playersArray != null && playersArray.size() > 0) {
                                                    for (int i = 0; i < playersArray.size(); i++) {

                                                        LinkedTreeMap<String, Object> playerDetails = playersArray.get(i);

                                                        if (playerDetails != null && playerDetails.size() > 0) {

                                                            Player player = new Player();

                                                            //getting player details from the map
                                                            player.setPlayerId(!playerDetails.containsKey("playerId") ? 0 : ((Double) playerDetails.get("playerId")).intValue());
                                                            player.setUniform(!playerDetails.containsKey("uniform") ? "" : String.valueOf(((Double) playerDetails.get("uniform")).intValue()));
                                                            player.setPlayerPosition(!playerDetails.containsKey("playerPosition") ? "" : (String) playerDetails.get("playerPosition"));
                                                            player.setPlayerName(!playerDetails.containsKey("playerName") ? "" : String.valueOf(playerDetails.get("playerName")));

                                                            LinkedTreeMap<String, String> playerStatsDataMap = (LinkedTreeMap<String, String>) playerDetails.get("statsValue");

                                                            if (playerStatsDataMap != null && playerStatsDataMap.size() > 0) {

                                                                //handling invalid count of values than the headers
                                                                if (playerStatsDataMap.size() < playerRowMap.size() - 1) {
                                                                    ArrayList<String> rowMapKeyList = new ArrayList<>();
                                                                    for (Map.Entry<String, String> entry : playerRowMap.entrySet()) {
                                                                        rowMapKeyList.add(entry.getKey());
                                                                    }
                                                                    if (rowMapKeyList.size() > 0) {
                                                                        rowMapKeyList.remove(0);
                                                                    }
                                                                    LinkedTreeMap<String, String> prevPlayerMap = playerStatsDataMap;
                                                                    playerStatsDataMap = new LinkedTreeMap<>();
                                                                    for (int k = 0; k < rowMapKeyList.size(); k++) {
                                                                        if (prevPlayerMap.containsKey(rowMapKeyList.get(k))) {
                                                                            playerStatsDataMap.put(rowMapKeyList.get(k), prevPlayerMap.get(rowMapKeyList.get(k)));
                                                                        } else {
                                                                            playerStatsDataMap.put(rowMapKeyList.get(k), "");
                                                                        }
                                                                    }
                                                                }

                                                                Set<String> playerStatsDataMapKeys = playerStatsDataMap.keySet();

                                                                ArrayList<String> playerDataList = new ArrayList<>();

                                                                for (String stringKey : playerStatsDataMapKeys) {

                                                                    // add the stats data to the list
                                                                    playerDataList.add(playerStatsDataMap.get(stringKey));

                                                                    // add headers at the first time
                                                                    if (i == 0) {
                                                                        if (playerRowMap.get(stringKey) == null) {
                                                                            columnHeaderList.add(stringKey);
                                                                        } else {
                                                                            columnHeaderList.add(playerRowMap.get(stringKey));
                                                                        }
                                                                    }
                                                                }

                                                                //calculating the col total
                                                                if (totalRow) {
                                                                    if (colTotalList != null && colTotalList.size() > 0) {
                                                                        for (int j = 0; j < playerDataList.size(); j++) {
                                                                            double val = j < colTotalList.size() ? colTotalList.get(j) : 0;
                                                                            try {
                                                                                val += Double.parseDouble(playerDataList.get(j));
                                                                            } catch (Exception e) {
                                                                            }

                                                                            if (j < colTotalList.size()) {
                                                                                colTotalList.set(j, val);
                                                                            } else {
                                                                                colTotalList.add(val);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // The first contributing player fills colTotalList;
                                                                        // later players add to it element-wise, and a longer
                                                                        // row extends the list.
                                                                        if (playerDataList.size() > 0) {
                                                                            for (int j = 0; j < playerDataList.size(); j++) {
                                                                                double val = 0;
                                                                                try {
                                                                                    val = Double.parseDouble(playerDataList.get(j));
                                                                                } catch (Exception e) {

                                                                                }


                                                                                colTotalList.add(val);
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                // set the data
                                                                player.setRowData(playerDataList);

                                                                // add the data to the player list
                                                                playerList.add(player);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Sections whose value is not an ArrayList are
                                                // skipped without an entry, although pos still
                                                // advances for them.
                                                dataList.add(new StatsPlayerValue(playerList, columnHeaderList, colTotalList, headerName, pos, StatsPlayerValue.StatsPlayer.Values));
                                            }
                                        }
                                        pos++;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            if (dataList != null) {
                // Every rebuild resets the row cache, the recorded headers and viewsShown, so the
                // new data is built hidden again until the next showViews call.
                blockDataList = getPlayerData(dataList);

                convertViewLsit.clear();
                listHeaderViews.clear();
                viewsShown = false;
                for (int i = 0; i < dataList.size(); i++) {
                    convertViewLsit.add(null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Player data will give the data that can be parsed and used in the  block adapter
         *
         * @param player_data : parsed player values for each section
         * @return the blocks with their columns, or null if player_data is null
         */
        private ArrayList<StatsPlayerRecyclerBean> getPlayerData(ArrayList<StatsPlayerValue> player_data) {
            // Player rows are transposed into columns for the horizontal RecyclerView. Example:
            // labels [CMP, YDS], players A [10,120] and B [5,--], totals [15,120] give header
            // [PLAYER, A, B, " "] and columns [CMP,10,5,15] and [YDS,120,--,120].
            ArrayList<StatsPlayerRecyclerBean> statsPlayerRecyclerBeans = null;

            if (player_data != null) {
                statsPlayerRecyclerBeans = new ArrayList<StatsPlayerRecyclerBean>(player_data.size());
                for (int i = 0; i < player_data.size(); i++) {

                    StatsPlayerRecyclerBean statsPlayerRecyclerBean = new StatsPlayerRecyclerBean();

                    ArrayList<ArrayList<String>> verticalLists = new ArrayList<>();

                    StatsPlayerValue aBlockData = player_data.get(i);
                    if (aBlockData != null) {

                        ArrayList<Double> totalList = aBlockData.getTotalList();

                        // Whether a block has a total column follows from the totals list not
                        // being empty, which setData only fills for sections flagged in hasTotal.
                        if (totalList != null && totalList.size() > 0) {
                            statsPlayerRecyclerBean.setHasTotal(true);
                        } else {
                            statsPlayerRecyclerBean.setHasTotal(false);
                        }


                        ArrayList<Player> playerList = aBlockData.getData();
                        ArrayList<String> headerList = aBlockData.getHeaderData();

                        ArrayList<String> header = new ArrayList<>();

                        // A block whose player list or label list is null is left out of the
                        // result, so the result can hold fewer blocks than player_data has
                        // entries.
                        if (playerList != null && headerList != null) {

                            // add the first column for the column list
                            header.add("PLAYER");

                            for (int j = 0; j < playerList.size(); j++) {
                                header.add(playerList.get(j) != null ? playerList.get(j).getPlayerName() : "");
                            }

                            // The blank entry keeps the header column the same length as each data
                            // column, which also ends with a total cell.
                            if (statsPlayerRecyclerBean.isHasTotal()) {
                                header.add(" ");
                            }

                            //adding the header
                            statsPlayerRecyclerBean.setHeader(header);

                            for (int j = 0; j < headerList.size(); j++) {
                                ArrayList<String> aVerticalList = new ArrayList<>();

                                // add the first column data based on header and first player data
                                aVerticalList.add(headerList.get(j));

                                for (int k = 0; k < playerList.size(); k++) {
                                    if (playerList.get(k) != null && playerList.get(k).getRowData() != null) {
                                        // A player whose row is shorter than the label list gets a
                                        // single space for the missing cell, so all columns stay
                                        // the same length.
                                        if (playerList.get(k).getRowData().size() > j) {
                                            aVerticalList.add(playerList.get(k).getRowData().get(j));
                                        } else {
                                            aVerticalList.add(" ");
                                        }
                                    } else {
                                        aVerticalList.add(" ");
                                    }
                                }
                                if (statsPlayerRecyclerBean.isHasTotal() && totalList != null) {
                                    // "#.##" drops trailing zeros and keeps at most two decimals:
                                    // 120.0 shows as "120" and 12.345 as "12.35". When totalList
                                    // is shorter than the label list, get(j) throws and the cell
                                    // shows "0".
                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    try {
                                        aVerticalList.add(TextUtils.isEmpty(decimalFormat.format(totalList.get(j))) ? "" : decimalFormat.format(totalList.get(j)));
                                    } catch (Exception e) {
                                        aVerticalList.add(String.valueOf(0));
                                    }
                                }

                                verticalLists.add(aVerticalList);
                            }

                            statsPlayerRecyclerBean.setHeaderName(aBlockData.headerText);
                            statsPlayerRecyclerBean.setData(verticalLists);

                            statsPlayerRecyclerBeans.add(statsPlayerRecyclerBean);
                        }
                    }
                }
            }
            return statsPlayerRecyclerBeans;
        }

        private class HeaderViewHolder {
            TextView txv_player_stats_position;
        }

        private class PlayerHolder {
            RecyclerView recycleView;
        }
    }


    /**
     * Each child is measured with a 0 spec, which is MeasureSpec.UNSPECIFIED with size 0, so its
     * height is its natural height. The heights are summed; for example three 40 px cells give a
     * minimum height of 120 px. Null arguments leave the height untouched.
     */
    public static void setRecyclerViewHeightBasedOnChildren(LinearLayout linearLayout, RecyclerView recyclerView) {
        if (linearLayout == null || recyclerView == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View listItem = linearLayout.getChildAt(i);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        recyclerView.setMinimumHeight(totalHeight);
    }


    /**
     * Adapter base holding one block, StatsPlayerRecyclerBean, whose data lists are the columns
     * and whose header list is the name column. add must be called before the adapter is attached,
     * since the item count and items read from it directly.
     */
    public abstract class PlayerBlockHelper<VH extends RecyclerView.ViewHolder>
            extends RecyclerView.Adapter<VH> {

        private StatsPlayerRecyclerBean items;

        public PlayerBlockHelper() {
            setHasStableIds(true);
        }

        public void add(StatsPlayerRecyclerBean data) {
            items = data;
        }


        public ArrayList<String> getItem(int position) {
            return items.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayList.hashCode depends on content, so the stable id of a column follows its
            // strings, and two columns with the same contents get the same id.
            return getItem(position).hashCode();
        }

        @Override
        public int getItemCount() {
            return items.getData().size();
        }

        public ArrayList<String> getHeader() {
            return items.getHeader();
        }

    }

    private class PlayerBlockAdapter extends PlayerBlockHelper<RecyclerView.ViewHolder> implements
            StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private boolean hasTotal;
        private StickyRecyclerHeadersDecoration headerDecoration;
        private RecyclerView recyclerView;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_adapter_player_column, parent, false);
            return new RecyclerView.ViewHolder(view) {

            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout linearLayout = (LinearLayout) holder.itemView;
            // The views in the column are removed on every bind, so a recycled column never keeps
            // cells from its previous position.
            linearLayout.removeAllViews();

            ArrayList<String> column = getItem(position);

            inflateItems(linearLayout, column, position, false);
        }

        @Override
        public long getHeaderId(int position) {
            // The same id for every column puts the whole block in one header group, so a single
            // name column stays pinned while the columns scroll.
            return 2;
        }

        private void inflateItems(LinearLayout linearLayout, ArrayList<String> column, int position, boolean isHeader) {
            if (column != null && column.size() > 0) {
                for (int i = 0; i < column.size(); i++) {

                    //inflating the layout based on the row
                    View view;

                    // The first cell of a column is its label, or "PLAYER" in the header column,
                    // and uses the header style. When hasTotal is set, the last cell uses the
                    // total style and the medium font.
                    if (i == 0) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.box_player_stats_header_text_view, null, false);
                    } else {
                        if (hasTotal && i == column.size() - 1) {
                            view = getActivity().getLayoutInflater().inflate(R.layout.box_player_stats_total_text_view, null, false);
                        } else {
                            view = getActivity().getLayoutInflater().inflate(R.layout.box_player_stats_text_view, null, false);
                        }
                    }

                    linearLayout.addView(view);

                    CustomFontTextView txtPlayerItem = (CustomFontTextView) view.findViewById(R.id.txt_player_item);

                    txtPlayerItem.setText(column.get(i));

                    //applying font
                    if (hasTotal && i == column.size() - 1) {
                        txtPlayerItem.setFont(playerMediumFont);
                    } else {
                        txtPlayerItem.setFont(playerNormalFont);
                    }

                    // The fixed player-name width is applied only when the header is bound with
                    // position 0, and is set on each cell of that header column.
                    if (position == 0 && isHeader) {
                        // fixed width for the player name column of the header
                        if (getActivity() != null) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.player_name_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                            txtPlayerItem.setLayoutParams(params);
                        }

                    }

                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_adapter_player_column, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

            LinearLayout linearLayout = (LinearLayout) holder.itemView;
            linearLayout.removeAllViews();

            // The header column is the block's header list ("PLAYER", the player names and an
            // optional blank), so its rows line up with the cells of each data column.
            ArrayList<String> column = getHeader();

            inflateItems(linearLayout, column, position, true);
        }

        public void setHasTotal(boolean hasTotal) {
            this.hasTotal = hasTotal;
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public RecyclerView getRecyclerView() {
            return this.recyclerView;
        }

        public void setHeadersDecoration(StickyRecyclerHeadersDecoration headerDecoration) {
            this.headerDecoration = headerDecoration;
        }

        public StickyRecyclerHeadersDecoration getHeadersDecoration() {
            return this.headerDecoration;
        }

    }


}
