/*
 * Sends all app logging to android.util.Log at four levels. Each one-argument method forwards to
 * its two-argument form under the fixed app tag, and String.valueOf turns a null message into the
 * text "null".
 */
package com.symenix.android.base.util;

import android.util.Log;

/**
 * The app's one log front. Messages without a tag go under the app tag.
 */
public final class Logger {

    private static final String mAppTag = "Symenix";

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private Logger() {
    }

    public static void d(String message) {
        d(mAppTag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        i(mAppTag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(mAppTag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String message) {
        e(mAppTag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(Throwable t) {
        logException(mAppTag, t);
    }

    public static void logException(String tag, Throwable t) {
        // The throwable's message heads the entry and Log adds its stack trace after it; a null
        // throwable logs just the text null.
        Log.e(tag, String.valueOf(t == null ? null : t.getMessage()), t);
    }
}
