package com.symenix.android.base.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link TouchDelegate} holding several delegates, since a parent view keeps only one. Set it on
 * the common parent of the views whose touch areas are grown with {@link #newDelegate}.
 */
public class TouchDelegateComposite extends TouchDelegate {

    private final List<TouchDelegate> mDelegates = new ArrayList<TouchDelegate>();

    public TouchDelegateComposite(View view) {
        super(new Rect(), view);
    }

    /**
     * Grows the hit rect of the view, centred, to at least minSize by minSize pixels and adds a
     * delegate for it. The view must be laid out, and be a child of the view this composite is
     * set on. A size of 0 keeps the view's own bounds.
     */
    public void newDelegate(View view, int minSize) {
        if (view == null) {
            return;
        }
        int extraWidth = Math.max(0, minSize - view.getWidth());
        int extraHeight = Math.max(0, minSize - view.getHeight());
        Rect area = TouchExtender.extendSquare(view, extraWidth - extraWidth / 2, extraWidth / 2,
                extraHeight - extraHeight / 2, extraHeight / 2);
        mDelegates.add(new TouchDelegate(area, view));
    }

    /**
     * Offers the event to each delegate in the order they were added; the first that handles it
     * wins. The event's location is restored before each try, because a delegate moves it into its
     * view's coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        for (TouchDelegate delegate : mDelegates) {
            event.setLocation(x, y);
            if (delegate.onTouchEvent(event)) {
                return true;
            }
        }
        event.setLocation(x, y);
        return false;
    }
}
