package com.symenix.android.cbslive;

/**
 * A video or audio clip of CBS Live: whether it is free or live, the stream to play, and the ids
 * (pid, mediaId) the entitlement is checked for. eventDate is "yyyy-MM-dd".
 */
public class MultimediaAsset {

    private final boolean mFree;
    private final boolean mLive;
    private final String mMediaLink;
    private final boolean mVideo;
    private final boolean mHasAds;
    private final String mPid;
    private final String mMediaId;
    private final String mTitle;
    private final String mEventDate;

    public MultimediaAsset(boolean free, boolean live, String mediaLink, boolean video, boolean hasAds, String pid,
                           String mediaId, String title, String eventDate) {
        mFree = free;
        mLive = live;
        mMediaLink = mediaLink;
        mVideo = video;
        mHasAds = hasAds;
        mPid = pid;
        mMediaId = mediaId;
        mTitle = title;
        mEventDate = eventDate;
    }

    public boolean isFree() {
        return mFree;
    }

    public boolean isLive() {
        return mLive;
    }

    public String getMediaLink() {
        return mMediaLink;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public String getPid() {
        return mPid;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return String.format("%s [%s, %s%s%s, %s]", mTitle, mMediaId, mFree ? "free" : "paid", mLive ? ", live" : "",
                mHasAds ? ", ads" : "", mEventDate);
    }
}
