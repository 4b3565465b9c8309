/*
 * Turns incoming chat state notifications into calls that open and close chats on the application.
 * registerConnection() must run first, because it attaches this object as a listener on the
 * connection. After that, each matching packet goes through processPacket() to handleChatState(),
 * which checks the packet against the current session's bare JID.
 */
package com.renrivik.xmpp.gateways;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;

public class ChatStateGateway implements PacketGateway, PacketListener {
    private static final String TAG = "ChatStateGateway";

    private final RenriVikApplication app;

    public ChatStateGateway(RenriVikApplication app) {
        this.app = app;
    }

    @Override
    public void registerConnection(RenriVikConnection connection) {
        Sawyer.d(TAG, "Registering ChatStateGateway with %s", connection);

        // OrFilter combines only two filters, so the four element names are joined by nesting:
        // ((active or gone) or inactive) or composing.
        PacketFilter filter =
                new OrFilter(
                        new PacketExtensionFilter(ChatState.active.toString(), "http://jabber.org/protocol/chatstates"),
                        new PacketExtensionFilter(ChatState.gone.toString(), "http://jabber.org/protocol/chatstates"));

        filter = new OrFilter(
                filter, new PacketExtensionFilter(ChatState.inactive.toString(), "http://jabber.org/protocol/chatstates"));

        filter = new OrFilter(
                filter, new PacketExtensionFilter(ChatState.composing.toString(), "http://jabber.org/protocol/chatstates"));

        connection.addPacketListener(this, filter);
    }

    @Override
    public void processPacket(Packet packet) {
        try {
            handleChatState((Message) packet);
        } catch (Exception ex) {
            Sawyer.e(TAG, ex, "Exception while handling chat state packet.");
        }
    }

    void handleChatState(Message msg) {
        Sawyer.d(TAG, "ChatStateGateway handling state %s", msg.toString());

        String fromJid = msg.getFrom();
        String delayFromJid = null;

        DetailedDelayInformation delayInfo =
                (DetailedDelayInformation) msg.getExtension("urn:xmpp:delay");

        if(delayInfo != null) {
            // The sender is made bare so it can be compared with the session's bare JID in the
            // last branch.
            delayFromJid = JIDUtils.bare(delayInfo.getFrom());
        }

        ChatStateExtension chatState = ((ChatStateExtension)
                msg.getExtension("http://jabber.org/protocol/chatstates"));


        // Gone is tested first, so it closes the chat even when the message also carries a body
        // from a user JID.
        if (chatState != null && chatState.getElementName().equals(ChatState.gone.toString())) {
            app.closeChat(fromJid, false);
        } else if (JIDUtils.isUserJid(fromJid) && StringUtils.isNotEmpty(msg.getBody())) {
            app.joinChat(fromJid);
        // If this is from the history and is equal to the current user's bare jid and is an active chat state,
        // join that chat to make sure it gets opened on the client.
        } else if (StringUtils.equals(delayFromJid, getCurrentSessionBareJid()) &&
                (chatState != null && chatState.getElementName().equals(ChatState.active.toString()))){
            app.joinChat(fromJid);
        }
    }

    String getCurrentSessionBareJid(){
        // With no session or no user this returns "", and a message without a delay element leaves
        // delayFromJid null. StringUtils.equals(null, "") is false, so that message never triggers
        // the last branch.
        return app.getCurrentSession() != null && app.getCurrentSession().user != null
                ? app.getCurrentSession().user.bareJid : "";
    }
}
