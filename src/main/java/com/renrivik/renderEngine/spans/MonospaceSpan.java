package com.renrivik.renderEngine.spans;

import android.text.style.TypefaceSpan;

/**
 * Shows the covered text in the monospace font family.
 */
public class MonospaceSpan extends TypefaceSpan {
    public MonospaceSpan() {
        super("monospace");
    }
}
