/*
 * Shows scheduled shows from the local list provider as a swipeable list, narrowed by a strip of
 * date labels, an optional category spinner and an optional title search. onCreate loads the
 * shared config, and onStart registers for feed broadcasts and may start
 * QueryDBForDatesAndVenuesTask. That task's rows are folded by extractFilterData into one label
 * per local day, and HorizontalFilterView.populateList then builds the labels, restores the user's
 * saved choice and calls updateUI. Each change of label, category or search text updates the
 * filter fields and calls refreshLoaderData, which joins the matching SQL parts, re-reads the rows
 * and parses their JSON into ScheduleAdapter's list. The inner views and adapters read and write
 * the fragment's fields directly, above all mDateFilters and mLastDateSelected.
 */
package com.symenix.android.event.schedule.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.R;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig.FilterValue;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig.SubFilterValue;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.ui.ModelType;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The fragment is its own spinner listener (onItemSelected) and row click listener (onItemClick),
 * so those two callbacks drive category changes and navigation to the detail screen.
 */
public class ScheduleListFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private final String mLogTag = "SCHEDULE_FEED_LIST";
	
	/**
	 * Column read by bindActionButtons; a null value there means the show is not in My Shows
	 * (action state 0), anything else means it is (state 1).
	 */
	private static final String MY_SHOWS_FEED_ID = "myshowsid";
	
	//shared preferences
	private static final String PREF_KEY_LAST_SCHEDULE_FILTER = "last_schedule_filter";
	/**
	 * saveUserSelection stores each key under a "user_" + user id prefix, so every signed-in user
	 * keeps their own date index, scroll offset and type.
	 */
	private static final String PREF_KEY_LAST_SCHEDULE_SCROLL_X = "last_schedule_scroll_position";
	private static final String PREF_KEY_LAST_SCHEDULE_TYPE = "last_schedule_type";
	
	/**
	 * Static, so it is loaded once per process and shared by every instance; getFeedManager and
	 * the query builders read it, so onCreate must run before any of them.
	 */
	private static ScheduleFeedListFragmentConfig mConfig;
	private static EventDetailDateFormatConfig mEventDetailConfig;

	protected ListView mListView;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Stays null until setupHorizontalFilterView creates it; while it is null, refreshLoaderData
	 * reads nothing and returns false.
	 */
	private ScheduleAdapter mAdapter;

	/**
	 * Chosen spinner category, its filter and the chosen date label's value; the getters below
	 * turn these three into the category and sub-category parts of the SQL selection.
	 */
	private ScheduleFeedListFragmentConfig.ScheduleCategory mCurrentCategory;
	private ScheduleFeedListFragmentConfig.ScheduleFilter mCurrentSubCategory;
	private ScheduleFeedListFragmentConfig.FilterValue mCurrentSubCategoryValue;

	private boolean mSearchEnabled;
	private String mSearchQuery;
	/**
	 * Index into mDateFilters of the highlighted date label; several paths clamp it back to 0 when
	 * it is past the last label.
	 */
	private int mLastDateSelected = 0;
	/**
	 * Horizontal pixel offset of the date strip, saved in onPause and restored by the strip's
	 * first layout when it is positive.
	 */
	private int mLastScrolledPosition = 0;
	private boolean newView = true;
	
	private Spinner mDisplayBySpinner;
	private HorizontalScrollView mHorizontalScrollView;
	private HorizontalFilterView mHorizontalFilterView;
	/**
	 * Keys are the millis of local midnight for each day that has a show; being a TreeMap, its
	 * keys iterate in ascending order, so the labels run from earliest to latest day.
	 */
	private TreeMap<Long, FilterValue> mSortingDates;
	private View mRootLayout;

	//context
	private Context mContext;

	/**
	 * group_type values that getFeedGroupSubQuery ORs together; set by setFilterValues from the
	 * category, or from the config when there is no category.
	 */
	private int [] mActiveGroupTypes;
	
	private boolean mDatesRetrived = false;
	private boolean mEventsRetrieved = false;


	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public ScheduleListFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The config is kept across instances, so only the first fragment created in the process
		// reads the raw resource.
		if (mConfig == null) {
			mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_feed_list_config, ScheduleFeedListFragmentConfig.class);
		}
		
		mEventDetailConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance()
				.getApplicationContext(), R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
		
		// Start with an empty map and an empty label array so the length checks in
		// getLastDateSelected and setFilterValues work before the first date query finishes.
		mSortingDates = new TreeMap<Long, FilterValue>();
		mDateFilters = new FilterValue[0];

		super.onCreate(savedInstanceState);
	}

	/**
	 * Only when the config builds date labels from the data and the feed is not mid-load; the list
	 * is hidden until the task's onPostExecute selects a label and shows it again.
	 */
	private void loadScheduleCategories() {
		if (mConfig.shouldCreateDateFiltersDynamically() && (getFeedManager().getStatus() != LoadStatus.Loading)) {
			mListView.setVisibility(View.INVISIBLE);
			new QueryDBForDatesAndVenuesTask().execute();
		}
	}


	/**
	 * Same check and task as loadScheduleCategories; this one is reached from the feed receiver
	 * through setUIVisibility(true) once an update ends or fails.
	 */
	private void getDates() {
		if (mConfig.shouldCreateDateFiltersDynamically() && (getFeedManager().getStatus() != LoadStatus.Loading)) {
			mListView.setVisibility(View.INVISIBLE);
			new QueryDBForDatesAndVenuesTask().execute();
		}
	}

	/**
	 * As on the event feed list: a load of the feed shows the spinner, its end (or error) reads
	 * the dates and shows again, and new content on the server reloads the feed.
	 */
	private final BroadcastReceiver mFeedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (FeedManager.FEED_ACTION_NEWCONTENT.equals(intent.getAction())) {
				getFeedManager().autoRefresh();
			}
			else {
				setUIVisibility(!FeedManager.FEED_ACTION_UPDATING.equals(intent.getAction()));
			}
		}
	};

	/**
	 * The stored shows give the date labels at once; the feed is then loaded when empty or
	 * checked for changes when old, as the feed lists do. The options menu holds the search.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setHasOptionsMenu(true);
		IntentFilter filter = new IntentFilter(FeedManager.FEED_ACTION_UPDATING);
		filter.addAction(FeedManager.FEED_ACTION_NEWCONTENT);
		filter.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
		filter.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
		filter.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL);
		filter.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
		// Registered here and unregistered in onStop, so feed broadcasts are only handled while
		// the fragment is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedReceiver, filter);
		loadScheduleCategories();
		// activate here is paired with deActivate in onStop; nudgeRefresh then lets the manager
		// decide whether the stored feed needs loading or checking.
		getFeedManager().activate();
		getFeedManager().nudgeRefresh();
	}


	@Override
	public void onStop() {
		getFeedManager().deActivate();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedReceiver);
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Read the offset before saveUserSelection so the value written to preferences is the
		// strip's current position.
		mLastScrolledPosition = mHorizontalScrollView.getScrollX();
		saveUserSelection();
	}


	@SuppressWarnings("rawtypes")
	public ScheduleFeedManager getFeedManager() {
		// One feed manager per config type, so mConfig must already be loaded when this is called.
		return ScheduleFeedManager.getInstance(mConfig.getType());
	}	


	public int getLoaderId() {
		return StatsBaseFragment.LoaderID.EventScheduleFeed.getValue();
	}


	public AdDestination getAdDestination() {
		return AdDestination.EventScheduleFeed;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_schedule_feed, menu);
		// The search item stays only when the current category enables search; updateUI
		// invalidates the menu, so this runs again after each category change.
		if (isSearchEnabled()) {
			SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
			
			//change text color
			EditText searchTextField = (EditText) search.findViewById(R.id.search_src_text);
			// The text field is looked up by id inside the SearchView and may be absent, so the
			// colour change is skipped rather than failing.
			if(searchTextField != null) {
			  searchTextField.setTextColor(getResources().getColor(R.color.search_widget_text_font_color));
			} 		

			search.setQueryHint(getString(R.string.search_hint));
			search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					// Every keystroke goes to onSearchTextChanged, which re-queries only when the
					// text differs from the last search.
					onSearchTextChanged(newText);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves submit to the SearchView's default handling; the list
					// already follows each text change.
					return false;
				}
			});
		}
		else {
			menu.removeItem(R.id.action_search);
		}
	}


	/**
	 * Delegates to deserializeJson, which catches parse errors, so bad JSON gives null (and a log
	 * entry) instead of throwing the declared JsonSyntaxException.
	 */
	protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
		FeedBlockData model;
		model = deserializeJson(modelType, json);
		return model;
	}

	/**
	 * Counts how many day keys start at or before now; with keys for Mon, Tue and Wed and the
	 * clock at Tue 10:00, both Mon and Tue count, giving index 2.
	 */
	private void getLastDateSelected(){
		
		mLastDateSelected = 0; //set initial position
		
		Long currentDateInMillis = System.currentTimeMillis();
		Iterator it = mSortingDates.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			Long key = (Long) pairs.getKey();
			
			if(currentDateInMillis >= key){
				mLastDateSelected++;
			}
		}
		// When every day has already started the count equals the label count, one past the last
		// index, so the first label is chosen instead.
		if(mLastDateSelected == mDateFilters.length){
			mLastDateSelected = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule_event_list, container, false);

		mRootLayout = (View) view.findViewById(R.id.llContent);
		mListView = (ListView)view.findViewById(R.id.scheduleList);

		//horizontal filter components
		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scheduleSortingScrollView);
		
		// Runs on the strip's first layout, when the label widths are known, to bring the selected
		// date into view.
		mHorizontalScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Removing the listener at once means the initial scroll happens once per created
				// view, not on every later layout.
				mHorizontalScrollView.removeOnLayoutChangeListener(this);
				mHorizontalScrollView.setSmoothScrollingEnabled(true);
				
				final int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
				final LinearLayout list = (LinearLayout) v.findViewById(R.id.scheduleSortingList);
				final int scrollW = list.getWidth();

				getLastDateSelected();
				
				int labelWidth = 0;
				if (mDateFilters.length > 0) {
					// Labels are taken as equal width; a 1200 px strip with 6 labels gives 200 px
					// each, so selected index 3 starts at x = 600.
					labelWidth = scrollW/mDateFilters.length;
				}
				
				final int selectedDateXPos = labelWidth * mLastDateSelected;
				// With no saved offset the strip scrolls to the selected label; a positive saved
				// offset is restored exactly instead.
				if (mLastScrolledPosition <= 0) {
					if ((labelWidth > 0) && (scrollW > 0)) {
						// Scroll the label to the left edge only if a full screen of strip remains
						// after it; with a 1200 px strip, a 720 px screen and x = 600, only 600 px
						// remain, so the strip scrolls to its right end.
						if ((scrollW - selectedDateXPos) >= screenW) {
							mHorizontalScrollView.smoothScrollTo(selectedDateXPos, 0);  
						}
						else {
							mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
						}
						// Fades the strip in over 300 ms after the first scroll; a restored offset
						// skips the fade.
						ObjectAnimator anim = ObjectAnimator.ofFloat(mHorizontalScrollView, "alpha", new float[]{0, 1});
				        anim.setDuration(300);
				        anim.start();			
					}			
				}
				else {
					mHorizontalScrollView.setScrollX(mLastScrolledPosition);	
				}							
			}
		});
		
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById( R.id.swiperefresh );
		
		// The spinner shows from the start; onRefreshComplete stops it when the date task
		// finishes.
		mSwipeRefreshLayout.setRefreshing(true);
		
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					Logger.i("onRefresh called from SwipeRefreshLayout");
					
					// This method performs the actual data-refresh operation.
					initiateRefresh();
				}
			} );
		}			

		// On the first view mAdapter is still null here; setupHorizontalFilterView below creates
		// it and sets it on the list.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		if (mRootLayout != null) {
			// A click listener makes the root clickable, so taps on empty space are consumed here
			// and do not reach views beneath the fragment.
			mRootLayout.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//do nothing here
				}
			} );
		}

		List<String> cats = getDisplayByCategories();
		setupDisplayBySpinner(view,cats);
		// The strip and the list adapter are only built when there are spinner categories or a
		// common filter; otherwise mAdapter stays null and the list stays empty.
		if ((cats != null && cats.size() > 0) || (mConfig.getCommonFilter() != null)) {
			setupHorizontalFilterView((LinearLayout) view.findViewById(R.id.scheduleSortingList));
		}
		
		// Highlights the restored label, shows the strip when a filter exists and runs the first
		// list query.
		updateUI();
		newView = true;

		return view;
	}
	
	
	private void initiateRefresh() {
		Logger.i("initiateRefresh");
		if (!getFeedManager().forceRefresh()) {
			// ensure that we do get a call to SwipeRefreshLayout#setRefreshing(false);
			onRefreshComplete();
		}
	}


	/**
	 * Acts only while the spinner is showing: it reveals the strip and the list and stops the
	 * spinner, so repeated calls do nothing.
	 */
	private void onRefreshComplete() {
		Logger.i("onRefreshComplete");
		if (mSwipeRefreshLayout != null) {
			// Stop the refreshing indicator
			if (mSwipeRefreshLayout.isRefreshing()) {
				setHorizontalScrollVisibility(true);
				mSwipeRefreshLayout.setRefreshing(false);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for the strip's layout listener, which reads the screen width from it.
		mContext = getActivity();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the ScheduleListViewHolder set by ScheduleAdapter.fillValues; a row without
		// one is ignored.
		ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
		if (vh != null && vh.getBlockObject() != null) {
			// Sends the ids of every row in list order plus the tapped position, so the detail
			// screen receives the same list it was opened from.
			int[] ids = new int[mAdapter.mDataList.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = mAdapter.mDataList.get(i).getId();
			}
			Intent intent = new Intent(getActivity(), EventActivity.class);
			intent.putExtra("data", ids);
			intent.putExtra("data2", position);
			// The row's group type value goes as a one-element array under "data3".
			intent.putExtra("data3", new int[]{vh.getGroupType().getValue()});
			startActivity(intent);
			TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
		}
	}


	protected CursorAdapter getListAdapter() {
		return new ScheduleListJsonCursorAdapter(getActivity(), null, 0);
	}


	/**
	 * Maps a config field name, ignoring case, to its provider column, e.g. "sortdate1" gives
	 * "feed_sort_date_1_ms"; empty or unknown names give null, and the query builders then add no
	 * filter for it.
	 */
	private String getFieldNameForDBField(String field) {
		String retFieldName = null;
		if (!TextUtils.isEmpty(field)) {
			if (field.compareToIgnoreCase("SortText1") == 0) {
				retFieldName = "feed_sort_text_1";
			}
			else
				if (field.compareToIgnoreCase("SortDate1") == 0) {
					retFieldName = "feed_sort_date_1_ms";
				}
				else 
					if (field.compareToIgnoreCase("SortNumber1") == 0) {
						retFieldName = "feed_sort_number_1";
					}
					else
						if (field.compareToIgnoreCase("SortText2") == 0) {
							retFieldName = "feed_sort_text_2";
						}
						else
							if (field.compareToIgnoreCase("SortDate2") == 0) {
								retFieldName = "feed_sort_date_2_ms";

							}    	
							else
								if (field.compareToIgnoreCase("SortNumber2") == 0) {
									retFieldName = "feed_sort_number_2";
								}
								else
									if (field.compareToIgnoreCase("Title") == 0) {
										retFieldName = "title";
									}
									else
										if (field.compareToIgnoreCase("SubTitle") == 0) {
											retFieldName = "sub_title";
										}
										else
											if (field.compareToIgnoreCase("Date1") == 0) {
												retFieldName = "feed_item_date_1_ms";
											}
											else
												if (field.compareToIgnoreCase("Date2") == 0) {
													retFieldName = "feed_item_date_2_ms";
												}
												else
													if (field.compareToIgnoreCase("Date3") == 0) {
														retFieldName = "feed_item_date_3_ms";
													}
													else
														if (field.compareToIgnoreCase("Date4") == 0) {
															retFieldName = "feed_item_date_4_ms";
														}
		}

		return(retFieldName);
	}


	/**
	 * These category getters return null when no category is chosen, which the query builders
	 * treat as no category filter.
	 */
	private String getCategoryFilterDBField() {
		return mCurrentCategory == null ? null : mCurrentCategory.getFilterDBField();
	}


	private String getCategoryFilterDBFieldValue() {
		return mCurrentCategory == null ? null : mCurrentCategory.getFilterDBFieldValue();
	}


	private String getCategorySortDBField1() {
		return mCurrentCategory == null ? null : mCurrentCategory.getSortDBField1();
	}


	private String getCategorySortDBField2() {
		return mCurrentCategory == null ? null : mCurrentCategory.getSortDBField2();
	}


	private String getCategorySortOrder1() {
		return mCurrentCategory == null ? null : mCurrentCategory.getSortOrder1();
	}


	private String getCategorySortOrder2() {
		return mCurrentCategory == null ? null : mCurrentCategory.getSortOrder2();
	}


	/**
	 * The config's common sort order, used by refreshLoaderData when the category has none.
	 */
	private String getCommonSortOrder1() {
		return mConfig.getCommonSortOrder1();
	}


	private String getCategoryType() {
		return mCurrentCategory == null ? null : mCurrentCategory.getType();
	}


	/**
	 * Sub-category getters: null when no filter or no date value is chosen, so no sub-category
	 * clause is built.
	 */
	private String getSubCategoryDBField() {
		return mCurrentSubCategory == null ? null : mCurrentSubCategory.getDBField();
	}


	private String getSubCategoryDBFieldValue() {
		return mCurrentSubCategoryValue == null ? null : mCurrentSubCategoryValue.getValue();
	}


	private String getSubCategoryType() {
		return mCurrentSubCategory == null ? null : mCurrentSubCategory.getType();
	}


	private SubFilterValue [] getSubCategorySubFilters() {
		return mCurrentSubCategoryValue == null ? null : mCurrentSubCategoryValue.getSubFilters();
	}


	/**
	 * Titles for the spinner; null means the config has none and setupDisplayBySpinner hides the
	 * spinner row.
	 */
	private List<String> getDisplayByCategories() {
		String [] cats = mConfig.getDisplayCategoryTitles();
		return cats == null ? null : Arrays.asList(cats);
	}


	/**
	 * The filter of the spinner's chosen category when the category array has that position, e.g.
	 * position 0 of two categories gives the first one's filter; otherwise the config's common
	 * filter.
	 */
	private ScheduleFeedListFragmentConfig.ScheduleFilter getHorizontalFilterInfo() {
		ScheduleFeedListFragmentConfig.ScheduleFilter filter = null;
		
		ScheduleFeedListFragmentConfig.ScheduleCategory [] cats = mConfig.getDisplayCategories();
		int pos = mDisplayBySpinner.getSelectedItemPosition();   		    		
		if ((cats != null) && (cats.length > pos)) {
			ScheduleFeedListFragmentConfig.ScheduleCategory cat = cats[pos];
			filter = cat.getFilter();
		}
		else {
			filter = mConfig.getCommonFilter();
		}

		return(filter);
	}


	/**
	 * With no titles the whole "display by" row is hidden; otherwise the arrow is tinted, the
	 * titles are bound and the fragment becomes the listener, so each selection reaches
	 * setFilterValues through onItemSelected.
	 */
	private void setupDisplayBySpinner(View view, List<String> categoryList) {

		mDisplayBySpinner = (Spinner) view.findViewById(R.id.event_filter_spinner);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.displayByLayout);

		if ((categoryList == null) || (categoryList.size() == 0)) {
			ll.setVisibility(View.GONE);
			mDisplayBySpinner.setVisibility(View.GONE);
		}
		else {
			ll.setVisibility(View.VISIBLE);

			//change arrow color of spinner
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mDisplayBySpinner.getBackground().setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
			} else {
				Drawable spinnerColor = mDisplayBySpinner.getBackground().mutate();
				spinnerColor.setColorFilter(getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color), PorterDuff.Mode.SRC_ATOP);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mDisplayBySpinner.setBackground(spinnerColor);
				} else {
					mDisplayBySpinner.setBackgroundDrawable(spinnerColor);
				}
			}

			MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList);
			mDisplayBySpinner.setAdapter(adapter);
			mDisplayBySpinner.setOnItemSelectedListener(this);
		}
	}
	

	/**
	 * Runs only while attached, since both the label view and the adapter need the activity as
	 * context.
	 */
	private void setupHorizontalFilterView(LinearLayout leaderListLayout) {
		if (getActivity() != null) {
			mHorizontalFilterView = new HorizontalFilterView(getActivity(), leaderListLayout);
			// The rows are the shows refreshLoaderData reads for the chosen date.
			mAdapter = new ScheduleAdapter(getActivity(), new ArrayList<EventFeedBlock>());
			// Every row gets this one group type, which onItemClick and addToMyShows later read
			// from the row's view holder.
			mAdapter.mGroupType = getFeedManager().getFeedGroupType();
			mListView.setAdapter(mAdapter);
		}
	}


	/**
	 * Applies a spinner position: its category, that category's filter and group types (the
	 * config's when no category), the date value at the saved index clamped to the labels, and the
	 * search flag, then re-queries. With 4 labels and index 6 the first label's value is used.
	 */
	private void setFilterValues(int position) {
		mCurrentCategory = mConfig.getDisplayCategory(position);
		mCurrentSubCategory = mCurrentCategory == null ? null : mCurrentCategory.getFilter();
		mActiveGroupTypes = mCurrentCategory == null ? mConfig.getFeedGroupTypes() : mCurrentCategory.getFeedGroupType();
		int index = 0;
		if (mDateFilters.length > mLastDateSelected) {
			index = mLastDateSelected;
		}
		mCurrentSubCategoryValue = mDateFilters == null || mDateFilters.length == 0 ?  null : mDateFilters[index];
		mSearchEnabled = mCurrentCategory == null ? false : mCurrentCategory.isSearchEnabled();

		refreshLoaderData();
	}


	/**
	 * Highlights the saved label, shows the strip, re-queries and rebuilds the options menu so the
	 * search item follows the category; the list is made visible only when the feed is idle.
	 */
	private void updateUI() {		
		
		if (mHorizontalFilterView != null) {
			mHorizontalFilterView.setSelection(mLastDateSelected);
		}
		
		setHorizontalScrollVisibility(true);
		
		refreshLoaderData();
		if (isAdded()) {
			getActivity().invalidateOptionsMenu();			
		}
		
		if (getFeedManager().getStatus() == LoadStatus.Idle) {
			mListView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * true re-reads the dates, and that task stops the spinner when it ends; false starts the
	 * spinner unless it is already running.
	 */
	private void setUIVisibility(boolean visible) {
		if (visible) {
			getDates();
		}
		else {
			if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(true);
			}			
		}
	}


	/**
	 * The strip is hidden when asked, or when there is neither a category filter nor a common
	 * filter to show.
	 */
	private void setHorizontalScrollVisibility(boolean visible) {
		if (mHorizontalScrollView != null) {
			boolean hide = !visible || (mCurrentSubCategory == null && mConfig.getCommonFilter() == null);
			mHorizontalScrollView.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}


	/**
	 * Reads the shows of the current group types, category, date and search into the list, in the
	 * category's sort order (else the common one, else by title), as the event feed list's loader
	 * does.
	 */
	private boolean refreshLoaderData() {
		boolean refreshed = false;
		if (mAdapter != null) {
			StringBuilder selection = new StringBuilder();
			// Non-empty parts are joined with AND, e.g. "((group_type=1) OR (group_type=2))" and
			// "(title LIKE '%jazz%')" give "((group_type=1) OR (group_type=2)) AND (title LIKE
			// '%jazz%')"; with no parts the query has no selection.
			for (String clause : new String[] {getFeedGroupSubQuery(), getCategorySubQuery(), getSubCategorySubQuery(), getSearchSubQuery()}) {
				if (!TextUtils.isEmpty(clause)) {
					selection.append(selection.length() == 0 ? clause : " AND " + clause);
				}
			}
			// A second sort key is appended only when the category has a first one; without a
			// category order the common order is used, and without that the rows sort by title
			// ignoring case.
			String sortOrder = getCategorySortOrder1();
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = TextUtils.isEmpty(getCommonSortOrder1()) ? "title COLLATE NOCASE ASC" : getCommonSortOrder1();
			}
			else if (!TextUtils.isEmpty(getCategorySortOrder2())) {
				sortOrder += ", " + getCategorySortOrder2();
			}

			// Runs on the calling thread and reads only the json column; each row becomes one
			// EventFeedBlock in list order.
			Cursor cursor = CoreApplication.getInstance().getApplicationContext().getContentResolver().query(ListProvider.getContentUri(),
					new String[] {"json"}, selection.length() == 0 ? null : selection.toString(), null, sortOrder);
			// Cleared before refilling so the list mirrors this query only; the same list object
			// is read by onItemClick.
			mAdapter.mDataList.clear();
			Gson gson = new Gson();
			while (cursor != null && cursor.moveToNext()) {
				mAdapter.mDataList.add(gson.fromJson(cursor.getString(0), EventFeedBlock.class));
			}
			if (cursor != null) {
				cursor.close();
			}
			mAdapter.notifyDataSetChanged();
			// true means the adapter existed and the query ran, which onSearchTextChanged needs
			// before it records analytics.
			refreshed = true;
		}
		return(refreshed);
	}


	private boolean isSearchEnabled() {
		return(mSearchEnabled);
	}


	/**
	 * Searches only when the text changed: empty text after empty text does nothing, clearing a
	 * previous search re-queries without a title filter, and "ja" after "j" re-queries with the
	 * new text.
	 */
	private void onSearchTextChanged(String query) {
		boolean doSearch = false;

		if (TextUtils.isEmpty(query)) {
			if (!TextUtils.isEmpty(mSearchQuery)) {
				doSearch = true;
			}
		}
		else if (TextUtils.isEmpty(mSearchQuery) || (query.compareTo(mSearchQuery) != 0)) {
			doSearch = true;
		}

		if (doSearch) {
			boolean doLoad = true;
			mSearchQuery = query;
			// The search is recorded in analytics only when the list was actually re-queried and
			// analytics is enabled.
			if (doLoad && refreshLoaderData()) {
				if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
					Map<AnalyticsEventProperty, String> params = new HashMap<AnalyticsEventProperty, String>();
					params.put(AnalyticsEventProperty.itemName, query);
					AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_SCHEDULE_SEARCH, params);
				}
			}
		}
	}


	/**
	 * Icon taps and swipe action 1 both toggle My Shows through addToMyShows.
	 */
	private void onIconClicked(View view) {
		addToMyShows(view);
	}
	
	
	private void onSwipeAction1Clicked(View view) {
		addToMyShows(view);
	}
	

	private void onSwipeAction2Clicked(View view) {
		getAlerts(view);
	}


	private void onSwipeAction3Clicked(View view) {
		addToCalendar(view);
	}


	private void onSwipeAction4Clicked(View view) {
	}
	
	
	/**
	 * The view's selected state decides the direction: selected removes the show from My Shows,
	 * unselected adds it; the view and the holder's state change only when UserManager reports
	 * success.
	 */
	private void addToMyShows(View view) {
		ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();
		int id = vh == null ? 0 : vh.getFeedItemId();
		FeedManager.FeedGroupType groupType = vh == null ? null: vh.getGroupType();
		
		// Ids of zero or less, or a missing group type, mean the view carries no valid row holder;
		// that case is only logged.
		if ((id > 0) && (groupType != null)) {
			boolean success = false;
			if (view.isSelected()) {
				success = UserManager.Instance.removeFromMyShows(id);
			}
			else {
				success = UserManager.Instance.addToMyShows(id);
			}
			if (success) {
				view.setSelected(!view.isSelected());
				
				// Update only the view that changed
				ScheduleListViewHolder vh2 = (ScheduleListViewHolder) view.getTag();
				if (vh2 != null) {
					// Holder state becomes 1 when the show is now in My Shows, 0 when it is not,
					// and -1 when the view is disabled.
					vh2.setAction1State(view.isEnabled() ? (view.isSelected() ? 1 : 0) : -1);	
				}

				if (view.isSelected()) {
					Toast.makeText(getActivity(), "Added To My Planner", Toast.LENGTH_SHORT).show();
				}
				
				// After an add, the login prompt can be triggered when user favorites are
				// supported and the login state is 2.
				if (view.isSelected()) {
					if (Config.Instance.getConfigBoolVal(ConfigValue.UserFavoritesSupported) && (AuthManager.Instance.getLoginState() == 2)) {
						// setHasRun is called before the broadcast, so this prompt is sent at most
						// once.
						if (!RunOnce.MyShowLoginPrompt.hasRun()) {
							RunOnce.MyShowLoginPrompt.setHasRun();

							Intent nextIntent = new Intent(Intent.ACTION_VIEW);
							// Config type 2 leads to the "myplannerwinter" path after sign-in;
							// every other type leads to "myplanner", both on the app's own scheme.
							switch (mConfig.getType()) {
							case 2:
								nextIntent.setData(Uri.parse(String.format("%s://myplannerwinter", CoreApplication.getInstance().getAppScheme())));
								break;
							default:
								nextIntent.setData(Uri.parse(String.format("%s://myplanner", CoreApplication.getInstance().getAppScheme())));
								break;
							}
							// CLEAR_TOP with SINGLE_TOP reuses an existing planner activity and
							// drops those above it instead of stacking a new copy.
							nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

							Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
							intent.putExtra("nextintent", nextIntent);
							intent.putExtra("data", 1);
							CoreApplication.getInstance().localBroadcast(intent);							
						}
					}
				}
			}
		}
		else {
			Logger.e(mLogTag, "Error - Invalid feed object arguments.");
		}
	}
	
	
	private void getAlerts(View view) {
		
	}
	
	
	/**
	 * Builds a calendar insert intent from the row's start, end and title; for config type 5 the
	 * row object is read as an EventFeedBlock, otherwise as an Event, and missing fields are
	 * simply left out.
	 */
	private void addToCalendar(View view) {
    	Date date1 = null, date2 = null;
    	String title = null, address = null;
		ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();		
		if (vh != null) {
	    	switch(mConfig.getType()) {
			case 5:
				EventFeedBlock eventBlock = (EventFeedBlock) vh.getBlockObject();
				if (eventBlock != null) {
					date1 = eventBlock.getEventStarttime();
					date2 = eventBlock.getEventEndtime();
					title = eventBlock.getTitle();
				}
				break;
			default:
				Event event = (Event)vh.getBlockObject();
				if (event != null) {
					date1 = event.getEventStarttime();
					date2 = event.getEventEndtime();
					title = event.getTitle();
				}
				break;
	    	}
		}

		Intent intent = null;
		// From Ice Cream Sandwich the CalendarContract insert is used with the slot marked busy;
		// older versions use an edit intent on the event item type with plain extra names.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent = new Intent(Intent.ACTION_INSERT)
			.setData(CalendarContract.Events.CONTENT_URI)
			.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);   		  

			if (date1 != null) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date1.getTime());    		
			}
			if (date2 != null) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, date2.getTime());    		
			}
			// getString needs an attached fragment, so the formatted title is only added while
			// attached.
			if (!TextUtils.isEmpty(title) && isAdded()) {
				intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
			}
			if (!TextUtils.isEmpty(address)) {
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
			}
		}
		else {
			intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			if (date1 != null) {
				intent.putExtra("beginTime", date1.getTime());
			}
			if (date2 != null) {
				intent.putExtra("endTime", date2.getTime());
			}
			if (!TextUtils.isEmpty(title) && isAdded()) {
				intent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), title));
			}
		}			

		// The analytics event is recorded before the activity starts, whether or not a calendar
		// app handles it.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
		}

		try {			
			startActivity(intent);
			TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
		}
		catch (ActivityNotFoundException e) {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
			}
		}

	}


	/**
	 * Turns the active group types into an OR list, e.g. {1, 4} gives "((group_type=1) OR
	 * (group_type=4))"; a null or empty array gives null and no group filter.
	 */
	private String getFeedGroupSubQuery() {
		String query = null;

		if (mActiveGroupTypes != null && mActiveGroupTypes.length != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			for (int index : mActiveGroupTypes) {
				sb.append(String.format("(%s=%d)", "group_type", index));
				sb.append(" OR ");
			}

			//remove the last " OR "
			int pos = sb.lastIndexOf(" OR ");
			if (pos != -1) {
				sb.replace(pos, sb.length(), "");
			}
			sb.append(")");
			query = sb.toString();
		}

		return(query);
	}
	
	
	/**
	 * Needs a mapped column, a value and a type; "Date" and "Number" compare as a long, e.g.
	 * SortNumber1 with "3" gives "(feed_sort_number_1=3)", and any other type compares as quoted
	 * text. A value that is not a number makes Long.valueOf throw NumberFormatException.
	 */
	private String getCategorySubQuery() {
		String query = null;
		
		String catDBField = getFieldNameForDBField(getCategoryFilterDBField());
		String catDBFieldVal = getCategoryFilterDBFieldValue();
		if ((TextUtils.isEmpty(catDBField)) || (TextUtils.isEmpty(catDBFieldVal))) {
		}
		else {
			String type = getCategoryType();
			if (!TextUtils.isEmpty(type)) {
				if ((type.compareToIgnoreCase("Date") == 0) || (type.compareToIgnoreCase("Number") == 0)) {
					query = String.format("(%s=%d)", catDBField, Long.valueOf(catDBFieldVal));
				}
				else {
					query = String.format("(%s='%s')", catDBField, catDBFieldVal);
				}
			}
		}
		
		return(query);
	}
	
	
	/**
	 * Same rules as getCategorySubQuery on the chosen date label's value, but numeric matches also
	 * get the value's sub-filters joined with AND.
	 */
	private String getSubCategorySubQuery() {
		String query = null;
		
		String selatDBField = getFieldNameForDBField(getSubCategoryDBField());
		String selatDBFieldVal = getSubCategoryDBFieldValue();
		if ((TextUtils.isEmpty(selatDBField)) || (TextUtils.isEmpty(selatDBFieldVal))) {
		}
		else {
			String type = getSubCategoryType();
			if (!TextUtils.isEmpty(type)) {
				if ((type.compareToIgnoreCase("Date") == 0) || (type.compareToIgnoreCase("Number") == 0)) {
					query = String.format("(%s=%d)", selatDBField, Long.valueOf(selatDBFieldVal));
				}
				else {
					// text values are returned without the sub filters
					query = String.format("(%s='%s')", selatDBField, selatDBFieldVal);
					return(query);
				}				
				if (query != null) {
					String filterQuery = getSubCategorySubFiltersQuery();
					if (!TextUtils.isEmpty(filterQuery)) {
						query = String.format("%s AND %s", query, filterQuery);
					}
				}
			}
		}
		                            

		return(query);
	}
	
	
	/**
	 * Builds the chosen value's sub-filter clause; the result is null without sub-filters and
	 * empty when none is usable, which adds nothing to the query.
	 */
	private String getSubCategorySubFiltersQuery() {
		String query = null;
		
		SubFilterValue [] subFilters = getSubCategorySubFilters();
		if (subFilters != null && subFilters.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (SubFilterValue subFilter : subFilters) {
				String selatDBField = getFieldNameForDBField(subFilter.getDBField());
				String type = subFilter.getType();
				String selatDBFieldVal1 = subFilter.getValue1();
				String selatDBFieldVal2 = subFilter.getValue2();
				// With one value missing and the first present, a single equality is returned at
				// once and any ranges built for earlier sub-filters are dropped; with both missing
				// the sub-filter is skipped.
				if (TextUtils.isEmpty(selatDBFieldVal1) || (TextUtils.isEmpty(selatDBFieldVal2))) {
					if (!TextUtils.isEmpty(selatDBFieldVal1)) {
						if ((type.compareToIgnoreCase("Date") == 0) || (type.compareToIgnoreCase("Number") == 0)) {
							query = String.format("(%s=%d)", selatDBField, Long.valueOf(selatDBFieldVal1));
						}
						else {
							query = String.format("(%s='%s')", selatDBField, selatDBFieldVal1);
						}
						return(query);
					}
				}
				else {
					// Both values present and numeric give a range; text ranges are skipped.
					if ((type.compareToIgnoreCase("Date") == 0) || (type.compareToIgnoreCase("Number") == 0)) {
						if (sb.length() > 0) {
							sb.append(" AND ");
						}
						// The appended text ends in " AND ", which the next step cuts before
						// closing, e.g. SortNumber1 with 10 and 20 gives "((feed_sort_number_1>=10
						// AND feed_sort_number_1<=20))"; further ranges are joined with AND.
						sb.append(String.format("((%s>=%d AND %s<=%d) AND ", selatDBField, Long.valueOf(selatDBFieldVal1), selatDBField, Long.valueOf(selatDBFieldVal2)));
						//remove the last " AND "
						int pos = sb.lastIndexOf(" AND ");
						if (pos != -1) {
							sb.replace(pos, sb.length(), "");
						}
						sb.append(")");					
					}
				}
			}
			query = sb.toString();
		}
			
		return(query);
	}
	
	
	/**
	 * Builds the same equality expression as getSubCategorySubQuery for the chosen date value,
	 * without its sub-filters.
	 */
	private String getSortField1() {
		String sortField = null;
		
		String selatDBField = getFieldNameForDBField(getSubCategoryDBField());
		String selatDBFieldVal = getSubCategoryDBFieldValue();
		if ((TextUtils.isEmpty(selatDBField)) || (TextUtils.isEmpty(selatDBFieldVal))) {
		}
		else {
			String type = getSubCategoryType();
			if (!TextUtils.isEmpty(type)) {
				if ((type.compareToIgnoreCase("Date") == 0) || (type.compareToIgnoreCase("Number") == 0)) {
					sortField = String.format("(%s=%d)", selatDBField, Long.valueOf(selatDBFieldVal));
				}
				else {
					sortField = String.format("(%s='%s')", selatDBField, selatDBFieldVal);
				}				
			}
		}
		                            

		return(sortField);
	}
	

	private String getSearchSubQuery() {
		String query = null;

		// "jazz" gives "(title LIKE '%jazz%')", matching the text anywhere in the title; "rock 'n'
		// roll" goes in as "rock ''n'' roll".
		if (!TextUtils.isEmpty(mSearchQuery)) {
			// escape single quotes so the search text stays inside the literal
			query = String.format("(%s)", "title LIKE '%" + mSearchQuery.replace("'", "''") + "%'");
		}

		return(query);
	}


	/**
	 * Every model type is parsed as FeedBlockDataEx; syntax and other errors are logged and give
	 * null.
	 */
	private FeedBlockData deserializeJson(ModelType modelType, String json) {
		FeedBlockData hsm = null;
		
		Class<FeedBlockDataEx> className = FeedBlockDataEx.class;
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			
			switch(modelType) {
			case Designer:
			default:
				className = FeedBlockDataEx.class;
				break;					
			}
			
			hsm = gson.fromJson(json, className);			
		} catch (JsonSyntaxException e) {
			Logger.e(mLogTag, "Error - Cannot  json.");
			Logger.logException(mLogTag, e);
		} catch (Exception ue) {
			Logger.e(mLogTag, "Unknown Exception while deserializing Designer json.");
			Logger.logException(mLogTag, ue);
		}
		
		return hsm;
	}

	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		setFilterValues(pos);
		updateUI();

		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			Map<AnalyticsEventProperty, String> params = new HashMap<AnalyticsEventProperty, String>();
			if (mCurrentCategory != null) {
				params.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
			}
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, params);
		}
	}
	
	
	/**
	 * Saves only when a label past the first is selected, so choosing the first label leaves
	 * earlier stored values in place; with no user id nothing is stored.
	 */
	private void saveUserSelection() {
		//save the last selected date index and scroll position
		
		boolean save = false;
		if(mLastDateSelected > 0){
			save = true;
		}		  

		if (save) {
			String userId = AuthManager.Instance.getUserId();
			if (TextUtils.isEmpty(userId)) {
				Logger.e("Error: user id is empty. Cannot save schedule information.");				
			}
			else {
				String keyPrefix = "user_" + userId;

				PreferencesManager.Instance.storeKeyValue(Integer.class, keyPrefix, PREF_KEY_LAST_SCHEDULE_FILTER, mLastDateSelected);
				PreferencesManager.Instance.storeKeyValue(Integer.class, keyPrefix, PREF_KEY_LAST_SCHEDULE_SCROLL_X, mLastScrolledPosition);
				PreferencesManager.Instance.storeKeyValue(Integer.class, keyPrefix, PREF_KEY_LAST_SCHEDULE_TYPE, mConfig.getType());
			}
		}		 
	}

	
	/**
	 * Restores the scroll offset and, when it is positive, the stored date index; with no user id
	 * both keep their current values.
	 */
	private void loadLastUserSelections() {
		
		String userId = AuthManager.Instance.getUserId();
		if (TextUtils.isEmpty(userId)) {
			Logger.e("Error: user id is empty. Cannot retrieve schedule information.");				
		}
		else {
			String keyPrefix = "user_" + userId;

			int filter = PreferencesManager.Instance.retrieveValue(Integer.class, keyPrefix, PREF_KEY_LAST_SCHEDULE_FILTER, null);
			mLastScrolledPosition = PreferencesManager.Instance.<Integer>retrieveValue(Integer.class, keyPrefix, PREF_KEY_LAST_SCHEDULE_SCROLL_X, 0);
			if (filter > 0) {
				mLastDateSelected = filter; 				
			}
		}
	}
	
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	
	/**
	 * Called from the task's background thread; reads the day, JSON and group type of every row in
	 * the active group types, ordered by group_type. The cursor is closed by extractFilterData.
	 */
	private Cursor getEventDates() {
		Logger.d("Triggered AsyncTask");
		ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		Uri queryUri = ListProvider.getContentUri();
		String[] projection = {"_id", "feed_item_date_1_ms", "json", "group_type"};

		String selectionClause = getFeedGroupSubQuery();
		String selectionArgs[] = null;  
		String sortOrder = String.format("%s", "group_type");
		
		Cursor test = contentResolver.query(queryUri, projection, selectionClause, selectionArgs, sortOrder);
		
		
		Logger.d("Triggered AsyncTask with cursor size: " +test.getCount());
		return test;
	}


	
	/**
	 * Labels in strip order, the index space of mLastDateSelected; filled by populateList from
	 * mSortingDates or from the configured filter.
	 */
	FilterValue[] mDateFilters;
	
	/**
	 * Folds the date rows into one label per local day; an empty or null cursor leaves
	 * mSortingDates as it was, so the labels are rebuilt from the previous dates.
	 */
	private void extractFilterData(Cursor test) {
		if (test != null && test.getCount() > 0) {
			test.moveToFirst();

			mSortingDates = new TreeMap<Long, FilterValue>();

			// FilterValue is an inner class, so an outer config instance is needed to create it.
			ScheduleFeedListFragmentConfig config = new ScheduleFeedListFragmentConfig();
			
			TimeZone tz = TimeZone.getDefault();
			DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(tz);
			
			
			// Default label is the abbreviated weekday, a line break, then month/day, e.g. "Tue"
			// over "3/14"; the current filter's date format replaces it when set.
			String format = "E\nM/d";
			if (mCurrentSubCategory != null && mCurrentSubCategory.getfilterDateFormat() != null) {
				format = mCurrentSubCategory.getfilterDateFormat();
			}
			do {
				long index = test.getLong(test.getColumnIndex("feed_item_date_1_ms"));
				if (index > 0) {   				
					DateTime dateTime = new DateTime(index);
					// Hour, minute, second and millisecond are zeroed in the device's default time
					// zone, so all items on the same day collapse to one key, e.g. 14:30:00 and
					// 09:15:00.
					dateTime = dateTime.toDateTime(dateTimeZone).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
					
					FilterValue filterValues = config.new FilterValue(new SimpleDateFormat(format).format(dateTime.toDate()), "" + (dateTime.getYear() + dateTime.getDayOfYear()));
					
					// The first row of each day creates its label; later rows of the same day keep
					// it.
					if (dateTime != null && !mSortingDates.containsKey(dateTime.getMillis())) {
						mSortingDates.put(dateTime.getMillis(), filterValues);
					}
					Logger.i("Extracting Filter Data : "+"millis = " + dateTime.toString());
				}
			}
			while(test.moveToNext());
		}
		// The cursor is closed here after reading, so the task keeps no open cursor.
		if (test != null) {
			test.close();
		}

		// Always rebuilds the labels from the date map, which also restores the saved choice and
		// re-queries.
		mHorizontalFilterView.populateList(true);
	}

	
	/**
	 * Reads the date rows off the main thread, then builds the labels and stops the spinner on the
	 * main thread.
	 */
	private class QueryDBForDatesAndVenuesTask extends AsyncTask<Void, Integer, Cursor> {
		protected void onPreExecute() {
			// The list is hidden only while the spinner is already showing, so the labels are not
			// seen over stale rows.
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(true);
				mListView.setVisibility(View.INVISIBLE);
			}
		}

		protected Cursor doInBackground(Void... select) {
			
			return getEventDates();
		}

		protected void onProgressUpdate(Integer... progress) {
			
		}

		/**
		 * The restored index is kept only when the number of date labels exceeds it.
		 * setSelectedDateFilterItem then clamps it again to the number of labels.
		 */
		protected void onPostExecute(Cursor cursor) {
			
			extractFilterData(cursor);
			
			int selection = 0;
			
			if(mDateFilters.length > mLastDateSelected)
				selection = mLastDateSelected;
			
			mHorizontalFilterView.setSelection(selection);
			// Stops the spinner and shows the strip and list, if the spinner was running.
			onRefreshComplete();
		}
	}
	
	
	/**
	 * Swipe list adapter over the EventFeedBlock list that refreshLoaderData fills; mGroupType is
	 * set by the fragment after construction and copied into every row holder.
	 */
	public class ScheduleAdapter extends BaseSwipeAdapter {

		private Context ctx;
		private List<EventFeedBlock> mDataList;
		private int definitionId;
		protected FeedManager.FeedGroupType mGroupType;
		protected int mMyShowsState;
		
		public ScheduleAdapter(Context ctx, List<EventFeedBlock> data) {
			this.mDataList = data;
			this.ctx = ctx;
		}
		
		public void dataChanged(Cursor data) {
			notifyDataSetChanged();
		}
		
		public FeedManager.FeedGroupType getGroupType() {
			return mGroupType;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipeLayout;
		}

		/**
		 * Always inflates the block layout, since the view type number passed is 0.
		 */
		@Override
		public View generateView(int position, ViewGroup parent) {

			int viewTypeNum = 0;
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row_swipeable_text = vi.inflate(getLayout(viewTypeNum),null);
			return row_swipeable_text;
		}
		
		/**
		 * Title, location and time of the show, its image, and the star that adds it to or removes
		 * it from My Shows (selected when it is in My Shows).
		 */
		@Override
		public void fillValues(int position, View convertView) {
			EventFeedBlock block = mDataList.get(position);
			// A new holder on every bind, tagged on both the row and the star, so taps read the
			// current row's id and My Shows state.
			ScheduleListViewHolder vh = new ScheduleListViewHolder();
			vh.setFeedItemId(block.getId());
			vh.setGroupType(mGroupType);
			vh.setBlockObject(block);
			// 1 when UserManager already has the show in My Shows, otherwise 0; the star's
			// selected state follows it.
			vh.setAction1State(UserManager.Instance.isAddedToMyShows(block.getId()) ? 1 : 0);
			convertView.setTag(vh);

			WidgetHelper.setVisibleText(convertView, R.id.title1, block.getTitle());
			WidgetHelper.setVisibleText(convertView, R.id.title2, block.getLocation());
			WidgetHelper.setVisibleText(convertView, R.id.title3,
					DateTimeHelper.getEventScheduleTimeStrLong(block.getEventStarttime(), block.getEventEndtime(), block.getEventTimezoneDiff()));
			bindImageView(convertView, block);

			ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
			// The star shows only when the config enables the add-to-planner icon.
			iv.setVisibility(mConfig.useAddToPlannerIcon() ? View.VISIBLE : View.GONE);
			iv.setSelected(vh.getAction1State() == 1);
			iv.setTag(vh);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onIconClicked(v);
				}
			});
		}

		@Override
		public int getCount() {
			return(mDataList == null ? 0 : mDataList.size());
		}
		
		@Override
		public Object getItem(int position) {
			return(mDataList != null && position >= 0 && position < mDataList.size() ? mDataList.get(position) : null);
		}
		
		@Override
		public long getItemId(int position) {
			return(mDataList != null && position >= 0 && position < mDataList.size() ? position : 0);
		}
		
		@Override
		public int getItemViewType(int position) {
			// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not keep these rows in
			// its scrap views for reuse.
			return (-1);
		}
		
		@Override
		public int getViewTypeCount() {
			return (2);
		}

		@Override
		public boolean isEnabled(int position) {
			return(true);
		}

		
		/**
		 * Picks the circular or the regular image view from the config, builds the image address
		 * from the server's image base and the display path, then swaps in the density-specific
		 * thumbnail of the detail or display image when one exists; any failure is only logged.
		 */
		public void bindImageView(View view, FeedBlockData data) {

			ImageView [] mainImageViews = new ImageView[] { (ImageView) view.findViewById(R.id.mainImage) };
			
			if (mConfig.convertImageToCircular()) {
				mainImageViews = new ImageView[] { (ImageView) view.findViewById(R.id.mainCircularImage) };
			}

			if ((data == null) || (mainImageViews == null) || (mainImageViews.length <= 0)) {
			}
			else {
				try {
					ImageView mainImageView = mainImageViews[0];
					if (mainImageView != null) {
						String imageUrl = null;

						if ((data.displayImage == null) || (TextUtils.isEmpty(data.displayImage.path))) {
							imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
						}
						else {
							imageUrl = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), data.displayImage.path);
						}
						
						URL url;
						
				        try {
				            // Only checks the built address parses as a URL; a malformed one falls
				            // back to the fixed address below.
				            url = new URL(imageUrl);
				            if(mConfig.detailImageUsedForThumbnail()){
				            	
				            	ImageInfo detailImage = ((FeedBlockDataEx)data).getDetailedImage();
								if ((detailImage == null) || (detailImage.getPath() == null)) {
								}
								else {
									imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(detailImage.getPath());           
								}
				            }
				            else{
				            	if ((data.displayImage == null) || (TextUtils.isEmpty(data.displayImage.path))) {
								}
								else {
									imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(data.displayImage.path);           
								}
				            }				                        
				           
				        } catch (MalformedURLException e) {
				        	
				        	imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
				        }
						
				        if (mConfig.convertImageToCircular()) {
				        	CircularNetworkImageView mainCircularImageView = ((CircularNetworkImageView)mainImageViews[0]);
				        	mainCircularImageView.setVisibility(View.VISIBLE);
				        	
				            // The default drawable is used both while loading and on error.
				            ImageManager.Instance.setNetworkViewImage(imageUrl, mainCircularImageView, R.drawable.event_default, R.drawable.event_default);
				            
				            // In circular mode the regular image view is hidden so only one image
				            // shows.
				            NetworkImageView imageView = (NetworkImageView)view.findViewById(R.id.mainImage);
				            imageView.setVisibility(View.GONE);
				        }
				        else {
				        	NetworkImageView mainNetworkImageView = (NetworkImageView)mainImageViews[0];
				        	mainNetworkImageView.setVisibility(View.VISIBLE);
				            ImageManager.Instance.setNetworkViewImage(imageUrl, mainNetworkImageView, R.drawable.event_default, R.drawable.event_default);
				        }
					}
				}
				catch (Exception e) {
					Logger.e(mLogTag, "Exception while loading image");
				}
			}			
		}
		
		
		/**
		 * -1 and -2 select the header layout, any other number the show row layout.
		 */
		private int getLayout(int viewTypeNum) {
			
			switch(viewTypeNum) {
			case -2:
			case -1:
				return (R.layout.row_swipeable_header);				
		
			default:
				return (R.layout.feed_swipable_block);
			}
		}
	}
	   
	
	/**
	 * Fills the given LinearLayout with one tappable label per date value and keeps its highlight
	 * in step with mLastDateSelected.
	 */
	public class HorizontalFilterView extends HorizontalScrollView{
		private Context mContext;
		private LinearLayout mLeaderListLayout;
		private CursorAdapter mAdapter;
		private LayoutInflater mLayoutInflater;

		public HorizontalFilterView(Context context, LinearLayout leaderListLayout) {
			super(context);
			mContext = context;
			mLeaderListLayout = leaderListLayout;
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setAdapter(CursorAdapter adapter) {
			if (adapter != null) {
				mAdapter = adapter;
			}
		}


		/**
		 * false takes labels from the configured filter of the chosen category, or the common one;
		 * true takes them from the date map in ascending day order and sets the current value to
		 * the label at mLastDateSelected, or the first label when that index is past the end.
		 */
		public void populateList(boolean shouldCreateDateFiltersDynamically) {
			mLeaderListLayout.removeAllViews();

			if (!shouldCreateDateFiltersDynamically) {
				ScheduleFeedListFragmentConfig.ScheduleFilter filterInfo = getHorizontalFilterInfo();
				if ((filterInfo != null) && (filterInfo.getFilters() != null)) {
					mDateFilters = filterInfo.getFilters();
				}
			}
			else {
				if (shouldCreateDateFiltersDynamically && (mSortingDates != null && mSortingDates.size() > 0)) {
					mDateFilters = new FilterValue[mSortingDates.size()];
					int index = 0;

					Set<Long> mSortedKeys = mSortingDates.keySet();							
					for (Long key : mSortedKeys) {
						mDateFilters[index++] = mSortingDates.get(key);
					}
					mCurrentSubCategoryValue = mDateFilters == null || mDateFilters.length == 0 ?  null : mDateFilters.length > mLastDateSelected ? mDateFilters[mLastDateSelected] : mDateFilters[0];
				}
			}

			if ((mDateFilters != null) && (mDateFilters.length > 0)) {

				for (int i = 0; i < mDateFilters.length; i++) {
					
					final int pos = i;
					String label = mDateFilters[i].getTitle();
					final RelativeLayout layout_item = (RelativeLayout) buildView(label);

					// Each label carries its FilterValue as its tag, which becomes the current
					// date value when tapped.
					layout_item.setTag(mDateFilters[i]);
					layout_item.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Ignores taps after the fragment is detached, since re-querying and
							// saving need it attached.
							if (ScheduleListFragment.this.isAdded()) {
								mCurrentSubCategoryValue = (FilterValue)v.getTag();
								refreshLoaderData();
								setSelection(pos);
								
								if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
									Map<AnalyticsEventProperty, String> params = new HashMap<AnalyticsEventProperty, String>();
									if (mCurrentCategory != null) {
										params.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
									}
									if (mCurrentSubCategoryValue != null) {
										params.put(AnalyticsEventProperty.itemName, mCurrentSubCategoryValue.getTitle());										
									}									
									AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, params);
								}
							}
						}
					});

					mLeaderListLayout.addView(layout_item);
					
					// Each label fades in over 500 ms after a 250 ms delay.
					ObjectAnimator anim = ObjectAnimator.ofFloat(layout_item, "alpha", new float[]{0, 1});
					anim.setDuration(500);
					anim.setStartDelay(250);
					anim.start();
				}

				// Labels exist, so the saved choice is restored and updateUI highlights it and
				// re-queries; with no labels neither happens.
				loadLastUserSelections();
				
				updateUI();
			}
		}


		/**
		 * Stores the index, highlights it (clamping out-of-range values to 0) and saves it for the
		 * signed-in user.
		 */
		public void setSelection(int position) {
			mLastDateSelected = position;
			setSelectedDateFilterItem();
			saveUserSelection();
		}


		private void setSelectedDateFilterItem() {
			if(mLeaderListLayout.getChildCount() > 0){
				// With 5 labels an index of 7 becomes 0; each label's first child text view then
				// gets the selected or normal text and background colours.
				mLastDateSelected = mLeaderListLayout.getChildCount() > mLastDateSelected ? mLastDateSelected : 0;
				for(int pos =0; pos < mLeaderListLayout.getChildCount(); pos++ ){
					((TextView)(((RelativeLayout)mLeaderListLayout.getChildAt(pos))).getChildAt(0) ).setTextColor(getResources().getColor(pos == mLastDateSelected ? R.color.event_schedule_feed_list_hscroll_selected_item_text_font_color : R.color.event_schedule_feed_list_hscroll_item_text_font_color));
					((TextView)(((RelativeLayout)mLeaderListLayout.getChildAt(pos))).getChildAt(0) ).setBackgroundColor(getResources().getColor(pos == mLastDateSelected ? R.color.event_schedule_feed_list_hscroll_selected_item_text_background_color : R.color.event_schedule_feed_list_hscroll_item_text_background_color));
				}
				
				// The list becomes visible once at least one label exists.
				mListView.setVisibility(View.VISIBLE);
			}
		}


		public View buildView(String text) {
			View convertView = mLayoutInflater.inflate(R.layout.column_schedule_filter_item, null);

			TextView textView = (TextView) convertView.findViewById(R.id.scheduleFilterLabel);
			textView.setText(text);
			return(convertView);
		}
	}

	
	/**
	 * Holds views of a row's action images, swipe indicators and text values;
	 * ScheduleListViewHolder adds per-row state.
	 */
	private class ViewHolder {
		LinearLayout listItemActionLayout;
		
		ImageView actionImage1;
		ImageView actionImage2;
		ImageView actionImage3;
		ImageView actionImage4;
		View swipeIndicatorView1;
		View swipeIndicatorView2;
		
		TextView val1;
		TextView val2;
		TextView val3;
		TextView val4;
		
	}

	
	protected class ScheduleListViewHolder extends ViewHolder {
		/**
		 * Action states as the binders read them: 1 selected (for action 1, in My Shows), 0 not
		 * selected, -1 disabled, and -2 hides that swipe image.
		 */
		protected int mAction1State;
		protected int mAction2State;
		protected int mAction3State;
		protected int mAction4State;
		/**
		 * 0 means no feed item; addToMyShows acts only on ids above 0.
		 */
		protected int mFeedItemId = 0;
		protected FeedManager.FeedGroupType mGroupType;
		FeedBlockData model;
		
		protected ScheduleListViewHolder() {
		}
		
		public void setFeedItemId(int feedItemId) {
			mFeedItemId = feedItemId;
		}		

		public int getFeedItemId() {
			return(mFeedItemId);
		}
		
		
		public void setGroupType(FeedManager.FeedGroupType groupType) {
			mGroupType = groupType;
		}		

		public FeedManager.FeedGroupType getGroupType() {
			return(mGroupType);
		}
		
		public void setBlockObject(FeedBlockData obj) {
			model = obj;
		}
		
		public FeedBlockData getBlockObject(){
			return model;
		}

		public void setAction1State(int actionState) {
			mAction1State = actionState;
		}
		
		public void setAction2State(int actionState) {
			mAction2State = actionState;
		}		

		public void setAction3State(int actionState) {
			mAction3State = actionState;
		}

		public void setAction4State(int actionState) {
			mAction4State = actionState;
		}
		
		public int getAction1State() {
			return(mAction1State);
		}

		public int getAction2State() {
			return(mAction2State);
		}

		public int getAction3State() {
			return(mAction3State);
		}

		public int getAction4State() {
			return(mAction4State);
		}
		
		public boolean bindTitles(View view) {
			return false;
		}
		
		public void bindImageView(View view) {			
		}

		/**
		 * Sets action 1 from the cursor (in My Shows or not, or -1 when the config needs both
		 * times and either is missing) and actions 2 to 4 from the category, then shows either the
		 * planner icon or the swipe images.
		 */
		private void bindActionButtons(View view, Cursor cursor) {
			String id = cursor.getString(cursor.getColumnIndex(MY_SHOWS_FEED_ID));
			long date1 = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
			long date2 = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));


			boolean isTimeAvailable = true;
			if (mConfig.isTimeMandatoryForAddToPlanner()) {
				if ((date1 > 0) && (date2 > 0)) {
					isTimeAvailable = true;
				}
				else { 
					isTimeAvailable = false;
				}
			}

			mAction1State = isTimeAvailable ? (id == null ? 0 : 1) : -1;
			if (mCurrentCategory != null) {
				mAction2State = mCurrentCategory.getActionState2();
				mAction3State = mCurrentCategory.getActionState3();
				mAction4State = mCurrentCategory.getActionState4();
			}

			//add to planner icon in the listview
			ImageView iv = (ImageView)view.findViewById(R.id.icon);
			if (mConfig.useAddToPlannerIcon()) {
				iv.setVisibility(View.VISIBLE);
				if (mAction1State == -1) {
					iv.setEnabled(false);
				}
				else {
					iv.setEnabled(true);
					iv.setSelected(mAction1State == 1);
				}
			}
			else {
				iv.setVisibility(View.GONE);
				
				//swipe action buttons
				iv = (ImageView)view.findViewById(R.id.actionImage1);
				iv.setVisibility(mAction1State == -2 ? View.GONE : View.VISIBLE);
				iv = (ImageView)view.findViewById(R.id.actionImage2);
				iv.setVisibility(mAction2State == -2 ? View.GONE : View.VISIBLE);
				iv = (ImageView)view.findViewById(R.id.actionImage3);
				iv.setVisibility(mAction3State == -2 ? View.GONE : View.VISIBLE);
				iv = (ImageView)view.findViewById(R.id.actionImage4);
				iv.setVisibility(mAction4State == -2 ? View.GONE : View.VISIBLE);
			}
		}
	}


	/**
	 * Spinner adapter with a font loaded from "fonts/" plus a name from string resources; if
	 * loading fails the error is logged and mFont stays null.
	 */
	private static class MySpinnerAdapter extends ArrayAdapter<String> {

		Typeface mFont;

		private MySpinnerAdapter(Context context, int resource, List<String> items) {
			super(context, resource, items);

			String fontName = context.getResources().getString(R.string.schedule_event_list_display_filter_font);
			try {
				mFont = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
			}
			catch (Exception e) {
				Logger.logException(e);
				Logger.e("Exception creating font for Spinner Adapter");
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView = (TextView)super.getView(position, convertView, parent);
			try {
				// Font, colour and size are applied together, so without the font the closed
				// spinner keeps its default text style.
				if (mFont != null) {
					itemView.setTypeface(mFont);
					itemView.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_text_font_color));
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_filter_spinner_text_font_size));
				}
			}
			catch (Exception e) {
				Logger.logException(e);
				Logger.e("Exception setting custom font for Spinner Adapter");
			}

			return(itemView);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down rows always get the configured colours, padding and size, even without the
			// custom font.
			TextView itemView = (TextView)super.getDropDownView(position, convertView, parent);
			itemView.setTypeface(mFont);
			itemView.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_text_font_color));
			itemView.setBackgroundColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_bg_color));
			int padVertical = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_vertical_padding);
			int padHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_horizontal_padding);
			itemView.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_spinner_drop_down_font_size));
			return(itemView);
		}
	}


	/**
	 * Cursor-backed swipe adapter that inflates the show row layout for each new view;
	 * getViewHolder returns the row's existing holder or a fresh one.
	 */
	protected class ScheduleListJsonCursorAdapter extends CursorSwipeAdapter {
		private Cursor mCursor;
		private boolean called = false;

		public ScheduleListJsonCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}
		
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipeLayout;
		}

		@Override
		public void notifyDatasetChanged() {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row_swipeable_text = vi.inflate(R.layout.feed_swipable_block,null);
			return row_swipeable_text;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}

		
		@Override
		public int getItemViewType(int position) {
			return (ModelType.Designer.getViewType());
		}
		
		@Override
		public int getViewTypeCount() {
			return (1);
		}

		
		protected ScheduleListViewHolder getViewHolder(View view) {
			Object holder = view.getTag();
			return (holder == null ? new ScheduleListViewHolder() : (ScheduleListViewHolder)holder);
		}
		
		protected void instantiateModel(ModelType type, ViewHolder viewHolder, String json) {
		}
		
		/**
		 * The star is selected when the row's action 1 state is 1; its click re-tags the star with
		 * the row holder so addToMyShows reads the right id and group type.
		 */
		private void bindIconClickListener(final View view) {
			
			final ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();			
			int state = (vh == null ? -1 : vh.getAction1State());
			
			ImageView iv = (ImageView)view.findViewById(R.id.icon);
			if (iv != null) {
				iv.setSelected(state == 1);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh != null) {
							v.setTag(vh);
						}
						onIconClicked(v);
					}
				});
			}
		}
		
		
		/**
		 * Action 1 only tracks selection; actions 2 to 4 are disabled at state -1 and otherwise
		 * selected at state 1. A row without a holder counts as -1, and every click re-tags the
		 * image with the holder before handling it.
		 */
		private void bindSwipeActions(View view) {
			
			final ScheduleListViewHolder vh = (ScheduleListViewHolder) view.getTag();			
			int state = (vh == null ? -1 : vh.getAction1State());
			
			ImageView iv = (ImageView)view.findViewById(R.id.actionImage1);
			if (iv != null) {
				iv.setSelected(state == 1);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh != null) {
							v.setTag(vh);
						}
						onSwipeAction1Clicked(v);
					}
				});
			}

			state = (vh == null ? -1 : vh.getAction2State());
			
			iv = (ImageView)view.findViewById(R.id.actionImage2);
			if (iv != null) {
				if (state == -1) {
					iv.setEnabled(false);
				}
				else {
					iv.setEnabled(true);
					iv.setSelected(state == 1);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh != null) {
							v.setTag(vh);
						}
						onSwipeAction2Clicked(v);
					}
				});
			}

			state = (vh == null ? -1 : vh.getAction3State());

			iv = (ImageView)view.findViewById(R.id.actionImage3);
			if (iv != null) {
				if (state == -1) {
					iv.setEnabled(false);
				}
				else {
					iv.setEnabled(true);
					iv.setSelected(state == 1);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh != null) {
							v.setTag(vh);
						}
						onSwipeAction3Clicked(v);
					}
				});
			}

			state = (vh == null ? -1 : vh.getAction4State());

			iv = (ImageView)view.findViewById(R.id.actionImage4);
			if (iv != null) {
				if (state == -1) {
					iv.setEnabled(false);
				}
				else {
					iv.setEnabled(true);
					iv.setSelected(state == 1);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh != null) {
							v.setTag(vh);
						}
						onSwipeAction4Clicked(v);
					}
				});
			}
		}
		
	}


}
