/*
 * An XMPPException subtype for failed logins, built empty, from a message text, or from a
 * StreamError condition.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.StreamError;

public class AuthenticationException extends XMPPException {

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(StreamError error)
    {
        super(error);
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
