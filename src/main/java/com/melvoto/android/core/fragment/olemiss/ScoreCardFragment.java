/*
 * Shows the stored scoreboard games as text lines in a list that a tap on the header opens and
 * closes. The fragment's own loader manager watches the ScoreBoard table through a CursorLoader.
 * Each delivery parses every row's json into Games, formats it as one line and replaces the
 * adapter's contents, so the list follows the table whenever the provider reports a change. The
 * adapter is built in onCreateView, and the loader starts only later in onActivityCreated, so
 * deliveries always find an adapter.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Team;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The scoreboard drawer of the main screen: a header that opens a list of the stored scoreboard
 * games (score board table, in scoreboard order), one line a game.
 */
public class ScoreCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "SCORE_CARD_FRAGMENT";

    private ListView mList;
    /**
     * It is backed by a growable ArrayList, so clear and addAll can replace all the lines on each
     * load.
     */
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_card, container, false);
        mList = (ListView) view.findViewById(R.id.scoreCardList);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        mList.setAdapter(mAdapter);
        view.findViewById(R.id.scoreCardHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between VISIBLE and GONE, and GONE lets the closed drawer take no
                // layout space.
                mList.setVisibility(mList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a configuration change, initLoader reuses the existing loader and hands back its
        // last result instead of creating a new loader.
        getLoaderManager().initLoader(StatsBaseFragment.LoaderID.ScoreBoard.getValue(), null, this);
    }

    /**
     * Closes the drawer when it is open.
     *
     * @return true when the drawer was open
     */
    public boolean closeScoreboardDrawer() {
        // mList is null before onCreateView, so a call that early returns false.
        if (mList != null && mList.getVisibility() == View.VISIBLE) {
            mList.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard),
                new String[]{"json"}, null, null, "sort_order DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<String> lines = new ArrayList<>();
        Gson gson = new Gson();
        // A null cursor skips the loop and leaves the list empty.
        while (cursor != null && cursor.moveToNext()) {
            try {
                Games game = gson.fromJson(cursor.getString(0), Games.class);
                if (game != null) {
                    // For example, visiting abbreviation "AAA" with score "3" and home "BBB" with
                    // score "5" in state "Final" gives "AAA 3 - BBB 5  Final".
                    lines.add(String.format("%s %s - %s %s  %s", name(game.getVisTeam()), score(game.getVisTeam()),
                            name(game.getHomeTeam()), score(game.getHomeTeam()),
                            game.getGameState() == null ? "" : game.getGameState()));
                }
            } catch (Exception e) {
                // A row that fails to parse is logged and skipped, and the other rows are still
                // shown.
                Logger.logException(TAG, e);
            }
        }
        // The lines are built first and then swapped in together, so the list never shows a partly
        // built load.
        mAdapter.clear();
        mAdapter.addAll(lines);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.clear();
    }

    private static String name(Team team) {
        // Uses the abbreviation when there is one, then the full name, and an empty string for a
        // missing team.
        return team == null ? "" : (team.getAbbr() != null ? team.getAbbr() : team.getName());
    }

    private static String score(Team team) {
        return (team == null || team.getScore() == null) ? "" : team.getScore();
    }
}
