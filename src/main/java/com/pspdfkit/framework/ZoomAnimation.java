package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.animation.AnimationUtils;

/**
 * Animates a zoom by scaling the controller around a focus point on every animation frame.
 */
public final class ZoomAnimation
{
    /**
     * Indicates whether this animation is running.
     */
    public boolean running = true;

    /**
     * The time at which this animation started, as given by AnimationUtils.currentAnimationTimeMillis().
     */
    private long startTimeMillis;

    /**
     * The duration of the animation in milliseconds.
     */
    private long durationMillis;

    /**
     * The X coordinate of the focal point of the zoom on the screen.
     */
    private float focusX;

    /**
     * The Y coordinate of the focal point of the zoom on the screen.
     */
    private float focusY;

    /**
     * The starting scale factor for the zoom.
     */
    private float startScale;

    /**
     * The scale factor that was applied up to the last frame.
     */
    private float currentScale;

    /**
     * The target scale factor for the zoom.
     */
    private float targetScale;

    /**
     * Time of the last frame callback.  Used to determine the current progress.
     */
    private long lastFrameMillis;
    /**
     * Only used as the target for posting frame callbacks.
     */
    private DocumentView view;
    private DocumentLayoutManager controller;
    private Runnable frameCallback;

    public ZoomAnimation(DocumentView view, DocumentLayoutManager controller) {
        this.view = view;
        this.controller = controller;
    }

    /**
     * Advances the zoom by one step. Progress is measured at the time stored by the previous
     * frame. Each step passes the controller a relative factor, so the product of all factors is
     * targetScale / startScale.
     */
    final void onFrame() {
        if (!running) {
            return;
        }

        // A duration of zero or less gives fraction 1, which jumps straight to the target scale.
        float fraction = durationMillis > 0 ?  (float)(lastFrameMillis - startTimeMillis) / (float)durationMillis : 1f;
        if (fraction < 1) {
            float scale = startScale + fraction * (targetScale - startScale);
            // scaleAt takes a factor relative to the scale already applied. Example: start 1,
            // target 2 and fraction 0.5 give scale 1.5; with 1.2 already applied, the factor is
            // 1.25.
            float scaleChange = scale / currentScale;
            controller.scaleAt(scaleChange, focusX, focusY);
            currentScale = scale;

            lastFrameMillis = AnimationUtils.currentAnimationTimeMillis();
            // The next step runs 8 ms later. The chain stops only in the final branch, or when
            // running is cleared.
            ViewCompat.postOnAnimationDelayed(view, frameCallback, 8);
        } else {
            // Animation has ended, handle the final frame and stop the animation.
            float scaleChange = targetScale / currentScale;
            // Applies the remaining ratio so the scale lands exactly on targetScale, however far
            // the last step got.
            controller.scaleAt(scaleChange, focusX, focusY);
            controller.onFlingEnd();
            running = false;
        }
    }

    /**
     * Start a zoom animation at the given coordinates, starting at the given intial scale
     * and elapsing into the target scale.
     */
    public final void startZoom(final float vx, final float vy, final float initialScale, final float targetScale) {
        // Cleared while the fields are rewritten, and set again once the new state is complete.
        running = false;
        focusX = vx;
        focusY = vy;

        currentScale = initialScale;
        startScale = initialScale;
        this.targetScale = targetScale;
        durationMillis = 200;
        controller.beginScroll(focusX, focusY);
        // Start and last-frame times are equal, so the first frame computes fraction 0 and applies
        // a factor of 1.
        lastFrameMillis = AnimationUtils.currentAnimationTimeMillis();
        startTimeMillis = lastFrameMillis;
        running = true;
        if (durationMillis > 0) {
            frameCallback = new Runnable() {
                @Override
                public void run() {
                    onFrame();
                }
            };
            ViewCompat.postOnAnimationDelayed(view, frameCallback, 8);
        } else {
            // We're going to be finished immediately, so don't schedule anything.
            onFrame();
        }
    }

