// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;

/** A failed XMPP operation, with the stream or stanza error behind it when there was one. */
public class XMPPException extends Exception {
    private StreamError streamError;
    private XMPPError error;

    public XMPPException() {
    }

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(StreamError streamError) {
        super(streamError.toString());
        this.streamError = streamError;
    }

    public XMPPException(String message, XMPPError error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public StreamError getStreamError() {
        return streamError;
    }

    public XMPPError getXMPPError() {
        return error;
    }
}
