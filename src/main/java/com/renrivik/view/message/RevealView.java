/*
 * Shows a collapsible panel whose children shrink to zero height when hidden and grow back to
 * their content height when revealed. Its label shows an italic hidden notice only while the panel
 * is collapsed. A click calls toggleReveal, which goes through hide or reveal. Each of these first
 * updates the state through setRevealed, which notifies the listener and refreshes the label, and
 * then measures the panel and runs animateHeightTo. The panel starts revealed with a blank label,
 * and reveal and hide return at once if it is already in the requested state.
 */
package com.renrivik.view.message;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.beta.R;
import com.renrivik.view.ToggleArrowButton;

public class RevealView extends RelativeLayout implements View.OnClickListener {
  protected static final long REVEAL_ANIMATION_DURATION = 300L;
  @BindView(com.renrivik.beta.R.id.revealButton) ToggleArrowButton revealButton;

  @BindView(com.pspdfkit.R.id.text) TextView text;

  private RevealListener revealListener;
  /**
   * Starts true, so a new panel counts as revealed and the first click hides it.
   */
  private boolean isRevealed = true;
  private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
  private SpannableString hiddenText;

  public RevealView(Context context) {
    super(context);
    initialize();
  }

  public RevealView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public RevealView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RevealView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize();
  }

  void initialize() {
    // With this as the root, inflate attaches the children to the panel and returns the panel
    // itself, so binding against v fills the fields from the panel's own children.
    final View v = inflate(getContext(), com.renrivik.beta.R.layout.reveal_view_children, this);
    ButterKnife.bind(this, v);
    text.setText(" ");

    // setSpannable - italics
    hiddenText = new SpannableString(getResources().getString(R.string.image_hidden));
    // The italic span covers the whole string, from index 0 to its length.
    hiddenText.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, hiddenText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    setOnClickListener(this);
  }

  private void toggleReveal() {
    if (isRevealed) {
      hide(true);
    } else {
      reveal(true);
    }
  }

  /**
   * The listener hears about the new state before the label text changes. It is called even if the
   * value has not changed, but reveal and hide only call this on a real change.
   */
  void setRevealed(boolean isRevealed) {
    this.isRevealed = isRevealed;
    if (revealListener != null) {
      if (this.isRevealed) {
        revealListener.onReveal(this);
      } else {
        revealListener.onHide(this);
      }
    }
    refreshText();
  }

  public void setRevealListener(final RevealListener revealListener) {
    this.revealListener = revealListener;
  }

  @Override
  public void onClick(final View v) {
    toggleReveal();
  }

  void refreshText() {
    if (isRevealed) {
      text.setText(" ");
    } else {
      text.setText(hiddenText);
    }
  }

  void reveal(final boolean isAnimated) {
    if (!isRevealed) {
      setRevealed(true);

      // Every child is set to WRAP_CONTENT first, so the next measurement reports the full content
      // height and not the collapsed height left by an earlier hide.
      for (int i = 0; i < this.getChildCount(); i++) {
        final View v = this.getChildAt(i);
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(params);
      }

      measure();

      // run the animation
      if (isAnimated) {
        revealButton.toggle();
        // The animation starts from the current laid-out height. For example, going from 0 to a
        // measured 240 px over 300 ms, the accelerate-decelerate curve is at half progress at the
        // midpoint, so the children are 120 px tall at 150 ms.
        animateHeightTo(getMeasuredHeight(), REVEAL_ANIMATION_DURATION);
      } else {
        // Without animation, the button is put straight into the down position instead of being
        // toggled, and a zero duration makes the height change at once.
        revealButton.setDown(true);
        animateHeightTo(getMeasuredHeight(), 0);
      }
    }
  }

  void hide(final boolean isAnimated) {
    if (isRevealed) {
      setRevealed(false);
      // measure
      measure();
      if (isAnimated) {
        revealButton.toggle();
        animateHeightTo(0, REVEAL_ANIMATION_DURATION);
      } else {
        revealButton.setDown(false);
        animateHeightTo(0, 0);
      }
    }
  }

  /**
   * Measures this view at exactly the parent's width, with an unbounded height.
   */
  private void measure() {
    // The parent must be a View. With no parent, the cast yields null and getWidth throws, and a
    // parent that has not been laid out yet gives a width of 0.
    int widthSpec = MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY);
    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    measure(widthSpec, heightSpec);
  }

  void animateHeightTo(final int height, final long duration) {
    final AnimatorSet animatorSet = new AnimatorSet();

    final ObjectAnimator animAlpha;
    // A positive target height means the panel is opening, so the hidden notice fades from opaque
    // to transparent. A target of 0 fades it back in.
    if (height > 0) {
      animAlpha = ObjectAnimator.ofFloat(text, View.ALPHA, 1, 0);
    } else {
      animAlpha = ObjectAnimator.ofFloat(text, View.ALPHA, 0, 1);
    }
    animAlpha.setInterpolator(interpolator);

    // Runs from the panel's current height to the target, so a second animation started partway
    // through continues from the present height.
    final ValueAnimator animTranslate = ValueAnimator.ofInt(getHeight(), height);
    animTranslate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final int val = (Integer) valueAnimator.getAnimatedValue();
        for (int i = 0; i < getChildCount(); i++) {
          View v = getChildAt(i);
          // The button and label are skipped and keep their own size, while every other child is
          // resized to the animated value on each frame.
          if (v == revealButton || v == text) {
            continue;
          }
          resize(v, val);
        }
      }

      private void resize(final View v, final int height) {
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = height;
        v.setLayoutParams(layoutParams);
      }
    });
    animTranslate.setInterpolator(interpolator);

    // The duration set on the whole set applies to both animators, and they run together, so the
    // fade and the resize finish at the same moment.
    animatorSet.setDuration(duration);
    animatorSet.playTogether(animAlpha, animTranslate);
    animatorSet.start();
  }

  /**
   * Gets a call on every setRevealed, with the panel itself as the argument.
   */
  public interface RevealListener {
    void onReveal(RevealView self);

    void onHide(RevealView self);
  }
}
