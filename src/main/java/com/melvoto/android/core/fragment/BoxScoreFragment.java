/*
 * Shows one game's detail screen: a header with both teams, scores and status, action buttons for
 * tickets, calendar, listen-live and watch-live, a notification bell with a bottom sheet of
 * push-tag switches, and, for past or live head-to-head games, a tabbed pager of team stats,
 * play-by-play and player stats. onCreate loads the game from the activity intent, either by id
 * through BoxScoreManager or as a serialized Games object. onActivityCreated then builds the view
 * in a fixed order, and initVars must run first because it sets gameStatus and every view field
 * the later steps read. Refreshed games arrive through manageScoreBoardData, which rebinds the
 * header and the team-stats tab for the matching id. Listen-live state is shared with the rest of
 * the app through CoreApplication's ListenLiveBroadcastData and the ListenLiveManager singleton,
 * and a local broadcast receiver, registered only between onStart and onStop, re-syncs the button
 * from that state.
 */
package com.melvoto.android.core.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.adapter.SwitchListAdapter;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.LiveGameCustomTextView;
import com.symenix.android.base.customviews.NoScrollViewPager;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.BoxScoreManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager.GameStatus;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.customviews.CustomTabLayout;
import com.melvoto.android.core.fragment.olemiss.ScoreCardHelperFragment;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.SubCategories;
import com.melvoto.android.core.sal.olemiss.Team;
import com.melvoto.android.core.services.AudioStreamService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Game-detail fragment built on ScoreCardHelperFragment with a Void type argument; it overrides
 * manageScoreBoardData and canStartUpdatingScores to take part in that base class's score refresh.
 */
public class BoxScoreFragment extends ScoreCardHelperFragment<Void> {

