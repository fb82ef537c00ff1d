/*
 * Get Started landing screen. It plays a looping background video or shows a stored or
 * server-supplied background image, shows a sponsor ad, and signs the user in anonymously when
 * skip is tapped. onActivityCreated wires the views, builds the set of screens that use remote
 * images and loads the layout config, then starts the video, applies a database image and finally
 * a downloaded asset image. The MediaPlayer is created when the TextureView's surface appears; its
 * position is saved in onStop so a new player resumes there, and it is released in onDestroy. The
 * skip path waits for anonymous login and, when configured, an assets fetch before opening the
 * next screen.
 */
package com.melvoto.android.core.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RemoteSponsorManager;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Get Started splash screen.<br>
 * <p/>
 * <p>
 * Extends SignInLandingFragment with a background video, remote background
 * images and anonymous sign-in.
 * </p>
 */
public class GetStartedFragment extends SignInLandingFragment implements AdLoadedListenrer {
    /**
     * Its visibility in the layout picks the mode: when it is visible the video plays and the
     * server asset image is skipped.
     */
    private TextureView videoTextureView;
    private ImageView landing_img;
    private ImageView iv_TeamLogo;
    /**
     * Used as a set: the code tests only whether a key is present, never the stored value.
     */
    private Map<Integer, Boolean> mapOfScreenImageIds;
    private LinearLayout adLayout;
    private MediaPlayer backgroundMediaPlayer;
    private Surface mVideoSurface;
    /**
     * Playback position in milliseconds, saved in onStop and used as the seek point by the next
     * player.
     */
    private int mCurrentVideoPosition;

    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    private int[] mServerImagesArray;
    private SignInLandingActivityConfig mConfig;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Found before super.onActivityCreated, so adLayout is already set if the superclass's
        // setup calls the overridden loadSponserAd.
        adLayout = (LinearLayout) getView().findViewById(R.id.adParentLayout);
        super.onActivityCreated(savedInstanceState);
        videoTextureView = (TextureView) getView().findViewById(R.id.videoView);
        landing_img = (ImageView) getView().findViewById(R.id.landing_img);
        iv_TeamLogo = (ImageView) getView().findViewById(R.id.iv_TeamLogo);
        View v = getView().findViewById(R.id.btn_skip);
        // The skip button is optional in the layout, so the listener is attached only when the
        // button exists.
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSkipClicked();
                }
            });
        }

        // Screen ids that use remote images, read from resources
         mServerImagesArray = getResources().getIntArray(R.array.array_remote_images_screens);
        // create a map of screen images ids
           mapOfScreenImageIds = new HashMap<>();
        if (mServerImagesArray != null) {
            // Example: an array of {1, 5} gives keys 1 and 5, so applyRemoteImage, which tests
            // only key 1, loads the stored image.
            for (final int key : mServerImagesArray) {
                mapOfScreenImageIds.put(key, true);
            }
        }

        // Has to run before applyRemoteImage, which reads the background colour from mConfig.
        initConfig();

        //Load the video
        playVideo();
        //Load the image stored in the database
        applyRemoteImage();
        //Load the downloaded asset image
        validateDynamicBgFromServer();
        WidgetHelper.makeTextViewLink(getActivity(), (TextView) getView().findViewById(R.id
                .tos), R.string.sign_in_landing_tos, true);
    }

    @Override
    protected void loadSponserAd() {
        // This fragment is the ad callback, so onAdLoad adds the sponsor label once the ad has
        // loaded.
        GlobalAdManager.INSTANCE.bindAd(10, getActivity(), adLayout, null, null,
                this);
    }

    private void initConfig() {
        // Loaded once from the raw config resource and kept for later calls.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(
                    CoreApplication.getInstance(), R.raw.activity_main_config,
                    SignInLandingActivityConfig.class);
        }
    }

    private void applyRemoteImage() {
        if (mapOfScreenImageIds.containsKey(1)) {
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver cr = CoreApplication.getInstance()
                    .getApplicationContext().getContentResolver();
            try {
                // Image 3 is tried first as the whole landing background; only when it is absent
                // is image 4 tried, as the logo over the configured background colour.
                byte[] img = ImageManager.Instance.getImageFromDB(getActivity(),
                        3, uri, cr);
                if (img != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                    BitmapDrawable bkImg = new BitmapDrawable(getResources(), bitmap);
                    landing_img.setBackgroundDrawable(bkImg);
                } else {
                    img = ImageManager.Instance.getImageFromDB(getActivity(),
                            4, uri, cr);
                    if (img != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                        BitmapDrawable logo = new BitmapDrawable(getResources(), bitmap);

                        iv_TeamLogo.setBackgroundDrawable(logo);
                        // Color.parseColor throws on a malformed colour string; the catch below
                        // then keeps the logo already set and the earlier background.
                        landing_img.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            } catch (Exception e) {
                // ignored, the default background stays
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_started, null, false);
        return view;
    }

    protected void validateDynamicBgFromServer() {
        // Skipped while the video is visible. Otherwise the downloaded image is shown as
        // landing_img's image content, on top of any background that applyRemoteImage set.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AssetsApiSupported) && videoTextureView.getVisibility() != View.VISIBLE) {
            String imagePath = AssetsManager.getInstance().getAnAssetImageByType("Loading_Landing_Image");
            if (imagePath != null) {
                String imageURL = null;
                try {
                    imageURL = ImageManager.Instance.getDensitySpecUrl(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Caching in memory and on disk lets later visits reuse the loaded image.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true).build();
                ImageLoader.getInstance().displayImage(imageURL,
                        landing_img, options);
            }
        }
    }

    public void playVideo() {
        // Nothing plays until the surface becomes available; the listener can fire again when the
        // view's surface is recreated, such as on return to the screen.
        if (videoTextureView != null && videoTextureView.getVisibility() == View.VISIBLE) {
            videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    try {
                        // Releases any player left from an earlier surface so that only one exists
                        // at a time.
                        destoryIntroVideo();
                        backgroundMediaPlayer =
                                MediaPlayer.create(getActivity(), R.raw.background_video);
                        mVideoSurface = new Surface(surface);
                        backgroundMediaPlayer.setSurface(mVideoSurface);
                        // Example: if onStop saved 4200, the new player resumes at 4.2 seconds; on
                        // the first start the field is 0.
                        backgroundMediaPlayer.seekTo(mCurrentVideoPosition);
                        backgroundMediaPlayer.setLooping(true);
                        backgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        // MediaPlayer.create returns an already prepared player.
                        backgroundMediaPlayer.start();
                    } catch (Exception e) {
                        // Failures are only printed to stderr; the screen stays up without video.
                        System.err.println("Error playing intro video: " + e.getMessage());
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the view release the SurfaceTexture. The player
                    // itself is released in onDestroy.
                    if (backgroundMediaPlayer != null) {
                        // The surface is detached before it is released, so the player does not
                        // draw into a released surface.
                        backgroundMediaPlayer.setSurface(null);
                    }
                    if (mVideoSurface != null) {
                        mVideoSurface.release();
                        mVideoSurface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }

            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (backgroundMediaPlayer != null) {
            // Read while the player still exists; onDestroy releases the player later.
            mCurrentVideoPosition = backgroundMediaPlayer.getCurrentPosition();
        }
    }

    private void onSkipClicked() {
        // The follow-up intent and its login state both come from the activity's launch intent;
        // the state defaults to 2 when absent.
        final Intent nextIntent = (Intent) (getActivity().getIntent().getParcelableExtra("nextintent"));
        final int nextIntentLoginState = getActivity().getIntent().getIntExtra("data",
                2);
        // Progress stays on until login and any assets fetch finish; each path below turns it off
        // before moving on or showing the error.
        mProgress.showProgress(true);
        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Get Started", "Get Started",
                null, null, null, null, null, AuthManager.Instance.getLoginState(),
                pushHelper.getUserPushPreference(), null, null);

        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
            @Override
            public void onOperationComplete(final int errorCode, final String errorMessage) {
                // Login completes asynchronously, so UI work is skipped if the fragment was
                // detached in the meantime.
                if (GetStartedFragment.this.isAdded()) {
                    if (errorCode == 0) {
                        AnalyticsManager.Instance
                                .trackGoogleEvent("Onboarding", "Login Anonymous",
                                        "Anonymous User", 0, "",
                                        false);
                        reportAnalytics(
                                AnalyticsEvent.ACTION_LOGIN_ANONYMOUS
                                        .toString(), "success", null);
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AssetsApiSupported)) {
                            AssetsManager.getInstance().getAssetsFromApi(
                                    new OperationListener() {
                                        // The fetch's errorCode is ignored, so the next screen
                                        // opens whether or not the assets arrived.
                                        @Override
                                        public void onOperationComplete(final int errorCode,
                                                                        final String errorMessage) {
                                            mProgress.showProgress(false);
                                            openNextScreen(nextIntent, nextIntentLoginState);
                                        }
                                    });
                        } else {
                            mProgress.showProgress(false);
                            openNextScreen(nextIntent, nextIntentLoginState);
                        }
                    } else {
                        mProgress.showProgress(false);
                        AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login Error", errorMessage, 0, "", false);
                        reportAnalytics(
                                AnalyticsEvent.ACTION_LOGIN_ANONYMOUS
                                        .toString(), "fail", errorMessage);
                        mNetworkDialog = new ErrorDialog(
                                getActivity());
                        mNetworkDialog.setValues(R.string.SKIP,
                                R.string.anonymous_login_error);
                        mNetworkDialog.setTag("DISMISS");
                        // A finishing activity can no longer host a dialog, so the dialog is shown
                        // only while the activity is still running.
                        if (!getActivity().isFinishing())
                            mNetworkDialog.show();
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after its surface is gone, finishing the cleanup that
        // onSurfaceTextureDestroyed began.
        destoryIntroVideo();
    }

    private void destoryIntroVideo() {
        // The null check and reset make repeated calls do nothing once the player has been
        // released.
        if (backgroundMediaPlayer != null) {
            backgroundMediaPlayer.stop();
            backgroundMediaPlayer.release();
            backgroundMediaPlayer = null;
        }
    }

    @Override
    public void onAdLoad(PublisherAdView mAdView) {
        // The ad can finish loading after the fragment is detached, so the label is bound only
        // while the fragment is added.
        if (isAdded()) {
            RemoteSponsorManager.INS.bindSponsorLabel(1, R.id
                    .adParentLayout, R.id.txtSponsor, adLayout, (TextView) getView()
                    .findViewById(R.id.txtSponsor));
        }
    }
}
