/*
 * Shows one player or coach profile from a PlayerBlock and lets the user open that person's social
 * links in a web view. onCreate takes the block either straight from the arguments' parcel or,
 * given only an id, by loading a JSON row through the content provider and parsing it with Gson.
 * onCreateView inflates the layout and hands the block to displayObject, which fills the texts,
 * stats rows, image and panel height. The same block also decides which social items
 * onCreateOptionsMenu keeps, and onOptionsItemSelected reads their URLs from it.
 */
package com.symenix.android.events.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.config.fragment.PlayerGridPageFragmentConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.sports.PlayerBlock;
import com.melvoto.android.core.ui.ModelType;
import com.melvoto.android.core.utils.UIHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayerGridPageFragment extends Fragment {

    /**
     * Colour string taken from the "abBgColor" argument; it tints the panel header and is passed
     * on as both bar colours to the web view.
     */
    String teamColor;
    /**
     * Loaded at most once per instance; displayObject uses it for the separator between detail
     * values.
     */
    PlayerGridPageFragmentConfig mConfig;
    private ModelType mModelType;
    private PlayerBlock mBlockObject;
    /**
     * Id of the shown block, kept so onCreateView can retry the provider lookup if onCreate ended
     * without a block.
     */
    private int mObjectID;
    /**
     * Assigned in onCreateView before displayObject runs, because displayObject sets the panel
     * height on it.
     */
    SlidingUpPanelLayout slidingLayout;
    FrameLayout slidingPanelTopLayout;
    RelativeLayout llbackground;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is read before super.onCreate and only when no config has been set on this
        // instance yet.
        if (mConfig == null)
            mConfig = ConfigLoader.getConfigObject(this.getActivity(), R.raw.player_grid_page_config, PlayerGridPageFragmentConfig.class);
        super.onCreate(savedInstanceState);

        // With no arguments, every field stays unset, and onCreateView then looks up id 0.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("abBgColor")) {
                teamColor = args.getString("abBgColor");
            }
            try {
                // Any exception inside this try, including a failed cast or lookup, is only
                // logged, so the fields keep whatever was set before the failure.
                mModelType = ModelType.fromViewType(args.getInt("data"));
                if (args.containsKey("parceldata")) {
                    mBlockObject = args.getParcelable("parceldata");
                    // The parcel is cast to FeedBlockDataEx to read its id, so the parcel must
                    // hold a PlayerBlock that is also a FeedBlockDataEx.
                    mObjectID = ((FeedBlockDataEx) mBlockObject).getId();
                } else {
                    // Without a parcel only the id is known, so the block is loaded from the
                    // content provider by that id.
                    mObjectID = args.getInt("data2");
                    mBlockObject = getObjectFromDB(mObjectID);
                }
                if (mBlockObject != null) {
                    // The activity title shows the coach string when the block reports isCoach and
                    // the player string otherwise; without a block the title is left unchanged.
                    if (!mBlockObject.isCoach()) {
                        getActivity().setTitle(getResources().getString(R.string.player));
                    } else {
                        getActivity().setTitle(getResources().getString(R.string.coach));
                    }
                }

            } catch (Exception e) {
                Logger.e("Error obtaining detail object from the parcel.");
            }
        }
        // This fragment has options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater lf = LayoutInflater.from(getActivity());
        View rootView = lf.inflate(R.layout.player_grid_page, container, false);

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // A second lookup covers the case where onCreate ended without a block; if it is still
        // null, the bare layout is returned with nothing filled in.
        if (mBlockObject == null) {
            mBlockObject = getObjectFromDB(mObjectID);
        }
        if (mBlockObject != null)
            displayObject(rootView, mBlockObject);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a block no menu is inflated, so none of the social items are added.
        if (mBlockObject == null)
            return;
        inflater.inflate(R.menu.grid_menu, menu);
        // Each social item stays only when its URL is neither null nor empty.
        if (mBlockObject.getInstagramUrl() == null || mBlockObject.getInstagramUrl().equals("")) {
            menu.removeItem(R.id.instgram_url);
        }
        if (mBlockObject.getFacebookUrl() == null || mBlockObject.getFacebookUrl().equals("")) {
            menu.removeItem(R.id.facebook_url);
        }
        if (mBlockObject.getTwitterUrl() == null || mBlockObject.getTwitterUrl().equals("")) {
            menu.removeItem(R.id.twitter_url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All three branches build the same WebViewActivity intent and differ only in which URL
        // goes into "WEBLINK"; the parent activity's class name is sent along, and the slide
        // transition runs after startActivity.
        if (item.getItemId() == R.id.instgram_url) {
            Intent linkIntent = new Intent(getActivity(), WebViewActivity.class);
            linkIntent.putExtra("WEBLINK", mBlockObject.getInstagramUrl());
            linkIntent.putExtra("TITLE", getString(R.string.social));
            linkIntent.putExtra("sbBgColor", teamColor);
            linkIntent.putExtra("abBgColor", teamColor);
            linkIntent.putExtra("parentactivity", getActivity().getClass().getName());
            startActivity(linkIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } else if (item.getItemId() == R.id.facebook_url) {
            Intent linkIntent = new Intent(getActivity(), WebViewActivity.class);
            linkIntent.putExtra("WEBLINK", mBlockObject.getFacebookUrl());
            linkIntent.putExtra("TITLE", getString(R.string.social));
            linkIntent.putExtra("sbBgColor", teamColor);
            linkIntent.putExtra("abBgColor", teamColor);
            linkIntent.putExtra("parentactivity", getActivity().getClass().getName());
            startActivity(linkIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        } else if (item.getItemId() == R.id.twitter_url) {
            Intent linkIntent = new Intent(getActivity(), WebViewActivity.class);
            linkIntent.putExtra("WEBLINK", mBlockObject.getTwitterUrl());
            linkIntent.putExtra("TITLE", getString(R.string.social));
            linkIntent.putExtra("sbBgColor", teamColor);
            linkIntent.putExtra("abBgColor", teamColor);
            linkIntent.putExtra("parentactivity", getActivity().getClass().getName());
            startActivity(linkIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        }
        // The superclass result is returned even when one of the branches above has already
        // handled the item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * All fields are read from mBlockObject except the image URL, which comes from data; the only
     * caller passes mBlockObject, so both are the same block.
     */
    private void displayObject(View layout, FeedBlockDataEx data) {
        WidgetHelper.setSafeText((TextView) layout.findViewById(R.id.playerName), mBlockObject.getTitle());
        TextView playerDetails = (TextView) layout.findViewById(R.id.playerDetails);
        TextView tvVerticalText = (TextView) layout.findViewById(R.id.tvVerticalText);
        // INVISIBLE rather than GONE, so the empty label still keeps its space in the layout.
        if (mBlockObject.getGridScore() == null || mBlockObject.getGridScore().equals(""))
            tvVerticalText.setVisibility(View.INVISIBLE);
        else
            tvVerticalText.setVisibility(View.VISIBLE);

        // The branches are tried in order, and the first one whose fields are all non-null and
        // non-empty sets the text. For example, jersey "12", age "24", a height and an empty
        // weight fail the first branch and match the second, giving "#12", the separator, "24"
        // plus the years string, the separator and the display height. Presence is tested on
        // getHeight, but the shown text uses getDisplayHeight.
        if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getAge() != null && !(mBlockObject.getAge().equals("")) && mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals("")) && mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getAge() + " " + getResources().getString(R.string.yrs) + mConfig.getMainStatsInfoSeparator() + mBlockObject.getDisplayHeight() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getAge() != null && !(mBlockObject.getAge().equals("")) && mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getAge() + " " + getResources().getString(R.string.yrs) + mConfig.getMainStatsInfoSeparator() + mBlockObject.getDisplayHeight());
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getAge() != null && !(mBlockObject.getAge().equals("")) && mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getAge() + " " + getResources().getString(R.string.yrs) + mConfig.getMainStatsInfoSeparator() + mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals("")) && mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getDisplayHeight() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getAge() != null && !(mBlockObject.getAge().equals("")) && mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals(""))) {
            playerDetails.setText(mBlockObject.getAge() + " " + getResources().getString(R.string.yrs) + mConfig.getMainStatsInfoSeparator() + mBlockObject.getDisplayHeight());
        } else if (mBlockObject.getAge() != null && !(mBlockObject.getAge().equals("")) && mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText(mBlockObject.getAge() + " " + getResources().getString(R.string.yrs) + mConfig.getMainStatsInfoSeparator() + mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals("")) && mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText(mBlockObject.getDisplayHeight() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getDisplayHeight());
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getAge() != null && !(mBlockObject.getAge().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getAge() + " " + getResources().getString(R.string.yrs));
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals("")) && mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText("#" + mBlockObject.getJerseyNumber() + mConfig.getMainStatsInfoSeparator() + mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getAge() != null && !(mBlockObject.getAge().equals(""))) {
            playerDetails.setText(mBlockObject.getAge() + " " + getResources().getString(R.string.yrs));
        } else if (mBlockObject.getHeight() != null && !(mBlockObject.getHeight().equals(""))) {
            playerDetails.setText(mBlockObject.getDisplayHeight());
        } else if (mBlockObject.getWeight() != null && !(mBlockObject.getWeight().equals(""))) {
            playerDetails.setText(mBlockObject.getWeight() + " " + getResources().getString(R.string.lbs));
        } else if (mBlockObject.getJerseyNumber() != null && !(mBlockObject.getJerseyNumber().equals(""))) {
            // When jersey, age, height and weight are all empty, no branch matches and
            // playerDetails keeps its layout text.
            playerDetails.setText("#" + mBlockObject.getJerseyNumber());
        }

        // Left to WidgetHelper.setSafeText, like the name and description, rather than being
        // checked for null here.
        WidgetHelper.setSafeText((TextView) layout.findViewById(R.id.tvScore), mBlockObject.getGridScore());


        llbackground = (RelativeLayout) layout.findViewById(R.id.llbackground);
        slidingPanelTopLayout = (FrameLayout) layout.findViewById(R.id.sliding_panel_top_layout);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse as a
        // colour, so teamColor must be a colour string such as "#RRGGBB".
        if (teamColor != null)
            slidingPanelTopLayout.setBackgroundColor(Color.parseColor(teamColor));

        Point point = UIHelper.getSreenDisplaySizes(getActivity());
        int imageHeight = (int) UIHelper.dipToPixels(getActivity(), 200);
        // The panel fills the screen height minus the image area. For example, if the 200 converts
        // to 600 px and point.y is 1920, the panel height is 1320.
        int panelheight = point.y - imageHeight;
        slidingLayout.setPanelHeight(panelheight);

        LinearLayout llStrength = (LinearLayout) layout.findViewById(R.id.llStrength);
        LinearLayout llBody = (LinearLayout) layout.findViewById(R.id.llBody);
        LinearLayout llPower = (LinearLayout) layout.findViewById(R.id.llPower);
        LinearLayout llSpeed = (LinearLayout) layout.findViewById(R.id.llSpeed);

        TextView StrengthId = (TextView) layout.findViewById(R.id.StrengthId);
        TextView BodyWId = (TextView) layout.findViewById(R.id.BodyWId);
        TextView power = (TextView) layout.findViewById(R.id.PowerId);
        TextView SpeedId = (TextView) layout.findViewById(R.id.SpeedId);

        // Each of the four stat rows shows its value when that value is non-empty and is otherwise
        // GONE, so empty rows take no space.
        if (mBlockObject.getStrength() != null && !mBlockObject.getStrength().equals("")) {
            llStrength.setVisibility(View.VISIBLE);
            StrengthId.setText(mBlockObject.getStrength());
        } else {
            llStrength.setVisibility(View.GONE);
        }
        if (mBlockObject.getBodyWeight() != null && !mBlockObject.getBodyWeight().equals("")) {
            llBody.setVisibility(View.VISIBLE);
            BodyWId.setText(mBlockObject.getBodyWeight());
        } else {
            llBody.setVisibility(View.GONE);
        }
        if (mBlockObject.getPower() != null && !mBlockObject.getPower().equals("")) {
            llPower.setVisibility(View.VISIBLE);
            power.setText(mBlockObject.getPower());
        } else {
            llPower.setVisibility(View.GONE);
        }
        if (mBlockObject.getSpeed() != null && !mBlockObject.getSpeed().equals("")) {
            llSpeed.setVisibility(View.VISIBLE);
            SpeedId.setText(mBlockObject.getSpeed());
        } else {
            llSpeed.setVisibility(View.GONE);
        }

        WidgetHelper.setSafeText((TextView) layout.findViewById(R.id.description), mBlockObject.getDescription());
        NetworkImageView playerImage = (NetworkImageView) layout.findViewById(R.id.playerImage);
        if (playerImage != null) {
            // The getter name getisplayImageUrl is used as written.
            String imageURL = data.getisplayImageUrl();
            try {
                URL finalUrl = new URL(imageURL);
            } catch (IOException exception) {
            }
            // If new URL fails with MalformedURLException, imageURL is replaced by a fixed string,
            // and that string, not the original value, is what ImageManager receives.
            try {
                URL finalUrl = new URL(imageURL);
            } catch (MalformedURLException exception) {
                imageURL = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
            }

            // The same default drawable is passed as both resource arguments.
            ImageManager.Instance.setNetworkViewImage(imageURL, playerImage, R.drawable.player_default, R.drawable.player_default);
        }
    }

    /**
     * Returns the first matching row's JSON parsed as a PlayerBlock, or null when no row matches
     * or anything fails along the way.
     */
    private PlayerBlock getObjectFromDB(int attractionID) {
        Cursor cursor = null;
        // The URI comes from the Designer loader id, and the application context supplies the
        // resolver, so the query does not depend on this fragment being attached.
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Designer);
        ContentResolver contenResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        String json = null;
        String[] projection = new String[]
                {
                        "_id",
                        "json",
                        "feed_item_date_1_ms",
                        "feed_item_date_2_ms",
                        "feed_sort_text_1",
                        "feed_sort_text_2"
                };

        // The filter is built by formatting integers into the text, not by passing selection
        // arguments. With attractionID 42, the second condition reads feed_item_id=42, and the
        // first uses the integer value of FeedGroupType.Chef.
        String where = String.format("%s=%d AND %s=%d", "group_type", FeedManager.FeedGroupType.Chef.getValue(), "feed_item_id", attractionID);
        cursor = contenResolver.query(uri, projection, where, null, null);
        PlayerBlock objectToReturn = null;
        try {

            // Only the first row is used, and only its "json" column is parsed; any later
            // duplicates are ignored.
            if (cursor.moveToFirst()) {
                json = cursor.getString(cursor.getColumnIndex("json"));
                Gson gson = new GsonBuilder().create();
                objectToReturn = gson.fromJson(json, PlayerBlock.class);
            }

        } catch (Exception e) {
            // Both a parse failure and a null cursor from the query raise an exception inside this
            // try, and it is logged here, so null is returned.
            Logger.logException(e);
        } finally {
            // The cursor is closed on every path once the query has returned it.
            if (cursor != null) {
                cursor.close();
            }
        }

        return objectToReturn;
    }
}
