/*
 * Backs a photo grid with an array of ImageInfo. Each cell inflates the gallery photo layout once
 * and caches its image view in a ViewHolder stored as the row's tag. On every bind it asks
 * ImageManager for a density-specific URL and loads that URL into the view, falling back to a URL
 * built from the image path.
 */
package com.symenix.android.events.adapter.fashion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symenix.android.base.customviews.ScaleTopImageView;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.events.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.sal.feed.fashion.Designer;

import java.io.IOException;

public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and indexed directly by position; getCount reports its length.
	 */
	private ImageInfo[] data;
	private LayoutInflater infalter;
	private Designer designer;

	public PhotoGridAdapter(Context context, ImageInfo[] photos) {
		this.context = context;
		this.data = photos;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the array is unchanged.
		return position;
	}

	public int getCount() {
		return data.length;
	}

	public ImageInfo getItem(int position) {
		return data[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A null convertView means no recycled row is available; otherwise the holder in the
		// recycled row's tag is reused, which avoids repeating findViewById.
		if (row == null) {
			infalter = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = infalter.inflate(R.layout.gallery_photo, null);
			holder = new ViewHolder();
			holder.netImageView = (ScaleTopImageView) row
					.findViewById(R.id.ivGalleryPhoto);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		ImageInfo item = data[position];
		// If the layout lacks the photo view, the row is returned without any image being loaded.
		if (holder.netImageView != null) {
			String imagePath = item.getPath();
			
			// fallback URL used when no density specific URL can be resolved
			String defaultImgUrl = "https://images.example/images-dev/"
					+ imagePath;
			
			String imgUrl = defaultImgUrl;
			// If the density lookup throws IOException, imgUrl keeps the default built above.
			try {
				imgUrl = ImageManager.Instance.getDensitySpecUrl(imagePath);
			} catch (IOException e) {
				
			}
			
			// The same drawable is passed for both placeholder arguments.
			ImageManager.Instance.setNetworkViewImage(imgUrl,
					holder.netImageView, R.drawable.ic_default_recipe,
					R.drawable.ic_default_recipe);
		}

		return row;
	}

	static class ViewHolder {
		ScaleTopImageView netImageView;
	}

}
