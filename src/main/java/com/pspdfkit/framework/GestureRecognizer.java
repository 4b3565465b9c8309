/*
 * Wraps one platform gesture detector whose listener, Forwarder, passes each callback on to a
 * SimpleGestureListener. Before every event the two switches are pushed into the detector, so a
 * change applies from the next event. Lift and cancel are reported to the listener after the
 * detector has handled the event, so any tap, fling or scroll of that event comes first.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognizes taps, double taps, long presses, scrolls and flings on the platform detector, and
 * also reports when a touch ends. Long press and double tap can be switched per touch.
 */
public final class GestureRecognizer {

    public boolean longPressEnabled = true;
    public boolean doubleTapEnabled = true;

    private final SimpleGestureListener listener;
    private final GestureDetector detector;
    private final Forwarder forwarder;

    public GestureRecognizer(Context context, SimpleGestureListener listener) {
        this.listener = listener;
        this.forwarder = new Forwarder();
        this.detector = new GestureDetector(context, forwarder);
    }

    /**
     * Same as the two-argument constructor; the byte is ignored.
     */
    public GestureRecognizer(Context context, SimpleGestureListener listener, byte unused) {
        this(context, listener);
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // A null double-tap listener turns off the detector's double-tap tracking, which also
        // stops its delayed single-tap confirmation.
        detector.setIsLongpressEnabled(longPressEnabled);
        detector.setOnDoubleTapListener(doubleTapEnabled ? forwarder : null);
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift calls onUp and then onTouchEnd; a cancel calls only onTouchEnd.
        if (action == MotionEvent.ACTION_UP) {
            listener.onUp(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onTouchEnd(event);
        }
        return handled;
    }

    private final class Forwarder extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return listener.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            listener.onPressShown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With double tap off the detector never confirms taps, so a tap is reported here at
            // lift; with it on this returns false and the tap comes later through
            // onSingleTapConfirmed, once no second tap follows.
            return !doubleTapEnabled && listener.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return listener.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return listener.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            listener.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return listener.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return listener.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /** Every callback does nothing unless overridden. */
    public static class SimpleGestureListener {
        /**
         * The result becomes onTouchEvent's return value for the down event.
         */
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onPressShown(MotionEvent e) {
        }

        public void onUp(MotionEvent e) {
        }

        public void onTouchEnd(MotionEvent e) {
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
