/*
 * Text view that decides at measure time whether its message is long and, if it is, clamps its
 * height to a collapsed size or a remembered expanded size. setText records whether the text is
 * long by character or line count. onMeasure combines that with the measured height, records the
 * largest natural height and notifies registered listeners once. toggle or getAnimatorForToggle
 * builds a ValueAnimator that writes layout-param heights between the two sizes while onMeasure
 * stands aside, and isExpanded flips when that animation starts. resetInternalState clears measure
 * state for a new message, and restoreState sets the expanded flag from saved view state.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.renrivik.beta.R;
import com.renrivik.util.ChatTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * View that when long enough will expand and contract to enlarge and display the full message.
 */
public class ExpandingTextView extends TextView implements StatefulMessageView {

    private static final String TAG = ExpandingTextView.class.getSimpleName();

    private final String attrNamespace = "http://schemas.android.com/apk/res-auto";

    /**
     * Cell height will only be considered as valid for the message view if its height exceeds the
     * collapsed height by a percentage value (default_message_overflow_percentage, overridable by
     * attribute).
     */
    private int cellHeightThreshold;

    /**
     * Height in pixels that a long message is clamped to when not expanded, taken from the
     * collapsedSize attribute or the show_less_text_height dimension.
     */
    private int collapsedHeight;
    /**
     * Largest natural height measured for a long message and the target of the expand animation;
     * it only grows until resetInternalState sets it back to zero.
     */
    private int expandedHeight;

    /**
     * Set true in onMeasure once a message qualifies as long; only resetInternalState clears it.
     */
    private boolean isLongMessage;
    private boolean isExpanded;
    private boolean isExpandingDisabled;
    /**
     * True between an animation's start and its end or cancel; while it is set, onMeasure keeps
     * the height the animator wrote.
     */
    private boolean isAnimating;
    /**
     * Makes listeners hear about a long message only on the first measure that finds it long.
     */
    private boolean isFirstMeasureComplete;
    /**
     * Text-based half of the long-message test, computed in setText.
     */
    private boolean shouldBeShowMoreByMessageSize;

    /**
     * Last animator built, kept so that a new toggle or a reset can cancel it.
     */
    private Animator previousAnimation;

    /**
     * Listeners told once per message that the view is long; registration is ignored while
     * expanding is disabled.
     */
    private final List<ExpandingViewListener> listeners;
    private StatefulMessageView.OnViewStateChangedListener stateChangedListener;

    private final AccelerateDecelerateInterpolator interpolator =
            new AccelerateDecelerateInterpolator();

    /**
     * Duration of the height animation in milliseconds.
     */
    public static final long ANIMATION_DURATION = 400;

    // line count above which a message is considered long
    private static final int MAX_LINE_COUNT = 5;

    // character count above which a message is considered long
    private static final int TEXT_SIZE_LIMIT = 100;

    /**
     * Callback that receives the expanded flag at the moment a message is first found to be long.
     */
    public interface ExpandingViewListener {
        public void viewIsALongMessageView(boolean isExpanded);
    }

    public ExpandingTextView(Context context) {
        super(context);
        listeners = new ArrayList<>();
        init(context, null);
    }

