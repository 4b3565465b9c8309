/*
 * A horizontal row with a text label and a floating action button, inflated from a layout. The
 * icon and label text come from the LabeledFAB styleable attributes. The button itself is made
 * non-clickable, so it does not consume taps and they go to this row's own click handling.
 */
package com.renrivik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivik.beta.R;

public class LabeledFAB extends LinearLayout {
    private TextView textView;

    public LabeledFAB(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Only XML-style constructors exist, so the label and icon always come from the attributes
     * passed in.
     */
    public LabeledFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padTop = getResources().getDimensionPixelSize(R.dimen.fab_padding_top_mini);
        int padSide = getResources().getDimensionPixelSize(R.dimen.fab_padding_right_mini);
        int padBottom = getResources().getDimensionPixelSize(R.dimen.fab_padding_bottom_mini);
        // The left and bottom padding both use the bottom dimension, while top and right use their
        // own dimensions.
        setPadding(padBottom, padTop, padSide, padBottom);
        setClipToPadding(false);
        // Turning off clipping of padding and children lets the button draw past the row's bounds.
        setClipChildren(false);
        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(R.layout.labeled_fab, this, true);
        textView = (TextView) findViewById(R.id.fab_label);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_button);
        fab.setClickable(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabeledFAB);
        // Styleable indices follow attribute declaration order: 1 is the icon and 0 is the label.
        // A missing attribute yields null, which leaves no icon or an empty label.
        fab.setImageDrawable(typedArray.getDrawable(1));
        textView.setText(typedArray.getString(0));
        // The TypedArray is returned to the system pool once both values are read.
        typedArray.recycle();
    }

    public void setText(CharSequence string) {
        textView.setText(string);
    }

    /**
     * false maps to GONE, so a hidden row takes no layout space.
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
