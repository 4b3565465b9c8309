package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.framework.ColorPickerView;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class ColorPickerInspectorDetailView extends FrameLayout {
    public interface ColorPickerListener {
        void onColorPicked(ColorPickerInspectorDetailView view, int selectedColor);
    }

    public ColorPickerInspectorDetailView(Context context, int[] colors, final ColorPickerListener listener) {
        super(context);
        ColorPickerView picker = new ColorPickerView(context, colors, false);
        picker.setOnColorPickedListener(new ColorPickerView.ColorPickedListener() {
            @Override
            public void onColorPicked(ColorPickerView view, int color) {
                if (listener != null) listener.onColorPicked(ColorPickerInspectorDetailView.this, color);
            }
        });
        addView(picker);
    }
}
