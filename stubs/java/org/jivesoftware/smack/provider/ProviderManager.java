// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Registry of the IQ and extension providers, keyed by element name and namespace. It starts with
 * the library's own MUC user and chat state providers; the app adds (or replaces) the rest.
 */
public class ProviderManager {
    private static final ProviderManager INSTANCE = new ProviderManager();

    private final Map<String, IQProvider> iqProviders = new ConcurrentHashMap<String, IQProvider>();
    private final Map<String, PacketExtensionProvider> extensionProviders =
            new ConcurrentHashMap<String, PacketExtensionProvider>();

    private ProviderManager() {
        addExtensionProvider("x", MUCUser.NAMESPACE, new MUCUser.Provider());
        for (ChatState state : ChatState.values()) {
            addExtensionProvider(state.name(), ChatStateExtension.NAMESPACE, new ChatStateExtension.Provider());
        }
    }

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    public void addIQProvider(String elementName, String namespace, IQProvider provider) {
        iqProviders.put(key(elementName, namespace), provider);
    }

    public IQProvider getIQProvider(String elementName, String namespace) {
        return iqProviders.get(key(elementName, namespace));
    }

    public void addExtensionProvider(String elementName, String namespace, PacketExtensionProvider provider) {
        extensionProviders.put(key(elementName, namespace), provider);
    }

    public PacketExtensionProvider getExtensionProvider(String elementName, String namespace) {
        return extensionProviders.get(key(elementName, namespace));
    }

    private static String key(String elementName, String namespace) {
        return elementName + '#' + namespace;
    }
}
