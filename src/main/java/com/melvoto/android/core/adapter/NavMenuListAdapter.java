/*
 * Adapts a list of NavMenuItem entries into drawer rows, choosing a layout per item style and
 * caching looked-up child views in a ViewHolder stored as the row's tag. Tiled rows are built
 * fresh by a separate path. A collapsible row expands into sub-item rows whose data is kept in
 * mCollapsibleItems, and whose expanded state is kept in the navigation menu helper so rebuilt
 * rows match. Icons come from, in turn, the assets manager or local resources, bytes read from the
 * database, and remote URLs. setSelectedTarget stores a target and refreshes the list so the
 * matching row is highlighted.
 */
package com.melvoto.android.core.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.helper.NavMenuItem.NavMenuItemStyle;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RemoteSponsorManager;
import com.melvoto.android.core.config.NavMenuConfigLoader;
import com.melvoto.android.core.fragment.NavigationMenuFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter used to display the navigation menu.  Supports many different views
 * 
 */
public class NavMenuListAdapter extends ArrayAdapter<NavMenuItem>
{

    /**
     * Our OnClickListener to attach any click view events associated with the nav menu items
     */
	private View.OnClickListener mClickListener;
	/**
	 * Handed to the menu helper just before a sub-item click is handled; sub-item taps do nothing
	 * until setDrawerLayout has supplied it.
	 */
	private DrawerLayout drawerLayout;
	private final NavigationMenuHelper menuHelper;
	/**
	 * Non-null only when the assets API flag is on; it also switches getItemViewType to -1 for
	 * every row.
	 */
	private AssetsManager assetsManager;
	public static final String PREF_SCHEDULE_LIST_STATUS = "pref_schedule_list_status";
	/**
	 * Read once per adapter; the highlight step near the end of buildItemView runs only when this
	 * is true.
	 */
	private boolean sideNavSelectionSupported = Config.Instance.getConfigBoolVal(ConfigValue.SideNavMenuIndicator);

	/**
	 * Chooses the highlight form: true paints the row background, false toggles the selector line.
	 */
	boolean showSelectorBg = false;
	final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

	/**
	 * Set only when the click listener is a NavigationMenuFragment; sub-item clicks record their
	 * item on it as nextLaunch.
	 */
	private NavigationMenuFragment fragment;
	/**
	 * For cell images
	 */
	private HashMap<Integer,byte[]> icons=null;
	/**
	 * Constructor
	 * @param context Context
	 * @param navItems List of navigation menu items
	 */
	public NavMenuListAdapter(Activity context, ArrayList<NavMenuItem> navItems, View.OnClickListener clickListener) {
		// Resource id 0 is passed because buildItemView inflates its own layouts and never uses
		// the ArrayAdapter default view.
		super(context, 0, navItems);
		mClickListener = clickListener;
		this.menuHelper = BaseApplication.theInstance().getNavigationMenuHelper();
		if (clickListener instanceof NavigationMenuFragment)
		{
			fragment = (NavigationMenuFragment)clickListener;
		}

		if (Config.Instance.getConfigBoolVal(ConfigValue.AssetsApiSupported)) //Assets
		{
			assetsManager = AssetsManager.getInstance();
		}
		showSelectorBg = context.getResources().getBoolean(R.bool.show_selector_bg);

		//load images if json coming from remote
		if (NavMenuConfigLoader.isRemoteJson()){
			// Runs only when the menu config came from remote JSON; otherwise icons stays null and
			// both the database and URL icon steps in buildItemView are skipped.
			Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
			ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			// The items whose images are fetched come from a freshly loaded config, not from the
			// list this adapter was given; the result is keyed by item id.
			NavMenuConfig config = NavMenuConfigLoader.loadNavMenuConfig(context);
			NavMenuItem items[] = config.getMenuItems();
			icons = ImageManager.Instance.getImagesFromDB(context,items, contentUri, resolver);
		}
	}

	/**
	 * Must be called before collapsible sub-items can react to taps.
	 */
	public void setDrawerLayout(DrawerLayout drawerLayout)
	{
		this.drawerLayout = drawerLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return buildItemView(position, convertView, parent );
	}

	@Override
	public int getItemViewType(int position)
	{
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so when assets are supported rows are not put
		// up for recycling; otherwise the style ordinal keeps each style's recycled views apart.
		return assetsManager == null ? getItem(position).getStyle().ordinal() : -1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must cover every ordinal returned by getItemViewType, so it follows the enum size.
		return NavMenuItemStyle.values().length;
	}

