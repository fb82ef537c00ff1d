/*
 * Shows event records in the shared swipeable SliderActivity, supplying the event loader ID, ad
 * slot, fragment type and the Event class for each record. The intent extra showNewEventDetail,
 * defaulting to false, drives three choices together: which fragment is built, whether the Up
 * button shows, and whether the toolbar is transparent. onCreate reads mObjectIDArr and
 * mSelectedIndex after super.onCreate and closes the screen with an error toast when no usable ID
 * is present.
 */
package com.symenix.android.events.activity.cuisine;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventDetailFragment;
import com.symenix.android.events.fragment.cuisine.EventFragment;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Event;

public class EventActivity extends SliderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Make sure we are dealing with a sensible value
		if (mObjectIDArr == null
			|| mObjectIDArr.length == 0
			|| mObjectIDArr[mSelectedIndex] == 0) {
			// Reached when the ID array is null, empty or holds 0 at the selected index; the
			// checks run in that order, so the index is only read from a non-empty array.
			Toast.makeText(this, R.string.event_load_error, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			// Up is handled as Back, returning to whatever screen launched this one, and ret stays
			// true so the item counts as consumed.
			case android.R.id.home:
				// The Up button behaves like Back here
				super.onBackPressed();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	protected String getUpIntentUri() {
		return String.format("%s://eventfeedlist", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));
	}
	
	@Override
	protected StatsBaseFragment.LoaderID getFragmentLoaderID() {
		return StatsBaseFragment.LoaderID.Event;
	}
	
	@Override
	protected AdDestination getAdDestination() {
		return AdDestination.Event;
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
		// Without the extra this is true, so the Up button shows; hasTransparentToolbar returns
		// the opposite value, so only one of the two is on.
		return ! getIntent().getBooleanExtra("showNewEventDetail", false);
	}
	
	@Override
	protected boolean hasTransparentToolbar() {
		return getIntent().getBooleanExtra("showNewEventDetail", false);
	}

	@Override
	protected Fragment getNewFragment() {
		Fragment fragment;
		
		// The intent decides whether the event is shown in the newer detail format or the old one
		if (getIntent().getBooleanExtra("showNewEventDetail", false)) {
			fragment = new EventDetailFragment();
			((EventFragment) fragment).setSelectedBlockID(super.getSelectedBlockID());
		} else {
			fragment = new EventFragment();
			((EventFragment) fragment).setSelectedBlockID(super.getSelectedBlockID());
		}
		return fragment;
	}

	@Override
	protected Class getClassName(Cursor data) {
		return Event.class;
	}
}
