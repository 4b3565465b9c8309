/*
 * Shows and hides the soft keyboard through the InputMethodManager, swaps a window's soft input
 * mode, and reports keyboard visibility. showSoftInput can report its result through a
 * ResultReceiver, while KeyboardVisibilityObserver infers visibility from how the decor view's
 * visible frame changes on each global layout pass. An observer starts listening as soon as it is
 * built and stays registered on the view tree until removeListener is called, so callers must pair
 * the two.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils2 {

    /**
     * Without a listener the plain call is used; with one, the result code is delivered on the
     * view's handler and mapped to visible or not visible.
     */
    public static void showSoftInput(final View focusedView, int flags,
            final OnKeyboardVisibilityListener listener) {
        final InputMethodManager imm = getInputMethodManager(focusedView);
        if (listener == null) {
            imm.showSoftInput(focusedView, flags);
        } else {
            imm.showSoftInput(focusedView, flags, new ResultReceiver(focusedView.getHandler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Both a fresh show and an already shown keyboard count as visible; any other
                    // result code, such as a hidden one, reports false.
                    boolean isKeyboardVisible = resultCode == InputMethodManager.RESULT_SHOWN ||
                            resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN;
                    listener.onKeyboardVisible(isKeyboardVisible);
                }
            });
        }
    }

    /**
     * A detached view has no window token, so the token of the activity's decor view is tried
     * instead; if that also fails a warning is logged and the hide call still runs with a null
     * token.
     */
    public static void hideKeyboard(final View anyView) {
        IBinder windowToken = anyView.getWindowToken();
        if (windowToken == null) {
            if (anyView.getContext() instanceof Activity) {
                Activity activity = (Activity) anyView.getContext();
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    windowToken = activity.getWindow().getDecorView().getWindowToken();
                }
            }
            if (windowToken == null) {
                PDFLog.logWarningMessage("PSPDFKit.KeyboardUtils",
                        "KeyboardUtils#hideKeyboard was called with a detached view. Hiding keyboard will not work on some device.");
            }
        }

        final InputMethodManager imm = getInputMethodManager(anyView);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static KeyboardVisibilityObserver createKeyboardObserver(View targetView, OnKeyboardVisibilityListener listener) {
        return new KeyboardVisibilityObserver(targetView, listener);
    }

    private static InputMethodManager getInputMethodManager(View anyView) {
        return (InputMethodManager) anyView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns the previous mode so the caller can restore it later; for a context that is not an
     * Activity nothing is changed and 0 is returned.
     */
    public static int setSoftInputMode2(Context context, int softInputMode) {
        int previousInputMode = 0;
        if (context instanceof Activity) {
            previousInputMode = getSoftInputMode(context);
            ((Activity) context).getWindow().setSoftInputMode(softInputMode);
        }
        return previousInputMode;
    }

    public static int getSoftInputMode(Context context) {
        return context instanceof Activity ? ((Activity) context).getWindow().getAttributes().softInputMode : 0;
    }


    public static final class KeyboardVisibilityObserver {

        final View                                  view;
        private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        /**
         * Keyboard height in pixels from the last detected show, taken as the decor view height
         * minus the visible frame's bottom; reset to 0 when a hide is detected.
         */
        public int keyboardHeight;
        /**
         * Visible frame height from the previous layout pass; it is 0 until the first pass, which
         * only records it and reports nothing.
         */
        int                 lastHeight;

        /**
         * The listener is attached to the decor view of the activity found for targetView rather
         * than to targetView itself, so the whole window's visible frame is tracked.
         */
        public KeyboardVisibilityObserver(View targetView, final OnKeyboardVisibilityListener listener) {
            Activity activity = ViewUtils.getActivity(targetView);
            view = activity.getWindow().getDecorView();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Minimum change of the visible height that counts as the keyboard showing or hiding.
                private static final int SCREEN_SIZE_DELTA = 150;

                final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    // Measure the visible area of the window; it shrinks when the keyboard is shown.
                    view.getWindowVisibleDisplayFrame(visibleFrame);
                    // Compare it to the last height: a drop of more than SCREEN_SIZE_DELTA means the keyboard
                    // was shown, a rise of more than SCREEN_SIZE_DELTA means it was hidden.
                    int currentHeight = visibleFrame.height();
                    // Skip the comparison while there is no previous height yet.
                    if (lastHeight != 0) {
                        // For example, a drop from 1800 to 1000 exceeds the 150 threshold and
                        // reports visible, while a drop to 1700 is ignored as an ordinary layout
                        // change.
                        if (lastHeight > currentHeight + SCREEN_SIZE_DELTA) {
                            keyboardHeight = view.getHeight() - visibleFrame.bottom;
                            listener.onKeyboardVisible(true);
                        } else if (lastHeight + SCREEN_SIZE_DELTA < currentHeight) {
                            keyboardHeight = 0;
                            listener.onKeyboardVisible(false);
                        }
                    }
                    lastHeight = currentHeight;
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        /**
         * Without this call the layout listener, and through it the view and the visibility
         * listener, stay attached to the view tree.
         */
        public final void removeListener() {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardVisible(boolean visible);
    }
}
