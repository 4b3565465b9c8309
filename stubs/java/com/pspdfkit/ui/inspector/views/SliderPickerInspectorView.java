package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.widget.SeekBar;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class SliderPickerInspectorView extends SeekBar {
    public interface SliderPickerListener {
        void onValuePicked(SliderPickerInspectorView view, int selectedValue);
    }

    /** A slider from min to max; the value is reported when the user lets go. */
    public SliderPickerInspectorView(Context context, final int min, int max, int value, final SliderPickerListener listener) {
        super(context);
        setMax(max - min);
        setProgress(value - min);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onValuePicked(SliderPickerInspectorView.this, seekBar.getProgress() + min);
            }
        });
    }
}
