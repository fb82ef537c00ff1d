package com.melvoto.android.core.sal.ads;

import com.symenix.android.base.sal.ImageInfo;

/**
 * An in-feed ad: the image shown in the feed row and the destination it opens, where adUrlType
 * tells how to open adUrl (e.g. "article", "video").
 */
public class Ad {
    private int id;
    private String title;
    private ImageInfo feedImage;
    private String adUrl;
    private String adUrlType;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ImageInfo getFeedImage() {
        return feedImage;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAdUrlType() {
        return adUrlType;
    }
}
