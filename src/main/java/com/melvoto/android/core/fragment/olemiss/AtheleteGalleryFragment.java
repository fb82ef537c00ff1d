/*
 * Shows the gallery images of the profile held by the hosting AtheleteDetailActivity as a grid,
 * and opens a full-screen pager at the tapped image. The grid gets its click listener and adapter
 * only when the profile has a non-empty gallery; otherwise the inflated layout is left without an
 * adapter. Each tap serializes the whole profile to JSON with Gson, so the next activity can
 * rebuild it from the intent.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.symenix.android.base.fragment.BaseFragment;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.adapter.olemiss.AtheleteGridAdapter;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class AtheleteGalleryFragment extends BaseFragment{

    private GridViewWithHeaderAndFooter gvGallery;
    private AtheleteGridAdapter photoGridAdapter;
    private TalentPojo profileData;


    public AtheleteGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_athelete_gallery, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData(getView());
    }

    private void bindData(final View v) {
        // The cast requires the host activity to be AtheleteDetailActivity; any other host throws
        // ClassCastException.
        profileData = ((AtheleteDetailActivity)getActivity()).getProfileData();
        if(profileData != null && profileData.getGallery() != null && profileData.getGallery().length > 0) {
            gvGallery = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gvPhotos);
            gvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                        long l) {
                    // The grid position is passed as is, so the pager opens at the same 0-based
                    // index in the gallery array.
                    startViewPagerWithImages(i);
                }
            });
            gvGallery.setExpanded(true);
            photoGridAdapter = new AtheleteGridAdapter(getActivity(), profileData.getGallery());
            gvGallery.setAdapter(photoGridAdapter);
        }
    }

    public void startViewPagerWithImages(int position) {
        Intent i = new Intent(getActivity(), FeedGalleryDoverActivity.class);
        // The receiving activity must read these exact keys: "Position" for the tapped index and
        // "parceldata" for the profile as Gson JSON.
        i.putExtra("Position", position);
        i.putExtra("parceldata", new Gson().toJson(profileData, TalentPojo.class));
        startActivity(i);
    }

}
