package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.framework.ColorPickerView;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class ColorPickerInspectorView extends FrameLayout {
    public interface ColorPickerListener {
        void onColorPicked(ColorPickerInspectorView view, int selectedColor);
    }

    public ColorPickerInspectorView(Context context, int[] colors, final ColorPickerListener listener) {
        super(context);
        ColorPickerView picker = new ColorPickerView(context, colors, true);
        picker.setOnColorPickedListener(new ColorPickerView.ColorPickedListener() {
            @Override
            public void onColorPicked(ColorPickerView view, int color) {
                if (listener != null) listener.onColorPicked(ColorPickerInspectorView.this, color);
            }
        });
        addView(picker);
    }
}
