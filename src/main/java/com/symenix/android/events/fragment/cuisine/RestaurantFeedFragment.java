package com.symenix.android.events.fragment.cuisine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.RestaurantActivity;
import com.symenix.android.events.bll.cuisine.RestaurantFeedManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;
import com.melvoto.android.core.ui.ModelType;

/**
 * The Restaurant feed fragment.
 */
public class RestaurantFeedFragment extends ListGridFragmentFragment {
	/**
	 * Retrieves this fragment's feed manager.
	 * 
	 * @return the feed manager.
	 */
	@Override
	public RestaurantFeedManager getFeedManager() {
		return RestaurantFeedManager.getInstance();
	}

	/**
	 * Retrieves the loader id of this fragment.
	 * 
	 * @return the loader id.
	 */
	@Override
	public int getLoaderId() {
		return StatsBaseFragment.LoaderID.RestaurantFeed.getValue();
	}

	/**
	 * Retrieves the destination identifier of this fragment.
	 * 
	 * @return the ad destination identifier.
	 */
	@Override
	public AdDestination getAdDestination() {
		return AdDestination.RestaurantFeed;
	}

	/**
	 * Retrieves the column(s) by which to sort feed query by.
	 * 
	 * @return the feed sort column(s)
	 */
	@Override
	protected String getFeedSortColumns() {
		// This is an SQL ORDER BY clause: titles are sorted A to Z, ignoring case.
		return "title COLLATE NOCASE ASC";
	}

	/**
	 * Retrieves the feed auto refresh interval.
	 *
	 * @return the feed auto refresh interval.
	 */
	@Override
	protected int getFeedAutoRefreshInterval() {
		return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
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
		View view = inflater.inflate(R.layout.fragment_teamroster, container, false);

		mListView = (ListView)view.findViewById(R.id.teamRoster);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
		// The loader is keyed by getLoaderId() on the activity's LoaderManager, so a recreated
		// view reconnects to an existing loader with that id instead of starting a new one.
		return view;
	}

	/**
	 * Handles click events for the restaurants.
	 *
	 * @param parent The AdapterView where the click happened.
	 * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter).
	 * @param position The position of the view in the adapter.
	 * @param id The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row tags come from getViewHolder, so they are always RestaurantViewHolder. Other model
		// types fall through to the base handling.
		RestaurantViewHolder holder = (RestaurantViewHolder)view.getTag();
		if (holder.getModelType() == ModelType.Restaurant) {
			onRestaurantClicked(holder);
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	/**
	 * Retrieves the <code>ListGridFragmentFragment.JsonCursorAdapter</code> used to format the presented data.
	 *
	 * @return the <code>ListGridFragmentFragment.JsonCursorAdapter</code>
	 */
	@Override
	protected CursorAdapter getListAdapter() {
		return new RestaurantJsonCursorAdapter(getActivity(), null, 0);
	}

	/**
	 * Retrieves the maximum distance from the leading or trailing edge from which the list view will be able to scroll more appropriate to the edge.
	 *
	 * @return number of pixels in which to allow scrolling more of the list; -1 to disable this feature.
	 */
	@Override
	protected int getEdgeScrollThreshold() {
		// -1 turns off edge-based scrolling.
		return -1;
	}

