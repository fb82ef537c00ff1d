/*
 * Shows a text view that alternates between two states, each made of a string, a text color and an
 * optional left drawable, switching about every three seconds with a half-second fade-in.
 * startLiveAnimation stores the three arrays in fields that updateLiveStatus also reads, then
 * starts one background thread. Every ANIMATION_REPEAT_DURATION ms that thread passes a fade
 * animation to zzahg.runOnUiThread, and the animation's start callback calls updateLiveStatus to
 * swap to the other state. stopLiveAnimation interrupts the thread, and detaching from the window
 * calls it, so the loop ends along with the view.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.android.gms.internal.zzahg;

public class LiveGameCustomTextView extends CustomTextView {


    /**
     * Length in ms of each fade, during which alpha goes from 0 to 1.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Time in ms the thread sleeps after posting one fade and before posting the next.
     */
    private static final int ANIMATION_REPEAT_DURATION = 3000;

    /**
     * Indexes 0 and 1 of these three arrays describe the two states, so each array needs at least
     * two entries; a drawable id of 0 means no left drawable.
     */
    private int[] viewLeftDrawables;
    private int[] viewTextColors;
    private String[] animationStrings;

    /**
     * Kept so a running loop is reused rather than duplicated, and so stopLiveAnimation can
     * interrupt it.
     */
    private Thread liveAnimationThread;


    public LiveGameCustomTextView(Context context) {
        super(context);
    }

    public LiveGameCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveGameCustomTextView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop so it stops posting animations for a view that is no longer attached.
        stopLiveAnimation();
    }

    /**
     * Alternates the view between the two given states every 3 seconds,
     * fading in each change.
     *
     * @param animationStrings   : array of two strings to be shown, one is live other is countdown
     * @param viewLeftDrawables: array of two drawables to be shown, one is live other is time remaining
     * @param viewTextColors     : array of two text colors to be shown, one is live other is time remaining
     */
    public void startLiveAnimation(final String[] animationStrings, final int[] viewLeftDrawables, final int[] viewTextColors) {
        // The arrays are stored before the thread check, so a loop that is already running picks
        // up the new states on its next pass.
        this.animationStrings = animationStrings;
        this.viewLeftDrawables = viewLeftDrawables;
        this.viewTextColors = viewTextColors;

        // A null or empty first string means no alternation. Any running loop is stopped, State 1
        // is shown once and no thread is started.
        if (animationStrings[0] == null || animationStrings[0].isEmpty()) {
            // Stopping first keeps a running loop from overwriting the fixed state set below.
            stopLiveAnimation();
            setText(animationStrings[1]);
            setTextColor(getResources().getColor(
                    viewTextColors[1]));
            setCompoundDrawablesWithIntrinsicBounds((viewLeftDrawables[1] != 0 ? getResources().getDrawable(viewLeftDrawables[1]) : null), null, null, null);
            return;
        }

        // A thread is created only when none exists or the previous one has finished; otherwise
        // the running loop is reused.
        if (liveAnimationThread == null
                || !liveAnimationThread.isAlive()) {
            liveAnimationThread = new Thread() {
                public void run() {
                    // Each pass posts one fade and then sleeps; an interrupt during the sleep ends
                    // the loop through the catch below.
                    while (!isInterrupted()) {
                        try {
                            zzahg.runOnUiThread(new Runnable() {

                                public void run() {
                                    Animation fadeOutAnimation = new AlphaAnimation(
                                            0.0f, 1.0f);
                                    fadeOutAnimation
                                            .setDuration(ANIMATION_DURATION);
                                    fadeOutAnimation
                                            .setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {
                                                    // The state is swapped as the fade-in begins, so the
                                                    // new text appears from transparent.
                                                    updateLiveStatus();
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                }
                                            });
                                    startAnimation(fadeOutAnimation);
                                }
                            });
                            Thread.sleep(ANIMATION_REPEAT_DURATION);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // sleep clears the flag; restore it so the loop ends
                            interrupt();
                        }
                    }
                }
            };

            liveAnimationThread.start();
        }
    }

    public void stopLiveAnimation() {
        if (liveAnimationThread != null) {
            liveAnimationThread.interrupt();
        }
    }

    /**
     * Picks the other state by comparing the current text with state 0. If the view shows
     * animationStrings[0], index becomes 1; any other text, including the state 1 string, gives
     * index 0, so the view alternates.
     */
    private void updateLiveStatus() {
        int index = 0;
        if (getText().equals(animationStrings[0]))
            index = 1;

        // Any exception here, such as a missing resource or an array too short, is printed and the
        // remaining setters are skipped.
        try {
            setText(animationStrings[index]);
            setTextColor(getResources().getColor(viewTextColors[index]));
            setCompoundDrawablesWithIntrinsicBounds((viewLeftDrawables[index] != 0 ? getResources().getDrawable(viewLeftDrawables[index]) : null), null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
