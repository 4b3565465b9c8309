// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** A body received from the connection manager: its attributes, and its XML as it came. */
final class StaticBody extends AbstractBody {
    private final Map<BodyQName, String> attrs;
    private final String raw;

    private StaticBody(final Map<BodyQName, String> attrs, final String raw) {
        this.attrs = Collections.unmodifiableMap(attrs);
        this.raw = raw;
    }

    static StaticBody fromString(final String rawXML) throws BOSHException {
        Map<BodyQName, String> attrs = new HashMap<BodyQName, String>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(rawXML));
            parser.nextTag();
            if (!getBodyQName().equals(BodyQName.create(parser.getNamespace(), parser.getName()))) {
                throw new BOSHException("Root element is not a BOSH body: " + parser.getName());
            }
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String ns = parser.getAttributeNamespace(i);
                attrs.put(BodyQName.createWithPrefix(ns == null || ns.isEmpty() ? BodyQName.BOSH_NS : ns,
                        parser.getAttributeName(i), parser.getAttributePrefix(i)), parser.getAttributeValue(i));
            }
        } catch (BOSHException e) {
            throw e;
        } catch (Exception e) {
            throw new BOSHException("Could not parse body: " + rawXML, e);
        }
        return new StaticBody(attrs, rawXML);
    }

    @Override
    public Map<BodyQName, String> getAttributes() {
        return attrs;
    }

    @Override
    public String toXML() {
        return raw;
    }
}
