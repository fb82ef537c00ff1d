package com.symenix.android.venueinfo.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.sal.VenueBlockData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one venue section in a parallax list: a header with the section's image, title and
 * description, and below it one row for each of its details that is set (location, address,
 * phone, website). A static section shows its header only.
 */
public class VenueSectionManger {

    private final VenueBlockData mSection;
    private final ParallaxListView mListView;
    private final Activity mActivity;
    private final boolean mStaticSection;
    private View mHeaderView;
    private ArrayAdapter<String[]> mAdapter;

    public VenueSectionManger(VenueBlockData section, ParallaxListView listView, Activity activity, boolean staticSection) {
        mSection = section;
        mListView = listView;
        mActivity = activity;
        mStaticSection = staticSection;
    }

    /**
     * A section is static when its link says so with the parameter static=true.
     */
    public static boolean validateStaticSection(IntentUri intentUri) {
        return intentUri != null && intentUri.launchedByUri() && "true".equalsIgnoreCase(intentUri.getParameter("static"));
    }

    /**
     * The header bindListView added, null before.
     */
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Adds the section's header to the list and shows its detail rows.
     */
    public void bindListView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mHeaderView = inflater.inflate(R.layout.venue_section_header, mListView, false);
        NetworkImageView image = (NetworkImageView) mHeaderView.findViewById(R.id.imgVenueHeader);
        String imageUrl = TextUtils.isEmpty(mSection.getDetailedImageUrl()) ? mSection.getisplayImageUrl() : mSection.getDetailedImageUrl();
        ImageManager.Instance.setNetworkViewImage(imageUrl, image, R.drawable.venue_header_default, R.drawable.venue_header_default);
        WidgetHelper.setSafeText((TextView) mHeaderView.findViewById(R.id.title), mSection.getTitle());
        WidgetHelper.setVisibleText(mHeaderView, R.id.description, mSection.getDescription());
        mListView.addHeaderView(mHeaderView, null, false);

        mAdapter = new ArrayAdapter<String[]>(mActivity, 0, getDetails()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = (convertView != null) ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.row_venue_detail, parent, false);
                String[] detail = getItem(position);
                WidgetHelper.setSafeText((TextView) row.findViewById(R.id.label), detail[0]);
                WidgetHelper.setSafeText((TextView) row.findViewById(R.id.value), detail[1]);
                return row;
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Redraws the rows, e.g. when the screen comes back.
     */
    public void notifyListData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Label and value of each detail that is set; none for a static section. */
    private List<String[]> getDetails() {
        List<String[]> details = new ArrayList<String[]>();
        if (!mStaticSection) {
            addDetail(details, R.string.venue_location, mSection.getLocation());
            addDetail(details, R.string.detail_address, mSection.getAddress());
            addDetail(details, R.string.detail_phone, mSection.getPhoneNumber());
            addDetail(details, R.string.Website, mSection.getWebsiteUrl());
        }
        return details;
    }

    private void addDetail(List<String[]> details, int labelResId, String value) {
        if (!TextUtils.isEmpty(value)) {
            details.add(new String[] { mActivity.getString(labelResId), value });
        }
    }
}
