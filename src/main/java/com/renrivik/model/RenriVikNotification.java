/*
 * Carries the content of one user-facing notification, which is built through Builder or copied
 * from an existing one, and can travel in an Android Parcel. Fields are set once in a constructor
 * and never change. To alter a notification, copy it into a builder, change fields and build
 * again. writeToParcel and the Parcel constructor must handle the same six values in the same
 * order.
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrivik.events.RenriVikNotificationCreatedEvent;

public class RenriVikNotification implements Parcelable {
    public static final Parcelable.Creator<RenriVikNotification> CREATOR = new Parcelable.Creator<RenriVikNotification>() {
        @Override
        public RenriVikNotification createFromParcel(Parcel source) {
            return new RenriVikNotification(source);
        }

        @Override
        public RenriVikNotification[] newArray(int size) {
            return new RenriVikNotification[size];
        }
    };
    /**
     * Package-private and final. Each of these may be null, including notificationType, which the
     * parcel code encodes specially.
     */
    final NotificationType notificationType;
    final String ticker;
    final String title;
    final String body;
    final String contextJid;
    final String senderId;

    private RenriVikNotification(Builder builder) {
        this.notificationType = builder.notificationType;
        this.ticker = builder.ticker;
        this.title = builder.title;
        this.body = builder.body;
        this.contextJid = builder.contextJid;
        this.senderId = builder.senderId;
    }

    /**
     * Hands this notification to whatever listens for RenriVikNotificationCreatedEvent.
     */
    public void post() {
        (new RenriVikNotificationCreatedEvent(this)).post();
    }

    public NotificationType getNotificationType() {
        return this.notificationType;
    }

    public String getTicker() {
        return this.ticker;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBody() {
        return this.body;
    }

    public String getContextJid() {
        return this.contextJid;
    }

    public String getSenderId() {
        return this.senderId;
    }

    /**
     * contextJid is the only value a fresh builder starts with; every other field stays null until
     * it is set.
     */
    public static Builder newBuilder(String contextJid) {
        return new Builder(contextJid);
    }

    /**
     * Copies all six fields, so the result can be changed and rebuilt without touching the
     * original.
     */
    public static Builder newBuilder(RenriVikNotification copy) {
        Builder builder = new Builder(copy.contextJid);
        builder.notificationType = copy.notificationType;
        builder.ticker = copy.ticker;
        builder.title = copy.title;
        builder.body = copy.body;
        builder.contextJid = copy.contextJid;
        builder.senderId = copy.senderId;
        return builder;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The type travels as its ordinal, with -1 standing for null. Reordering or inserting
        // NotificationType constants changes these numbers, so writer and reader must share the
        // same enum order.
        dest.writeInt(this.notificationType == null ? -1 : this.notificationType.ordinal());
        dest.writeString(this.ticker);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.contextJid);
        dest.writeString(this.senderId);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: type code, ticker, title, body, contextJid,
     * senderId.
     */
    protected RenriVikNotification(Parcel in) {
        int tmpNotificationType = in.readInt();
        // An ordinal of 2 becomes FAILED_MESSAGE. A value outside the array's range throws
        // ArrayIndexOutOfBoundsException.
        this.notificationType = tmpNotificationType == -1 ? null : NotificationType.values()[tmpNotificationType];
        this.ticker = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.contextJid = in.readString();
        this.senderId = in.readString();
    }

    /**
     * No setter exists for contextJid, so it can only be given to newBuilder.
     */
    public static final class Builder {
        private NotificationType notificationType;
        private String ticker;
        private String title;
        private String body;
        private String contextJid;
        private String senderId;

        private Builder(String contextJid) {
            this.contextJid = contextJid;
        }

        public Builder notificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public Builder ticker(String ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder senderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public RenriVikNotification build() {
            return new RenriVikNotification(this);
        }
    }

    public static enum NotificationType {
        ROOM_INVITE("room_invite"),
        MESSAGE("message"),
        FAILED_MESSAGE("failed_message"),
        MENTION("mention"),
        OTO_MESSAGE("oto_message"),
        OTO_CALL("oto_call"),
        OTO_CALL_HANGUP("oto_call_hangup"),
        TEST("test"),
        DEBUG("system");

        /**
         * Text name of the type, returned by toString. DEBUG's name is "system", not "debug".
         */
        String textValue;

        private NotificationType(String value) {
            this.textValue = value;
        }

        public String toString() {
            return this.textValue;
        }

        /**
         * Scans the constants in declaration order and compares names ignoring case, so "MENTION"
         * gives MENTION and "system" gives DEBUG. An unknown name, including null, throws
         * IllegalArgumentException.
         */
        public static NotificationType forName(String typeValue) {
            NotificationType[] types = NotificationType.values();
            NotificationType[] reversedTypes = types;
            int length = types.length;

            for(int index = 0; index < length; ++index) {
                NotificationType type = reversedTypes[index];
                if(type.textValue.equalsIgnoreCase(typeValue)) {
                    return type;
                }
            }

            throw new IllegalArgumentException(String.format("Did not recognize typeValue of %s", new Object[]{typeValue}));
        }
    }
}
