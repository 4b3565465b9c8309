// Stand-in for the forked XMPP client library (org.jivesoftware.smack, not served), written from its callers.
package org.jivesoftware.smack.sasl;

import org.jivesoftware.smack.packet.Packet;

/**
 * Holds the server's answers to the auth element: a success carrying the session's jid, token and
 * hosts, or a failure carrying its condition.
 */
public class SASLMechanism {
    public static final String NAMESPACE = "urn:ietf:params:xml:ns:xmpp-sasl";

    /**
     * No instance can be made in this stub, unlike Smack, where SASLMechanism is an abstract class
     * and each subclass runs the exchange for one mechanism.
     */
    private SASLMechanism() {
    }

    public static class Success extends Packet {
        private final String jid;
        private final String oauth2Token;
        private final String webHost;
        private final String apiHost;
        private final String chatHost;
        private final String mucHost;

        public Success(String jid, String oauth2Token, String webHost, String apiHost, String chatHost, String mucHost) {
            this.jid = jid;
            this.oauth2Token = oauth2Token;
            this.webHost = webHost;
            this.apiHost = apiHost;
            this.chatHost = chatHost;
            this.mucHost = mucHost;
        }

        public String getJid() {
            return jid;
        }

        public String getOauth2Token() {
            return oauth2Token;
        }

        public String getWebHost() {
            return webHost;
        }

        public String getApiHost() {
            return apiHost;
        }

        public String getChatHost() {
            return chatHost;
        }

        public String getMucHost() {
            return mucHost;
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder("<success");
            attribute(buf, "xmlns", NAMESPACE);
            attribute(buf, "jid", jid);
            attribute(buf, "oauth2_token", oauth2Token);
            attribute(buf, "web_host", webHost);
            attribute(buf, "api_host", apiHost);
            attribute(buf, "chat_host", chatHost);
            attribute(buf, "muc_host", mucHost);
            return buf.append("/>").toString();
        }
    }

    public static class Failure extends Packet {
        private final String condition;

        public Failure(String condition) {
            this.condition = condition;
        }

        public String getCondition() {
            return condition;
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder("<failure");
            attribute(buf, "xmlns", NAMESPACE);
            buf.append('>');
            if (condition != null) {
                buf.append('<').append(condition).append("/>");
            }
            return buf.append("</failure>").toString();
        }
    }
}
