/*
 * Loads the settings config once, then on every resume flattens its groups into one list of header
 * strings and item rows, filtered by sign-in state, and binds it to a ListView. Header rows are
 * disabled, so clicks reach onSettingsItemClick only for items. That method dispatches by kind:
 * switch items flip their stored choice and redraw, items of the logout group call signOut, learn
 * items open WebViewActivity, and the rest fire a view intent for their action data. Switch rows
 * read their state afresh through switchState each time they are drawn.
 */
package com.melvoto.android.core.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.config.activity.SettingsActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen ({scheme}://settings): the groups of R.raw.activity_settings_config, each
 * title followed by its items; items for signed-in users only show while one is. An item opens its
 * action's link, a learn item its URL in the app's browser, a switch item (action type 1: push
 * notifications, 2: proximity services) turns its choice on or off, and the logout item signs out
 * and goes to Get Started.
 */
public class SettingsActivity extends BaseActivity {

    private static final String mLogTag = "SETTINGS";
    /**
     * Values of an item's action type that mark a switch row; any other type is treated as a plain
     * link.
     */
    private static final int ACTION_PUSH_SWITCH = 1;
    private static final int ACTION_PROXIMITY_SWITCH = 2;

    /**
     * Parsed once from the raw config resource and kept for the activity's life.
     */
    private SettingsActivityConfig mConfig;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate, so the config is already set when the layout is chosen
        // just below.
        initConfig();
        super.onCreate(savedInstanceState);
        if (mConfig.isLeftNavigationEnabled()) {
            setContentViewWithNavigationMenu(R.layout.activity_settings);
        } else {
            setContentViewWithUp(R.layout.activity_settings);
        }
        setTitle(R.string.settings_title);

        mList = (ListView) findViewById(R.id.settingsList);
        // The cast is safe only because isEnabled keeps header rows, which are Strings, from being
        // clicked.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSettingsItemClick((SettingsActivityConfig.SettingsItem) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each return, as the user may have signed in or out meanwhile.
        bindItems();
    }

    private void initConfig() {
        // Lazy, so an already parsed config is never read again.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_settings_config,
                    SettingsActivityConfig.class);
        }
    }

    /**
     * Rows are the group titles (Strings) and their items, in the config's group order.
     */
    private void bindItems() {
        // Only login state 1 counts as signed in; every other value hides the signed-in-only
        // items.
        boolean signedIn = AuthManager.Instance.getLoginState() == 1;
        List<Object> rows = new ArrayList<>();
        // The order here fixes the on-screen group order; learn and logout follow after, and any
        // group missing from the config is skipped.
        SettingsActivityConfig.SettingsGroup[] groups = {mConfig.getMyProfile(), mConfig.getConnections(),
                mConfig.getCollegeSports(), mConfig.getGeo()};
        for (SettingsActivityConfig.SettingsGroup group : groups) {
            if (group != null) {
                addGroup(rows, group.getTitle(), group.getItems(), signedIn);
            }
        }
        if (mConfig.getLearn() != null) {
            addGroup(rows, mConfig.getLearn().getTitle(), mConfig.getLearn().getItems(), signedIn);
        }
        if (mConfig.getLogoutSection() != null) {
            addGroup(rows, mConfig.getLogoutSection().getTitle(), mConfig.getLogoutSection().getItems(), signedIn);
        }

        // The adapter is replaced on each bind, so the list always reflects the current sign-in
        // state.
        mList.setAdapter(new ArrayAdapter<Object>(this, R.layout.settings_row, R.id.settingsTitle, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Object row = getItem(position);
                boolean item = row instanceof SettingsActivityConfig.SettingsItem;
                TextView title = (TextView) view.findViewById(R.id.settingsTitle);
                TextView subTitle = (TextView) view.findViewById(R.id.settingsSubTitle);
                title.setText(item ? ((SettingsActivityConfig.SettingsItem) row).getTitle() : (String) row);
                // Header rows are drawn in capitals, item rows as written.
                title.setAllCaps(!item);
                subTitle.setText(item ? ((SettingsActivityConfig.SettingsItem) row).getSubTitle() : null);
                // An empty subtitle, which header rows always have, collapses so the row holds
                // just the title.
                subTitle.setVisibility(TextUtils.isEmpty(subTitle.getText()) ? View.GONE : View.VISIBLE);
                Boolean on = switchState(row);
                SwitchCompat toggle = (SwitchCompat) view.findViewById(R.id.settingsSwitch);
                // A null state means the row is no switch, so the toggle is hidden and left
                // unchecked.
                toggle.setVisibility(on == null ? View.GONE : View.VISIBLE);
                toggle.setChecked(on != null && on);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabled header rows take no clicks and draw no pressed state.
                return getItem(position) instanceof SettingsActivityConfig.SettingsItem;
            }
        });
    }

    private static void addGroup(List<Object> rows, String title, SettingsActivityConfig.SettingsItem[] items,
                                 boolean signedIn) {
        List<Object> shown = new ArrayList<>();
        if (items != null) {
            for (SettingsActivityConfig.SettingsItem item : items) {
                // Null items are dropped; signed-in-only items pass only when signed in. Signed
                // out, items [A (signed-in only), B] yield the title followed by B.
                if (item != null && (signedIn || !item.isShowIfLoggedIn())) {
                    shown.add(item);
                }
            }
        }
        // A group whose items are all hidden is left out with its title.
        if (!shown.isEmpty()) {
            if (!TextUtils.isEmpty(title)) {
                rows.add(title);
            }
            rows.addAll(shown);
        }
    }

    /**
     * @return whether a switch item's choice is on; null for a row that is no switch
     */
    private static Boolean switchState(Object row) {
        // Header strings get type 0, which matches neither switch.
        int type = row instanceof SettingsActivityConfig.SettingsItem
                ? ((SettingsActivityConfig.SettingsItem) row).getActionType() : 0;
        if (type == ACTION_PUSH_SWITCH) {
            return CoreApplication.getInstance().getPushNotificationHelper().getUserPushPreference();
        }
        return type == ACTION_PROXIMITY_SWITCH ? GeoManager.Instance.doesUserWantProximityServices() : null;
    }

    private void onSettingsItemClick(SettingsActivityConfig.SettingsItem item) {
        Boolean on = switchState(item);
        // Switch items are handled first, so a switch is never treated as a link or a logout.
        if (on != null) {
            if (item.getActionType() == ACTION_PUSH_SWITCH) {
                // The stored choice is set to the opposite of what the row showed.
                CoreApplication.getInstance().getPushNotificationHelper().setUserPushPreference(!on);
            } else {
                // As the location prompt: the choice is stored, and geo is turned on with it.
                PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", !on);
                // The choice was off and is now being turned on, so geo is started; turning it off
                // leaves it running.
                if (!on) {
                    GeoManager.Instance.enableGeo(this);
                }
                CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(!on);
            }
            // Redraws the visible rows, whose toggles then read the new state through switchState.
            mList.invalidateViews();
            return;
        }
        SettingsActivityConfig.SettingsGroup logout = mConfig.getLogoutSection();
        // Membership uses the items' equals, so any item listed in the logout group signs out
        // whatever its action data.
        if (logout != null && logout.getItems() != null && Arrays.asList(logout.getItems()).contains(item)) {
            signOut();
            return;
        }
        Intent intent;
        if (item instanceof SettingsActivityConfig.LearnItem) {
            SettingsActivityConfig.LearnItem learnItem = (SettingsActivityConfig.LearnItem) item;
            // A learn item without a URL does nothing.
            if (TextUtils.isEmpty(learnItem.getUrl())) {
                return;
            }
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WEBLINK", learnItem.getUrl());
            intent.putExtra("TITLE", learnItem.getBrowserTitle());
        } else if (!TextUtils.isEmpty(item.getActionData())) {
            // The action data is read as a link that any matching activity may open.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getActionData()));
        } else {
            return;
        }
        try {
            startActivityWithTransition(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(mLogTag, String.format("Settings item - Unable to launch activity:%s.", item.getActionData()));
        }
    }

    private void signOut() {
        // The result comes back later, so the activity may be finishing by then.
        AuthManager.Instance.logoutUser(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                // Error code 0 is success; any other code is shown with its message.
                if (errorCode == 0) {
                    // As the app's own logout: BaseActivity's receiver goes to Get Started.
                    CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_LOGOUT));
                    return;
                }
                ErrorDialog dialog = new ErrorDialog(SettingsActivity.this);
                dialog.setValues(R.string.Sign_Out, errorMsg);
                dialog.show();
                // The list is rebuilt because the sign-in state may have changed even though the
                // logout failed.
                bindItems();
            }
        });
    }
}
