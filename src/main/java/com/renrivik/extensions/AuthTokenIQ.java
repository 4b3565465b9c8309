/*
 * IQ in the auth namespace, used both to request a token and to revoke one. A request is rendered
 * as an empty query, and a revocation as a delete action for type oauth2. The Provider reads a
 * reply's token element, taking its text as the token and its expiration attribute as the expiry.
 * getAuthToken then turns those two values into an AuthToken.
 */
package com.renrivik.extensions;

import com.renrivik.model.AuthToken;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthTokenIQ extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/auth";
    public static final String ELEMENT_NAME = "query";

    private String token = null;
    private Date expiration = null;
    private boolean isRevocation = false;

    public AuthToken getAuthToken() {
        return AuthToken.newBuilder()
            .token(token)
            .expiration(expiration.getTime())
            .build();
    }

    /**
     * A revocation is marked SET; a plain instance keeps the default IQ type.
     */
    public static AuthTokenIQ createTokenRevocationIQ(){
        AuthTokenIQ iq = new AuthTokenIQ();
        iq.setType(Type.SET);
        iq.isRevocation = true;
        return iq;
    }

    @Override
    public String getChildElementXML() {
        return isRevocation ? "<query xmlns=\"" + NAMESPACE + "\" action = \"delete\"><type>oauth2</type></query>"
                            : "<query xmlns=\"" + NAMESPACE + "\" />";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            AuthTokenIQ authToken = new AuthTokenIQ();
            boolean done = false;
            // Loops until the closing query tag; any other element is skipped.
            while(!done){
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG && "token".equals(parser.getName())) {
                    // expiration is sent in seconds
                    authToken.expiration = new Date(Long.parseLong(parser.getAttributeValue(null, "expiration") + "000"));
                    authToken.token = parser.nextText();
                }
                else if(eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())){
                    done = true;
                }
            }
            return authToken;
        }
    }

}
