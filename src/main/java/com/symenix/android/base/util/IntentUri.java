package com.symenix.android.base.util;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The data URI of a launch intent, such as {@code <scheme>://myrewards/rewards?category_id=4}. The
 * host counts as the first segment for containsSegment; getSegments returns the path segments only.
 */
public class IntentUri {

    private Uri mUri;

    public IntentUri(Intent intent) {
        mUri = (intent == null) ? null : intent.getData();
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    /**
     * @return whether the intent was started through a URI
     */
    public boolean launchedByUri() {
        return mUri != null;
    }

    public String getHost() {
        return (mUri == null) ? null : mUri.getHost();
    }

    /**
     * @return the path segments after the host, empty when there are none, null without a URI
     */
    public List<String> getSegments() {
        return (mUri == null) ? null : new ArrayList<String>(mUri.getPathSegments());
    }

    /**
     * @return the last path segment, or the host when the URI has no path
     */
    public String getLastSegment() {
        if (mUri == null) {
            return null;
        }
        String last = mUri.getLastPathSegment();
        return (last == null) ? mUri.getHost() : last;
    }

    /**
     * @return whether the host or a path segment equals the given one, ignoring case
     */
    public boolean containsSegment(String segment) {
        if (mUri == null || segment == null) {
            return false;
        }
        if (segment.equalsIgnoreCase(mUri.getHost())) {
            return true;
        }
        for (String s : mUri.getPathSegments()) {
            if (segment.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the query parameter, or null when absent or the URI is not hierarchical
     */
    public String getParameter(String name) {
        if (mUri == null || !mUri.isHierarchical()) {
            return null;
        }
        return mUri.getQueryParameter(name);
    }

    @Override
    public String toString() {
        return (mUri == null) ? null : mUri.toString();
    }
}
