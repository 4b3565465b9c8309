/*
 * A view that hosts at most one active input handler and one pending handler, set through
 * setPageModeHandlerViewHolder. onDraw draws both, the active one first, but only the active
 * handler receives touches, and with none set touches are not consumed. clearModeHandler and
 * recycle both stop the active handler and drop it, but only clearModeHandler refreshes the
 * transform when onStop returns true. The view's parent must be a PageLayout, since getParentView
 * casts it.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * View hosting the current page mode handler; it forwards drawing and touch
 * events to that handler.
 */
@SuppressLint("ViewConstructor")
public final class ModeHostView extends View implements Recyclable {

    public EventBus eventBus;
    /**
     * The active handler; null when no mode is running.
     */
    public InputHandler modeHandler;
    /**
     * Drawn after the active handler but never given touch events.
     */
    public InputHandler pendingModeHandler;

    public ModeHostView(@NonNull final Context context, @NonNull EventBus eventBus) {
        super(context);
        this.eventBus = eventBus;
    }

    @Nullable
    public final InputHandler getCurrentModeHandler() {
        return modeHandler;
    }

    public final void setPageModeHandlerViewHolder(@Nullable final InputHandler pageModeHandlerViewHolder) {
        this.pendingModeHandler = pageModeHandlerViewHolder;
    }

    /**
     * Calls onStop before dropping the handler. The refresh must run before
     * modeHandler becomes null, because refreshTransform only updates a set handler.
     */
    public final void clearModeHandler() {
        if (modeHandler != null) {
            if (modeHandler.onStop()) {
                refreshTransform();
            }
            modeHandler = null;
        }
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (modeHandler != null) {
            modeHandler.onDraw(canvas);
        }
        if (pendingModeHandler != null) {
            pendingModeHandler.onDraw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        return modeHandler != null && modeHandler.onTouchEvent(event);
    }

    @Override
    public final void recycle() {
        if (modeHandler != null) {
            // The result of onStop is ignored here, so recycling never refreshes the transform.
            modeHandler.onStop();
            modeHandler = null;
        }
    }

    public final void refreshTransform() {
        if (modeHandler != null) {
            // Passes the parent page's current PDF-to-view matrix to the active handler; the view
            // is invalidated even when no handler is set.
            modeHandler.onMatrixChanged(getParentView().getPdfToViewTransformation(null));
        }
        ViewUtils.invalidate(this);
    }

    @NonNull
    public final PageLayout getParentView() {
        // Throws ClassCastException if the parent is not a PageLayout, and returns null while the
        // view has no parent.
        return (PageLayout) getParent();
    }
}
