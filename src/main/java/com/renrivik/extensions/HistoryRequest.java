/*
 * Builds an IQ that asks a chat for its history. A Builder collects the target address, a stanza
 * limit and a cutoff time, and getChildElementXML writes the limit and cutoff as attributes of an
 * empty query element in the history namespace.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks a chat for up to maxStanzas messages sent before a time (epoch ms). The
 * server sends them as delayed messages, then answers this IQ.
 */
public class HistoryRequest extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/history";

    private final int maxStanzas;
    private final long before;

    /**
     * Private, so instances come only from Builder.build. Fields never set on the builder leave
     * the address null and both numbers at 0.
     */
    private HistoryRequest(Builder builder) {
        setTo(builder.to);
        maxStanzas = builder.maxStanzas;
        before = builder.before;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getBefore() {
        return before;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query");
        attribute(xml, "xmlns", NAMESPACE);
        // Both numbers are always written, so an unset limit goes out as maxstanzas="0" and an
        // unset cutoff as before="0".
        attribute(xml, "maxstanzas", String.valueOf(maxStanzas));
        attribute(xml, "before", String.valueOf(before));
        return xml.append("/>").toString();
    }

    public static final class Builder {
        private String to;
        private int maxStanzas;
        private long before;

        private Builder() {
        }

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder maxStanzas(int maxStanzas) {
            this.maxStanzas = maxStanzas;
            return this;
        }

        public Builder before(long before) {
            this.before = before;
            return this;
        }

        public HistoryRequest build() {
            return new HistoryRequest(this);
        }
    }
}
