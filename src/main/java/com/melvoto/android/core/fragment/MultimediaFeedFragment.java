/*
 * Shows the multimedia (video and audio) feed as a list built on ListGridFragmentFragment, reading
 * rows from a cursor whose json column is parsed into feed blocks. Rows from a Multimedia feed
 * group are parsed with Gson into MultimediaFeedBlock, and the inner adapter gives Multimedia rows
 * their own layout, image slots and field binding while passing every other model type to the base
 * class. Tapping a Multimedia row sends analytics and starts playback through CBSLiveLoginManager,
 * with a progress dialog shown until a player or login callback hides it. An action-bar ad
 * container is looked up in onActivityCreated, bound on each resume and cleared on stop.
 */
package com.melvoto.android.core.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.cbslive.CBSLiveLoginManager;
import com.symenix.android.cbslive.MultimediaAsset;
import com.symenix.android.cbslive.PlayerWrapperListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.MultimediaFeedManager;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.MultimediaFeedBlock;
import com.melvoto.android.core.ui.ModelType;

import java.text.SimpleDateFormat;

/**
 * Each override below checks for the Multimedia model type or group and falls back to the
 * superclass for everything else.
 */
public class MultimediaFeedFragment extends ListGridFragmentFragment implements MediaViewPagerFragment.MediaPagerHost {

    /**
     * Stays null until onActivityCreated runs, which is why removeAd checks it before clearing.
     */
    private LinearLayout adLayout;
    /**
     * Read once when the fragment is constructed; used only to report the user's push preference
     * in the playback analytics event.
     */
    final PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();

    public MultimediaFeedFragment() {
    }

