// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An extension no provider knows: its leaf child elements as name/text pairs. */
public class DefaultPacketExtension implements PacketExtension {
    private final String elementName;
    private final String namespace;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public DefaultPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /**
     * This stub returns the live key set of the map. Smack returns an unmodifiable copy, taken
     * while the lock is held.
     */
    public synchronized Collection<String> getNames() {
        return values.keySet();
    }

    public synchronized String getValue(String name) {
        return values.get(name);
    }

    public synchronized void setValue(String name, String value) {
        values.put(name, value);
    }

    @Override
    public synchronized String toXML() {
        StringBuilder buf = new StringBuilder("<").append(elementName);
        Packet.attribute(buf, "xmlns", namespace);
        buf.append('>');
        for (Map.Entry<String, String> entry : values.entrySet()) {
            Packet.element(buf, entry.getKey(), entry.getValue());
        }
        return buf.append("</").append(elementName).append('>').toString();
    }
}
