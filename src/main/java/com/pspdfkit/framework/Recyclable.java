package com.pspdfkit.framework;

/** Something that gives back its bitmaps and subscriptions when it leaves the screen. */
public interface Recyclable {
    void recycle();
}
