package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;

/**
 * The roster of the selected sport: the athletes of the talent feed asked for the sport's code.
 * A row opens that athlete's detail.
 */
public class TeamInfoRosterFragment extends OlemissFeedFragment {

    public TeamInfoRosterFragment() {
        setFeedName("talent");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long idFromClick) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && holder.getModel() != null) {
            Intent i = new Intent(getActivity(), AtheleteDetailActivity.class);
            i.putExtra("data2", holder.getModel().getId());
            startActivity(i);
        }
    }
}
