/*
 * Wraps RenriVikMessage.compareTo in two comparators that also accept null messages, in ascending
 * and descending order.
 */
package com.renrivik.model;

import java.util.Comparator;

public class RenriVikMessageComparators {

    private static int compareTo(RenriVikMessage m1, RenriVikMessage m2) {
        if ((m1 != null) && (m2 != null)) {
            return m1.compareTo(m2);
        }

        if ((m1 == null) && (m2 == null)) {
            return 0;
        }

        // A null m1 sorts after a non-null m2. The reverse comparator negates this, so nulls come
        // first in descending order.
        if (m1 == null) {
            return 1;
        }

        return -1;
    }

    /**
     * Sorts in ascending chronological order.
     */
    public static class RenriVikMessageTimeComparator implements Comparator<RenriVikMessage> {
        @Override
        public int compare(RenriVikMessage m1, RenriVikMessage m2) {
            return compareTo(m1, m2);
        }
    }

    /**
     * Sorts in descending chronological order.
     */
    public static class RenriVikMessageReverseTimeComparator implements Comparator<RenriVikMessage> {
        @Override
        public int compare(RenriVikMessage m1, RenriVikMessage m2) {
            return -1 * compareTo(m1, m2);
        }
    }

}
