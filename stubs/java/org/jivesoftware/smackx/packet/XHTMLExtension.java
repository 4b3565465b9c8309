// Stand-in for the forked XMPP client library (org.jivesoftware.smackx, not served), written from its callers.
package org.jivesoftware.smackx.packet;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.PacketExtension;

/** XHTML-IM (XEP-0071) bodies of a message, each kept as its XHTML markup. */
public class XHTMLExtension implements PacketExtension {
    private final List<String> bodies = new CopyOnWriteArrayList<String>();

    @Override
    public String getElementName() {
        return "html";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/xhtml-im";
    }

    public void addBody(String body) {
        bodies.add(body);
    }

    public Iterator<String> getBodies() {
        return bodies.iterator();
    }

    public int getBodiesCount() {
        return bodies.size();
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<html xmlns=\"").append(getNamespace()).append("\">");
        for (String body : bodies) {
            buf.append("<body xmlns=\"http://www.w3.org/1999/xhtml\">").append(body).append("</body>");
        }
        return buf.append("</html>").toString();
    }
}
