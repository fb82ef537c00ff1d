package com.melvoto.android.core.ui;

/**
 * The row layouts a feed list picks from for a block (ListGridFragmentFragment.getLayoutFromType
 * maps each to a layout resource).
 */
public enum FeedBlockLayout {
    Standard,
    Hero,
    ArticleLeft,
    ArticleRight,
    Video,
    VideoLeft,
    VideoRight,
    GalleryLeft,
    GalleryRight,
    Html,
    Tweet,
    Segment,
    Featured,
    Ad,
    NativeAd
}
