/*
 * Lists exhibitors from ExhibitorFeedManager in a ListView, sorted by title without regard to case
 * and filled by a loader with this fragment as its callbacks. The adapter turns each row's JSON
 * into a FeedBlockDataEx and hands it to an ExhibitorViewHolder, which builds the subtitle from
 * category and location. A config object, loaded once and shared statically, picks between two
 * modes: in type 1 the location serves as both subtitle and link, and tapping an exhibitor opens
 * it in the app's browser.
 */
package com.symenix.android.events.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.ExhibitorFeedManager;
import com.symenix.android.events.config.fragment.ExhibitorFragmentConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.ui.ModelType;

public class ExhibitorFeedFragment extends ListGridFragmentFragment {

	/**
	 * Static, so it is loaded by the first onCreateView and shared by every instance and the view
	 * holders; until then it is null and type 1 behaviour is off.
	 */
	private static ExhibitorFragmentConfig mConfig;

	@Override
	public ExhibitorFeedManager getFeedManager() {
		return ExhibitorFeedManager.getInstance();
	}	

	@Override
	public int getLoaderId()
	{
		return StatsBaseFragment.LoaderID.ExhibitorFeed.getValue();
	}

	@Override
	public AdDestination getAdDestination() {
		return AdDestination.ExhibitorFeed;
	}

	@Override
	protected String getFeedSortColumns() {
		// SQL ORDER BY clause for the feed query: case-insensitive ascending title.
		return "title COLLATE NOCASE ASC";
	}

	@Override
	protected int getFeedAutoRefreshInterval() {
		// Reuses the cuisine feed's refresh interval setting.
		return Config.Instance.getConfigIntVal(ConfigValue.CuisineFeedAutoRefreshInterval);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_teamroster, container, false);
		// Loaded before the list is wired up so that bound rows can read the type.
		if (mConfig == null)
			mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_exhibitor_config, ExhibitorFragmentConfig.class);
		// Set up the list
		mListView = (ListView) view.findViewById(R.id.teamRoster);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		// Initialize the loader for the list contents
		getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// This adapter's getViewHolder only returns ExhibitorViewHolder instances; other model
		// types fall through to the base click handling.
		ExhibitorViewHolder holder = (ExhibitorViewHolder) view.getTag();
		if (holder.getModelType() == ModelType.Exhibitor) {
			onExhibitorClicked(holder);
		} else
			super.onItemClick(parent, view, position, id);
	}

	/**
	 * The adapter starts with no cursor; rows come from the loader set up in onCreateView.
	 */
	@Override
	protected CursorAdapter getListAdapter() {
		// Return an adapter for the list
		return new ExhibitorJsonCursorAdapter(getActivity(), null, 0);
	}

	@Override
	protected int getEdgeScrollThreshold() {
		return -1;
	}
	@Override
	protected FeedBlockDataEx createModelFromJson(ModelType modelType,FeedManager.FeedGroupType feedType,  String description) throws JsonSyntaxException
    {	        
	      // Parses the whole description as FeedBlockDataEx whatever the model or feed type; bad
	      // JSON throws JsonSyntaxException to the caller.
	      return new Gson().fromJson(description,FeedBlockDataEx.class);
	}	

	// Used to store info about exhibitors in addition to typical item info 
	protected class ExhibitorViewHolder extends ViewHolder {
		/**
		 * In type 1 the subtitle is the location alone. Otherwise category and location are joined
		 * by a newline only when both are set, e.g. "Food" and "Hall B" give "Food\nHall B", and
		 * location alone gives "Hall B". The exhibitor is stored even when model is null.
		 */
		public void setExhibitor(FeedBlockDataEx exhibitor){
			// Set the sub-title of the exhibitor
			if (model != null) {
				if (mConfig != null && mConfig.getType() == 1)
					model.subtitle = exhibitor.getLocation();
				else 
					model.subtitle = String.format("%s%s%s", 
							TextUtils.isEmpty(exhibitor.getCategory())?"":exhibitor.getCategory(),
									!TextUtils.isEmpty(exhibitor.getCategory()) && 
									!TextUtils.isEmpty(exhibitor.getLocation())?"\n":"", TextUtils.isEmpty(exhibitor.getLocation())?"":exhibitor.getLocation());
			}
			mExhibitor = exhibitor;
		}

		public FeedBlockDataEx getExhibitor() { return mExhibitor;}

		protected FeedBlockDataEx mExhibitor;
	}

	protected class ExhibitorJsonCursorAdapter extends JsonCursorAdapter {

		public ExhibitorJsonCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context ctx, Cursor cursor) {
			super.bindView(view, ctx, cursor);
		}

		@Override
		protected ViewHolder getViewHolder(View view) {
			// Re-use existing holder, if available
			Object restoreHolder = view.getTag();
			// Reuses the holder kept in the view's tag so recycled rows avoid a new allocation.
			return restoreHolder == null ? new ExhibitorViewHolder() : (ExhibitorViewHolder) restoreHolder;
		}

		@Override
		protected int getLayoutForModel(ModelType modelType, Cursor cursor) {

			if (modelType == ModelType.Exhibitor)
				return R.layout.feed_exhibitor_block;

			return super.getLayoutForModel(modelType, cursor);
		}

		@Override
		protected FeedBlockDataEx instantiateModel(Cursor cursor, ViewHolder holder, String description) {
			FeedBlockDataEx temp;
			try {
				// Any failure, including a failed cast, is logged and yields null instead of
				// breaking the bind.
				temp = (FeedBlockDataEx) super.instantiateModel(cursor, holder, description);
				ExhibitorViewHolder vh = (ExhibitorViewHolder) holder;
				vh.setExhibitor(temp);
			} catch(Exception e) {
				Logger.e("Unknown Exception while de-serializing Exhibitor json.");
				Logger.logException(e);
				temp = null;
			}
			return temp;
		}

		@Override
		protected void bindImageViews(View view, ViewHolder holder) {
			// Exhibitor rows expose a single image view, mainImage.
			holder.setImageViews(new ImageView[] {(ImageView) view.findViewById(R.id.mainImage)});

		}

		@Override
		protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder holder, boolean evenBlock, int dbRowID) {
			// Exhibitor rows bind only their image; other model types use the base binding.
			if (holder != null && holder.getModelType() == ModelType.Exhibitor)
				return bindModelImage(holder);
			return super.bindModelDefinitionSpecificFields(view, holder, evenBlock, dbRowID);
		}
	}

	/**
	 * Opens the exhibitor's link in the app's browser
	 */
	private void onExhibitorClicked(ExhibitorViewHolder holder) {
		// Acts only in type 1, where the location holds a URL. It fires an implicit intent to the
		// app's own "<scheme>://browser" URI with WEBLINK and TITLE extras.
		if (mConfig != null && mConfig.getType() == 1 && holder.getExhibitor() != null) {
			String url = holder.getExhibitor().getLocation();
			if (!TextUtils.isEmpty(url)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					intent.setData(Uri.parse(String.format("%s://browser", CoreApplication.getInstance().getAppScheme())));
					intent.putExtra("WEBLINK",url);
					// getString needs an attached fragment, so the title is left out otherwise.
					if(isAdded())
						intent.putExtra("TITLE",getString(R.string.Exhibitor));
					startActivity(intent);
					TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
				}catch(Exception e)
				{
					// If the intent cannot be launched, a toast is shown only while attached, and
					// the exception is logged either way.
					if(this.isAdded())
						Toast.makeText(getActivity(), R.string.exhibitor_launch_error, Toast.LENGTH_SHORT).show();
					Logger.logException(e);
				}
			}
		}
	}		
}
