/*
 * Sticky event carrying the loaded emoticons and a path prefix; it stays on the bus until it is
 * unstuck.
 */
package com.renrivik.events;

import com.renrivik.model.Emoticon;

import java.util.Collection;
import java.util.Collections;

public class EmoticonsLoadedEvent extends StickyEvent {

    private final String pathPrefix;
    private final Collection<Emoticon> emoticons;

    public EmoticonsLoadedEvent(Collection<Emoticon> allEmoticons, String pathPrefix) {
        this.pathPrefix = pathPrefix;
        // Read-only view, not a copy: later changes to the caller's collection show through,
        // writes through getAllEmoticons throw, and a null argument fails here.
        this.emoticons = Collections.unmodifiableCollection(allEmoticons);
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public Collection<Emoticon> getAllEmoticons() {
        return emoticons;
    }

}
