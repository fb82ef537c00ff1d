/*
 * Shows the details of one exhibitor, read from a parcelled BusinessFeedBlock in the fragment
 * arguments. It also lets the user add the exhibitor to the calendar, add it to or remove it from
 * My Shows, open its website or open a map. onCreate reads the arguments, and onCreateView fills
 * the views, records whether the exhibitor is already in My Shows and asks for a menu rebuild, so
 * that onCreateOptionsMenu keeps only the matching add or remove item. The map button starts
 * hidden; onCreateView starts RetrieveMapUrlTask for the first map pin, and the task's result
 * reveals the button through showMapButton. The map button and the website button both open the
 * in-app web view through openMapWebView.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.MapPin;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.MapManager;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.MapFeedBlock;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment to display business details information
 */
public class ExhibitorFragment extends Fragment {

    private Context mContext;
    private BusinessFeedBlock mExhibitor;
    /**
     * Becomes true when the "isafeatureitem" key is present at all, whatever value it holds.
     */
    private boolean isAFeatureItem = false;
    /**
     * Stays null until the map task returns a non-empty URL; the map button only becomes visible
     * after this is set, so a click always passes the stored URL.
     */
    private String mMapLocationUrl = null;
    /**
     * Three states: -1 means not yet known (before onCreateView has run, or with no exhibitor), 0
     * means not in My Shows and 1 means in My Shows. onCreateOptionsMenu uses it to decide which
     * of the add and remove items survive.
     */
    private int mAddToMyShowsStatus = -1;
    private Button mapButton;
    /**
     * Filled from the exhibitor by extractMapPinId; only the first element's id is used.
     */
    private MapPin[] mPins = null;

