package com.melvoto.android.core.sal.feed;

import java.util.Date;

/**
 * A video or audio item of the multimedia feed. The media kind comes from detailsURLType
 * ("video" or "audio"), mediaLink is the stream to play and pid/mediaId identify it with the
 * player.
 */
public class MultimediaFeedBlock extends FeedBlockData {
    private String mediaLink;
    private String mediaId;
    private String pid;
    private String sportName;
    private Date eventDate;
    private boolean isFree;
    private boolean isLive;
    private boolean hasAds;

    public boolean isAudio() {
        return "audio".equalsIgnoreCase(detailsURLType);
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPID() {
        return pid;
    }

    public String getSportName() {
        return sportName;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean hasAds() {
        return hasAds;
    }
}
