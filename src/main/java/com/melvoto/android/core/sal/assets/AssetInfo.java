package com.melvoto.android.core.sal.assets;

/**
 * An image the app shows from the server instead of its own: its type (e.g. Loading_Landing_Image,
 * Menu_Icon), the name it is for (e.g. a menu item's title) and the image path below the image
 * base URL.
 */
public class AssetInfo {
    private String type;
    private String name;
    private String imagePath;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