    public static final String LOG_TAG = BoxScoreFragment.class.getName();
    /**
     * Intent extra holding the game id as a String; the same key also passes the id to the
     * play-by-play tab in its arguments.
     */
    public static final String EXTRA_GAME_ID = "intent_game_id";
    /**
     * Intent extra holding a serialized Games object; it is read only when no game id extra is
     * present.
     */
    public static final String EXTRA_GAME_DATA = "extra_game_data";
    private static final String LIVE_TEXT = "Live";
    /**
     * Argument key for the endpoint URL handed to the play-by-play and player-stats child
     * fragments.
     */
    public static final String EXTRA_API_URL = "extra-api-url";
    /**
     * Read once when the fragment is constructed; only its user push preference is used, as a
     * parameter of analytics events.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    private NoScrollViewPager mViewPager;
    private View cboxLeft;
    private View boxScoreParent;
    /**
     * Set in initVars from the game's state string, with a null state read as PAST; it stays null
     * if no game data was loaded, and manageScoreBoardData does not change it.
     */
    private ScoreBoardManager.GameStatus gameStatus;
    /**
     * Replaced by manageScoreBoardData whenever a refreshed game with the same id arrives, so
     * listeners read it at click time rather than capturing it.
     */
    private Games boxScoreData;
    /**
     * The order of this array fixes the tab positions: 0 is team stats, 1 is play-by-play and 2 is
     * player stats. getItem picks the fragment type by comparing these titles.
     */
    private String[] mPageTitleArr;
    /**
     * Cache of the child fragments the pager adapter created, keyed by tab position;
     * onPageSelected looks up the selected fragment here.
     */
    private HashMap<Integer, Fragment> tabFragmentsList;
    /**
     * Kept so manageScoreBoardData can push refreshed game data straight into the team-stats tab;
     * it stays null until the adapter builds that tab.
     */
    private BoxScoreTeamStats boxScoreTeamStatsFragment;
    /**
     * Both come from the sport's sub-category in onCreate; playerStatsURL already has the schedule
     * id filled in.
     */
    private String playByPlayURL, playerStatsURL;
    /**
     * Set from the intent, or from the loaded game when the game came serialized;
     * manageScoreBoardData ignores every refresh while it is null.
     */
    String gameID = null;
    private CustomTabLayout mTabLayout;
    private ImageButton btnRight;
    private TextView tvTeam1Rank, tvTeam2Rank, team1WlRecord, team2WlRecord, tvTeam1Score, tvTeam2Score,
            tvVenueName, tvStation, tournamentTextView;
    private TextView tvTeam1Name, tvTeam2Name, tvBoxScoreHeader1;
    private LiveGameCustomTextView tvBoxScoreHeader2;
    private NetworkImageView imgTeam1Logo, imgTeam2Logo;
    /**
     * Copied from the game in onCreate; only head-to-head games get the tab pager, and onResume
     * hides the tabs whenever it is false.
     */
    private boolean isHeadToHead;
    /**
     * Built on the first bell click and then reused, so later clicks just reshow the same sheet
     * and its item list.
     */
    private BottomSheetDialog bottomSheetDialog;
    private ImageView scoreBoardlistenLiveImage;
    private TextView scoreBoardlistenLiveText;
    private RelativeLayout buyTicket, addToCalendar, listenLive, watchLive;
    /**
     * Localized tab titles loaded in initVars; getItem matches them against mPageTitleArr to
     * decide which fragment to create.
     */
    private String PLAY_BY_PLAY, PLAYER_STATS, TEAM_STATS;
    /**
     * True only for a live game with a listen-live URL. It is fixed in initVars, so refreshed data
     * does not switch bindScoreboardData between its two listen-live branches.
     */
    private boolean isListenLiveEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras come from the host activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        // At least one of the two extras must be present; otherwise boxScoreData stays null and
        // every later step that depends on it is skipped.
        if (bundle.getString(EXTRA_GAME_ID) != null || bundle.getSerializable(EXTRA_GAME_DATA) != null) {
            try {
                gameID = bundle.getString(EXTRA_GAME_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An id wins over serialized data; the game is then looked up in BoxScoreManager
            // instead of being read from the bundle.
            if (gameID != null) {
                boxScoreData = BoxScoreManager.Instance.getBoxScore(gameID);
            } else {
                boxScoreData = (Games) bundle.getSerializable(EXTRA_GAME_DATA);
            }
        }
        // Only the serialized-game path copies the id; both paths copy the head-to-head flag.
        // manageScoreBoardData needs the id to match refreshed games.
        if (boxScoreData != null) {
            if (gameID == null) {
                gameID = boxScoreData.getId();
            }
            isHeadToHead = boxScoreData.isHeadToHead();
        }

        // These two flags and isScoreboardLoaded are fields inherited from
        // ScoreCardHelperFragment, set here from the app's college stats helper before any score
        // refresh can use them.
        isCurrentGameRequiredV2 = CoreApplication.getInstance().getCollegeStatsHelper().isV2ScoreSupported();
        isCurrentGameRequiredV3 = CoreApplication.getInstance().getCollegeStatsHelper().isV3ScoreSupported();

        isScoreboardLoaded = true;

        // With no game loaded the lookup runs with a null sport type, and the two URLs are only
        // filled if a sub-category comes back.
        SubCategories subCategory = SportSelectionManager.Instance.getSchedulesForCategory(boxScoreData != null ? boxScoreData.getSportType() : null);
        if (subCategory != null) {
            playByPlayURL = subCategory.getPlayByPlay();
            playerStatsURL = subCategory.getGamePlayerStats();
            if (playerStatsURL != null) {
                // Fills the schedule-id token, e.g. ".../stats/{scheduleId}" with game id "123"
                // becomes ".../stats/123". The play-by-play URL is left as is and gets the game id
                // through its fragment arguments instead.
                playerStatsURL = playerStatsURL.replace("{scheduleId}", boxScoreData.getId());
            }
        }

        // Created once per fragment instance, so cached tab fragments survive only as long as this
        // fragment does.
        tabFragmentsList = new HashMap<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listen for audio service request updates to refresh the listen live button
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop so the receiver never runs on a stopped fragment; each
        // onStart registers it again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    /**
     * Runs when the audio service reports a processed request. Unless the broadcast flags a
     * play/pause toggle, the stream is treated as finished: the service is stopped and unbound and
     * the app-wide service reference is cleared.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean playAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);
            if (!playAndPauseCase) {
                if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                    // Failures from stopService or unbindService are ignored, such as unbinding a
                    // connection that is no longer bound, so the button state below is still
                    // refreshed.
                    try {
                        CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                        CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                    } catch (Exception ignore) {

                    }
                }
                if (CoreApplication.getInstance().getAudioService() != null) {
                    CoreApplication.getInstance().setAudioService(null);
                }
            }
            // Runs for every broadcast, including play/pause toggles, so the button always follows
            // the shared listen-live data.
            setListenLiveButtonState();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_box_score, null, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (boxScoreData != null) {
            // A null state string counts as PAST, as in initVars. Enum valueOf throws for any
            // string that is not a GameStatus constant name.
            GameStatus gameState = boxScoreData.getGameState() == null ? GameStatus.PAST : GameStatus.valueOf(boxScoreData.getGameState());
            if (gameState == GameStatus.CURRENT || gameState == GameStatus.PAST) {
                // The ad is bound only for live and past games; future games get none.
                GlobalAdManager.INSTANCE.bindAd(14, getActivity(), (LinearLayout) getView().findViewById(R.id.adParentLayout), boxScoreData.getSportType(), null, null);
            }
            // initVars must come first: it assigns gameStatus, isListenLiveEnabled and all the
            // view fields that the four calls after it read.
            initVars();
            bindScoreboardData();
            bindData();
            setHeaderButtonListeners();
            setButtons();

            // Anything other than PAST or CURRENT, in practice FUTURE, gets no tabs and a locked
            // app bar, and only the future-game analytics are sent.
            if (!(gameStatus == ScoreBoardManager.GameStatus.PAST || gameStatus == ScoreBoardManager.GameStatus.CURRENT)) {
                mTabLayout.setVisibility(View.GONE);
                disableAppBarScroll();
                if (boxScoreData.getVisTeam() != null) {
                    AnalyticsManager.Instance.trackGoogleEvent("Home", "Open Future Game Details", boxScoreData.getSportName() + " vs " + boxScoreData.getVisTeam().getAbbr(), null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                }
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Future Game Details", getActivity());

            } else {
                // Tabs are set up only for past or live games; the analytics below record the
                // team-stats tab the pager opens on, and onPageSelected reports later tab
                // switches.
                setUpBoxScoreTabs();

                if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Team Stats", getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Team Stats", getActivity());

                    if (boxScoreData.getVisTeam() != null) {
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Open Live Game Details", boxScoreData.getSportName() + " vs " + boxScoreData.getVisTeam().getAbbr(), null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    }
                } else {
                    AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Team Stats", getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Team Stats", getActivity());

                    if (boxScoreData.getVisTeam() != null) {
                        AnalyticsManager.Instance.trackGoogleEvent("Home", "Open Past Game Details", boxScoreData.getSportName() + " vs " + boxScoreData.getVisTeam().getAbbr(), null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Future games log their screen view on every resume; past and live games log theirs once,
        // in onActivityCreated.
        if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("Future Game Details", getActivity());
        }
        // Runs on every resume, so non-head-to-head games keep their tabs hidden and the app bar
        // locked even after the view is rebuilt.
        if (!isHeadToHead && mTabLayout != null) {
            mTabLayout.setVisibility(View.GONE);
            disableAppBarScroll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the overlay permission request for the floating player icon
        if (requestCode == 4280) {
            // Tells the audio stream whether overlay drawing is now allowed, so the stream starts
            // either way and only the floating icon depends on the grant.
            if (Settings.canDrawOverlays(getActivity())) {
                ListenLiveManager.getInstance().initializeAudioStream(true);
            } else {
                ListenLiveManager.getInstance().initializeAudioStream(false);
            }
        } else {
            // Any other request code falls through to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void disableAppBarScroll() {
        // The Handler is bound to the calling thread's looper, the main thread here, and runs the
        // lock-up 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, and getView would then be
                // unusable.
                if (isAdded()) {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getView().findViewById(R.id.appBar).getLayoutParams();
                    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
                    // The behavior may still be unset on the app bar; in that case the app bar is
                    // left draggable.
                    if (behavior != null) {
                        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                            @Override
                            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                // Returning false stops the user from dragging the app bar, so the
                                // header cannot be collapsed by touch.
                                return false;
                            }
                        });
                    }
                }
            }
        }, 500);
    }

    private void initVars() {
        // Same rule as onActivityCreated: a missing state is shown as a finished game.
        if (boxScoreData.getGameState() == null) {
            gameStatus = ScoreBoardManager.GameStatus.PAST;
        } else {
            gameStatus = ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState());
        }

        cboxLeft = getView().findViewById(R.id.btnNotificationBoxScore);
        btnRight = (ImageButton) getView().findViewById(R.id.btnCloseBoxScore);
        TEAM_STATS = getString(R.string.team_stats);
        PLAY_BY_PLAY = getString(R.string.play_by_play);
        PLAYER_STATS = getString(R.string.player_stats);

        mTabLayout = (CustomTabLayout) getView().findViewById(R.id.boxScoreTabs);
        mViewPager = (NoScrollViewPager) getView().findViewById(R.id.boxScorePager);
        // Every game gets all three titles here; whether the tabs are shown is decided later in
        // setUpBoxScoreTabs and onResume.
        mPageTitleArr = new String[]{TEAM_STATS, PLAY_BY_PLAY, PLAYER_STATS};

        boxScoreParent = getView().findViewById(R.id.boxScoreParent);

        imgTeam1Logo = (NetworkImageView) getView().findViewById(R.id.logoTeam1);
        imgTeam2Logo = (NetworkImageView) getView().findViewById(R.id.logoTeam2);
        tvTeam1Name = (TextView) getView().findViewById(R.id.team1Name);
        tvTeam2Name = (TextView) getView().findViewById(R.id.team2Name);
        tvTeam1Rank = (TextView) getView().findViewById(R.id.team1Rank);
        tvTeam2Rank = (TextView) getView().findViewById(R.id.team2Rank);
        team1WlRecord = (TextView) getView().findViewById(R.id.team1WlRecord);
        team2WlRecord = (TextView) getView().findViewById(R.id.team2WlRecord);
        tvTeam1Score = (TextView) getView().findViewById(R.id.team1Score);
        tvTeam2Score = (TextView) getView().findViewById(R.id.team2Score);
        tournamentTextView = (TextView) getView().findViewById(R.id.tournamentTextView);
        tvVenueName = (TextView) getView().findViewById(R.id.venueName);
        tvStation = (TextView) getView().findViewById(R.id.tvStation);
        tvBoxScoreHeader1 = (TextView) getView().findViewById(R.id.bosScoreHeader1);
        tvBoxScoreHeader2 = (LiveGameCustomTextView) getView().findViewById(R.id.bosScoreHeader2);
        buyTicket = (RelativeLayout) getView().findViewById(R.id.scoreBoardBuyTickets);
        addToCalendar = (RelativeLayout) getView().findViewById(R.id.scoreBoardAddToCalendar);
        listenLive = (RelativeLayout) getView().findViewById(R.id.scoreBoardlistenLive);
        watchLive = (RelativeLayout) getView().findViewById(R.id.scoreBoardWatchLive);
        scoreBoardlistenLiveText = (TextView) getView().findViewById(R.id.scoreBoardlistenLiveText);
        scoreBoardlistenLiveImage = (ImageView) getView().findViewById(R.id.scoreBoardlistenLiveImage);

        // Listen-live needs both a live game and a non-empty stream URL; bindScoreboardData takes
        // one of its two branches from this value.
        isListenLiveEnabled = gameStatus == GameStatus.CURRENT && !TextUtils.isEmpty(boxScoreData.getListenLiveUrl());

        // Enlarge the touch areas of the header buttons to the minimum clickable size
        final View parent = (View) cboxLeft.getParent();
        final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
        // Falls back to 0 when the host is not a BaseActivity, which asks for no minimum size.
        final int iconMinSizeRequired = getActivity() != null && getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getClickablesMinSizeRequired() : 0;
        if (isAdded()) {
            // Posted so the delegates are computed after layout, when the buttons have real sizes
            // to enlarge from.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    delegatesParent.newDelegate(cboxLeft, iconMinSizeRequired);
                    delegatesParent.newDelegate(btnRight, iconMinSizeRequired);
                    delegatesParent.newDelegate(listenLive, iconMinSizeRequired);
                    parent.setTouchDelegate(delegatesParent);
                }
            });
        }
    }

    /**
     * Converts the UTC start time to the device zone and prints it as, e.g., "Mar 05". Any failure
     * is logged and yields an empty string, leaving the header blank.
     */
    private String getFormattedDate(String date) {
        String resultDate = "";
        try {
            Date d = DateTimeHelper.convertUtcToDeviceTimeZone(date);
            SimpleDateFormat df = new SimpleDateFormat("MMM dd", Locale.US);
            resultDate = df.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    /**
     * Same conversion, printed as, e.g., "7:30 PM"; unlike getFormattedDate it has no catch, so a
     * failure here propagates to bindScoreboardData.
     */
    private String getFormattedTime(String date) {
        Date d = DateTimeHelper.convertUtcToDeviceTimeZone(date);
        SimpleDateFormat df = new SimpleDateFormat("h:mm a", Locale.US);
        return df.format(d);
    }

    private void bindData() {
        if (cboxLeft != null) {
            // Past games have no notifications to manage, so the bell is hidden outright.
            if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
                cboxLeft.setVisibility(View.GONE);
            } else {
                List<SwitchItem> itemList = null;
                String sportType = boxScoreData.getSportType();
                if (sportType != null) {
                    // Notification groups are looked up by the upper-cased sport type.
                    sportType = sportType.toUpperCase();
                }
                PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
                NotificationTagGroup group = pushNotificationHelper.getComplexNotificationTagGroupById(PushNotificationHelper.NotificationType.RemoteConfig, sportType);
                if (group != null && isAdded()) {
                    itemList = pushNotificationHelper.getSwitchItemsForGroup(getActivity(), group);
                    if (itemList != null && itemList.size() > 0) {
                        // The bell is selected if any switch in the group has state 1; the loop
                        // stops at the first one it finds.
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).state == 1) {
                                cboxLeft.setSelected(true);
                                break;
                            } else {
                                cboxLeft.setSelected(false);
                            }
                        }
                    } else {
                        cboxLeft.setSelected(false);
                    }
                }
                // Also covers the cases where no group matched or the fragment was not added,
                // since itemList is then still null, so the bell is shown only when there are
                // switches to present.
                if (itemList == null || itemList.size() == 0) {
                    cboxLeft.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindScoreboardData() {
        // Guarded because manageScoreBoardData also calls this method after network refreshes,
        // possibly after the fragment has left its activity.
        if (isAdded()) {
            // Team 1 on screen is always the visiting team and team 2 the home team.
            Team homeTeam = boxScoreData.getHomeTeam();
            Team visTeam = boxScoreData.getVisTeam();

            // Past: date plus "Final", with no calendar or watch-live button.
            if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
                tvBoxScoreHeader1.setText(getFormattedDate(boxScoreData.getUtcStartTime()));
                tvBoxScoreHeader2.setText(getString(R.string.Final));
                addToCalendar.setVisibility(View.GONE);
                watchLive.setVisibility(View.GONE);
            } else if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                team1WlRecord.setVisibility(View.GONE);
                team2WlRecord.setVisibility(View.GONE);
                // The period and clock are joined only when a clock value exists, e.g. "2nd" and
                // "5:32" give "2nd | 5:32", and a bare "2nd" otherwise.
                String prd = boxScoreData.getPeriod();
                if (!TextUtils.isEmpty(boxScoreData.getPeriodTime())) {
                    prd = prd + " | " + boxScoreData.getPeriodTime();
                }
                tvBoxScoreHeader1.setText(getFormattedDate(boxScoreData.getUtcStartTime()));
                // Hands the live view two texts with matching icon and color resources: the period
                // string with icon 0 and white, and "Live" with the live icon and the secondary
                // color.
                tvBoxScoreHeader2.startLiveAnimation(new String[]{prd, LIVE_TEXT}, new int[]{0, R.drawable.live_sports_circular_icon}, new int[]{R.color.colorWhite, R.color.colorSecondary});
                addToCalendar.setVisibility(View.GONE);
            } else if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {
                tvBoxScoreHeader1.setText(getFormattedDate(boxScoreData.getUtcStartTime()));
                // The time counts as undecided when the time field equals "TBD" ignoring case or
                // the start-time field contains "TBD"; the calendar button is then hidden because
                // there is no real start to export.
                if ((boxScoreData.getTime() != null && boxScoreData.getTime().equalsIgnoreCase("TBD")) || (boxScoreData.getStartTime() != null && boxScoreData.getStartTime().contains("TBD"))) {
                    addToCalendar.setVisibility(View.GONE);
                    tvBoxScoreHeader2.setText(getString(R.string.future_game_tba_txt));
                } else {
                    // Otherwise shows the local start time followed by the device time-zone
                    // string, e.g. "7:30 PM" plus the zone label.
                    tvBoxScoreHeader2.setText(getFormattedTime(boxScoreData.getUtcStartTime()) + " " + DateTimeHelper.getDeviceTimezoneString());
                }
                // INVISIBLE rather than GONE keeps the score slots' space, so the header layout
                // does not shift for future games.
                tvTeam1Score.setVisibility(View.INVISIBLE);
                tvTeam2Score.setVisibility(View.INVISIBLE);
                watchLive.setVisibility(View.GONE);
            }

            manageTournament();

            // A non-empty server-side time format replaces whatever the status branches above
            // wrote into the second header.
            if (!TextUtils.isEmpty(boxScoreData.getTimeFormat())) {
                tvBoxScoreHeader2.setText(boxScoreData.getTimeFormat());
            }
            // Empty ranks and rank "0" are both shown as blank.
            tvTeam1Rank.setText(visTeam != null && !TextUtils.isEmpty(visTeam.getRank()) && !visTeam.getRank().equals("0") ? visTeam.getRank() : "");
            tvTeam2Rank.setText(homeTeam != null && !TextUtils.isEmpty(homeTeam.getRank()) && !homeTeam.getRank().equals("0") ? homeTeam.getRank() : "");
            // A team with no data still gets a call, with the default logo resource given for both
            // the loading and the error image.
            ImageManager.Instance.setNetworkViewImage((visTeam == null ? "urlfromsevernull" : visTeam.getLogo()), imgTeam1Logo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            ImageManager.Instance.setNetworkViewImage((homeTeam == null ? "urlfromsevernull" : homeTeam.getLogo()), imgTeam2Logo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            tvTeam1Name.setText(visTeam == null ? "" : visTeam.getName());
            tvTeam2Name.setText(homeTeam == null ? "" : homeTeam.getName());
            // Records are wrapped in parentheses, e.g. "5-3" becomes "(5-3)"; an empty record or
            // "0-0" is left blank.
            team1WlRecord.setText(visTeam != null && !TextUtils.isEmpty(visTeam.getWLRecord()) && !visTeam.getWLRecord().equalsIgnoreCase("0-0") ? "(" + visTeam.getWLRecord() + ")" : "");
            team2WlRecord.setText(homeTeam != null && !TextUtils.isEmpty(homeTeam.getWLRecord()) && !homeTeam.getWLRecord().equalsIgnoreCase("0-0") ? "(" + homeTeam.getWLRecord() + ")" : "");
            tvTeam1Score.setText((visTeam == null ? "" : visTeam.getScore()));
            tvTeam2Score.setText((homeTeam == null ? "" : homeTeam.getScore()));
            tvVenueName.setText(boxScoreData.getVenue());
            tvStation.setText((boxScoreData.getTvStationsAbbr() == null ? "" : (boxScoreData.getTvStationsAbbr())));

            try {
                if (isListenLiveEnabled) {
                    // Creates the service intent kept in the shared ListenLiveManager, which the
                    // stop and unbind calls elsewhere in this class use.
                    ListenLiveManager.getInstance().audioServiceIntent = new Intent(getActivity(), AudioStreamService.class);
                    checkAndInitListenLiveButton();

                } else {
                    listenLive.setVisibility(View.GONE);
                    // Without listen-live, a live game with a watch-live URL shows the watch
                    // button instead.
                    if (gameStatus == GameStatus.CURRENT && !TextUtils.isEmpty(boxScoreData.getWatchLiveUrl())) {
                        watchLive.setVisibility(View.VISIBLE);
                    } else {
                        watchLive.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void manageTournament() {

        // Head-to-head games show the two-team block; other games, such as tournament events, show
        // the alternate block with the tournament name instead.
        if (boxScoreData.isHeadToHead()) {
            getView().findViewById(R.id.teamInfoLayout).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the team block's space while the non-head-to-head block is shown.
            getView().findViewById(R.id.teamInfoLayout).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.non_h2h_parent).setVisibility(View.VISIBLE);

            if (boxScoreData.getTournament() != null && !TextUtils.isEmpty(boxScoreData.getTournament().getName())) {
                tournamentTextView.setVisibility(View.VISIBLE);
                tournamentTextView.setText(boxScoreData.getTournament().getName());
            } else {
                tournamentTextView.setVisibility(View.GONE);
            }

            // The outcome score appears only for finished games that carry a non-empty tournament
            // outcome.
            if (gameStatus == ScoreBoardManager.GameStatus.PAST && boxScoreData.getTournament() != null && !TextUtils.isEmpty(boxScoreData.getTournament().getOutcomeScore())) {
                TextView outcomeScore = (TextView) getView().findViewById(R.id.outcomeScoreTv);
                outcomeScore.setVisibility(View.VISIBLE);
                outcomeScore.setText(boxScoreData.getTournament().getOutcomeScore());
            }
        }
    }

    private void setHeaderButtonListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the whole host activity; the transition set right after finish replaces
                // the default exit animation with a slide-down.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
        cboxLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The group and its switch items are fetched again on every click, but
                // showNotificationsPrompt only binds the list from the first click into its sheet.
                String sportType = boxScoreData.getSportType();
                if (sportType != null) {
                    sportType = sportType.toUpperCase();
                }
                PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
                NotificationTagGroup group = pushNotificationHelper.getComplexNotificationTagGroupById(PushNotificationHelper.NotificationType.RemoteConfig, sportType);
                if (group != null && isAdded()) {
                    List<SwitchItem> itemList = pushNotificationHelper.getSwitchItemsForGroup(getActivity(), group);
                    showNotificationsPrompt(itemList);
                }
            }
        });
    }

    private void showNotificationsPrompt(final List<SwitchItem> notificationItems) {
        // An empty or null list shows nothing, which matches bindData hiding the bell in that
        // case.
        if (isAdded() && notificationItems != null && notificationItems.size() > 0) {
            if (bottomSheetDialog == null) {
                View view = getLayoutInflater().inflate(R.layout.notification_list_prompt, null);
                ListView notifications = (ListView) view.findViewById(R.id.list_notifications);
                TextView heading = (TextView) view.findViewById(R.id.heading);
                heading.setText((TextUtils.isEmpty(boxScoreData.getSportName()) ? "" : boxScoreData.getSportName() + " " + getString(R.string.notification_prompt_title)));

                SwitchListAdapter switchAdapter;

                // Newer platforms report switch changes through a checked-change listener; older
                // ones get a click listener that reads the button's checked state itself.
                if (Build.VERSION.SDK_INT >= 14) {
                    switchAdapter = new SwitchListAdapter(getActivity(), notificationItems, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            switchClicked(buttonView, isChecked);
                        }
                    });
                } else {
                    switchAdapter = new SwitchListAdapter(getActivity(), notificationItems, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CompoundButton buttonView = (CompoundButton) v;
                            switchClicked(buttonView, buttonView.isChecked());
                        }
                    });
                }
                // Swaps the adapter's row layout for the one used inside this prompt.
                switchAdapter.setCustomLayout(R.layout.switch_item_on_prompt);
                notifications.setAdapter(switchAdapter);

                bottomSheetDialog = new BottomSheetDialog(getActivity());
                bottomSheetDialog.setContentView(view);
                // Swiping or tapping outside the sheet cancels it; the bell then syncs with the
                // switches just as with the Done button.
                bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        manageNotificationBellToggle(notificationItems);
                    }
                });
                bottomSheetDialog.show();

                view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                        manageNotificationBellToggle(notificationItems);
                    }
                });

            } else {
                bottomSheetDialog.show();
            }
        }
    }

    /**
     * Re-derives the bell state from the items' state values, which switchClicked updates through
     * the SwitchItem stored on each switch's tag.
     */
    private void manageNotificationBellToggle(List<SwitchItem> notificationItems) {
        boolean isAnyNotificationOn = false;
        for (SwitchItem switchItem : notificationItems) {
            if (switchItem.state == 1) {
                isAnyNotificationOn = true;
                break;
            }
        }
        cboxLeft.setSelected(isAnyNotificationOn);
    }

    private void switchClicked(CompoundButton buttonView, boolean isChecked) {
        if (isAdded()) {
            // The switch carries its SwitchItem under the SWITCH_ITEM_DATA tag key; a switch
            // without one is ignored.
            SwitchItem tag = (SwitchItem) buttonView.getTag(R.id.SWITCH_ITEM_DATA);
            if (tag != null) {
                // The item's state is updated before the push tag changes, so the bell sync on
                // close sees the new value.
                tag.state = isChecked ? 1 : 0;
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                if (tag.state == 1) {
                    // Turning a switch on subscribes to the item's tag string and turning it off
                    // removes it.
                    pushHelper.addTag(getActivity(), tag.strVal);
                } else {
                    pushHelper.removeTag(getActivity(), tag.strVal);
                }
            }
        }
    }

    private void setUpBoxScoreTabs() {
        // Only head-to-head games get tabs; for others the tabs stay as they are here and onResume
        // hides them.
        if (isHeadToHead) {
            String[] showSegmentFor = getResources().getStringArray(R.array.box_score_show_segment_for);
            // An empty resource array allows tabs for every sport; otherwise the sport type must
            // appear in it exactly, case included.
            if (showSegmentFor != null && showSegmentFor.length > 0) {
                List<String> showSegmentForArrayList = Arrays.asList(showSegmentFor);
                if (!showSegmentForArrayList.contains(boxScoreData.getSportType())) {
                    Logger.d("No need to show segemnted controls on box score");
                    mTabLayout.setVisibility(View.GONE);
                    disableAppBarScroll();
                    return;
                }
            }
            // The child fragment manager nests the tab fragments inside this fragment, so they are
            // destroyed with it.
            mViewPager.setAdapter(new BoxScorePagerAdapter(getChildFragmentManager()));
            mTabLayout.setupWithViewPager(mViewPager);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only tabs the adapter has already built are in the cache; a tab not yet
                    // created is skipped.
                    if (tabFragmentsList.containsKey(position)) {
                        Fragment selectedFragment = tabFragmentsList.get(position);
                        if (selectedFragment != null) {
                            if (selectedFragment instanceof BoxScorePlayByPlayFragment) {
                                ((BoxScorePlayByPlayFragment) selectedFragment).reloadData();

                                if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                                    AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Play by Play", getActivity());
                                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Play by Play", getActivity());

                                } else {
                                    AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Play by Play", getActivity());
                                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Play by Play", getActivity());

                                }
                            } else if (selectedFragment instanceof BoxScoreTeamStats) {
                                // Team stats log under the live or past name, matching what
                                // onActivityCreated logged for the first tab.
                                if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
                                    AnalyticsManager.Instance.trackAnalyticsScreenView("Live Game Details - Team Stats", getActivity());
                                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Live Game Details - Team Stats", getActivity());

                                } else {
                                    AnalyticsManager.Instance.trackAnalyticsScreenView("Past Game Details - Team Stats", getActivity());
                                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Past Game Details - Team Stats", getActivity());

                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void setButtons() {
        // With a ticket URL the button is visible only for future games, but its click handler is
        // attached for every status.
        if (!TextUtils.isEmpty(boxScoreData.getTicketUrl())) {
            if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {
                buyTicket.setVisibility(View.VISIBLE);
            } else {
                buyTicket.setVisibility(View.GONE);
            }

            buyTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Opens the app's own browser screen through its configured URL scheme, e.g.
                    // "<scheme>://browser", with the ticket link and title as extras.
                    activityIntent.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
                    activityIntent.putExtra("WEBLINK", boxScoreData.getTicketUrl());
                    activityIntent.putExtra("TITLE", getResources().getString(R.string.title_browser_buy_tickets));
                    startActivity(activityIntent);

                    if (boxScoreData.getVisTeam() != null) {
                        AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Buy Tickets", boxScoreData.getSportType() + " vs " + boxScoreData.getVisTeam().getAbbr(), boxScoreData.getSportName(), null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                    }
                }
            });
        } else {
            buyTicket.setVisibility(View.GONE);
        }

        // The handler is always set; bindScoreboardData decides whether the button is visible.
        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendar();
            }
        });

        // Watch-live is offered only for a live game with a URL; it opens WebViewActivity with
        // that link and an up-navigation flag.
        if (gameStatus == GameStatus.CURRENT) {
            if (!TextUtils.isEmpty(boxScoreData.getWatchLiveUrl())) {
                watchLive.setVisibility(View.VISIBLE);
                watchLive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        i.putExtra("WEBLINK", boxScoreData.getWatchLiveUrl());
                        i.putExtra("TITLE", getActivity().getString(R.string.watch_live_text));
                        i.putExtra("extra-navigation-up-intent", true);
                        getActivity().startActivity(i);
                    }
                });
            } else {
                watchLive.setVisibility(View.GONE);
            }
        } else {
            watchLive.setVisibility(View.GONE);
        }
    }

    private void checkAndInitListenLiveButton() {

        final String listenLiveURL = boxScoreData.getListenLiveUrl();
        if (!TextUtils.isEmpty(listenLiveURL) && gameStatus == GameStatus.CURRENT) {

            setListenLiveButtonState();
            listenLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected image means this game's stream is already marked as playing, so
                    // another tap does nothing.
                    if (scoreBoardlistenLiveImage != null && scoreBoardlistenLiveImage.isSelected()) {
                        Logger.d(LOG_TAG, "checkAndInitListenLiveButton(): Audio already playing");
                    } else {
                        if (!NetworkChangeReceiver.isNetworkAvailable(getContext())) {
                            networkErrorDialog();
                            return;
                        }
                        // The button flips to "playing" before any service call so the user gets
                        // instant feedback.
                        manageListenButton(true);

                        // True only when both ids are set and the running stream belongs to this
                        // game.
                        boolean isSameGameId = boxScoreData.getId() != null && CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null && CoreApplication.getInstance().getListenLiveData().getRunningGameId().equals(boxScoreData.getId());

                        if (CoreApplication.getInstance().getAudioService() != null) {
                            // For the same game the running service just toggles play and pause,
                            // and no new registration happens below.
                            if (isSameGameId) {
                                CoreApplication.getInstance().getAudioService().playOrPauseAudio();
                                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) && boxScoreData.getVisTeam() != null) {
                                    AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Play Listen Live", boxScoreData.getSportType() + " vs " + boxScoreData.getVisTeam().getAbbr(), boxScoreData.getSportName(), null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
                                }
                            } else {
                                // A stream for another game is stopped, its service unbound and
                                // its floating icon removed. The button is then reset here, and
                                // the broadcast receiver sets it again from the shared data.
                                CoreApplication.getInstance().getAudioService().stopAudioStream();

                                if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                                    CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                                    CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                                    CoreApplication.getInstance().sendBroadcast(new Intent("com.symenix.audioservice.action.removefloatingicon"));
                                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                        AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Stop Listen Live", "Stop", boxScoreData.getSportName(), null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
                                    }

                                    manageListenButton(false);
                                }
                            }
                        }

                        // Describes the stream now wanted: live, tied to this game id and URL.
                        ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
                        listenLiveData.setCurrentGameStatus(true);
                        listenLiveData.setRunningGameId(boxScoreData.getId());
                        listenLiveData.setRunningStreamingURL(listenLiveURL);

                        ListenLiveManager.getInstance().setGameDetails(boxScoreData.getSportType(), boxScoreData.getSportName(), boxScoreData.getVisTeam() != null ? boxScoreData.getVisTeam().getAbbr() : "");
                        ListenLiveManager.getInstance().setListenLiveUrl(listenLiveURL);
                        ListenLiveManager.getInstance().setStreamTitle(getResources().getString(R.string.stream_name), "");
                        // Only a different game, or no running game, replaces the shared
                        // listen-live data and registers this fragment for live audio; the same
                        // game keeps the existing session.
                        if (!isSameGameId) {
                            CoreApplication.getInstance().setListenLiveData(listenLiveData);
                            ListenLiveManager.getInstance().registerToLiveAudio(BoxScoreFragment.this);
                        }
                    }
                }
            });
        } else {
            listenLive.setVisibility(View.GONE);
        }
    }

    /**
     * "Playing" requires the shared data to be flagged as current and its running game id to equal
     * this game's id; any other case shows the listen text.
     */
    private void setListenLiveButtonState() {
        if (boxScoreData != null) {
            String gameId = boxScoreData.getId();
            if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() && gameId != null && CoreApplication.getInstance().getListenLiveData().getRunningGameId() != null && CoreApplication.getInstance().getListenLiveData().getRunningGameId().equals(gameId)) {
                manageListenButton(true);
            } else {
                manageListenButton(false);
            }
        }
    }

    private void manageListenButton(boolean isSelected) {
        if (isSelected) {
            scoreBoardlistenLiveText.setText(getString(R.string.box_score_playing_text));
        } else {
            scoreBoardlistenLiveText.setText(getString(R.string.box_score_listen_live_text));
        }
        // The image's selected flag is the state the click handler reads to decide whether audio
        // is already playing.
        scoreBoardlistenLiveImage.setSelected(isSelected);
    }

    public void networkErrorDialog() {
        int titleResId = R.string.startup_network_error_title;
        String message = getString(R.string.startup_network_error);
        ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
        errorDlg.setValues(titleResId, message);
        errorDlg.show();
    }

    @Override
    public void manageScoreBoardData(ArrayList<Games> games) {
        // A refresh without a known id, an empty list or a detached fragment changes nothing.
        if (isAdded() && gameID != null && games != null && games.size() > 0) {
            for (int i = 0; i < games.size(); i++) {
                // Each game with the same id rebinds the header and the team-stats tab. gameStatus
                // is not recomputed, so the status branch chosen in initVars is kept.
                if (!TextUtils.isEmpty(games.get(i).getId()) && games.get(i).getId().equals(gameID)) {
                    boxScoreData = games.get(i);
                    bindScoreboardData();
                    if (boxScoreTeamStatsFragment != null) {
                        boxScoreTeamStatsFragment.updateData(boxScoreData);
                    }
                }
            }
        }
    }

    @Override
    public boolean canStartUpdatingScores() {
        // Reads the latest state of the current data on each call; a missing state means no
        // updates, which matches treating it as PAST elsewhere.
        if (boxScoreData != null && boxScoreData.getGameState() != null) {
            ScoreBoardManager.GameStatus gameStatus = GameStatus.valueOf(boxScoreData.getGameState());
            if (gameStatus == GameStatus.CURRENT) {
                return true;
            }
        }
        return false;
    }

    private void addToCalendar() {
        // The start time is converted to the device time zone; a null result just leaves the begin
        // time out of the intent.
        Date eventStart = DateTimeHelper.convertUtcToDeviceTimeZone(boxScoreData.getUtcStartTime());
        Date eventEnd = null;
        String title = "";
        int allDay = 0;
        String address = "";
        if (boxScoreData != null) {
            address = TextUtils.isEmpty(boxScoreData.getVenue()) ? "" : boxScoreData.getVenue();
            Team visTeam = boxScoreData.getVisTeam();
            Team homeTeam = boxScoreData.getHomeTeam();
            if (visTeam != null && homeTeam != null) {
                // A title is built only when both teams exist, e.g. mascots "A" and "B" give "A
                // vs. B".
                title = visTeam.getMascot() + " vs. " + homeTeam.getMascot();
            }
        }

        Intent intent;
        if (android.os.Build.VERSION.SDK_INT >= 15) {
            // Opens the calendar app's insert screen for a new event marked busy, with the begin
            // time in epoch milliseconds.
            intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            if (eventStart != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
            }

            if (allDay != 0) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
            }

            if (!TextUtils.isEmpty(title) && isAdded()) {
                intent.putExtra(CalendarContract.Events.TITLE, title);
            }

            if (!TextUtils.isEmpty(address)) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
            }


        } else {
            // The older path asks for an event edit screen by MIME type and passes the title under
            // a plain "title" key.
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            if (eventStart != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
            }

            if (allDay != 0) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
            }

            if (!TextUtils.isEmpty(title) && isAdded()) {
                intent.putExtra("title", title);
            }
        }
        try {
            // Analytics are sent before the calendar is launched, so they are recorded even when
            // no calendar app handles the intent.
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                AnalyticsManager.Instance.trackAnalyticsScreenView("Add New Calendar Event", getActivity());
                if (boxScoreData.getVisTeam() != null) {
                    AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Add to Calendar", boxScoreData.getSportType() + " vs " + boxScoreData.getVisTeam().getAbbr(), boxScoreData.getSportName(), null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                }
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the intent, a toast reports the failure if the fragment
            // is still attached.
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.error_add_to_calendar, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pager adapter that builds the three tabs lazily and caches each new fragment in
     * tabFragmentsList by position.
     */
    class BoxScorePagerAdapter extends FragmentStatePagerAdapter {

        public BoxScorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come straight from mPageTitleArr, so a tab's position and its label always
            // match.
            return mPageTitleArr[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // A cached fragment is returned for a position the adapter has already built, so the
            // same instance is reused when the pager asks again.
            if (tabFragmentsList.containsKey(position) && tabFragmentsList != null) {
                fragment = tabFragmentsList.get(position);
            } else {
                // The type is chosen by title, not by position; any title other than play-by-play
                // or player stats, position 0 here, becomes team stats.
                if (mPageTitleArr[position].equals(PLAY_BY_PLAY)) {
                    fragment = new BoxScorePlayByPlayFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString(EXTRA_API_URL, playByPlayURL);
                    // Play-by-play receives its base URL plus the game id as separate arguments.
                    arguments.putString(EXTRA_GAME_ID, boxScoreData.getId());
                    fragment.setArguments(arguments);
                } else if (mPageTitleArr[position].equals(PLAYER_STATS)) {
                    fragment = new BoxScorePlayerStats();
                    Bundle arguments = new Bundle();
                    // Player stats receives only its URL, which onCreate already filled with the
                    // schedule id.
                    arguments.putString(EXTRA_API_URL, playerStatsURL);
                    fragment.setArguments(arguments);
                } else {
                    // The team-stats instance is also kept in a field so manageScoreBoardData can
                    // push updates to it.
                    boxScoreTeamStatsFragment = new BoxScoreTeamStats();
                    fragment = boxScoreTeamStatsFragment;
                }
                tabFragmentsList.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Always three pages, one per title in mPageTitleArr.
            return mPageTitleArr.length;
        }
    }
}
