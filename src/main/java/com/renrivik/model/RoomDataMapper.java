/*
 * Converts rooms between the stored RoomData form and three other shapes: the Room model,
 * ChangedRoom, and RoomItem from service discovery. The two Func1 constants wrap fromData for Rx
 * map operators, one for a single item and one for a list. Each static conversion method returns
 * null for null input. The last-active time is stored as epoch milliseconds, where toData writes 0
 * for a missing date and fromData reads 0 back as null.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.RoomData;
import com.renrivik.http.model.ChangedRoom;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Func1;

public class RoomDataMapper {

    public static Func1<RoomData, Room> MAP_FROM_DATA = new Func1<RoomData, Room>() {
        @Override
        public Room call(RoomData roomData) {
            return fromData(roomData);
        }
    };

    public static Func1<List<RoomData>, List<Room>> MAP_LIST_FROM_DATA = new Func1<List<RoomData>, List<Room>>() {
        @Override
        public List<Room> call(List<RoomData> roomData) {
          // The list is presized to the input. A null element becomes a null entry, because
          // fromData returns null for it.
          List<Room> result = new ArrayList<Room>(roomData.size());
          for (RoomData data : roomData) {
              Room r = fromData(data);
              result.add(r);
          }
          return result;
        }
    };

    private RoomDataMapper () {
    }

    public static RoomData toData(Room room) {
        if (room == null) {
            return null;
        }

        // A missing lastActive is stored as 0, the same value fromData treats as no date.
        return RoomData.newBuilder()
                .id(room.id)
                .jid(room.jid)
                .name(room.name)
                .normalizedName(room.normalizedName)
                .ownerId(room.ownerId)
                .topic(room.topic)
                .guestUrl(room.guestUrl)
                .lastActiveDate(room.lastActive == null ? 0 : room.lastActive.getTime())
                .privacy(room.privacy)
                .version(room.version)
                .build();
    }

    public static RoomData toData(ChangedRoom room) {
        if (room == null) {
            return null;
        }

        // The owner id arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException. A missing owner gives 0.
        int ownerId = room.owner == null ? 0 : Integer.parseInt(room.owner.id);

        return RoomData.newBuilder()
                .id(room.id)
                .jid(room.jid)
                .name(room.name)
                .normalizedName(StringUtils.stripAccents(room.name))
                .ownerId(ownerId)
                .topic(room.topic)
                .guestUrl(room.guestAccessURL)
                .privacy(room.privacy)
                .version(room.version)
                .build();
    }

    public static Room fromData(RoomData data) {
        if (data == null) {
            return null;
        }

        return Room.newBuilder()
                .id(data.getId())
                .jid(data.getJid())
                .privacy(data.getPrivacy())
                .guestUrl(data.getGuestUrl())
                .topic(data.getTopic())
                .name(data.getName())
                .normalizedName(data.getNormalizedName())
                .ownerId(data.getOwnerId())
                .lastActive(data.getLastActiveDate() == 0 ? null : new Date(data.getLastActiveDate()))
                .version(data.getVersion())
                .build();
    }

    /**
     * Every value comes from the item's attached details. setDetails must have been called on the
     * item first, and "id" must be a numeric string, or parseInt throws.
     */
    public static RoomData fromDisco(RoomItem item){
        if (item == null) {
            return null;
        }
        final RoomData.Builder rb = RoomData.newBuilder();
        rb.name(item.getName())
                .normalizedName(StringUtils.stripAccents(item.getName()))
                .id(Integer.parseInt(item.getValue("id")))
                .jid(item.getJid())
                .topic(item.getValue("topic"))
                .version(item.getValue("version"));

        // last_active is parsed as epoch milliseconds, and only when the attribute is present.
        if (item.getValue("last_active") != null) {
            rb.lastActiveDate(Long.parseLong(item.getValue("last_active")));
        }

        // The owner attribute is passed to JIDUtils.getJidUserId to get the numeric owner id.
        int ownerId = JIDUtils.getJidUserId(item.getValue("owner"));

        rb.privacy(item.getValue("privacy"))
                .ownerId(ownerId)
                .guestUrl(item.getValue("guest_url"));

        return rb.build();
    }
}