    public ExpandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
        init(context, attrs);
    }

    public ExpandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listeners = new ArrayList<>();
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandingTextView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        listeners = new ArrayList<>();
        init(context, attrs);
    }

    /**
     * Reads the collapsed height, overflow percentage and disable flag from the view's attributes,
     * falling back to resources. The threshold is a fraction of the collapsed height: with a
     * collapsed height of 200 px and 25 percent it is 0.25 × 200 = 50 px, so only measured heights
     * above 250 px count as tall enough.
     */
    private void init(Context context, AttributeSet attrs) {
        final int defaultCollapsedHeight =
                getResources().getDimensionPixelOffset(R.dimen.show_less_text_height);
        final int defaultMessageOverflowPercentage =
                getResources().getInteger(R.integer.default_message_overflow_percentage);

        int collapsedSize = defaultCollapsedHeight;
        int overflowPercentage = defaultMessageOverflowPercentage;

        // Without attributes, as in the context-only constructor, the resource defaults apply and
        // expanding stays enabled.
        if (attrs != null) {
            TypedArray a =
                    context.getTheme()
                            .obtainStyledAttributes(
                                    attrs, R.styleable.com_renrivik_view_message_ExpandingTextView, 0, 0);

            try {
                collapsedSize =
                        a.getDimensionPixelSize(R.styleable.com_renrivik_view_message_ExpandingTextView_collapsedSize,
                                defaultCollapsedHeight);

                overflowPercentage =
                        a.getInt(R.styleable.com_renrivik_view_message_ExpandingTextView_overflowPercentage,
                                defaultMessageOverflowPercentage);

                isExpandingDisabled =
                        a.getBoolean(R.styleable.com_renrivik_view_message_ExpandingTextView_expandingDisabled, false);
            } finally {
                // The TypedArray is recycled even if a lookup throws.
                a.recycle();
            }
        }

        collapsedHeight = collapsedSize;
        // Dividing by 100d keeps the fraction in floating point; integer division would turn any
        // percentage below 100 into zero.
        cellHeightThreshold = (int) (overflowPercentage / 100d * collapsedHeight);
    }

    /**
     * Only the expanded flag is restored, and a null state leaves it unchanged; the next measure
     * of a long message picks the collapsed or expanded height from it.
     */
    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        if (state != null) {
            this.isExpanded = state.isShowMore();
        }
    }

    /**
     * Returns the view to its unmeasured state: listeners are dropped, a running animation is
     * cancelled, and the height goes back to wrap content so the next onMeasure sees the natural
     * height. isExpanded is kept for restoreState to set, and expanding is re-enabled even if the
     * attribute disabled it.
     */
    public void resetInternalState() {
        listeners.clear();
        isFirstMeasureComplete = false;
        isExpandingDisabled = false;
        expandedHeight = 0;
        isLongMessage = false;
        isAnimating = false;
        if (previousAnimation != null) {
            previousAnimation.cancel();
        }
        previousAnimation = null;

        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Layout params are only rewritten when an animator left a fixed height, so no layout is
        // requested otherwise.
        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(params);
        }
    }

    /**
     * Ignored while expanding is disabled, so such a view never notifies listeners.
     */
    public void registerListener(ExpandingViewListener listener) {
        if (!isExpandingDisabled) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(ExpandingViewListener listener) {
        if (!isExpandingDisabled) {
            listeners.remove(listener);
        }
    }

    @Override
    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener listener) {
        if (!isExpandingDisabled) {
            stateChangedListener = listener;
        }
    }

    /**
     * Recomputes the text test on every change: more than 100 characters, or more than five lines
     * as counted by ChatTextUtils.getNumLines. A 101-character single line qualifies, but a
     * 100-character one does not. The result only takes effect at the next measure.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A null text counts as empty, so it is never long.
        String value = text == null ? "" : text.toString();
        shouldBeShowMoreByMessageSize = StringUtils.length(value) > TEXT_SIZE_LIMIT
                || ChatTextUtils.getNumLines(value) > MAX_LINE_COUNT;
    }

    /**
     * Builds, but does not start, an animator from the current size to the other one: collapsed to
     * expanded when isExpanded is false, and the reverse when it is true. isExpanded itself flips
     * only in onAnimationStart, so the direction is fixed by the state at build time.
     */
    private Animator getToggleAnimation() {
        int beginningHeight = collapsedHeight;
        int newHeight = expandedHeight;

        if (isExpanded) {
            beginningHeight = expandedHeight;
            newHeight = collapsedHeight;
        }

        final ValueAnimator linesAnimation = ValueAnimator.ofInt(beginningHeight, newHeight);

        // The earlier animation is cancelled and its Animator listeners are removed, so it no longer
        // writes heights and its start and end callbacks no longer flip isExpanded.
        if (previousAnimation != null) {
            previousAnimation.cancel();
            previousAnimation.removeAllListeners();
        }

        previousAnimation = linesAnimation;
        linesAnimation.setDuration(ANIMATION_DURATION);
        linesAnimation.setInterpolator(interpolator);

        linesAnimation.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the animated height into the layout params, which
                        // requests a new layout; onMeasure leaves that height alone while
                        // isAnimating holds.
                        int newValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams params = getLayoutParams();
                        params.height = newValue;
                        setLayoutParams(params);
                    }
                });

        linesAnimation.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Because the flip happens at start, isExpanded already reports the target
                        // state during the animation, and the state listener hears it at once.
                        isAnimating = true;
                        isExpanded = !isExpanded;

                        if (stateChangedListener != null) {
                            stateChangedListener.onShowMoreChanged(isExpanded);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After this, onMeasure resumes clamping to the collapsed or expanded
                        // height chosen by the flipped flag.
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        isAnimating = true;
                    }
                });

        return linesAnimation;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isLongMessage() {
        return isLongMessage;
    }

    /**
     * Starts the height animation at once; does nothing when expanding is disabled.
     */
    public void toggle() {
        if (!isExpandingDisabled) {
            getToggleAnimation().start();
        }
    }

    /**
     * Lets a caller start the animation itself. Returns null when expanding is disabled, and
     * isExpanded flips only once the returned animator starts.
     */
    public Animator getAnimatorForToggle() {
        if (isExpandingDisabled) {
            return null;
        } else {
            return getToggleAnimation();
        }
    }

    /**
     * After the normal measure, replaces the measured height of a long message with the collapsed
     * or expanded size. A message is long only if the text test from setText holds and the natural
     * height exceeds collapsedHeight + cellHeightThreshold; otherwise the natural measurement
     * stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // when animating, layout is handled by the animator
        if (isExpandingDisabled || isAnimating) {
            return;
        }

        boolean shouldShowMoreByHeightOnScreen = false;
        int height = getMeasuredHeight();

        if (height > (collapsedHeight + cellHeightThreshold)) {
            shouldShowMoreByHeightOnScreen = true;
        }

        // If the view has a large enough message size AND a large enough height on the screen, then
        // the view will be assumed to have more lines than the view can display.
        if (shouldBeShowMoreByMessageSize && shouldShowMoreByHeightOnScreen) {
            isLongMessage = true;
        } else {
            // We are a short message, so exit before setting a measured dimension.
            return;
        }

        // Keeps the largest natural height: measures of 320 px and then 300 px leave
        // expandedHeight at 320.
        if (height > expandedHeight) {
            expandedHeight = height;
        }

        int newHeight = collapsedHeight;
        if (isExpanded) {
            newHeight = expandedHeight;
        }

        // Width is kept from the normal measure; only the height is overridden.
        setMeasuredDimension(getMeasuredWidth(), newHeight);

        // notify listeners only once, on the first measure of a long message
        if (!isFirstMeasureComplete) {
            for (ExpandingViewListener listener : listeners) {
                listener.viewIsALongMessageView(isExpanded);
            }

            isFirstMeasureComplete = true;
        }
    }

    /**
     * Reports only the text-based test, whatever the measured height.
     */
    public boolean isShowMoreMessage() {
        return shouldBeShowMoreByMessageSize;
    }
}