	/**
	 * Builds a view for a navigation menu item based on what style is requested.  We attach a click listener and tag
	 * the actual NavMenuItem to the View's tag.
	 * @param position Position of the item in the list
	 * @param convertView View to recycle, or null
	 * @param parent Parent view group
	 * @return The view for the item
	 */
	private View buildItemView(int position, View convertView, ViewGroup parent)
	{
		NavMenuItem item = getItem(position);
		NavMenuItemStyle style = item.getStyle();
		
		//Tiled items are built separately
		if (style == NavMenuItemStyle.TiledItem)
			return buildTileView(item.getTiles());

		// Relies on the context being the Activity given to the constructor.
		final LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		ViewHolder holder;
		// A recycled row already carries the holder that was stored as its tag at the end of this
		// method.
		if (convertView == null) {
			holder = new ViewHolder();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//convertView is null when there is no view to recycle
        if (convertView == null)
        {
			// The layout comes from getLayoutForStyle; views missing from that layout leave their
			// holder fields null, and later steps check for null.
			convertView = inflater.inflate(getLayoutForStyle(item.getStyle()), null);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.title);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.image);
			holder.itemSelectorLine = convertView.findViewById(R.id.item_selector_line);
            holder.navListItemParent = convertView.findViewById(R.id.nav_list_item_parent);
			// Looked up for every style, so any layout that contains the ad container gets ad
			// binding below.
			holder.adParent = (LinearLayout)convertView.findViewById(R.id.adParentLayout);

			if (style == NavMenuItemStyle.BrandingHeader)
            {
				holder.tvSubTitle = (TextView)convertView.findViewById(R.id.sub_title);
				holder.ivIcon2 = (ImageView)convertView.findViewById(R.id.image2);
			}

			else if (style == NavMenuItemStyle.SponserDfpHeader)
            {
				holder.adParent = (LinearLayout)convertView.findViewById(R.id.adParentLayout);
				holder.txtSponsor = (TextView) convertView.findViewById(R.id.txtSponsor);
            }
			else if (style == NavMenuItemStyle.CollapsableList)
			{
				holder.viewChildren = convertView.findViewById(R.id.childViews);
				// Sub-items are loaded once and then shared by the adapter; if loading yields
				// null, it is retried on the next inflation.
				if (mCollapsibleItems == null )
					loadCollapsibleSubItems(item); //Get the data

				// The expanded state lives in the menu helper, so a newly inflated row recreates
				// its children; with no sub-items only the divider is added.
				if (menuHelper.isDynamicCategoryExpanded())
					createSubItems(mCollapsibleItems == null ? 0 : mCollapsibleItems.length, inflater, (LinearLayout)holder.viewChildren);
			}
			else if (style == NavMenuItemStyle.SimpleSponsorItem)
            {
				holder.ivSponsor = (ImageView) convertView.findViewById(R.id.imageSponsor);
			}
		}

		final View rowView = convertView;
        WidgetHelper.setSafeText(holder.tvTitle, item.title);

		// Cleared first so a recycled row does not keep a previous item's ad; a new ad is bound
		// only when this item names an ad unit.
		if (holder.adParent != null){
			holder.adParent.removeAllViews();
			if (TextUtils.isEmpty(item.android_dfp_adunit) == false) { //ad unit set, bind the menu item ad
				GlobalAdManager.INSTANCE.bindMenuItemAd(holder.adParent, item.dfp_sect, item.dfp_page, item.android_dfp_adunit);
			}
		}

