/*
 * Shows the details of one restaurant that arrives in the fragment arguments under "parceldata".
 * onCreate reads it, and onCreateView fills the text fields and image and wires the map, address,
 * phone, website and menu actions; most of these open a screen with a slide transition and, when
 * enabled, record analytics. The My Shows status set in onCreateView or addToMyShows decides,
 * through invalidateOptionsMenu, which of the add and remove items onCreateOptionsMenu keeps. The
 * map button starts hidden and appears only after RetrieveMapUrlTask fetches a non-empty details
 * URL for the restaurant's first map pin in the background and showMapButton stores it.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The Restaurant fragment class.
 */
public class RestaurantFragment extends Fragment {
	/**
	 * Stays null when there are no arguments or the parcel read throws; onCreateView then skips
	 * nearly all binding and hides the menu button.
	 */
	private Restaurant mRestaurant;
	/**
	 * Written only by showMapButton, and read by the map button listener when it is clicked, not
	 * when the listener is created.
	 */
	private String mMapLocationUrl = null;
	/**
	 * Kept as a field so showMapButton, running after the background lookup, can reveal the
	 * button.
	 */
	private Button mapButton;
	private Context mContext;
	/**
	 * -1) unknown
	 * 0) off
	 * 1) on
	 */
	private int mAddToMyShowsStatus = -1;

	/**
	 * Filled by extractMapPinId from the restaurant; only the first element is looked up.
	 */
	private MapPin[] mPins = null;
	
