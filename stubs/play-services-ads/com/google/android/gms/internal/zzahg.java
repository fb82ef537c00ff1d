// Stand-in for an obfuscated internal helper class of the Google Mobile Ads SDK (not served),
// which LiveGameCustomTextView calls directly: it only runs a task on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzahg {

    private zzahg() {
    }

    /** Runs the task now when on the main thread, otherwise posts it to the main looper. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
