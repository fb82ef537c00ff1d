/*
 * Shows a paged, category-filtered list of events with a featured-image pager above it,
 * pull-to-refresh, a category bottom sheet and a search view that hosts a child search fragment.
 * When the view is created, a RetrieveFiltersTask fetches the available categories and event dates
 * off the main thread. ensureUIUpdate then builds the category sheet and applies the default
 * category, which starts a RetrieveEventFeed for page 1. Each RetrieveEventFeed writes the
 * downloaded events into the adapter's lock-guarded staging list in the background, then into the
 * displayed list on the main thread, and advances mCurrentPage when a page has data. Scrolling
 * near the end loads the next page while mLoadStatus is Idle and the loading flag is clear; an
 * empty page sets Complete and stops paging. The current category, time difference, status and
 * error text are fields shared by both tasks and the UI callbacks, and updateUI turns them into
 * list or error visibility.
 */
package com.symenix.android.event.schedule.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.iconindicator.IconPagerAdapter;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.R;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.EventListFragmentConfig;
import com.symenix.android.event.schedule.iface.EventlistHost;
import com.symenix.android.event.schedule.listener.RecyclerItemClickListener;
import com.symenix.android.event.schedule.sal.EventCategory;
import com.symenix.android.event.schedule.sal.EventService;
import com.symenix.android.event.schedule.sal.EventServiceResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.utils.BottomSheetListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventListRecycleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public interface OnItemClickListener {
		public void onItemClick(FeedBlockData data);
	}

	/** The RecyclerView used by this fragment. */
	private RecyclerView mRecycleView;

	/**
	 * Also read by the scroll listener for the item count and the last visible position.
	 */
	private LinearLayoutManager mLayoutManager;

	/** The RecycleView Adapter. */
	private EventRecycleViewAdapter mAdapter;


	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Header text for the selected category, shown by dataChanged.
	 */
	private String category;
	/**
	 * Opens the category bottom sheet; it stays hidden unless dataChanged finds categories.
	 */
	private ImageView mImgFilter;
	/**
	 * Null until the bottom sheet is built; setDefaultCategory checks it before moving the check
	 * mark.
	 */
	private BottomSheetListView bottomListView;

	/** The error view displayed if Recycle View has no data to display. */
	private TextView mTextViewError;

	/** Broadcast receiver for event list updates. */
	private EventListReceiver mReceiver;

	/** The application context. */
	private Context mContext;

	/** The "hosts" implementation of the EventlistHost interface. */
	private EventlistHost mHost;

	/** The error message to display when the Recycle View has no data to display. */
	private String errorString;

	/**
	 * The fragment configuration.
	 */
	private EventListFragmentConfig mConfig;


	private final String mLogTag = "EVENT_LIST";

	/**
	 * Options for list images shown in plain ImageViews, built with event_default for both
	 * drawable arguments.
	 */
	private DisplayImageOptions displayImageOptionsEventList = ImageManager.Instance.getDisplayOptions(R.drawable.event_default, R.drawable.event_default);
	final int TYPING_TIMEOUT = 500; // Wait 500ms after key is pressed. If another key press event occurs, then do filtering.
	/**
	 * Created on the thread that constructs the fragment; query changes post their delayed
	 * searches here so that a pending one can be cancelled.
	 */
	final Handler timeoutHandler = new Handler();


	/**
	 * Set right after scrolling starts a page request and cleared in dataChanged; together with
	 * mLoadStatus it keeps one scroll from queuing several requests.
	 */
	private boolean loading; // indicates if the view is currently loading
	/**
	 * How many rows from the end the last visible row may be before the next page is requested.
	 */
	private int visibleThreshold = 5;
	int lastVisibleItem, totalItemCount;

	/**
	 * Handles the RecyclerView onScroll event.
	 */
	RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			totalItemCount = mLayoutManager.getItemCount();
			lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
			// E.g. with 20 rows and row 15 last visible, 20 <= 15 + 5, so the next page loads;
			// with row 14 last visible it does not. Only the Idle status allows it, so Loading,
			// Error and Complete all block paging.
			if (mLoadStatus == LoadStatus.Idle
					&& !loading
					&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
				loadNextPage();
				loading = true;
			}
		}

	};

	/** The timezone difference of the event. */
	private String timeDifference;

	/** IDs of the events currently displayed in the list. */
	private int[] mIDArr = null;

	/** List of categories the events can be displayed by. Nullable; **/
	private EventCategory[] displayByCategories = null;

	/** Current category selected by selecting display by **/
	private EventCategory currentCategory = null;

	/** List of date categories. Nullable; **/
	private EventListFragmentConfig.FilterValue[] subCategories = null;

	/** List of event dates. Nullable; **/
	private Date[] eventDates = null;

	/**
	 * Maintains list of Ids of events which have been added in My Shows in user account for comparison.
	 */
	private SparseBooleanArray myPlannerIds = null;

	/** The index of which page we should attempt to load next. */
	private int mCurrentPage = 1;

	/** The current state of the adapter. */
	private LoadStatus mLoadStatus = LoadStatus.Idle;

	/** Flag to indicate if the adapter is attempting to load more pages. */
	private boolean mLoading = false;
	/**
	 * Read by the ensureUIUpdate retry loop so it stops rescheduling once the fragment is
	 * destroyed.
	 */
	private boolean mDestroyed = false;

	/** The task that loads the events for the given 'displayBy' category. */
	private RetrieveEventFeed mRetrieveEventFeedTask = null;
	private EventFeaturedImageAdapter featuredImageAdapter;
	private ViewPager featuredPager;
	private ArrayList<MyShowsData> feauturedList;
	private LinearLayout iconPagerIndicator;
	/**
	 * One indicator dot per featured item, rebuilt by setFeatureDataViewPager and updated by the
	 * pager's page listener.
	 */
	private ImageView[] dots;
	private TextView selectedCategory;
	private TextView mCategory;

	/**
	 * EventListFragment constructor.
	 */
	public EventListRecycleFragment() {
		super();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Get configuration.
		if (mConfig == null) {
			// The configuration is read from a raw resource once per instance. Page size, category
			// titles, date format and image options used later all come from it, so it must be in
			// place before onCreateView starts the tasks.
			mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_list_config, EventListFragmentConfig.class);
		}
		setHasOptionsMenu(true);
		// Created before any view exists because dataChanged and the pager listener use it. The
		// pager adapter later wraps this same list object, so it is cleared and refilled in place
		// rather than replaced.
		feauturedList = new ArrayList<MyShowsData>();
		super.onCreate(savedInstanceState);


	};

	@Override
	public void onResume() {
		super.onResume();


		// Reset the loading state.
		mLoading = false;



		// Register the broadcast receiver.
		registerReceivers();

		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SCHEDULE_LIST);
			if (isAdded())
				AnalyticsManager.Instance.trackAnalyticsScreenView("Events", getActivity());
		}


	};

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the registration in onResume, so the receiver is registered only while the
		// fragment is resumed.
		unregisterReceivers();
	};

	@Override
	public void onDestroy() {
		// Set before super so that the retry loop in ensureUIUpdate sees it and stops.
		mDestroyed = true;
		super.onDestroy();
	}

	/**. *
	 * Creates Option Menu for Search
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search view is configured only when isSearchEnabled returns false; otherwise the
		// search item is removed from the menu. Before any category is chosen, currentCategory is
		// null, so that check is false and search is set up. The refresh item is removed in both
		// branches.
		inflater.inflate(R.menu.menu_schedule_feed, menu);

		if (!isSearchEnabled()){
			SearchView searchView = (SearchView) menu
					.findItem(R.id.action_search).getActionView();
			// Zeroing the edit frame's left margin and recolouring the search plate restyle the
			// support SearchView's internal views, which are found by their ids.
			LinearLayout container = (LinearLayout)searchView.findViewById(R.id.search_edit_frame);
			((LinearLayout.LayoutParams)container.getLayoutParams()).leftMargin = 0;
			View v = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
			v.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
			if (editText != null){
				formatSearchViewEditText(editText);
				setEditTextListeners(editText);
			}
			final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the search icon adds an EventSearchFragment under the tag
					// search_fragment into search_container and puts it on the back stack, so the
					// close button's popBackStackImmediate removes it again. The query listeners
					// look it up by that tag and do nothing when it is absent.
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Fragment searchFragment = new EventSearchFragment();
					ft.add(R.id.search_container, searchFragment, "search_fragment");
					ft.addToBackStack(null);
					ft.commit();
				}
			});

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(final String query) {
					final  EventSearchFragment childFragment = (EventSearchFragment) getChildFragmentManager().findFragmentByTag("search_fragment");
					if (childFragment != null){
						searchView.clearFocus();
						// A submitted query is searched only if its trimmed form has at least two
						// characters. For example, "a " trims to "a", length 1, so the child
						// fragment shows its alert instead.
						if (!TextUtils.isEmpty(query.trim()) && query.trim().length() > 1)
							childFragment.onSearchClicked(query.trim(),true);
						else
							childFragment.showAlertDialog();
					}
					return true;
				}

				@Override
				public boolean onQueryTextChange(final String query) {
					// Refreshes the clear icon on every change, before the fragment lookup, so the
					// icon tracks the text even when no search fragment is open.
					handleClearButton(editText);
					final EventSearchFragment childFragment = (EventSearchFragment) getChildFragmentManager().findFragmentByTag("search_fragment");
					if (childFragment != null) {
						final Runnable typingTimeout = new Runnable() {
							public void run() {
								childFragment.onSearchClicked(query.trim(),false);
							}
						};
						// Debounces typing: any pending search is removed first, so only the last
						// change within TYPING_TIMEOUT runs. With two or more trimmed characters a
						// search is posted 500 ms later, and with an empty query the results are
						// cleared at once. With exactly one character nothing is searched or
						// cleared, though the earlier pending search has still been cancelled.
						timeoutHandler.removeCallbacksAndMessages(null);
						if (!TextUtils.isEmpty(query.trim()) && query.trim().length() > 1){
							// Start the delayed search task
							timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
						}else if (query.trim().length() == 0){
							childFragment.clearSearchDataList();
						}
					}
					return true;
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Collapses the view and pops the search fragment synchronously, so the
					// fragment is gone before the next query event.
					searchView.onActionViewCollapsed();
					getChildFragmentManager().popBackStackImmediate();
				}
			});
		}else{
			menu.removeItem(R.id.action_search);
		}

		//Remove the refresh item.
		menu.removeItem(R.id.action_refresh);

	}

	/**
	 * Treats a touch release on the right end of the field as a tap on the clear icon. Only the
	 * right compound drawable (index 2) matters; without it the touch is ignored. The hit area is
	 * everything right of width minus right padding minus the search icon's intrinsic width; e.g.
	 * width 600, padding 20 and a 48-pixel icon give x > 532. Returning false each time lets the
	 * EditText handle the event as well.
	 */
	private void setEditTextListeners(final EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (editText.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if (motionEvent.getX() > editText.getWidth() - editText.getPaddingRight() - ContextCompat
						.getDrawable(getContext(), R.drawable.icon_search)
						.getIntrinsicWidth()) {
					editText.setText("");
					final EventSearchFragment childFragment = (EventSearchFragment) getChildFragmentManager().
							findFragmentByTag("search_fragment");
					if (childFragment != null)
						childFragment.clearSearchDataList();
					handleClearButton(editText);
				}
				return false;
			}
		});

	}

	/**
	 * Styles the search field: black text, a custom cursor drawable set by reflection on
	 * TextView's private mCursorDrawableRes field (a missing field or refused access only prints
	 * the stack trace and keeps the default cursor), a rounded background, a hint, the search IME
	 * action, and the search icon on the left. The clear icon is added on the right only when text
	 * is already present.
	 */
	private void formatSearchViewEditText(final EditText editText) {
		// Changes the cursor color.
		editText.setTextColor(getResources().getColor(android.R.color.black));
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(editText, R.drawable.cursor_search_events);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		editText.setBackgroundResource(R.drawable.search_round_corner);
		editText.setHint(R.string.search_hint);
		editText.setHintTextColor(getResources().getColor(R.color.search_view_text_hint_color));
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		if (editText.getText().length() <= 0)
			editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
		else
			editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, R.drawable.icon_clear_search, 0);
	}

	/**
	 * Keeps the compound drawables in step with the text. The left search icon is set in both
	 * cases, and the right clear icon appears only while the field has text; setEditTextListeners
	 * checks for that drawable before treating a tap as a clear.
	 */
	private void handleClearButton(EditText editText) {
		if (TextUtils.isEmpty(editText.getText()))
			editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
		else
			editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, R.drawable.icon_clear_search, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean ret;
		// Refresh reloads the user's My Shows data through UserManager rather than reloading the
		// event list; other items go to the default handling.
		if (item.getItemId() == R.id.action_refresh){
			UserManager.Instance.refreshUserMyShows();
			ret = true;
		}else{
			ret =  super.onOptionsItemSelected(item);
		}
		return ret;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflate the layout.
		View view = inflater.inflate(R.layout.fragment_recycle_event_list, container, false);

		// bindViews must run before loadCategoryInfo, because the filter task's onPreExecute hides
		// mRecycleView and starts the swipe refresh spinner, both of which are created here.
		bindViews(view);

		loadCategoryInfo();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Get the application context.
		mContext = getActivity();

		// Cast the host activity to an EventlistHost object so that we will have an object that we can use for callbacks.
		try {
			// The hosting activity receives event clicks. If it does not implement EventlistHost,
			// mHost stays null and onEventClicked notifies no one.
			mHost = (EventlistHost) mContext;
		}
		catch (ClassCastException ex) {
			mHost = null;
			Logger.e(mLogTag, "Hosting activity will need to implement EventlistHost interface to receive click events.");
		}

	}
	public ScheduleFeedManager getFeedManager() {
		// The feed manager instance is chosen by the config's type, so mConfig must already be
		// loaded in onCreate.
		return ScheduleFeedManager.getInstance(mConfig.getType());
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}





	protected void bindViews(View view) {



		// The swipe layout is bound first because the pager and app bar listeners toggle it.
		// mTextViewError and mCategory, bound below, are used by updateUI, resetData and
		// dataChanged.
		initializeSwipeRefreshView(view);

		initializeViewPager(view);

		initializeFilterHeader(view);

		initializeListView(view);

		mTextViewError = (TextView) view.findViewById(R.id.error);
		mCategory = (TextView) view.findViewById(R.id.category);

		AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
		// Pull-to-refresh is enabled only at offset 0, when the app bar is fully expanded, so a
		// downward swipe while the bar is collapsed expands the bar instead of refreshing.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				mSwipeRefreshLayout.setEnabled(i == 0);
			}
		});
	}

	private void updateUI() {
		if (isAdded()) {

		}
		// Chooses between the list and the error text. An Error status, a missing adapter or an
		// empty adapter counts as no data. Only on page 1 is the list swapped for the error view,
		// so a failure while paging keeps the rows already shown. With status Idle or Complete the
		// text becomes the no-events message; with Loading or Error the stored errorString is
		// shown.
		if (mRecycleView != null && getActivity() != null) {
			// Based on the LoadStatus, set our state warranted.
			if (mLoadStatus == LoadStatus.Error || mAdapter == null || mAdapter.getItemCount() == 0) {
				if (mCurrentPage == 1) {
					mRecycleView.setVisibility(View.GONE);
					mTextViewError.setVisibility(View.VISIBLE);
				}
				if (mLoadStatus == LoadStatus.Idle || mLoadStatus == LoadStatus.Complete )
					errorString = getString(R.string.events_not_found);
				mTextViewError.setText(errorString);
			} else {
				mTextViewError.setVisibility(View.GONE);
				mRecycleView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initializeSwipeRefreshView(View view) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
		if (mSwipeRefreshLayout != null) {
			// A pull-down gesture calls initiateRefresh, which reloads either the categories or
			// the current category's first page.
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					initiateRefresh();
				}
			});
		}
	}

	/**
	 * Initializes the recycler view for event list.
	 *
	 * @param view - parent view that recycler view is contained in.
	 */
	private void initializeListView(View view) {
		// The adapter starts without data, so getItemCount is 0 until the first RetrieveEventFeed
		// delivers a page. The scroll listener drives paging, and the item touch listener maps a
		// tapped position back to its adapter row, passing that row's block, cast to
		// EventFeedBlock, to onEventClicked.
		mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_eventlist);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecycleView.setLayoutManager(mLayoutManager);

		// specify an adapter
		mAdapter = new EventRecycleViewAdapter(getActivity(), null);
		mRecycleView.setAdapter(mAdapter);
		mRecycleView.addOnScrollListener(onScrollListener);

		mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				MyShowsData msd = mAdapter.getItem(position);
				onEventClicked((EventFeedBlock)msd.data, position, AnalyticsEvent.VIEW_EVENT);
			}
		}));
	}

	private void onEventClicked(EventFeedBlock event, int position, AnalyticsEvent analyticsEvent) {
		// The event is first written to the database through the feed manager, and the host is
		// told only when that call does not return -1 and a host exists. The intent carries the id
		// as a one-element int array under data, 0 under data2, the event itself as parceldata,
		// the Event feed group value as a one-element array under data3, and the config's
		// showNewEventDetail flag.
		if (event == null){
			Logger.e(mLogTag, "Error - event object is null");
			return;
		}
		int[] myID = new int[1];
		myID[0] = event.getId();

		if (getFeedManager().addOrUpdateEventToDB(event) != -1 && mHost != null) {
			// Create the Intent object we will need to pass information back to the hosting application.
			Intent intent = new Intent();

			intent.putExtra("data", myID);
			intent.putExtra("data2", 0);
			intent.putExtra("parceldata", event);
			int[] feedArray = new int[1];
			feedArray[0] = FeedManager.FeedGroupType.Event.getValue();
			intent.putExtra("data3", feedArray);
			intent.putExtra("showNewEventDetail", mConfig.isShowNewDetailFragment());
			// Inform the hosting application that the event was selected.
			mHost.onEventClicked(intent);
		}
	}

	/**
	 * Drops null categories and those with empty names, then rewrites displayByCategories to the
	 * kept ones, so a bottom sheet row index equals the array index used by
	 * changeToDisplayByCategory. E.g. [All, null, Music] becomes [All, Music], and row 1 selects
	 * Music. The sheet is built only when at least one named category remains; setDefaultCategory
	 * runs either way and starts the first feed load.
	 */
	private void setupCategories() {
		final List<String> categoryList;
		if (displayByCategories != null && displayByCategories.length > 0){
			categoryList = new ArrayList<String>();
			List<EventCategory> shownCategories = new ArrayList<EventCategory>();
			for (EventCategory cat : displayByCategories) {
				if (cat != null && !TextUtils.isEmpty(cat.getCategoryName())) {
					categoryList.add(cat.getCategoryName());
					shownCategories.add(cat);
				}
			}
			displayByCategories = shownCategories.toArray(new EventCategory[shownCategories.size()]);
		}else{
			categoryList = null;
		}

		if (categoryList == null || categoryList.size() == 0){
			setDefaultCategory();
		}else{
			setUpBottomSheetDialog(categoryList);
			setDefaultCategory();
		}
	}

	/**
	 * Determines if there is a default category filter to be applied.
	 */
	private void setDefaultCategory() {
		// If the launching activity is a BaseActivity whose intent URI has a non-empty category_id
		// parameter, the category whose numeric id matches that text is selected and its bottom
		// sheet row checked (e.g. "12" matches id 12). Every other case, including an id not in
		// the list, falls back to position 0. The matched branch calls changeToDisplayByCategory
		// directly, so unlike applyCategoryFilter it records no filter analytics event.
		if (getActivity() != null && getActivity() instanceof  BaseActivity &&
				((BaseActivity)getActivity()).getIntentUri() != null &&
				!TextUtils.isEmpty(((BaseActivity)getActivity()).getIntentUri().getParameter("category_id"))){

			final String categoryId = ((BaseActivity)getActivity()).getIntentUri().getParameter("category_id");

			if (displayByCategories != null && displayByCategories.length > 0){
				for(int i=0; i < displayByCategories.length; i++ ){
					if (categoryId.equalsIgnoreCase(String.valueOf(displayByCategories[i].getCategoryId()))){
						changeToDisplayByCategory(i);
						if (bottomListView != null)
							bottomListView.setItemChecked(i, true);
						return;
					}
				}
			}
			applyCategoryFilter(0);

		}else{
			applyCategoryFilter(0);
		}

	}

	/**
	 * If category filter applied successfully, analytics entry is made for the same.
	 * @param position
	 * 		Filter position to be applied.
	 */

	private void applyCategoryFilter(int position){
		// execute runs the task's onPreExecute synchronously, so by the time updateUI runs the
		// status is Loading and the adapter is empty. On page 1 this hides the list and shows the
		// error view with the empty errorString that resetData set, until onPostExecute fills the
		// list. The analytics event is recorded only when a current category with a name exists.
		changeToDisplayByCategory(position);
		updateUI();
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
			if (currentCategory != null && currentCategory.getCategoryName() != null)
				map.put(AnalyticsEventProperty.type, currentCategory.getCategoryName());
			if (!map.isEmpty()) {
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
			}
		}
	}
	/**
	 *
	 * @param pos
	 * 		Position of the selected category
	 */
	private void changeToDisplayByCategory(int pos) {
		// Clears the list and paging state and records the category; its name becomes the header
		// text set by dataChanged. With no categories, the config's All title is used and
		// currentCategory keeps its old value. Any running feed task is then cancelled and page 1
		// starts for the new category id. When categories exist, pos must be a valid index, and
		// position 0 is the prepended All entry whenever the config has an All title.
		resetData();
		if (displayByCategories != null && displayByCategories.length > 0){
			currentCategory = displayByCategories[pos];
			category = TextUtils.isEmpty(currentCategory.getCategoryName())? "" : currentCategory.getCategoryName();
		}else{
			category = mConfig.getAllCategoryTitle();
		}

		if (mRetrieveEventFeedTask != null)
			mRetrieveEventFeedTask.cancel(true);
		mRetrieveEventFeedTask = new RetrieveEventFeed(getCurrentCategoryId(), 1);
		mRetrieveEventFeedTask.execute();
	}


	/**
	 * Reset the list data and associated values.
	 */
	private void resetData() {
		// Returns paging to page 1 with status Idle and empties both adapter lists through the
		// same calls the tasks use with append false. It also blanks the header and hides the
		// filter icon until dataChanged shows it again. It does not cancel a running feed task;
		// callers that start a new one do that.
		mLoadStatus = LoadStatus.Idle;
		mCurrentPage = 1;
		errorString = "";
		if (mAdapter != null) {
			mAdapter.updateOriginalData(null, false);
			mAdapter.dataChanged(null, false);
			mCategory.setText("");
			mImgFilter.setVisibility(View.GONE);
		}
	}




	/**
	 * Registers the broadcast receiver.
	 */
	private void registerReceivers() {
		// Create the intent filter we will be using.
		IntentFilter intents = new IntentFilter();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intents);
	}

	/**
	 * Unregisters the broadcast receiver.
	 */
	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}



	private void initializeFilterHeader(View view) {
		// selectedCategory and mCategory are bound to the same R.id.category view.
		selectedCategory = (TextView) view.findViewById(R.id.category);
		mImgFilter = (ImageView)view.findViewById(R.id.filter);
	}

	private void initializeViewPager(View view) {
		featuredPager = (ViewPager) view.findViewById(R.id.viewpager);
		iconPagerIndicator = (LinearLayout) view.findViewById(R.id.icon_event_pager_indicator);
		// The featured pager keeps a 16:9 shape based on the screen width, using integer division;
		// e.g. a 1080 px width gives 1080 * 9 / 16 = 607 px of height.
		featuredPager.getLayoutParams().height = CoreApplication.getInstance().getScreenWidth() * 9 / 16;
		featuredPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset and then the selected one is marked; dots has one entry per
				// featured item, built in setFeatureDataViewPager.
				for (int i = 0; i < feauturedList.size(); i++) {
					dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
				}
				dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// While a page is being dragged or is settling, pull-to-refresh is disabled, so
				// horizontal swipes on the pager are not taken as refresh gestures.
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setEnabled( state == ViewPager.SCROLL_STATE_IDLE);
				}
			}
		});
	}


	/**
	 * Called from RetrieveFiltersTask.onPostExecute, so even when the fragment is already
	 * attached, the category setup and the first feed load happen one second after the filters
	 * arrive.
	 */
	private void ensureUIUpdate() {
		// Posted on the main looper, and it retries every second until the fragment is attached or
		// destroyed.
		// setupCategories needs the activity to build the bottom sheet, and updateUI needs it for
		// strings.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					setupCategories();
					updateUI();
					showLoadingAnimation(false);
				} else if (!mDestroyed) {
					ensureUIUpdate();
				}
			}
		}, 1000);
	}



	/**
	 * Loads the category filters from the server.
	 */
	private void loadCategoryInfo() {
		// Start the Asynctask to retrive the current filters.

		RetrieveFiltersTask vgLoad = new RetrieveFiltersTask();
		// Called from onCreateView, and from initiateRefresh while the categories are still null;
		// the task clears the categories, dates and subcategories before fetching them again.
		vgLoad.execute();
	}

	/**. *
	 * Starts the Event Feed retrieval with latest response.
	 */
	private void initiateRefresh() {
		// Sets Loading and clears the error before updateUI, so the refresh does not show the
		// no-events message. If there are no categories yet (the first fetch failed or is still
		// running), the whole filter load is redone. Otherwise resetData puts mCurrentPage back to
		// 1, and loadNextPage reloads the current category from its first page.
		mLoadStatus = LoadStatus.Loading;
		errorString = "";
		updateUI();
		if (displayByCategories == null) {
			loadCategoryInfo();
		} else {
			resetData();
			loadNextPage();
		}
	}

	/**
	 * Builds Bottom Sheet Dialog
	 * @param categoryList
	 * 			List of categories to be displayed in the Bottom sheet.
	 */

	private void setUpBottomSheetDialog(List<String> categoryList){
		// A new dialog is built each time categories are set up. The filter icon's click listener
		// is replaced each time, so only the latest dialog is shown.
		final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
		dialog.setContentView(R.layout.bottom_sheet_event_filter);
		bindFillterListview(dialog,categoryList);
		mImgFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.show();
			}
		});
	}
	/** Updates the view with the given filter data.
	 * @param pDialog
	 * 			BottomSheetDialog to be displayed on Filter icon click.
	 * @param pCategoryList
	 * 			List of categories.
	 *
	 */
	private void bindFillterListview(final BottomSheetDialog pDialog, final List<String> pCategoryList) {
		// Row 0 starts checked, matching the default position 0; setDefaultCategory may move the
		// check when a category_id is given. Selecting a row hides the dialog and applies that
		// position's category. The header is blanked until the new page arrives and dataChanged
		// sets it again.
		bottomListView = (BottomSheetListView) pDialog.findViewById(R.id.lv_category);
		bottomListView.setAdapter(new FilterAdapter(getActivity(),pCategoryList));
		bottomListView.setItemChecked(0, true);
		bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				pDialog.hide();
				applyCategoryFilter(pos);
				mCategory.setText("");
			}
		});
	}

	/**
	 * Identifies if the users has the ability to filter by subCategories
	 * @return true if user can filter by subcategories.
	 */
	private boolean hasSubCategories() {
		// True only when a current category exists and its name equals the config's date category
		// title, ignoring case, with both non-empty.
		return currentCategory != null && !TextUtils.isEmpty(currentCategory.getCategoryName()) && !TextUtils.isEmpty(mConfig.getDateCategoryTitle()) &&
				currentCategory.getCategoryName().equalsIgnoreCase(mConfig.getDateCategoryTitle());
	}

	/**
	 * Identifies whether the current filter is the All category.
	 * @return  true if the current category is the All category.
	 */
	private boolean isSearchEnabled() {
		// True only when a current category exists and its name equals the config's All title,
		// ignoring case, with both non-empty.
		return currentCategory != null && !TextUtils.isEmpty(currentCategory.getCategoryName()) && !TextUtils.isEmpty(mConfig.getAllCategoryTitle()) &&
				currentCategory.getCategoryName().equalsIgnoreCase(mConfig.getAllCategoryTitle());
	}

	/**
	 * Fetches the category list and event dates that drive the filter UI. The background work
	 * fills the shared fields directly: planner ids, dates, subcategories, categories, time
	 * difference, status and error text. onPostExecute only schedules ensureUIUpdate, which reads
	 * those fields on the main thread.
	 */
	private class RetrieveFiltersTask extends AsyncTask<Void, Integer, EventServiceResponse> {

		public RetrieveFiltersTask() {

		}

		@Override
		protected void onPreExecute() {

			// Runs on the main thread inside execute, so the list is hidden and the spinner shown
			// before any network work starts; INVISIBLE keeps the list's layout space.
			mLoadStatus = LoadStatus.Loading;
			showLoadingAnimation(true);
			if(mRecycleView != null) {
				mRecycleView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected EventServiceResponse doInBackground(Void... select) {
			loadMyPlannerIdsFromDB();
			String timediff =  null;
			// The fallback time difference is null, so when the service returns an empty value,
			// later category feed requests get null.
			return setupEventCategoriesAndDates(timediff);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onCancelled() {
			// On cancellation the error is cleared and the status returned to Idle, so scrolling
			// can load pages again.
			errorString = "";
			mLoadStatus = LoadStatus.Idle;
		}

		@Override
		protected void onPostExecute(EventServiceResponse response) {
			// The response itself is not used here; the fields set in the background carry the
			// result.
			ensureUIUpdate();
		}

		/**
		 * Loads the myShows IDS list from database
		 */
		private void loadMyPlannerIdsFromDB() {
			// Builds a lookup of My Shows event ids, each mapped to true. A null list from
			// UserManager gives an empty array rather than a null field.
			List<Integer> idList = UserManager.Instance.getUserDataByType(FavoriteType.MyShows);
			myPlannerIds = new SparseBooleanArray(idList == null ? 0 : idList.size());
			if (idList != null) {
				for (Integer id : idList) {
					myPlannerIds.put(id, true);
				}
			}
		}

		/**
		 * Donwloads and setup list of eventCategories and dates available for filter from server
		 * @param pTimediff
		 * 		Event time difference
		 * @return
		 * 		EventServiceResponse containing event feed response and categories.
		 */
		private EventServiceResponse setupEventCategoriesAndDates(String pTimediff) {
			// The three filter fields are cleared first, so a failed fetch leaves them null and
			// initiateRefresh will redo the whole load. Only page 1 of the 'all' feed is
			// requested, with a page size of 1, and this method reads just its dates and
			// categories. A failed response sets the generic error and Error status. An
			// AppException does the same but shows the server's own message when its code is 3.
			EventServiceResponse eventFeed;
			try {
				eventDates = null;
				subCategories = null;
				displayByCategories = null;

				// Get the time difference of the event.
				timeDifference =  EventService.Instance.getEventTimeDifference("all");
				if (TextUtils.isEmpty(timeDifference))
					timeDifference = pTimediff;

				ArrayList<Date> dateArray = new ArrayList<Date>();
				ArrayList<EventListFragmentConfig.FilterValue> filterArray = new ArrayList<EventListFragmentConfig.FilterValue>();


				eventFeed = EventService.Instance.getEventFeed("all", 1, 1, timeDifference);

				if (eventFeed != null && eventFeed.isSuccess) {

					final Date[] dates = eventFeed.getEventDates();
					if (dates != null) {
						EventListFragmentConfig config = new EventListFragmentConfig();

						// Format the subcategory dates in UTC
						final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mConfig.getDateFilterFormat());
						// Labels are formatted in UTC with the config's filter format, so they do
						// not shift with the device time zone.
						simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						for (Date d : dates) {
							if (d != null){
								// Each date is moved to UTC and its hour and minute set to zero,
								// keeping seconds and milliseconds. The original Date goes into
								// eventDates unchanged, while the label and a value formed from
								// the year plus the day of the year go into the filter list.
								DateTime dt = new DateTime(d.getTime()).toDateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC")));
								dt = dt.withHourOfDay(0);
								dt = dt.withMinuteOfHour(0);
								dateArray.add(d);
								filterArray.add(config.new FilterValue(simpleDateFormat.format(dt.toDate()),
										String.valueOf(dt.getYear() + dt.getDayOfYear())));

							}

						}
					}


					// Save all of the data gathered.
					if (dateArray.size() > 0) {
						// Arrays are created only when at least one value exists; otherwise the
						// fields keep the null set at the top.
						eventDates = dateArray.toArray(new Date[dateArray.size()]);
					}
					if (filterArray.size() > 0) {
						subCategories = filterArray.toArray(new EventListFragmentConfig.FilterValue[filterArray.size()]);
					}

					// When the server returns categories and the config has an All title, a
					// synthetic All entry with id -1 is put at index 0. That id makes
					// getEventFeedForCategory use the general feed, and index 0 is the position
					// setDefaultCategory falls back to. E.g. server [Music, Comedy] becomes [All,
					// Music, Comedy].
					displayByCategories = eventFeed.getCategories();
					if (displayByCategories != null &&
							displayByCategories.length > 0 &&
							!TextUtils.isEmpty(mConfig.getAllCategoryTitle()) ){
						ArrayList<EventCategory> categoriesList = new ArrayList<>(Arrays.asList(displayByCategories));
						EventCategory eventCategory = new EventCategory(-1, mConfig.getAllCategoryTitle(), true);
						categoriesList.add(0, eventCategory);
						displayByCategories = categoriesList.toArray(new EventCategory[categoriesList.size()]);
					}
					// Indicate the success.
					errorString = "";
					mLoadStatus = LoadStatus.Idle;
				} else {
					errorString = "An error has occurred. Please try again later.";
					mLoadStatus = LoadStatus.Error;
				}
			}
			catch (AppException ae) {
				// With error code 3 the exception's own message is shown; any other exception
				// shows the generic text.
				if (ae.getError() != null && ae.getError().getError() == 3)
					errorString = ae.getError().getErrorMsg();
				else
					errorString = "An error has occurred. Please try again later.";
				mLoadStatus = LoadStatus.Error;
				Logger.logException(mLogTag, ae);
				eventFeed = null;
			}

			return eventFeed;
		}


	}

	private void showLoadingAnimation(boolean show) {
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(show);
	}





	/**
	 * Loads mCurrentPage for the current category, first cancelling any task in flight so that its
	 * onPostExecute does not run. Only a successful, non-empty page advances mCurrentPage, so
	 * loading again after a failed page retries the same number.
	 */
	private void loadNextPage() {
		if (mRetrieveEventFeedTask != null)
			mRetrieveEventFeedTask.cancel(true);
		mRetrieveEventFeedTask = new RetrieveEventFeed(getCurrentCategoryId(), mCurrentPage);
		mRetrieveEventFeedTask.execute();
	}

	private int getCurrentCategoryId() {
		// Gives -1 when no category is chosen, the same id the All entry uses, so both load the
		// general feed.
		return currentCategory == null ? -1 : currentCategory.getCategoryId();
	}

	/**
	 * An AsyncTask that loads a page of events for a category.
	 */

	private class RetrieveEventFeed extends AsyncTask<Void, Integer, EventFeedBlockResponse> {
		/**
		 * Captured at creation, so a later change of category or page does not alter this request.
		 */
		private int categoryId;
		private int pageNumber;

		public RetrieveEventFeed(int catId, int page) {
			categoryId = catId;
			pageNumber = page;
		}

		@Override
		protected void onPreExecute() {
			// Only a first page hides the list; later pages keep the rows visible while more load.
			// Setting Loading here keeps the scroll listener from starting another request.
			if (pageNumber == 1 && mRecycleView != null)
				mRecycleView.setVisibility(View.INVISIBLE);
			showLoadingAnimation(true);
			mLoadStatus = LoadStatus.Loading;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
			// A superseded task leaves the state of the newer request alone.
			if (mRetrieveEventFeedTask == this) {
				errorString = "";
				mLoadStatus = LoadStatus.Idle;
			}
		}

		@Override
		protected EventFeedBlockResponse doInBackground(Void... select) {

			// Attempt to load more.
			EventFeedBlockResponse response= null;
			try {
				// Runs off the main thread. A failure stores its error text and Error status
				// directly in the shared fields and leaves response null.
				response = getEventFeedForCategory(categoryId, pageNumber);
			}
			catch (AppException ae) {
				if (ae.getError() != null && ae.getError().getError() == 3)
					errorString = ae.getError().getErrorMsg();
				else
					errorString = "An error has occurred. Please try again later.";
				mLoadStatus = LoadStatus.Error;
				Logger.logException(mLogTag, ae);
			}
			// The staging list is filled here under the adapter's lock: page 1 replaces it, and
			// later pages append to it. The displayed list changes only in onPostExecute, since
			// notifyDataSetChanged must run on the main thread.
			mAdapter.updateOriginalData(response == null ? null : response.getData(), pageNumber > 1);


			return response;
		}

		@Override
		protected void onPostExecute(EventFeedBlockResponse response) {
			// Applies the same page to the displayed list. A null response on page 1 empties the
			// list; on a later page it leaves the list as it is.
			mAdapter.dataChanged(response == null ? null : response.getData(), pageNumber > 1);
			if (pageNumber == 1 && mRecycleView != null)
				mRecycleView.setVisibility(View.VISIBLE);
			showLoadingAnimation(false);

			// With no response (an exception), the status set in doInBackground stands. A
			// successful empty page marks Complete, which stops the scroll listener from paging
			// further. A non-empty page sets Idle and moves on, so page 1 with data makes
			// mCurrentPage 2. A failed response keeps the page number, so the next load retries
			// it.
			if (response != null) {
				if (response.isSuccess) {
					errorString = "";
					if (response.getData() == null || response.getData().length == 0) {
						mLoadStatus = LoadStatus.Complete;
					} else {
						mLoadStatus = LoadStatus.Idle;
						if (pageNumber > 1) {
							try {
								// After appending, the list is scrolled 50 pixels so new rows come
								// into view; a failure here is only logged.
								mRecycleView.scrollBy(0, 50);
							} catch (Exception ex) {
								Logger.logException(mLogTag, ex);
							}
						}
						++pageNumber;
						mCurrentPage = pageNumber;
					}
				} else {
					errorString = "An error has occurred. Please try again later.";
					mLoadStatus = LoadStatus.Error;
				}
			}
			updateUI();
		}

		/**
		 * Positive category ids use the category feed with the stored time difference. -1 (All, or
		 * no category) and any other non-positive id use the general 'all' feed. Both requests use
		 * the config's page size.
		 */
		private EventFeedBlockResponse getEventFeedForCategory(int catId, int pageNumber) throws AppException {
			if (catId > 0)
				return EventService.Instance.getEventCategoryFeed(catId, "all", timeDifference, pageNumber, mConfig.getServerAPIPageSize());

			return EventService.Instance.getEventFeed("all", pageNumber, mConfig.getServerAPIPageSize());
		}
	}
	/**
	 * Lists category names for the bottom sheet, so a row's position is the category index.
	 */
	private class FilterAdapter  extends BaseAdapter {
		private List<String> mList;
		private LayoutInflater mLayoutInflater;
		private FilterAdapter(final Context pContext, List<String> list) {
			this.mList = list;
			mLayoutInflater = (LayoutInflater) pContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its holder when one is given, and inflates only when
			// convertView is null.
			FillterViewHolder holder;
			View row = convertView;
			if (row == null) {
				// invoke the layout inflater to inflate our custom layout.
				row = mLayoutInflater.inflate(R.layout.row_filter_item, parent,
						false);
				// set up the ViewHolder
				holder = new FillterViewHolder();
				holder.category = (TextView) row.findViewById(R.id.items);
				row.setTag(holder);
			} else {
				holder = (FillterViewHolder) row.getTag();
			}
			final String item = getItem(position);
			holder.category.setText(item);
			return row;
		}
	}
	
	private class FillterViewHolder {
		private TextView category;
	}

	/**
	 * Pairs a feed block with its feed group type; every entry built in this file uses the Event
	 * type.
	 */
	private class MyShowsData {
		FeedBlockData data;
		int dataType;

	}
	/**
	 * Keeps two lists. mOriginalDataList is written from background threads under
	 * mOriginalDataListLock, while mDataList is what the RecyclerView shows and is assigned only
	 * in the constructor, setDataList and dataChanged. Rows use the swipe library's layout, but
	 * swiping is turned off in each view holder.
	 */
	private class EventRecycleViewAdapter extends RecyclerSwipeAdapter<EventRecycleViewAdapter.EventViewHolder> {

		/** Data List to populate the adapter */
		private List<MyShowsData> mDataList;

		/** Temporary storage for previous and new feeds. Because of threading, this
		 * data needs to be copied to the 'original' list as a unit. */
		private List<MyShowsData> mOriginalDataList;

		/** Lock for the mOriginalDataList. We don't want this list updated in one thread while
		 * we are picking it apart in the other. */
		private ReentrantLock mOriginalDataListLock;

		/**
		 * Set to the Event group value for each block added; mGroupType is derived from it.
		 */
		private int definitionId;
		protected FeedManager.FeedGroupType mGroupType;

		public EventRecycleViewAdapter(Context context, ArrayList<MyShowsData> pDataList) {
			this.mDataList = pDataList;
			this.mOriginalDataList = pDataList;
			this.mOriginalDataListLock = new ReentrantLock();
		}

		public void setDataList(ArrayList<MyShowsData> dataList) {
			this.mDataList = dataList;
			notifyDataSetChanged();
		}

		@Override
		public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.row_event_recycle_list, parent, false);
			return new EventViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(EventViewHolder viewHolder, int position) {
			// Rows come from mDataList by position; a null entry or block hides all three text
			// views. The date format config is loaded each time a row is bound.
			MyShowsData msd = mDataList.get(position);
			String eventDate = null;
			String eventTime = null;
			if (msd != null && msd.data != null){
				EventFeedBlock event = (EventFeedBlock) msd.data;
				final EventDetailDateFormatConfig config =
						ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R
								.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
				// When the config gives both formats and a separator, the date line passes
				// format1, format2 and the separator to DateTimeHelper, and the time line uses
				// format2 for a start-to-end range or for the start alone, per the show-end-time
				// flag. Each call passes the event's time zone difference. Otherwise one long
				// start/end string fills the date line and eventTime stays null, so the third line
				// depends only on the doors value.
				if (config != null && !TextUtils.isEmpty(config.getFormat1()) &&
						!TextUtils.isEmpty(config.getFormat2()) && !TextUtils.isEmpty(config.getSeparator())){
					eventDate = DateTimeHelper.getEventScheduleTime(
							event.getEventStarttime(),
							null,
							config.getFormat1(),
							config.getFormat2(),
							config.getSeparator(),
							event.getEventTimezoneDiff());
					if (config.getIsShowEndTime()){
						eventTime = DateTimeHelper.getEventScheduleTime(
								event.getEventStarttime(),
								event.getEventEndtime(),
								config.getFormat2(),
								config.getFormat2(),
								config.getSeparator(),
								event.getEventTimezoneDiff());
					}else{
						eventTime = DateTimeHelper.getEventScheduleTime(
								event.getEventStarttime(),
								null,
								config.getFormat2(),
								null,
								null,
								event.getEventTimezoneDiff());
					}
				}
				else
				{
					eventDate = DateTimeHelper.getEventScheduleTimeStrLong(event.getEventStarttime(), event.getEventEndtime());
				}
			}
			if (viewHolder.val1 != null){
				//Display if title value exists
				if (msd != null && msd.data != null && !TextUtils.isEmpty(msd.data.title) && !msd.data.hidetitle){
					viewHolder.val1.setVisibility(View.VISIBLE);
					WidgetHelper.setSafeText(viewHolder.val1, msd == null || msd.data == null ? "" : msd.data.title);
				}else{
					viewHolder.val1.setVisibility(View.GONE);
				}
			}
			if (viewHolder.val2 != null){
				//Display if event date exists
				if (msd != null && msd.data != null && !TextUtils.isEmpty(eventDate)) {
					viewHolder.val2.setVisibility(View.VISIBLE);
					WidgetHelper.setSafeText(viewHolder.val2, eventDate);
				}else{
					viewHolder.val2.setVisibility(View.GONE);
				}


			}
			if (viewHolder.val3 != null){
				//Display if event Time exists
				if (msd != null && msd.data != null && !TextUtils.isEmpty(getTitle3(eventTime, msd.data))) {
					viewHolder.val3.setVisibility(View.VISIBLE);
					WidgetHelper.setSafeText(viewHolder.val3, getTitle3(eventTime, msd.data).replace("am","AM").replace("pm","PM"));
				}else{
					viewHolder.val3.setVisibility(View.GONE);
				}

			}
			bindImageView(viewHolder, msd == null ? null:msd.data);
		}

		/**
		 * Returns eventTime unchanged unless the event has a doors value. In that case it gives
		 * the time, then " / ", then the doors text, or the doors text alone when the time is
		 * empty. E.g. time "7:00 pm" with doors "6:00 pm" gives "7:00 pm / Doors 6:00 pm", and an
		 * empty time gives "Doors 6:00 pm".
		 */
		private String getTitle3(String eventTime, FeedBlockData data) {
			String finalString = eventTime;
			if (data instanceof EventFeedBlock) {
				EventFeedBlock event = (EventFeedBlock) data;
				StringBuilder strBuilder = new StringBuilder();
				if (!TextUtils.isEmpty(eventTime))
					strBuilder.append(eventTime).append(" / ");
				if (!TextUtils.isEmpty(event.getDoors())) {
					strBuilder.append("Doors " + event.getDoors());
					finalString = strBuilder.toString();
				}
			}
			return finalString;
		}

		/**
		 * Builds the full image URL from the server's image base URL and the block's display image
		 * path, using a fixed placeholder address when there is no path. Constructing a URL checks
		 * that the address is well formed. Only then is it swapped for the density-specific
		 * thumbnail: of the detailed image when the config asks for that (the block must then be a
		 * FeedBlockDataEx), or else of the display image. A malformed address falls back to the
		 * placeholder, and any exception while binding is logged.
		 */
		public void bindImageView(EventViewHolder holder, FeedBlockData model) {
			// Get the main image view.
			if (model != null && holder.imageViews != null && holder.imageViews.length > 0) {
				ImageView view = holder.imageViews[0];
				try {
					if (view != null) {
						String url;
						if (model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path))
							url = String.format("%s/%s",
									ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), model.displayImage.path);
						else
							url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";

						try{
							URL newUrl = new URL(url);
							if (mConfig.detailImageUsedForThumbnail()){
								ImageInfo detailedImageInfo = ((FeedBlockDataEx)model).getDetailedImage();
								if (detailedImageInfo != null && detailedImageInfo.getPath() != null)
									url = ImageManager.Instance.getDensitySpecThumbUrl(detailedImageInfo.getPath());
							}else if (model.displayImage != null && !TextUtils.isEmpty(model.displayImage.path)) {
								url = ImageManager.Instance.getDensitySpecThumbUrl(model.displayImage.path);
							}
						}catch (MalformedURLException ex){
							url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
						}

						final ImageView mainImageView = holder.imageViews[0];
						mainImageView.setVisibility(View.VISIBLE);
						// NetworkImageView rows load through ImageManager with event_default as
						// both fallback drawables; other ImageViews use Universal Image Loader
						// with displayImageOptionsEventList.
						if (mainImageView instanceof NetworkImageView)
							ImageManager.Instance.setNetworkViewImage(url, (NetworkImageView)mainImageView, R.drawable.event_default, R.drawable.event_default);
						else
							ImageLoader.getInstance().displayImage(url,mainImageView,displayImageOptionsEventList);

					}

				}
				catch (Exception e) {
					Logger.e(mLogTag, "Exception while loading image");
				}
			}
		}


		@Override
		public int getItemCount() {
			return mDataList == null ? 0 : mDataList.size();
		}

		private MyShowsData getItem(int position){
			return mDataList.get(position);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return 0;
		}

		/** Updates the original data list. This data does not get shown until 'dataChanged' is called. */
		public void updateOriginalData(EventFeedBlock[] eventFeedData, boolean append) {
			// Holds the lock for the whole rebuild so two updates never interleave. With append
			// false a fresh list is started; with append true blocks are added to the existing
			// list, which is created if null. Each block is wrapped as an Event MyShowsData.
			// Exceptions are logged, and the lock is still released in finally.
			mOriginalDataListLock.lock();
			try {
				// Add the original data from the server.

				if (!append)
					mOriginalDataList = new ArrayList<MyShowsData>();
				if (mOriginalDataList == null)
					mOriginalDataList = new ArrayList<MyShowsData>();
				if (eventFeedData != null) {
					for (FeedBlockData block : eventFeedData) {
						MyShowsData showData = new MyShowsData();
						showData.dataType = FeedManager.FeedGroupType.Event.getValue();
						showData.data = block;
						mOriginalDataList.add(showData);
					}
				}
			}
			catch (Exception ex) {
				Logger.logException(mLogTag, ex);
			}
			finally {
				mOriginalDataListLock.unlock();
			}
		}

		/**
		 * Rebuilds the visible list; its callers, resetData and onPostExecute, run on the main
		 * thread. With append false the list and the id array are dropped first, so a null or
		 * empty page then leaves mDataList null and the adapter reports 0 items. A non-empty page
		 * is appended as MyShowsData rows, and its ids are added to mIDArr. Afterwards the
		 * featured pager is rebuilt from the whole list, and the header and filter icon are
		 * refreshed.
		 */
		private void dataChanged(EventFeedBlock[] eventFeedData, boolean append) {
			if (!append) {
				mIDArr = null;
				mDataList = null;
			}

			if (eventFeedData != null && eventFeedData.length > 0) {
				if (mDataList == null)
					mDataList = new ArrayList<>();

				// Create the array that will hold the IDs.
				final int[] tempID = mIDArr;
				// The id array grows by copying. E.g. 3 earlier ids and a 2-event page give a
				// length-5 array, with the old ids at 0-2 and the new ones written from index 3,
				// where the copy loop left index.
				mIDArr = new int[(tempID == null ? 0 : tempID.length) + eventFeedData.length];
				int index = 0;
				// Copy the old data into our new list.
				if (tempID != null && tempID.length > 0) {
					for (index = 0; index < tempID.length; index++)
						mIDArr[index] = tempID[index];
				}

				// Add the eventID to the list.
				for (EventFeedBlock block : eventFeedData) {
					mIDArr[index++] = block.getId();
					definitionId = FeedManager.FeedGroupType.Event.getValue();
					mGroupType = FeedManager.FeedGroupType.fromInt(definitionId);

					MyShowsData showData = new MyShowsData();
					showData.dataType = definitionId;
					showData.data = block;
					mDataList.add(showData);
				}
			}

			// Display the list.

			bindFeauturedList(mDataList);

			notifyDataSetChanged();
			mCategory.setText(TextUtils.isEmpty(category) ? "" : category);
			if (displayByCategories != null && displayByCategories.length > 0)
				mImgFilter.setVisibility(View.VISIBLE);
			else
				mImgFilter.setVisibility(View.GONE);
			// Clearing loading lets the scroll listener request the next page once mLoadStatus is
			// Idle again.
			loading = false;
		}


		/**
		 * Array List of feeds with Featured Items.
		 * @param dataList
		 * 			List of feed items.
		 */
		private void bindFeauturedList(List<MyShowsData> dataList) {
			//Clear previous list
			feauturedList.clear();

			//Create a list of features
			if (dataList != null && dataList.size() > 0){
				// A row counts as featured only if its block is flagged as featured, is an
				// EventFeedBlock, and has a non-empty third display image path, which is the image
				// the pager shows. With no featured rows, the pager and its indicator are hidden
				// and the adapter dropped, so the next featured set builds a fresh adapter.
				for(int i =0; i < dataList.size(); i++){
					if (dataList.get(i).data.isFeaturedItem){
						if (dataList.get(i).data instanceof EventFeedBlock &&
								((EventFeedBlock)dataList.get(i).data).getDisplayImage3() != null &&
								!TextUtils.isEmpty(((EventFeedBlock)dataList.get(i).data).getDisplayImage3().path)){
							feauturedList.add(dataList.get(i));
						}
					}
				}
			}
			if (feauturedList.size() > 0){
				setFeatureDataViewPager(feauturedList);
			}else{
				featuredPager.setVisibility(View.GONE);
				iconPagerIndicator.setVisibility(View.GONE);
				featuredPager.setAdapter(null);
				featuredImageAdapter = null;
			}

		}

		/**
		 * Shows the featured events in the view pager with its page indicator.
		 *
		 * @param pFeautureList List of featured events.
		 */
		private void setFeatureDataViewPager(ArrayList<MyShowsData> pFeautureList) {
			// The pager adapter is created once and wraps feauturedList itself, so later calls
			// only need notifyDataSetChanged. The dots are rebuilt on each call, one per featured
			// item with the first marked as selected. With a single item no dots are built and the
			// indicator is hidden.
			if (getActivity() != null){
				featuredPager.setVisibility(View.VISIBLE);

				if (featuredImageAdapter == null) {
					featuredImageAdapter = new EventFeaturedImageAdapter(pFeautureList);
					featuredPager.setAdapter(featuredImageAdapter);
				}

				featuredImageAdapter.notifyDataSetChanged();
				iconPagerIndicator.removeAllViews();

				if (pFeautureList.size() > 1) {
					iconPagerIndicator.setVisibility(View.VISIBLE);
					dots = new ImageView[pFeautureList.size()];

					for (int i = 0; i < pFeautureList.size(); i++) {
						dots[i] = new ImageView(getActivity());
						dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// The margins are raw pixels, 4 on each side.
						params.setMargins(4, 0, 4, 0);
						iconPagerIndicator.addView(dots[i], params);
					}

					dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
				} else
					iconPagerIndicator.setVisibility(View.GONE);
			}

		}

		/**
		 * Swiping is disabled for each row. The main image view is chosen by config: the circular
		 * view wins over the rounded-corner view, and the plain main image is used when neither is
		 * enabled, so imageViews holds a single slot in every case.
		 */
		public class EventViewHolder extends RecyclerView.ViewHolder  {
			TextView val1;
			TextView val2;
			TextView val3;
			SwipeLayout swipeLayout;
			ImageView[] imageViews;

			public EventViewHolder(View itemView) {
				super(itemView);
				val1 = (TextView) itemView.findViewById(R.id.title1);
				val2 = (TextView) itemView.findViewById(R.id.title2);
				val3 = (TextView) itemView.findViewById(R.id.title3);
				swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
				swipeLayout.setSwipeEnabled(false);
				imageViews = new ImageView[] { (ImageView)itemView.findViewById(R.id.mainImage)};
				if (mConfig.convertImageToCircular())
					imageViews = new ImageView[] { (ImageView)itemView.findViewById(R.id.mainCircularImage)};
				else if (mConfig.isDisplayRoundedCornerImages())
					imageViews = new ImageView[] { (ImageView)itemView.findViewById(R.id.mainRoundedCornerImage)};

			}
		}
	}

	/**
	 * An Adapter that extends PagerAdapter and shows each featured event
	 * as an image page.
	 */
	private class EventFeaturedImageAdapter extends PagerAdapter implements IconPagerAdapter {
		/**
		 * This is the same list object as the fragment's feauturedList, so clearing and refilling
		 * it there changes what this adapter shows after notifyDataSetChanged.
		 */
		private ArrayList<MyShowsData> mFeauturedList;
		public EventFeaturedImageAdapter(ArrayList<MyShowsData> pFeautureList) {
			mFeauturedList = pFeautureList;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			// Inflates a page and loads the event's third display image, with
			// venue_info_default_image as both fallback drawables. Tapping the page opens the
			// event as a list tap would. The view is added to the container and returned as the
			// page key, which isViewFromObject compares by identity and destroyItem removes.
			View view = getActivity().getLayoutInflater()
					.inflate(R.layout.layout_event_featured_image, null);

			NetworkImageView featuredImageView =(NetworkImageView) view.findViewById(R.id.img_event_feature);

			if (mFeauturedList.get(position) != null && mFeauturedList.get(position).data != null){
				final EventFeedBlock event = (EventFeedBlock) mFeauturedList.get(position).data;
				try {
					String imageUrl;
					if (event.getDisplayImage3() != null && !TextUtils.isEmpty(event.getDisplayImage3().path))
						imageUrl = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), event.getDisplayImage3().path);
					else
						imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";

					ImageManager.Instance.setNetworkViewImage(imageUrl, featuredImageView, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
				}catch (IOException ex){
					ex.printStackTrace();
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onEventClicked(event, position, AnalyticsEvent.VIEW_EVENT);
					}
				});
			}

			collection.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}


		@Override
		public int getIconResId(int index) {
			return R.drawable.indicator_event_item;
		}
		@Override
		public int getCount() {
			return mFeauturedList == null ? 0 : mFeauturedList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class EventListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isAdded()) {

			}
		}
	}

}
