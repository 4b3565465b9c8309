/*
 * Shows a show-more/show-less bar with a label and an arrow, and stays hidden until show is
 * called. A click only flips viewState between NORMAL and EXPANDED and reports the new value to
 * the listener; it changes neither the label nor the arrow. updateView sets both directly to match
 * viewState. getAnimatorForFade and getAnimatorForArrowRotation return animators that move them to
 * a given state but do not start them, so the caller must start them.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.beta.R;
import com.renrivik.util.DrawableUtils;

public class ShowMoreLessView extends RelativeLayout implements View.OnClickListener {
  /**
   * The arrow sits at 180 degrees when expanded and at 0 degrees in the normal state.
   */
  private static final float SHOW_LESS_ANGLE = 180f;
  private static final float SHOW_MORE_ANGLE = 0f;
  @BindView(com.renrivik.beta.R.id.show_more_less_label) TextView showMoreLessLabel;
  @BindView(com.renrivik.beta.R.id.arrow_view) ImageView arrowView;
  @BindView(com.renrivik.beta.R.id.message_long_divider) View divider;
  @BindView(com.renrivik.beta.R.id.show_more_less_container) View container;
  @BindDimen(com.renrivik.beta.R.dimen.show_less_text_height) int showLessHeight;
  public OnStateChangedListener onStateChangedListener;
  /**
   * Starts null until a click sets it. Both updateView and onClick treat null as a state that
   * differs from the one they test for.
   */
  ViewState viewState;

  private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

  public enum ViewState {
    NORMAL, EXPANDED
  }

  public interface OnStateChangedListener {
    void onStateChanged(ViewState newState);
  }

  public ShowMoreLessView(final Context context) {
    super(context);
    init();
  }

  public ShowMoreLessView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ShowMoreLessView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  void init() {
    inflate(getContext(), com.renrivik.beta.R.layout.show_more_less_view, this);
    // The bar starts GONE, so it takes no space until show makes it visible.
    setVisibility(View.GONE);
    ButterKnife.bind(this);
    setOnClickListener(this);
    // The ripple is built from the container's background as inflated from the layout.
    DrawableUtils.addRippleToViewWithDrawableBackground(getContext(), container.getBackground(), false, container);
  }

  public void setOnStateChangedListener(final OnStateChangedListener listener) {
    this.onStateChangedListener = listener;
  }

  void updateView() {
    // Any state other than EXPANDED, null included, shows the show-more text with the arrow at 0
    // degrees.
    if (viewState == ViewState.EXPANDED) {
      showMoreLessLabel.setText(R.string.show_less);
      setArrowAngle(SHOW_LESS_ANGLE);
    } else {
      showMoreLessLabel.setText(R.string.show_more);
      setArrowAngle(SHOW_MORE_ANGLE);
    }
  }

  void hide() {
    setVisibility(View.GONE);
  }

  void show() {
    // Visibility changes only when needed, but the label and arrow are refreshed from viewState on
    // every call.
    if (getVisibility() != View.VISIBLE) {
      setVisibility(View.VISIBLE);
    }
    updateView();
  }

  @Override
  public void onClick(final View v) {
    // Only NORMAL becomes EXPANDED. EXPANDED and a still-null state both become NORMAL, so the
    // first click on a new bar reports NORMAL.
    viewState = (viewState == ViewState.NORMAL ? ViewState.EXPANDED : ViewState.NORMAL);
    if (onStateChangedListener != null) {
      onStateChangedListener.onStateChanged(viewState);
    }
  }

  /**
   * The argument is the state being moved to: NORMAL fades to the show-more text, and any other
   * value fades to the show-less text.
   */
  public Animator getAnimatorForFade(final ViewState viewState) {
    if (viewState == ViewState.NORMAL) {
      return animateFade(R.string.show_more);
    } else {
      return animateFade(R.string.show_less);
    }
  }

  private Animator animateFade(final int stringResFadeIn) {
    final AnimatorSet animatorSet = new AnimatorSet();
    final Animator fadeOut = ObjectAnimator.ofFloat(showMoreLessLabel, "alpha", 1, 0);
    fadeOut.setDuration(200);
    fadeOut.setInterpolator(interpolator);
    fadeOut.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        // should be invisible, so change text.
        showMoreLessLabel.setText(stringResFadeIn);
      }
    });

    // The fade-out's end listener swaps the text while the label is fully transparent. Played in
    // sequence, the change takes 200 + 200 = 400 ms, the same time as the arrow rotation.
    final Animator fadeIn = ObjectAnimator.ofFloat(showMoreLessLabel, "alpha", 0, 1);
    fadeIn.setDuration(200);
    fadeIn.setInterpolator(interpolator);

    animatorSet.playSequentially(fadeOut, fadeIn);

    return animatorSet;
  }

  /**
   * Going to NORMAL rotates the arrow from 180 to 0 degrees, and any other state rotates it from 0
   * to 180.
   */
  public Animator getAnimatorForArrowRotation(final ViewState viewState) {
    if (viewState == ViewState.NORMAL) {
      return animateArrowRotation(SHOW_LESS_ANGLE, SHOW_MORE_ANGLE);
    } else {
      return animateArrowRotation(SHOW_MORE_ANGLE, SHOW_LESS_ANGLE);
    }
  }

  private Animator animateArrowRotation(final float startAngle, final float endAngle) {
    final Animator animator = ObjectAnimator.ofFloat(arrowView, "rotation", startAngle, endAngle);
    animator.setDuration(400);
    animator.setInterpolator(interpolator);
    return animator;
  }

  private void setArrowAngle(final float rotation) {
    arrowView.setRotation(rotation);
  }
}
