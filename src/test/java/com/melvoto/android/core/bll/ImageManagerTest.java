/*
 * Checks the image manager once the server config has loaded. It covers how image paths become
 * URLs for the screen density, and how startup images and menu icons are saved, read and cleared
 * in the images table of the app provider. The config load in setUp has to succeed first, because
 * relative paths are joined to the image base URL it fetched.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import com.google.gson.Gson;
import com.melvoto.android.core.Backend;
import com.melvoto.android.core.config.activity.StartupActivityConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.symenix.android.base.helper.NavMenuItem;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier fixes the density that the expected URL suffixes below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ImageManagerTest {

    @Rule
    public final Backend.Server mServer = new Backend.Server();

    @Before
    public void setUp() throws Exception {
        Backend.target("1", "1");
        // A successful load supplies the image and static base URLs that the tests join paths to.
        assertTrue(ServerManager.Instance.loadBackground());
    }

    @Test
    public void imageUrlsFollowTheScreenDensity() throws Exception {
        String images = mServer.baseUrl() + "/images";
        // A path joins the images base with or without a leading slash, and the density suffix
        // goes before the extension: news/101.jpg becomes news/101_xhdpi.jpg.
        assertEquals(images + "/news/101_xhdpi.jpg", ImageManager.Instance.getDensitySpecUrl("news/101.jpg"));
        assertEquals(images + "/news/101_thumb_xhdpi.jpg", ImageManager.Instance.getDensitySpecThumbUrl("/news/101.jpg"));
        // The events variant gives an xxhdpi thumb even on this xhdpi device.
        assertEquals(images + "/news/101_thumb_xxhdpi.jpg", ImageManager.Instance.getDensitySpecThumbUrlforEvents("news/101.jpg"));
        // an absolute path stays on its host; the query is kept
        assertEquals("http://cdn.example/a/b_xhdpi.png?v=2", ImageManager.Instance.getDensitySpecUrl("http://cdn.example/a/b.png?v=2"));
        // This variant adds @2x before the extension for this density and joins no base URL.
        assertEquals("_icon@2x.png", ImageManager.Instance.getOlemissDensitySpecUrl("_icon.png", RuntimeEnvironment.getApplication()));
        // An empty path throws MalformedURLException instead of returning a URL.
        try {
            ImageManager.Instance.getDensitySpecThumbUrl("");
            fail("an empty path has no image");
        } catch (MalformedURLException expected) {
        }
    }

    @Test
    public void screenImagesAndMenuIconsAreStoredByIdAndType() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
        final ContentResolver resolver = app.getContentResolver();
        String base = mServer.baseUrl() + "/static/";

        // Slot 3 reports version 0 while nothing is stored in it.
        assertEquals(0, ImageManager.Instance.getCurrentImageVersionFromDB(app, 3, uri, resolver));
        // Saves the background under slot 3. The version stored is the background's 2, not the
        // logo's 9.
        ImageManager.Instance.saveImageToTheDataBase(app, new Gson().fromJson(
                "{\"bgImageUrl\": \"" + base + "splash.png\", \"bgImageVersion\": 2, \"logoUrl\": \"" + base + "logo.png\", \"logoVersion\": 9}",
                StartupActivityConfig.class), 3);
        assertEquals(2, ImageManager.Instance.getCurrentImageVersionFromDB(app, 3, uri, resolver));
        byte[] splash = ImageManager.Instance.getImageFromDB(app, 3, uri, resolver);
        // The stored bytes are the downloaded file: index 1 holds 'P', as in a PNG file's header.
        assertEquals('P', splash[1]);
        // without a background the logo is stored, with its version
        ImageManager.Instance.saveImageToTheDataBase(app, new Gson().fromJson(
                "{\"logoUrl\": \"" + base + "logo.png\", \"logoVersion\": 5}", StartupActivityConfig.class), 1);
        assertEquals(5, ImageManager.Instance.getCurrentImageVersionFromDB(app, 1, uri, resolver));

        final NavMenuItem schedule = new Gson().fromJson("{\"id\": 7, \"iconURL\": \"" + base + "icons/7.png\"}", NavMenuItem.class);
        // Item 8 has no icon URL, so no icon is ever stored for it.
        final NavMenuItem[] items = {schedule, new Gson().fromJson("{\"id\": 8}", NavMenuItem.class)};
        // The wait below shows the icon may be stored only after saveIconToDB returns.
        ImageManager.Instance.saveIconToDB(app, schedule, schedule.id);
        Backend.await(() -> !ImageManager.Instance.getImagesFromDB(app, items, uri, resolver).isEmpty());
        HashMap<Integer, byte[]> icons = ImageManager.Instance.getImagesFromDB(app, items, uri, resolver);
        // Only item 7 is present, so items without a stored icon are left out of the map rather
        // than mapped to null.
        assertEquals(Collections.singleton(7), icons.keySet());

        // Clearing the side-nav icons removes the menu icons but leaves the startup image in slot
        // 3.
        ImageManager.Instance.clearSideNavIconsFromDB(app, uri, resolver);
        assertTrue(ImageManager.Instance.getImagesFromDB(app, items, uri, resolver).isEmpty());
        assertNotNull(ImageManager.Instance.getImageFromDB(app, 3, uri, resolver));
    }
}
