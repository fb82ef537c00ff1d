/*
 * Shows a swipeable full-photo gallery built from a JSON string passed in the launch intent. The
 * JSON is read either as a feed block, which gives a full-screen gallery with a close button, or
 * as a talent profile, which gives its gallery or its single detailed image. onCreate builds
 * imageData and finishes when nothing is left to show. It then calls initializePager, whose
 * adapter inflates one page per photo and loads each image through ImageLoader, while a progress
 * bar shows the position as a percentage. When GlobalAdManager reports an ad through onAdLoad, the
 * adapter inserts it as an extra page at index 3 and the activity re-sets the adapter and shifts
 * the current position. Sharing writes the displayed bitmap to a PNG in Downloads and opens a
 * chooser, after a storage permission check on Android M and above.
 */
package com.melvoto.android.core.activity.doverspeedway;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.base.util.TouchDelegateComposite;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.fashion.Designer;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.utils.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements AdLoadedListenrer so that the ad requested in initializePager comes back through
 * onAdLoad.
 */
public class FeedGalleryDoverActivity extends BaseActivity implements AdLoadedListenrer {
    /**
     * Intent key for the page to open first; when it is absent the gallery starts at 0.
     */
    public static final String EXTRA_POSITION = "Position";
    /**
     * Obtained when the activity is constructed and used only to supply push preference to the
     * share analytics event.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    private ViewPager pager;
    private ProgressBar pageIndicator;
    /**
     * Current pager index, counting the ad page once an ad is present; onPageSelected updates it
     * and onAdLoad shifts it.
     */
    private int pagerPosition;
    private AtheletePagerAdapter pageAdapter;
    /**
     * Photos to display. If it is null or empty after parsing, onCreate finishes the activity.
     */
    private ImageInfo[] imageData;
    /**
     * Read from the "data" extra; when true, only the profile's detailed image is shown instead of
     * its gallery.
     */
    private boolean isProfileView;
    private TalentPojo profileData;
    /**
     * Holds the request built by the most recent share tap.
     */
    private ShareImageData shareImageData;
    /**
     * Taken from the feed block; a value of 0 stops the ad request in initializePager.
     */
    private int categoryId;
    private boolean isFeedGalleryView;
    /**
     * Stays null until onAdLoad supplies an ad; once set, it changes the adapter count and the
     * mapping from page index to photo index.
     */
    private PublisherAdView publisherAdView;
    /**
     * Pager index of the ad page. With 5 photos and an ad, pages 0-2 show photos 0-2, page 3 is
     * the ad, and pages 4-5 show photos 3-4.
     */
    private final int adPositionRelativeToPosition = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for write permission at start, because sharing has to save the bitmap to external
        // storage.
        PermissionHelper.Instance.onRequestWritePermission(this);
        //            get the information from the intent
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                pagerPosition = extras.getInt(EXTRA_POSITION, 0);
                String data = extras.getString("parceldata");
                // Both modes need a non-empty "parceldata" string; without one the activity closes
                // before any layout is set.
                if (TextUtils.isEmpty(data)) {
                    finish();
                    return;
                }
                if (extras.containsKey("data")) {
                    isProfileView = extras.getBoolean("data");
                }
                if (extras.containsKey("isFeedGalleryContent")) {
                    isFeedGalleryView = extras.getBoolean("isFeedGalleryContent");
                }
                // Feed gallery mode goes full screen and parses the same "parceldata" JSON as a
                // FeedBlockData.
                if (isFeedGalleryView) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    String json = getIntent().getStringExtra("parceldata");
                    String baseUrl = null;
                    try {
                        // If this lookup throws, baseUrl stays null and getValidUrl receives a
                        // null base.
                        baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
                    } catch (IOException e) {
                    }
                    FeedBlockData feedBlock = new Gson().fromJson(json, FeedBlockData.class);
                    if (feedBlock == null) {
                        Logger.e("Gallery error - invalid json was passed via the launch intent.");
                    } else {
                        categoryId = feedBlock.categoryId;
                        // Keeps an asset only if it is non-null and getValidUrl resolves its path.
                        // The original ImageInfo is kept, not the resolved URL. Example: 4 assets
                        // with one null and one unresolvable give imageData of length 2.
                        if (feedBlock.assets != null && feedBlock.assets.length != 0) {
                            ArrayList<ImageInfo> imageList = new ArrayList<>();
                            for (ImageInfo image : feedBlock.assets) {
                                if (image != null) {
                                    String goodUrl = HttpHelper.getValidUrl(image.path, baseUrl);
                                    if (goodUrl != null) {
                                        imageList.add(image);
                                    }
                                }
                            }
                            // If no asset survives, imageData stays null and the check below
                            // closes the activity.
                            if (imageList.size() > 0)
                                imageData = imageList.toArray(new ImageInfo[imageList.size()]);
                        }
                    }
                } else {
                    // Profile mode reads the JSON as a TalentPojo. A null result leaves imageData
                    // null.
                    profileData = new Gson().fromJson(data, TalentPojo.class);
                    if (profileData != null) {
                        if (!isProfileView) {
                            if (profileData.getGallery() != null)
                                imageData = profileData.getGallery();
                        } else {
                            // Single-image profile view: a one-element array holding the detailed
                            // image, or the activity closes when there is none.
                            imageData = new ImageInfo[1];
                            if (profileData.getDetailedImage() != null) {
                                imageData[0] = profileData.getDetailedImage();
                            } else {
                                finish();
                                return;
                            }
                        }
                    }
                }
                // Shared exit for both modes, covering empty filters, missing galleries and JSON
                // that parsed to null.
                if (imageData == null || imageData.length == 0) {
                    finish();
                    return;
                }

                // The layout with up navigation is used only outside feed gallery mode and only
                // when an action bar exists.
                if (getSupportActionBar() != null && !isFeedGalleryView) {
                    setContentViewWithUp(R.layout.full_photo_viewpager);
                } else {
                    setContentView(R.layout.full_photo_viewpager);
                }

                pageIndicator = (ProgressBar) findViewById(R.id.progressBar);
                if (getSupportActionBar() != null && !isFeedGalleryView) {
                    // The title comes from the profile, so it is set only in profile mode, where
                    // profileData is non-null by this point.
                    setHeading(profileData);
                }
                // Has to run after setContentView, because it looks up the pager and progress bar
                // in that layout.
                initializePager();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Error obtaining event object from the parcel.");
            }
        }
        // Runs even if setup above failed; findViewById returns null when no content view was set,
        // and then this block is skipped.
        if (isFeedGalleryView) {
            final View close = findViewById(R.id.close);
            if (close != null) {
                // In feed gallery mode the action bar is hidden and the close view takes over its
                // exit role.
                getSupportActionBar().hide();
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                final View parent = (View) close.getParent();
//                expanding touchable area for close button.
                final TouchDelegateComposite delegatesParent = new TouchDelegateComposite(parent);
                // Posted to the parent's queue so that it runs after onCreate returns, when the
                // views have been attached.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        // Enlarges the close button's touch area to at least
                        // getClickablesMinSizeRequired() through the parent's touch delegate.
                        delegatesParent.newDelegate(close, getClickablesMinSizeRequired());
                        parent.setTouchDelegate(delegatesParent);
                    }
                });
            }
        }

    }


    /**
     * Clears each image's credit before the adapter binds. Pages therefore read a null credit,
     * which affects whether the info icon shows and what text a share carries.
     */
    private void initializePager() {
        for (int i = 0; i < imageData.length; i++) {
            imageData[i].credit = null;
        }
        if (imageData != null && imageData.length > 0) {
            pager = (ViewPager) findViewById(R.id.pager);
            pageAdapter = new AtheletePagerAdapter(imageData, null, null, getResources().getString(R.string.gallery1));
            pager.setAdapter(pageAdapter);
            // An ad is requested only in feed gallery mode, with at least 3 images and a non-zero
            // category. The result arrives later in onAdLoad.
            if (isFeedGalleryView && imageData.length >= 3 && categoryId != 0) {
                GlobalAdManager.INSTANCE.bindDfpAdToGalleryView(
                        SportSelectionManager.Instance.getStringIdFromCategoryId(categoryId), this);
            }
            // Moves to the requested start page and sets the progress to match.
            setIndicatorPosition();
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pagerPosition in step with swipes so that onAdLoad can shift it correctly.
                pagerPosition = position;
                setIndicatorProgress(pagerPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setIndicatorPosition() {
        // If the stored position is past the last page, ViewPager clamps it to a valid index.
        pager.setCurrentItem(pagerPosition);
        setIndicatorProgress(pagerPosition);
    }

    private void setIndicatorProgress(int position) {
        if (imageData != null && imageData.length > 0) {
            // Uses integer percent over the adapter count, which includes the ad page. Example:
            // position 2 of 5 pages gives 300/5 = 60; the last page always gives 100.
            pageIndicator.setProgress(((position + 1) * 100) / pageAdapter.getCount());
        }
    }

    @Override
    public void onAdLoad(PublisherAdView mAdView) {
        // Setting the adapter again makes the pager rebuild its pages with the new count.
        // Positions at or after the ad slot move up by one: a user on index 3 (photo 3) lands on
        // index 4, where photo 3 now sits.
        publisherAdView = mAdView;
        if (publisherAdView != null) {
            pager.setAdapter(pageAdapter);
            if (pagerPosition >= adPositionRelativeToPosition)
                pagerPosition += 1;
        }
        // Runs even when the ad is null, re-applying the current position and progress.
        setIndicatorPosition();
    }

    /**
     * Maps pager indices to photos and inserts the ad page when an ad exists. Caption and credit
     * come from each ImageInfo; the constructor values are passed as null.
     */
    protected class AtheletePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private TouchImageView ivFullPic;
        private String photoCaption;
        private String photoCredit;
        private String galleryTitle;
        private TextView tvTag;
        private Designer designer;
        private ImageInfo[] photos;
        private boolean showPhotoInfo;

        public AtheletePagerAdapter(ImageInfo[] photos, String caption, String credit, String title) {
            this.photos = photos;
            inflater = getLayoutInflater();
            photoCaption = caption;
            photoCredit = credit;
            galleryTitle = title;
            showPhotoInfo = true;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // One extra page exists while an ad is present.
            return publisherAdView != null ? photos.length + 1 : photos.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and recreate every page on a data
            // change, so pages move to their new indices after the ad is inserted.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState does nothing.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout;
            imageLayout = bindGalleryItemView(view, position);
            return imageLayout;
        }

        @NonNull
        protected View bindGalleryItemView(final ViewGroup view, int position) {
            View imageLayout;
            if (position == adPositionRelativeToPosition && publisherAdView != null) {
                imageLayout = getAdView(view);
            } else {
                if (publisherAdView != null && position > adPositionRelativeToPosition) {
                    position -= 1;
                }
                imageLayout = getLayoutForView(view);
                final TouchImageView ivFullPic = (TouchImageView) imageLayout.findViewById(R.id.ivFullPic);
                final ImageView ivShare = (ImageView) imageLayout.findViewById(R.id.ivShare);
                ImageView ivInforamtion = (ImageView) imageLayout.findViewById(R.id.ivInforamtion);
                ImageInfo photoTemp = photos[position];
                final String imagePath = photoTemp.getPath();
                final String imgUrl = imagePath;
                // The share icon starts hidden; tapping the image or the info icon toggles it.
                ivShare.setVisibility(View.GONE);
                final String photoCaption = photoTemp.getCaption();
                final String photoCredit = photoTemp.getCredit();
                final String cameFrom = getResources().getString(R.string.camefrom);

                // Copies this page's data into shareImageData. On M and above without permission
                // it only requests permission, so the user must tap again once it is granted.
                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareImageData = new ShareImageData();
                        shareImageData.imgUrl = imgUrl;
                        shareImageData.ivFullPic = ivFullPic;
                        shareImageData.photoCaption = photoCaption;
                        shareImageData.photoCredit = photoCredit;
                        shareImageData.galleryTitle = galleryTitle;
                        shareImageData.cameFrom = cameFrom;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkStoragePermission())
                                shareImage(shareImageData);
                            else
                                PermissionHelper.Instance.onRequestWritePermission(FeedGalleryDoverActivity.this);
                        } else {
                            shareImage(shareImageData);
                        }
                    }
                });


                ivFullPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setInformatiovisiblityListenrer(ivShare);
                    }
                });
                ivInforamtion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setInformatiovisiblityListenrer(ivShare);
                        // Records "ON" when the toggle just made the share icon visible, and "OFF"
                        // otherwise.
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                            map.put(AnalyticsEventProperty.result, ivShare.getVisibility() == View.VISIBLE ? "ON" : "OFF");
                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_IMAGE_INFO, map);
                        }
                    }
                });
                // The info icon appears only when the photo has a non-empty caption or credit.
                if ((photoTemp.getCaption() != null && !photoTemp.getCaption().isEmpty()) ||
                        (photoTemp.getCredit() != null && !photoTemp.getCredit().isEmpty())) {
                    ivInforamtion.setVisibility(View.VISIBLE);
                } else {
                    ivInforamtion.setVisibility(View.GONE);
                }

                String displayImgUrl = imagePath;
                if (ivFullPic != null) {
                    try {
                        // Prefers a density-specific URL; on IOException the raw path is used
                        // instead.
                        displayImgUrl = ImageManager.Instance.getDensitySpecUrl(imagePath);
                    } catch (IOException e) {
                        // fall back to the original image path
                    }
                    // The placeholder comes from getDefaultImage, so a subclass can change it;
                    // ic_default_error is shown if loading fails.
                    ImageLoader.getInstance().displayImage(displayImgUrl, ivFullPic, ImageManager.Instance.getDisplayOptions(getDefaultImage(), R.drawable.ic_default_error));
                    // Logged each time a page is instantiated, so a page that was destroyed and
                    // swiped back to logs again.
                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                        map.put(AnalyticsEventProperty.itemName, imgUrl);
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_IMAGE, map);
                    }
                }
                ((ViewPager) view).addView(imageLayout, 0);
            }
            return imageLayout;
        }

        private View getAdView(ViewGroup viewGroup) {
            // Inflated without a parent. The ad view is detached from any earlier page first,
            // because Android refuses to add a view that already has a parent.
            View view = getLayoutInflater().inflate(R.layout.item_gallery_ad_view, null, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.adParentLayout);
            if (publisherAdView.getParent() != null) {
                ((ViewGroup) publisherAdView.getParent()).removeView(publisherAdView);
            }
            layout.addView(publisherAdView);
            ((ViewPager) viewGroup).addView(view, 0);
            return view;
        }

        /**
         * Overridable hook for the page layout. It inflates against the container for layout
         * params but does not attach; the caller adds the page.
         */
        protected View getLayoutForView(ViewGroup view) {
            return inflater.inflate(R.layout.photo_full_zoom_pic, view, false);
        }

        protected int getDefaultImage() {
            return R.drawable.team_leader_default;
        }

        /**
         * Toggles the share icon between GONE and VISIBLE. An INVISIBLE icon stays hidden and
         * becomes GONE.
         */
        private void setInformatiovisiblityListenrer(ImageView ivShare) {
            ivShare.setVisibility(ivShare.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    private void setHeading(TalentPojo profileData) {
        // Joins title1 and title2 with a single space only when both are non-empty: "A" and "B"
        // give "A B", and a lone "B" gives "B".
        StringBuilder title = new StringBuilder("");
        if (!TextUtils.isEmpty(profileData.getTitle1())) {
            title.append(profileData.getTitle1());
        }
        if (title.length() > 0 && !TextUtils.isEmpty(profileData.getTitle2())) {
            title.append(" ");
        }
        if (!TextUtils.isEmpty(profileData.getTitle2())) {
            title.append(profileData.getTitle2());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title.toString());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Stops at the first granted write permission and takes no further action, so the share
        // waits for the next tap on the icon.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grandResult = grantResults[i];

            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grandResult == PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }

    }

    public void shareImage(ShareImageData shareImageData) {
        //Getting Image Url.
        if (shareImageData != null && !TextUtils.isEmpty(shareImageData.imgUrl)) {
            try {
                // The base URL plus "/" plus the relative path is used only as the analytics
                // source; what is shared is the bitmap file.
                String url = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + shareImageData.imgUrl;
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                    Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                    map.put(AnalyticsEventProperty.source, url);
                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.SHARE_GALLERY_PHOTO, map);
                }

                // Returns null when the image has not loaded as a BitmapDrawable or the file could
                // not be written, and then nothing is shared.
                Uri bmpUri = getLocalBitmapUri(shareImageData.ivFullPic);
                if (bmpUri != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    /*Google analytics*/
                    AnalyticsManager.Instance.trackGoogleEvent(
                            "Person",
                            "Photo Shared",
                            null, null, null, null, null,
                            null,
                            AuthManager.Instance.getLoginState(),
                            pushHelper.getUserPushPreference(), null, null);

                    // The text is the title followed by the caption and credit lines that are
                    // non-null. When both are null, no EXTRA_TEXT is added.
                    if (shareImageData.photoCaption != null && shareImageData.photoCredit != null) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareImageData.galleryTitle + "\n" + shareImageData.photoCaption + "\n" + shareImageData.photoCredit);
                    } else if (shareImageData.photoCaption != null) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareImageData.galleryTitle + "\n" + shareImageData.photoCaption);
                    } else if (shareImageData.photoCredit != null) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareImageData.galleryTitle + "\n" + shareImageData.photoCredit);
                    }
                    sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // The subject combines the camefrom string resource and the gallery title.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareImageData.cameFrom + " " + shareImageData.galleryTitle);

                    sendIntent.setType("image/png");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                    // Starts the slide transition after the chooser launches.
                    TransitionHelper.Instance.activitySlideRightToLeft(this);
                }
            } catch (Exception e) {
                // Any failure, including a base URL lookup error, is only logged; the user gets no
                // feedback.
                Logger.logException(e);
            }

        }
    }

    protected boolean checkStoragePermission() {

        // Returns true only when WRITE_EXTERNAL_STORAGE is currently granted.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public Uri getLocalBitmapUri(TouchImageView imageView) {
        // Extract the Bitmap from the TouchImageView's drawable, if it is a BitmapDrawable.

        Uri bmpUri = null;
        // Only a BitmapDrawable can be saved, so a placeholder or an unloaded view that is not one
        // returns null.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = ((BitmapDrawable) imageView.getDrawable());
            Bitmap bmp = bmpDrawable.getBitmap();

            // Store image in the public Downloads directory
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                // Creates the Downloads directory if it is missing; the stream below fails with an
                // IOException if it still cannot be written.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    /**
     * One share request, holding the page's image view plus its caption, credit, title and origin
     * label.
     */
    class ShareImageData {
        public String galleryTitle;
        public String photoCaption;
        public String photoCredit;
        public TouchImageView ivFullPic;
        public String imgUrl;
        public String cameFrom;
    }

}
