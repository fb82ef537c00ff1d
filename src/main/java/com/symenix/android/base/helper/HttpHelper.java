package com.symenix.android.base.helper;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers.
 */
public class HttpHelper {

    private HttpHelper() {
    }

    /**
     * Makes a usable URL from a path that is either absolute ("http://...") or relative to
     * baseUrl. Slashes between the two are evened out to one.
     *
     * @return the URL, or null when the path is empty, is relative with no base, or does not form
     * a valid URL
     */
    public static String getValidUrl(String path, String baseUrl) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String url = path.trim();
        if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
            if (TextUtils.isEmpty(baseUrl)) {
                return null;
            }
            String base = baseUrl.trim();
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            while (url.startsWith("/")) {
                url = url.substring(1);
            }
            url = base + "/" + url;
        }
        try {
            new URL(url);
            return url;
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
