/*
 * Binds a list of SwitchItem entries to rows: items of type 1 get a title and a switch, and any
 * other type gets a header-style row, unless a custom layout replaces both. Each switch stores its
 * position and item as view tags. The constructor chooses the listener: either the checked-change
 * or the click listener is attached, and the other is null. A posted task then widens the switch's
 * touch area through a TouchDelegateComposite, sized from the host BaseActivity's minimum
 * clickable size.
 */
package com.symenix.android.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symenix.android.base.R;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.TouchDelegateComposite;

import java.util.List;

public class SwitchListAdapter extends BaseAdapter {

	private final Activity context;
	private final List<SwitchItem> list;
	private final CompoundButton.OnCheckedChangeListener checkedListener;
	private final View.OnClickListener clickListener;
	/**
	 * A value of -1 means no custom layout, so the layout follows the item type.
	 */
	private int customLayout = -1;

	public SwitchListAdapter(Activity context, List<SwitchItem> list,
			CompoundButton.OnCheckedChangeListener checkedListener) {
		this.context = context;
		this.list = list;
		this.checkedListener = checkedListener;
		this.clickListener = null;
	}

	public SwitchListAdapter(Activity context, List<SwitchItem> list,
			View.OnClickListener clickListener) {
		this.context = context;
		this.list = list;
		this.checkedListener = null;
		this.clickListener = clickListener;
	}

	private class ViewHolder {
		protected TextView text = null;
		protected CompoundButton sw = null;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SwitchItem item = list.get(position);
		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			// Type 1 is a row with a switch, anything else is a group header
			if(customLayout == -1)
				view = inflator.inflate(item.type == 1 ? R.layout.switch_text_list_item : R.layout.group_header, null);
			else
				view = inflator.inflate(customLayout, null);
			
			viewHolder.text = (TextView) view.findViewById(R.id.txtTitle);
			// Header rows leave sw null, so the switch block below is skipped for them.
			if(item.type == 1)
				viewHolder.sw = (CompoundButton) view.findViewById(R.id.swSetting);
			view.setTag(viewHolder);
		}

		viewHolder.text.setText(item.text);

		if (viewHolder.sw != null) {
			// Detach listeners so restoring the state doesn't fire callbacks
			viewHolder.sw.setOnClickListener(null);
			viewHolder.sw.setOnCheckedChangeListener(null);
			viewHolder.sw.setChecked(item.state == 1);
			// These tags let a listener shared by every row find the position and item behind the
			// button it receives.
			viewHolder.sw.setTag(R.id.SWITCH_ITEM_POS, Integer.valueOf(position));
			viewHolder.sw.setTag(R.id.SWITCH_ITEM_DATA, item);
			// A state of -1 disables the switch
			viewHolder.sw
					.setEnabled(item.state != -1);

			viewHolder.sw.setOnClickListener(clickListener);
			viewHolder.sw.setOnCheckedChangeListener(checkedListener);
			
			final View swParent = (View) viewHolder.sw.getParent();
			final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
			int iconMinSizeRequired = 0;
			if(context != null && context instanceof BaseActivity) {
				// Hosts that are not a BaseActivity keep a minimum size of 0.
				iconMinSizeRequired = ((BaseActivity)context).getClickablesMinSizeRequired();
			}
			
			final int finalIconMinSizeRequired = iconMinSizeRequired;
			final ViewHolder holder = viewHolder;
			if(context != null) {
				// Posting defers the delegate setup until after the current pass, once the switch
				// has been laid out.
				parent.post(new Runnable() {
					
					@Override
					public void run() {
						delegatesParent.newDelegate(holder.sw, finalIconMinSizeRequired);
						swParent.setTouchDelegate(delegatesParent);
					}
				});
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public int getItemViewType(int pos) {
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	/**
	 * Call this before rows are inflated, because recycled views keep the layout they were built
	 * with.
	 */
	public void setCustomLayout(int resId) {
		customLayout = resId;
	}
}
