/*
 * Binds a list of games to scorecard cards, each card sized to 70% of the screen width. The
 * constructor and updateScoreboard pass the list through ScoreBoardManager.sortScorecard before
 * storing it, so positions follow that sorted order. onBindViewHolder parses the game state into
 * PAST, CURRENT or FUTURE and then sets visibility and text in several passes. A later pass can
 * override an earlier one, notably for the final score title and the listen-live icon. Tapping a
 * card opens BoxScoreActivity with the game serialized into its extras.
 */
package com.melvoto.android.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.customviews.LiveGameCustomTextView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.BoxScoreActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.HomeFeedFragment;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Team;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomePageScoreBoardRecyclerAdapter extends RecyclerView.Adapter<HomePageScoreBoardRecyclerAdapter.ViewHolder> {
    /**
     * Holds the sorted result, not the caller's list; may be null, which getItemCount reports as
     * zero items.
     */
    private ArrayList<Games> games;
    private Activity mContext;
    private static final String LIVE_TEXT = " Live";
    /**
     * Both arrays are reallocated on every live bind and only read within that bind, so the fields
     * carry no state between cards.
     */
    private int[] liveLeftDrawables;
    private int[] liveTextColors;

    private HomeFeedFragment mFragment;

    public HomePageScoreBoardRecyclerAdapter(final Activity context, final ArrayList<Games> games, HomeFeedFragment fragment) {
        mContext = context;
        this.games = ScoreBoardManager.Instance.sortScorecard(games);
        mFragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_scorecard_item_layout, parent, false);
        // Overrides the inflated width, for example a 1080 px screen gives 756 px; the cast
        // truncates any fraction.
        itemView.getLayoutParams().width = (int) (CoreApplication.theInstance().getScreenWidth() * .70);
        return new HomePageScoreBoardRecyclerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Games aGame = games.get(position);

        if (aGame == null) return;

        // An unrecyclable holder is not returned to the pool for another position, so each card
        // starts from the inflated layout and views this method leaves untouched keep their layout
        // defaults.
        holder.setIsRecyclable(false);

        Team homeTeam = aGame.getHomeTeam();
        Team visTeam = aGame.getVisTeam();
        // The game state must exactly match a GameStatus constant name. Null or any other string
        // leaves the holder unbound.
        ScoreBoardManager.GameStatus gameStatus;
        try {
            gameStatus = ScoreBoardManager.GameStatus.valueOf(aGame.getGameState());
        } catch (IllegalArgumentException | NullPointerException e) {
            return;
        }
        // PAST shows the date and the final score title; the scores keep their inflated
        // visibility.
        if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
            holder.liveTitle.setVisibility(View.GONE);
            holder.listenLiveIcon.setVisibility(View.GONE);
            holder.watchLiveIcon.setVisibility(View.GONE);

            holder.dateTitle.setVisibility(View.VISIBLE);
            holder.finalScoreTitle.setVisibility(View.VISIBLE);

        } else if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
            holder.liveTitle.setVisibility(View.VISIBLE);
            holder.dateTitle.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(aGame.getListenLiveUrl())) {
                holder.listenLiveIcon.setVisibility(View.VISIBLE);
                holder.watchLiveIcon.setVisibility(View.GONE);

            } else if (!TextUtils.isEmpty(aGame.getWatchLiveUrl())) {
                holder.listenLiveIcon.setVisibility(View.GONE);
                holder.watchLiveIcon.setVisibility(View.VISIBLE);
            } else {
                holder.listenLiveIcon.setVisibility(View.GONE);
                holder.watchLiveIcon.setVisibility(View.GONE);
            }
            holder.finalScoreTitle.setVisibility(View.GONE);

        } else if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {
            holder.liveTitle.setVisibility(View.GONE);
            holder.listenLiveIcon.setVisibility(View.GONE);
            holder.watchLiveIcon.setVisibility(View.GONE);

            holder.dateTitle.setVisibility(View.VISIBLE);
            holder.finalScoreTitle.setVisibility(View.VISIBLE);

            holder.homeTeamScore.setVisibility(View.GONE);
            holder.visTeamScore.setVisibility(View.GONE);
        }

        if (homeTeam != null) {

            // Home team name
            if (homeTeam.getName() != null) holder.homeTeamName.setText(homeTeam.getName());

            // Home team rank
            if (holder.homeTeamRank != null) {
                // An empty rank or "0" shows as blank, so "12" displays "12" but "0" displays
                // nothing.
                holder.homeTeamRank.setText(
                        !TextUtils.isEmpty(homeTeam.getRank()) &&
                                !homeTeam.getRank().equals("0") ? homeTeam.getRank() : "");
            }

            // Home team score
            if (homeTeam.getScore() != null) holder.homeTeamScore.setText(homeTeam.getScore());
        }

        if (visTeam != null) {

            // Vis team name
            if (visTeam.getName() != null) holder.visTeamName.setText(visTeam.getName());

            // Vis team rank
            if (holder.visTeamRank != null) {
                holder.visTeamRank.setText(
                        !TextUtils.isEmpty(visTeam.getRank()) && !visTeam.getRank().equals("0") ? visTeam.getRank() : ""
                );
            }
            // Vis team score
            if (visTeam.getScore() != null) holder.visTeamScore.setText(visTeam.getScore());
        }

        // PAST and FUTURE cards show a short date such as "Oct 5", using the device's default
        // locale because no Locale is given.
        if (gameStatus != ScoreBoardManager.GameStatus.CURRENT) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(aGame.getUtcStartTime());
            holder.dateTitle.setText(new SimpleDateFormat("MMM d").format(date));
        }

        // Sports icon
        if (holder.sportIcon != null)
            holder.sportIcon.setImageResource(SportSelectionManager.Instance.getSportIconResourceId(aGame.getSportType(), mContext));

        // Scorecard live title
        if (gameStatus == ScoreBoardManager.GameStatus.CURRENT && holder.liveTitle != null && !TextUtils.isEmpty(aGame.getPeriod())) {
            liveLeftDrawables = new int[2];
            liveTextColors = new int[2];

            String gamePeriod = aGame.getPeriod();
            if (gamePeriod.equalsIgnoreCase("overtime")) gamePeriod = "OT";

            if (!TextUtils.isEmpty(aGame.getPeriodTime()))
                gamePeriod += " | " + aGame.getPeriodTime();

            holder.liveTitle.setText(gamePeriod);
            // Index 0 of each array pairs with the period text (no drawable, black) and index 1
            // with LIVE_TEXT (the circular live icon, secondary color).
            liveLeftDrawables[0] = 0;
            liveLeftDrawables[1] = R.drawable.live_sports_circular_icon;
            liveTextColors[0] = R.color.colorBlack;
            liveTextColors[1] = R.color.colorSecondary;
            holder.liveTitle.startLiveAnimation(new String[]{gamePeriod, LIVE_TEXT}, liveLeftDrawables, liveTextColors);
        }


        // Scorecard final score title
        if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {
            // "TBD" is matched case-insensitively against the whole time but case-sensitively as a
            // substring of the start time; otherwise the start time is shown as, for example,
            // "7:30 PM" in US format.
            if ((aGame.getTime() != null && aGame.getTime().equalsIgnoreCase("TBD")) ||
                    (aGame.getStartTime() != null && aGame.getStartTime().contains("TBD"))) {
                holder.finalScoreTitle.setText("Tbd");
            } else {
                Date d = DateTimeHelper.convertUtcToDeviceTimeZone(aGame.getUtcStartTime());

                String dateStr = "";
                try {
                    // If formatting throws, the title is set to an empty string.
                    dateStr = new SimpleDateFormat("h:mm a", Locale.US).format(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.finalScoreTitle.setText(dateStr);
            }
        }

        if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
            // Overrides the "Final" label for past games, though the time-format pass below can
            // still replace it.
            holder.finalScoreTitle.setText("Final");
        }

        // Setting click listener
        holder.scoreCardMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BoxScoreActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("extra_game_data", aGame);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Home team icon
        try {
            if (holder.homeTeamIcon != null) {
                // A null team passes a non-null placeholder string instead of a logo URL; the team
                // default logo is given as both the default and the error image.
                ImageManager.Instance.setNetworkViewImage((homeTeam == null) ? "urlfromsevernull" : homeTeam.getLogo(),
                        holder.homeTeamIcon, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            }

            // Vis team icon
            if (holder.visTeamIcon != null) {
                ImageManager.Instance.setNetworkViewImage((visTeam == null) ? "urlfromsevernull" : visTeam.getLogo(),
                        holder.visTeamIcon, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TBA scorer card
        if (aGame.isHeadToHead()) {
            holder.row2.setVisibility(View.VISIBLE);
            holder.row3.setVisibility(View.VISIBLE);
            holder.tbaScoreCardTextView.setVisibility(View.GONE);
        } else {
            holder.row2.setVisibility(View.INVISIBLE);
            holder.row3.setVisibility(View.INVISIBLE);

            holder.tbaScoreCardTextView.setText((aGame.getTournament() != null && aGame.getTournament().getName() != null) ? aGame.getTournament().getName() : "");
        }

        // Listen live icon
        if (holder.listenLiveIcon != null && gameStatus == ScoreBoardManager.GameStatus.CURRENT && mContext != null) {

            String listenLiveUrl = aGame.getListenLiveUrl();
            if (!TextUtils.isEmpty(listenLiveUrl)) {
                holder.listenLiveIcon.setVisibility(View.VISIBLE);

                if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() && aGame.getId() != null &&
                        CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null &&
                        CoreApplication.getInstance().getListenLiveData().getRunningGameId().equals(aGame.getId()))
                    holder.listenLiveIcon.setSelected(true);
                else holder.listenLiveIcon.setSelected(false);

            } else holder.listenLiveIcon.setVisibility(View.GONE);
        }

        // Score bar time format
        if (holder.finalScoreTitle != null && !TextUtils.isEmpty(aGame.getTimeFormat())) {

            if (holder.listenLiveIcon.getVisibility() == View.VISIBLE ||
                    holder.watchLiveIcon.getVisibility() == View.VISIBLE)
                holder.finalScoreTitle.setVisibility(View.GONE);

            else {
                holder.finalScoreTitle.setVisibility(View.VISIBLE);
                holder.finalScoreTitle.setText(aGame.getTimeFormat());
            }
        }
    }

    /**
     * Get the item size.
     *
     * @return The item size.
     */
    @Override
    public int getItemCount() {
        // A null list yields zero items, so the RecyclerView binds nothing.
        return (games == null) ? 0 : games.size();
    }

    public void updateScoreboard(ArrayList<Games> games) {
        // Sorted like the constructor's list; notifyDataSetChanged then rebinds every visible
        // card.
        this.games = ScoreBoardManager.Instance.sortScorecard(games);
        notifyDataSetChanged();
    }

    public ArrayList<Games> getGames() {
        // Returns the sorted list the adapter binds from, so its order matches adapter positions.
        return games;
    }

    /**
     * Finds every card view once per inflated layout. sportIcon, the rank views and the team icons
     * are only used after a null check; the other views are dereferenced directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView sportIcon;
        private CustomTextView dateTitle;
        private LiveGameCustomTextView liveTitle;
        private CustomTextView finalScoreTitle;
        private ImageView listenLiveIcon;
        private NetworkImageView homeTeamIcon;
        private CustomTextView homeTeamRank;
        private CustomTextView homeTeamName;
        private CustomTextView homeTeamScore;
        private NetworkImageView visTeamIcon;
        private CustomTextView visTeamRank;
        private CustomTextView visTeamName;
        private CustomTextView visTeamScore;
        private RelativeLayout scoreCardMainLayout;
        private CustomTextView tbaScoreCardTextView;
        private TableRow row2;
        private TableRow row3;
        private ImageView watchLiveIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            sportIcon = (ImageView) itemView.findViewById(R.id.sport_icon);
            dateTitle = (CustomTextView) itemView.findViewById(R.id.date_title);
            liveTitle = (LiveGameCustomTextView) itemView.findViewById(R.id.live_title);
            finalScoreTitle = (CustomTextView) itemView.findViewById(R.id.final_score_title);
            listenLiveIcon = (ImageView) itemView.findViewById(R.id.listen_live_icon);
            homeTeamIcon = (NetworkImageView) itemView.findViewById(R.id.home_team_icon);
            homeTeamRank = (CustomTextView) itemView.findViewById(R.id.home_team_rank);
            homeTeamName = (CustomTextView) itemView.findViewById(R.id.home_team_name);
            homeTeamScore = (CustomTextView) itemView.findViewById(R.id.home_team_score);
            visTeamIcon = (NetworkImageView) itemView.findViewById(R.id.vis_team_icon);
            visTeamRank = (CustomTextView) itemView.findViewById(R.id.vis_team_rank);
            visTeamName = (CustomTextView) itemView.findViewById(R.id.vis_team_name);
            visTeamScore = (CustomTextView) itemView.findViewById(R.id.vis_team_score);
            scoreCardMainLayout = (RelativeLayout) itemView.findViewById(R.id.scorecard_main_layout);
            tbaScoreCardTextView = (CustomTextView) itemView.findViewById(R.id.tbaScoreCardTextView);
            row2 = (TableRow) itemView.findViewById(R.id.row2);
            row3 = (TableRow) itemView.findViewById(R.id.row3);
            watchLiveIcon = (ImageView) itemView.findViewById(R.id.watch_live_icon);
        }
    }
}
