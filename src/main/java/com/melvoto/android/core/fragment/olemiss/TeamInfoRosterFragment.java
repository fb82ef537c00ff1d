package com.melvoto.android.core.fragment.olemiss;

/**
 * The roster of the selected sport: the athletes of the talent feed asked for the sport's code.
 */
public class TeamInfoRosterFragment extends OlemissFeedFragment {

    public TeamInfoRosterFragment() {
        setFeedName("talent");
    }
}