		if (holder.ivIcon != null)
		{
			// With assets, a Menu_Icon asset matched by title is loaded remotely, and the item's
			// local resource is used while loading, on failure or for an empty URL.
			if (assetsManager != null)
			{
				//Menu icons are stored under the Menu_Icon asset type
				String imgPath = assetsManager.getAssetImagePathByType("Menu_Icon", item.title);
				if (imgPath != null){
					String imageURL = null;
					try
					{
						// If this throws, imageURL stays null and the loader shows the empty-URL
						// fallback, which is the local resource.
						imageURL = ImageManager.Instance.getDensitySpecUrl(imgPath);

					}
					catch(IOException e)
					{
						e.printStackTrace();

					}
					int localResId = WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(localResId)
							.showImageOnFail(localResId)
							.showImageForEmptyUri(localResId)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.build();
					ImageLoader.getInstance().displayImage(imageURL, holder.ivIcon, options);
				}
				else {
					holder.ivIcon.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId));
				}
			}
			else
			{
				holder.ivIcon.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId));
			}

			//load from db
			try{
				// Database bytes go into the background, not the image source, so anything set as
				// the source above draws on top; the else branch clears a background left by a
				// recycled row.
				if (icons != null && icons.containsKey(item.id)) {
					byte[] ic = icons.get(item.id);

					Bitmap obitmap = BitmapFactory.decodeByteArray(ic,0 , ic.length);
					BitmapDrawable icon = new BitmapDrawable(getContext().getResources(), obitmap);
					holder.ivIcon.setBackgroundDrawable(icon);
				} else {
					holder.ivIcon.setBackgroundDrawable(null);
				}
			}catch (Exception e){
				// Any failure while decoding or applying the stored bytes is logged and the row
				// keeps whatever icon was already set.
				Logger.e("Unable to load image from db. error = " + e.getMessage());
			}

			//load from url cache
			if (icons != null && !TextUtils.isEmpty(item.iconURL) && !icons.containsKey(item.id)){
				int localResId = WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(localResId)
						.showImageOnFail(localResId)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				ImageLoader.getInstance().displayImage(item.iconURL, holder.ivIcon, options);
			}
		}

        
    	// Footers get no click handling at all, and the style-specific bindings below are skipped
    	// for them.
    	if (item.isFooter())
    	{
            convertView.setClickable(false);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
    	}
    	else
    	{
    		// The second branding image is tagged with the item and given the shared listener,
    		// which reads the tapped item from the view's tag.
    		if (style == NavMenuItemStyle.BrandingHeader)
    		{
                WidgetHelper.setSafeText(holder.tvSubTitle, item.subtitle);

                if (holder.ivIcon2 != null)
                {
                    holder.ivIcon2.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId2));
                    holder.ivIcon2.setTag(item);
                    convertView.setClickable(true);
                    holder.ivIcon2.setClickable(true);
                    holder.ivIcon2.setOnClickListener(mClickListener);
                }
    		}
			else if (item.iscollapsableItem())
			{
				// Expansion is wired only when there are sub-items; the analytics event here is
				// sent each time the row is bound.
				if (mCollapsibleItems != null && mCollapsibleItems.length != 0)
				{
					AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Side Menu Tapped", item.title, null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null,null);
					//Dynamic Categories follows this logic for now
					final ViewGroup rootView = (ViewGroup) holder.viewChildren;

					final ImageView indicatorImage = (ImageView)convertView.findViewById(R.id.collapsableIndicatorImage);

					// Children created at inflation are only shells; they get titles and click
					// handlers here.
					if (menuHelper.isDynamicCategoryExpanded())
					{
						if (indicatorImage != null)
						{
							indicatorImage.setSelected(true);
						}

						bindCollapsibleItems(rootView);
					}

					// The indicator's selected state records whether the row is open: collapsing
					// removes every child including the divider, and expanding recreates the
					// divider plus one row per sub-item before binding them. The new state is
					// saved in the menu helper so rebuilt rows agree.
					rowView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) {
							final boolean willExpand = true;
							boolean expanded = indicatorImage.isSelected();
							if (expanded) //time to collapse
							{
								rootView.removeAllViews();

							}
							else
							{
								createSubItems(mCollapsibleItems.length, inflater, (LinearLayout)rootView);
								bindCollapsibleItems(rootView);
							}

							indicatorImage.setSelected(!expanded);
							menuHelper.setDynamicCategoryExpanded(expanded ? false : willExpand);
						}
					});
				}

			}
			else if (style == NavMenuItemStyle.SponserDfpHeader)
            {
				// Binds an ad into the container and a sponsor label into txtSponsor, both found
				// in the header layout.
				GlobalAdManager.INSTANCE.bindAd(8, getContext(), holder.adParent, null, null, null);
				RemoteSponsorManager.INS.bindSponsorLabel(2, R.id.adParentLayout, R.id.txtSponsor, holder.adParent, holder.txtSponsor);
            }
			else if (style == NavMenuItemStyle.SimpleSponsorItem)
            {
				if (holder.ivSponsor != null) {
					holder.ivSponsor.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), item.sponsorLogoId));
				}
			}
    	}
    	
    	if (holder.itemSelectorLine != null && holder.navListItemParent != null  && sideNavSelectionSupported)
    	{
			if (showSelectorBg){
				holder.navListItemParent.setBackgroundResource((selectedTarget != null && selectedTarget.equalsIgnoreCase(item.target)) ? R.color.selected_side_nav_item_color : android.R.color.transparent);
			}
			else {
				holder.itemSelectorLine.setVisibility((selectedTarget != null && selectedTarget.equalsIgnoreCase(item.target)) ? View.VISIBLE : View.GONE);
			}
    	}
		// Keeping the item on the holder lets code that has the row view read which item it shows.
		holder.item = item;
        convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Always inflates a new row and ignores recycling; only the first two tiles are shown, so with
	 * three tiles the third is dropped.
	 */
	private View buildTileView(NavMenuItem[] tiles)
	{
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		View convertView = inflater.inflate(R.layout.nav_menu_tiled_item, null);
		final View leftContent = convertView.findViewById(R.id.llContent);
		final View rightContent = convertView.findViewById(R.id.llContent2);

		// With no tiles the row stays in the list but both halves are hidden.
		if (tiles == null || tiles.length == 0)
		{
			leftContent.setVisibility(View.GONE);
			rightContent.setVisibility(View.GONE);
			return convertView;
		}

		//Setup left item
	    WidgetHelper.setSafeText((TextView)convertView.findViewById(R.id.title), tiles[0].title);

	    // The tile item is the tag, so the shared click listener can tell which tile was tapped.
	    leftContent.setTag(tiles[0]);
	    leftContent.setClickable(true);
	    leftContent.setOnClickListener(mClickListener);

	    ImageView iv = (ImageView)convertView.findViewById(R.id.image);
	    if (iv != null)
	    {
	        iv.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), tiles[0].imageResId));
	    }

	    // Right side
	    if (tiles.length == 1)
	    {
	    	// A single tile leaves the right half hidden and unwired.
	    	rightContent.setVisibility(View.GONE);
	    }
	    else
	    {
	    	rightContent.setTag(tiles[1]);
	    	rightContent.setClickable(true);
	    	rightContent.setOnClickListener(mClickListener);

	        WidgetHelper.setSafeText((TextView)convertView.findViewById(R.id.title2), tiles[1].title);

	        ImageView iv2 = (ImageView)convertView.findViewById(R.id.image2);
	        if (iv2 != null)
	        {
	        	iv2.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), tiles[1].imageResId));
	        }
	    }

		return convertView;
	}
	/**
	 * Produces a fixed layout: child 0 is a divider, and children 1..n are sub-item rows, each
	 * tagged with a SubViewHolder. The first row hides its own divider because the top divider
	 * already separates it. bindCollapsibleItems depends on this order.
	 */
	private void createSubItems(int numCollapsibleItems, LayoutInflater inflater, LinearLayout rootView)
	{
		rootView.removeAllViews();
		rootView.addView(inflater.inflate(R.layout.nav_menu_simple_item_divider, null)); //divider above the sub items
		for (int i = 0; i < numCollapsibleItems; i++)
		{
			View convertView = inflater.inflate(R.layout.nav_menu_collapsable_list_item, null);
			SubViewHolder holder = new SubViewHolder();
			convertView.setTag(holder);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.title);
			if (i == 0)
			{
				View dividerView = convertView.findViewById(R.id.dividerView);
				dividerView.setVisibility(View.GONE);
			}
			rootView.addView(convertView);
		}
	}
	
	private void bindCollapsibleItems(ViewGroup rootView)
	{
		if (mCollapsibleItems == null)
			return;
		// Starts at 1 to skip the divider, so child index maps to mCollapsibleItems[index - 1];
		// with three items, child 2 binds item 1. Surplus children and null entries are skipped.
		for (int index = 1; index < rootView.getChildCount(); index++)
		{
			View curListItem = rootView.getChildAt(index);
			SubViewHolder holder = curListItem == null ? null : (SubViewHolder)curListItem.getTag();
			if (holder != null)
			{
				if (mCollapsibleItems.length <= (index - 1))
					continue;
				if (mCollapsibleItems[index - 1] == null)
					continue;
				final NavMenuItem item = mCollapsibleItems[index - 1];
				WidgetHelper.setSafeText(holder.tvTitle, item.title);
                curListItem.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Taps act only once a drawer layout is set; nextLaunch is recorded on the
						// fragment before the helper handles the click.
						if (drawerLayout != null)
						{
							if (fragment!=null)
							{
								fragment.nextLaunch = item;
								AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Side Menu Schedule Tapped", item.title, null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null,null);
							}
							if (menuHelper != null)
							{
								menuHelper.setDrawerLayout(drawerLayout);
								menuHelper.handleItemClick(getContext(), item);
							}
						}
					}});

			}
		}

	}
	/**
	 * Shared by every collapsible row this adapter builds; filled by loadCollapsibleSubItems.
	 */
	private NavMenuItem[] mCollapsibleItems;
	/**
	 * The parent's own tiles take priority; otherwise, when favourite sports are supported, items
	 * are built from the helper's dynamic titles. In every other case the result is null.
	 */
	private void loadCollapsibleSubItems(NavMenuItem parentItem)
	{
		mCollapsibleItems = null;
		if (parentItem.getTiles() != null && parentItem.getTiles().length > 0)
			mCollapsibleItems = parentItem.getTiles();
		else if (BaseApplication.theInstance().isFavouriteSportSupported())
		{
			this.mCollapsibleItems	 = getMenuItemsFromCategories();
		}
	}
	
	/**
	 * Returns null when there is no helper or no titles, so the loop and the helper call inside it
	 * run only with a non-null helper.
	 */
	private NavMenuItem[] getMenuItemsFromCategories()
	{

		List<String> displayTitles = menuHelper == null ? null : menuHelper.getDynamicDisplayTitles();
		NavMenuItem items[] = null;
		if (displayTitles != null && displayTitles.size() > 0 )
		{

			items = new NavMenuItem[displayTitles.size()];

			for (int i = 0; i < displayTitles.size(); i++)
			{
				items[i] = new NavMenuItem();
				items[i].title = displayTitles.get(i);
				items[i].target = Config.Instance.getConfigStrVal(ConfigValue.AppScheme);
				items[i].target += getContext().getString(R.string.nav_menu_collapsable_target_base);
				items[i].target += TextUtils.isEmpty(displayTitles.get(i)) ? "" : displayTitles.get(i);

				items[i].target = String.format("%s://%s/%s/%s", 
						Config.Instance.getConfigStrVal(ConfigValue.AppScheme),//scheme
						getContext().getString(R.string.nav_menu_collapsable_target_base), //path
						TextUtils.isEmpty(displayTitles.get(i)) ? "" : displayTitles.get(i), //guid
						menuHelper.getTitleFromTarget(Config.Instance.getConfigStrVal(ConfigValue.AppScheme) + "://" + getContext().getString(R.string.nav_menu_collapsable_target_base).split("/")[0]) 
						
						//fragment; the base target is split because this URI is nested inside the second half
				        );
			}
		}

		return items;

	}

	/**
	 * Unlisted styles fall back to the simple header layout; TiledItem rows never reach here from
	 * buildItemView.
	 */
	private int getLayoutForStyle(NavMenuItemStyle style)
	{
		switch(style)
		{
		case SimpleItem:
			return R.layout.nav_menu_simple_item;
		case SimpleFooter:
			return R.layout.nav_menu_simple_footer;
		case ImageButton:
			return R.layout.nav_menu_button_item;
		case HighlightedHeader:
			return R.layout.nav_menu_uber_header_item;
		case SimpleHeaderDivider:
			return R.layout.nav_menu_simple_header_divider;
		case SimpleHeader:
			return R.layout.nav_menu_simple_header_item;
		case LargeHeader:
			return R.layout.nav_menu_large_header_item;
		case SponserDfpHeader:
			return R.layout.nav_menu_dfp_sponser_header;
		case BrandingHeader:
			return R.layout.nav_menu_branding_header;
		case TiledItem:
			return R.layout.nav_menu_tiled_item;
		case SimpleItemDivider:
			return R.layout.nav_menu_simple_item_divider;
		case CollapsableList:
			return R.layout.nav_menu_collapsable_list;
		case SimpleSponsorItem:
			return R.layout.nav_menu_simple_header_sponsor_item;
		default:
			return R.layout.nav_menu_simple_header_item;
		}
	}



	/**
	 * Null until a target found in the side menu is set, and while null no row is highlighted.
	 */
	private String selectedTarget;
	/**
	 * Sets the target of the NavMenuItem currently in focus. Used
	 * to highlight the nav menu item that is associated with the current view.
	 * @param target Target of the selected item
	 */
	public void setSelectedTarget(String target)
	{
		// Targets not found in the side menu are ignored, so the previous highlight stays; a
		// refresh is requested only on a change of selection.
		if(NavMenuConfigLoader.isTargetFoundInSideMenu(target,getContext())){
			this.selectedTarget = target;
			notifyDataSetChanged();
		}
	}

	/**
	 * Holder pattern, used to keep track of the different views for each NavMenuItem.
	 */
	public static class ViewHolder {
		/**
		 * Only the fields present in a row's layout and style are filled; the rest stay null,
		 * which the null checks in buildItemView rely on.
		 */
		public NavMenuItem item;
	    TextView tvTitle;
		TextView tvSubTitle;
		TextView txtSponsor;
	    ImageView ivIcon;
	    ImageView ivIcon2;
	    ImageView ivSponsor;
		LinearLayout adParent;
		View itemSelectorLine;
		View viewChildren;
        View navListItemParent;
	}
	
	/**
	 * Tag of each sub-item row; bindCollapsibleItems skips children without it, such as the
	 * divider.
	 */
	private class SubViewHolder
	{
		TextView tvTitle;
	}

}
