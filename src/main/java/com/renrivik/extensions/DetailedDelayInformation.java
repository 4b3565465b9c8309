/*
 * Delay-stamp extension in the urn:xmpp:delay namespace. Its Provider reads the stamp attribute,
 * parsing it as ISO 8601 first and falling back to the shared XEP-0091 formatter. It takes the
 * sender from a from_jid attribute.
 */
package com.renrivik.extensions;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.time.ISO8601Utils;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;

public class DetailedDelayInformation extends DelayInformation implements PacketExtension {
    private static final String TAG = "DetailedDelayInformati";
    public static final String NAMESPACE = "urn:xmpp:delay";

    public static final String ELEMENT_NAME = "delay";

    public DetailedDelayInformation(Date stamp) {
        super(stamp);
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            String stampAttributeValue = parser.getAttributeValue("", "stamp");

            // try ISO 8601 first, then fall back to the XEP-0091 format
            Date stamp = null;
            try {
                stamp = ISO8601Utils.parse(stampAttributeValue);
            } catch (IllegalArgumentException ex) {
                //noinspection SynchronizeOnNonFinalField
                try {
                    // The formatter is a shared static field, so parsing runs under its lock; date
                    // formats hold parse state between calls.
                    synchronized (XEP_0091_UTC_FORMAT) {
                        stamp = XEP_0091_UTC_FORMAT.parse(stampAttributeValue);
                    }
                } catch (ParseException e1) {
                    // The failure is only logged. The stamp stays null, and an extension with a
                    // null stamp is still returned.
                    Sawyer.e(TAG, e1, "Unable to parse datetime string");
                }
            }

            DetailedDelayInformation delayInformation = new DetailedDelayInformation(stamp);
            // The sender comes from from_jid rather than from; a missing attribute gives null.
            delayInformation.setFrom(parser.getAttributeValue("", "from_jid"));
            return delayInformation;
        }
    }
}
