/*
 * Runs a swipeable slider of attraction detail pages, one for each feed item in the Attraction
 * group. onCreate finds the id of the item to open, either from a FeedBlockDataEx parcel in the
 * intent or from the last segment of a launching URI, and closes with a toast when no id turns up.
 * The loader queries the provider for Attraction rows. onLoaderDataAvailable copies their feed
 * item ids into mIDArr and returns the position of the requested item. getTotalFragmentCount and
 * getFragmentAt expose that array to the SliderActivity base, and each page is an Attractions
 * fragment given its id.
 */
package com.symenix.android.events.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.Attractions;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.QueryParams;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

public class AttractionsActivity extends SliderActivity{
	
	private String mSortBy;
	/**
	 * Position in mIDArr of the row whose id equals mObjectID; it is reset to 0 on each load, so
	 * it stays 0 when no row matches.
	 */
	int mIndex;
	/**
	 * Feed item id of the item to show first; 0 means no id was found, and onCreate then finishes
	 * the activity.
	 */
	int mObjectID;
	int feedId;
	/**
	 * Feed item ids in cursor order, one per slider page; null before data arrives, when the query
	 * returns no rows, and after discardData.
	 */
	int[] mIDArr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent i = getIntent();
	    if (i.hasExtra("parceldata")){
	    	try{
	    		// Sets the app class loader on the extras so the app's own FeedBlockDataEx parcel
	    		// can be unmarshalled.
	    		i.setExtrasClassLoader(getClassLoader());
	    		FeedBlockDataEx designer = i.getParcelableExtra("parceldata");
	    		mObjectID = designer.getId();
	    	}catch(Exception e){
	    		Logger.e("Error getting designer parcelable from the activity intent.");
	    	}

	    }else{
	    	final IntentUri iuri = getIntentUri();
	    	if (iuri != null && iuri.launchedByUri()){
	    		try{
	    			// A URI whose last segment is 42 gives mObjectID 42; a non-numeric segment
	    			// throws NumberFormatException and leaves the id at 0.
	    			mObjectID = Integer.valueOf(iuri.getLastSegment());
	    		}catch(NumberFormatException e){
	    			Logger.logException(e);
	    		}
	    	}
	    	
	    }
	    if (i.hasExtra("data2")){
	    	// A failure reading the query parcel is only logged and does not stop the activity.
	    	try{
	    		final QueryParams q = i.getParcelableExtra("data2");
	    	}catch(Exception e){
	    		Logger.e("Error getting query parcelable from the activity intent.");
	    	}
	    }
		
	    // When neither source yields an id, the user sees the load error and the activity
	    // finishes.
	    if (mObjectID == 0){
	    	Toast.makeText(this, R.string.designer_load_error, Toast.LENGTH_LONG).show();
	    	finish();
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            try {
	                Intent upIntent = NavUtils.getParentActivityIntent(this);
	                // When the up target needs a new task, the event is reported as handled and no
	                // navigation is done here.
	                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                	return true;
	                } else if (upIntent == null) {
		   			    upIntent = new Intent(Intent.ACTION_VIEW);
	                }
                    upIntent.setData(Uri.parse(String.format("%s://schedulelistfashion", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
	                NavUtils.navigateUpTo(this, upIntent);
	                return true;
	            } catch (Exception e) {
	                    Logger.logException(e);
	            }
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	/* This activity is a slider of fragments where each fragment corresponds to a 
	 * specific feed item.
	 */
	@Override
	protected int getTotalFragmentCount() {
		return mIDArr == null ? 0 : mIDArr.length;
	}

	@Override
	protected int getSelectedFragmentIndex() {
		// Always reports the first page; the position of the requested item is returned from
		// onLoaderDataAvailable instead.
		return 0;
	}

	@Override
	protected Fragment getFragmentAt(int position) {
		Attractions fragment = null;
		// Positions at or past the array length, and any call while mIDArr is null, return null
		// instead of a page.
		if (mIDArr != null && position < mIDArr.length){
			fragment = new Attractions();
            final Bundle b = new Bundle();
            // The page receives only the feed item id, under the key data.
            b.putInt("data", mIDArr[position]);
            fragment.setArguments(b);
		}
		return fragment;
	}

	@Override
	protected StatsBaseFragment.LoaderID getFragmentLoaderID() {
		return StatsBaseFragment.LoaderID.DesignerEvent;
	}

	@Override
	protected Loader<Cursor> getLoader(int loaderID, Bundle args) {
		// Selects rows whose group_type equals the Attraction group value, in the provider's
		// default order, from the same DesignerEvent content URI that getFragmentLoaderID names.
		final StringBuilder selection = new StringBuilder("group_type=?");
		final String[] selectionArgs = new String[]{String.valueOf(FeedManager.FeedGroupType.Attraction.getValue())};
		final String[] projection = new String[] { "_id", "feed_item_id", "json", "feed_item_date_1_ms", "feed_item_date_2_ms" };
		return new CursorLoader(this, TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.DesignerEvent), projection,
				selection.toString(), selectionArgs, null);
	}

	@Override
	protected int onLoaderDataAvailable(Cursor data) {
		// Example: rows with ids 5, 9 and 12 and mObjectID 9 give mIDArr {5, 9, 12} and return 1;
		// with mObjectID 7 the result is 0. If an id repeats, the last matching row wins.
		int designerSelectedIndex = 0;
	    if (data != null && data.getCount() != 0){
	    	mIDArr = new int[data.getCount()];
	    	int itemIndex = 0;
	    	mIndex = 0;
	        // The count was checked as non-zero, so moveToFirst lands on a row and the do-while
	        // reads at least one.
	        data.moveToFirst();
	        do{

	    		int objID = data.getInt(data.getColumnIndex("feed_item_id"));
	    		if (mObjectID != 0 && objID == mObjectID){
	    			mIndex = itemIndex;
	    		}
	    		mIDArr[itemIndex] = objID;
	            itemIndex++;
	        } while (data.moveToNext());
	        designerSelectedIndex = mIndex;
	    }else{
	    	// A null or empty cursor clears the ids, so the slider has no pages.
	    	mIDArr = null;
	    }
		return designerSelectedIndex;
	}

	@Override
	protected void discardData() {
		// Dropping the ids brings the count to zero, and getFragmentAt returns null until the next
		// load.
		mIDArr = null;
	}
	
	@Override
	protected AdDestination getAdDestination() {
		return AdDestination.DesignFeed;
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
}
