package com.pspdfkit.framework;

/**
 * Identifies kind of gestures.
 */
public enum GestureType {

    /**
     * Represents a single tap gesture.
     */
    Tap,

    /**
     * Represents a double tap gesture.
     */
    DoubleTap,

    /**
     * Represents a long press gesture.
     */
    LongPress,

    /**
     * Represents any scrolling gesture.
     */
    Scroll

}
