/*
 * Sticky event holding the initial roster's size in a public mutable field.
 */
package com.renrivik.events;

public class InitialRosterLoadedEvent extends StickyEvent {

    public int sizeOfRoster;

    public InitialRosterLoadedEvent(int sizeOfRoster) {
        this.sizeOfRoster = sizeOfRoster;
    }
}
