/*
 * Describes one chat user as an immutable value built through Builder. Construction adds two
 * derived fields: the bare form of the jid, and a pattern that finds mentions of this user.
 * newBuilder can start empty, from another RenriVikUser, or by merging a RenriVikUser with a User
 * record. canInviteToRoom and isRoomOwner compare userId with a Room's ownerId.
 */
package com.renrivik.model;

import com.renrivik.util.JIDUtils;

import java.util.regex.Pattern;

public class RenriVikUser {
    /**
     * Derived from jid in the constructor and never set directly.
     */
    public final String bareJid;
    public final String jid;
    public final String name;
    public final Pattern nameRegex;
    public final String email;
    public final String mentionName;
    public final String photoLarge;
    public final String title;
    public final boolean timeFormat24Hour;
    public final int groupId;
    public final int userId;

    /**
     * Copies the fields before deriving bareJid and nameRegex, since both read this.jid and
     * this.mentionName.
     */
    private RenriVikUser(RenriVikUser.Builder builder) {
        this.jid = builder.jid;
        this.name = builder.name;
        this.email = builder.email;
        this.mentionName = builder.mentionName;
        this.photoLarge = builder.photoLarge;
        this.title = builder.title;
        this.timeFormat24Hour = builder.timeFormat24Hour;
        this.groupId = builder.groupId;
        this.userId = builder.userId;
        this.bareJid = JIDUtils.bare(this.jid);
        // Flags 66 are CASE_INSENSITIVE (2) plus UNICODE_CASE (64), and the mention name is quoted
        // so its characters count literally. With mention name "ann", both "hi @ANN!" and "@here"
        // match, but "@anna" does not, because \b needs a word boundary after the name.
        // String.valueOf turns a null mentionName into the text "null".
        this.nameRegex = Pattern.compile("@(all|here|" + Pattern.quote(String.valueOf(this.mentionName)) + ")\\b", 66);
    }

    public static RenriVikUser.Builder newBuilder() {
        return new RenriVikUser.Builder();
    }

    /**
     * Only checks copy for null; groupId comes from copy and the other copied fields from user.
     * timeFormat24Hour stays false, and userId is taken from user.id.
     */
    public static RenriVikUser.Builder newBuilder(RenriVikUser copy, User user) {
        if(copy == null) {
            return new RenriVikUser.Builder();
        } else {
            RenriVikUser.Builder builder = new RenriVikUser.Builder();
            builder.jid = user.jid;
            builder.name = user.name;
            builder.email = user.email;
            builder.mentionName = user.mentionName;
            builder.photoLarge = user.photoUrl;
            builder.title = user.title;
            builder.groupId = copy.groupId;
            builder.userId = user.id;
            return builder;
        }
    }

    /**
     * Copies all nine builder fields. bareJid and nameRegex are not copied; build derives them
     * again from jid and mentionName.
     */
    public static RenriVikUser.Builder newBuilder(RenriVikUser copy) {
        if(copy == null) {
            return new RenriVikUser.Builder();
        } else {
            RenriVikUser.Builder builder = new RenriVikUser.Builder();
            builder.jid = copy.jid;
            builder.name = copy.name;
            builder.email = copy.email;
            builder.mentionName = copy.mentionName;
            builder.photoLarge = copy.photoLarge;
            builder.title = copy.title;
            builder.timeFormat24Hour = copy.timeFormat24Hour;
            builder.groupId = copy.groupId;
            builder.userId = copy.userId;
            return builder;
        }
    }

    /**
     * Any user may invite to a public room; for other rooms, only the user whose userId equals
     * room.ownerId may. A null room throws NullPointerException.
     */
    public boolean canInviteToRoom(Room room) {
        return room.isPublic() || this.userId == room.ownerId;
    }

    public boolean isRoomOwner(Room room) {
        return this.userId == room.ownerId;
    }

    /**
     * Includes nameRegex through Pattern.toString, which prints the pattern source.
     */
    public String toString() {
        return "RenriVikUser{bareJid=\'" + this.bareJid + '\'' + ", jid=\'" + this.jid + '\'' + ", name=\'" + this.name + '\'' + ", nameRegex=" + this.nameRegex + ", email=\'" + this.email + '\'' + ", mentionName=\'" + this.mentionName + '\'' + ", photoLarge=\'" + this.photoLarge + '\'' + ", title=\'" + this.title + '\'' + ", timeFormat24Hour=" + this.timeFormat24Hour + ", groupId=" + this.groupId + ", userId=" + this.userId + '}';
    }

    /**
     * Unset fields stay null, 0 or false, and build accepts them. Each build call compiles a new
     * mention pattern.
     */
    public static final class Builder {
        private String jid;
        private String name;
        private String email;
        private String mentionName;
        private String photoLarge;
        private String title;
        private boolean timeFormat24Hour;
        private int groupId;
        private int userId;

        private Builder() {
        }

        public RenriVikUser.Builder jid(String val) {
            this.jid = val;
            return this;
        }

        public RenriVikUser.Builder name(String val) {
            this.name = val;
            return this;
        }

        public RenriVikUser.Builder email(String val) {
            this.email = val;
            return this;
        }

        public RenriVikUser.Builder mentionName(String val) {
            this.mentionName = val;
            return this;
        }

        public RenriVikUser.Builder photoLarge(String val) {
            this.photoLarge = val;
            return this;
        }

        public RenriVikUser.Builder title(String val) {
            this.title = val;
            return this;
        }

        public RenriVikUser.Builder timeFormat24Hour(boolean val) {
            this.timeFormat24Hour = val;
            return this;
        }

        public RenriVikUser.Builder groupId(int val) {
            this.groupId = val;
            return this;
        }

        public RenriVikUser.Builder userId(int val) {
            this.userId = val;
            return this;
        }

        public RenriVikUser build() {
            return new RenriVikUser(this);
        }
    }
}
