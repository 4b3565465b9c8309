// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A body built to be sent: attributes plus payload XML. Prefixed attributes get their namespace
 * declared on the body.
 */
public final class ComposableBody extends AbstractBody {
    private final Map<BodyQName, String> attrs;
    private final String payload;

    private ComposableBody(final Map<BodyQName, String> attrs, final String payload) {
        this.attrs = Collections.unmodifiableMap(attrs);
        this.payload = payload;
    }

    public static Builder builder() {
        return new Builder(new LinkedHashMap<BodyQName, String>(), "");
    }

    /** A builder starting from this body's attributes and payload. */
    public Builder rebuild() {
        return new Builder(new LinkedHashMap<BodyQName, String>(attrs), payload);
    }

    @Override
    public Map<BodyQName, String> getAttributes() {
        return attrs;
    }

    public String getPayloadXML() {
        return payload;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder("<body");
        Set<String> declarations = new LinkedHashSet<String>();
        for (Map.Entry<BodyQName, String> attr : attrs.entrySet()) {
            BodyQName name = attr.getKey();
            xml.append(' ');
            if (BodyQName.XML_NS.equals(name.getNamespaceURI())) {
                xml.append("xml:");
            } else if (!BodyQName.BOSH_NS.equals(name.getNamespaceURI())) {
                xml.append(name.getPrefix()).append(':');
                declarations.add(" xmlns:" + name.getPrefix() + "='" + name.getNamespaceURI() + "'");
            }
            xml.append(name.getLocalPart()).append("='").append(escape(attr.getValue())).append('\'');
        }
        xml.append(" xmlns='").append(BodyQName.BOSH_NS).append('\'');
        for (String declaration : declarations) {
            xml.append(declaration);
        }
        // An empty payload gives a self-closing body here, whereas jbosh always writes an opening
        // tag and a closing </body>.
        if (payload.isEmpty()) {
            return xml.append("/>").toString();
        }
        return xml.append('>').append(payload).append("</body>").toString();
    }

    private static String escape(final String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    public static final class Builder {
        private final Map<BodyQName, String> attrs;
        private String payload;

        private Builder(final Map<BodyQName, String> attrs, final String payload) {
            this.attrs = attrs;
            this.payload = payload;
        }

        /** Sets the attribute; a null value removes it. */
        public Builder setAttribute(final BodyQName name, final String value) {
            if (value == null) {
                attrs.remove(name);
            } else {
                attrs.put(name, value);
            }
            return this;
        }

        /**
         * A null payload becomes an empty one here, whereas jbosh's
         * ComposableBody.Builder.setPayloadXML throws IllegalArgumentException on null.
         */
        public Builder setPayloadXML(final String xml) {
            payload = xml == null ? "" : xml;
            return this;
        }

        public ComposableBody build() {
            return new ComposableBody(new LinkedHashMap<BodyQName, String>(attrs), payload);
        }
    }
}
