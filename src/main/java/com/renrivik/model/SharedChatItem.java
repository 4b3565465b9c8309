/*
 * Base type for a chat item that carries an id, a posting user, a timestamp in epoch milliseconds
 * and a URL. toXML writes the shared fields into an item element and calls the subclass hook
 * before closing it, so subclass fields end up inside the same element. The URL is used both to
 * open the item through a view Intent and to copy it to the clipboard. compareTo orders items by
 * date, with unset dates first.
 */
package com.renrivik.model;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.renrivik.RenriVikApplication;
import com.renrivik.util.UriUtils;
import com.renrivik.util.VersionUtils;
import com.renrivik.util.time.ISO8601Utils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class SharedChatItem implements Comparable<SharedChatItem>
{
    private User user;
    protected String id;
    protected int userId;
    protected long date;
    protected String url;

    public String getId()
    {
        return id;
    }

    public void setId( final String id )
    {
        this.id = id;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId( final int userId )
    {
        this.userId = userId;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate( final long date )
    {
        this.date = date;
    }

    /**
     * @param dateStr formatted ISO8601
     */
    public void setDate( final String dateStr )
    {
        // Parses the ISO 8601 text and stores its millisecond value through the long overload, so
        // both setters end with the same form.
        this.setDate(ISO8601Utils.parse(dateStr).getTime());
    }

    public User getUser()
    {
        return user;
    }

    public void setUser( final User user )
    {
        this.user = user;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( final String url )
    {
        this.url = url;
    }

    public String toXML()
    {
        StringBuilder builder = new StringBuilder("<item>");

        // Each tag is written only when its field is set: id when non-null, user_id when positive,
        // date when non-zero, so a value of 0 leaves that tag out.
        if (null != id)
        {
            String idStr = getId();
            builder.append("<id>").append(StringUtils.defaultString(idStr)).append("</id>");
        }

        if (userId > 0)
        {
            builder.append("<user_id>").append(getUserId()).append("</user_id>");
        }

        if (date != 0)
        {
            builder.append("<date>").append(ISO8601Utils.format(new Date(getDate()))).append("</date>");
        }

        // Runs before the closing tag so subclass elements nest inside this item.
        appendAdditionalXmlFields(builder);

        builder.append("</item>");

        return builder.toString();
    }

    protected abstract void appendAdditionalXmlFields( StringBuilder builder );

    public abstract String getLabel();

    public abstract Drawable getIcon( Context context );

    @SuppressLint( "NewApi" )
    public Intent createOpenIntent()
    {
        final Uri u = Uri.parse(getUrl());
        if( VersionUtils.isBuildVersionUnderJellyBean() ) {
            return new Intent(Intent.ACTION_VIEW, UriUtils.normalizeScheme(u));
        }
        return new Intent(Intent.ACTION_VIEW, u.normalizeScheme());
    }

    @SuppressLint( "NewApi" )
    public void copyUrl( RenriVikApplication app )
    {
        ClipboardManager clipboardManager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", getUrl());
        clipboardManager.setPrimaryClip(clip);
    }

    @Override
    public int compareTo( final SharedChatItem another ) {
        // A date of 0 counts as unset and sorts before every set date; two unset dates compare
        // equal.
        if (this.date == 0) {
            return another.getDate() == 0 ? 0 : -1;
        } else if (another.getDate() == 0) {
            return 1;
        } else {
            // Only the sign of the difference is returned. Casting the long would truncate: a
            // difference of 4294967296 ms would become 0 as an int.
            final long result = this.date - another.getDate();
            if (result == 0) {
                return 0;
            } else if (result > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
