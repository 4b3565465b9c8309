/*
 * Arrow image that flips between a down state at rotation 0 and an up state at 180 degrees,
 * animated by toggle or applied at once by setDown; isDown records the state last requested, not
 * the angle reached partway through an animation.
 */
package com.renrivik.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrivik.beta.R;

public class ToggleArrowButton extends ImageView {

    /**
     * Starts true to match the zero rotation of a fresh view, so the first toggle animates up to
     * 180.
     */
    boolean isDown = true;

    /**
     * Milliseconds for the rotation animation; a new value affects only animations started after
     * it is set.
     */
    private long animationDuration = 300;

    public ToggleArrowButton(Context context) {
        super(context);
    }

    public ToggleArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ToggleArrowButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // One drawable serves both states; the direction shown comes from the rotation alone.
        setImageResource(R.drawable.icon_arrow_up);
    }

    public void disableClick() {
        setOnClickListener(null);
    }

    public void toggle() {
        if (isDown) {
            turnUp();
        } else {
            turnDown();
        }
    }

    void turnUp() {
        isDown = false;
        animate().setDuration(animationDuration).rotation(180).start();
    }

    void turnDown() {
        isDown = true;
        animate().setDuration(animationDuration).rotation(0).start();
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
        setRotation(isDown ? 0 : 180);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }
}
