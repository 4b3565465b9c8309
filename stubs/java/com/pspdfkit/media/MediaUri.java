package com.pspdfkit.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class MediaUri implements Parcelable {
    public enum UriType {
        VIDEO_YOUTUBE, VIDEO_MEDIA, GALLERY, WEB, OTHER
    }

    private static final String MEDIA_PREFIX = "pspdfkit://";

    private final String uri;
    private final UriType type;

    private MediaUri(String uri, UriType type) {
        this.uri = uri;
        this.type = type;
    }

    /** Links prefixed with the media scheme are shown in the viewer; any other link is OTHER. */
    public static MediaUri parse(String uri) {
        if (!uri.startsWith(MEDIA_PREFIX)) return new MediaUri(uri, UriType.OTHER);
        String target = uri.substring(MEDIA_PREFIX.length());
        String lower = target.toLowerCase(Locale.US);
        UriType type;
        if (lower.contains("youtube.com/") || lower.contains("youtu.be/")) type = UriType.VIDEO_YOUTUBE;
        else if (lower.matches(".*\\.(mp4|3gp|webm|mkv|m4v)(\\?.*)?")) type = UriType.VIDEO_MEDIA;
        else if (lower.endsWith(".gallery")) type = UriType.GALLERY;
        else type = UriType.WEB;
        return new MediaUri(target, type);
    }

    public UriType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public Uri getParsedUri() {
        return Uri.parse(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeInt(type.ordinal());
    }

    public static final Creator<MediaUri> CREATOR = new Creator<MediaUri>() {
        @Override
        public MediaUri createFromParcel(Parcel in) {
            return new MediaUri(in.readString(), UriType.values()[in.readInt()]);
        }

        @Override
        public MediaUri[] newArray(int size) {
            return new MediaUri[size];
        }
    };
}
