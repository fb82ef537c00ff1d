/*
 * Shows a cuisine landing screen with up to three tappable content areas, each opening a deep link
 * taken by position from a string array resource. An area gets a click listener only if it is
 * visible in the inflated layout. A fourth area is given a minimum height equal to the tab height
 * passed to the constructor. A tap builds a VIEW intent from the stored URI and starts it with a
 * right-to-left slide.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.events.R;

public class CuisineFragment  extends Fragment {
    /**
     * Loaded in onCreate; entries 0, 1 and 2 back the three areas, so the array needs at least
     * three items.
     */
    private String[] mLaunchIntentArr;

    /**
     * Zero when the no-argument constructor is used, which is also the one Android calls when it
     * recreates the fragment.
     */
    private int mTabHeight;

    public CuisineFragment(){}

    public CuisineFragment(int tabHeight)
    {
        mTabHeight = tabHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mLaunchIntentArr = getResources().getStringArray(R.array.cuisine_fragment_launch_intents);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cuisine, container, false);

        View v = view.findViewById(R.id.rlContent1);
        // Hidden areas get no listener, so they never reach launchIntent.
        if(v.getVisibility() == View.VISIBLE) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onContent1Clicked();
                }
            });
        }

        v = view.findViewById(R.id.rlContent2);
        if(v.getVisibility() == View.VISIBLE) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onContent2Clicked();
                }
            });
        }

        v = view.findViewById(R.id.rlContent3);
        if(v.getVisibility() == View.VISIBLE) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onContent3Clicked();
                }
            });
        }

        v = view.findViewById(R.id.rlContent4);
        // Unlike the other three, this view is not checked for visibility and gets no click
        // listener.
        v.setMinimumHeight(mTabHeight);

        return view;
    }

    protected void onContent1Clicked()
    {
        launchIntent(mLaunchIntentArr[0]);
    }

    protected void onContent2Clicked()
    {
        launchIntent(mLaunchIntentArr[1]);
    }

    protected void onContent3Clicked()
    {
        launchIntent(mLaunchIntentArr[2]);
    }

    private void launchIntent(String uri) {

        // Skipped when the fragment is not attached, since getActivity would then be null.
        if( isAdded() ) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // "%s" passes the string through unchanged, so the array entry is parsed as the whole
            // URI.
            intent.setData(Uri.parse(String.format("%s", uri)));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(intent);

            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        }

    }

}
