package com.renrivik.renderEngine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits an inline CSS style such as "color: red; width: 10px" into property/value pairs.
 */
public class StyleParser {

    private StyleParser() {}

    /**
     * Property names are trimmed and lowercased, values trimmed. A null or empty style gives an
     * empty map; a declaration without a colon is skipped.
     */
    public static Map<String,String> parse(String style) {
        Map<String,String> styles = new HashMap<>();
        if (style != null) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    styles.put(declaration.substring(0, colon).trim().toLowerCase(Locale.US), declaration.substring(colon + 1).trim());
                }
            }
        }
        return styles;
    }
}
