package com.melvoto.android.core.sal.feed;

/**
 * One where-to-watch entry of FeedServiceWhereToWatchResponse. No code reads its contents yet,
 * so it declares no fields; Gson skips the JSON keys it does not know.
 */
public class WhereToWatchInfo {
}
