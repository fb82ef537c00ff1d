/*
 * Shows the details of one event. The Event comes from the fragment arguments' parcel or, failing
 * that, from the content provider by id. onCreateView hands it to displayEvent, which fills the
 * image, title, location, schedule time, description and ticket buttons. displayEvent also reads
 * the saved-shows state, which decides the options menu items, and starts a background lookup of
 * the first map pin's URL that reveals the map button when it returns. Menu items and buttons lead
 * to calendar insert, add/remove from my shows, ticket page and map page, recording analytics when
 * the config enables it.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.MapPin;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.MapManager;
import com.google.gson.GsonBuilder;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Event;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EventFragment extends Fragment {

	/**
	 * Static, so the first instance loads it in onCreate and later instances reuse it; its type
	 * value picks category versus location and which schedule formatter displayEvent uses.
	 */
	protected static ScheduleFeedListFragmentConfig mConfig;
	protected Event mEvent;

	private TextView getTicketsBtn;
	private Button buyTicketButton;
	/**
	 * Default map target until RetrieveMapUrlTask supplies a details URL; the map button stays
	 * hidden while this default is in place.
	 */
	private String mMapLocationUrl = "http://maps.google.com";
	private Button mapButton;

	private Context mContext;
	/**
	 * Changed in displayEvent and addToMyShows and read by onCreateOptionsMenu, so each change is
	 * followed by invalidateOptionsMenu to rebuild the menu.
	 */
	protected int mAddToMyShowsStatus = -1; // -1 = Not Available. 0 = No 1 = Yes
	/**
	 * Compared with the event id in displayEvent so that VIEW_EVENT is recorded only for the
	 * selected block.
	 */
	private int mSelectedBlockID;
	private MapPin[] mPins = null;
	/**
	 * Stays -1 unless the parcel yields an event; onCreateView passes it to getObjectFromDB when
	 * mEvent is still null.
	 */
	private int mObjectID = -1;

	public void setSelectedBlockID(int id) {
		mSelectedBlockID = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mEventDetailConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(),
				R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
		mContext = getActivity();
		if (args != null) {
			try {
				// A missing parcel leaves mEvent null, the getId call then throws, and the catch
				// leaves mObjectID at -1.
				mEvent = args.getParcelable("parceldata");
				mObjectID = mEvent.getId();
			} catch (Exception e) {
				Logger.e("Error obtaining event object from the parcel.");
			}
		}
		if (mConfig == null) {
			mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_list_config,
					ScheduleFeedListFragmentConfig.class);
		}

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);

	}

	/**
	 * Inflates the full menu, then removes what does not apply. For example status 0 keeps
	 * designer_add and drops designer_Remove, while -1 (before displayEvent has run) drops both.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.designer_menu, menu);

		if (mAddToMyShowsStatus == -1) {
			menu.removeItem(R.id.designer_Remove);
			menu.removeItem(R.id.designer_add);
		} else if (mAddToMyShowsStatus == 0) {
			menu.removeItem(R.id.designer_Remove);
		} else {
			menu.removeItem(R.id.designer_add);
		}

		// The calendar item stays if either the start or the end time is present.
		if (mEvent == null || (mEvent.getEventStarttime() == null && mEvent.getEventEndtime() == null)) {
			menu.removeItem(R.id.designer_calendar);
		}

		// The ticket icon needs a non-empty ticket URL and the config flag showing header ticket
		// icons.
		if ((mEvent == null) || (TextUtils.isEmpty(mEvent.getBuyticketurl())) || !mConfig.isShowHeaderTicketIcon()) {
			menu.removeItem(R.id.designer_ticket);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsManager.Instance.trackAnalyticsScreenView("Event Details", getActivity());

		AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Event Details", getActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.designer_calendar) {
			addToCalendar();
		} else if (item.getItemId() == R.id.designer_add) {
			addToMyShows(true);
		} else if (item.getItemId() == R.id.designer_Remove) {
			addToMyShows(false);
		} else if (item.getItemId() == R.id.designer_ticket) {
			// The URL is checked again here because the menu may have been built before mEvent
			// changed.
			if ((mEvent != null) && (!TextUtils.isEmpty(mEvent.getBuyticketurl()))) {
				openBuyTickets();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Overridable so a subclass can supply another layout; it must still contain the ids
		// looked up below.
		View view = getLayoutForFragment(inflater, container);

		// get ticket button ready to set content
		buyTicketButton = (Button) view.findViewById(R.id.buyTicketButton);
		getTicketsBtn = (TextView) view.findViewById(R.id.get_tickets);

		if (mEvent == null) {
			// Fallback when no parcel arrived; with mObjectID at -1 the query looks for
			// feed_item_id=-1.
			mEvent = getObjectFromDB(mObjectID);
		}

		if (mEvent != null) {
			displayEvent(view);
		}

		return view;
	}

	protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_dover_event, container, false);
	}

	/**
	 * Queries the provider for the Event-group row with the given feed_item_id, parses its json
	 * column with Gson, then overrides start and end times from the millisecond columns. Returns
	 * null when no row matches or anything throws; exceptions are logged and the cursor is always
	 * closed.
	 */
	public Event getObjectFromDB(int designerID) {
		Uri eventUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Event);

		ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

		Event event = null;

		String[] projection = { "_id", "json", "feed_item_date_1_ms", "feed_item_date_2_ms" };

		// For id 42 the clause reads "group_type=<Event group value> AND feed_item_id=42".
		String selection = String.format("%s=%d AND %s=%d", "group_type", FeedManager.FeedGroupType.Event.getValue(),
				"feed_item_id", designerID);

		Cursor cursor = contentResolver.query(eventUri, projection, selection, null, null);

		try {

			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));

				event = new GsonBuilder().create().fromJson(json, Event.class);

				if (event != null) {
					long date1ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));

					// A value of 0 counts as unset, so the time parsed from the JSON is kept.
					if (date1ms != 0L) {
						event.setEventStartTime(new Date(date1ms));
					}

					long date2ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));

					if (date2ms != 0L) {
						event.setEventEndTime(new Date(date2ms));
					}
				}
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return event;
	}

	/**
	 * Opens WebViewActivity on the given URL titled Map, passing the hosting activity's class name
	 * as parentactivity, then plays the slide transition.
	 */
	public void openMapWebView(String mapURL) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);

		intent.putExtra("WEBLINK", mapURL);
		intent.putExtra("TITLE", getString(R.string.Map));
		intent.putExtra("parentactivity", getActivity().getClass().getName());

		startActivity(intent);
		TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MAP);
		}
	}

	/**
	 * Opens mEvent's ticket URL in WebViewActivity; every caller checks that the URL is non-empty
	 * first. Analytics carries the event title under the type property.
	 */
	protected void openBuyTickets() {
		Intent buyTicketsIntent = new Intent(getActivity(), WebViewActivity.class);
		buyTicketsIntent.putExtra("WEBLINK", mEvent.getBuyticketurl());
		buyTicketsIntent.putExtra("TITLE", getActivity().getString(R.string.action_ticket));
		getActivity().startActivity(buyTicketsIntent);

		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
			if (mEvent != null) {
				map.put(AnalyticsEventProperty.type, mEvent.getTitle());
			}
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_CLICK_BUY_TICKETS, map);
		}
	}

	/**
	 * Fills every widget from mEvent, which callers ensure is non-null. The saved-shows status is
	 * set last and the menu rebuilt, so the add/remove item appears only once an event is shown.
	 */
	private void displayEvent(View v) {

		NetworkImageView netImageView = (NetworkImageView) v.findViewById(R.id.imgImage);
		if (netImageView != null) {
			String imageUrl = mEvent.getDetailedImageUrl();

			try {
				// The density-specific URL is what gets checked by new URL and then loaded.
				imageUrl = ImageManager.Instance.getDensitySpecificUrl(imageUrl);
				// only validates the url; a malformed one falls back to a dummy address
				new URL(imageUrl);

				// Height is screen width times aspectRatio, e.g. 1080 px wide with ratio 0.5 gives
				// 540 px; a missing image or ratio of 0 keeps the layout height.
				if (mEvent.getDetailedImage() != null && mEvent.getDetailedImage().aspectRatio > 0) {
					netImageView.getLayoutParams().height = (int) (BaseApplication.theInstance().getScreenWidth() *
					                                mEvent.getDetailedImage().aspectRatio);
				}

			} catch (MalformedURLException ex) {
				imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
			} catch (IOException e) {
				Logger.logException(e);
			}

			// The same default drawable is passed for both the placeholder and the error image.
			ImageManager.Instance.setNetworkViewImage(imageUrl, netImageView, R.drawable.ic_default_event_detail,
					R.drawable.ic_default_event_detail);
		}

		mapButton = (Button) v.findViewById(R.id.mapButton);
		mapButton.setText(getString(R.string.Map));
		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
					AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_BUTTON_EVENT_MAP);
				}
				openMapWebView(mMapLocationUrl);
			}
		});
		// Hidden until showMapButton receives a non-empty URL from RetrieveMapUrlTask.
		mapButton.setVisibility(View.GONE);

		// only set buy ticket button button if necessary
		if (TextUtils.isEmpty(mEvent.getBuyticketurl())) {
			// Both ticket views disappear when there is no ticket URL.
			buyTicketButton.setVisibility(View.GONE);
			getTicketsBtn.setVisibility(View.GONE);
		} else {
			buyTicketButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked at click time against the current mEvent.
					if (!TextUtils.isEmpty(mEvent.getBuyticketurl())) {
						openBuyTickets();
					}
				}
			});
			getTicketsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mEvent.getBuyticketurl())) {
						openBuyTickets();
					}
				}
			});
		}

		// Starts the asynchronous pin lookup; the returned id is not used here.
		extractMapPinId();

		// presenters come from the personalities, falling back to the chefs list
		String presenters = null;
		if (TextUtils.isEmpty(mEvent.getPersonalities())) {
			presenters = Chef.getCSV(mEvent.getChefs());
		} else {
			presenters = mEvent.getPersonalities();
		}

		WidgetHelper.setVisibleText(v, R.id.title, mEvent.getTitle());

		if (mConfig != null) {
			// Types 8 and 9 put the category in the location view; other types, and a null config,
			// use getLocationString, which subclasses may override.
			switch (mConfig.getType()) {
				case 9:
				case 8:
					WidgetHelper.setVisibleText(v, R.id.location, mEvent.getCategory());
					break;
				default:
					WidgetHelper.setVisibleText(v, R.id.location, getLocationString(mEvent));
					break;
			}
		} else {
			WidgetHelper.setVisibleText(v, R.id.location, getLocationString(mEvent));
		}

		// A fresh load into a local that shadows the field; the field from onCreate is what
		// getConfigFormattedDate reads.
		EventDetailDateFormatConfig mEventDetailConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(),
				R.raw.event_detail_date_format_config,
				EventDetailDateFormatConfig.class);

		// All three parts must be non-empty to use the configured format; otherwise the long
		// formatter is used, with the timezone offset only for types 8 and 9.
		if (mEventDetailConfig != null && !TextUtils.isEmpty(mEventDetailConfig.getFormat1()) && !TextUtils.isEmpty(mEventDetailConfig.getFormat2())
				&& !TextUtils.isEmpty(mEventDetailConfig.getSeparator())) {

			// Stays true if isSameDay throws. Same day formats the end with format2; different
			// days format both ends with format1.
			boolean sameDay = true;

			try {
				sameDay = DateTimeHelper.isSameDay(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEvent.getEventTimezoneDiff());
			} catch (Exception ex) {
			}

			String date;
			if (mConfig.getType() == 8 || mConfig.getType() == 9) {
				// Replacement covers the whole string, e.g. "7:30 pm" becomes "7:30 PM".
				date =
						DateTimeHelper.getEventScheduleTime(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEventDetailConfig.getFormat1(),
								sameDay ? mEventDetailConfig.getFormat2() : mEventDetailConfig.getFormat1(), mEventDetailConfig.getSeparator(), mEvent.getEventTimezoneDiff()).replace("am", "AM").replace("pm", "PM");

			} else {
				date =
						DateTimeHelper.getEventScheduleTime(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEventDetailConfig.getFormat1(),
								sameDay ? mEventDetailConfig.getFormat2() : mEventDetailConfig.getFormat1(), mEventDetailConfig.getSeparator(), mEvent.getEventTimezoneDiff()).replace("am", "AM").replace("pm", "PM");
			}

			WidgetHelper.setVisibleText(v, R.id.session, date);

		} else if (mConfig.getType() == 8 || mConfig.getType() == 9) {
			WidgetHelper.setVisibleText(v, R.id.session, DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime(), mEvent.getEventTimezoneDiff()));
		} else {
			// eventStarttime and eventEndtime are set on the fly when the event is pulled from the DB.
			WidgetHelper.setVisibleText(v, R.id.session,
					DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime()));
		}
		WidgetHelper.setVisibleText(v, R.id.description, mEvent.getDescription());

		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {

			// The title is added only when non-empty, so the map may go out empty.
			Map<AnalyticsEventProperty, String> map = new HashMap();
			if ((mEvent != null) && (!TextUtils.isEmpty(mEvent.getTitle()))) {
				map.put(AnalyticsEventProperty.itemName, mEvent.getTitle());
			}

			if (mEvent.getId() == mSelectedBlockID) {
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_EVENT, map);
			}

		}
		if (mEvent != null) {
			// Rebuilding the menu needs an attached activity, hence the isAdded check.
			mAddToMyShowsStatus = UserManager.Instance.isAddedToMyShows(mEvent.getId()) ? 1 : 0;
			if (isAdded())
				getActivity().invalidateOptionsMenu();
		}
	}

	private EventDetailDateFormatConfig mEventDetailConfig;

	/**
	 * Returns "" for a null block. A timeDiff of -1 passes -1 to the formatter; any other value
	 * passes the block's own timezone offset rather than timeDiff, while isSameDay always gets
	 * timeDiff.
	 */
	private String getConfigFormattedDate(EventFeedBlock e, long timeDiff) {
		if (e == null) {
			return "";
		} else {
			boolean sameDay = true;

			try {
				sameDay = DateTimeHelper.isSameDay(e.getEventStarttime(), e.getEventEndtime(), timeDiff);
			} catch (Exception ex) {
			}

			return DateTimeHelper.getEventScheduleTime(e.getEventStarttime(), e.getEventEndtime(), mEventDetailConfig.getFormat1(),
					sameDay ? mEventDetailConfig.getFormat2() : mEventDetailConfig.getFormat1(), mEventDetailConfig.getSeparator(),
					timeDiff != -1 ? e.getEventTimezoneDiff() : -1)
					.replace("am", "AM")
					.replace("pm", "PM");
		}
	}

	/**
	 * Overridable hook; a null event yields "".
	 */
	protected String getLocationString(Event event) {
		if (event == null) {
			return "";
		} else {
			return event.getLocation();
		}
	}

	/**
	 * Formats mEvent's start and end in the long schedule form.
	 */
	protected String getEventScheduleTimestamp(Event e) {
		return DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime());
	}

	/**
	 * On API 14 and up builds a CalendarContract insert marked busy, with times in epoch
	 * milliseconds, the title run through add_to_calendar_title, and the location. Older devices
	 * get ACTION_EDIT with the event MIME type and beginTime/endTime extras, without location.
	 * Analytics is recorded before launching, whether or not an app handles the intent.
	 */
	protected void addToCalendar() {
		if (mEvent != null) {
			Date start = mEvent.getEventStarttime();
			Date end = mEvent.getEventEndtime();
			String title = mEvent.getTitle();
			String location = mEvent.getLocation();

			Intent intent;
			// 14 is the API level for ICE_CREAM_SANDWICH
			if (Build.VERSION.SDK_INT >= 14) {
				intent = new Intent(Intent.ACTION_INSERT)
						.setData(CalendarContract.Events.CONTENT_URI)
						.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
				if (start != null) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
				}
				if (end != null) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
				}
				// getString needs the fragment to be attached, hence isAdded.
				if (!TextUtils.isEmpty(title) && isAdded()) {
					intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
				}
				if (!TextUtils.isEmpty(location)) {
					intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
				}
			} else {
				intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				if (start != null) {
					intent.putExtra("beginTime", start.getTime());
				}

				if (end != null) {
					intent.putExtra("endTime", end.getTime());
				}

				if (!TextUtils.isEmpty(title) && isAdded()) {
					intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
				}
			}

			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
			}

			try {
				startActivity(intent);
				TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
			} catch (ActivityNotFoundException ex) {
				// Reached when no calendar app handles the intent; the toast is skipped if the
				// fragment has detached.
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * An id of 0 counts as invalid. The status changes only when UserManager reports success, so a
	 * failed call leaves the menu as it was.
	 */
	protected void addToMyShows(boolean add) {
		if ((mEvent == null) || (mEvent.getId() == 0)) {
			Logger.e("Error - Invalid event object.");
		} else {
			boolean added = false;
			if (add) {
				if (UserManager.Instance.addToMyShows(mEvent.getId())) {
					added = true;
					mAddToMyShowsStatus = 1;
				}
			} else {
				if (UserManager.Instance.removeFromMyShows(mEvent.getId())) {
					mAddToMyShowsStatus = 0;
				}
			}
			// The login prompt appears only after a successful add, when the login state is 2, and
			// only until RunOnce.MyShowLoginPrompt has been marked.
			if ((added) && (AuthManager.Instance.getLoginState() == 2) && (!RunOnce.MyShowLoginPrompt
					.hasRun())) {
				ErrorDialog errorDlg = new ErrorDialog(getActivity(),
						new ErrorDialog.ErrorDialogListener() {
							public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
								// Marked on any dismissal, so cancelling also suppresses later
								// prompts.
								RunOnce.MyShowLoginPrompt.setHasRun();
								if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
									// On the positive button, a VIEW intent for the app's myshows
									// URI travels as nextintent inside a local ACTION_FORCE_AUTH
									// broadcast.
									Intent startIntent = new Intent("android.intent.action.VIEW");

									Uri data = Uri.parse(String.format("%s://myshows", CoreApplication.getInstance().getAppScheme()));
									startIntent.setData(data);
									startIntent.addFlags(67108864);
									startIntent.addFlags(536870912);

									Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
									intent.putExtra("nextintent", startIntent);
									intent.putExtra("data", 1);
									CoreApplication.getInstance().localBroadcast(intent);
								}
							}
						});


				errorDlg.setValues(getString(R.string.my_shows_login_prompt_title), getString(R.string.my_shows_login_prompt_text),
						getString(R.string.my_shows_login_prompt_ok_button_text),
						getString(R.string.my_shows_login_prompt_cancel_button_text));
				errorDlg.show();
			}

			// Rebuilds the menu so add/remove matches the new status.
			if (isAdded()) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}


	/**
	 * Fetches map pin info off the UI thread for the first id only and yields its detailsURL, or
	 * null when no info comes back; onPostExecute runs on the UI thread and passes the result to
	 * showMapButton.
	 */
	private class RetrieveMapUrlTask extends AsyncTask<Integer, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(Integer... pinIds) {
			MapFeedBlock response;

			response = MapManager.Instance.getMapPinInfo(pinIds[0]);
			if (response != null) {
				return response.detailsURL;
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(String result) {
			showMapButton(result);
		}
	}

	/**
	 * Reads the id of the first map pin, or -1 when the array is null or empty. The lookup starts
	 * only for ids above 0, so other cases leave the map button hidden.
	 */
	private int extractMapPinId() {
		int locationPinID = -1;

		// get the id of the first pin
		mPins = mEvent.getMapPins();
		if ((mPins != null) && (mPins.length > 0)) {
			locationPinID = mPins[0].getId();
		}

		if (locationPinID > 0) {
			new RetrieveMapUrlTask().execute(locationPinID);
		}

		return locationPinID;
	}

	/**
	 * Called from onPostExecute on the UI thread; relies on mapButton having been assigned in
	 * displayEvent.
	 */
	private void showMapButton(String url) {
		// Without a URL the button stays hidden; otherwise the URL is stored exactly as returned.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mMapLocationUrl = url;
		mapButton.setVisibility(View.VISIBLE);
	}
}
