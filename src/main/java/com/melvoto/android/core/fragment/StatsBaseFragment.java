package com.melvoto.android.core.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.olemiss.standings.StandingsData;
import com.melvoto.android.core.sal.olemiss.stats.PlayerData;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;

import java.lang.reflect.Type;

/**
 * Base of the fragments that show stats data of type T loaded from the server. StatsManager keeps
 * each endpoint's data as one row (feed_name the endpoint, source the request type); initLoader
 * watches that row, parses it (ScheduleData, StandingsData[] or PlayerData by request type) and
 * hands it to updateUI each time it changes.
 */
public abstract class StatsBaseFragment<T> extends BaseFragment {

    /**
     * The loaders of the app's lists; each value is a distinct loader id.
     */
    public enum LoaderID {
        NewsFeed(1), SocialFeed(2), MultimediaFeed(3), Featured(4), Section(5), ListenLive(6),
        ScoreBoard(7), SelectedSports(8), Images(9), UserFeed(10), ScheduleOlemiss(11), Standings(12),
        CollegePlayer(13), Event(14), EventScheduleFeed(15), Chef(16), ChefFeed(17), Recipe(18),
        RecipeFeed(19), Restaurant(20), RestaurantFeed(21), Exhibitor(22), ExhibitorFeed(23),
        Designer(24), DesignerEvent(25), CuisineEventScheduleFeed(26);

        private final int mValue;

        LoaderID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    protected String mLogTag = "STATS";

    /**
     * Starts the activity's loader of the given id over the endpoint's stored data and asks
     * StatsManager to refresh that data from the server; an existing loader of that id is reused,
     * so callers destroy it first to change the endpoint. Every delivered row goes to updateUI,
     * then hideProgress, then scheduleUpdateDataTimer.
     *
     * @param refresh           unused: every call refreshes (a caller's own nudge while that
     *                          refresh waits adds nothing)
     * @param updateIntervalSec passed to scheduleUpdateDataTimer after each load; 0 for none
     */
    protected void initLoader(final int loaderId, final StatsRequestType type, final String endpoint,
                              boolean refresh, final int updateIntervalSec) {
        if (getActivity() == null || type == null || endpoint == null) {
            Logger.w(mLogTag, String.format("initLoader(): no endpoint for loader %d", loaderId));
            return;
        }
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(getActivity(), TeamAppProvider.getContentUri(getLoaderID(type)),
                        new String[]{"json"}, "feed_name = ? AND source = ?",
                        new String[]{endpoint, type.name()}, "modified_date_ms DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // No row yet: the refresh is still on its way and the provider's change notice
                // loads again.
                if (!isAdded() || cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                T data;
                try {
                    data = new Gson().fromJson(cursor.getString(0), getDataType(type));
                } catch (JsonSyntaxException e) {
                    Logger.logException(mLogTag, e);
                    showError(R.string.stats_load_error);
                    return;
                }
                updateUI(data);
                hideProgress();
                scheduleUpdateDataTimer(updateIntervalSec);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        StatsManager.Instance.nudgeRefresh(type, endpoint);
    }

    /**
     * Shows the loaded data. Fragments that start no loader of their own (BoxScoreFragment) keep
     * this, which only logs.
     */
    protected void updateUI(T data) {
        Logger.d(mLogTag, "Stats data loaded, no view to show it.");
    }

    /**
     * Ends the progress shown while loading.
     */
    protected void hideProgress() {
        showProgressAnimation(false);
    }

    /**
     * Tells the user the data could not be shown.
     */
    protected void showError(int errorResId) {
        hideProgress();
        if (isAdded()) {
            Toast.makeText(getActivity(), errorResId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after each load with initLoader's updateIntervalSec; subclasses that poll override it.
     */
    protected void scheduleUpdateDataTimer(int timeInSec) {
    }

    /**
     * The loader id whose table keeps the data of the request type; StatsManager writes there and
     * initLoader reads there.
     */
    public static LoaderID getLoaderID(StatsRequestType type) {
        switch (type) {
            case ScheduleOlemiss:
                return LoaderID.ScheduleOlemiss;
            case StandingsSports:
                return LoaderID.Standings;
            default:
                return LoaderID.CollegePlayer;
        }
    }

    private static Type getDataType(StatsRequestType type) {
        switch (type) {
            case ScheduleOlemiss:
                return ScheduleData.class;
            case StandingsSports:
                return StandingsData[].class;
            default:
                return PlayerData.class;
        }
    }
}
