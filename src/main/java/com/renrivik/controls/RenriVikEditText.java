/*
 * An EditText that reports selection changes to one optional listener: the framework's
 * onSelectionChanged callback and both setSelection overloads each forward the new range.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RenriVikEditText extends EditText {

    private OnSelectionChangedListener selectionChangedListener;

    public RenriVikEditText(Context context) {
        super(context);
    }

    public RenriVikEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenriVikEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selStart, selEnd);
        }

    }

    /**
     * A later call replaces the earlier listener; null stops notifications.
     */
    public void setSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    /**
     * Forwards explicitly after the base call. Because that call can itself trigger
     * onSelectionChanged, the listener may receive the same range twice.
     */
    @Override
    public void setSelection(int index) {
        super.setSelection(index);
        if (selectionChangedListener != null) {
            // After super.setSelection(index), getSelectionStart() equals index, so a collapsed
            // cursor is reported.
            selectionChangedListener.onSelectionChanged(getSelectionStart(), index);
        }
    }

    @Override
    public void setSelection(int start, int stop) {
        super.setSelection(start, stop);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(start, stop);
        }
    }

    public interface OnSelectionChangedListener {
        public void onSelectionChanged(int selStart, int selEnd);
    }

}
