// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** A typed value of a body attribute, compared by value. */
public abstract class AbstractAttr<T extends Comparable> {
    private final T value;

    protected AbstractAttr(final T aValue) {
        value = aValue;
    }

    public final T getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object otherObj) {
        return otherObj != null && otherObj.getClass() == getClass()
                && value.equals(((AbstractAttr<?>) otherObj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
