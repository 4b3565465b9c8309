package com.renrivik.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class ChatHost implements Parcelable {
	/**
	 * The jid for this object.
     */
	public final String jid;
    
	/**
     * The name of this object.
     */
	public final String name;

    /**
     * The id of this object.
     */
    public final int id;

    public ChatHost(int id, String jid, String name) {
        this.jid = jid;
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the api id for indexing against our autocomplete API.
     */
    public abstract String getSearchId();

    /**
     * The label to draw against in autocompletion.
     */
    public String getAutocompleteName() {
        return this.name;
    }

    /**
     * Returns the subtitle for this object in the UI.
     */
    public abstract CharSequence getSubtitle();

	/**
	 * Hash and equality use jid only; name and id are ignored. A null jid hashes to 31 * 1 + 0 =
	 * 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.jid == null) ? 0 : this.jid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires the exact same class, so two different subclasses with the same jid are not
		// equal.
		if (getClass() != obj.getClass()) return false;
		
		ChatHost other = (ChatHost) obj;
		if (this.jid == null) {
			if (other.jid != null) return false;
		} else if (!this.jid.equals(other.jid)) return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("ChatHost {jid = %s, name = %s}", this.jid, this.name);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order jid, name, id must match the read order in the Parcel constructor.
        dest.writeString(this.jid);
        dest.writeString(this.name);
        dest.writeInt(this.id);
    }

    protected ChatHost(Parcel in) {
        this.jid = in.readString();
        this.name = in.readString();
        this.id = in.readInt();
    }

}
