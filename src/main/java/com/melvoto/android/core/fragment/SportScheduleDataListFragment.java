/*
 * Shows a list of games for one schedule view and opens a game's box score when a row is tapped.
 * Data arrives by one of two paths, chosen by a launch argument: a stats loader keyed to a
 * category URL, whose result reaches updateUI, or a background task that fetches by date and
 * category. Both paths end in dataChanged, which filters the games and refills mListData in place.
 * mListData is the same list the adapter reads, so scoreboard pushes to manageScoreBoardData can
 * replace single games and rebind only the affected rows. An audio broadcast receiver is live only
 * between onStart and onStop.
 */
package com.melvoto.android.core.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.BoxScoreActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.SportScheduleManager;
import com.melvoto.android.core.bll.SportScheduleService;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.olemiss.ScoreCardHelperFragment;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SportScheduleDataListFragment extends
		ScoreCardHelperFragment<ScheduleData> implements AdapterView.OnItemClickListener {

	/**
	 * The adapter holds this exact instance, so it is only ever cleared and refilled, never
	 * reassigned; a new list here would leave the adapter showing stale rows.
	 */
	private ArrayList<Games> mListData;
	private ListView mListview;
	/**
	 * Stays null until onCreateView runs, which is why the receiver and resetUi check it before
	 * use.
	 */
	public SportScheduleAdapter adapter;
	private String mSelectedDate;
	private String mCategoryId;
	private TextView mTxtEmpty;

	/**
	 * When non-empty, it is joined with the selected date as "csv///date" and passed to verifyAd
	 * for each row.
	 */
	private String stringIdsCsv;

	/**
	 * Set by the loader path, by fetchScheduleList and by dataChanged; canStartUpdatingScores
	 * returns it and dataChanged copies it into isScoreboardLoaded.
	 */
	private boolean isTodayGame;
	/**
	 * True selects the loader path in onActivityCreated; it is also passed to every bindListData
	 * call.
	 */
	private boolean mIsDateFilterHide;

	private String categorySelectedUrl;

	final PushNotificationHelper pushHelper = CoreApplication.getInstance()
			.getPushNotificationHelper();

	/**
	 * Unless the play_and_pause_case extra is true, stops and unbinds the listen-live audio
	 * service and clears the application's audio service reference; in every case it then
	 * refreshes the rows if any are shown.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean playAndPauseCase = intent.getBooleanExtra(
					"com.symenix.audioservice.action.play_and_pause_case", false);
			if (playAndPauseCase == false) {
				if (ListenLiveManager.getInstance().audioServiceIntent != null
						&& ListenLiveManager.getInstance().audioServiceConnection != null) {
					// A failure in stop or unbind is swallowed so that the reference is still
					// cleared and the list still refreshed.
					try {
						CoreApplication
								.getInstance()
								.stopService(
										ListenLiveManager.getInstance().audioServiceIntent);
						CoreApplication
								.getInstance()
								.unbindService(
										ListenLiveManager.getInstance().audioServiceConnection);
					} catch (Exception e) {

					}

				}
				if (CoreApplication.getInstance().getAudioService() != null) {
					CoreApplication.getInstance().setAudioService(null);
				}
			}
			if (adapter != null && adapter.getItemCount() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here rather than in onCreateView because onCreate runs first, so the adapter
		// always receives a non-null list.
		mListData = new ArrayList<Games>();

		// With no arguments every field keeps its default: the date filter flag is false, so
		// onActivityCreated calls fetchScheduleList with a null date, which loads nothing.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsDateFilterHide = bundle.getBoolean("extra_bool_date_filter_hide");
			stringIdsCsv = bundle.getString("extra_csv_string_id");
			categorySelectedUrl = bundle
					.getString("extra_schedule_end_point_url");
			mCategoryId = bundle.getString("extra_selected_category_id");
			mSelectedDate = bundle.getString("extra_selected_date");
		}
		isCurrentGameRequiredV2 = CoreApplication.getInstance()
				.getCollegeStatsHelper().isV2ScoreSupported();
		isCurrentGameRequiredV3 = CoreApplication.getInstance()
				.getCollegeStatsHelper().isV3ScoreSupported();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule_data_list,
				container, false);
		bindView(view);

		adapter = new SportScheduleAdapter(getActivity(), mListData);
		mListview.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In loader mode nothing is requested when categorySelectedUrl is null, so the list stays
		// empty.
		if (mIsDateFilterHide) {
			if (categorySelectedUrl != null) {
				// Destroying the loader first makes initLoader build a fresh one for the current
				// URL instead of reusing an existing loader with the same ID and its old
				// arguments.
				getActivity()
						.getSupportLoaderManager()
						.destroyLoader(
								StatsBaseFragment.LoaderID.ScheduleOlemiss
										.getValue());
				initLoader(
						StatsBaseFragment.LoaderID.ScheduleOlemiss.getValue(),
						StatsRequestType.ScheduleOlemiss, categorySelectedUrl,
						false, 0);
				StatsManager.Instance.nudgeRefresh(
						StatsRequestType.ScheduleOlemiss, categorySelectedUrl);
				// Set before any data arrives so score updates may start; dataChanged later
				// overwrites it from the schedule's current game.
				isTodayGame = true;
			}
		} else {
			fetchScheduleList(mSelectedDate, mCategoryId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		/*
		 * Register the processing finished broadcaster
		 */
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver,
				new IntentFilter(
						"com.symenix.audioservice.action.REQUEST_PROCESSED"));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onStop();
	}

	private void bindView(View view) {
		mListview = (ListView) view.findViewById(R.id.listview);
		mListview.setOnItemClickListener(this);
		mTxtEmpty = (TextView) view.findViewById(R.id.empty_view);
	}

	@Override
	protected void updateUI(ScheduleData gameList) {
		if (gameList != null) {
			dataChanged(gameList);
		}
	}

	/**
	 * Accepts a ScheduleData from the loader path or an ArrayList of Games from the task path; any
	 * other object, or an empty list, leaves scheduleList empty and the empty view is shown. The
	 * list branch leaves isTodayGame as fetchScheduleList set it.
	 */
	public void dataChanged(Object object) {

		ArrayList<Games> scheduleList = new ArrayList<Games>();
		if (object instanceof ScheduleData) {
			ScheduleData scheduleData = (ScheduleData) object;
			scheduleList = SportScheduleManager.INSTANCE
					.getScheduleList(scheduleData);
			isTodayGame = scheduleData.getSchedule() != null
					&& scheduleData.getSchedule().getCurrentGame() != null;
		} else if (object instanceof ArrayList<?>) {
			// Generic types are erased at runtime, so only the first element's type can be checked
			// before the unchecked cast.
			if (((ArrayList<?>) object).size() > 0
					&& ((ArrayList<?>) object).get(0) instanceof Games) {
				@SuppressWarnings("unchecked")
				ArrayList<Games> games = (ArrayList<Games>) object;
				scheduleList = SportScheduleManager.INSTANCE
						.getListSortByFavoriteSport(games);
			}
		}

		// Filtering comes before the size check, so a list holding only bad entries still shows
		// the empty view.
		weedOutBadData(scheduleList);

		if (scheduleList.size() == 0) {
			resetUi();
		}
		isScoreboardLoaded = isTodayGame;
		updateCurrentGameTimer();

		mListData.clear();

		mListData.addAll(scheduleList);

		adapter.notifyDataSetChanged();

	}

	/**
	 * Removes null games and games without a game type.
	 */
	private void weedOutBadData(ArrayList<Games> scheduleList) {
		if (scheduleList != null) {
			// Removing through the iterator avoids a ConcurrentModificationException; for example
			// [g1 with a type, null, g2 without a type] becomes [g1].
			Iterator<Games> iter = scheduleList.listIterator();
			while (iter.hasNext()) {
				Games game = iter.next();
				if (game != null) {
					if (game.getGameType() != null)
						continue;
				}
				iter.remove();
			}
		}
	}

	/**
	 * A null or empty date returns without loading, so the list keeps whatever it showed before.
	 */
	private void fetchScheduleList(String selectedDate, String categoryId) {
		if (!TextUtils.isEmpty(selectedDate)) {
			// True only when the date's display text equals the localized "today" string.
			isTodayGame = (SportScheduleManager.INSTANCE
					.getTodayText(selectedDate)
					.equals(CoreApplication.getInstance().getString(
							R.string.today))) ? true : false;

			// An AsyncTask can run only once, so each fetch builds a new task.
			RetrieveScheduleListTask mRetrieveScheduleListTask = new RetrieveScheduleListTask(
					selectedDate, categoryId);
			mRetrieveScheduleListTask
					.execute(new Void[] {});
		}
	}

	/**
	 * For each incoming game, finds the shown game with the same id and swaps the new object into
	 * that index, then rebinds either just that row or the whole list. Cost is incoming count
	 * times shown count.
	 */
	@Override
	public void manageScoreBoardData(ArrayList<Games> games) {
		// If games present in List onScreen, then update the layout
		if (games != null && mListData != null && mListData.size() > 0) {
			for (Games mGame : games) {
				if (mGame != null) { // Defensive checks.. just in case
					// compare game id with each game in list
					for (int i = 0; i < mListData.size(); i++) {

						if (mListData.get(i).getId().equals(mGame.getId())) {

							Games oldGame = mListData.get(i);
							mListData.remove(i);
							mListData.add(i, mGame);

							if (TextUtils.equals(oldGame.getGameState(),
									mGame.getGameState())) {

								// Converts the list index to a child index of the visible rows;
								// for example i = 7 with first visible 5 gives child 2, which is
								// used only if 7 is also at most the last visible position.
								int pos = i - mListview.getFirstVisiblePosition();

								// If this game in visible area, then update
								// it(prevent rebinding the view again).
								if (i <= mListview.getLastVisiblePosition()
										&& i >= mListview
												.getFirstVisiblePosition()) {

									View v = mListview.getChildAt(pos);
									// The child may be missing, and bindListData receives
									// getActivity(), which is null once the fragment is detached.
									if (v != null && isAdded()) {
										SportScheduleManager.ViewHolder holder = (SportScheduleManager.ViewHolder) v
												.getTag();
										SportScheduleManager.INSTANCE
												.bindListData(
														holder,
														adapter.getItemViewType(i),
														mListData.get(i),
														mIsDateFilterHide,
														getActivity(), this);
									}
								}
							} else {
								// Game state changed, so the row layout may
								// differ; rebind the whole list.
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean canStartUpdatingScores() {
		return isTodayGame;
	}

	/**
	 * Reads the fragment's mListData directly, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	private class SportScheduleAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private Context ctx;
		private List<Games> datalist;

		public SportScheduleAdapter(Context context,
				ArrayList<Games> pDataList) {
			ctx = context;
			datalist = pDataList;
			inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// The same type picks both the layout and the holder; ListView only recycles a
			// convertView of the same type, so a reused view already has the matching layout.
			int type = getItemViewType(position);
			if (convertView == null) {
				convertView = inflater.inflate(
						SportScheduleManager.INSTANCE.getRowLayout(type),
						viewGroup, false);
			}

			SportScheduleManager.ViewHolder vh = (SportScheduleManager.ViewHolder) convertView
					.getTag();
			// The holder is built once per inflated row and kept in the view tag;
			// manageScoreBoardData reads it back from the tag.
			if (vh == null) {
				vh = SportScheduleManager.INSTANCE.bindViewHolder(convertView,
						type);
				convertView.setTag(vh);
			}
			// When the fragment is not attached the row is returned unbound.
			if (isAdded()) {
				SportScheduleManager.INSTANCE.bindListData(vh, type,
						getItem(position), mIsDateFilterHide, ctx,
						SportScheduleDataListFragment.this);
				SportScheduleManager.INSTANCE
						.verifyAd(
								position,
								vh,
								TextUtils.isEmpty(stringIdsCsv) ? null
										: stringIdsCsv
												+ "///"
												+ mSelectedDate, getCount());
			}
			return convertView;
		}

		/**
		 * A missing game or game type falls back to the PAST ordinal instead of failing.
		 */
		@Override
		public int getItemViewType(int position) {
			SportScheduleManager.SportGameStatusType status = getItem(position) == null ? null
					: getItem(position).getGameType();
			if (status == null) {
				Logger.e(mLogTag,
						"Error - ***** Bad server data ***** returning game type as Past Game to prevent app crash");
				return SportScheduleManager.SportGameStatusType.PAST.ordinal();
			} else {
				return status.ordinal();
			}
		}

		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public Games getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Android requires every value from getItemViewType to be below this count, so the
		 * SportGameStatusType ordinals must stay under the number of GameStatus values.
		 */
		@Override
		public int getViewTypeCount() {
			return ScoreBoardManager.GameStatus.values().length;
		}

		/**
		 * Same result as getCount; the receiver uses it to skip refreshing an empty list.
		 */
		public int getItemCount() {
			return datalist != null ? datalist.size() : 0;
		}
	}

	/**
	 * Retrieves the schedule list for a date and category.
	 */
	private class RetrieveScheduleListTask extends
			AsyncTask<Void, Integer, GameDataBaseV3> {

		private String selectedDate;
		private String categoryId;
		/**
		 * Separates a failed request from one that returned null; set on the worker thread and
		 * read in onPostExecute on the main thread.
		 */
		private boolean mRequestFailed;

		public RetrieveScheduleListTask(String pSelectedDate,
				String pCategoryId) {
			selectedDate = pSelectedDate;
			categoryId = pCategoryId;
		}

		@Override
		protected void onPreExecute() {
			// Both views stay hidden while loading; onPostExecute shows the list again on every
			// outcome.
			mListview.setVisibility(View.GONE);
			mTxtEmpty.setVisibility(View.GONE);
		}

		@Override
		protected GameDataBaseV3 doInBackground(Void... arg0) {
			GameDataBaseV3 gameDataV3 = null;
			try {

				// The base URL is read from the "Settings" preferences with a null default and
				// sent with the device's current timezone offset.
				gameDataV3 = SportScheduleService.INSTANCE
						.getScheduleList(
								PreferencesManager.Instance.retrieveValue(
										String.class,
										"Settings",
										"pref_schedule_base_url",
										null),
								DateTimeHelper.getCurrentTimezoneOffset(),
								selectedDate, categoryId);

			} catch (AppException e) {
				mRequestFailed = true;
			}
			return gameDataV3;
		}

		@Override
		protected void onPostExecute(GameDataBaseV3 response) {
			mListview.setVisibility(View.VISIBLE);
			// A null result hides the empty view; the error dialog appears only when an exception
			// was caught and the fragment is still attached, so a null result without an exception
			// shows a blank list.
			if (response == null) {
				mTxtEmpty.setVisibility(View.GONE);
				if (mRequestFailed && isAdded()) {
					networkErrorDialog();
				}
			} else if (response.getData() == null
					|| response.getData().getGames() == null
					|| response.getData().getGames().size() == 0) {
				resetUi();
			} else if (response.getData() != null
					&& response.getData().getGames() != null) {
				// Passing the raw list routes it through dataChanged's list branch, which sorts by
				// favorite sport.
				dataChanged(response.getData().getGames());
			}
		}
	}

	/**
	 * Does nothing before onCreateView has created the adapter.
	 */
	private void resetUi() {
		if (mListData != null && adapter != null) {
			mListData.clear();
			adapter.notifyDataSetChanged();
			mTxtEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter parameter shadows the field and is the clicked AdapterView. Opens the box score
	 * with the game as a serializable extra, then logs an analytics event with empty-string
	 * fallbacks, for example the label "Rebels vs " when the visiting team has no name.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Games gameData = (Games) adapter.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), BoxScoreActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_game_data", gameData);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);

		/*
		 * "Category": "Schedules" "Action": "Open GAMESTATUS Game Details"
		 * "Label": "HOMETEAMNAME vs VISTEAMNAME" "Value": "SPORTNAME" "Screen
		 * Name": null "Content Type": null "Content ID": null "Logged in":
		 * AuthManager.Instance.getLoginState() "Enable Push":
		 * pushHelper.getUserPushPreference() "Previous Screen": null
		 * "Entrance Method": null
		 */

		AnalyticsManager.Instance
				.trackGoogleEvent(
						"Schedules",
						String.format(
								"Open %s Game Details",
								(TextUtils.isEmpty(gameData.getGameState()) ? ""
										: gameData.getGameState())),
						String.format(
								"%s vs %s",
								gameData.getHomeTeam() != null
										&& !TextUtils.isEmpty(gameData
												.getHomeTeam().getName()) ? gameData
										.getHomeTeam().getName() : "",
								gameData.getVisTeam() != null
										&& !TextUtils.isEmpty(gameData
												.getVisTeam().getName()) ? gameData
										.getVisTeam().getName() : ""),
						(TextUtils.isEmpty(gameData.getSportName()) ? ""
								: gameData.getSportName()), null, null, null,
						null, AuthManager.Instance.getLoginState(),
						pushHelper.getUserPushPreference(), null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For this request code, the audio stream is started with whether overlay permission is
		// granted at the time of the result.
		if (requestCode == 4280) {
			if (Settings.canDrawOverlays(getActivity())) {
				ListenLiveManager.getInstance().initializeAudioStream(true);
			} else {
				ListenLiveManager.getInstance().initializeAudioStream(false);
			}
		}
	}

	/**
	 * Builds the dialog on getActivity(), so it must be called while attached; onPostExecute
	 * checks isAdded first.
	 */
	public void networkErrorDialog() {
		int titleResId = R.string.startup_network_error_title;
		String message = getString(R.string.startup_network_error);

		ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
		errorDlg.setValues(titleResId, message);
		errorDlg.show();
	}
}
