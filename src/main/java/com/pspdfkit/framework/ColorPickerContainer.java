package com.pspdfkit.framework;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** Lets a colour picker wider than the screen scroll sideways. */
public final class ColorPickerContainer extends HorizontalScrollView {

    public ColorPickerContainer(Context context, ColorPickerView picker) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        addView(picker);
    }
}
