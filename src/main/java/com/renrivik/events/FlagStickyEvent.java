/*
 * Sticky event carrying one FlagResponse, which StickyEvent.post keeps on the bus until it is
 * removed.
 */
package com.renrivik.events;

import com.renrivik.http.model.FlagResponse;

public class FlagStickyEvent extends StickyEvent {

    private final FlagResponse flagResponse;

    public FlagStickyEvent(FlagResponse flagResponse) {
        this.flagResponse = flagResponse;
    }

    public FlagResponse getFlagResponse() {
        return flagResponse;
    }

    @Override
    public String toString() {
        // The prefix comes from the runtime class, so a subclass prints under its own simple name
        // rather than FlagStickyEvent.
        final String className = this.getClass().getSimpleName();
        final StringBuilder sb = new StringBuilder(className + "{");
        sb.append("flagResponse=").append(flagResponse);
        sb.append('}');
        return sb.toString();
    }
}