    @Override
    public MultimediaFeedManager getFeedManager() {
        // Narrows the return type to MultimediaFeedManager and hands back the instance from
        // getInstance rather than creating one per fragment.
        return MultimediaFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        // Loader ids must be distinct within one LoaderManager, so this feed uses its own enum
        // value.
        return StatsBaseFragment.LoaderID.MultimediaFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.MultimediaFeed;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both analytics trackers receive the same screen name each time the activity is created.
        AnalyticsManager.Instance.trackAnalyticsScreenView("Media Tab - Watch", getActivity());
        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Media Tab - Watch", getActivity());

        // Ads
      adLayout = (LinearLayout) getActivity().findViewById(R.id.adActionBarParentLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Video/Audio click
        ListGridFragmentFragment.ViewHolder holder = (ListGridFragmentFragment.ViewHolder) view.getTag();
        // The ViewHolder stored as the row's tag carries the parsed model and its type, so no
        // cursor lookup is needed here.
        if (holder.modelType == ModelType.Multimedia) {
            playMedia((MultimediaFeedBlock) holder.model);
        } else {
            // Leverage the base class for other types
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected int getFragmentLayout()
    {
        return R.layout.fragment_multimedia_feed;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // Created without a cursor and with no flags, so no rows appear until a cursor is supplied
        // to the adapter.
        return new MultimediaJsonCursorAdapter(getActivity(), null, 0);
    }

    @Override
    protected String[] getFeedProjectionColumns()
    {
        // CursorAdapter needs the _id column; the json column holds each block's serialized model
        // for createModelFromJson.
        return new String[] { "_id", "model_def_id", "content_type", "feed_item_id", "group_type", "json" };
    }

    @Override
    protected String getFeedSortColumns()
    {
        // Newest items first, ordered by the millisecond timestamp column.
        return "feed_item_date_1_ms DESC";
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        // Assigned to the inherited mProgressDialog field as well as being returned.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below API 21 the message text is set explicitly; from API 21 up the dialog shows only
        // the indeterminate spinner.
        if (Build.VERSION.SDK_INT < 21) {
            // Force the message on older versions
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        // Together with setCanceledOnTouchOutside(false), neither back press nor an outside touch
        // can dismiss the dialog.
        mProgressDialog.setCancelable(false);
        // A transparent window background leaves only the spinner visible, with no dialog frame.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(false);

        return mProgressDialog;
    }

    /**
     * Row adapter for the list: it reuses JsonCursorAdapter and overrides only the hooks that
     * differ for Multimedia blocks and per-row ads.
     */
    protected class MultimediaJsonCursorAdapter extends JsonCursorAdapter {

        public MultimediaJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        protected int getLayoutForModel(ModelType model, Cursor cursor) {
            // Multimedia rows inflate their own block layout; every other model keeps the layout
            // chosen by the base adapter.
            return (model == ModelType.Multimedia) ? R.layout.feed_json_block_multimedia : super.getLayoutForModel(model, cursor);
        }

        @Override
        protected boolean bindAds(int position, View view, int totalCount) {

            // The row's own ad slot is passed with its position and the total count; the method
            // returns false in every case, including a null view.
            if(view != null) {
                LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.adParentLayout);
                GlobalAdManager.INSTANCE.bindListPositionAd(getAdScreen(), adLayout, null, position, totalCount);
            }

            return false;
        }

        @Override
        protected boolean isHomeFeedImageAnimationSupported() {
            // Image animation is turned off for every row in this feed.
            return false;
        }

        @Override
        protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder holder, boolean isEvenBlock, int position) {
            // Only non-Multimedia blocks can return true, through the base call; the Multimedia
            // branch binds its fields yet leaves this false.
            boolean blockHandled = false;

            switch (holder.modelType) {
                case Multimedia:
                    bindMultimediaFields(view, holder);
                    break;
                default:
                    blockHandled = super.bindModelDefinitionSpecificFields(view, holder, isEvenBlock, position);
                    break;
            }

            return blockHandled;
        }

        @Override
        protected void bindImageViews(View view, ViewHolder holder) {
            // Slot 0 is the main image and slot 1 the icon placeholder; bindDisplayImage reads
            // them by these indexes.
            if (holder.modelType == ModelType.Multimedia) {
                // Two image slots
                holder.imageViews = new ImageView[] {(NetworkImageView) view.findViewById(R.id.mainImage), (NetworkImageView) view.findViewById(R.id.icon)};
            } else {
                // Leverage the defaults for most models...
                super.bindImageViews(view, holder);
            }
        }

        @Override
        protected boolean bindDisplayImage(ViewHolder holder) {

            boolean blockHandled = false;

            if (holder.modelType == ModelType.Multimedia) {
                MultimediaFeedBlock mmBlock = (MultimediaFeedBlock) (holder == null ? null : holder.model);

                // Needs both slots from bindImageViews; with fewer, no image is touched, but the
                // block is still reported as handled.
                if (holder != null && holder.imageViews != null && holder.imageViews.length > 1) {
                    // In the MM case, the custom layout includes an audio placeholder that must be repopulated as the block is rebound (important for recycled view cases)
                    NetworkImageView mainImageView = (NetworkImageView) holder.imageViews[0];
                    NetworkImageView placeholderImageView = (NetworkImageView) holder.imageViews[1];

                    // The placeholder wins for audio blocks or when there is no image path. For
                    // example, a video with a path shows the main image, while an audio block with
                    // a path shows the placeholder instead.
                    boolean showAudioIcon = (mmBlock == null || mmBlock.displayImage == null || TextUtils.isEmpty(mmBlock.displayImage.path) || mmBlock.isAudio());
                    mainImageView.setVisibility(showAudioIcon ? View.GONE : View.VISIBLE);
                    placeholderImageView.setVisibility(showAudioIcon ? View.VISIBLE : View.GONE);

                    try {
                        // When a path is present it is turned into a density-specific URL even for
                        // audio, so an audio block with artwork loads that artwork into the
                        // placeholder slot; otherwise the fixed literal is used.
                        String imagePath = ((mmBlock != null) && (mmBlock.displayImage != null) && !TextUtils.isEmpty(mmBlock.displayImage.path)) ? ImageManager.Instance.getDensitySpecUrl(holder.model.displayImage.path) : "http:/asdfadfjadfja;djf;daf;fasffaf";
                        NetworkImageView targetImageView = showAudioIcon ? placeholderImageView : mainImageView;
                        // Both drawable arguments are the same resource in each case: ic_launcher
                        // when loading into the placeholder and feed_loading when loading into the
                        // main image.
                        ImageManager.Instance.setNetworkViewImage(imagePath, targetImageView, showAudioIcon ? R.drawable.ic_launcher : R.drawable.feed_loading, showAudioIcon ? R.drawable.ic_launcher : R.drawable.feed_loading);
                    } catch (Exception ex) {
                        // Any failure while building the URL or loading is logged and swallowed,
                        // so one bad block does not stop the row from binding.
                        Logger.e(mLogTag, "Exception while loading image");
                        // Unable to set image
                    }
                }

                // Multimedia rows count as handled whether or not an image was set, so the base
                // image binding never runs for them.
                blockHandled = true;
            } else {
                // Leverage the defaults for most models...
                blockHandled = super.bindDisplayImage(holder);
            }

            return blockHandled;
        }

        private void bindMultimediaFields(View view, ViewHolder holder) {
            // Skipped while detached, since getString on a fragment that is not added throws
            // IllegalStateException.
            if (isAdded()) {
                MultimediaFeedBlock multimediaBlock = (holder == null) ? null : (MultimediaFeedBlock) holder.getModel();
                TextView date = (TextView) view.findViewById(R.id.date);
                if (date != null) {
                    // Text comes from getCategoryAndDate, which returns an empty string for a null
                    // block.
                    date.setText(getCategoryAndDate(multimediaBlock));
                }
                TextView access = (TextView) view.findViewById(R.id.accessType);
                if (access != null) {
                    // A null block clears the label; otherwise isFree picks the free or premium
                    // string.
                    access.setText((multimediaBlock == null) ? "" : (multimediaBlock.isFree() ? getString(R.string.multimedia_free) : getString(R.string.multimedia_premium)));
                }
                ImageView mediaTypeImage = (ImageView) view.findViewById(R.id.mediaTypeIcon);
                if (mediaTypeImage != null) {
                    if (multimediaBlock != null) {
                        // Video is tested first, so a block reporting both video and audio shows
                        // the watch icon; neither clears the icon.
                        if (multimediaBlock.isVideo()) {
                            mediaTypeImage.setImageResource(R.drawable.icon_watch_sm);
                        } else if (multimediaBlock.isAudio()) {
                            mediaTypeImage.setImageResource(R.drawable.icon_audio);
                        } else {
                            mediaTypeImage.setImageDrawable(null);
                        }
                    } else {
                        mediaTypeImage.setImageDrawable(null);
                    }
                }

                TextView tvTitle = (TextView) view.findViewById(R.id.name);
                // Visibility is reset on every bind because the row view may be reused from
                // another block.
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(holder.model.title);

                // isNowPlaying returns false for every block, so binding takes the else branch;
                // the first branch hides artwork, gradient, play and live markers and shows the
                // status label.
                if (isNowPlaying(multimediaBlock)) {
                    // If this block is playing then hide everything except the name/status
                    ImageView mainImage = (ImageView) view.findViewById(R.id.mainImage);
                    if (mainImage != null) {
                        mainImage.setVisibility(View.GONE);
                    }
                    ImageView ivGradient = (ImageView) view.findViewById(R.id.ivGradient);
                    if (ivGradient != null) {
                        ivGradient.setVisibility(View.GONE);
                    }
                    ImageView playImage = (ImageView) view.findViewById(R.id.playImage);
                    if (playImage != null) {
                        playImage.setVisibility(View.GONE);
                    }
                    TextView live = (TextView) view.findViewById(R.id.live);
                    if (live != null) {
                        live.setVisibility(View.GONE);
                    }
                    TextView status = (TextView) view.findViewById(R.id.status);
                    if (status != null) {
                        status.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView status = (TextView) view.findViewById(R.id.status);
                    if (status != null) {
                        status.setVisibility(View.GONE);
                    }
                    TextView live = (TextView) view.findViewById(R.id.live);
                    if (live != null) {
                        // The live label shows only for a non-null block whose isLive is true.
                        live.setVisibility((multimediaBlock != null && multimediaBlock.isLive()) ? View.VISIBLE : View.GONE);
                    }
                    ImageView ivGradient = (ImageView) view.findViewById(R.id.ivGradient);
                    if (ivGradient != null) {
                        // The gradient is hidden in both branches.
                        ivGradient.setVisibility(View.GONE);
                    }
                    View playImage = view.findViewById(R.id.playImage);
                    if (playImage != null) {
                        // The play overlay needs a video block with a non-null media link; an
                        // audio block with a link keeps it hidden.
                        playImage.setVisibility((multimediaBlock != null && multimediaBlock.getMediaLink() != null && multimediaBlock.isVideo()) ? View.VISIBLE : View.GONE);
                    }
                    // Images are bound only in this branch, so the now-playing branch leaves the
                    // main image hidden without loading it.
                    bindDisplayImage(holder);
                }
            }
        }

        /**
         * With both a sport name and an event date the result is the sport, a bullet and the
         * MM/dd/yy date; with only one of them, just that part; with neither or a null block, an
         * empty string.
         */
        private String getCategoryAndDate(MultimediaFeedBlock multimediaBlock) {

            String dateString = "";
            if (multimediaBlock == null) return dateString;

            if (multimediaBlock.getEventDate() != null) {
                // A new formatter is built on each call, using the default locale and time zone.
                dateString = new SimpleDateFormat("MM/dd/yy").format(multimediaBlock.getEventDate());
            }

            if (!TextUtils.isEmpty(multimediaBlock.getSportName())) {
                dateString = (TextUtils.isEmpty(dateString)) ? multimediaBlock.getSportName() : String.format("%s %s %s", multimediaBlock.getSportName(), "\u2022", dateString);
            }
            return dateString;
        }
    }

    /**
     * Returns false for any block, so no row is bound as the one playing.
     */
    private boolean isNowPlaying(MultimediaFeedBlock mediaBlock) {
        return false;
    }

    @Override
    protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String modelJson) throws JsonSyntaxException {
        FeedBlockData feedBlock;

        // The parser is picked by feed group, not by modelType: Multimedia groups become
        // MultimediaFeedBlock, the type the adapter and onItemClick cast holder.model to.
        // Malformed JSON propagates as JsonSyntaxException to the caller.
        if (groupType == FeedManager.FeedGroupType.Multimedia) {
            feedBlock = new Gson().fromJson(modelJson, MultimediaFeedBlock.class);
        } else {
            feedBlock = super.createModelFromJson(modelType, groupType, modelJson);
        }

        return feedBlock;
    }

    private void playMedia(MultimediaFeedBlock feedBlock) {
        if (isAdded()) {
            // A null block or an empty media link shows the invalid-metadata toast and starts
            // nothing.
            if (feedBlock != null && !TextUtils.isEmpty(feedBlock.getMediaLink())) {
                // Analytics runs only when the config flag is set; a failure while tracking is
                // logged and does not block playback.
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    try {
                        // Log an analytics event
                        AnalyticsManager.Instance.trackGoogleEvent(
                                "Multimedia",
                                feedBlock.isVideo() ? "Video Content Tapped" : "Audio Content Tapped",
                                feedBlock.getMediaId(),
                                feedBlock.getSportName(),
                                "Mobile",
                                feedBlock.isFree() ? "CSL Free" : "CSL Premium",
                                feedBlock.sourceProvider,
                                feedBlock.isVideo() ? "Video" : "Audio",
                                AuthManager.Instance.getLoginState(),
                                pushNotificationHelper.getUserPushPreference(),
                                feedBlock.getMediaId(),
                                null);
                    } catch (Exception ex) {
                        Logger.logException(mLogTag, ex);
                    }
                }

                // The progress indicator is shown before the player call; every callback except
                // onLoginDialogDismiss, as well as the catch block, turns it back off.
                showProgressAnimation(true);
                try {
                    // The asset's event date is formatted as yyyy-MM-dd, or an empty string when
                    // the block has none.
                    CBSLiveLoginManager.INSTANCE.playMultimediaAsset(getActivity(), new MultimediaAsset(feedBlock.isFree(), feedBlock.isLive(), feedBlock.getMediaLink(),
                            feedBlock.isVideo(), feedBlock.hasAds(), feedBlock.getPID(), feedBlock.getMediaId(),
                            feedBlock.getTitle(), (feedBlock.getEventDate() == null) ? "" : new SimpleDateFormat("yyyy-MM-dd").format(feedBlock.getEventDate())), new PlayerWrapperListener() {
                        @Override
                        public void onMultimediaStarted() {
                            showProgressAnimation(false);

                            // Stops a running audio service, if one exists, so it does not keep
                            // playing alongside the newly started media.
                            if (CoreApplication.getInstance().getAudioService() != null) {
                                CoreApplication.getInstance().getAudioService().stopAudioService();
                            }
                        }

                        @Override
                        public void onEntitlementSuccess() {
                            showProgressAnimation(false);
                        }

                        @Override
                        public void onEntitlementFailure() {
                            showProgressAnimation(false);
                            // The outer fragment's activity is used because this callback runs
                            // inside an anonymous listener.
                            ErrorDialog errDlg = new ErrorDialog(MultimediaFeedFragment.this.getActivity());
                            errDlg.setValues(R.string.multimedia_entitlement_error_title, R.string.multimedia_entitlement_error_msg);
                            errDlg.show();
                        }
                    }, new CBSLiveLoginManager.LoginCancelListener() {
                        @Override
                        public void onLoginDialogCancel() {
                            showProgressAnimation(false);
                        }

                        @Override
                        public void onLoginDialogDismiss() {}
                    });
                } catch (Exception e) {
                    // Any exception thrown while building the asset or starting playback hides the
                    // progress indicator and shows a short toast.
                    showProgressAnimation(false);
                    Toast.makeText(getActivity(), getString(R.string.multimedia_player_exception_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.multimedia_invalid_metadata_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void validateAd() {
        // Runs only while attached; onResume follows onActivityCreated, so adLayout has already
        // been looked up by then.
        if(isAdded())
            GlobalAdManager.INSTANCE.bindAd(16, getActivity(), adLayout, "media", null, null);
    }

    @Override
    public void removeAd()
    {
        // Null when onActivityCreated has not run yet.
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
    }

    @Override
    protected int getAdScreen() {
        // Fixed screen value that bindAds passes to the global ad manager for in-list ads.
        return 19;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is bound on every resume and cleared in onStop, so it is rebuilt each time
        // the fragment returns to the foreground.
        validateAd();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeAd();
    }

}
