package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image URLs and stored images.
 * <p>
 * Image paths are relative to the server's image base URL (ImageBaseUrl) or absolute. The server
 * keeps each image in one size per screen density, named after the density bucket before the
 * extension: "news/1.jpg" is "news/1_xhdpi.jpg" on an xhdpi screen, its thumbnail
 * "news/1_thumb_xhdpi.jpg". The sport images use scale factors instead ("_icon@2x.png").
 * <p>
 * The images table keeps downloaded images by id and type: the screen images of the remote
 * activity configs (splash and sign-in backgrounds or logos, with their version) and the side
 * menu icons (by menu item id).
 */
public enum ImageManager {
    Instance;

    private static final String mLogTag = "IMAGE_MANAGER";

    private static final String TYPE_SCREEN = "screen";
    private static final String TYPE_NAV_ICON = "nav_icon";

    private static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

    private ImageLoader mImageLoader;
    private ExecutorService mDownloader;

    //
    // URLs
    //

    /**
     * @return the image of the path in the screen's density
     * @throws MalformedURLException when the path gives no valid URL or the image base URL is unknown
     */
    public String getDensitySpecUrl(String path) throws MalformedURLException {
        return getDensitySpecificUrl(getImageUrl(path));
    }

    /**
     * @return the thumbnail of the path in the screen's density
     */
    public String getDensitySpecThumbUrl(String path) throws MalformedURLException {
        return insertBeforeExtension(getImageUrl(path), "_thumb_" + DENSITIES[getDensityIndex()]);
    }

    /**
     * Event rows show their thumbnails larger than the feed lists: the thumbnail of the next
     * larger density.
     */
    public String getDensitySpecThumbUrlforEvents(String path) throws MalformedURLException {
        int index = Math.min(getDensityIndex() + 1, DENSITIES.length - 1);
        return insertBeforeExtension(getImageUrl(path), "_thumb_" + DENSITIES[index]);
    }

    /**
     * @return the full image URL made density specific, e.g. ".../a.png" gives ".../a_hdpi.png"
     */
    public String getDensitySpecificUrl(String url) throws MalformedURLException {
        new URL(url);
        return insertBeforeExtension(url, "_" + DENSITIES[getDensityIndex()]);
    }

    /**
     * The sport images' file name in the screen's scale: "_icon.png" is "_icon.png" up to mdpi,
     * "_icon@2x.png" up to xhdpi and "_icon@3x.png" above. An empty name stays empty.
     */
    public String getOlemissDensitySpecUrl(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        String scale = (dpi <= 160) ? "" : (dpi <= 320) ? "@2x" : "@3x";
        return insertBeforeExtension(fileName, scale);
    }

    //
    // Showing images
    //

    /**
     * Options of the universal image loader: the loading image while loading, the error image for
     * a failed or empty URL, cached in memory and on disk.
     */
    public DisplayImageOptions getDisplayOptions(int loadingImageResId, int errorImageResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImageResId)
                .showImageForEmptyUri(errorImageResId)
                .showImageOnFail(errorImageResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Loads the URL into the view, showing the default image meanwhile and the error image when
     * it fails.
     */
    public void setNetworkViewImage(String url, NetworkImageView view, int defaultImageResId, int errorImageResId) {
        if (view == null) {
            return;
        }
        view.setDefaultImageResId(defaultImageResId);
        view.setErrorImageResId(errorImageResId);
        view.setImageUrl(url, getImageLoader());
    }

    /**
     * As above; a positive aspect ratio (height / width) sizes the view to the screen width.
     */
    public void setNetworkViewImage(String url, FeedImageView view, int defaultImageResId, int errorImageResId, float aspectRatio) {
        if (view != null && aspectRatio > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = (int) (CoreApplication.getInstance().getScreenWidth() * aspectRatio);
                view.setLayoutParams(params);
            }
        }
        setNetworkViewImage(url, view, defaultImageResId, errorImageResId);
    }

    //
    // Stored images
    //

