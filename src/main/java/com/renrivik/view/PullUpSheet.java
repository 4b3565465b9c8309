/*
 * Places the sheet only through translationY: hidden is the parent's height, collapsed is that
 * height minus the strip, and expanded is toolbarPadding. Programmatic moves animate through
 * settle(), while drags move the sheet directly through moveTo(). Each move reports expand
 * progress to the listener, and state changes are reported only when the state really differs.
 * While collapsed, the sheet intercepts every gesture; otherwise it intercepts once a move passes
 * the touch slop. A tap toggles between expanded and collapsed, and a released drag goes to the
 * nearer end.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.renrivik.beta.R;

/**
 * Sheet at the bottom of its parent. Shown, it rests COLLAPSED with only its top strip in sight;
 * tapped or pulled up, it EXPANDS to the toolbar padding below the parent's top. Pulled down or
 * collapsed, it goes back. hide() slides it out entirely; hidden, it stays laid out (invisible), so
 * its strip has a width before the first show.
 */
public class PullUpSheet extends FrameLayout {

    public enum State {
        COLLAPSED, DRAGGING, EXPANDED
    }

    public interface OnStateChangedListener {
        void onStateChanged(State newState);

        /**
         * @param progress 0 when collapsed, 1 when expanded.
         */
        void onExpandTransition(float progress);
    }

    /**
     * Height in pixels of the strip left in view when collapsed, read from resources once at
     * construction.
     */
    private final int collapsedHeight;
    private final int touchSlop;
    /**
     * Translation of the expanded sheet from the parent's top; it stays 0 until setToolbarPadding
     * is called.
     */
    private int toolbarPadding;
    private State state = State.COLLAPSED;
    private OnStateChangedListener listener;
    /**
     * The running settle animation, if any; it is cancelled before a new one starts and when a
     * touch begins.
     */
    private ValueAnimator animator;
    /**
     * Raw screen Y of the last ACTION_DOWN; together with the translation saved with it, it lets a
     * drag move the sheet by the finger's offset.
     */
    private float downY;
    private float downTranslation;
    /**
     * Set once a move passes the touch slop, and cleared on each down and on release.
     */
    private boolean dragging;

    public PullUpSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = getResources().getDimensionPixelSize(R.dimen.pull_up_sheet_collapsed_height);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVisibility(INVISIBLE);
    }

    public void setToolbarPadding(int toolbarPadding) {
        this.toolbarPadding = toolbarPadding;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Jumps to the hidden position first, so the sheet slides in from below rather than from
        // wherever it last rested.
        setTranslationY(getHiddenY());
        settle(getCollapsedY(), State.COLLAPSED);
    }

    public void hide() {
        // Ends in COLLAPSED, since there is no hidden state; only the visibility set at the end of
        // the animation marks the sheet as hidden.
        settle(getHiddenY(), State.COLLAPSED);
    }

    public void collapse() {
        settle(getCollapsedY(), State.COLLAPSED);
    }

    public void expand() {
        settle(toolbarPadding, State.EXPANDED);
    }

    private float getCollapsedY() {
        // Example: a 1000 px parent and a 120 px strip give a collapsed translation of 880.
        return getParentHeight() - collapsedHeight;
    }

    private float getHiddenY() {
        return getParentHeight();
    }

    private int getParentHeight() {
        // Without a parent, all three positions collapse to 0 and toolbarPadding.
        return getParent() != null ? ((View) getParent()).getHeight() : 0;
    }

    private void settle(final float targetY, final State endState) {
        if (animator != null) {
            // Listeners are removed before cancel, so the old animation's end callback does not
            // apply its state or visibility.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getTranslationY(), targetY);
        animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a settle that ends at the hidden position makes the sheet invisible.
                if (targetY == getHiddenY()) {
                    setVisibility(INVISIBLE);
                }
                setState(endState);
            }
        });
        animator.start();
    }

    private void moveTo(float y) {
        setTranslationY(y);
        if (listener != null) {
            float range = getCollapsedY() - toolbarPadding;
            // Progress is 0 at the collapsed position and 1 at toolbarPadding. With collapsed 880
            // and padding 80, y = 480 gives (880 - 480) / 800 = 0.5. Values outside that span are
            // clamped, and a zero or negative range reports 0.
            float progress = range > 0 ? (getCollapsedY() - y) / range : 0;
            listener.onExpandTransition(Math.max(0f, Math.min(1f, progress)));
        }
    }

    private void setState(State newState) {
        // Repeated states are not reported, so a drag sends DRAGGING once even though every move
        // calls this.
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down point is recorded here as well, because a child that consumes the down means
        // onTouchEvent never sees it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawY() - downY) > touchSlop) {
            dragging = true;
        }
        // While collapsed, every gesture is taken from the children, so a tap on the strip expands
        // the sheet; in other states the children keep touches until the finger moves past the
        // slop.
        return dragging || state == State.COLLAPSED;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offset from the down point in raw screen coordinates, which do not shift as the sheet
        // itself moves.
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    setState(State.DRAGGING);
                    // The sheet follows the finger but stays between the expanded and collapsed
                    // positions.
                    moveTo(Math.max(toolbarPadding, Math.min(getCollapsedY(), downTranslation + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag is a tap: it collapses an expanded sheet and expands it
                // otherwise.
                if (!dragging) {
                    if (state == State.EXPANDED) {
                        collapse();
                    } else {
                        expand();
                    }
                } else if (getTranslationY() < (toolbarPadding + getCollapsedY()) / 2) {
                    expand();
                } else {
                    collapse();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startTouch(MotionEvent event) {
        // A new touch stops any settle animation, so the finger takes the sheet from where it
        // currently is.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        downY = event.getRawY();
        downTranslation = getTranslationY();
        dragging = false;
    }
}
