// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/**
 * Qualified name of a body element or attribute. Unprefixed body attributes count as being in the
 * BOSH namespace.
 */
public final class BodyQName {
    public static final String BOSH_NS = "http://jabber.org/protocol/httpbind";
    static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private final String namespaceURI;
    private final String localPart;
    private final String prefix;

    private BodyQName(final String namespaceURI, final String localPart, final String prefix) {
        this.namespaceURI = namespaceURI;
        this.localPart = localPart;
        this.prefix = prefix;
    }

    public static BodyQName create(final String namespaceURI, final String localPart) {
        return new BodyQName(namespaceURI, localPart, null);
    }

    public static BodyQName createWithPrefix(final String namespaceURI, final String localPart, final String prefix) {
        return new BodyQName(namespaceURI, localPart, prefix);
    }

    public static BodyQName createBOSH(final String localPart) {
        return create(BOSH_NS, localPart);
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof BodyQName && namespaceURI.equals(((BodyQName) obj).namespaceURI)
                && localPart.equals(((BodyQName) obj).localPart);
    }

    @Override
    public int hashCode() {
        return namespaceURI.hashCode() * 31 + localPart.hashCode();
    }
}