    public ExhibitorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mContext = getActivity();
        if (args != null) {
            // If the key is missing or holds null, mExhibitor stays null, so onCreateView returns
            // the bare layout and the calendar menu item is removed.
            mExhibitor = args.getParcelable("parceldata");
            if (mExhibitor != null) {
                if (args.containsKey("isafeatureitem")) {
                    isAFeatureItem = true;
                }
                try {
                    if (isAFeatureItem) {
                    }
                } catch (Exception e) {
                    Logger.e("Error obtaining restaurant object from the parcel.");
                }
            }
        }
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Takes the id of the first map pin and starts the background URL lookup only when that id is
     * positive. It returns -1 when there are no pins and otherwise the first pin's id. For
     * example, pins with ids 7 and 12 start one task for 7 and return 7, while a first pin id of 0
     * returns 0 and starts no task, so the map button stays hidden.
     */
    private int extractMapPinId() {
        int pinId = -1;
        mPins = mExhibitor.getMapPins();
        if (mPins != null && mPins.length > 0) {
            pinId = mPins[0].getId();
        }
        if (pinId > 0) {
            new RetrieveMapUrlTask().execute(pinId);
        }
        return pinId;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The full menu is inflated first, and the items that do not apply are then removed from
        // it.
        inflater.inflate(R.menu.designer_menu, menu);
        // Remove as necessary from options menu
        if (mAddToMyShowsStatus == -1) {
            // While the status is still -1, for example on a menu built before onCreateView has
            // checked UserManager, neither add nor remove is offered.
            menu.removeItem(R.id.designer_Remove);
            menu.removeItem(R.id.designer_add);
        } else if (mAddToMyShowsStatus == 0) {
            menu.removeItem(R.id.designer_Remove);
        } else {
            menu.removeItem(R.id.designer_add);
        }
        // Remove calendar option if null start or end date
        if (mExhibitor == null || mExhibitor.getStartDate() == null || mExhibitor.getEndDate() == null) {
            menu.removeItem(R.id.designer_calendar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of the superclass is returned for every item, including the three handled
        // here.
        if (item.getItemId() == R.id.designer_calendar) {
            addToCalendar();
        } else if (item.getItemId() == R.id.designer_add) {
            addToMyShows(true);
        } else if (item.getItemId() == R.id.designer_Remove) {
            addToMyShows(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exhibitor, container, false);

        // With no exhibitor, the layout is returned as inflated, and no pin lookup or analytics
        // event takes place.
        if (mExhibitor != null) {
            // Check to see if this exhibitor is already in My Shows or not.
            mAddToMyShowsStatus = UserManager.Instance.isAddedToMyShows(mExhibitor.getId()) ? 1 : 0;
            // Notify the options menu to be refreshed
            if (isAdded()) {
                // Rebuilding the menu runs onCreateOptionsMenu again with the 0 or 1 just read,
                // which replaces the -1 state. The isAdded check guards the getActivity call.
                getActivity().invalidateOptionsMenu();
            }
            // Load the primary restaurant image
            NetworkImageView netImageView = (NetworkImageView) view
                    .findViewById(R.id.imgImage);
            if (netImageView != null) {
                String imgUrl = mExhibitor.getDetailedImageUrl();
                try {
                    // The URL object is built only to check the string's syntax and is then
                    // discarded.
                    new URL(imgUrl);
                } catch (MalformedURLException e) {
                    imgUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                // The same default drawable is given for both drawable arguments, whichever one
                // the image manager ends up using.
                ImageManager.Instance.setNetworkViewImage(imgUrl, netImageView,
                        R.drawable.ic_default_restaurant_detail, R.drawable.ic_default_restaurant_detail);
            }
            // Set the corresponding content views
            WidgetHelper.setVisibleText((TextView) view.findViewById(R.id.restaurant),
                    R.id.restaurant, mExhibitor.getTitle());
            WidgetHelper.setVisibleText((TextView) view.findViewById(R.id.location),
                    R.id.location, mExhibitor.getLocation());
            WidgetHelper.setVisibleText((TextView) view.findViewById(R.id.description),
                    R.id.description, mExhibitor.getDescription());

            // When the website URL is empty, that empty value is written to the link view;
            // otherwise an HTML anchor is built.
            if (TextUtils.isEmpty(mExhibitor.getWebsiteUrl())) {
                WidgetHelper.setSafeText((TextView)view.findViewById(R.id.web_link), mExhibitor.getWebsiteUrl());
            }
            else {
                if (isAdded()) {
                    // Format the url so when it gets clicked, the url will be opened within the internal browser
                    String link = String.format("<a href=\"%s://browser?weblink=%s&title=%s\">%s</a>",
                            CoreApplication.getInstance().getAppScheme(), Uri.encode(mExhibitor.getWebsiteUrl()),
                            Uri.encode(TextUtils.isEmpty(mExhibitor.getTitle()) ? getString(R.string.Exhibitor) : mExhibitor.getTitle()),
                            getString(R.string.Website));
                    WidgetHelper.makeTextViewLink((TextView) view.findViewById(R.id.web_link), link);
                }
            }

            // The button is hidden until showMapButton gets a URL. It is assigned before
            // extractMapPinId starts the task, because the task's onPostExecute reaches it through
            // showMapButton.
            mapButton = (Button) view.findViewById(R.id.mapButton);
            mapButton.setVisibility(View.GONE);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This click records its own feature-map event, and openMapWebView then
                    // records VIEW_MAP as well.
                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_BUTTON_FEATURE_MAP);
                    }
                    openMapWebView(mMapLocationUrl, getString(R.string.Map));
                }
            });

            // Check for corresponding map pin info
            extractMapPinId();

            Button webButton = (Button) view.findViewById(R.id.webButton);
            // This block runs after the earlier link setup, so the anchor built here, with
            // Restaurant rather than Exhibitor as the fallback title, is the text the link view
            // ends with. With no website, the Website button is hidden.
            if (TextUtils.isEmpty(mExhibitor.getWebsiteUrl())) {
                WidgetHelper.setSafeText((TextView)view.findViewById(R.id.web_link), mExhibitor.getWebsiteUrl());
                webButton.setVisibility(View.GONE);
            }
            else {

                if (isAdded()) {
                    // Format the url so when it gets clicked, the url will be opened within the internal browser
                    String link = String.format("<a href=\"%s://browser?weblink=%s&title=%s\">%s</a>",
                            CoreApplication.getInstance().getAppScheme(), Uri.encode(mExhibitor.getWebsiteUrl()),
                            Uri.encode(TextUtils.isEmpty(mExhibitor.getTitle()) ? getString(R.string.Restaurant) : mExhibitor.getTitle()),
                            getString(R.string.Website));
                    WidgetHelper.makeTextViewLink((TextView) view.findViewById(R.id.web_link), link);

                    // Open web view when clicking the 'Website' button
                    webButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button hands the raw website URL straight to the web view, not
                            // the app-scheme link used in the text view.
                            openMapWebView(mExhibitor.getWebsiteUrl(), getString(R.string.Restaurant_Website));
                        }
                    });
                }
            }

            // The itemName property is added only for a non-empty title; otherwise VIEW_RESTAURANT
            // is recorded with an empty map.
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                if (!TextUtils.isEmpty(mExhibitor.getTitle())) {
                    map.put(AnalyticsEventProperty.itemName, mExhibitor.getTitle());
                }
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_RESTAURANT, map);
            }
        }
        return view;
    }

    /**
     * Runs on the main thread from onPostExecute. Stores the URL the map button opens and reveals
     * the button; without a URL the button stays hidden.
     */
    private void showMapButton(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mMapLocationUrl = url;
        mapButton.setVisibility(View.VISIBLE);
    }

    /**
     * Open the calendar app in a creation mode, pre-filling the title of the event to that of the exhibitor
     */
    private void addToCalendar() {

        // With no exhibitor, nothing happens.
        if (mExhibitor != null) {
            String address = null;
            Date eventStart = mExhibitor.getStartDate();
            Date eventEnd = mExhibitor.getEndDate();
            String title = mExhibitor.getTitle();
            Intent intent;
            // CalendarContract exists from API 14. Older devices get an ACTION_EDIT intent with
            // the event item MIME type and the plain extras "beginTime", "endTime" and "title".
            if (Build.VERSION.SDK_INT >= 14) {
                intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                if (eventStart != null) {
                    // Dates are passed as epoch milliseconds from Date.getTime, and each one is
                    // added only when present.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
                }
                if (eventEnd != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
                }
                if (!TextUtils.isEmpty(title) && isAdded()) {
                    // The exhibitor title is inserted into the add_to_calendar_title format
                    // string. isAdded is required because getString needs an attached fragment.
                    intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
                }
                if (!TextUtils.isEmpty(address)) {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
                }
            }
            else
            {
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                if (eventStart != null) {
                    intent.putExtra("beginTime", eventStart.getTime());
                }
                if (eventEnd != null) {
                    intent.putExtra("endTime", eventEnd.getTime());
                }
                if (!TextUtils.isEmpty(title) && isAdded()) {
                    intent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), title));
                }
            }
            // The event is recorded before the launch, so it counts even when no calendar app can
            // handle the intent.
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
            }
            try {
                // The slide transition runs only if startActivity did not throw. When no activity
                // handles the intent, a toast is shown instead, provided the fragment is attached.
                startActivity(intent);
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

            } catch (ActivityNotFoundException e) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * This method will add or remove an exhibitor to "My Shows"
     */
    private void addToMyShows(boolean add) {
        // An exhibitor id of 0 is treated as invalid, and the method only logs an error.
        if (mExhibitor != null && mExhibitor.getId() != 0) {
            if (add) {
                // The status changes only when UserManager reports success, but the menu is
                // refreshed in either case.
                if (UserManager.Instance.addToMyShows(mExhibitor.getId())) {
                    mAddToMyShowsStatus = 1;
                    // The sign-in prompt is sent only when the login state is 2, and only on the
                    // first successful save.
                    if (AuthManager.Instance.getLoginState() == 2) {
                        // Determine if first time user is attempting to save something to My Shows
                        if (!RunOnce.MyShowLoginPrompt.hasRun()) {
                            // The flag is set before the broadcast, so the prompt is sent at most
                            // once, even if sign-in is never completed.
                            RunOnce.MyShowLoginPrompt.setHasRun();
                            // Begin authentication process after successful record save
                            Intent nextIntent = new Intent(Intent.ACTION_VIEW);
                            nextIntent.setData(Uri.parse(String.format("%s://myshows", CoreApplication.getInstance().getAppScheme())));
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Intent forceAuthIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                            forceAuthIntent.putExtra("nextintent", nextIntent);
                            forceAuthIntent.putExtra("data", 1);
                            // The force-auth intent goes out as a local broadcast and carries the
                            // follow-up intent in the "nextintent" extra.
                            CoreApplication.getInstance().localBroadcast(forceAuthIntent);
                        }
                    }
                }
            } else {
                if (UserManager.Instance.removeFromMyShows(mExhibitor.getId())) {
                    mAddToMyShowsStatus = 0;
                }
            }
            // Notify the options menu to be refreshed
            if (isAdded()) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            Logger.e("Error - Invalid event object.");
        }
    }

    /**
     * Opens the given URL in WebViewActivity and passes the hosting activity's class name as
     * "parentactivity". Both the map button and the website button use it, and every call records
     * VIEW_MAP when analytics is enabled.
     */
    public void openMapWebView(String url, String title) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBLINK", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("parentactivity", getActivity().getClass().getName());
        startActivity(intent);

        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MAP);
        }
    }

    /**
     * Runs the MapManager pin lookup off the main thread and hands the resulting URL to
     * showMapButton on the main thread. extractMapPinId passes exactly one pin id.
     */
    private class RetrieveMapUrlTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            MapFeedBlock resp = MapManager.Instance.getMapPinInfo(params[0]);
            // The details URL, or null without a pin, is handed to onPostExecute, which shows the
            // map button on the main thread.
            return resp == null ? null : resp.detailsURL;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String url) {
            showMapButton(url);
        }
    }

}
