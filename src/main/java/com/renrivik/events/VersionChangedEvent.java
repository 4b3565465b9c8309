package com.renrivik.events;

/**
 * Sticky event carrying the old and the new version number.
 */
public class VersionChangedEvent extends StickyEvent {

    private int oldVersion;
    private int newVersion;

    public VersionChangedEvent(int oldVersion, int newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public int getOldVersion() {
        return oldVersion;
    }

    @Override
    public String toString() {
        // Spaced format: an old version of 3 and a new version of 4 print as VersionChangedEvent
        // {oldVersion = 3, newVersion = 4}.
        final StringBuilder sb = new StringBuilder("VersionChangedEvent {");
        sb.append("oldVersion = ").append(oldVersion);
        sb.append(", newVersion = ").append(newVersion);
        sb.append("}");
        return sb.toString();
    }
}