	/**
	 * Callback for fragment creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null) {
			try {
				// A failed read is logged, and mRestaurant stays null.
				mRestaurant = args.getParcelable("parceldata");
			} catch (Exception e) {
				Logger.e("Error obtaining restaurant object from the parcel.");
			}
		}
		// Needed so the host calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Callback to create the options menu.
	 * 
	 * @param menu the menu
	 * @param inflater the menu inflater
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The calendar item is removed from the shared menu in every case.
		inflater.inflate(R.menu.designer_menu, menu);
		menu.removeItem(R.id.designer_calendar);
		// -1 (status not yet known) removes both items, 0 leaves only add, and 1 leaves only
		// remove.
		if (mAddToMyShowsStatus == -1){
			menu.removeItem(R.id.designer_Remove);
			menu.removeItem(R.id.designer_add);
		} else if (mAddToMyShowsStatus == 0) {
			menu.removeItem(R.id.designer_Remove);
		} else {
			menu.removeItem(R.id.designer_add);
		}
	}

	/**
	 * Callback for when an option menu item is clicked.
	 * 
	 * @param item - the menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is returned in every case, so these items are not reported as consumed
		// here.
		if (item.getItemId() == R.id.designer_add) {
			addToMyShows(true);
		} else if(item.getItemId() == R.id.designer_Remove) {
			addToMyShows(false);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the id of the first pin and starts the URL lookup only for positive ids; for example, a
	 * first pin with id 7 runs the task with 7, while no pins or an id of 0 starts nothing.
	 * Returns the id, or -1 when there are no pins.
	 */
	private int extractMapPinId(){
		int pinId = -1;
		mPins = mRestaurant.getMapPins();
		if (mPins!=null && mPins.length > 0)
			pinId = mPins[0].getId();//load the first map pin as primary
		
		if (pinId > 0){
			RetrieveMapUrlTask task = new RetrieveMapUrlTask();
			task.execute(pinId); 
		}
		return pinId;
	}
	/**
	 * Callback for creating views.
	 *
	 * @param inflater - the layout inflater.
	 * @param container - the view container.
	 * @param savedInstanceState - the previously saved state, if available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_restaurant, container, false);

		if (mRestaurant != null) {
			// Set before the menu is invalidated so the rebuilt menu shows add (0) or remove (1).
			mAddToMyShowsStatus = (UserManager.Instance.isAddedToMyShows(mRestaurant.getId()) ? 1 : 0);

			// The isAdded check avoids calling into a missing activity when the fragment is
			// detached.
			if (isAdded()) {
				getActivity().invalidateOptionsMenu();
			}

			NetworkImageView netImageView = (NetworkImageView)view.findViewById(R.id.imgImage);
			if (netImageView != null) {
				String imgUrl = mRestaurant.getDetailedImageUrl();

				try {
					// The URL is built only to check the string; the object is not used.
					URL url = new URL(imgUrl);
				} catch (MalformedURLException e) {
					// A malformed image URL is replaced by this fixed string before it is handed
					// to ImageManager.
					imgUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
				}
				
				// The same default drawable is passed for both drawable arguments.
				ImageManager.Instance.setNetworkViewImage(imgUrl, netImageView, R.drawable.ic_default_restaurant_detail, R.drawable.ic_default_restaurant_detail);
			}

			String chefs = Chef.getCSV(mRestaurant.getChefs());
			if (TextUtils.isEmpty(chefs)) {
				mRestaurant.getOtherChefs();
			}

			WidgetHelper.setVisibleText(((TextView)view.findViewById(R.id.location)), R.id.location, mRestaurant.getLocation());
			WidgetHelper.setSafeText(((TextView)view.findViewById(R.id.restaurant)), mRestaurant.getTitle());
			WidgetHelper.setVisibleText(((TextView)view.findViewById(R.id.cuisine)), R.id.cuisine, mRestaurant.getCuisine());
			WidgetHelper.setSafeText(((TextView)view.findViewById(R.id.description)), mRestaurant.getDescription());

			// Cuisine fills both the cuisine field above and this category value.
			WidgetHelper.setSafeText(((TextView)view.findViewById(R.id.category_value)), mRestaurant.getCuisine());
			WidgetHelper.setSafeText(((TextView)view.findViewById(R.id.address_value)), mRestaurant.getAddress());
			
			mapButton = (Button) view.findViewById(R.id.restMapButton);
			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
						AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_BUTTON_RESTAURANT_MAP);
					}
					// only happens if we have the real deal to show:
					openMapWebView(mMapLocationUrl, getString(R.string.Map));
				}
			});

			// The button stays hidden until showMapButton receives a non-empty URL.
			mapButton.setVisibility(View.GONE);//always start hidden
			
			// Starts the background pin lookup; mapButton is already assigned, so the callback can
			// show it.
			if (mRestaurant != null)
				extractMapPinId();
			
			// The address row becomes clickable only when an address exists.
			if (!TextUtils.isEmpty(mRestaurant.getAddress())) {
				// address layout:
				View addressLayout = view.findViewById(R.id.rlAddress); 
				if (addressLayout != null) {
					addressLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);

								// Routes through the app's own browser scheme. For title "Bistro"
								// and address "1 Main St" the query is "Bistro 1 Main St", which
								// URLEncoder turns into "Bistro+1+Main+St".
								intent.setData(Uri.parse(String.format("%s://browser", CoreApplication.getInstance().getAppScheme())));
								String address = String.format("%s%s", (TextUtils.isEmpty(mRestaurant.getTitle()) ? "" : mRestaurant.getTitle() + " "), mRestaurant.getAddress());

								intent.putExtra("WEBLINK", String.format("https://maps.google.com/maps?q=%s", URLEncoder.encode(address, "UTF-8")));	
								
								// getString needs an attached fragment, so the title extra is left
								// out when it is detached.
								if (isAdded()) {
									intent.putExtra("TITLE", getString(R.string.Map));
								}
								startActivity(intent);

								TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
							} catch (Exception e) {
								if (isAdded()) {
									Toast.makeText(getActivity(), R.string.map_launch_error, Toast.LENGTH_SHORT).show();
								}

								Logger.logException(e);
							}
						}
					});
				}
			}

			WidgetHelper.setSafeText(((TextView)view.findViewById(R.id.phone_value)), mRestaurant.getPhoneNumber());

			Button callButton = (Button) view.findViewById(R.id.restCallButton);
			// phone button:
			if (!TextUtils.isEmpty(mRestaurant.getPhoneNumber())) {
					// ACTION_DIAL opens the dialer with the number filled in; the number goes into
					// the "tel:" URI without encoding.
					callButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
								AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_BUTTON_RESTAURANT_CALL);
							}
							try {
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse(String.format("tel:%s", mRestaurant.getPhoneNumber())));
								startActivity(intent);

								TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
							} catch (Exception e) {
								if (isAdded()) {
									Toast.makeText(getActivity(), R.string.phone_dial_error, Toast.LENGTH_SHORT).show();
								}

								Logger.logException(e);
							}
						}
					});
			} else {
				// With no phone number the call button is hidden.
				callButton.setVisibility(View.GONE);
			}
			Button webButton = (Button)  view.findViewById(R.id.restWebButton);

			// With no website the link text is set from the empty value and the web button is
			// hidden.
			if(TextUtils.isEmpty(mRestaurant.getWebsiteUrl())) {
				WidgetHelper.setSafeText(((TextView)view.findViewById(R.id.web_link)), mRestaurant.getWebsiteUrl());
				webButton.setVisibility(View.GONE);
			}
			else {
				

				if (isAdded()) {
					// Builds an HTML anchor that links to the app's browser route with the encoded
					// website and title. The title falls back to the Restaurant string when it is
					// empty, and the link text is the Website string.
					String link = String.format("<a href=\"%s://browser?weblink=%s&title=%s\">%s</a>",
							CoreApplication.getInstance().getAppScheme(), Uri.encode(mRestaurant.getWebsiteUrl()), Uri.encode(TextUtils.isEmpty(mRestaurant.getTitle()) ? getString(R.string.Restaurant) : mRestaurant.getTitle()), getString(R.string.Website));

					WidgetHelper.makeTextViewLink(((TextView)view.findViewById(R.id.web_link)), link);
					webButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The website goes through openMapWebView too, so it also records the
							// VIEW_MAP event.
							openMapWebView(mRestaurant.getWebsiteUrl(),(getString(R.string.Restaurant_Website)));
						}
					});
				}
			}

			// VIEW_RESTAURANT carries itemName only when the title is non-empty.
			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
				Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
				if (!TextUtils.isEmpty(mRestaurant.getTitle())){
					map.put(AnalyticsEventProperty.itemName, mRestaurant.getTitle());
				}
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_RESTAURANT, map);
			}
		}
		
		// Handled outside the null check, so the menu button is hidden when no restaurant was
		// parsed.
		Button menuButton = (Button)  view.findViewById(R.id.restMenuButton);

		if(mRestaurant == null || TextUtils.isEmpty(mRestaurant.getMenu())) {
			menuButton.setVisibility(View.GONE);
		}
		else {
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
						AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_BUTTON_RESTAURANT_MENU);
					}
					openMapWebView(mRestaurant.getMenu(), getString(R.string.Restaurant_Menu));
				}
			});
		}

		return view;
	}

	/**
	 * Toggles adding our Restaurant to our My Shows list.
	 * 
	 * @param add - the value to set to our My Shows list.
	 */
	private void addToMyShows(boolean add) {
		// An id of 0 counts as invalid and is only logged.
		if (mRestaurant != null && mRestaurant.getId() != 0){
			if (add == true){
				// The status changes only when UserManager reports success, so the menu does not
				// swap on a failed add.
				if (UserManager.Instance.addToMyShows(mRestaurant.getId()) == true) {
					mAddToMyShowsStatus = 1;
					// When the login state is 2 and the prompt has not run before, it is marked as
					// run and ACTION_FORCE_AUTH is broadcast locally. The broadcast carries a
					// follow-up intent to the myshows route, with flags that clear activities
					// above an existing instance and reuse it.
					if (AuthManager.Instance.getLoginState() == 2 && RunOnce.MyShowLoginPrompt.hasRun() == false) {
						RunOnce.MyShowLoginPrompt.setHasRun();

						Intent nextIntent = new Intent(Intent.ACTION_VIEW);
						nextIntent.setData(Uri.parse(String.format("%s://myshows", CoreApplication.getInstance().getAppScheme())));
						nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
						intent.putExtra("nextintent", nextIntent);
						intent.putExtra("data", 1);
						CoreApplication.getInstance().localBroadcast(intent);
					}
				}
			} else {
				if (UserManager.Instance.removeFromMyShows(mRestaurant.getId()) == true) {
					mAddToMyShowsStatus = 0;
				}
			}

			// Rebuilds the menu so add and remove swap to match the new status.
			if (isAdded()) {
				getActivity().invalidateOptionsMenu();
			}
		} else {
			Logger.e("Error - Invalid event object.");
		}
	}


