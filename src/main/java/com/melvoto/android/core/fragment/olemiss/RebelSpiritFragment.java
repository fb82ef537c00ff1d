package com.melvoto.android.core.fragment.olemiss;

/**
 * The TEAM page of the selected sport: the team's stories, from the news feed of the sport.
 */
public class RebelSpiritFragment extends OlemissFeedFragment {
}
