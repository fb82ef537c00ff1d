/*
 * Runs an onboarding screen where the user picks favourite sports from a grid and then moves on to
 * the next screen. Sports are read from the local database on a worker thread; if none are stored,
 * they are fetched from the server, saved, merged with the user's stored favourites and shown
 * through the inner adapter. Each tap toggles a Categories item and records it in a pending list.
 * Continue sets push tags, writes the pending items to the database and syncs them to the server,
 * while Skip only syncs. The fields sportList and tempSportList are shared between UI and
 * background threads, and onActivityCreated must bind the views before any load or click.
 */
package com.melvoto.android.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GenericUserPromptActivity;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.activity.CategorySelectionConfig;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SportsSelectionFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SportsSelectionFragment.class.getName();

    /**
     * List that holds sports with categories
     **/
    protected ArrayList<Categories> sportList;
    /**
     * the {@code GridViewWithHeaderAndFooter} that presents the content
     */
    private GridViewWithHeaderAndFooter sportsList;

    /**
     * the {@code View} to present for skipping the screen
     */
    private TextView skipText;

    /**
     * the {@code View} to present for closing and showing the next screen
     */
    private Button continueButton;

    /**
     * the adapter of the sports grid
     */
    protected SportListAdapter sportListAdapter;
    /**
     * Taken from the application when the fragment is constructed; its push preference is attached
     * to every Google event sent from this screen.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

    /**
     * Read from SportSelectionManager in onActivityCreated; only updatePushOnContinue consults it,
     * to decide whether and how push tags are set.
     */
    private CategorySelectionConfig mConfig;

    /**
     * temp list for capturing changed sports
     */
    private ArrayList<Categories> tempSportList;

    /**
     * Progress indicator shown while sports load or are saved; showSportsList hides it, and the
     * server error paths hide it too.
     */
    private View mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_sports, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded before anything else because updatePushOnContinue dereferences it on Continue.
        mConfig = SportSelectionManager.Instance.getConfig();

        //Grid list to show the list of Sports.
        sportsList = (GridViewWithHeaderAndFooter)getView().findViewById(R.id.sportsList);
        skipText = (TextView)getView().findViewById(R.id.skipText);
        continueButton = (Button)getView().findViewById(R.id.continueButton);
        mProgress = getView().findViewById(R.id.pbProgressStatus);

        // Both views route to onClick, which tells them apart by view id.
        skipText.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        //Temp list to save the selected sports.
        tempSportList = new ArrayList<>();

        //Disable the continue button
        updateUiOnSportsSelection();

        //Get the sports list from DB to show it in the list.
        getSports();

        //Skip and continue touch expansion
        final View parent = (View)skipText.getParent();
        // Widens the touch areas of Skip and Continue to at least the activity's minimum clickable
        // size; that minimum stays 0 when the host is not a BaseActivity.
        final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
        int iconMinSizeRequired = 0;
        if(getActivity() != null && getActivity() instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity)getActivity();
            iconMinSizeRequired = baseActivity.getClickablesMinSizeRequired();
        }

        if(isAdded()) {
            final int finalIconMinSizeRequired = iconMinSizeRequired;
            // Deferred to the parent's message queue so the delegates are built after the views
            // are laid out; it is only scheduled while the fragment is attached.
            parent.post(new Runnable() {
                public void run() {
                    delegatesParent.newDelegate(skipText, finalIconMinSizeRequired);
                    delegatesParent.newDelegate(continueButton, finalIconMinSizeRequired);
                    parent.setTouchDelegate(delegatesParent);
                }
            });
        }
    }

    /**
     * Loads sports in two stages. A worker thread reads them from the database, and when that
     * yields null or nothing, the UI thread asks the server; the response is then saved and shown
     * through updateSportsToDb. When the database already has sports, updateSportsToDb(null) skips
     * saving and only merges the user's favourites before showing the list. Skip stays disabled
     * for the whole load.
     */
    private void getSports() {
        if(isAdded()) {
            //show the Progress bar.
            mProgress.setVisibility(View.VISIBLE);
            skipText.setEnabled(false);//Skip Text should be disabled when no sports list was shown.

            new Thread("GetSports") {
                public void run() {
                    // Runs off the UI thread; the result is assigned to the shared field before
                    // any UI work is posted.
                    sportList = SportSelectionManager.Instance.getSportsWithCategories();
                    if(sportList == null || sportList.size() == 0) {

                        // Skipped when the fragment no longer has an activity, so nothing is
                        // fetched or shown.
                        if(getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isAdded()) {
                                        // Completion callback for the server call: a non-zero
                                        // errorCode opens the blocking error dialog, whose
                                        // dismissal logs out and closes the screen; zero only
                                        // hides progress and re-enables Skip.
                                        OperationListener opListener = new OperationListener() {
                                            @Override
                                            public void onOperationComplete(int errorCode, String errorMsg) {
                                                mProgress.setVisibility(View.GONE);
                                                if(errorCode != 0) {
                                                    criticalExit(R.string.pick_favourite_sport, errorMsg);
                                                    mProgress.setVisibility(View.GONE);
                                                } else {
                                                    mProgress.setVisibility(View.GONE);
                                                    skipText.setEnabled(true);
                                                }
                                            }
                                        };

                                        // Success path: a response with categories is stored and
                                        // displayed, while a null body or null category list is
                                        // treated as fatal, like a server error.
                                        Response.Listener<CategoryData> respListener = new Response.Listener<CategoryData>() {
                                            @Override
                                            public void onResponse(CategoryData response) {
                                                if(response != null && response.getCategories() != null) {
                                                    updateSportsToDb(response.getCategories());
                                                    skipText.setEnabled(true);
                                                } else {
                                                    criticalExit(R.string.pick_favourite_sport, "No sports returned from server");
                                                    mProgress.setVisibility(View.GONE);
                                                }
                                            }
                                        };
                                        SportSelectionManager.Instance.getAllSportsFromServer(opListener, respListener);
                                        // Progress stays visible after the request is issued until
                                        // a callback or showSportsList hides it.
                                        mProgress.setVisibility(View.VISIBLE);
                                        skipText.setEnabled(false);//Skip Text should be disabled when no sports list was shown.
                                    }
                                }
                            });

                    } else {
                        if(getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sports are already stored, so null tells updateSportsToDb to
                                    // skip saving and only refresh favourites.
                                    updateSportsToDb(null);
                                }
                            });
                    }
                }
            }.start();
        }
    }

    /**
     * Saves allSports when given, then pulls the user's favourite ids from the property bag, marks
     * them in the database and re-reads sportList. Any exception in the favourites step is printed
     * and swallowed, so onPostExecute still shows whatever the database holds.
     */
    private void updateSportsToDb(final ArrayList<Categories> allSports) {
        new AsyncTask<Void, Void, Void>() {
            // Holds the count returned by updateUserFavouriteSports; it stays 0 when no favourites
            // response arrives.
            int numberOfFavSports = 0;
            @Override
            protected void onPreExecute() {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... data) {
                if(allSports != null) {
                    SportSelectionManager.Instance.saveSportsToDb(allSports);
                }

                try {
                    PropertyBagResponse favSports = SportSelectionManager.Instance.getUserFavoriteSports();
                    // A null response leaves the stored selection and sportList as they were.
                    if(favSports != null) {
                        String favIds = favSports.getValue();
                        numberOfFavSports = SportSelectionManager.Instance.updateUserFavouriteSports(favIds);
                        sportList = SportSelectionManager.Instance.getSportsWithCategories();
                    }
                    Log.d(TAG, "doInBackground(): favSports" + favSports);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                // Runs on the UI thread, so the grid is built there.
                showSportsList();
            }
        }.execute();
    }

    /**
     * Re-reads the list from the database, replaces the adapter, refreshes the Continue button and
     * hides progress. It does nothing if the fragment has been detached while the load ran.
     */
    private void showSportsList() {

        if(isAdded()) {
            sportList = SportSelectionManager.Instance.getSportsWithCategories();

            sportListAdapter = new SportListAdapter(getActivity(), sportList, isSportsSelectable());
            sportsList.setAdapter(sportListAdapter);
            updateUiOnSportsSelection();

            sportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Header and filler cells report isEnabled false, so clicks arrive only for
                    // sport cells; the null check is an extra guard.
                    Categories bean = (Categories)arg0.getItemAtPosition(position);
                    if(bean != null) {
                        handleSportCategoryClick(position,bean);
                    }
                }
            });

            mProgress.setVisibility(View.GONE);
            //enable skipping only when there is a sports list.
            if(sportList != null && sportList.size() > 0) {
                skipText.setEnabled(true);
            }
        }
    }

    /**
     * Shows a blocking error dialog titled by msgId, and an empty errMsg falls back to the generic
     * unexpected-error text. Dismissing it with any button logs the user out and finishes the host
     * activity, so the user cannot go on without a sports list.
     */
    private void criticalExit(int msgId, String errMsg) {
        if(isAdded()) {
            ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {

                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    AuthManager.Instance.logoutUserInternal();
                    getActivity().finish();
                }
            });

            String s;
            if(TextUtils.isEmpty(errMsg)) {
                s = getString(R.string.unexpected_error_msg);
            } else {
                s = errMsg;
            }

            errorDlg.setValues(msgId, s);
            errorDlg.show();
        }
    }

    /**
     * Method to open the next Activity.
     * if the Generic user prompt activity is not shown yet we should show the Generic user prompt activity once the sports selection has been completed.
     */
    private void openNextActivity() {
        // Example: push is supported but its prompt has not run yet, so the prompt screen opens
        // even if location is unsupported; the else branch runs only when neither prompt is
        // pending.
        if((Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported) && !RunOnce.NotificationsPrompt.hasRun())
                || (Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported) && !RunOnce.GeoLocationsPrompt.hasRun())) {
            // The destination passed to this screen is forwarded under the same key when present.
            Intent nextIntent = getActivity().getIntent().getParcelableExtra("nextintent");
            Intent intent = new Intent(getActivity(), GenericUserPromptActivity.class);
            if(nextIntent != null) {
                intent.putExtra("nextintent", nextIntent);
            }
            getActivity().startActivity(intent);

            getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
            // Finishing removes this screen from the back stack, so Back does not return here.
            getActivity().finish();
        } else {
            Intent nextIntent = getActivity().getIntent().getParcelableExtra("nextintent");
            String className = null;
            if(nextIntent != null && nextIntent.getComponent() != null && !TextUtils.isEmpty(nextIntent.getComponent().getClassName())) {
                className = nextIntent.getComponent().getClassName();
            }

            // Falls back to the main activity when there is no target, or when the target is this
            // sports selection screen and would reopen it. Example: a nextintent naming
            // SportsSelectionActivity leads to the main activity instead.
            startActivity((nextIntent == null || (className != null && className.equals(SportsSelectionActivity.class.getName()))) ? new Intent(getActivity(), CoreApplication.getInstance().getMainActivity()) : nextIntent);

            getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
            getActivity().finish();
        }
    }

    /**
     * method to handle the sports category click
     *
     * @param position position of the selected item
     */
    protected void handleSportCategoryClick(int position, Categories bean) {
        // Deselecting always records the remove event; selecting records its events only when
        // analytics is enabled in config.
        if(bean.isSelected()) {
            bean.setIsSelected(false);

            //Remove Favorite Sport event when the sport was unselected from the list.
            AnalyticsManager.Instance.trackGoogleEvent("My Sports", "Remove Favorite Sport", bean.getDisplayTitle(), bean.getDisplayTitle(), null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
        } else {
            if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                //Record the Analytics event for the user has added the sport to his favorite list.
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                map.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_CHOOSE_FAVORITE_SPORT.toString());
                AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), map);

                //Add Favorite Sport event when the sport was selected from the list.
                AnalyticsManager.Instance.trackGoogleEvent("My Sports", "Add Favorite Sport", bean.getDisplayTitle(), bean.getDisplayTitle(), null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            }
            bean.setIsSelected(true);
        }

        // Redraws the grid so the selection mark shows the new state.
        sportListAdapter.notifyDataSetChanged();

        //Whenever the sport list changed add the bean to temp list if its not there or update the bean if its already present.
        tempSportList.remove(bean);
        // Removing first keeps at most one entry per equal bean. Tapping the same sport twice
        // leaves one entry holding its latest state, moved to the end.
        tempSportList.add(bean);


        // Re-checked after every tap, so deselecting the last sport disables Continue again.
        updateUiOnSportsSelection();

    }

    /**
     * check for atleast one sports is selected and udpate the UI accodringly
     */
    protected void updateUiOnSportsSelection() {
        // Before the list loads, sportList is null, so the button starts disabled and dimmed to
        // 0.3 alpha.
        if(isAnySportSelected()) {
            continueButton.setAlpha(1f);
            continueButton.setEnabled(true);
        } else {
            continueButton.setAlpha(0.3f);
            continueButton.setEnabled(false);
        }
    }


    /**
     * check whether any sport is selected or not
     *
     * @return is any sport selected or not
     */
    private boolean isAnySportSelected() {
        boolean isSportSelected = false;
        if(sportList != null && sportList.size() > 0) {
            // Stops at the first selected sport; a null or empty list counts as none selected.
            for(Categories sportsBean : sportList) {
                if(sportsBean.isSelected()) {
                    isSportSelected = true;
                    break;
                }
            }
        }
        return isSportSelected;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Analytics screen view events.
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            // Both screen-view trackers use the same screen name and fire on every resume while
            // analytics is enabled.
            AnalyticsManager.Instance.trackAnalyticsScreenView("Choose Your Sports", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Choose Your Sports", getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the whole feed table when the sport selection changed.
        if(tempSportList != null && tempSportList.size() > 0) {
            // Any recorded tap triggers the clear, even one that toggled a sport back, because
            // entries are never removed from the pending list for good.
            ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), FeedManager.FeedGroupType.None, -1);
        }
        // Runs on every pause, whether or not anything changed.
        SportSelectionManager.Instance.clearCategories();
    }

    @Override
    public void onClick(View view) {
        // Skip does not write pending taps to the database; it only syncs whatever the database
        // already holds, then leaves.
        if(view.getId() == R.id.skipText) {
            //Google event when the user skipped the sports selection screen during onboarding.
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Skip", "Choose Favorite Sports", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);

            synchronizeSportsToServer();

            openNextActivity();
        } else if(view.getId() == R.id.continueButton) {
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Continue", "Choose Favorite Sports", null, null, null, null, null, AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);

            // Push tags are set before the pending taps are saved.
            updatePushOnContinue();

            // Without taps nothing is saved or synced here, but the screen still moves on.
            if(tempSportList != null && !tempSportList.isEmpty()) {
                saveTempSportOnContinueClicked();
            }

            openNextActivity();
        }
    }

    private void updatePushOnContinue() {
        // Acts only when config turns category push on and there are sports. In multi-selection
        // mode the manager sets all tags in one call; otherwise each selected category with a
        // non-empty string id is tagged one by one.
        if(mConfig.isCatSelectionPushOn() && sportList != null && sportList.size() > 0) {
            if(mConfig.isMultiSelectionSupported()) {
                SportSelectionManager.Instance.setPushNotificationTags();
            } else {
                for(Categories category : sportList) {
                    if(category != null && !TextUtils.isEmpty(category.getStringId()) && category.isSelected()) {
                        SportSelectionManager.Instance.setPushNotificationTags(category.getStringId());
                    }
                }
            }
        }
    }

    /**
     * method to sync the favorite sports to the server in the background.
     */
    protected void synchronizeSportsToServer() {
        // Fire-and-forget: the result is only logged and exceptions are printed, so the screen
        // neither waits for the sync nor reacts to it.
        new Thread("SynchronizeSportsToServer") {
            public void run() {
                try {
                    ServiceResponse response = SportSelectionManager.Instance.syncFavouriteSportsToServer();
                    Log.d(TAG, "run(): response = " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * method to save the list to the DB when the user clicks on the Continue button.
     */
    private void saveTempSportOnContinueClicked() {
        // Copies the pending taps on the UI thread, so the worker goes through a snapshot that
        // later taps cannot change.
        final ArrayList<Categories> pendingSports = tempSportList != null ? new ArrayList<>(tempSportList) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(pendingSports != null) {
                    for(Categories bean : pendingSports) {
                        // Each bean is written with its current selected flag, so a sport tapped
                        // twice is stored in its final state. The sync starts only after all
                        // writes.
                        SportSelectionManager.Instance.updateSportSelectionStatusInDb(bean);
                    }

                    //save the favorite sports to the Property Bag of the User profile in the server.
                    synchronizeSportsToServer();

                    // The pending list is kept, so onPause still sees the changes and a later
                    // Continue writes the same beans again with their current state.
                }
            }
        }, "SaveTempSport").start();
    }

    /**
     * to update list the sports list when sports got selected/ unselected
     */
    protected void updateList() {
        // Refills the same list object in place and rebuilds the adapter's cells from it;
        // showSportsList must already have created sportList and the adapter.
        sportList.clear();
        sportList.addAll(SportSelectionManager.Instance.getSportsWithCategories());
        sportListAdapter.setData(sportList);
    }

    /**
     * Protected hook: true keeps a flat grid with selection marks, while false makes the adapter
     * split sports into My Sports and All Sports sections and hides the marks.
     */
    protected boolean isSportsSelectable() {
        return true;
    }

    /**
     * The adapter that lists the sports, optionally split into "My Sports" and "All Sports" sections
     */
    private class SportListAdapter extends BaseAdapter {
        /**
         * the view type that shows a section header
         */
        private int ITEM_TYPE_HEADER = 0;

        /**
         * View type for sport cells and for empty filler cells.
         */
        private int ITEM_TYPE_SPORT = 1;

        /**
         * A String entry, so the adapter treats it as a header cell; it is added right after each
         * section title so that every title takes two cells.
         */
        private final String EMPTY_SECTION_GRID = "";

        /**
         * Null filler cell: typed as a sport cell but drawn invisible, used to even out an odd My
         * Sports section.
         */
        private final Object EMPTY_SPORT_GRID = null;

        /**
         * The {@code Context} used when creating this {@code SportListAdapter}
         */
        private Context context;

        /**
         * the {@code Array List} of sport data
         * holds section titles, Categories and empty grid cells
         */
        private ArrayList<Object> sportData;

        /**
         * inflater for list
         */
        private LayoutInflater inflater;

        /**
         * Copied from the fragment's hook at construction; it decides both the shape of the cell
         * list and whether selection marks are shown.
         */
        private boolean isSportsSelectable;

        /**
         * default constructor for this adapter
         *
         * @param ctx       the {@code Context} for the {@code SportListAdapter}
         * @param datalist  initial data list which will be
         *                  shown in the sports list
         * @param isSportsSelectable whether the sports can be selected
         */
        public SportListAdapter(Context ctx, ArrayList<Categories> datalist, boolean isSportsSelectable) {
            super();

            this.isSportsSelectable = isSportsSelectable;
            this.context = ctx;
            sportData = new ArrayList<>();
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            reformatSportsList(datalist);
        }

        /**
         * Rebuilds sportData from sports. Example with sections: 3 selected and 4 unselected give
         * title, header filler, 3 sports, null filler, title, header filler and 4 sports, 12 cells
         * in all. A section with no sports is left out together with its title. When sports are
         * selectable, they are copied as a flat list.
         */
        private void reformatSportsList(ArrayList<Categories> sports) {
            sportData.clear();
            if(!isSportsSelectable) {
                ArrayList<Categories> mySports = new ArrayList<>();
                ArrayList<Categories> allSports = new ArrayList<>();

                for (Categories sport : sports) {
                    if(sport.isSelected()) {
                        mySports.add(sport);
                    } else {
                        allSports.add(sport);
                    }
                }

                if(mySports.size() > 0) {
                    sportData.add("My Sports");
                    sportData.add(EMPTY_SECTION_GRID);
                    sportData.addAll(mySports);

                    //Adding the empty row to the grid if any row contain odd number of sports.
                    if(mySports.size() % 2 != 0) {
                        sportData.add(EMPTY_SPORT_GRID);
                    }
                }

                if (allSports.size() > 0) {
                    sportData.add("All Sports");
                    sportData.add(EMPTY_SECTION_GRID);
                    sportData.addAll(allSports);
                }
            } else {
                sportData.addAll(sports);
            }
        }

        /**
         * Used by updateList; rebuilds the cells and then redraws.
         */
        public void setData(ArrayList<Categories> datalist) {
            reformatSportsList(datalist);
            notifyDataSetChanged();
        }

        /**
         * it will return the number of items in the list
         */
        @Override
        public int getCount() {
            return sportData == null ? 0 : sportData.size();
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type constants, so recycled views are only reused for cells of the
            // same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Strings become headers, while Categories and null fillers use the sport layout.
            return (getItem(position) == null || getItem(position) instanceof Categories) ? ITEM_TYPE_SPORT : ITEM_TYPE_HEADER;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only real sports can be tapped; titles, header fillers and null fillers cannot.
            return (getItem(position) != null && getItem(position) instanceof Categories) ? true : false;
        }

        @Override
        public Object getItem(int position) {
            return sportData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // New views get a Holder for their type; recycled views come back with the Holder of
            // the same type, since getItemViewType keeps the types apart.
            if (view == null) {
                holder = new Holder();

                view = (inflater.inflate(getLayoutFromViewType(position), null));

                if (getItemViewType(position) == ITEM_TYPE_HEADER) {
                    holder.txtHeaderTitle = (TextView)view.findViewById(R.id.txt_title_header);
                } else {
                    holder.sportName = (TextView)view.findViewById(R.id.sportName);
                    holder.sportImage = (NetworkImageView)view.findViewById(R.id.sportImage);
                    holder.selectSportImage = (ImageView)view.findViewById(R.id.selectedSportImage);
                    holder.overlay = (ImageView)view.findViewById(R.id.overlay);
                }

                view.setTag(holder);
            } else {
                holder = (Holder)view.getTag();
            }

            if (getItemViewType(position) == ITEM_TYPE_HEADER) {
                holder.txtHeaderTitle.setText((String)getItem(position));
            } else {
                Categories data = null;
                if (getItem(position) != null) {
                    data = (Categories)getItem(position);
                }
                // Null filler cells keep their layout space but are hidden, which keeps the grid
                // aligned.
                if(data != EMPTY_SPORT_GRID) {
                    // Reset to visible because a recycled view may have been hidden while it
                    // served as a filler.
                    view.setVisibility(View.VISIBLE);
                    holder.sportName.setText(data.getDisplayTitle());

                    // Non-selectable grids hide the mark; selectable ones drive it through the
                    // selected state.
                    if(!isSportsSelectable) {
                        holder.selectSportImage.setVisibility(View.GONE);
                    } else {
                        holder.selectSportImage.setSelected(data.isSelected());
                    }

                    try {
                        String imageUrl;
                        // With neither an Android image name nor a type, the base URL is used as
                        // is; otherwise the base gets a density-specific suffix. Example: image
                        // name football and type png pass football.png to the density lookup, and
                        // an empty name passes an empty string.
                        if(TextUtils.isEmpty(data.getCategoryImageAndroid()) && TextUtils.isEmpty(data.getContentImageType())) {
                            imageUrl = data.getCategoryImageBase();
                        } else {
                            imageUrl = data.getCategoryImageBase() + ImageManager.Instance.getOlemissDensitySpecUrl(
                                    TextUtils.isEmpty(data.getCategoryImageAndroid()) ? "" : (data.getCategoryImageAndroid() + "." + data.getContentImageType()), context);
                        }

                        // The default sport drawable is passed for both drawable arguments.
                        // Exceptions in this block are printed and skipped, so the cell is still
                        // returned with its text.
                        ImageManager.Instance.setNetworkViewImage(TextUtils.isEmpty(imageUrl) ? ("") : imageUrl, holder.sportImage, R.drawable.fav_sport_default, R.drawable.fav_sport_default);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            return view;
        }

        /**
         * helper method to provide the layout id for currently setup data source
         *
         * @param position view position
         * @return the respective layout id
         */
        private int getLayoutFromViewType(int position) {
            // Header cells use the header row layout; sports and fillers share the sport row
            // layout.
            return (getItemViewType(position) == ITEM_TYPE_HEADER) ? R.layout.row_sports_header : R.layout.row_user_sports;
        }

        /**
         * Caches looked-up child views per row: header rows fill only txtHeaderTitle, and sport
         * rows fill the other fields.
         */
        private class Holder {
            /**
             * presents the sport name in text
             */
            TextView sportName;
            /**
             * image show then the sport is selected/unselected
             */
            ImageView selectSportImage;

            ImageView overlay;
            /**
             * present the sport image
             */
            NetworkImageView sportImage;
            TextView txtHeaderTitle;
        }
    }

}
