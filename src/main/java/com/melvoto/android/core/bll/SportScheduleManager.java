/*
 * Prepares and draws the rows of a sports schedule list. It flattens a schedule's past, current
 * and future games into one list, moves games of the user's selected sports to the front, picks
 * the default date tab, and fills row views. A caller inflates a row with getRowLayout, collects
 * its views with bindViewHolder, then calls bindListData each time the row shows a game, passing
 * the same int view type to all three. The single enum instance shares two date formatters among
 * all rows. On current-game rows, tapping the listen button updates the application's listen-live
 * data and drives the audio service through ListenLiveManager.
 */
package com.melvoto.android.core.bll;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.SportScheduleDataListFragment;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Schedule;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.schedule.ScheduleDateFilterResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * This class is core business logic for displaying sports schedule
 * 1) It contain date formater
 * 2) get ToddayText for date Filter Tab
 * 3) Find default date
 * 4) Sort list with favorite sport
 * 5) Contain view holder and bind view holder
 */
public enum SportScheduleManager {
    /**
     * The only instance of this enum, so the formatters and fields below are shared by every
     * caller.
     */
    INSTANCE;

    /**
     * Preference key strings exposed as constants; nothing in this enum reads them.
     */
    public static final String PREF_SCHEDULE_DATE_BASE_URL = "pref_schedule_date_base_url";
    public static final String PREF_SCHEDULE_BASE_URL = "pref_schedule_base_url";
    public static final String STRINGID_SCHEDULE = "SCHEDULE";

    /**
     * Intent extra key strings; this enum only defines them, and other classes put and read the
     * values.
     */
    public static final String EXTRA_SELECTED_SPORT = "extra_selected_sport";
    public static final String EXTRA_SELECTED_CATEGORY = "extra_selected_category";
    public static final String EXTRA_SELECTED_DATE = "extra_selected_date";
    public static final String EXTRA_BOOL_DATE_FILTER_HIDE = "extra_bool_date_filter_hide";
    public static final String EXTRA_CSV_STRING_ID = "extra_csv_string_id";
    public static final String EXTRA_SELECTED_CATEGORY_ID = "extra_selected_category_id";
    public static final String EXTRA_SCHEDULE_END_POINT_URL = "extra_schedule_end_point_url";

    public static final String EXTRA_POSITION = "extra_position";

    /**
     * Fixed to Locale.US, so row dates show an English month abbreviation and a two-digit day, and
     * times show a 12-hour clock with AM/PM, whatever the device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
    private int mLastScrollTo;

    /**
     * The ordinals (PAST 0, CURRENT 1, FUTURE 2) serve as the int row view types in getRowLayout
     * and bindListData, so reordering these constants changes which layout and binder a type
     * selects. Each value string is the same as the constant's name.
     */
    public enum SportGameStatusType{
        PAST("PAST"),
        CURRENT("CURRENT"),
        FUTURE("FUTURE");

        private String value;

