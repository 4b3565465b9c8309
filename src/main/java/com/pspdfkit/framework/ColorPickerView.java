/*
 * Builds one swatch view per entry of colors, in array order, and reports a tap through the single
 * listener while marking only the tapped swatch selected.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/** A row of round colour swatches; a tap picks a colour and marks it. */
public final class ColorPickerView extends LinearLayout {

    public interface ColorPickedListener {
        void onColorPicked(ColorPickerView view, int color);
    }

    private ColorPickedListener listener;

    public ColorPickerView(Context context, int[] colors, boolean circular) {
        super(context);
        // Each swatch is 32dp square with a 4dp margin on every side, so it takes 40dp of the row;
        // eight colours need 320dp of width.
        final int size = ViewUtils.dpToPx(context, 32);
        final int margin = ViewUtils.dpToPx(context, 4);
        for (final int color : colors) {
            final View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(circular ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(color);
            shape.setStroke(ViewUtils.dpToPx(context, 1), 0xFF9E9E9E);
            ViewUtils.setBackground(swatch, shape);
            // color is captured per loop iteration, so each swatch reports its own value.
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is recomputed over all children on each tap, so only the tapped
                    // swatch ends up selected.
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setSelected(getChildAt(i) == v);
                    }
                    // Taps before a listener is set still move the selection; they just report
                    // nothing.
                    if (listener != null) {
                        listener.onColorPicked(ColorPickerView.this, color);
                    }
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(swatch, params);
        }
    }

    public final void setOnColorPickedListener(ColorPickedListener listener) {
        this.listener = listener;
    }
}
