package com.renrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * The chat header: its toolbar children with the tab row below them. It slides up out of sight
 * and back as the message list scrolls or the keyboard opens.
 */
public class QuickReturnToolbars extends LinearLayout {
    private final SlidingTabLayout slidingTabs;
    private boolean hidden;

    public QuickReturnToolbars(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slidingTabs = new SlidingTabLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(slidingTabs);
    }

    public SlidingTabLayout getSlidingTabs() {
        return slidingTabs;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void animateVisible() {
        hidden = false;
        animateTo(0);
    }

    public void animateHidden() {
        hidden = true;
        animateTo(-getHeight());
    }

    private void animateTo(float translationY) {
        animate().translationY(translationY)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
