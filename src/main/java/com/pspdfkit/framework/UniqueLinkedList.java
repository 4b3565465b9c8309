package com.pspdfkit.framework;

import java.io.Serializable;
import java.util.LinkedList;

public final class UniqueLinkedList<E> extends LinkedList<E> implements Serializable, Cloneable {

    /**
     * Adds the specified object at the end of the {@code List}, removing its first earlier occurrence.
     */
    @Override
    public boolean add(E object) {
        // Adding an element already present moves it to the end, and the result is always true.
        // Only this overload removes duplicates.
        super.remove(object);
        return super.add(object);
    }
}
