/*
 * Appends a single ellipsis character to a string resource's localized text.
 */
package com.pspdfkit.framework;

import android.content.Context;

public final class EllipsisUtils {

    public static String getEllipsizedString(Context context, int stringRes) {
        return context.getString(stringRes) + '\u2026';
    }
}
