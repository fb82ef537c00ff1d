/*
 * Shows one chef's detail page from a Chef passed in the fragment arguments under "parceldata",
 * and lets the user add that chef to My Shows or remove it through the options menu. onCreate
 * reads the chef. If a chef was read, onCreateView fills the image, title, restaurant list and
 * description, sets the status to 1 (added) or 0 (not added), and records a view analytics event
 * when config enables it. mAddToMyShowsStatus decides which menu action is shown; addToMyShows
 * updates it and invalidates the menu so onCreateOptionsMenu rebuilds it. A successful add may
 * also broadcast a one-time forced sign-in request that leads on to the My Shows screen.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ChefFragment extends Fragment{

    /**
     * Stays null when there are no arguments or the parcel can't be read; each method that uses it
     * checks for null first.
     */
    private Chef mChef;
    /**
     * -1 means no chef was loaded, 0 not in My Shows, 1 in My Shows; it stays -1 until
     * onCreateView runs with a chef.
     */
    private int mAddToMyShowsStatus = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null)
        {
            try
            {
                // A failure while unparcelling is logged and leaves mChef null, so the page shows
                // no chef data.
                mChef = b.getParcelable("parceldata");
            }

            catch(Exception e)
            {
                Logger.e("Error obtaining chef object from the parcel.");
            }
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.designer_menu, menu);
        // The calendar item from the shared menu resource is always dropped.
        menu.removeItem(R.id.designer_calendar);

        // Status 0 leaves only the add item, status 1 only remove, and -1 neither.
        if(mAddToMyShowsStatus == -1)
        {
            menu.removeItem(R.id.designer_Remove);
            menu.removeItem(R.id.designer_add);
        }
        else if(mAddToMyShowsStatus == 0){

            menu.removeItem(R.id.designer_Remove);
        }
        else{
            menu.removeItem(R.id.designer_add);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.designer_add)
        {
            addToMyShows(true);

        }
        else if(item.getItemId() == R.id.designer_Remove)
        {
            addToMyShows(false);
        }
        // Handled items still fall through to the base implementation, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chef, container, false);

        if(mChef != null)
        {
            // The status is read only here, when the view is built; later changes come only from
            // addToMyShows.
            mAddToMyShowsStatus = UserManager.Instance.isAddedToMyShows(mChef.getId())?1:0;


            NetworkImageView netImageView = (NetworkImageView)view.findViewById(R.id.imgImage);

            if(netImageView != null) {

                String imgUrl = mChef.getDetailedImageUrl();
                try {

                    // The URL object only validates the string and is not used further.
                    URL url = new URL(imgUrl);
                }
                catch(MalformedURLException e)
                {
                    // A malformed URL is replaced by a fixed placeholder string; the default chef
                    // drawable is passed for both image arguments.
                    imgUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }

                ImageManager.Instance.setNetworkViewImage(imgUrl, netImageView, R.drawable.ic_default_chef_detail, R.drawable.ic_default_chef_detail);
            }

            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.title), mChef.getTitle());
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.restaurant), Restaurant.getCSV(mChef.getRestaurants()));
            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.detail), mChef.getDescription());

            // The item name is added only for a non-empty title, so the event may carry an empty
            // map.
            if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
            {
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                if(!TextUtils.isEmpty(mChef.getTitle()))
                    map.put(AnalyticsEventProperty.itemName, mChef.getTitle() );
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_CHEF, map);
            }

        }

        return view;
    }

    private void addToMyShows(boolean addShow)
    {
        // A missing chef and an id of 0 are both treated as invalid and only logged.
        if(mChef != null && mChef.getId() != 0)
        {
            if(addShow)
            {
                // The status changes only when the user manager reports success, so a failed add
                // leaves the menu as it was.
                if(UserManager.Instance.addToMyShows(mChef.getId()))
                {
                    mAddToMyShowsStatus = 1;
                    // The sign-in prompt runs at most once, marked through RunOnce before
                    // broadcasting, and only when the auth manager reports login state 2.
                    if(AuthManager.Instance.getLoginState() == 2 && !RunOnce.MyShowLoginPrompt.hasRun())
                    {
                        RunOnce.MyShowLoginPrompt.setHasRun();
                        Intent nextIntent = new Intent(Intent.ACTION_VIEW);
                        nextIntent.setData(Uri.parse(String.format("%s://myshows", CoreApplication.getInstance().getAppScheme())));
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // The next intent travels inside a local broadcast that asks for forced
                        // authentication, with the data extra set to 1.
                        Intent authIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                        authIntent.putExtra("nextintent", nextIntent);
                        authIntent.putExtra("data", 1);
                        CoreApplication.getInstance().localBroadcast(authIntent);

                    }
                }
            }
            else
            {
                if(UserManager.Instance.removeFromMyShows(mChef.getId()))
                {
                    mAddToMyShowsStatus = 0;
                }
            }

            // isAdded guards getActivity, which is null once the fragment is detached;
            // invalidating rebuilds the menu with the new status.
            if(isAdded())
                getActivity().invalidateOptionsMenu();
        }
        else
        {
            Logger.e("Error - Invalid event object.");
        }

    }
}
