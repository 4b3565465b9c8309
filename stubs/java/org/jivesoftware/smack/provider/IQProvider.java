// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an IQ's child element. Called with the parser on the child's start tag; returns with it
 * on the child's end tag.
 */
public interface IQProvider {
    IQ parseIQ(XmlPullParser parser) throws Exception;
}