    /**
     * @return the stored screen image of the id, or null
     */
    public byte[] getImageFromDB(Context context, int imageId, Uri uri, ContentResolver resolver) {
        byte[] image = null;
        Cursor c = resolver.query(uri, new String[] {"image"}, "image_id=? AND image_type=?",
                new String[] {String.valueOf(imageId), TYPE_SCREEN}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                image = c.getBlob(0);
            }
            c.close();
        }
        return image;
    }

    /**
     * @return the version of the stored screen image of the id, 0 when none is stored
     */
    public int getCurrentImageVersionFromDB(Context context, int imageId, Uri uri, ContentResolver resolver) {
        int version = 0;
        Cursor c = resolver.query(uri, new String[] {"version"}, "image_id=? AND image_type=?",
                new String[] {String.valueOf(imageId), TYPE_SCREEN}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                version = c.getInt(0);
            }
            c.close();
        }
        return version;
    }

    /**
     * Downloads the config's background image (else its logo) and stores it as the screen image
     * of the id, with the image's version, in place of the one stored. Blocks while downloading:
     * call it off the main thread. A failed download keeps the stored image.
     */
    public void saveImageToTheDataBase(Context context, ActivityBaseConfig config, int imageId) {
        boolean background = !TextUtils.isEmpty(config.getBgImageUrl());
        String url = background ? config.getBgImageUrl() : config.getLogoUrl();
        byte[] image = download(url);
        if (image == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("image_id", imageId);
        values.put("image_type", TYPE_SCREEN);
        values.put("version", background ? config.getBgImageVersion() : config.getLogoVersion());
        values.put("image", image);
        replaceImage(context, values);
    }

    /**
     * Removes every stored side menu icon.
     */
    public void clearSideNavIconsFromDB(Context context, Uri uri, ContentResolver resolver) {
        resolver.delete(uri, "image_type=?", new String[] {TYPE_NAV_ICON});
    }

    /**
     * Downloads the menu item's icon in the background and stores it under the id.
     */
    public void saveIconToDB(final Context context, final NavMenuItem item, final int id) {
        if (item == null || TextUtils.isEmpty(item.iconURL)) {
            return;
        }
        final String url = item.iconURL;
        getDownloader().execute(new Runnable() {
            @Override
            public void run() {
                byte[] icon = download(url);
                if (icon != null) {
                    ContentValues values = new ContentValues();
                    values.put("image_id", id);
                    values.put("image_type", TYPE_NAV_ICON);
                    values.put("image", icon);
                    replaceImage(context, values);
                }
            }
        });
    }

    /**
     * @return the stored icons of the menu items, by item id
     */
    public HashMap<Integer, byte[]> getImagesFromDB(Context context, NavMenuItem[] items, Uri uri, ContentResolver resolver) {
        HashMap<Integer, byte[]> icons = new HashMap<Integer, byte[]>();
        if (items == null) {
            return icons;
        }
        for (NavMenuItem item : items) {
            if (item == null || item.id == -1) {
                continue;
            }
            Cursor c = resolver.query(uri, new String[] {"image"}, "image_id=? AND image_type=?",
                    new String[] {String.valueOf(item.id), TYPE_NAV_ICON}, null);
            if (c != null) {
                if (c.moveToFirst() && c.getBlob(0) != null) {
                    icons.put(item.id, c.getBlob(0));
                }
                c.close();
            }
        }
        return icons;
    }

    //
    // Private methods
    //

    private String getImageUrl(String path) throws MalformedURLException {
        String base;
        try {
            base = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
        } catch (IOException e) {
            throw new MalformedURLException("The image base URL is not loaded: " + e.getMessage());
        }
        String url = HttpHelper.getValidUrl(path, base);
        if (url == null) {
            throw new MalformedURLException(String.format("No image URL for path [%s]", path));
        }
        return url;
    }

    private int getDensityIndex() {
        int dpi = CoreApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        int[] limits = {120, 160, 240, 320, 480};
        for (int i = 0; i < limits.length; i++) {
            if (dpi <= limits[i]) {
                return i;
            }
        }
        return DENSITIES.length - 1;
    }

    /**
     * Inserts the text before the extension of the last path segment (query and fragment kept),
     * or at the end of the path when the name has no extension.
     */
    private static String insertBeforeExtension(String url, String text) {
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query != -1) {
            end = query;
        }
        if (fragment != -1 && fragment < end) {
            end = fragment;
        }
        int scheme = url.indexOf("://");
        int pathStart = (scheme == -1) ? 0 : url.indexOf('/', scheme + 3);
        int at = end;
        if (pathStart != -1 && pathStart < end) {
            int dot = url.lastIndexOf('.', end - 1);
            if (dot > url.lastIndexOf('/', end - 1) && dot > pathStart) {
                at = dot;
            }
        }
        return url.substring(0, at) + text + url.substring(at);
    }

    private void replaceImage(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
        resolver.delete(uri, "image_id=? AND image_type=?",
                new String[] {values.getAsString("image_id"), values.getAsString("image_type")});
        resolver.insert(uri, values);
    }

    /**
     * @return the bytes at the URL, null when it can't be read
     */
    private static byte[] download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(mLogTag, String.format("Error - image %s answered %d", url, connection.getResponseCode()));
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            Logger.e(mLogTag, String.format("Error downloading image %s", url));
            Logger.logException(mLogTag, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            mImageLoader = new ImageLoader(ServiceHelper.getRequestQueue(),
                    new ImageLoader.ImageCache() {
                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }
        return mImageLoader;
    }

    private synchronized ExecutorService getDownloader() {
        if (mDownloader == null) {
            mDownloader = Executors.newSingleThreadExecutor();
        }
        return mDownloader;
    }
}
