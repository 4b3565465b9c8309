package com.renrivik.renderEngine.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class RegexPatterns {

    private RegexPatterns() {}

    /**
     * Web addresses with or without a scheme, such as "example.com/page" or "https://example.com".
     */
    public static final Pattern WEB_URL = Patterns.WEB_URL;
}
