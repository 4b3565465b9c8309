/*
 * Logs in over an open Connection by sending a custom auth packet, with either a username and
 * password or an OAuth2 token, and waiting for the server's Success or Failure reply. Each
 * authenticate variant registers a collector that only accepts those two reply types, sends the
 * packet, waits up to the configured reply timeout and then cancels the collector. A Success
 * becomes a result holding the JID, token and server host names. The not-authorized and
 * policy-violation Failures become AuthenticationException; anything else becomes an XMPPException
 * whose message starts with a fixed prefix that isExceptionUnknownAuthResponse detects.
 */
package org.jivesoftware.smack;

import com.renrivik.extensions.AuthPacket;
import com.renrivik.xmpp.RenriVikAuthenticationResult;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLMechanism;

/**
 * Handles renrivik specific auth
 */
public class RenriVikAuthentication {

    /**
     * isExceptionUnknownAuthResponse matches on this exact prefix, so editing the text changes
     * which exceptions it recognises.
     */
    public static final String UNKNOWN_AUTH_RESPONSE = "Unknown auth response: ";
    private Connection connection;
    /**
     * Passed unchanged into every auth packet this instance builds.
     */
    private boolean restartStreamAfterAuth;

    public RenriVikAuthentication(Connection connection, boolean restartStreamAfterAuth) {
        this.connection = connection;
        this.restartStreamAfterAuth = restartStreamAfterAuth;
    }

    /**
     * Not implemented for renrivik, use the user/password version.
     */
    public RenriVikAuthenticationResult authenticate(String username, String resource, CallbackHandler cbh)
            throws XMPPException {
        // Always throws, since only the password and token variants are supported.
        throw new XMPPException("RenriVik auth doesn't support CallbackHandlers.  Use authenticate(username, password, resource)");
    }

    public RenriVikAuthenticationResult authenticate(String username, String password, String resource)
            throws XMPPException
    {
        //just listen for either Success or Failure responses
        PacketCollector packetCollector = connection.createPacketCollector(
                new OrFilter(
                        new PacketTypeFilter(SASLMechanism.Success.class),
                        new PacketTypeFilter(SASLMechanism.Failure.class))
        );
        // The collector exists before the send so a reply arriving at once is not lost; if sending
        // throws, the collector is cancelled first so it does not stay registered on the
        // connection.
        try {
            connection.sendPacket(AuthPacket.createUserPassAuthPacket(username, password, resource, restartStreamAfterAuth));
        } catch (RuntimeException e) {
            packetCollector.cancel();
            throw e;
        }
        // Null means neither a Success nor a Failure arrived within the timeout.
        Packet response = packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        packetCollector.cancel();
        if(response == null)
            throw new XMPPException("No response from the server.");
        if(response instanceof SASLMechanism.Success) {
            SASLMechanism.Success success = (SASLMechanism.Success)response;
            boolean hosted = false;
            // The hosted flag only chooses the error text below when the token is missing; it does
            // not change the login outcome.
            if("chat-main.renrivik.com".equals(connection.getHost())
                    || "likeabosh.renrivik.com".equals(connection.getHost()))
             {
                hosted = true;
            }
            String token = ((SASLMechanism.Success)response).getOauth2Token();
            // A Success without a token is treated as a failed login rather than returned.
            if(token == null)
            {
                String message;
                if(hosted)
                {
                    message = "Authentication failed. No token was provided.";
                }
                else
                {
                    message = "Unable to obtain authentication token. Your group's RenriVik Server should be updated to use this version of the Android app. Contact your system administrator.";
                }
                throw new AuthenticationException(message);
            }
            // Unlike the token variant, the result carries the token issued by the server so it
            // can be reused for later logins.
            return new RenriVikAuthenticationResult(success.getJid(), token,
                    success.getWebHost(), success.getApiHost(), success.getChatHost(),
                    success.getMucHost());
        }
        else if(response instanceof SASLMechanism.Failure && "not-authorized".equals(
                ((SASLMechanism.Failure)response).getCondition()))
        {
            // Only Failure replies can reach the remaining branches, because the collector filter
            // admits nothing else.
            throw new AuthenticationException("The email and/or password were incorrect."); 
        }
        else if(response instanceof SASLMechanism.Failure && "policy-violation".equals(
                ((SASLMechanism.Failure)response).getCondition()))
        {
            // Wrapping the condition in a StreamError lets callers read policy-violation as a
            // condition instead of parsing message text.
            throw new AuthenticationException(new StreamError("policy-violation"));
        }
        else
        {
            // For example a Failure with condition temporary-auth-failure ends here with a message
            // of the prefix plus the reply's XML.
            throw new XMPPException(UNKNOWN_AUTH_RESPONSE + response.toXML());
        }
    }

    /**
     * Call this with an OAuth2 token.
     * @param oauth2Token - the authentication token.
     * @param resource - the resource to bind the connection to
     */
    public RenriVikAuthenticationResult authenticate(String oauth2Token, String resource)
            throws XMPPException
    {
        //just listen for either Success or Failure responses
        PacketCollector packetCollector = connection.createPacketCollector(
                new OrFilter(
                        new PacketTypeFilter(SASLMechanism.Success.class),
                        new PacketTypeFilter(SASLMechanism.Failure.class))
        );
        try {
            connection.sendPacket(AuthPacket.createOAuthAuthPacket(oauth2Token, resource, restartStreamAfterAuth));
        } catch (RuntimeException e) {
            packetCollector.cancel();
            throw e;
        }
        Packet response = packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        packetCollector.cancel();
        if(response == null)
            throw new XMPPException("No response from the server.");
        if(response instanceof SASLMechanism.Success)
        {
            SASLMechanism.Success success = (SASLMechanism.Success)response;
            // The token is left null because the caller already holds the token it sent.
            return new RenriVikAuthenticationResult(success.getJid(), null,
                    success.getWebHost(), success.getApiHost(), success.getChatHost(),
                    success.getMucHost());
        }
        else if(response instanceof SASLMechanism.Failure && "not-authorized".equals(
                ((SASLMechanism.Failure)response).getCondition()))
        {
            throw new AuthenticationException("Invalid credentials, please log in again.");
        }
        else if(response instanceof SASLMechanism.Failure && "policy-violation".equals(
                ((SASLMechanism.Failure)response).getCondition()))
        {
            throw new AuthenticationException(new StreamError("policy-violation"));
        }
        else
        {
            throw new XMPPException(UNKNOWN_AUTH_RESPONSE + response.toXML());
        }
    }

    public static boolean isExceptionUnknownAuthResponse(Exception e)
    {
        // A null message gives false; true only for messages built with the prefix, as in the
        // final branch of each authenticate variant.
        return e.getMessage() != null && e.getMessage().startsWith(UNKNOWN_AUTH_RESPONSE);
    }
}
