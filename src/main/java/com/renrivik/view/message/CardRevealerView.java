package com.renrivik.view.message;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.renrivik.beta.R;

/**
 * A view that hides or reveals its contents depending on the listeners state.
 */
public class CardRevealerView extends RelativeLayout implements CardHeaderView.OnStateChangedListener {

    protected static final long REVEAL_ANIMATION_DURATION = 300L;

    /**
     * The view starts revealed, so reveal does nothing until the first hide.
     */
    private boolean isRevealed = true;
    private RevealListener revealListener;
    protected TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * A listener interface for when the view is revealed or hidden
     */
    public interface RevealListener {
        /**
         * Triggered when the view has been revealed
         *
         * @param revealerView The view triggering this event
         */
        void onReveal(CardRevealerView revealerView);

        /**
         * Triggered when the view has been hidden
         *
         * @param revealerView The view triggering this event
         */
        void onHide(CardRevealerView revealerView);
    }

    public CardRevealerView(Context context) {
        super(context);
        initialize();
    }

    public CardRevealerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CardRevealerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public CardRevealerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.card_reveal_view, this);
    }

    /**
     * Toggles the hidden state of this {@link CardRevealerView}.
     * If the view is currently revealed, this will hide it.
     * If the view is currently hidden, this will reveal it.
     */
    public void toggleReveal() {
        if (isRevealed) {
            hide(true);
        } else {
            reveal(true);
        }
    }

    /**
     * Sets the view to be revealed or hidden
     *
     * @param revealed {@code true} if the view should be visibly
     *                 revealed or {@code false} for hidden
     */
    private void setRevealed(boolean revealed) {
        // The flag is set and the listener notified before the height animation starts, so the
        // listener's own animation runs alongside it.
        isRevealed = revealed;

        if (revealListener != null) {
            if (isRevealed) {
                revealListener.onReveal(this);
            } else {
                revealListener.onHide(this);
            }
        }
    }

    /**
     * A listener the will be notified when this view
     * has been either revealed or hidden
     *
     * @param revealListener the listener to attach to the view
     */
    public void setRevealListener(RevealListener revealListener) {
        this.revealListener = revealListener;
    }

    @Override
    public void onStateChanged(CardHeaderView.ViewState viewState) {
        // The passed state is ignored and every call toggles. This stays in step with the header
        // only while each header change produces exactly one call.
        toggleReveal();
    }

    /**
     * Reveals the contents of this view
     *
     * @param isAnimated {@code true} if it should be revealed using animation
     */
    public void reveal(boolean isAnimated) {
        if (!isRevealed) {
            setRevealed(true);

            // Children are reset to WRAP_CONTENT, so the measurement below reflects their full
            // content height.
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.setLayoutParams(params);
            }

            measure();

            // With a duration of 0 the animator still runs, so the height is applied through the
            // same update path.
            if (isAnimated) {
                animateHeightTo(getMeasuredHeight(), REVEAL_ANIMATION_DURATION);
            } else {
                animateHeightTo(getMeasuredHeight(), 0);
            }
        }
    }

    /**
     * Hides the contents of this view and sets the
     * height as to 0 dp
     *
     * @param isAnimated {@code true} if it should be hidden using animation
     */
    public void hide(boolean isAnimated) {
        if (isRevealed) {
            setRevealed(false);
            measure();
            if (isAnimated) {
                animateHeightTo(0, REVEAL_ANIMATION_DURATION);
            } else {
                animateHeightTo(0, 0);
            }
        }
    }

    /**
     * Measures this view with the parent's exact width
     * and an unconstrained height
     */
    private void measure() {
        // Requires the view to have a parent, whose width is read here. The unconstrained height
        // lets children report their full height.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY);
        measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void animateHeightTo(int newHeight, long duration) {
        // Animates from the current laid-out height, for example 0 after a hide. Each frame writes
        // the value into this view's own layout params height.
        ValueAnimator animTranslate = ValueAnimator.ofInt(getHeight(), newHeight);
        animTranslate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = height;
                setLayoutParams(params);
            }
        });

        animTranslate.setInterpolator(interpolator);
        animTranslate.setDuration(duration);
        animTranslate.start();
    }
}