    /**
     * Starts a zoom animation so that the given rectangle is scaled to fit into the visible rectangle.
     * @param visibleRect the location on the screen to fit the rectangle into.
     * @param zoomTo the rect to zoom to; it is expanded in place to the visible aspect ratio.
     * @param startZoom the initial zoom factor
     * @param durationMillis the duration of the animation
     */
    public final void startZoomToRect(final RectF visibleRect, RectF zoomTo, final float startZoom, long durationMillis) {
        running = false;
        //
        // Find the scale at which the rect fits into the visible area, then grow the rect
        // evenly on all sides so that it matches the visible area at that scale.
        //
        float visiblePageWidth = visibleRect.width();
        float visiblePageHeight = visibleRect.height();
        float windowWidth = zoomTo.width();
        float windowHeight = zoomTo.height();

        // Example: a visible area of 1000x800 and a rect of 500x200 give fitWidth 2 and fitHeight
        // 4, so fit is 2 and the rect fills the width.
        float fitWidth = visiblePageWidth / windowWidth;
        float fitHeight = visiblePageHeight / windowHeight;
        float fit = Math.min(fitWidth, fitHeight);

        // Clamp the target zoom to the controller's minimum and maximum zoom.
        final float nz = GeometryUtils.clamp(fit * startZoom, controller.getMinZoom(), controller.getMaxZoom());
        // Equals fit unless the clamp changed the target.
        final float sf = nz / startZoom;

        // Continuing the example with startZoom 1 and no clamping: sf is 2, dfx is 0 and dfy is
        // 200. The rect grows by 100 above and below to 500x400, the visible aspect ratio.
        final float dfx = (visiblePageWidth / sf) - windowWidth;
        final float dfy = (visiblePageHeight / sf) - windowHeight;

        zoomTo.left -= dfx / 2;
        zoomTo.right += dfx / 2;
        zoomTo.top -= dfy / 2;
        zoomTo.bottom += dfy / 2;

        // The focus is the point that stays fixed when the grown rect is mapped onto the visible
        // rect.
        focusX = interpolate((int) zoomTo.left, (int) zoomTo.right, (int) visibleRect.left, (int) visibleRect.right);
        focusY = interpolate((int) zoomTo.top, (int) zoomTo.bottom, (int) visibleRect.top, (int) visibleRect.bottom);

        currentScale = startZoom;
        startScale = startZoom;
        targetScale = nz;
        this.durationMillis = durationMillis;

        // If the scale would not change, the rect's centre is scrolled into view instead of
        // animating a zoom.
        if (Math.abs(startZoom - nz) < 0.0001f) {
            controller.scrollCenteredTo((int)((zoomTo.left + zoomTo.right) / 2),(int)((zoomTo.top + zoomTo.bottom) / 2), (int)durationMillis);
            running = false;
        } else {
            controller.beginScroll(focusX, focusY);
            lastFrameMillis = AnimationUtils.currentAnimationTimeMillis();
            startTimeMillis = lastFrameMillis;
            running = true;
            if (this.durationMillis > 0) {
                frameCallback = new Runnable() {
                    @Override
                    public void run() {
                        onFrame();
                    }
                };
                ViewCompat.postOnAnimationDelayed(view, frameCallback, 8);
            } else {
                // We're going to be finished immediately, so don't schedule anything.
                onFrame();
            }
        }
    }

    /**
     * Returns the fixed point of the linear map from [P1, P2] onto [Q1, Q2]. Example: P 100..300
     * and Q 0..800 give -80000 / -600 = 133. Equal spans give a zero denominator, so the midpoint
     * of P is returned.
     */
    public static int interpolate(int P1, int P2, int Q1, int Q2) {
        int denominator = P2 + Q1 - P1 - Q2;
        int numerator = P2 * Q1 - P1 * Q2;
        int result;
        if (denominator != 0) {
            result = numerator / denominator;
        } else {
            result = (P1 + P2) / 2;
        }
        return result;
    }
}
