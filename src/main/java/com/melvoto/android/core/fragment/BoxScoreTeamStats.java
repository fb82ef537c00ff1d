/*
 * Shows a game's team statistics as two parts: a horizontal line-score table (one column per
 * period, plus totals or, for baseball and softball, runs, hits and errors) and a list of per-team
 * stats under the team logos. The game comes from the host activity's intent, either as an id
 * looked up through BoxScoreManager or as a serialized Games object, and is kept in boxScoreData.
 * onActivityCreated and updateData both call setData, which rebuilds the table and then swaps in a
 * fresh list adapter. The sport flags set in onCreate pick the column layout, the padding rules
 * and the adapter used.
 */
package com.melvoto.android.core.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.BoxScoreManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class BoxScoreTeamStats extends Fragment {

	/**
	 * Found in onActivityCreated; setListData needs it set before an adapter can be attached.
	 */
	private ListView mListView;

	/**
	 * Set in onCreate for baseball or softball; adds the R/H/E columns and picks
	 * SoftBaseBallAdapter.
	 */
	private boolean isBaseSoftBall;

	/**
	 * Set in onCreate for football; nulls keep their period position as -1 and an all-empty game
	 * shows dashes in the Final column.
	 */
	private boolean isFootball;

	/**
	 * Both typefaces are loaded only when the intent carried a game id or game data; otherwise
	 * they stay null.
	 */
	private Typeface regularFont;

	private Typeface boldFont;

	/**
	 * When non-null it takes precedence over any serialized game in the extras.
	 */
	private String gameID = null;

	/**
	 * Replaced by updateData when a non-null game is passed; every drawing method reads it afresh.
	 */
	private Games boxScoreData;

	/**
	 * Resolves the game and sport flags before any view exists, so setData can rely on them later.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras belong to the host activity's intent, so every instance in that activity
		// reads the same game.
		Bundle extras = getActivity().getIntent().getExtras();
		// to make sure that we dont have any null object passed.
		if (extras.getString("intent_game_id") != null
				|| extras.getSerializable("extra_game_data") != null) {

			// If the id lookup yields null, the serialized Games extra is used instead.
			try {
				gameID = extras.getString("intent_game_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (gameID != null) {

				boxScoreData = BoxScoreManager.Instance.getBoxScore(gameID);
			} else {
				boxScoreData = (Games) extras.getSerializable("extra_game_data");
			}
			// handling the condition when box score data is null
			if (boxScoreData != null && boxScoreData.getSportType() != null) {
				// Sport names are matched case-insensitively against the SportSelectionManager
				// identifiers; any other sport leaves both flags false.
				if (boxScoreData.getSportType().equalsIgnoreCase(SportSelectionManager.STRING_ID.BASEBALL.toString())
						|| boxScoreData.getSportType().equalsIgnoreCase(SportSelectionManager.STRING_ID.SOFTBALL.toString())) {
					isBaseSoftBall = true;
				} else if (boxScoreData.getSportType().equalsIgnoreCase(SportSelectionManager.STRING_ID.FOOTBALL.toString())) {
					isFootball = true;
				}
			}
			// The font file names come from string resources and are resolved under the assets
			// "fonts/" folder.
			regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getString(R.string.box_score_regular_font));
			boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getString(R.string.box_score_bold_font));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_box_score_team_stats, container, false);
	}

	/**
	 * The view exists by now, which setData requires because it looks up child views through
	 * getView().
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView) getView().findViewById(R.id.listView);
		setData();
	}

	/**
	 * Does nothing while the fragment is detached. A null game still triggers a redraw of the
	 * existing data.
	 */
	public void updateData(Games aGame) {
		if (!isAdded() || getActivity() == null)
			return;
		if (aGame != null)
			boxScoreData = aGame;
		setData();
	}

	/**
	 * setting data in ui
	 */
	private void setData() {

		// The table is built before the list; both read boxScoreData independently.
		View v = getView().findViewById(R.id.horizontalScoreParent);
		setHorizontalScore(v);
		setListData();

	}

	/***
	 * sets the horizontal score table in UI
	 * 
	 * @param v
	 *            view in which inflated row has to be added.
	 */
	private void setHorizontalScore(View v) {
		// -1 marks a padded or empty period cell and -2 marks an overtime column whose values come
		// from the teams' OT lists instead.
		final String LineScoreKey = "LineScore";
		final double OTBArray = -1;
		final double OTArray = -2;

		// Without both teams' box scores nothing can be drawn, so the separator is hidden and the
		// info text shown.
		if (boxScoreData == null || boxScoreData.getVisTeam() == null || boxScoreData.getVisTeam().getBoxScore() == null || boxScoreData.getHomeTeam() == null
				|| boxScoreData.getHomeTeam().getBoxScore() == null) {
			Logger.e("Error getting box score data");
			getView().findViewById(R.id.horizontalScoreSepLine).setVisibility(View.GONE);
			getView().findViewById(R.id.infoText).setVisibility(View.VISIBLE);
			return;
		}
		boolean hasBoxScoreData = true;
		// Without stat rows the logo header is hidden, but the line score may still be drawn.
		if (boxScoreData.getBoxScoreRows() == null || boxScoreData.getBoxScoreRows().size() == 0) {
			getView().findViewById(R.id.boxScoreTeamImages).setVisibility(View.GONE);
			hasBoxScoreData = false;
		}

		boolean hasLineScoreData = true;
		// In effect this test depends only on the visitor line score: it is true exactly when that
		// list is null or empty.
		if (((boxScoreData.getHomeTeam().getLineScore() == null || boxScoreData.getHomeTeam().getLineScore().size() == 0) && boxScoreData.getVisTeam().getLineScore() == null)
				|| boxScoreData.getVisTeam().getLineScore() == null || boxScoreData.getVisTeam().getLineScore().size() == 0) {
			getView().findViewById(R.id.horizontalScoreSepLine).setVisibility(View.GONE);
			hasLineScoreData = false;
		}

		// The info message replaces the table only when neither stats nor line score are
		// available.
		if (!hasBoxScoreData && !hasLineScoreData) {
			getView().findViewById(R.id.infoText).setVisibility(View.VISIBLE);
			return;
		}

		HashMap<String, Object> visBoxScore = boxScoreData.getVisTeam().getBoxScore();
		HashMap<String, Object> homeBoxScore = boxScoreData.getHomeTeam().getBoxScore();

		ArrayList<Double> visLinescoreList = null;
		ArrayList<Double> homeLineScoreList = null;
		// The line scores are copied so the padding and overtime markers added below never change
		// the model's lists. If a team's line score is null, the copy constructor throws, and the
		// catch hides the separator; the lists that stayed null then skip the table.
		if ((visBoxScore != null) && (homeBoxScore != null)) {
			try {
				homeLineScoreList = new ArrayList<Double>(boxScoreData.getHomeTeam().getLineScore());
				visLinescoreList = new ArrayList<Double>(boxScoreData.getVisTeam().getLineScore());

				if (homeLineScoreList == null && visLinescoreList == null) {
					homeLineScoreList = new ArrayList<Double>((ArrayList<Double>) homeBoxScore.get(LineScoreKey));
					visLinescoreList = new ArrayList<Double>((ArrayList<Double>) visBoxScore.get(LineScoreKey));
				}
			} catch (Exception e) {
				e.printStackTrace();
				getView().findViewById(R.id.horizontalScoreSepLine).setVisibility(View.GONE);
			}

		}
		// Old columns are cleared so that repeated calls from updateData do not stack tables.
		LinearLayout score_layout = (LinearLayout) v.findViewById(R.id.team_score_layout);
		score_layout.removeAllViews();

		String isOvertime = boxScoreData.getIsOvertime();
		int totalPeriods = boxScoreData.getTotalPeriods();

		// Columns are drawn only when both teams have at least one period value.
		if (visLinescoreList != null && homeLineScoreList != null && !visLinescoreList.isEmpty() && !homeLineScoreList.isEmpty()) {
			// Pads the shorter list with -1 so both have one entry per column; for example
			// visitors with 4 periods and home with 3 gives diff 1, so home gains one -1.
			if (visLinescoreList.size() != homeLineScoreList.size()) {
				int diff = visLinescoreList.size() - homeLineScoreList.size();
				for (int i = 0; i < Math.abs(diff); i++) {
					if (diff < 0) {
						visLinescoreList.add(OTBArray);
					} else {
						homeLineScoreList.add(OTBArray);
					}
				}
			}
			// For football, null periods become -1 in place, so each value keeps its quarter
			// position.
			if (isFootball) {
				int size = visLinescoreList.size();
				for (int i = 0; i < size; i++) {
					if (visLinescoreList.get(i) == null) {
						visLinescoreList.set(i, OTBArray);
					}
					if (homeLineScoreList.get(i) == null) {
						homeLineScoreList.set(i, OTBArray);
					}
				}
			} else {
				// For other sports, nulls are dropped (which shifts later innings left), and the
				// shorter list is then padded with -1 to match.
				try {
					// removing nulls from the score lists
					visLinescoreList.removeAll(Collections.singleton(null));
					homeLineScoreList.removeAll(Collections.singleton(null));
					while (homeLineScoreList.size() < visLinescoreList.size())
						homeLineScoreList.add(OTBArray);
					while (visLinescoreList.size() < homeLineScoreList.size())
						visLinescoreList.add(OTBArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Adds one -2 column per overtime, but only when both teams have OT lists and the game
			// is flagged as overtime. The count is the shorter OT list: home 2 and visitors 1
			// gives one column.
			if (boxScoreData.getHomeTeam().getOT() != null && boxScoreData.getVisTeam().getOT() != null) {
				if (!TextUtils.isEmpty(isOvertime) && isOvertime.equalsIgnoreCase("true")) {
					ArrayList<Double> homeOtScoresList = boxScoreData.getHomeTeam().getOT();
					ArrayList<Double> visOtScoresList = boxScoreData.getVisTeam().getOT();
					int len = 0;
					if (homeOtScoresList.size() > visOtScoresList.size()) {
						len = visOtScoresList.size();
					} else {
						len = homeOtScoresList.size();
					}
					for (int i = 0; i < len; i++) {
						visLinescoreList.add(OTArray);
						homeLineScoreList.add(OTArray);
					}
				}
			}

			int visTeamTotal = 0;
			int homeTeamTotal = 0;
			int loopCounter = 0;

			// After padding, both lists are normally equal in size, so the else branch applies: 9
			// innings plus 3 gives 12 columns (9 innings, R, H, E); 4 quarters plus 1 OT plus 1
			// gives 6 (Q1–Q4, OT1, Final).
			int numColumns = 0;
			if (visLinescoreList.size() > homeLineScoreList.size()) {
				numColumns = visLinescoreList.size();
			} else {
				numColumns = homeLineScoreList.size() + (isBaseSoftBall ? 3 : 1); // one for the total, 3 for runs, hits, errors

			}

			// Each column is a separate inflated view holding a header cell, a visitor cell and a
			// home cell.
			for (int i = 0; i < numColumns; i++) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.row_individual_layout, null);
				TextView header = (TextView) view.findViewById(R.id.header);
				TextView visTeamScore = (TextView) view.findViewById(R.id.teamAScore);
				TextView homeTeamScore = (TextView) view.findViewById(R.id.teamBScore);

				// This is for normal linescore
				if (i < visLinescoreList.size()) {

					// For non-football overtime games with a known period count, every column past
					// that count is labelled plain "OT". Otherwise -2 columns are numbered OT1,
					// OT2 by loopCounter, and regular periods get ordinals from 1.
					if (!isFootball && (!TextUtils.isEmpty(isOvertime) && isOvertime.equalsIgnoreCase("true")) && totalPeriods != 0 && (visLinescoreList.size() > totalPeriods)
							&& (i >= totalPeriods)) {
						header.setText("OT");
					} else if (visLinescoreList.get(i) == OTArray && homeLineScoreList.get(i) == OTArray) {
						header.setText("OT" + (loopCounter + 1));
					} else {
						header.setText(UIHelper.ordinal(i + 1));
					}
					header.setTextColor(getResources().getColor(R.color.view_box_score_header_color));
					header.setTypeface(regularFont);
					visTeamScore.setTypeface(regularFont);
					homeTeamScore.setTypeface(regularFont);

					// Overtime cells read the teams' OT lists by loopCounter, which advances once
					// per -2 column. A null value shows blank and counts as 0 in the total.
					if (visLinescoreList.get(i) == OTArray && homeLineScoreList.get(i) == OTArray) {
						Double visCurrentScore = boxScoreData.getVisTeam().getOT().get(loopCounter);
						if (visCurrentScore == null) {
							visTeamScore.setText("");
							visCurrentScore = 0D;
						} else {
							visTeamScore.setText(String.valueOf((int) (visCurrentScore + 0)));
						}
						Double homeCurrentScore = boxScoreData.getHomeTeam().getOT().get(loopCounter);
						if (homeCurrentScore == null) {
							homeTeamScore.setText("");
							homeCurrentScore = 0D;
						} else {
							homeTeamScore.setText(String.valueOf((int) (homeCurrentScore + 0)));
						}

						visTeamTotal += visCurrentScore;
						homeTeamTotal += homeCurrentScore;
						loopCounter++;
					} else {
						// Football shows "-" for -1 cells. Other sports show "-" while the game
						// status is CURRENT and "X" otherwise, as for an inning not played.
						if (isFootball && !isBaseSoftBall) {
							visTeamScore.setText(String.valueOf((visLinescoreList.get(i) == -1D ? "-" : (int) (visLinescoreList.get(i) + 0))));
							homeTeamScore.setText(String.valueOf((homeLineScoreList.get(i) == -1D ? "-" : (int) (homeLineScoreList.get(i) + 0))));
						} else {
							visTeamScore.setText((String.valueOf(visLinescoreList.get(i) == -1D ? ((ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState()) == ScoreBoardManager.GameStatus.CURRENT) ? "-" : "X") : (int) (visLinescoreList
									.get(i) + 0))));
							homeTeamScore.setText((String.valueOf(homeLineScoreList.get(i) == -1D ? ((ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState()) == ScoreBoardManager.GameStatus.CURRENT) ? "-" : "X") : (int) (homeLineScoreList
									.get(i) + 0))));

						}

						// Padding cells add nothing; the compound assignment truncates each double
						// into the int total.
						visTeamTotal += (visLinescoreList.get(i) == -1D ? 0D : visLinescoreList.get(i));
						homeTeamTotal += (homeLineScoreList.get(i) == -1D ? 0D : homeLineScoreList.get(i));
					}
					score_layout.addView(view);
				} else if (isBaseSoftBall){ // for Base & Soft Ball, Total column is replaced with Runs

					// Runs, hits and errors take the place of the total column and are read as
					// Strings straight from each team's box score map.
					if (boxScoreData != null && boxScoreData.getVisTeam() != null && boxScoreData.getVisTeam().getBoxScore() != null && boxScoreData.getHomeTeam() != null
							&& boxScoreData.getHomeTeam().getBoxScore() != null && boxScoreData.getBoxScoreRows() != null) {
						HashMap<String, Object> visBox = boxScoreData.getVisTeam().getBoxScore();
						HashMap<String, Object> homeBox = boxScoreData.getHomeTeam().getBoxScore();
						// The separator view is hidden when the first R/H/E column is reached.
						v.findViewById(R.id.seperartor).setVisibility(View.GONE);

							/* for base and Soft Ball, creating Runs, Hits, Errors separately*/
						if (i == visLinescoreList.size()) { // RUNS
							// The runs column gets wider left padding than the H and E columns
							// that follow it.
							header.setText("R");
							header.setPadding(getResources().getDimensionPixelSize(R.dimen.dimension_30), getResources().getDimensionPixelSize(R.dimen.dimension_7),
									getResources().getDimensionPixelSize(R.dimen.dimension_10), getResources().getDimensionPixelSize(R.dimen.dimension_7));
							visTeamScore.setPadding(getResources().getDimensionPixelSize(R.dimen.dimension_30), getResources().getDimensionPixelSize(R.dimen.dimension_7),
									getResources().getDimensionPixelSize(R.dimen.dimension_10), getResources().getDimensionPixelSize(R.dimen.dimension_7));
							homeTeamScore.setPadding(getResources().getDimensionPixelSize(R.dimen.dimension_30), getResources().getDimensionPixelSize(R.dimen.dimension_7),
									getResources().getDimensionPixelSize(R.dimen.dimension_10), getResources().getDimensionPixelSize(R.dimen.dimension_7));
							visTeamScore.setText((String) visBox.get("Runs"));
							homeTeamScore.setText((String) homeBox.get("Runs"));
							score_layout.addView(view);
						} else if (i == visLinescoreList.size() + 1) { // HITS
							header.setText("H");
							visTeamScore.setText((String) visBox.get("Hits"));
							homeTeamScore.setText((String) homeBox.get("Hits"));
							score_layout.addView(view);
						} else if (i == visLinescoreList.size() + 2) { // ERRORS
							header.setText("E");
							visTeamScore.setText((String) visBox.get("Errors"));
							homeTeamScore.setText((String) homeBox.get("Errors"));
							score_layout.addView(view);
						}
					}
				} else { // For total view
					// This is for TOTOAL SCORES IN HORIZONTAL TABS
					header.setTextColor(getResources().getColor(R.color.view_box_score_header_bold_color));
					// Reached for the single extra column of non-baseball sports; it shows the
					// summed totals under "Final".
					header.setTypeface(boldFont);
					visTeamScore.setTypeface(boldFont);
					homeTeamScore.setTypeface(boldFont);
					ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState());

					header.setText("Final");

					// show dashes when no score has been recorded yet
					boolean isInitialScore = false;
					// Dashes are shown only if every visitor and home period value is negative
					// (unscored or -2 markers) and every entry in each OT list is null. An absent
					// or empty OT list leaves the flag unchanged; any real score shows the totals.
					if (isFootball) {
						int size = visLinescoreList.size();
						for (int cnt = 0; cnt < size; cnt++) {
							if (visLinescoreList.get(cnt) < 0) {
								isInitialScore = true;
							} else {
								isInitialScore = false;
								break;
							}
						}
						if (isInitialScore) {
							size = homeLineScoreList.size();
							for (int cnt = 0; cnt < size; cnt++) {
								if (homeLineScoreList.get(cnt) < 0) {
									isInitialScore = true;
								} else {
									isInitialScore = false;
									break;
								}
							}
						}
						if (isInitialScore) {
							ArrayList<Double> visTeamLineScoreOT = boxScoreData.getVisTeam().getOT();
							if (visTeamLineScoreOT != null) {
								int size1 = visTeamLineScoreOT.size();
								for (int cnt = 0; cnt < size1; cnt++) {
									if (visTeamLineScoreOT.get(cnt) == null) {
										isInitialScore = true;
									} else {
										isInitialScore = false;
										break;
									}
								}
							}
						}
						if (isInitialScore) {
							ArrayList<Double> homeTeamLineScoreOT = boxScoreData.getHomeTeam().getOT();
							if (homeTeamLineScoreOT != null) {
								int size1 = homeTeamLineScoreOT.size();
								for (int cnt = 0; cnt < size1; cnt++) {
									if (homeTeamLineScoreOT.get(cnt) == null) {
										isInitialScore = true;
									} else {
										isInitialScore = false;
										break;
									}
								}
							}
						}
					}
					// Non-football sports always show the numeric totals, even when these are 0.
					visTeamScore.setText(isInitialScore ? "-" : String.valueOf(visTeamTotal));
					homeTeamScore.setText(isInitialScore ? "-" : String.valueOf(homeTeamTotal));

					score_layout.addView(view);
				}
			}

			/** Inflating Row for Team Names **/
			LinearLayout team_name_layout = (LinearLayout) v.findViewById(R.id.team_name_layout);
			// The name row is rebuilt alongside the score columns so it has the same row layout.
			team_name_layout.removeAllViews();

			View teamNameRow = getActivity().getLayoutInflater().inflate(R.layout.row_individual_layout, null);
			TextView headerTeamRow = (TextView) teamNameRow.findViewById(R.id.header);
			headerTeamRow.setText("dd");
			// INVISIBLE, not GONE, so the placeholder header keeps its height and the team names
			// line up with the score rows.
			headerTeamRow.setVisibility(View.INVISIBLE);
			TextView awayTVTeamRow = (TextView) teamNameRow.findViewById(R.id.teamAScore);
			TextView homeTVTeamRow = (TextView) teamNameRow.findViewById(R.id.teamBScore);
			awayTVTeamRow.setTypeface(regularFont);
			homeTVTeamRow.setTypeface(regularFont);

			awayTVTeamRow.setText(boxScoreData.getVisTeam().getMascot());
			homeTVTeamRow.setText(boxScoreData.getHomeTeam().getMascot());

			// The row's existing layout params are changed in place to left-align the names.
			LinearLayout.LayoutParams awayParams = (LinearLayout.LayoutParams) awayTVTeamRow.getLayoutParams();
			LinearLayout.LayoutParams homeParams = (LinearLayout.LayoutParams) homeTVTeamRow.getLayoutParams();
			awayParams.gravity = Gravity.LEFT;
			homeParams.gravity = Gravity.LEFT;

			team_name_layout.addView(teamNameRow);
			/** End of Team Name **/

			/* Inflating Extra Row to manage padding */
			View view = getActivity().getLayoutInflater().inflate(R.layout.row_individual_layout, null);
			// A blank column whose cells all have weight 1 is inserted at index 0, before the
			// first period, as a spacer.
			TextView header = (TextView) view.findViewById(R.id.header);
			TextView visTeamScore = (TextView) view.findViewById(R.id.teamAScore);
			TextView homeTeamScore = (TextView) view.findViewById(R.id.teamBScore);
			header.setVisibility(View.INVISIBLE);
			visTeamScore.setVisibility(View.INVISIBLE);
			homeTeamScore.setVisibility(View.INVISIBLE);

			LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) header.getLayoutParams();
			LinearLayout.LayoutParams secondParams = (LinearLayout.LayoutParams) visTeamScore.getLayoutParams();
			LinearLayout.LayoutParams thirdParams = (LinearLayout.LayoutParams) homeTeamScore.getLayoutParams();
			firstParams.weight = 1;
			secondParams.weight = 1;
			thirdParams.weight = 1;
			score_layout.addView(view, 0);
		}

	}

	/**
	 * sets the data to be populated in list
	 */
	private void setListData() {

		// Unlike the table, the list also requires stat rows and stays unchanged when any part is
		// missing.
		if (boxScoreData == null || boxScoreData.getVisTeam() == null || boxScoreData.getVisTeam().getBoxScore() == null || boxScoreData.getHomeTeam() == null
				|| boxScoreData.getHomeTeam().getBoxScore() == null || boxScoreData.getBoxScoreRows() == null) {
			return;
		}

		// Both logos fall back to the default team drawable.
		ImageManager.Instance.setNetworkViewImage((boxScoreData.getVisTeam() == null ? "urlfromsevernull" : boxScoreData.getVisTeam().getLogo()),
				(NetworkImageView) getView().findViewById(R.id.teamALogo), R.drawable.teamlogo_default, R.drawable.teamlogo_default);

		ImageManager.Instance.setNetworkViewImage((boxScoreData.getHomeTeam() == null ? "urlfromsevernull" : boxScoreData.getHomeTeam().getLogo()),
				(NetworkImageView) getView().findViewById(R.id.teamBLogo), R.drawable.teamlogo_default, R.drawable.teamlogo_default);

		// Row keys are sorted alphabetically, which gives the display order of BoxScoreAdapter.
		ArrayList<String> keys = new ArrayList<String>(boxScoreData.getBoxScoreRows().size());
		for (String key : boxScoreData.getBoxScoreRows().keySet()) {
			keys.add(key);
		}

		Collections.sort(keys);
		HashMap<String, Object> homeMap = boxScoreData.getHomeTeam().getBoxScore();

		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (homeMap.containsKey(key)) {
				Object value = homeMap.get(key);
				if (value != null && value instanceof String) {
					if (TextUtils.isEmpty((String) value))
						continue;
				}
			}
		}

		// Baseball and softball use a fixed set of grouped stats; other sports list every row key.
		if (isBaseSoftBall) {
			SoftBaseBallAdapter adapter = new SoftBaseBallAdapter(boxScoreData.getHomeTeam().getBoxScore(), boxScoreData.getVisTeam().getBoxScore());
			mListView.setAdapter(adapter);
		} else {
			BoxScoreAdapter adapter = new BoxScoreAdapter(keys, boxScoreData.getBoxScoreRows(), boxScoreData.getHomeTeam().getBoxScore(), boxScoreData.getVisTeam().getBoxScore());
			mListView.setAdapter(adapter);
		}
	}

	/**
	 * adapter for setting the data inside list
	 */
	private class BoxScoreAdapter extends BaseAdapter {

		/**
		 * The sorted keys index all three maps: the row label and each team's value.
		 */
		private ArrayList<String> keys;
		private HashMap<String, String> boxScoreRows;
		private HashMap<String, Object> homeTeamBoxScore;
		private HashMap<String, Object> visTeamBoxScore;

		/**
		 * Holds the caller's maps and list as given; the adapter builds no lists of its own.
		 */
		public BoxScoreAdapter(ArrayList<String> mKeys, HashMap<String, String> mBoxScoreRows, HashMap<String, Object> mHomeTeamBoxScore, HashMap<String, Object> mVisTeamBoxScore) {
			this.keys = mKeys;
			this.boxScoreRows = mBoxScoreRows;
			this.homeTeamBoxScore = mHomeTeamBoxScore;
			this.visTeamBoxScore = mVisTeamBoxScore;

		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public String getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the ViewHolder stored in the tag so recycled rows skip the view lookups. A missing
		 * or empty label or value shows "-".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.row_boxscore_team_score, null);
				vHolder.visTeamScore = (TextView) convertView.findViewById(R.id.awayVal);
				vHolder.homeTeamScore = (TextView) convertView.findViewById(R.id.homeVal);
				vHolder.boxScoreRows = (TextView) convertView.findViewById(R.id.statName);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			String key = keys.get(position);

			String text = boxScoreRows.get(key);
			text = TextUtils.isEmpty(text) ? "-" : text;
			vHolder.boxScoreRows.setText(text);

			// Each team value is cast to String, so a non-String entry under a listed key would
			// fail here.
			String visText = (String) visTeamBoxScore.get(key);
			visText = TextUtils.isEmpty(visText) ? "-" : visText;
			vHolder.visTeamScore.setText(visText);

			String homeText = (String) homeTeamBoxScore.get(key);
			homeText = TextUtils.isEmpty(homeText) ? "-" : homeText;
			vHolder.homeTeamScore.setText(homeText);

			return convertView;
		}

	}

	/**
	 * Shared by both adapters; headerTitle is used only for SoftBaseBallAdapter header rows.
	 */
	public class ViewHolder {
		TextView boxScoreRows;
		TextView visTeamScore;
		TextView homeTeamScore;
		TextView headerTitle;
	}

	/**
	 * Flattens the stats into one list where String items are section headers and SoftBaseBallBean
	 * items are stat rows.
	 */
	private class SoftBaseBallAdapter extends BaseAdapter {
		/**
		 * Order here is display order: Batting header, its rows, Pitching header, its rows.
		 */
		private ArrayList<Object> dataList = new ArrayList<Object>();

		/**
		 * A stat row is added when either team has a non-empty value for its key; the other side
		 * may be empty and later shows "-".
		 */
		public SoftBaseBallAdapter(HashMap<String, Object> homeTeamBoxScore, HashMap<String, Object> visTeamBoxScore) {
			/* HEADING : 'BATTING' */
			dataList.add("Batting");
			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("HomeRuns")) || !TextUtils.isEmpty((String) homeTeamBoxScore.get("HomeRuns"))) { // HOME RUNS
				dataList.add(new SoftBaseBallBean("Home Runs", (String) visTeamBoxScore.get("HomeRuns"), (String) homeTeamBoxScore.get("HomeRuns")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("StolenBases")) || !TextUtils.isEmpty((String) homeTeamBoxScore.get("StolenBases"))) { // STOLEN BASES
				dataList.add(new SoftBaseBallBean("Stolen Bases", (String) visTeamBoxScore.get("StolenBases"), (String) homeTeamBoxScore.get("StolenBases")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("BattingAverage")) || !TextUtils.isEmpty((String) homeTeamBoxScore.get("BattingAverage"))) { // BATTING AVERAGE
				dataList.add(new SoftBaseBallBean("Batting Average", (String) visTeamBoxScore.get("BattingAverage"), (String) homeTeamBoxScore.get("BattingAverage")));
			}

			// remove batting header if no data available
			if (dataList.size() == 1) {
				// A size of 1 means only the Batting header was added, so it is dropped.
				dataList.remove(0);
			}

			/* HEADING : 'PITCHING' */
			dataList.add("Pitching");
			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("Strikeouts")) || !TextUtils.isEmpty((String) homeTeamBoxScore.get("Strikeouts"))) { // STRIKEOUTS
				dataList.add(new SoftBaseBallBean("Strikeouts", (String) visTeamBoxScore.get("Strikeouts"), (String) homeTeamBoxScore.get("Strikeouts")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("Walks")) || !TextUtils.isEmpty((String) homeTeamBoxScore.get("Walks"))) { // WALKS
				dataList.add(new SoftBaseBallBean("Walks", (String) visTeamBoxScore.get("Walks"), (String) homeTeamBoxScore.get("Walks")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("EarnedRuns")) || !TextUtils.isEmpty((String) homeTeamBoxScore.get("EarnedRuns"))) { // EARNED RUNS
				dataList.add(new SoftBaseBallBean("Earned Runs", (String) visTeamBoxScore.get("EarnedRuns"), (String) homeTeamBoxScore.get("EarnedRuns")));
			}

			// remove pitching header if no data available
			if ("Pitching".equals(dataList.get(dataList.size() - 1))) {
				// If Pitching is still the last item, none of its stats were added, so the header
				// is removed.
				dataList.remove(dataList.size() - 1);
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Relies on getItemViewType so a recycled view always matches the item kind. Child views
		 * are looked up again on each call and saved in the holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				// Headers and stat rows inflate different layouts; both attach to the parent's
				// layout params without being added to it.
				if (getItem(position) instanceof String) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.row_boxscore_type_header, parent, false);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.row_boxscore_team_score, parent, false);
				}
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// Any empty field in a stat row is shown as "-".
			if (getItem(position) instanceof String) {
				vHolder.headerTitle = (TextView) convertView.findViewById(R.id.stat_type);
				vHolder.headerTitle.setText((String) getItem(position));
			} else {
				vHolder.visTeamScore = (TextView) convertView.findViewById(R.id.awayVal);
				vHolder.homeTeamScore = (TextView) convertView.findViewById(R.id.homeVal);
				vHolder.boxScoreRows = (TextView) convertView.findViewById(R.id.statName);
				SoftBaseBallBean dataBean = (SoftBaseBallBean) getItem(position);

				vHolder.boxScoreRows.setText(TextUtils.isEmpty(dataBean.boxScoreRowName) ? "-" : dataBean.boxScoreRowName);
				vHolder.visTeamScore.setText(TextUtils.isEmpty(dataBean.visTeamBoxScore) ? "-" : dataBean.visTeamBoxScore);
				vHolder.homeTeamScore.setText(TextUtils.isEmpty(dataBean.homeTeamBoxScore) ? "-" : dataBean.homeTeamBoxScore);
			}

			return convertView;
		}

		/**
		 * Holds one stat row: its label and the visitor and home values, in that order.
		 */
		private class SoftBaseBallBean {
			SoftBaseBallBean(String boxScoreRowName, String visTeamBoxScore, String homeTeamBoxScore) {
				this.boxScoreRowName = boxScoreRowName;
				this.visTeamBoxScore = visTeamBoxScore;
				this.homeTeamBoxScore = homeTeamBoxScore;
			}

			String boxScoreRowName;
			String visTeamBoxScore;
			String homeTeamBoxScore;
		}

		/**
		 * 0 for headers and 1 for stat rows, matching the two types reported by getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof String ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}
}
