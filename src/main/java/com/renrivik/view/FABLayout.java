/*
 * Arranges a vertical stack of floating action buttons at the bottom end of the layout. The last
 * child is the main button, and every earlier child is a small button that stays hidden until the
 * stack expands. When the layout is attached, the small buttons are hidden and, on platforms
 * before Lollipop, margins are reduced by padding once. Each addView renumbers the children with a
 * position tag that the tap listener later reports. expand, collapse and toggle record the
 * requested action, run grow or shrink animations on the small buttons, and rotate the main button
 * between 0 and 135 degrees.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.renrivik.beta.R;
import com.renrivik.util.VersionUtils;

public class FABLayout extends LinearLayout {

    /**
     * Main button rotation in degrees: MIN_ROTATION when collapsed, MAX_ROTATION when expanded.
     */
    private static final float MIN_ROTATION = 0f;
    private static final float MAX_ROTATION = 135f;

    /**
     * Last requested action; it is null before the first expand or collapse, so toggle treats that
     * state as collapsed.
     */
    private Action cur;

    /**
     * Set after the first attach so that a later reattach does not subtract the padding from the
     * margins a second time.
     */
    private boolean paddingFixed;

    private enum Action {
        EXPAND, COLLAPSE
    }

    public FABLayout(Context context) {
        this(context, null);
    }

    public FABLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(VERTICAL);
        // Lets children draw into this layout's padding instead of being clipped at its edge.
        setClipToPadding(false);
        setGravity(Gravity.END | Gravity.BOTTOM);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            // Every child but the last starts INVISIBLE, which keeps its space in the layout;
            // collapse later uses GONE instead.
            if (i != getChildCount() - 1) {
                v.setVisibility(View.INVISIBLE);
            }

            // A child that wraps a button and a card gets the margin adjustment on those inner
            // views rather than on itself.
            if (v.findViewById(R.id.fab_button) != null) {
                fixPadding(v.findViewById(R.id.fab_button));
                fixPadding(v.findViewById(R.id.fab_card));
            } else {
                fixPadding(v);
            }
        }
        paddingFixed = true;
    }

    /**
     * Before Lollipop, subtracts the view's padding from each of its margins so that
     * the padded views keep their expected positions.
     */
    private void fixPadding(View v) {
        if (VersionUtils.isBuildVersionUnderLollipop() && !paddingFixed) {
            // Assumes the view's layout params are MarginLayoutParams; a topMargin of 16 with
            // paddingTop 4 becomes 12, and a margin can go negative.
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();

            lp.topMargin = lp.topMargin - v.getPaddingTop();
            lp.bottomMargin = lp.bottomMargin - v.getPaddingBottom();
            lp.leftMargin = lp.leftMargin - v.getPaddingLeft();
            lp.rightMargin = lp.rightMargin - v.getPaddingRight();
        }
    }

    public void setOnFABTappedListener(final OnFABTappedListener listener) {
        // Attaches to the children present at this moment only, so call it after all buttons are
        // added.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is the index tag stored by addView, unboxed to int.
                    listener.onFABTapped(v, (int) v.getTag(R.id.fab_layout_position));
                }
            });
        }
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        //Store the view position as it's used for future references
        for (int i = 0; i < getChildCount(); i++) {
            // Renumbers every child because inserting at an index shifts the later ones: adding at
            // index 0 to [A, B] tags the new view 0, A 1 and B 2.
            getChildAt(i).setTag(R.id.fab_layout_position, i);
        }
    }

    public void toggle() {
        if (cur == Action.EXPAND) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        animate(cur = Action.EXPAND);
    }

    public void collapse() {
        animate(cur = Action.COLLAPSE);
    }

    private void animate(final Action action) {
        // Children other than the last one, which is the main button.
        final int totalSmallFabs = getChildCount() - 1;

        for (int i = 0; i < totalSmallFabs; i++) {

            final View v = getChildAt(i);

            final Animation anim;

            if (action == Action.EXPAND) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_grow);
            //Stagger the animation while expanding fab
                anim.setStartOffset((totalSmallFabs - i - 1) * 80);
            } else {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_shrink);
            }

            anim.setAnimationListener(new ExpandCollapseListener(v, action));
            v.startAnimation(anim);
        }

        final View mainFab = getChildAt(getChildCount() - 1);

        final float startingRotationAngle;
        final float endingRotationAngle;

        if (action == Action.EXPAND) {
            startingRotationAngle = MIN_ROTATION;
            endingRotationAngle = MAX_ROTATION;
        } else {
            startingRotationAngle = MAX_ROTATION;
            endingRotationAngle = MIN_ROTATION;
        }

        // Animates the main button's rotation property between the two angles.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(mainFab, "rotation", startingRotationAngle, endingRotationAngle);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animationEnd) {
                if (action == Action.EXPAND) {
                    // onAnimationEnd also fires on cancel, so this leaves the button at the target
                    // angle even if the animator is stopped early.
                    mainFab.setRotation(MAX_ROTATION);
                } else {
                    mainFab.setRotation(MIN_ROTATION);
                }
            }
        });
        anim.start();
    }

    /**
     * Switches one small button's visibility at the edges of its animation: shown as expansion
     * starts, removed from layout as collapse ends.
     */
    private static class ExpandCollapseListener implements Animation.AnimationListener {

        private Action action;
        private View targetView;

        public ExpandCollapseListener(final View targetView, final Action action) {
            this.targetView = targetView;
            this.action = action;
        }

        @Override
        public void onAnimationStart(final Animation animation) {
            if (action == Action.EXPAND) {
                targetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            if (action == Action.COLLAPSE) {
                // GONE frees the button's space and keeps collapsed buttons from taking taps.
                targetView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            // Not needed/used
        }
    }

    public interface OnFABTappedListener {

        /**
         * position is the child's index tag at the time it was tapped.
         */
        void onFABTapped(View view, int position);

    }

}
