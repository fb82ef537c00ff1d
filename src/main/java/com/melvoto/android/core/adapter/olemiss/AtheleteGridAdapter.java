/*
 * Feeds a grid with one image cell for each entry of the array it is given, without copying it.
 * Each cell reuses the recycled view when one is passed in, asks ImageManager for a
 * density-specific thumbnail URL for the image's path, and hands that URL to the network image
 * view. When the URL cannot be built, only a warning is logged and the view gets a null URL.
 */
package com.melvoto.android.core.adapter.olemiss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;

import java.net.MalformedURLException;

/**
 * Grid of an athlete's gallery images (AtheleteGalleryFragment): one thumbnail a cell, in the
 * screen's density. The images array must not be null.
 */
public class AtheleteGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final ImageInfo[] mImages;

    public AtheleteGridAdapter(Context context, ImageInfo[] images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the array, so it must stay unchanged while the grid
        // shows it.
        return mImages.length;
    }

    @Override
    public ImageInfo getItem(int position) {
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, as the cells have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled cell is reused as is; only its image is set again.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.gallery_photo, parent, false);
        }
        NetworkImageView image = (NetworkImageView) row.findViewById(R.id.ivGalleryPhoto);

        // An image whose URL cannot be built shows the placeholder.
        String url = null;
        try {
            url = ImageManager.Instance.getDensitySpecThumbUrl(mImages[position].getPath());
        } catch (MalformedURLException e) {
            Logger.w("No gallery image URL for " + mImages[position].getPath());
        }
        // The same player drawable is used both while loading and on failure.
        ImageManager.Instance.setNetworkViewImage(url, image, R.drawable.player_default, R.drawable.player_default);
        return row;
    }
}
