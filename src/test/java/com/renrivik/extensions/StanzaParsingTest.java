/*
 * Feeds raw stanza XML through Smack's PacketParserUtils with the app's extension providers
 * registered, and checks the typed packets and extensions the app reads from them. The message
 * test also serializes the parsed message with toXML and parses it again, to show that the
 * server's own attributes and the file extension survive.
 */
package com.renrivik.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MUCUser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** Stanzas as the server sends them, read into the packets and extensions the app casts to. */
@RunWith(RobolectricTestRunner.class)
public class StanzaParsingTest {
    @BeforeClass
    public static void registerProviders() {
        // ProviderManager is a process-wide singleton, so these registrations hold for every later
        // parse in the same JVM.
        ProviderManager providers = ProviderManager.getInstance();
        // The muc#room x element is read by RenriVikExtension under its element name and
        // namespace.
        providers.addExtensionProvider("x", RenriVikExtension.MUC_NAMESPACE,
                new RenriVikExtension.Provider("x", RenriVikExtension.MUC_NAMESPACE));
        providers.addExtensionProvider("delay", DetailedDelayInformation.NAMESPACE, new DetailedDelayInformation.Provider());
        providers.addExtensionProvider("html", XHTMLExtension.NAMESPACE, new XHTMLExtension.Provider());
        providers.addExtensionProvider("query", "jabber:iq:last", new PresenceLastActivity.Provider());
    }

    @Test
    public void messageKeepsServerAttributesAndExtensionsThroughARoundTrip() throws Exception {
        Message message = PacketParserUtils.parseMessage(parser("<message from='1_r@conf.x/Bob Baker' type='groupchat'"
                + " mid='m9' ts='1500000000.000001' from_jid='1_2@chat.x'><body>hello</body>"
                + "<x xmlns='http://renrivik.com/protocol/muc#room'><notify>1</notify><file><url>https://h/f.png</url>"
                + "<name>1/ab/f.png</name><size>12</size></file></x>"
                + "<delay xmlns='urn:xmpp:delay' stamp='2017-01-02T03:04:05Z' from_jid='1_2@chat.x'/>"
                + "<composing xmlns='http://jabber.org/protocol/chatstates'/>"
                + "<html xmlns='http://jabber.org/protocol/xhtml-im'><body xmlns='http://www.w3.org/1999/xhtml'><p>hi</p>"
                + "</body></html><extra xmlns='u'><a>1</a></extra></message>"));
        // No id attribute was sent, so the packet id stays null while the server's mid is kept
        // separately.
        assertNull(message.getPacketID());
        assertEquals(Message.Type.groupchat, message.getType());
        assertEquals("hello", message.getBody());
        assertEquals("m9", message.getMessageID());
        // ts is kept as the exact string with its microsecond digits, not parsed to a number.
        assertEquals("1500000000.000001", message.getTimestampWithMicroseconds());
        assertEquals("1_2@chat.x", message.getFromJid());
        RenriVikExtension muc = (RenriVikExtension) message.getExtension("x", RenriVikExtension.MUC_NAMESPACE);
        assertEquals("1", muc.getValue("notify"));
        // The file's name holds a path; only the part after the last slash is its short name.
        assertEquals("f.png", muc.getFile().getShortName());
        assertEquals(12, muc.getFile().size);
        DetailedDelayInformation delay = (DetailedDelayInformation) message.getExtension("urn:xmpp:delay");
        assertEquals("1_2@chat.x", delay.getFrom());
        // The delay stamp becomes a Date in UTC epoch milliseconds, and its from_jid is read as
        // the sender.
        assertEquals(1483326245000L, delay.getStamp().getTime());
        assertEquals("composing", ((ChatStateExtension) message.getExtension(ChatStateExtension.NAMESPACE)).getElementName());
        // getBodies gives the inner markup of the XHTML body as a string, without the body element
        // itself.
        assertEquals("<p>hi</p>", ((XHTMLExtension) message.getExtension("html", XHTMLExtension.NAMESPACE)).getBodies().next());
        // An element from a namespace with no provider still parses, into a DefaultPacketExtension
        // holding its child values.
        assertEquals("1", ((DefaultPacketExtension) message.getExtension("extra", "u")).getValue("a"));
        // Here the html element comes before body and contains newlines; its attributes must keep
        // their single quotes and the plain body must still be found.
        Message formatted = PacketParserUtils.parseMessage(parser("<message type='chat'><html xmlns='http://jabber.org/protocol/xhtml-im'>\n"
                + "<body xmlns='http://www.w3.org/1999/xhtml'><a href='h' title='t'>hi</a></body>\n</html><body>hi</body></message>"));
        assertEquals("<a href='h' title='t'>hi</a>", ((XHTMLExtension) formatted.getExtension("html", XHTMLExtension.NAMESPACE)).getBodies().next());
        assertEquals("hi", formatted.getBody());

        // Serializing and parsing again must give back the same mid, ts and file.
        Message again = PacketParserUtils.parseMessage(parser(message.toXML()));
        assertEquals("m9", again.getMessageID());
        assertEquals("1500000000.000001", again.getTimestampWithMicroseconds());
        assertEquals("f.png", ((RenriVikExtension) again.getExtension("x", RenriVikExtension.MUC_NAMESPACE)).getFile().getShortName());
    }

