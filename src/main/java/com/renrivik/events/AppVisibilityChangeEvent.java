/*
 * Event carrying one flag: true when the app came to the foreground, false when it left it.
 */
package com.renrivik.events;

public class AppVisibilityChangeEvent extends Event {
    private boolean foregrounded;
    public AppVisibilityChangeEvent(boolean foregrounded) {
        this.foregrounded = foregrounded;
    }

    public boolean isForegrounded() {
        return foregrounded;
    }

    /**
     * Equal only when both objects are exactly this class and carry the same flag, so a subclass
     * instance never equals one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppVisibilityChangeEvent that = (AppVisibilityChangeEvent) o;

        if (foregrounded != that.foregrounded) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so equal events always share a hash code.
        return (foregrounded ? 1 : 0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppVisibilityChangeEvent{");
        sb.append("foregrounded=").append(foregrounded);
        sb.append('}');
        return sb.toString();
    }

}
