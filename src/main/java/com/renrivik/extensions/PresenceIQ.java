package com.renrivik.extensions;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

/**
 * Presence subscription control. A set names the only users whose presences the server should
 * push (none named: all of them); a get asks for the named users' presences now (none: all).
 */
public class PresenceIQ extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/presence";

    private final Set<Integer> userIds = new LinkedHashSet<Integer>();

    public PresenceIQ() {
        this(Type.GET);
    }

    public PresenceIQ(Type type) {
        setType(type);
    }

    public void addUserIds(Collection<Integer> ids) {
        userIds.addAll(ids);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
        for (Integer id : userIds) {
            xml.append("<user id=\"").append(id).append("\"/>");
        }
        return xml.append("</query>").toString();
    }
}
