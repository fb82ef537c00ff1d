package com.melvoto.android.core.fragment;

import com.symenix.android.base.fragment.BaseFragment;

/**
 * Base of the fragments that show stats data of type T loaded from the server.
 */
public abstract class StatsBaseFragment<T> extends BaseFragment {

    /**
     * The loaders of the app's lists; each value is a distinct loader id.
     */
    public enum LoaderID {
        NewsFeed(1), SocialFeed(2), MultimediaFeed(3), Featured(4), Section(5), ListenLive(6),
        ScoreBoard(7), SelectedSports(8), Images(9), UserFeed(10), ScheduleOlemiss(11), Standings(12),
        CollegePlayer(13), Event(14), EventScheduleFeed(15), Chef(16), ChefFeed(17), Recipe(18),
        RecipeFeed(19), Restaurant(20), RestaurantFeed(21), Exhibitor(22), ExhibitorFeed(23),
        Designer(24), DesignerEvent(25);

        private final int mValue;

        LoaderID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
