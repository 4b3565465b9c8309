/*
 * Counts the elements of an iterator by advancing it to the end.
 */
package com.renrivik.util;

import java.util.Iterator;

public final class CollectionsUtils {

    private CollectionsUtils() {
    }

    /**
     * Uses up the iterator.
     */
    public static int getCountFromIterator(Iterator<?> iterator) {
        int count = 0;
        // next() runs after each successful hasNext(), so three elements give 3 and leave the
        // iterator exhausted.
        for (; iterator.hasNext(); iterator.next()) {
            count++;
        }
        return count;
    }
}
