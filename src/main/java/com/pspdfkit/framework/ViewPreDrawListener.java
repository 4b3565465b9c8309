package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

/** Runs the wrapped listener once, at the view's next draw, then removes itself. */
public final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final View view;
    private final ViewTreeObserver.OnPreDrawListener listener;

    public ViewPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        return listener.onPreDraw();
    }
}
