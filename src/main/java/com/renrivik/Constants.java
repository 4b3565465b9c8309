package com.renrivik;

import android.net.Uri;

import java.util.regex.Pattern;

public final class Constants {

    /**
     * A server typed at sign-in: a host name of one or more labels, with an optional port.
     */
    public static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*(:[0-9]{1,5})?");

    public static final Uri SIGN_UP_URI = Uri.parse("https://www.renrivik.com/sign_up");

    /**
     * The largest file that can be shared.
     */
    public static final int MAX_FILE_SIZE_IN_MB = 50;

    private Constants() {
    }
}
