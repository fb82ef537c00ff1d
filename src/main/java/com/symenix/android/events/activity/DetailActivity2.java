/*
 * Runs a swipeable slider of detail pages for either attraction or restaurant feed items, chosen
 * by a ModelType read from the intent's integer data extra. onCreate finds the id of the item to
 * open, from a FeedBlockDataEx parcel or from the last segment of a launching URI, and finishes
 * with a toast when none is found. getFragmentLoaderID also reads the query parcel and fills in
 * the type if onCreate did not. getLoader uses the type to pick the feed group to query. The
 * loaded ids fill mIDArr, and each page is an Attractions fragment given its id and the model
 * type.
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
import com.melvoto.android.core.ui.ModelType;

public class DetailActivity2 extends SliderActivity {

	private   String        mSortBy;
	/**
	 * Position in mIDArr of the row matching mObjectID, reset to 0 on each load.
	 */
	int        mIndex;
	/**
	 * Feed item id of the item to open; 0 means none was found and the activity finishes.
	 */
	int        mObjectID;
	int        feedId;
	/**
	 * Feed item ids in cursor order, one per page; null before a load, after an empty load and
	 * after discardData.
	 */
	int[]	mIDArr;
	/**
	 * Decides both the queried feed group and the keyType passed to pages; any value other than
	 * Attraction, including null, is treated as Restaurant.
	 */
	private ModelType type;
	
	/**
	 * Query parameters from the data2 extra, stored by getFragmentLoaderID.
	 */
	QueryParams   q;
	private String  groupType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(type!=null && type==ModelType.Attraction){
			setTitle(getResources().getString(R.string.attraction));
		}else 
			setTitle(getResources().getString(R.string.food_and_drink));
		
		final Intent i = getIntent();
	    if (i.hasExtra("parceldata")){
	    	try{
	    		// The app class loader lets the app's own parcel unmarshal; the model type comes
	    		// from the integer data extra, which defaults to 0 when absent.
	    		i.setExtrasClassLoader(getClassLoader());
	    		type = ModelType.fromViewType(i.getIntExtra("data", 0));
	    		FeedBlockDataEx designer = i.getParcelableExtra("parceldata");
	    		mObjectID = designer.getId();
	    	}catch(Exception e){
	    		Logger.e("Error getting designer parcelable from the activity intent.");
	    	}

	    }else{
	    	final IntentUri iuri = getIntentUri();
	    	if (iuri != null && iuri.launchedByUri()){
	    		try{
	    			// A last URI segment of 42 gives mObjectID 42; a non-numeric segment leaves it
	    			// at 0.
	    			mObjectID = Integer.valueOf(iuri.getLastSegment());
	    		}catch(NumberFormatException e){
	    			Logger.logException(e);
	    		}
	    	}
	    	
	    }
		
	    // When neither path yields an id, the load error is shown and the activity closes.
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
	                 // When the up target needs a new task, the event is consumed without
	                 // navigating.
	                 if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                	 	return true;
	                } else if (upIntent == null) {
		   			    // When no parent activity is declared, a plain VIEW intent carries the
		   			    // deep link instead.
		   			    upIntent = new Intent(Intent.ACTION_VIEW);
	                }

	                // Points the up intent at the eventfeedlist deep link under the configured app
	                // scheme.
	                upIntent.setData(Uri.parse(String.format("%s://eventfeedlist", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
	                NavUtils.navigateUpTo(this, upIntent);
	                return true;
	            } catch (Exception e) {
	                    // Errors are logged and the item falls through to the base class.
	                    Logger.logException(e);
	            }
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected int getTotalFragmentCount() {
		return mIDArr == null ? 0 : mIDArr.length;
	}

	@Override
	protected int getSelectedFragmentIndex() {
		// Always the first page; the position of the requested item comes back from
		// onLoaderDataAvailable instead.
		return 0;
	}

	@Override
	protected Fragment getFragmentAt(int position) {
		Attractions fragment = null;
		// Positions at or past the array length, and any call before data is loaded, return null.
		if (mIDArr != null && position < mIDArr.length){
			fragment = new Attractions();
            final Bundle b = new Bundle();
            b.putInt("data", mIDArr[position]);
            // Pages get keyType Attraction only for an Attraction type; null or any other type
            // maps to Restaurant, the same rule getLoader uses to choose the group.
            b.putSerializable("keyType",type!=null && type==ModelType.Attraction ?ModelType.Attraction: ModelType.Restaurant );
            fragment.setArguments(b);
		}
		return fragment;
	}

	// Also reads the query params and the model type from the intent.
	@Override
	protected StatsBaseFragment.LoaderID getFragmentLoaderID() {
		Intent i = getIntent();
        // Each call parses data2 into q again; a failure is only logged.
        if (i.hasExtra("data2")){
	    	try{
	    		q = i.getParcelableExtra("data2");
	    	}catch(Exception e){
	    		Logger.e("Error getting query parcelable from the activity intent.");
	    	}
	    }
        // The type is filled in only when onCreate left it null, for example on a URI launch, and
        // it then comes from the data extra.
        if(type == null)
        	type =  ModelType.fromViewType(i.getIntExtra("data", 0));
		return StatsBaseFragment.LoaderID.DesignerEvent;
	}

	@Override
	protected Loader<Cursor> getLoader(int loaderID, Bundle args) {
		final StringBuilder selection = new StringBuilder("group_type=?");
		String[] selectionArgs = new String[1];
		// An Attraction type queries the Attraction group; any other type, or null, queries the
		// Restaurant group.
		if(type!=null && type == ModelType.Attraction )
			selectionArgs[0]=String.valueOf(FeedManager.FeedGroupType.Attraction.getValue());
		else selectionArgs[0]=String.valueOf(FeedManager.FeedGroupType.Restaurant.getValue());

		final String[] projection = new String[] { "_id", "feed_item_id", "json", "feed_item_date_1_ms", "feed_item_date_2_ms" };
		// Rows come in the provider's default order from the DesignerEvent URI, whatever the
		// group.
		return new CursorLoader(this, TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.DesignerEvent), projection,
				selection.toString(), selectionArgs, null);
	}

	@Override
	protected int onLoaderDataAvailable(Cursor data) {
		// Example: ids 5, 9 and 12 with mObjectID 12 give mIDArr {5, 9, 12} and return 2; with no
		// match the result is 0, and a repeated id resolves to its last row.
		int designerSelectedIndex = 0;
	    if (data != null && data.getCount() != 0){
	    	mIDArr = new int[data.getCount()];
	    	int itemIndex = 0;
	    	mIndex = 0;
	        // The non-zero count check ensures moveToFirst lands on a row before the do-while
	        // reads it.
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
	    	// A null or empty cursor leaves the slider with no pages.
	    	mIDArr = null;
	    }
		return designerSelectedIndex;
	}

	@Override
	protected void discardData() {
		// Clearing the ids makes the page count zero until the next load.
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
