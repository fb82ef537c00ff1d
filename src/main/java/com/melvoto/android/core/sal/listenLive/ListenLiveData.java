package com.melvoto.android.core.sal.listenLive;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * A live audio broadcast of the listen-live feed. The start and end times are UTC date strings;
 * streamUrl is the audio stream. listPos is the item's position among the dated rows of the
 * list, set by the list and not part of the JSON.
 */
public class ListenLiveData extends FeedBlockData {
    private String eventStartTime;
    private String eventEndTime;
    private String streamUrl;
    public transient int listPos;

    public String getEventStartTime() {
        return eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
