/*
 * Converts stored user records into Smack roster items and back. The Rx function constants let
 * repository streams map single users or lists. Both the name and the display name of an item are
 * filled from the stored name. Reading an item back stores its display name only in
 * accent-stripped form and takes the user id from the JID.
 */
package com.renrivik.xmpp;

import com.renrivik.hipstor.model.UserData;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.RosterPacket;

import rx.functions.Func1;

public class RosterItemMapper {
    /**
     * The wildcard type lets this be passed straight to map on an observable of UserData.
     */
    public static final Func1<? super UserData, RosterPacket.Item> MAP_TO_ROSTER = new Func1<UserData, RosterPacket.Item>() {
        @Override
        public RosterPacket.Item call(UserData userDatas) {
            return toPacket(userDatas);
        }
    };

    public static final Func1<? super List<UserData>, List<RosterPacket.Item>> MAP_LIST_TO_ROSTER =
            new Func1<List<UserData>, List<RosterPacket.Item>>() {
                @Override
                public List<RosterPacket.Item> call(List<UserData> userDatas) {
                    return toPacket(userDatas);
                }
            };

    private RosterItemMapper() {
    }

    public static RosterPacket.Item toPacket(UserData user) {
        RosterPacket.Item item = new RosterPacket.Item();
        item.setName(user.getName());
        // The display name is filled from the stored name, so an item read back from storage has
        // the same name and display name.
        item.setDisplayName(user.getName());
        item.setUser(user.getJid());
        item.setEmail(user.getEmail());
        item.setPhotoUrl(user.getPhotoUrl());
        item.setMentionName(user.getMentionName());
        item.setVersion(user.getVersion());
        return item;
    }

    /**
     * The result list keeps the input order; an empty input gives an empty list.
     */
    public static List<RosterPacket.Item> toPacket(List<UserData> data) {
        ArrayList<RosterPacket.Item> result = new ArrayList<>(data.size());
        for (UserData ud : data) {
            result.add(toPacket(ud));
        }
        return result;
    }

    public static UserData fromPacket(RosterPacket.Item item) {
        String name = item.getName();
        String displayName = item.getDisplayName();
        // The id is derived from the JID by JIDUtils, not read from the item.
        UserData.Builder ub = UserData.newBuilder().jid(item.getUser()).id(JIDUtils.getJidUserId(item.getUser()))
                .name(name)
                .photoUrl(item.getPhotoUrl())
                .normalizedDisplayName(StringUtils.stripAccents(displayName))
                .mentionName(item.getMentionName())
                .email(item.getEmail())
                .version(item.getVersion());

        return ub.build();
    }
}
