/*
 * Represents a user in search results, keeping the display name for showing and lowercased copies
 * of the name and mention name for matching, plus a parcel form for passing between Android
 * components. Identity is the stored JID alone: equals and hashCode both use it, so entries
 * differing only in resource or status count as the same user. The title tokens and lowercased
 * mention are not written to the parcel but rebuilt when one is read.
 */
package com.renrivik.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.util.JIDUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class UserSearchItem implements Parcelable, SearchResultListItem {
	
	public String jid = null;
	public String title = null;
	public String normalizedTitle = null;
	public String resource;
	public String photoURL;
	public String mentionName;
	public String normalizedMention;
	public boolean autoJoin;

	private String[] tokens;
	private final UserStatus status;
	
	public static UserSearchItem createUserSearchItem(UserStatus status, User user, boolean autoJoin) {
		UserSearchItem userSearchItem = new UserSearchItem(
				   	user.jid, 
					user.displayName, 
					user.normalizedDisplayName,  
					user.resource, 
					autoJoin,
					user.photoUrl,
					user.mentionName,
					status);
		
		return userSearchItem;
	}
	
	/**
	 * The mention must be non-null because it is lowercased here; the JID is kept in the form
	 * JIDUtils.bare returns.
	 */
	public UserSearchItem(String jid, String title, String normalizedTitle, String resource, boolean autoJoin, String photoURL, String mention, UserStatus status) {
		this.jid = JIDUtils.bare(jid);
		this.title = title;
		this.normalizedTitle = normalizedTitle.toLowerCase(Locale.getDefault());
		this.tokens = StringUtils.split(this.normalizedTitle);
		this.resource = resource;
		this.autoJoin = autoJoin;
		this.photoURL = photoURL;
		this.mentionName = mention;
		this.normalizedMention = mention.toLowerCase(Locale.getDefault());
		this.status = status;
	}
	
    /**
     * Compares only jid, so the receiver's jid must be non-null; any other type, null included, is
     * unequal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof UserSearchItem)) {
            return false;
        }

        UserSearchItem userSearchItem = (UserSearchItem)object;
        return this.jid.equals(userSearchItem.jid);
    }

    @Override
    public int hashCode() {
        return jid.hashCode();    
    }
    
	@Override
	public String getNormalizedTitle() {
		return normalizedTitle;
	}
	
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getJid() {
		return jid;
	}
	
	public UserStatus getStatus() {
		return status;
	}

	@Override
	public String[] getTokens() {
		return tokens;
	}

	@Override
	public String getSecondarySearchValue() {
		return this.normalizedMention;
	}
	
	@Override
	public boolean getAutoJoin() {
		return this.autoJoin;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in the Parcel constructor field for field, so a
	 * new field has to go in at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.status, 0);
		dest.writeString(this.jid);
		dest.writeString(this.title);
		dest.writeString(this.normalizedTitle);
		dest.writeString(this.resource);
		dest.writeString(this.photoURL);
		dest.writeByte((byte) (this.autoJoin ? 1 : 0));
		dest.writeString(this.mentionName);
	}
	
	/**
	 * Reads normalizedTitle back as written, already lowercased, and keeps the JID without passing
	 * it through JIDUtils.bare again; the mention name read here must be non-null for the
	 * lowercase step.
	 */
	protected UserSearchItem(Parcel in) {
		this.status = (UserStatus) in.readParcelable(UserStatus.class.getClassLoader());
		this.jid = in.readString();
        this.title = in.readString();
        this.normalizedTitle = in.readString();
        this.resource = in.readString();
        this.photoURL = in.readString();
        this.autoJoin = in.readByte() != 0;
        this.mentionName = in.readString();
        this.tokens = StringUtils.split(this.normalizedTitle);
        this.normalizedMention = this.mentionName.toLowerCase(Locale.getDefault());
	}
	
	public static final Parcelable.Creator<UserSearchItem> CREATOR = new Parcelable.Creator<UserSearchItem>() {
		@Override
		public UserSearchItem createFromParcel(Parcel source) {
		    return new UserSearchItem(source);
		}

		@Override
		public UserSearchItem[] newArray(int size) {
		    return new UserSearchItem[size];
		}
	};

}
