/*
 * Runnable that grows a view's hit rectangle by fixed margins and installs it on the parent as a
 * TouchDelegate. run must execute after layout, because getHitRect reads the view's current
 * bounds.
 */
package com.symenix.android.base.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Enlarges the touchable area of a view by installing a {@link TouchDelegate} on its parent.
 */
public class TouchExtender implements Runnable {
    /**
     * Weak reference, so a queued runnable does not keep the view alive; run does nothing once the
     * view is collected.
     */
    private WeakReference<View> mView;
    private int right;
    private int left;
    private int top;
    private int bottom;

    public TouchExtender(View view, int left, int right, int top, int bottom) {
        mView = new WeakReference<View>(view);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void run() {
        View view = this.mView.get();
        if (view != null) {
            Rect touchSquare = extendSquare(view, right, left, bottom, top);
            TouchDelegate touchDelegate = new TouchDelegate(touchSquare, view);
            // A parent that is null or not a View is skipped; otherwise any delegate the parent
            // already had is replaced.
            if (View.class.isInstance(view.getParent())) {
                ((View) view.getParent()).setTouchDelegate(touchDelegate);
            }
        }
    }

    /**
     * Hit rect (10,10,50,50) with right 5, left 5, bottom 8, top 8 becomes (5,2,55,58). A null
     * view yields an empty Rect.
     */
    public static Rect extendSquare(View v,int right, int left, int bottom, int top) {
        if (null == v) {
            return new Rect();
        }
        Rect r = new Rect();
        v.getHitRect(r);
        r.right += right;
        r.left -= left;
        r.bottom += bottom;
        r.top -= top;
        return r;
    }


}