    @Test
    public void presenceAndRosterCarryWhatTheGatewaysAndStorageRead() throws Exception {
        Presence presence = PacketParserUtils.parsePresence(parser("<presence from='1_r@conf.x/Bob'><show>dnd</show>"
                + "<x xmlns='http://jabber.org/protocol/muc#user'><item jid='1_2@chat.x/a'><actor jid='1_1@chat.x/b'/></item>"
                + "<status code='307'/></x><query xmlns='jabber:iq:last' seconds='90'/></presence>"));
        // A presence with no type attribute is read as available.
        assertEquals(Presence.Type.available, presence.getType());
        assertEquals(Presence.Mode.dnd, presence.getMode());
        // The muc#user x yields the item's jid, its actor's jid and the status code as a string.
        MUCUser mucUser = (MUCUser) presence.getExtension("x", MUCUser.NAMESPACE);
        assertEquals("1_2@chat.x/a", mucUser.getItem().getJid());
        assertEquals("1_1@chat.x/b", mucUser.getItem().getActor());
        assertEquals("307", mucUser.getStatus().getCode());
        // The last-activity query inside the presence gives its seconds as the idle time.
        assertEquals(90, ((PresenceLastActivity) presence.getExtension("query", "jabber:iq:last")).getIdleTime());

        // The roster result carries app attributes beyond name and jid: display_name,
        // mention_name, email, photo_url and version.
        RosterPacket roster = (RosterPacket) PacketParserUtils.parseIQ(parser("<iq type='result' id='r1'><query"
                + " xmlns='jabber:iq:roster' ver='v2'><item jid='1_2@chat.x' name='Bob' display_name='Bob B'"
                + " mention_name='bob' email='b@x' photo_url='p' version='7'/></query></iq>"));
        RosterPacket.Item item = roster.getRosterItems().get(0);
        assertEquals("v2", roster.getVersion());
        // Each item keeps the type of the IQ it came in, compared as the string form of
        // IQ.Type.RESULT.
        assertEquals(IQ.Type.RESULT.toString(), item.getIqType());
        assertEquals("Bob B", item.getDisplayName());
        assertEquals("bob", item.getMentionName());
        assertEquals("7", item.getVersion());
    }

    private static XmlPullParser parser(String xml) throws Exception {
        // nextTag moves onto the stanza's start tag, where the parse methods expect to begin.
        XmlPullParser parser = PacketParserUtils.newParser(new StringReader(xml));
        parser.nextTag();
        return parser;
    }
}
