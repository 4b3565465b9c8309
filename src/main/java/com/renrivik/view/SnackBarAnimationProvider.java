package com.renrivik.view;

import android.animation.Animator;

/**
 * Supplies an animation to play together with a snack bar sliding in or out, or null for none.
 */
public interface SnackBarAnimationProvider {
    Animator getAnimatorForShow(float snackBarHeight);

    Animator getAnimatorForHide(float snackBarHeight);
}