        SportGameStatusType(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Uses fixed tabs stretched to full width when the tabs are narrower than the screen,
     * otherwise scrollable tabs
     * @param tabLayout
     */
    public void manageWidthOfTabLayout(final TabLayout tabLayout) {

        // Runs after a 100 ms delay so the tab layout has been measured; read at once, getWidth
        // can still be 0 before the first layout pass.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                // When all tabs fit within the screen width, fixed mode with a MATCH_PARENT width
                // spreads them across the full width. Otherwise scrollable mode lets the user
                // swipe through tabs that don't fit.
                if(tabLayout.getWidth()<CoreApplication.getInstance().getScreenWidth()) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);

                    // The existing layout params object is changed and then set again, so the view
                    // picks up the new width.
                    ViewGroup.LayoutParams mParams = tabLayout.getLayoutParams();
                    mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    tabLayout.setLayoutParams(mParams);
                }
                else {
                    // The width is left as it is in this branch; only the mode changes.
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        }, 100);

    }

    /**
     * This method will return ToDay string for selected date
     * @param date
     * @return
     */
    public String getTodayText(String date){

        // An empty or null input returns "" without any parsing.
        if(!TextUtils.isEmpty(date)) {
            Date localDate = DateTimeHelper.getDateFromString(date);

            // A string that DateTimeHelper cannot parse gives null and so also returns "". Only a
            // date falling on the device's current calendar day returns the localized today text.
            if(localDate!=null && DateUtils.isToday(localDate.getTime())){
                return CoreApplication.getInstance().getString(R.string.today);
            }
        }
        return "";
    }

    /**
     * This method will return default date for schedule
     * @param dateFilterList
     * @return
     */
    public int setDefaultDate(ArrayList<ScheduleDateFilterResponse.ScheduleFillterData> dateFilterList){
        // Stays 0 when the filter list is null or empty, or when no entry has a non-empty local
        // start date.
        int defaultDateIndex = 0;

        ArrayList<String> mArrList = null;
        // Collects only entries whose local start date is non-empty, so the returned index counts
        // positions among those entries alone.
        if(dateFilterList!=null && dateFilterList.size()>0) {
            mArrList = new ArrayList<>(dateFilterList.size());

            for (int i=0; i< dateFilterList.size(); i++){
                if(!TextUtils.isEmpty(dateFilterList.get(i).getLocalStartDate())){
                    mArrList.add(dateFilterList.get(i).getLocalStartDate());
                }
            }
        }

        if(mArrList!=null && mArrList.size()>0) {

            // Midnight at the start of today in the device time zone; converting through Joda's
            // LocalDate drops the time, so any start date on today is not "before" it.
            Date todayDate = (new DateTime(Calendar.getInstance().getTime())).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).toLocalDate().toDate();

            for (int i = 0; i < mArrList.size(); i++) {
                // Example: with start dates two days ago, yesterday and tomorrow, indexes 0 and 1
                // are before today and continue, index 2 breaks, and 2 is returned. If every date
                // is before today, the loop ends on the last index. A date that fails to parse
                // gives null and stops the loop at that index.
                defaultDateIndex = i;
                // Skip dates before today; stop at the first date from today on
                if (DateTimeHelper.getDateFromString(mArrList.get(i)) != null && DateTimeHelper.getDateFromString(mArrList.get(i)).before(todayDate)) {
                    continue;
                }
                else {
                    break;
                }
            }

            // Keep the index within the list bounds
            if(defaultDateIndex>=mArrList.size()){
                defaultDateIndex = mArrList.size()-1;
            }
        }

        // Always in the range 0 to size minus one of the collected dates, or 0 when nothing was
        // collected.
        return defaultDateIndex;
    }

    /**
     * get schedule list from shedule data
     *
     * @param scheduleData
     */
    public ArrayList<Games> getScheduleList(ScheduleData scheduleData){
        // A new list is returned on every call; with null schedule data or a null schedule it
        // stays empty rather than null.
        ArrayList<Games> mGameList = new ArrayList<>();

        // Games are appended in a fixed order of all past games, then the current game, then all
        // future games. Each is turned into a Games object by convertToGameObject, and a null past
        // or future list or a null current game is skipped.
        if(scheduleData!=null && scheduleData.getSchedule()!=null){

            Schedule schedule = scheduleData.getSchedule();

            // add all past list
            if(schedule.getPastGames()!=null && schedule.getPastGames().size()>0){
                for (int i=0; i<schedule.getPastGames().size();i++){
                    mGameList.add(schedule.getPastGames().get(i).convertToGameObject());
                }
            }

            // add current game
            if(schedule.getCurrentGame()!=null){
                // At most one current game is added.
                mGameList.add(schedule.getCurrentGame().convertToGameObject());
            }

            // add all future game list
            if(schedule.getFutureGame()!=null){
                // No size check is needed here because an empty future list simply skips the loop.
                for (int i=0; i<schedule.getFutureGame().size();i++){
                    mGameList.add(schedule.getFutureGame().get(i).convertToGameObject());
                }
            }

        }

        return mGameList;
    }

    /**
     * get list Sort By Favorite Sport
     * @param mScheduleDataList
     * @return
     */
    public ArrayList<Games> getListSortByFavoriteSport(ArrayList<Games> mScheduleDataList){

        // A stable partition: games of selected sports come first and the rest follow, each group
        // keeping its input order. Example: [A fav, B, C fav] gives [A, C, B]. A null input list
        // throws NullPointerException on size().
        ArrayList<Games> mScheduleRestList = new ArrayList<>();
        ArrayList<Games> mScheduleFavList = new ArrayList<>();

        for (int i=0; i< mScheduleDataList.size(); i++){

            if(isFavSport(mScheduleDataList.get(i))){
                mScheduleFavList.add(mScheduleDataList.get(i));
            }
            else {
                mScheduleRestList.add(mScheduleDataList.get(i));
            }
        }

        // Favorites are already in the returned list, so the others are appended after them; the
        // input list itself is not changed.
        mScheduleFavList.addAll(mScheduleRestList);

        return  mScheduleFavList;
    }

    /**
     * Maps a row view type to its layout resource; any type outside the three ordinals falls back
     * to the future-game layout.
     */
    public int getRowLayout(int type){

        int layoutId = R.layout.row_sport_schedule_future;

        // Comparing against ordinals keeps this in step with SportGameStatusType's constant order.
        if(type == SportGameStatusType.PAST.ordinal()){
            layoutId = R.layout.row_sport_schedule_past;
        }
        else if(type == SportGameStatusType.CURRENT.ordinal()){
            layoutId = R.layout.row_sport_schedule_current;
        }
        else if(type == SportGameStatusType.FUTURE.ordinal()){
            layoutId = R.layout.row_sport_schedule_future;
        }

        return layoutId;
    }


    /**
     * Finds and caches the views of one inflated row so binding does not repeat findViewById
     * calls. Views shared by all three layouts are always looked up; the rest are looked up only
     * for the matching type. A view missing from the inflated layout leaves its field null.
     */
    public ViewHolder bindViewHolder(View view, int type){
        ViewHolder vh = new ViewHolder();

        vh.sportNameOrDate = (TextView) view.findViewById(R.id.txv_sport_name_or_date);
        vh.starImage = (ImageView) view.findViewById(R.id.img_fav_sport_star);
        vh.teamAwayLogo = (NetworkImageView) view.findViewById(R.id.img_team_away);
        vh.teamRankingAway = (TextView)  view.findViewById(R.id.txv_team_ranking_away);
        vh.teamNameAway = (TextView)  view.findViewById(R.id.txv_team_name_away);
        vh.teamWorldRecordAway = (TextView)  view.findViewById(R.id.txv_team_world_record_away);
        vh.teamScoreAway = (TextView)  view.findViewById(R.id.txv_socre_team_away);
        vh.teamHomeLogo = (NetworkImageView)   view.findViewById(R.id.img_team_home);
        vh.teamRankingHome = (TextView)  view.findViewById(R.id.txv_home_team_ranking);
        vh.teamNameHome    = (TextView)  view.findViewById(R.id.txv_home_team_name);
        vh.teamScoreHome = (TextView)  view.findViewById(R.id.txv_socre_home_team);
        vh.teamWorldRecordHome = (TextView)  view.findViewById(R.id.txv_team_world_record_home);
        vh.stadiumName = (TextView)  view.findViewById(R.id.txv_stadium_name);
        vh.tournamentLayout = (LinearLayout) view.findViewById(R.id.rl_tournament);
        // Type-specific views are matched against ScoreBoardManager.GameStatus ordinals here.
        // Fields of the other two row types stay null in the returned holder, so only the
        // configure method for the same type may touch them.
        if(type == ScoreBoardManager.GameStatus.PAST.ordinal()){
            vh.pastGameState = (TextView)  view.findViewById(R.id.txv_past_game_state);
            vh.pastGameInfoLayout = (RelativeLayout) view.findViewById(R.id.pastGameInfoLayout);
            vh.pastTournamentName = (TextView)  view.findViewById(R.id.past_tournament_name);
            vh.pastTournamentScore = (TextView)  view.findViewById(R.id.past_tournament_score);
        }
        else if(type == ScoreBoardManager.GameStatus.CURRENT.ordinal()){
            vh.listenLiveButton = (ImageView)  view.findViewById(R.id.img_schedule_listen_btn);
            vh.currentGameInfoLayout = (RelativeLayout) view.findViewById(R.id.currentGameInfoLayout);
            vh.currentTournamentName = (TextView)  view.findViewById(R.id.current_tournament_name);
            vh.watchLiveIcon = (ImageView) view.findViewById(R.id.img_schedule_watch_btn);
        } else if(type == ScoreBoardManager.GameStatus.FUTURE.ordinal()){
            vh.futureGameInfoLayout = (RelativeLayout) view.findViewById(R.id.gameInfoLayout);
            vh.futureGameStartDate = (TextView)  view.findViewById(R.id.txv_game_start_time);
            vh.imgBuyTicket = (ImageView)  view.findViewById(R.id.img_schedule_buy_ticket);
            vh.futureTournamentName = (TextView)  view.findViewById(R.id.txv_tournament_name);
        }

        // The ad container is looked up for every row type, so verifyAd can be used on any row.
        vh.adLayout = (LinearLayout)  view.findViewById(R.id.adParentLayout);

        return vh;
    }


    /**
     * Sends the row to the binder for its type, using the same ordinals as getRowLayout. An
     * unknown type binds nothing. The context starts the ticket activity and checks the network,
     * and the fragment receives listen-live callbacks and the network error dialog.
     */
    public void bindListData(final ViewHolder holder, final int type, final Games gameData, final boolean hideStarIcon, final Context context, final SportScheduleDataListFragment fragment) {

        if (type == SportGameStatusType.PAST.ordinal()) {
            configurePastGame(holder, gameData, hideStarIcon, context);
        }
        else if(type == SportGameStatusType.CURRENT.ordinal()){
            configureCurrentGame(holder, gameData, hideStarIcon, context, fragment);
        }
        else if (type == SportGameStatusType.FUTURE.ordinal()){
            configureFutureGame(holder, gameData, hideStarIcon, context);
        }
    }

    /**
     * Fills a finished-game row. The holder must come from bindViewHolder with the PAST type,
     * because pastGameInfoLayout, pastTournamentName, pastTournamentScore and pastGameState are
     * set only for that type.
     */
    private void configurePastGame(ViewHolder holder, Games gameData, boolean hideStarIcon, Context context) {

        // show the date when the date filter is hidden, otherwise the sport name
        if (hideStarIcon) {

            // In this mode the header shows the game's start date, converted from UTC to the
            // device time zone and formatted as "MMM dd", instead of the sport name; an
            // unconvertible time gives an empty header.
            Date pastGameDate = DateTimeHelper
                    .convertUtcToDeviceTimeZone(gameData
                            .getUtcStartTime());

            holder.sportNameOrDate
                    .setText(pastGameDate == null ? "" : dateFormat
                            .format(pastGameDate));
        }
        else {
            holder.sportNameOrDate
                    .setText((TextUtils.isEmpty(gameData.getSportName())) ? ""
                            : gameData.getSportName());
        }

        // The star is shown only when stars are allowed and the game's sport is one of the user's
        // selected sports.
        holder.starImage.setVisibility(hideStarIcon?View.GONE:((isFavSport(gameData)) ? View.VISIBLE : View.GONE));


        // check if valid tournament then show it
        if (gameData.isHeadToHead()) {
            // A head-to-head game shows the team block and hides the tournament block; INVISIBLE
            // keeps the hidden block's space so the row height stays stable. Other games show the
            // tournament name and outcome score, each falling back to "" when the tournament or
            // the value is null.
            holder.pastGameInfoLayout.setVisibility(View.VISIBLE);
            holder.tournamentLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.pastGameInfoLayout.setVisibility(View.INVISIBLE);
            holder.tournamentLayout.setVisibility(View.VISIBLE);
            // Both the tournament and its name are null-checked, so a missing tournament shows an
            // empty label and is not an error.
            holder.pastTournamentName
                    .setText(((gameData.getTournament() != null) && (gameData
                            .getTournament().getName() != null)) ? gameData
                            .getTournament().getName() : "");

            holder.pastTournamentScore
                    .setText((gameData.getTournament() != null && gameData
                            .getTournament().getOutcomeScore() != null) ? gameData
                            .getTournament().getOutcomeScore() : "");

        }

        // Loads each team logo from its URL through ImageManager with a gray default image for
        // both placeholder arguments. A missing team passes "" as the URL.
        ImageManager.Instance
                .setNetworkViewImage(
                        (gameData.getVisTeam() != null) ? gameData
                                .getVisTeam().getLogo() : "",
                        holder.teamAwayLogo,
                        R.drawable.teamlogo_default_gray,
                        R.drawable.teamlogo_default_gray);

        ImageManager.Instance
                .setNetworkViewImage(
                        (gameData.getHomeTeam() != null) ? gameData
                                .getHomeTeam().getLogo() : "",
                        holder.teamHomeLogo,
                        R.drawable.teamlogo_default_gray,
                        R.drawable.teamlogo_default_gray);

        // Rank "0" is treated as unranked and shown empty; for example, rank "5" shows "5" and
        // rank "0" shows nothing. Current and future rows do not apply this "0" rule.
        holder.teamRankingAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((!TextUtils.isEmpty(gameData
                                .getVisTeam().getRank()) && !(gameData.getVisTeam()
                                .getRank().equals("0"))) ? gameData
                                .getVisTeam().getRank() : ""));

        holder.teamRankingHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((!TextUtils.isEmpty(gameData
                                .getHomeTeam().getRank()) && !(gameData.getHomeTeam()
                                .getRank().equals("0"))) ? gameData
                                .getHomeTeam().getRank() : ""));

        holder.teamNameAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getVisTeam().getName()) ? "" : gameData
                                .getVisTeam().getName())));

        holder.teamNameHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getHomeTeam().getName()) ? "" : gameData
                                .getHomeTeam().getName())));

        // A win-loss record is wrapped in parentheses, so "7-3" shows "(7-3)". An empty record or
        // "0-0" in any case shows nothing.
        holder.teamWorldRecordAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((!TextUtils.isEmpty(gameData.getVisTeam().getWLRecord()) && !(gameData.getVisTeam().getWLRecord()
                                .equalsIgnoreCase("0-0"))) ? String.format(
                                "(%s)", gameData.getVisTeam().getWLRecord())
                                : ""));

        holder.teamWorldRecordHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((!TextUtils.isEmpty(gameData.getHomeTeam().getWLRecord()) && !(gameData
                                .getHomeTeam().getWLRecord()
                                .equalsIgnoreCase("0-0"))) ? String.format(
                                "(%s)", gameData.getHomeTeam().getWLRecord())
                                : ""));

        holder.teamScoreAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getVisTeam().getScore()) ? "" : gameData
                                .getVisTeam().getScore())));

        holder.teamScoreHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getHomeTeam().getScore()) ? "" : gameData
                                .getHomeTeam().getScore())));

        holder.stadiumName
                .setText(TextUtils.isEmpty(gameData.getVenue()) ? ""
                        : gameData.getVenue());

        // When the game's time format is empty, the state text is not set here and keeps whatever
        // the view already held.
        if(!TextUtils.isEmpty(gameData.getTimeFormat())) {
            holder.pastGameState.setText(gameData.getTimeFormat());
        }
    }

    /**
     * Fills a live-game row. The holder must come from bindViewHolder with the CURRENT type,
     * because listenLiveButton, currentGameInfoLayout, currentTournamentName and watchLiveIcon are
     * set only for that type.
     */
    private void configureCurrentGame(final ViewHolder holder, final Games gameData, boolean hideStarIcon, Context context, final SportScheduleDataListFragment fragment){
        if (hideStarIcon) {

            Date currentGameDate = DateTimeHelper
                .convertUtcToDeviceTimeZone(gameData
                        .getUtcStartTime());

            holder.sportNameOrDate
                    .setText(currentGameDate == null ? "" : dateFormat
                            .format(currentGameDate));
        }
        else {
            holder.sportNameOrDate
                    .setText((TextUtils.isEmpty(gameData.getSportName())) ? ""
                            : gameData.getSportName());
        }

        // Same rule as the other rows: no star when stars are hidden, otherwise only for a
        // selected sport.
        holder.starImage.setVisibility(hideStarIcon?View.GONE:((isFavSport(gameData)) ? View.VISIBLE : View.GONE));

        if (gameData.isHeadToHead()) {
            // Clearing the tournament text as well as hiding it keeps a recycled row from carrying
            // an old name into a head-to-head game.
            holder.currentGameInfoLayout.setVisibility(View.VISIBLE);
            holder.currentTournamentName.setVisibility(View.INVISIBLE);
            holder.currentTournamentName.setText("");
        } else {
            holder.currentGameInfoLayout.setVisibility(View.INVISIBLE);
            holder.currentTournamentName.setVisibility(View.VISIBLE);
            holder.currentTournamentName
                    .setText(((gameData.getTournament() != null) && (gameData
                            .getTournament().getName() != null)) ? gameData
                            .getTournament().getName() : "");
        }

        ImageManager.Instance
                .setNetworkViewImage(
                        (gameData.getVisTeam() != null) ? gameData
                                .getVisTeam().getLogo() : "",
                        holder.teamAwayLogo,
                        R.drawable.teamlogo_default_gray,
                        R.drawable.teamlogo_default_gray);

        ImageManager.Instance
                .setNetworkViewImage(
                        (gameData.getHomeTeam() != null) ? gameData
                                .getHomeTeam().getLogo() : "",
                        holder.teamHomeLogo,
                        R.drawable.teamlogo_default_gray,
                        R.drawable.teamlogo_default_gray);

        // Ranks are shown as received here, including "0", unlike the past-game row.
        holder.teamRankingAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData
                                .getVisTeam().getRank()) ? "" : gameData
                                .getVisTeam().getRank())));

        holder.teamRankingHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData
                                .getHomeTeam().getRank()) ? "" : gameData
                                .getHomeTeam().getRank())));

        holder.teamNameAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getVisTeam().getName()) ? "" : gameData
                                .getVisTeam().getName())));

        holder.teamNameHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getHomeTeam().getName()) ? "" : gameData
                                .getHomeTeam().getName())));

        holder.teamScoreAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getVisTeam().getScore()) ? "" : gameData
                                .getVisTeam().getScore())));

        holder.teamScoreHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getHomeTeam().getScore()) ? "" : gameData
                                .getHomeTeam().getScore())));

        holder.stadiumName
                .setText(TextUtils.isEmpty(gameData.getVenue()) ? ""
                        : gameData.getVenue());

        // Must run before the watch-live check below, because that check reads the listen button's
        // visibility set here.
        updateListenLiveBtn(holder, gameData, context, fragment);

        // Show Watch Live only when Listen Live is hidden and a watch URL exists
        if (holder.listenLiveButton.getVisibility() == View.GONE
                && !TextUtils.isEmpty(gameData.getWatchLiveUrl())) {
            holder.watchLiveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.watchLiveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills an upcoming-game row. The holder must come from bindViewHolder with the FUTURE type,
     * because futureGameInfoLayout, futureGameStartDate, imgBuyTicket and futureTournamentName are
     * set only for that type.
     */
    private void configureFutureGame(ViewHolder holder, final Games gameData, boolean hideStarIcon, final Context context){

        // The UTC start time is converted to the device time zone before formatting.
        Date futureGameDate = DateTimeHelper
                .convertUtcToDeviceTimeZone(gameData
                        .getUtcStartTime());

        // Shows the time as "h:mm a" plus the device time zone string; for example, 19:30 local
        // shows "7:30 PM " followed by that zone text.
        holder.futureGameStartDate
                .setText(futureGameDate == null ? ""
                        : timeFormat.format(futureGameDate) + " "
                        + DateTimeHelper.getDeviceTimezoneString());

        // show the date when the date filter is hidden, otherwise the sport name
        if (hideStarIcon) {
            Date futureDate = DateTimeHelper
                    .convertUtcToDeviceTimeZone(gameData
                            .getUtcStartTime());

            holder.sportNameOrDate
                    .setText(futureDate == null ? "" : dateFormat
                            .format(futureDate));


        }
        else {
            holder.sportNameOrDate
                    .setText((TextUtils.isEmpty(gameData.getSportName())) ? ""
                            : gameData.getSportName());
        }

        // The start time text is set again from the same UTC value, giving the same result as
        // above.
        Date startTime = DateTimeHelper.convertUtcToDeviceTimeZone(
                gameData.getUtcStartTime());

        holder.futureGameStartDate
                .setText(startTime == null ? ""
                        : timeFormat.format(startTime) + " "
                        + DateTimeHelper.getDeviceTimezoneString());

        // show the date when the date filter is hidden, otherwise the sport name
        if (hideStarIcon) {
            Date futureDate = DateTimeHelper
                    .convertUtcToDeviceTimeZone(gameData
                            .getUtcStartTime());

            holder.sportNameOrDate
                    .setText(futureDate == null ? "" : dateFormat
                            .format(futureDate));
        }
        else {
            holder.sportNameOrDate
                    .setText((TextUtils.isEmpty(gameData.getSportName())) ? ""
                            : gameData.getSportName());
        }

        // A null time shows the team block. A time that passes DateTimeHelper.isValidTimeFormat
        // also shows it. Any other time picks the block from the game's head-to-head flag.
        if(gameData.getTime() != null) {
            // Visibility chosen in this branch is not final: the head-to-head check further down
            // runs in every case, so its outcome decides the final visibility of these two views.
            if(DateTimeHelper.isValidTimeFormat(gameData.getTime())) {

                holder.futureGameInfoLayout.setVisibility(View.VISIBLE);
                holder.futureTournamentName.setVisibility(View.INVISIBLE);
            } else {
                // A time or start time containing "TBD" replaces the start time text with the
                // localized placeholder string. getTime is compared ignoring case, while
                // getStartTime is matched case-sensitively with contains.
                if(gameData.getTime().equalsIgnoreCase("TBD") || gameData.getStartTime().contains("TBD")) {
                    holder.futureGameStartDate.setText(context.getString(R.string.future_game_tba_txt));
                }

                // check if valid tournament then show it
                if (gameData.isHeadToHead()) {
                    holder.futureGameInfoLayout.setVisibility(View.VISIBLE);
                    holder.futureTournamentName.setVisibility(View.INVISIBLE);
                    holder.futureTournamentName.setText("");
                } else {
                    holder.futureGameInfoLayout.setVisibility(View.INVISIBLE);
                    holder.futureTournamentName.setVisibility(View.VISIBLE);
                    holder.futureTournamentName
                            .setText(((gameData.getTournament() != null)
                                    && (gameData.getTournament().getName() != null)) ? gameData
                                    .getTournament().getName() : "");
                }
            }
        } else {
            // With no time value the team block is shown, the same as for a valid time.
            holder.futureGameInfoLayout.setVisibility(View.VISIBLE);
            holder.futureTournamentName.setVisibility(View.INVISIBLE);
        }


        // check if valid tournament then show it
        if (gameData.isHeadToHead()) {
            // This check runs for every future game, so a head-to-head game always ends with the
            // team block visible and the tournament name cleared, and any other game with the
            // tournament name shown.
            holder.futureGameInfoLayout.setVisibility(View.VISIBLE);
            holder.futureTournamentName.setVisibility(View.INVISIBLE);
            holder.futureTournamentName.setText("");
        } else {
            holder.futureGameInfoLayout.setVisibility(View.INVISIBLE);
            holder.futureTournamentName.setVisibility(View.VISIBLE);
            holder.futureTournamentName
                    .setText(((gameData.getTournament() != null) && (gameData.getTournament().getName() != null)) ? gameData
                            .getTournament().getName() : "");
        }

        // The star rule matches the other rows: hidden when stars are off, otherwise shown only
        // for a selected sport.
        holder.starImage.setVisibility(hideStarIcon ? View.GONE : ((isFavSport(gameData)) ? View.VISIBLE : View.GONE));

        ImageManager.Instance
                .setNetworkViewImage(
                        (gameData.getVisTeam() != null) ? gameData
                                .getVisTeam().getLogo() : "",
                        holder.teamAwayLogo,
                        R.drawable.teamlogo_default_gray,
                        R.drawable.teamlogo_default_gray);

        ImageManager.Instance
                .setNetworkViewImage(
                        (gameData.getHomeTeam() != null) ? gameData
                                .getHomeTeam().getLogo() : "",
                        holder.teamHomeLogo,
                        R.drawable.teamlogo_default_gray,
                        R.drawable.teamlogo_default_gray);

        holder.teamRankingAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getVisTeam().getRank()) ? "" : gameData
                                .getVisTeam().getRank())));

        holder.teamRankingHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getHomeTeam().getRank()) ? "" : gameData
                                .getHomeTeam().getRank())));

        holder.teamNameAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getVisTeam().getName()) ? "" : gameData
                                .getVisTeam().getName())));

        holder.teamNameHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((TextUtils.isEmpty(gameData.getHomeTeam().getName()) ? "" : gameData
                                .getHomeTeam().getName())));

        holder.teamWorldRecordAway
                .setText((gameData.getVisTeam() == null) ? "" :
                        ((!TextUtils.isEmpty(gameData.getVisTeam().getWLRecord()) && !(gameData.getVisTeam().getWLRecord()
                                .equalsIgnoreCase("0-0"))) ? String.format("(%s)", gameData.getVisTeam().getWLRecord())
                                : ""));

        holder.teamWorldRecordHome
                .setText((gameData.getHomeTeam() == null) ? "" :
                        ((!TextUtils.isEmpty(gameData.getHomeTeam().getWLRecord()) && !(gameData
                                .getHomeTeam().getWLRecord()
                                .equalsIgnoreCase("0-0"))) ? String.format("(%s)", gameData.getHomeTeam().getWLRecord())
                                : ""));

        holder.stadiumName
                .setText(TextUtils.isEmpty(gameData.getVenue()) ? ""
                        : gameData.getVenue());

        // The buy-ticket icon appears only when the game has a ticket URL.
        holder.imgBuyTicket
                .setVisibility(TextUtils.isEmpty(gameData.getTicketUrl()) ? View.GONE
                        : View.VISIBLE);

        // A new listener is set on every bind, replacing any earlier one, so a recycled row always
        // opens the ticket URL of the game it now shows.
        holder.imgBuyTicket
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(gameData.getTicketUrl())) {

                            // The buy event is recorded only when the app config marks analytics
                            // as supported.
                            if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_SCHEDULE_BUY.toString(),null);
                            }
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the given
                            // context is not an Activity.
                            Intent browserIntent = new Intent(
                                    Intent.ACTION_VIEW);
                            browserIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Targets the app's own browser screen through a URI built from the
                            // configured app scheme, such as "<scheme>://browser". The ticket URL
                            // goes in the WEBLINK extra and the localized title in TITLE.
                            browserIntent.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
                            browserIntent.putExtra("WEBLINK",
                                    gameData.getTicketUrl());
                            browserIntent.putExtra("TITLE",context.getResources().getString(R.string.title_browser_buy_tickets));
                            context.startActivity(browserIntent);

                        }
                    }
                });

        // A non-empty time format string from the game replaces the start time text set earlier,
        // including the TBD placeholder.
        if(!TextUtils.isEmpty(gameData.getTimeFormat())) {
            holder.futureGameStartDate.setText(gameData.getTimeFormat());
        }

    }
    /**
     * @param data
     * @return true if selected favorite game
     */
    private boolean isFavSport(Games data){


        // The sport type is compared ignoring case with the string id of each category the user
        // has selected; the first match returns true.
        try {
            ArrayList<Categories> mSportList = SportSelectionManager.Instance
                    .getSportsWithCategories();

            // A null or empty category list means no favorites, so false.
            if (mSportList != null && mSportList.size() > 0) {
                for (int i = 0; i < mSportList.size(); i++) {
                    Categories aSport = mSportList.get(i);
                    // Unselected categories are skipped even when their id matches.
                    if (aSport.isSelected()
                            && (data.getSportType().equalsIgnoreCase(aSport
                            .getStringId()))) {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex){
            // Any exception during the check, such as from a null sport type, is logged and the
            // game is treated as not a favorite.
            Logger.logException(ex);
        }

        return false;
    }


    /**
     * Sets the listen button's visibility and selected state and attaches its click handling. The
     * button is shown only when the game has a listen-live URL. It is shown selected only when the
     * application's listen-live data marks a current game and its running game id equals this
     * game's non-null id.
     */
    private void updateListenLiveBtn(final ViewHolder holder,
                                     final Games gamesData, final Context context, final SportScheduleDataListFragment fragment) {
        if (TextUtils.isEmpty(gamesData.getListenLiveUrl())) {
            holder.listenLiveButton.setVisibility(View.GONE);
        } else {
            holder.listenLiveButton.setVisibility(View.VISIBLE);
        }

        // if game is live and same ID then update selected listen live button
        if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() &&
                gamesData.getId() != null
                && CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null
                && CoreApplication.getInstance().getListenLiveData().getRunningGameId().equals(gamesData.getId()))
            holder.listenLiveButton.setSelected(true);
        else
            holder.listenLiveButton.setSelected(false);

        // The listener reads the holder's button state when clicked, not when bound, so it sees
        // any selection made since binding.
        holder.listenLiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A click on an already selected button does nothing; only an unselected button
                // starts or switches audio.
                if (!holder.listenLiveButton.isSelected()) {

                    // Without a network, only the fragment's error dialog is shown, and nothing
                    // happens if the fragment is null; the button stays unselected.
                    if (!NetworkChangeReceiver.isNetworkAvailable(context))
                    {
                        if (fragment != null)
                        {
                            fragment.networkErrorDialog();
                        }
                    } else {
                        // The button is marked selected before the audio calls, so a second quick
                        // tap is ignored by the check above.
                        holder.listenLiveButton.setSelected(true);
                        // True only when both ids are non-null and equal, meaning this game's
                        // stream is the one already loaded in the audio service.
                        boolean isSameIds = false;

                        // if both Id available, then check both are same or not. If same then set it true
                        if (gamesData.getId() != null
                                && CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null
                                && CoreApplication.getInstance().getListenLiveData().getRunningGameId().equals(gamesData.getId())) {
                            isSameIds = true;
                        }

                        // With no audio service running, no play, pause or stop call is made, and
                        // the code goes straight to recording this game's data and registering it.
                        if (CoreApplication.getInstance().getAudioService() != null) {

                            // The same game's stream is toggled between play and pause rather than
                            // reloaded.
                            if (isSameIds) {
                                CoreApplication.getInstance().getAudioService().playOrPauseAudio();
                            } else {

                                // A different game stops the current stream first so two streams
                                // never play together.
                                CoreApplication.getInstance().getAudioService().stopAudioStream();

                                // The audio service is stopped and unbound only when
                                // ListenLiveManager still holds both the service intent and the
                                // connection. The broadcast then asks for the floating player icon
                                // to be removed.
                                if (ListenLiveManager.getInstance().audioServiceIntent != null
                                        && ListenLiveManager.getInstance().audioServiceConnection != null) {
                                    CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                                    CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                                    CoreApplication.getInstance().sendBroadcast(new Intent("com.symenix.audioservice.action.removefloatingicon"));
                                }
                            }
                        }

                        // Set ListenLive Broadcast Details
                        ListenLiveBroadcastData listenLiveBroadcastData = new ListenLiveBroadcastData();

                        // New listen-live data marks a current game with this game's id and stream
                        // URL. Setting it on the application is what makes this row, and others
                        // with the same id, bind as selected later. An empty game id leaves the
                        // running id unset.
                        listenLiveBroadcastData.setCurrentGameStatus(true);

                        if (!TextUtils.isEmpty(gamesData.getId())) {
                            listenLiveBroadcastData.setRunningGameId(gamesData.getId());
                        }

                        listenLiveBroadcastData.setRunningStreamingURL(gamesData.getListenLiveUrl());

                        // Replaces any earlier listen-live data held by the application.
                        CoreApplication.getInstance().setListenLiveData(listenLiveBroadcastData);

                        // Stream title and game details (sport type, sport name and the visiting
                        // team's abbreviation, or "" without a visiting team) are set for both the
                        // same and a new game.
                        ListenLiveManager.getInstance().setStreamTitle(context.getString(R.string.stream_name), "");
                        ListenLiveManager.getInstance().setGameDetails(
                                gamesData.getSportType(),
                                gamesData.getSportName(),
                                (gamesData.getVisTeam() != null) ? gamesData.getVisTeam().getAbbr() : "");

                        // Only a new game sets the stream URL and registers for live audio; the
                        // same game relies on the play/pause toggle above.
                        if (!isSameIds) {
                            ListenLiveManager.getInstance().setListenLiveUrl(gamesData.getListenLiveUrl());
                            ListenLiveManager.getInstance().registerToLiveAudio(fragment);
                        }

                    }
                }
            }
        });
    }
    /**
     * Passes the row's ad container, the csv string id, the list position and the caller's extra
     * index to GlobalAdManager, together with the fixed value 11. The holder's adLayout comes from
     * bindViewHolder.
     */
    public void verifyAd(int position, ViewHolder vHolder, String csv_string_id, int i) {
       GlobalAdManager.INSTANCE.bindListPositionAd(11, vHolder.adLayout, csv_string_id, position, i);

    }

    /**
     * Cached views of one schedule row. Shared views are filled for every row type; type-specific
     * views are filled only by bindViewHolder for their own type and stay null otherwise.
     */
    public class ViewHolder {
        public TextView sportNameOrDate;
        public RelativeLayout futureGameInfoLayout;
        public RelativeLayout currentGameInfoLayout;
        public RelativeLayout pastGameInfoLayout;
        public TextView futureGameStartDate;
        public TextView stadiumName;
        public TextView teamRankingAway;
        public TextView teamRankingHome;
        public TextView teamWorldRecordAway;
        public TextView teamWorldRecordHome;
        public TextView teamNameAway;
        public TextView teamNameHome;
        public TextView teamScoreAway;
        public TextView teamScoreHome;
        public TextView futureTournamentName;
        public TextView currentTournamentName;
        public TextView pastTournamentName;
        public TextView pastTournamentScore;
        public TextView pastGameState;
        public ImageView imgBuyTicket;
        public ImageView listenLiveButton;
        public ImageView starImage;
        public LinearLayout tournamentLayout;
        public NetworkImageView teamAwayLogo;
        public NetworkImageView teamHomeLogo;
        public LinearLayout adLayout;
        public ImageView watchLiveIcon;
    }

}
