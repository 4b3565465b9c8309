/*
 * Immutable presence snapshot for one user: status type, free text, idle seconds and a mobile
 * flag, sent between components as a Parcelable. getAvailabilityText prefers the user's own text
 * and otherwise maps the type to a fixed label. equals and hashCode compare only idle seconds,
 * type and text, so two statuses that differ only in userId or isMobile count as equal.
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class UserStatus implements Parcelable
{
    /**
     * Each constant carries a fixed int code. fromValue looks a code up and maps any unknown code
     * to OFFLINE, so 7 gives OFFLINE.
     */
    public enum StatusType
    {
        OFFLINE( 0 ),
        AVAILABLE( 1 ),
        AWAY( 2 ),
        DND( 3 );

        private final int value;

        StatusType( final int value )
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        public static StatusType fromValue( final int value )
        {
            for (StatusType statusType : values()) {
                if (statusType.getValue() == value) {
                    return statusType;
                }
            }
            return OFFLINE;
        }
    }

    private final int userId;
    private final long idleSeconds;
    private final StatusType statusType;
    private final String statusText;
    private final boolean isMobile;


    public UserStatus(final int userId, final StatusType statusType, String statusText, long idleSeconds, boolean isMobile)
    {
        this.userId = userId;
        this.statusType = statusType;
        this.statusText = statusText;
        this.idleSeconds = idleSeconds;
        this.isMobile = isMobile;
    }


    /**
     * Empty text and zero idle time, so getAvailabilityText falls through to "Offline".
     */
    public static UserStatus createOffline(final int userId) 
    {
        return new UserStatus(userId, StatusType.OFFLINE, "", 0, false);
    }

    public String getStatusText()
    {
        return statusText;
    }

    public StatusType getStatusType()
    {
        return statusType;
    }

    public long getIdleSeconds()
    {
        return idleSeconds;
    }

    public String getAvailabilityText()
    {
        // isNotBlank rejects null, empty and whitespace-only text, so text of "  " falls back to
        // the type label.
        if (StringUtils.isNotBlank( statusText )) {
            return statusText;
        } else {
            switch(statusType) {
                case AVAILABLE:
                    return "Available";
                case AWAY:
                    return "Away";
                case DND:
                    return "Do not disturb";
                // OFFLINE lands here and reads "Mobile" when the mobile flag is set, otherwise
                // "Offline".
                default:
                    return isMobile ? "Mobile" : "Offline";
            }
        }
    }

    @Override
    public String toString()
    {
        return "UserStatus{" +
            "idleSeconds=" + idleSeconds +
            ", statusType=" + statusType +
            ", statusText='" + statusText + '\'' +
            '}';
    }

    public boolean isMobile()
    {
        return isMobile;
    }

    @Override
    public boolean equals( final Object o )
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final UserStatus that = (UserStatus) o;

        if (idleSeconds != that.idleSeconds) return false;
        if (statusType != that.statusType) return false;
        // The text comparison handles null: two null texts are equal, while null against non-null
        // is not.
        return !(statusText != null ? !statusText.equals(that.statusText) : that.statusText != null);

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit idle value into 32 bits by XOR of its two halves. statusType must be
        // non-null here, or calling its hashCode throws.
        int result = (int) (idleSeconds ^ (idleSeconds >>> 32));
        result = 31 * result + statusType.hashCode();
        result = 31 * result + (statusText != null ? statusText.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        dest.writeInt(this.userId);
        dest.writeLong(this.idleSeconds);
        // The ordinal is written, not the int code, with -1 for null. The reader indexes values()
        // by it, so both ends must share the same constant order.
        dest.writeInt(this.statusType == null ? -1 : this.statusType.ordinal());
        dest.writeString(this.statusText);
        dest.writeByte(isMobile ? (byte) 1 : (byte) 0);
    }

    protected UserStatus( final Parcel in )
    {
        this.userId = in.readInt();
        this.idleSeconds = in.readLong();
        final int tmpStatusType = in.readInt();
        this.statusType = tmpStatusType == -1 ? null : StatusType.values()[tmpStatusType];
        this.statusText = in.readString();
        this.isMobile = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>()
    {
        public UserStatus createFromParcel( final Parcel source )
        {
            return new UserStatus(source);
        }

        public UserStatus[] newArray( final int size )
        {
            return new UserStatus[size];
        }
    };
}
