// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import java.util.Collection;

/** Told which roster entries a reload or a push changed. */
public interface RosterListener {
    void entriesAdded(Collection<String> addresses);

    void entriesDeleted(Collection<String> addresses);
}
