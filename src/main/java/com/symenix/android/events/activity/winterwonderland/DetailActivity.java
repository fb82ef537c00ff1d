package com.symenix.android.events.activity.winterwonderland;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.cuisine.ExhibitorFragment;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;

/**
 * Detail of the Winter Wonderland schedule (schedule list type 2), whose event and restaurant rows
 * are business blocks. The list passes the ids of its rows ("data"), the tapped position ("data2")
 * and the group types of its category ("data3"); each page shows one block in an
 * ExhibitorFragment.
 */
public class DetailActivity extends SliderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mObjectIDArr == null || mObjectIDArr.length == 0 || mObjectIDArr[mSelectedIndex] == 0) {
            Toast.makeText(this, R.string.event_load_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes to the event feed list of this app's scheme.
            try {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    upIntent = new Intent(Intent.ACTION_VIEW);
                }
                upIntent.setData(Uri.parse(String.format("%s://eventfeedlist", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
                NavUtils.navigateUpTo(this, upIntent);
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected StatsBaseFragment.LoaderID getFragmentLoaderID() {
        return StatsBaseFragment.LoaderID.DesignerEvent;
    }

    @Override
    protected Fragment getNewFragment() {
        return new ExhibitorFragment();
    }

    @Override
    protected Class getClassName(Cursor data) {
        return BusinessFeedBlock.class;
    }

    @Override
    protected AdDestination getAdDestination() {
        return AdDestination.DesignFeed;
    }

    @Override
    protected AdPosition getAdPosition() {
        return AdPosition.Bottom;
    }

    @Override
    protected boolean hasNavMenu() {
        return false;
    }

    @Override
    protected boolean hasNavUpButton() {
        return true;
    }
}
