package com.symenix.android.events.activity.cuisine;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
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
import com.symenix.android.events.fragment.cuisine.RecipeFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.cuisine.Recipe;

/**
 * Swipeable detail screen for recipe records. The recipe to show comes from the "parceldata" extra
 * or, when the activity is launched by URI, from the last path segment. Every recipe row is then
 * loaded so the user can swipe between recipes.
 */
public class RecipeActivity extends SliderActivity {

	// We could load just the 1 recipe record in this activity, however we would end up loading
	// the records over again in the scenario where the user performs a swipe to another
	// record.  So we pass back all records so it's easier on the fragments to perform a swipe
	// from right to left.

	int mObjectID;
	/**
	 * Holds every recipe feed row in cursor order. It is null before loading, when the cursor is
	 * empty and after discardData, so the fragment count is 0 in those cases.
	 */
	Recipe[] mDataArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The parcel extra takes precedence; the URI is only parsed when there is no extra.
		if (intent.hasExtra("parceldata")) {
			try {
				Recipe recipe = intent.getParcelableExtra("parceldata");
				mObjectID = recipe.getId();
			} catch (Exception e) {
				Logger.e("Error getting recipe parcelable from the activity intent.");
			}
		} else {
			IntentUri intentUri = getIntentUri();
			if (intentUri != null && intentUri.launchedByUri()) {
				try {
					// Example: a URI ending in "/42" gives an ID of 42. A non-numeric segment is
					// ignored and leaves mObjectID at 0.
					Integer id = Integer.valueOf(intentUri.getLastSegment());
					mObjectID = id;
				} catch (NumberFormatException nfex) {
					// The last segment isn't a number
				}
			}
		}

		// Make sure we are dealing with a sensible value
		if (mObjectID == 0) {
			// 0 means no recipe could be identified: no extra and no URI launch, a failed parcel
			// read, or a non-numeric segment.
			Toast.makeText(this, R.string.recipe_load_error, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Send the Up navigation to the recipe list instead of the parent's default target,
				// in a rebuilt task when the task has to be recreated.
				try {
					Intent upIntent = NavUtils.getParentActivityIntent(this);
					if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
						upIntent.setData(Uri.parse(String.format("%s://recipes", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
						TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
						finish();
					} else {
						if (upIntent == null) {
							// Some funamental calls to NavUtils may return a null (given the fact the activity
							// was issued from a share link for example).  So if that happens we can still
							// go up.
							upIntent = new Intent(Intent.ACTION_VIEW);
						}
						// Bypass whatever Up Intent URI the parent may have and go to the recipes page.
						Uri uri = Uri.parse(String.format("%s://recipes", Config.Instance.getConfigStrVal(ConfigValue.AppScheme)));
						upIntent.setData(uri);
						NavUtils.navigateUpTo(this, upIntent);
					}
				} catch (Exception ex) {
					// If building or navigating the Up intent throws, the base handling still
					// runs, so the Up press is not lost.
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
	protected int getTotalFragmentCount() {
		return mDataArr == null ? 0 : mDataArr.length;
	}

	@Override
	protected int getSelectedFragmentIndex() {
		return 0;
	}

	@Override
	protected Fragment getFragmentAt(int pos) {
		RecipeFragment tf = null;
		// Returns null for any position past the loaded array, including when nothing is loaded.
		if (mDataArr != null && pos < mDataArr.length) {
			tf = new RecipeFragment();
			Bundle b = new Bundle();
			b.putParcelable("parceldata", mDataArr[pos]);
			tf.setArguments(b);
		}
		return tf;
	}

	@Override
	protected StatsBaseFragment.LoaderID getFragmentLoaderID() {
		return StatsBaseFragment.LoaderID.Recipe;
	}

	@Override
	protected Loader<Cursor> getLoader(int id, Bundle args) {

		// Only recipe group rows are selected. With no sort order, swipe positions follow the
		// provider's default row order.
		String filter = "group_type=?";
		String[] filterArgs = { String.valueOf(FeedManager.FeedGroupType.Recipe.getValue()) };

		String[] fromColumns = {
    			"_id",
    			"feed_item_id",
    			"json"	};

    	String orderBy = null;

		CursorLoader cl = new CursorLoader(
			RecipeActivity.this,
			TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.RecipeFeed),
			fromColumns,
			filter,
			filterArgs,
			orderBy					
		);
		
		return cl;
	}

	@Override
	protected int onLoaderDataAvailable(Cursor data) {
		// newIndex is the position of the row whose feed_item_id equals mObjectID. It stays 0 when
		// no row matches. With duplicate IDs the last match wins; for example, a match on the
		// third row returns 2.
		int newIndex = 0;
		if (data == null || data.getCount() == 0) {
			mDataArr = null;
		} else {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();    		

			mDataArr = new Recipe[data.getCount()];
			int i = 0;
			// The count check above guarantees a first row, so the do-while always reads at least
			// one record.
			data.moveToFirst();
			do {
				if (this.mObjectID != 0) {
					int feedId = data.getInt(data.getColumnIndex("feed_item_id"));
					if (feedId == this.mObjectID)
						newIndex = i;
				}
				String json = data.getString(data.getColumnIndex("json"));
				Recipe rec = gson.fromJson(json, Recipe.class);
				mDataArr[i++] = rec;
			} while (data.moveToNext());
		}		
		return newIndex;
	}

	@Override
	protected void discardData() {
		// After this, getTotalFragmentCount reports 0 and getFragmentAt returns null until the
		// next load.
		mDataArr = null;
	}
	
	@Override
	protected AdDestination getAdDestination() {
		return AdDestination.Recipe;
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
