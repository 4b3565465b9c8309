/*
 * Picks drawable resources for presence states and for file types guessed from the name's
 * extension. It also gives views ripple backgrounds from the theme. Below Lollipop, the
 * theme-background helpers leave the view unchanged, and createRippleWithDrawable returns the
 * content with no ripple.
 */
package com.renrivik.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.renrivik.beta.R;
import com.renrivik.model.UserStatus;

/**
 * Icons for presence and file types, and touch ripples (Lollipop and later; earlier versions keep
 * the plain background).
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable getPresenceIcon(Context context, UserStatus status) {
        return ContextCompat.getDrawable(context, getPresenceIcon(status));
    }

    /**
     * Only the default branch checks isMobile, so an available user on mobile still gets the
     * available icon.
     */
    public static int getPresenceIcon(UserStatus status) {
        switch (status.getStatusType()) {
            case AVAILABLE:
                return R.drawable.presence_available;
            case AWAY:
                return R.drawable.presence_away;
            case DND:
                return R.drawable.presence_dnd;
            default:
                return status.isMobile() ? R.drawable.presence_mobile : R.drawable.presence_offline;
        }
    }

    /**
     * The icon for a file's type, told by the extension of its name.
     */
    public static int getFileTypeResource(String fileName) {
        // Uses the last dot, so "a.tar.gz" looks up "gz". A null name or a name with no dot gives
        // the generic icon.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // The extension is lower-cased first, so "PHOTO.JPG" looks up "jpg" and, if the map knows
        // it, gets an image type.
        String mimeType = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        if (mimeType == null) {
            return R.drawable.ic_file_generic;
        } else if (mimeType.startsWith("image/")) {
            return R.drawable.ic_file_image;
        } else if (mimeType.startsWith("video/")) {
            return R.drawable.ic_file_video;
        } else if (mimeType.startsWith("audio/")) {
            return R.drawable.ic_file_audio;
        } else if (mimeType.equals("application/pdf")) {
            return R.drawable.ic_file_pdf;
        }
        return R.drawable.ic_file_generic;
    }

    public static void addRipplesToView(Context context, View view) {
        // Uses the theme's bounded selectable background.
        setThemeBackground(context, view, android.R.attr.selectableItemBackground);
    }

    /**
     * Uses the theme's borderless selectable background.
     */
    public static void addUnBoundedRipplesToView(Context context, View view) {
        setThemeBackground(context, view, android.R.attr.selectableItemBackgroundBorderless);
    }

    /**
     * Replaces the view's current background.
     */
    public static void addRippleToViewWithDrawableBackground(Context context, Drawable background, boolean bounded, View view) {
        view.setBackground(createRippleWithDrawable(context, background, bounded));
    }

    /**
     * The content drawn under a ripple of the theme's highlight colour; a bounded ripple stays
     * inside the view.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRippleWithDrawable(Context context, Drawable content, boolean bounded) {
        if (VersionUtils.isBuildVersionUnderLollipop()) {
            return content;
        }
        TypedValue value = new TypedValue();
        // Reads the theme's highlight colour and falls back to light grey when the theme does not
        // resolve it.
        int color = context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, value, true) ? value.data : Color.LTGRAY;
        // When bounded, an opaque white mask limits the ripple to the drawable's bounds; a mask is
        // not drawn itself, so its colour never shows.
        return new RippleDrawable(ColorStateList.valueOf(color), content, bounded ? new ColorDrawable(Color.WHITE) : null);
    }

    private static void setThemeBackground(Context context, View view, int attr) {
        if (VersionUtils.isBuildVersionLollipopOrLater()) {
            TypedValue value = new TypedValue();
            // If the theme does not resolve the attribute, the view keeps its existing background.
            if (context.getTheme().resolveAttribute(attr, value, true)) {
                view.setBackgroundResource(value.resourceId);
            }
        }
    }
}
