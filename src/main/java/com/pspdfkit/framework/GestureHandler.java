package com.pspdfkit.framework;

import android.view.MotionEvent;

/**
 * Receives the gestures dispatched by {@link GestureManager}.
 */
public interface GestureHandler {
    /**
     * Called in onDown() at the start of every gesture.
     *
     * @param e The motion event.
     */
    void onTouchDown(MotionEvent e);

    /**
     * Returns whether or not the gesture handler will accept the given gesture.
     *
     * @param gesture The type of gesture.
     * @param e       The motion event.
     * @return True if the gesture is accepted.
     */
    boolean acceptsGesture(GestureType gesture, MotionEvent e);

    /**
     * Distributed from {@link GestureRecognizer}
     */
    void onShowPress(MotionEvent e);

    /**
     * Distributed from {@link GestureRecognizer}
     */
    boolean onSingleTap(MotionEvent e);

    /**
     * Distributed from {@link GestureRecognizer}
     */
    boolean onDoubleTap(MotionEvent e);

    /**
     * Distributed from {@link GestureRecognizer}
     */
    boolean onLongPress(MotionEvent e);

    /**
     * Distributed from {@link GestureRecognizer}
     */
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * Called when the touch is released, or when another handler consumed the long press.
     *
     * @param e The motion event.
     */
    void onCancel(MotionEvent e);
}
