/*
 * Shows the news feed on top of DoverNewsFeedFragment, recording a "News Feed" screen view when
 * analytics is supported and turning off featured pager padding. Rows use a private cursor adapter
 * that draws each row as a large content block with a subtitle and a bound image. Each row shows
 * only its header timestamp, hiding the footer one, and builds that text from the row model's
 * start date.
 */
package com.melvoto.android.core.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;

public class NewsFeedFragment extends DoverNewsFeedFragment {

    public NewsFeedFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen view is tracked only when flag 1010 is on, and it is sent once the
        // fragment's activity is created.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("News Feed"
                    , getActivity());
        }
    }

    @Override
    protected void setFeaturedPagerPadding() {
        // no op
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // A new adapter is made on each call, created with a null cursor and no flags.
        return new TeamAppJsonCursorAdapter(getActivity(), null, 0);
    }

    private class TeamAppJsonCursorAdapter extends ListGridFragmentFragment.TeamInfoJsonCursorAdapter {
        public TeamAppJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        protected boolean isLargeContentBlock(Cursor cursor) {
            // Every row is drawn as a large block whatever the cursor holds.
            return true;
        }

        @Override
        protected boolean isSubtitleNeedsToBeShown(final ListGridFragmentFragment.ViewHolder viewHolder) {
            return true;
        }

        @Override
        protected boolean isImageViewBindingNotRequired(final ListGridFragmentFragment.ViewHolder viewHolder) {
            // Returning false means images are always bound.
            return false;
        }

        @Override
        protected void setHeaderTimeStampVisiblity(final ListGridFragmentFragment.ViewHolder viewHolder) {
            // Together with setFooterTimeStampVisiblity, exactly one timestamp is visible per row,
            // the header one.
            viewHolder.tvTimestamp.setVisibility(View.VISIBLE);
        }

        @Override
        protected void setFooterTimeStampVisiblity(final ListGridFragmentFragment.ViewHolder viewHolder) {
            viewHolder.tvLargeBlockFooterTimestamp.setVisibility(View.GONE);
        }


        @Override
        protected String getRequiredTimeStamp(final ListGridFragmentFragment.ViewHolder viewHolder) {

            // Formats the model's startDate with DateTimeHelper, so viewHolder.model must be set
            // before this is called.
            String ret = DateTimeHelper.getFeedDateTimeString2((viewHolder.model).startDate);
            return ret;
        }
    }
}
