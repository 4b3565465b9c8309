/*
 * Builds the custom auth stanza, either from a user name and password or from an OAuth token,
 * always together with a resource. Each private constructor encodes its strings as UTF-8, puts a
 * zero byte before each one, and Base64-encodes the result into authData. toXML wraps that text in
 * an auth element whose attributes carry the resource, the mechanism choice and an optional
 * stream-restart flag. Callers go through the two static factories, because the constructors are
 * private.
 */
package com.renrivik.extensions;

import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.Base64;

public class AuthPacket extends Packet {

    private final String authData;
    private final String resource;
    private final boolean restartStreamAfterAuth;
    private final boolean oAuth;

    /**
     * A null user, password or resource throws NullPointerException at getBytes.
     */
    private AuthPacket(String user, String password, String resource, boolean restartStreamAfterAuth) {
        byte[] userBytes;
        byte[] passwordBytes;
        byte[] resourceBytes;
        try {
            userBytes = user.getBytes("UTF8");
            passwordBytes = password.getBytes("UTF8");
            resourceBytes = resource.getBytes("UTF8");

            // The size is three zero separators plus the three encodings. For example, user "ab",
            // password "c" and resource "r" give 2+1+1+3 = 7 bytes, laid out as 0,a,b,0,c,0,r.
            byte[] rawAuthData = new byte[userBytes.length + passwordBytes.length + resourceBytes.length + 3];

            int currentIndex = 0;
            rawAuthData[currentIndex++] = 0;
            System.arraycopy(userBytes, 0, rawAuthData, currentIndex, userBytes.length);
            // This equals the index just past the copied user bytes, so the next separator follows
            // them directly.
            currentIndex = userBytes.length + 1;
            rawAuthData[currentIndex++] = 0;
            System.arraycopy(passwordBytes, 0, rawAuthData, currentIndex, passwordBytes.length);
            currentIndex += passwordBytes.length;
            rawAuthData[currentIndex++] = 0;
            System.arraycopy(resourceBytes, 0, rawAuthData, currentIndex, resourceBytes.length);
            authData = Base64.encodeBytes(rawAuthData, 8);
            this.resource = resource;
            this.restartStreamAfterAuth = restartStreamAfterAuth;
            this.oAuth = false;
        }
        catch(UnsupportedEncodingException e){
            // The checked encoding exception is rethrown unchecked, so the factories declare no
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Token form with two separators: token "t1" and resource "r" give 0,t,1,0,r, which is 5
     * bytes. oAuth is final and is assigned only here, to true.
     */
    private AuthPacket(String authToken, String resource, boolean restartStreamAfterAuth) {
        oAuth = true;
        byte[] authBytes;
        byte[] resourceBytes;
        try {
            authBytes = authToken.getBytes("UTF8");
            resourceBytes = resource.getBytes("UTF8");

            byte[] rawAuthData = new byte[authBytes.length + resourceBytes.length + 2];

            int currentIndex = 0;
            rawAuthData[currentIndex++] = 0;
            System.arraycopy(authBytes, 0, rawAuthData, currentIndex, authBytes.length);
            currentIndex = authBytes.length + 1;
            rawAuthData[currentIndex++] = 0;
            System.arraycopy(resourceBytes, 0, rawAuthData, currentIndex, resourceBytes.length);
            authData = Base64.encodeBytes(rawAuthData, 8);
            this.resource = resource;
            this.restartStreamAfterAuth = restartStreamAfterAuth;
        }
        catch(UnsupportedEncodingException e){
            throw new RuntimeException(e);
        }
    }

    public static AuthPacket createUserPassAuthPacket(String user, String password, String resource,
                                                      boolean restartStreamAfterAuth){
        return new AuthPacket(user, password, resource, restartStreamAfterAuth);
    }

    public static AuthPacket createOAuthAuthPacket(String authToken, String resource, boolean restartStreamAfterAuth){
        return new AuthPacket(authToken, resource, restartStreamAfterAuth);
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<auth xmlns=\"http://renrivik.com\" node=\"");
        xml.append(resource);
        xml.append("\" ver=\"3020001");
        if(oAuth){
            xml.append("\" mechanism=\"oauth2\"");
        }
        else{
            xml.append("\" oauth2_token=\"true\"");
        }
        // restart_stream is added only when requested. authData then goes in as the element's
        // text.
        if(restartStreamAfterAuth)
        {
            xml.append(" restart_stream=\"true\"");
        }
        xml.append(">");
        xml.append(authData);
        xml.append("</auth>");
        return xml.toString();
    }
}
