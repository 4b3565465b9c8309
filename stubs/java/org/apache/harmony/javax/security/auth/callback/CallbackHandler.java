// Stand-in for the forked XMPP client library's auth callback type (org.apache.harmony, not served),
// written from its callers.
package org.apache.harmony.javax.security.auth.callback;

/** Supplies credentials on request. The app's auth refuses it, so it has no members here. */
public interface CallbackHandler {
}
