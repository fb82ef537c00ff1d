/*
 * Shows the sports categories as a list in which the user can mark favourites and switch push
 * notifications on or off for each sport, then saves the choices. onActivityCreated gets the
 * categories from SportSelectionManager and gives a copy of the list to the inner adapter. Each
 * row's ViewHolder changes the selection flags on those category objects and adds or removes
 * notification tags at once through the push helper. makeUserSelectionForFavouriteSports reads the
 * adapter, so it has to be called after onActivityCreated. It stores each category's selection,
 * clears categories, syncs favourites on a background thread, then finishes the host activity with
 * RESULT_OK.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SportsFilterFragment extends BaseFragment {

    /**
     * Stays null until onActivityCreated runs, and makeUserSelectionForFavouriteSports
     * dereferences it without a check.
     */
    private SportsListAdapter adapter;

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_sports, null, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() here returns the layout inflated in onCreateView, which must contain a
        // ListView with id list.
        ListView listView = (ListView) getView().findViewById(R.id.list);
        ArrayList<Categories> sportsCategories = SportSelectionManager.Instance.getSportsWithCategories();
        adapter = new SportsListAdapter(sportsCategories, getActivity());
        listView.setAdapter(adapter);
    }

    public void makeUserSelectionForFavouriteSports() {
        if (adapter.getDataList() != null) {
            new AsyncTask<Void, Void, Void>() {

                @Override protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the main thread before doInBackground, so the progress animation is
                    // already visible while the database and network work runs.
                    showProgressAnimation(true);
                }

                @Override protected Void doInBackground(Void... params) {
                    try {
                        // update sport favorites selection in db
                        for (Categories bean : adapter.getDataList()) {
                            // Stores the isSelected flag that the row click listeners set on this
                            // same Categories object.
                            SportSelectionManager.Instance.updateSportSelectionStatusInDb(bean);
                        }

                        //clear categories from data base and sync favorite sports to server
                        SportSelectionManager.Instance.clearCategories();
                        ServiceResponse response =
                                SportSelectionManager.Instance.syncFavouriteSportsToServer();
                        Logger.d("FAVOURITE FILTER SYNCHRONIZATION RESPONSE " + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    showProgressAnimation(false);
                    // The fragment may have been detached while the task ran, and then
                    // getActivity() would be null.
                    if (isAdded()) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }.execute();
        }

    }

    /**
     * Backs the list with a copy of the category list and renders one selectable row per category;
     * the holders change the category objects directly.
     */
    private class SportsListAdapter extends BaseAdapter {
        private ArrayList<Categories> sportsCategories;
        private Context context;
        private LayoutInflater inflator;

        public SportsListAdapter(ArrayList<Categories> sportsCategories, Context con) {
            // ArrayList.clone copies only the list, so the Categories elements are the same
            // objects the manager returned, and selection changes made here are visible to it.
            this.sportsCategories = (ArrayList<Categories>) sportsCategories.clone();
            this.context = con;
            inflator = LayoutInflater.from(context);
        }

        @Override public int getCount() {
            return sportsCategories == null ? 0 : sportsCategories.size();
        }

        @Override public Categories getItem(int position) {
            return sportsCategories == null ? null : sportsCategories.get(position);
        }

        public ArrayList<Categories> getDataList() {
            return sportsCategories;
        }

        @Override public long getItemId(int position) {
            // Every row reports id 0, so row ids can't be used to tell items apart.
            return 0;
        }

        /**
         * New rows get a ViewHolder that stores itself as the view's tag; recycled rows reuse that
         * holder and are re-bound to the new position.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.row_edit_sports, null, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindViews(position);
            return convertView;
        }

        class ViewHolder {
            /**
             * Set on every bind, so the click listeners, which are created once per row view,
             * always act on the row currently shown.
             */
            int position;
            ImageView img_sports, imgNotification, imgSportsLogo;
            TextView txtSportName;

            ViewHolder(View convertView) {

                imgSportsLogo = (ImageView) convertView.findViewById(R.id.img_sports_logo);
                txtSportName = (TextView) convertView.findViewById(R.id.txt_sport_name);
                img_sports = (ImageView) convertView.findViewById(R.id.img_sports);
                imgNotification =
                        (ImageView) convertView.findViewById(R.id.img_sports_notification);

                // Keeps the notification icon in step with the sport toggle. When both are
                // selected, deselecting the sport also turns notifications off. When both are
                // clear, selecting the sport turns them on. When only one of the two is selected,
                // just the sport flag flips. onClickNotificationIcon changes nothing when the
                // sport has no tag group or no switch items.
                img_sports.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (img_sports.isSelected() && imgNotification.isSelected()) {
                            onClickNotificationIcon();
                        }
                        if (!img_sports.isSelected() && !imgNotification.isSelected()) {
                            onClickNotificationIcon();
                        }
                        img_sports.setSelected(!img_sports.isSelected());
                        sportsCategories.get(position).setIsSelected(img_sports.isSelected());
                        // Re-binds the visible rows, so the notification icon is read again from
                        // the push helper's item states.
                        notifyDataSetChanged();

                        // Fires on every toggle, whether the sport was selected or deselected.
                        recordAnalyticsEvent(getItem(position));
                    }
                });
                imgNotification.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onClickNotificationIcon();
                    }
                });

                // Set up large enough touch delegates for the notification and selection icons
                final View parent = (View) imgNotification.getParent();
                final TouchDelegateComposite delegatesParent =
                        new TouchDelegateComposite(parent);
                // Stays 0 when the host activity is not a BaseActivity; that value is passed to
                // newDelegate as is.
                int iconMinSizeRequired = 0;
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    iconMinSizeRequired =
                            ((BaseActivity) getActivity()).getClickablesMinSizeRequired();
                }

                // When the fragment is not attached, no enlarged touch areas are set up for this
                // row.
                if (isAdded()) {
                    final int finalIconMinSizeRequired = iconMinSizeRequired;
                    // Posted to the parent's queue, so the delegates are created on the UI thread
                    // after the constructor has returned, not during inflation.
                    parent.post(new Runnable() {
                        @Override public void run() {
                            delegatesParent.newDelegate(imgNotification,
                                    finalIconMinSizeRequired);
                            delegatesParent.newDelegate(img_sports,
                                    finalIconMinSizeRequired);
                            parent.setTouchDelegate(delegatesParent);
                        }
                    });
                }
                convertView.setTag(this);
            }

            /**
             * Looks up the tag group for this row's category. If there is no group or it has no
             * switch items, nothing happens, not even the icon flip. Otherwise it flips the icon,
             * collects each item's strVal and, when analytics is supported, logs one event per
             * item. Then it adds or removes the whole tag set in one call. For example, three
             * items log three events and make a single addTags call; items that share a strVal
             * count only once in the set.
             */
            private void onClickNotificationIcon() {
                final PushNotificationHelper pushNotificationHelper =
                        BaseApplication.theInstance().getPushNotificationHelper();
                NotificationTagGroup group =
                        pushNotificationHelper.getComplexNotificationTagGroupById(
                                PushNotificationHelper.NotificationType.RemoteConfig,
                                sportsCategories.get(position).getStringId());
                if (group != null) {
                    final HashSet<String> set = new HashSet<>();
                    final List<SwitchItem> itemList =
                            pushNotificationHelper.getSwitchItemsForGroup(context, group);
                    if (itemList != null && itemList.size() > 0) {

                        imgNotification.setSelected(!imgNotification.isSelected());
                        for (int i = 0; i < itemList.size(); i++) {
                            SwitchItem item = itemList.get(i);
                            set.add(item.strVal);
                            // A failed analytics call is logged and skipped, so the tag update
                            // below still runs.
                            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                try {
                                    AnalyticsManager.Instance.trackGoogleEvent(
                                            "Push Notifications",
                                            imgNotification.isSelected() ?
                                                    "Notifications On"
                                                    :
                                                    "Notifications Off", item.text, 1,
                                            group.getGroupTitle());
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }

                        if (imgNotification.isSelected()) {
                            pushNotificationHelper.addTags(context, set);
                        } else {
                            pushNotificationHelper.removeTags(context, set);
                        }
                    }
                }
            }

            public void bindViews(int position) {
                this.position = position;
                Categories data = getItem(position);
                txtSportName.setText(
                        TextUtils.isEmpty(data.getDisplayTitle()) ? "" : data.getDisplayTitle());
                img_sports.setSelected(data.isSelected());
                bindNotificationIcon(data);

                // When the string id is null the logo is not set, so a recycled row keeps the
                // image from its earlier bind.
                if (data.getStringId() != null) {
                    imgSportsLogo.setImageResource(
                            SportSelectionManager.Instance.getSportIconResourceId(
                                    data.getStringId(), getActivity()));
                }
            }

            // bind notification icon
            private void bindNotificationIcon(Categories data) {
                PushNotificationHelper pushNotificationHelper =
                        BaseApplication.theInstance().getPushNotificationHelper();
                NotificationTagGroup group =
                        pushNotificationHelper.getComplexNotificationTagGroupById(
                                PushNotificationHelper.NotificationType.RemoteConfig,
                                data.getStringId());
                if (group != null) {
                    List<SwitchItem> itemList =
                            pushNotificationHelper.getSwitchItemsForGroup(context, group);
                    if (itemList != null && itemList.size() > 0) {
                        for (int i = 0; i < itemList.size(); i++) {
                            SwitchItem item = itemList.get(i);
                            if (item.state == 1) {
                                imgNotification.setSelected(true);
                                return;
                            }
                            imgNotification.setSelected(false);
                        }
                    } else {
                        imgNotification.setSelected(false);
                    }
                } else {
                    imgNotification.setSelected(false);
                }
            }

            /**
             * Does nothing when analytics is disabled in config or when the item is null.
             * Otherwise it sends the same favourite-sport event whether the sport was selected or
             * deselected, with the category id as a string label.
             */
            private void recordAnalyticsEvent(Categories item) {
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    if (item != null) {
                        Map<AnalyticsEventProperty, String> map = new HashMap<>();
                        map.put(AnalyticsEventProperty.app,
                                AnalyticsEvent.APP_CHOOSE_FAVORITE_SPORT.toString());
                        AnalyticsManager.Instance.recordFlurryAnalytics(
                                AnalyticsEvent.mobile_apps.toString(), map);

                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding",
                                "Choose Favorite Sports", item.getDisplayTitle(), 0,
                                String.valueOf(item.getCategoryId()));
                    }
                }
            }
        }
    }

}
