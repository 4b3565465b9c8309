/*
 * Builds a case-insensitive regex that finds @-mentions of any given name, always including
 * "renrivik".
 */
package com.renrivik.util;

import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PatternUtils {
    public static Pattern buildMentionRegexForNames(Collection<String> names) {
        final Pattern mentionPattern;

        if (names == null || names.isEmpty()) {
            mentionPattern = null;
        } else {
            if (!names.contains("renrivik")) {
                names.add("renrivik");
            }
            // Adds "renrivik" to the caller's collection, so it must be modifiable. Names are
            // joined with "|" and ?, +, ., [, ], ( and ) are backslash-escaped, so ["bob.s"] gives
            // "(^|\s|\()@(bob\.s|renrivik)\b".
            mentionPattern = Pattern.compile("(^|\\s|\\()@(" + StringUtils.join(names, '|').replaceAll("([\\?\\+\\.\\[\\]\\(\\)])","\\\\$1") + ")\\b", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }

        return mentionPattern;
    }
}
