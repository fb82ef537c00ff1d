package com.melvoto.android.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvoto.android.core.app.CoreApplication;
import com.symenix.android.base.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground, from the activities' lifecycle, and tells listeners
 * when it moves to the background or back. The app counts as gone to the background once no
 * activity is resumed for CHECK_DELAY ms, so moving from one screen to the next is no switch.
 */
public class AppStatusUtil implements Application.ActivityLifecycleCallbacks {

    private static final long CHECK_DELAY = 500;

    private static AppStatusUtil sInstance;

    private boolean mForeground;
    private boolean mPaused = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private Runnable mCheck;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * @return the app's tracker; made on first use (the app's initialization), when no screen of
     * the app has been resumed yet
     */
    public static synchronized AppStatusUtil get(Context context) {
        if (sInstance == null) {
            sInstance = new AppStatusUtil();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static AppStatusUtil get() {
        return get(CoreApplication.getInstance());
    }

    public boolean isForeground() {
        return mForeground;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            Logger.d("App went to the foreground");
            for (Listener l : mListeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mHandler.postDelayed(mCheck = new Runnable() {
            @Override
            public void run() {
                if (mForeground && mPaused) {
                    mForeground = false;
                    Logger.d("App went to the background");
                    for (Listener l : mListeners) {
                        l.onBecameBackground();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