	/**
	 * Opens WebViewActivity with the link, title and the host activity's class name; the map,
	 * website and menu actions all use it. It records VIEW_MAP when analytics are supported.
	 */
	public void openMapWebView(String address, String title) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("WEBLINK", address);
        i.putExtra("TITLE", title);
        i.putExtra("parentactivity", getActivity().getClass().getName());
        startActivity(i);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MAP);
		}
    }
	
	/**
	 * Null or empty URLs are ignored, so an empty lookup result leaves the button hidden.
	 */
	private void showMapButton(String url){
		if (url != null && !url.isEmpty()){
			mMapLocationUrl = url;
			mapButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * doInBackground fetches pin info off the main thread; onPostExecute then runs on the main
	 * thread, where touching the button is allowed.
	 */
	private class RetrieveMapUrlTask extends AsyncTask<Integer, Integer, String>{
	     
		@Override
	    protected void onPreExecute() {}

	    @Override
	    protected String doInBackground(Integer... params) {
	    	// params[0] is the positive pin id passed by extractMapPinId.
	    	MapFeedBlock resp = MapManager.Instance.getMapPinInfo(params[0]);

	    	if (resp != null){
	    		// Returns the details URL only when a response exists and its URL is non-empty;
	    		// otherwise the empty string tells showMapButton to do nothing.
	    		if (!resp.detailsURL.isEmpty()){
	    			return resp.detailsURL;
	    		}
	    	}
	        return "";
	    }
	 
	    @Override
	    protected void onProgressUpdate(Integer... values) {}
	 
	    @Override
	    protected void onPostExecute(String url) {
    		// Stores the URL and shows the button when it is non-empty.
    		showMapButton(url);
    	}
	}
	
}
