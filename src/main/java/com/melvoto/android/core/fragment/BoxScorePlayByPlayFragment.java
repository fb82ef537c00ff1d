/*
 * Shows a game's play-by-play as a paged list. The arguments supply the API URL and game id, and
 * onActivityCreated wires the RecyclerView and requests the first page. The scroll listener
 * requests more once the last visible row is within visibleThreshold of the end and no load is
 * running. Each LoadDataTask asks for plays after the last loaded PlayId and appends them to
 * dataList, which the adapter shares by reference. mLoadStatus starts as Loading in onCreate, so
 * scrolling cannot start a load until the first task finishes.
 */
package com.melvoto.android.core.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.sal.boxscore.BoxScoreService;
import com.melvoto.android.core.sal.stats.BoxPlayByPlay;
import com.melvoto.android.core.sal.stats.BoxPlayByPlayData;

import java.util.ArrayList;

public class BoxScorePlayByPlayFragment extends BaseFragment {
    RecyclerView.OnScrollListener onScrollListener;
    private final String mLogTag = "BOX_SCORE_PLAY_BY_PLAY_LIST";
    private View listEmptyView;
    private LoadStatus mLoadStatus;
    private PlayByPlayAdapter adapter;
    private ArrayList<BoxPlayByPlayData> dataList;
    private RecyclerView recyclerView;
    /**
     * Number of rows left below the last visible one at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private String playByPlayURL;
    private int pageNumber = 0;
    private String scheduleId;

    public BoxScorePlayByPlayFragment() {
        onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 50 items, a last visible position of 45 gives 50 <= 50, so a fetch
                // starts; at position 44, 50 <= 49 fails. The Idle check keeps one task at a time,
                // and the cast relies on the LinearLayoutManager set in onActivityCreated.
                if (mLoadStatus == LoadStatus.Idle &&
                        recyclerView.getLayoutManager().getItemCount() <= (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + visibleThreshold)) {
                    fetchDataFromServer();
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are optional. A missing URL leaves playByPlayURL null, which
        // fetchDataFromServer treats as nothing to load.
        Bundle b = getArguments();
        if (b != null) {
            playByPlayURL = b.getString("extra-api-url", null);
            scheduleId = b.getString("intent_game_id", null);
        }
        dataList = new ArrayList<>();
        // Loading here blocks scroll-triggered fetches until the first task's onPostExecute sets
        // Idle.
        mLoadStatus = LoadStatus.Loading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_box_score_play_by_play, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listEmptyView = getView().findViewById(R.id.infoText);
        recyclerView = ((RecyclerView) getView().findViewById(R.id.recyclerView));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps a reference to dataList itself, so rows appended in onPostExecute
        // appear after notifyDataSetChanged.
        adapter = new PlayByPlayAdapter(dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(onScrollListener);
        fetchDataFromServer();
    }

    //region paginated data loading
    protected void fetchDataFromServer() {
        // With no URL, the empty-state view is shown and no request is made. mLoadStatus keeps its
        // current value, so scrolling never triggers a load.
        if (playByPlayURL == null) {
            listEmptyView.setVisibility(View.VISIBLE);
        } else {
            new LoadDataTask().execute(playByPlayURL, scheduleId);
        }
    }

    /**
     * Resets the request counter and clears the shown rows but starts no fetch. The next load,
     * from scrolling or a caller, sends id 0 because the list is empty.
     */
    public void reloadData(){
        pageNumber = 0;
        if (adapter != null && dataList != null && dataList.size() > 0) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private class LoadDataTask extends AsyncTask<String, Void, BoxPlayByPlay> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work begins, so the scroll listener
            // cannot start a second task meanwhile.
            mLoadStatus = LoadStatus.Loading;
        }

        @Override
        protected BoxPlayByPlay doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }

            BoxPlayByPlay bean;
            // Counts requests since creation or the last reloadData; it is updated on the
            // background thread.
            pageNumber++;
            // Example: with pageSize=50 in the URL and 30 rows from the first page, 30 < 50
            // returns null and no request is sent. A missing or non-numeric pageSize throws, is
            // caught, and the request goes ahead.
            if (pageNumber == 2) {
                // A first page shorter than pageSize means there is nothing more to load
                try {
                    String pageSize = Uri.parse(playByPlayURL).getQueryParameter("pageSize");
                    if (dataList.size() < Integer.parseInt(pageSize)) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The first request sends 0; later requests pass the last loaded PlayId as maxPlayId
            // to BoxScoreService.
            int id = 0;
            if (dataList.size() != 0) {
                id = dataList.get(dataList.size() - 1).PlayId;
            }

            bean = getPlayByPlayPaginatedData(params[0], params[1], id);

            return bean;
        }

        @Override
        protected void onPostExecute(BoxPlayByPlay result) {
            // Skips list and view updates if the fragment was detached while the task ran.
            // mLoadStatus is still reset below.
            if (isAdded()) {
                if (result != null && result.Data != null) {

                    dataList.addAll(result.Data);
                    adapter.notifyDataSetChanged();

                    // Reached only when a non-null response added nothing to an empty list,
                    // meaning the game has no plays yet.
                    if (dataList.size() == 0) {
                        listEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
            mLoadStatus = LoadStatus.Idle;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mLoadStatus = LoadStatus.Idle;
        }

        /**
         * An AppException is logged and turned into null, which onPostExecute treats as no new
         * data.
         */
        private BoxPlayByPlay getPlayByPlayPaginatedData(String url, String scheduleId, int maxPlayId) {
            BoxPlayByPlay bean = null;
            try {
                bean = BoxScoreService.Instance.getPlayByPlay(url, scheduleId, maxPlayId);
            } catch (AppException ae) {
                Logger.logException(mLogTag, ae);
            }
            return bean;
        }
    }
    //endregion
    //region Playbyplay list items adapter
    private class PlayByPlayAdapter extends RecyclerView.Adapter<PlayByPlayAdapter.ViewHolder> {

        private ArrayList<BoxPlayByPlayData> data;

        public PlayByPlayAdapter(ArrayList<BoxPlayByPlayData> dataList) {
            data = dataList;
        }

        public BoxPlayByPlayData getItem(int position) {
            return data.get(position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BoxPlayByPlayData bean = data.get(position);
            // Null or empty fields are shown as "" so each row shows only its own values.
            holder.tvDate.setText(TextUtils.isEmpty(bean.Time) ? "" : bean.Time);
            holder.tvEvent.setText(TextUtils.isEmpty(bean.PlayText) ? "" : bean.PlayText);
            holder.tvScore.setText(TextUtils.isEmpty(bean.Score) ? "" : bean.Score);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list instead of throwing.
            return data == null ? 0 : data.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_by_play, parent, false);
            return new ViewHolder(itemView);
        }

        //region ViewHolder play by play list
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate, tvEvent, tvScore;

            /**
             * The left, center and right columns show the time, the play text and the score.
             */
            ViewHolder(View convertView) {
                super(convertView);
                tvDate = (TextView) convertView.findViewById(R.id.tvPlayByPlayLeft);
                tvEvent = (TextView) convertView.findViewById(R.id.tvPlayByPlayCenter);
                tvScore = (TextView) convertView.findViewById(R.id.tvPlayByPlayRight);
            }
        }
        //endregion
    }
    //endregion
}
