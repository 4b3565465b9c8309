// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.ChatState;
import org.xmlpull.v1.XmlPullParser;

/** A chat state element, e.g. &lt;composing xmlns="http://jabber.org/protocol/chatstates"/&gt;. */
public class ChatStateExtension implements PacketExtension {
    public static final String NAMESPACE = "http://jabber.org/protocol/chatstates";

    private final ChatState state;

    public ChatStateExtension(ChatState state) {
        this.state = state;
    }

    @Override
    public String getElementName() {
        return state.name();
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + state.name() + " xmlns=\"" + NAMESPACE + "\"/>";
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // An element name that is not a ChatState throws here, while Smack's provider falls
            // back to active.
            ChatStateExtension extension = new ChatStateExtension(ChatState.valueOf(parser.getName()));
            PacketParserUtils.skip(parser);
            return extension;
        }
    }
}