	/**
	 * Creates a <code>Restaurant</code> from the specified JSON content.
	 *
	 * @param modelType - the <code>ModelType</code> the model shall represent
	 * @param groupType - the feed group type
	 * @param json - the JSON data
	 *
	 * @return the converted object
	 */
	@Override
	protected Restaurant createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
		// Model and group type are ignored: every row parses as a Restaurant. JsonSyntaxException
		// is left to the caller.
		return new Gson().fromJson(json, Restaurant.class);
	}

	/**
	 * Handles clicking of restaurant rows
	 *
	 * @param holder - the clicked <RestaurantViewHolder>
	 */
	private void onRestaurantClicked(RestaurantViewHolder holder) {
		Intent i = new Intent(getActivity(), RestaurantActivity.class);
		if (holder.mRestaurant != null) {
			// The "parceldata" key must match what RestaurantFragment reads from its arguments.
			// Without a restaurant the activity starts with no extra.
			i.putExtra("parceldata", holder.mRestaurant);
		}

		startActivity(i);
		// The slide transition is applied after startActivity so it affects the launch just made.
		TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
	}

	/**
	 * The RestaurantViewHolder extension to be used with our Adapter.
	 */
	protected class RestaurantViewHolder extends ListGridFragmentFragment.ViewHolder {
		protected Restaurant mRestaurant;

		/**
		 * Constructor
		 */
		protected RestaurantViewHolder() {
			super();
		}

		/**
		 * Sets the Restaurant to be used with this view.
		 */
		public void setRestaurant(Restaurant value) {
			if (model != null) {
				// An empty chef list falls back to the free-text other chefs.
				String chef = Chef.getCSV(value.getChefs());
				if (TextUtils.isEmpty(chef)) {
					chef = value.getOtherChefs();
				}
				// Subtitle is chefs, then location, with a line break only when both are present.
				// With chef text "A, B" and location "Hall 2" it is "A, B\nHall 2"; with only the
				// location it is "Hall 2"; with neither it is "".
				model.subtitle = String.format("%s%s%s", 
					(TextUtils.isEmpty(chef) ? "" : chef),
					((TextUtils.isEmpty(chef) == false && TextUtils.isEmpty(value.getLocation()) == false) ? "\n" : ""),
					(TextUtils.isEmpty(value.getLocation()) ? "" : value.getLocation()));
			}

			// Stored even when model is null, so row clicks still get the restaurant.
			mRestaurant = value;
		}

		/**
		 * Retrieve the Restaurant being used with this view.
		 * 
		 * @return The restaurant.
		 */
		public Restaurant getRestaurant() {
			return mRestaurant;
		}
	}

	/**
	 * The implemented JsonCursorAdapter.
	 */
	protected class RestaurantJsonCursorAdapter extends ListGridFragmentFragment.JsonCursorAdapter {
		/**
		 * @param context The context.
		 * @param c The cursor from which to get the data.
		 * @param flags Flags used to determine the behavior of the adapter, as per CursorAdapter(Context, Cursor, int).
		 *
		 * @see android.support.v4.widget.CursorAdapter#CursorAdapter(Context, Cursor, int)
		 */
		public RestaurantJsonCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context ctx, Cursor cursor) {
			super.bindView(view, ctx, cursor);
		}

		/**
		 * Retrieves the view holder instance used to reduce typing, and improve performance.
		 *
		 * @return the view holder instance
		 */
		@Override
		protected ListGridFragmentFragment.ViewHolder getViewHolder(View view) {
			Object restoreHolder = view.getTag();
			// Recycled rows keep their holder in the view tag. The cast assumes every tag in this
			// list was made here.
			return (restoreHolder == null ? new RestaurantViewHolder() : (RestaurantViewHolder)restoreHolder);
		}

		/**
		 * Retrieve the view ID for the layout to be used for the specified <code>ModelType</code>.
		 *
		 * @param modelType - the model type.
		 * @return the layout id for the specified <code>ModelType</code>.
		 */
		@Override
		protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
			// The same block layout is used for every model type.
			return R.layout.feed_restaurant_block;
		}

		/**
		 * Instantiate an instance of the model using the supplied JSON source data.  The
		 * return item should represent anything downloaded from the web service and subsequently
		 * stored in the SQL table for a single line item.
		 */
		@Override
		protected Restaurant instantiateModel(Cursor cursor, ListGridFragmentFragment.ViewHolder holder, String json) {
			Restaurant model = null;

			try {
				// Any failure, from bad JSON or the casts, is logged and yields null.
				// setRestaurant runs only after super succeeds.
				model = (Restaurant)super.instantiateModel(cursor, holder, json);

				RestaurantViewHolder vh = (RestaurantViewHolder)holder;
				vh.setRestaurant(model);
			} catch (Exception e) {
				Logger.e("Unknown Exception while de-serializing Restaurant json.");
				Logger.logException(e);
				model = null;
			}

			return model;
		}

		/**
		 * Bind the supplied <code>View</code> instance using the supplied view holder.
		 * 
		 * @param view - the view
		 * @param holder - the view holder
		 */
		@Override
		protected void bindImageViews(View view, ListGridFragmentFragment.ViewHolder holder) {
			// Each row has a single image slot, which bindModelImage fills.
			holder.setImageViews(
				new ImageView[] {
					(ImageView)view.findViewById(R.id.mainImage)						
				}
			);
		}

		/**
		 * Bind the model specific fields for the view blocks.
		 *
		 * @param view - the view
		 * @param holder - the view holder
		 * @param even - even block flag
		 * @param dbRowId - the local database row id
		 * @return flag representing whether the images were accurately loaded or not, based on async/sync loading used
		 */
		@Override
		protected boolean bindModelDefinitionSpecificFields(View view, ListGridFragmentFragment.ViewHolder holder, boolean even, int dbRowID) {
			// Only the image needs binding here. The subtitle was already set in setRestaurant.
			return bindModelImage(holder);
		}
	}
}
