/*
 * Shows restaurant records in the shared swipeable SliderActivity, supplying the restaurant loader
 * ID, ad slot, RestaurantFragment and the Restaurant class for each record. onCreate closes the
 * screen with an error toast when the base class left no usable object ID. The Up button goes
 * either through a rebuilt task stack or straight to the event feed list.
 */
package com.symenix.android.events.activity.cuisine;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.cuisine.RestaurantFragment;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;

public class RestaurantActivity extends SliderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Make sure we are dealing with a sensible value
		if (mObjectIDArr == null
			|| mObjectIDArr.length == 0
			|| mObjectIDArr[mSelectedIndex] == 0) {
			// Reached when the ID array is null, empty or holds 0 at the selected index; the
			// checks run in that order, so the index is only read from a non-empty array.
			Toast.makeText(this, R.string.restaurant_load_error, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				try {
					Intent upIntent = NavUtils.getParentActivityIntent(this);
					// When Up must recreate the task, the parent intent is used as declared,
					// without the eventfeedlist address the other branch sets.
					if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
						TaskStackBuilder.create(this)
							.addNextIntentWithParentStack(upIntent)
							.startActivities();
						finish();
					} else {
						if (upIntent == null) {
							// Some funamental calls to NavUtils may return a null (given the fact the activity
							// was issued from a share link for example).  So if that happens we can still
							// go up.
							upIntent = new Intent(Intent.ACTION_VIEW);
						}
						// Bypass whatever Up Intent URI the parent may have and go to the event list page.
						Uri uri = Uri.parse(String.format("%s://eventfeedlist", Config.Instance.getConfigStrVal(ConfigValue.AppScheme)));
						upIntent.setData(uri);
						NavUtils.navigateUpTo(this, upIntent);
					}
				} catch (Exception ex) {
					// Any exception while navigating is logged, and Up falls back to the base
					// class handling.
					Logger.logException(ex);
					ret = super.onOptionsItemSelected(item);
				}
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	@Override
	protected StatsBaseFragment.LoaderID getFragmentLoaderID() {
		return StatsBaseFragment.LoaderID.Restaurant;
	}
	
	@Override
	protected AdDestination getAdDestination() {
		return AdDestination.Restaurant;
	}

	@Override
	protected AdPosition getAdPosition() {
		return AdPosition.Bottom;
	}

	@Override
	protected boolean hasNavMenu() {
		return false;
	}

	@Override
	protected boolean hasNavUpButton() {
		return true;
	}
	
	@Override
	protected Fragment getNewFragment() {
		return new RestaurantFragment();
	}

	@Override
	protected Class getClassName(Cursor data) {
		return Restaurant.class;
	}
}
