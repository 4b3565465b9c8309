/*
 * Describes one emoticon image by its shortcut, image path, group and size, and holds the regex
 * that finds it in text. Instances come only from the Builder, and the constructor compiles either
 * a pattern the caller supplied or a default pattern built from the shortcut. Equality, hashing
 * and ordering all use the shortcut alone, so two emoticons with the same shortcut but different
 * images count as equal.
 */
package com.renrivik.model;

import java.util.regex.Pattern;

public class Emoticon implements Comparable<Emoticon> {

    public static final String OPENING_DELIMITER = "(";
    public static final String CLOSING_DELIMITER = ")";

    public final Pattern regex;

    public final int groupId;
    public final String shortcut;

    public final String path;

    public final int width;
    public final int height;

    public final boolean isDelimited;

    private Emoticon(Builder builder) {
        this.groupId = builder.groupId;
        this.path = builder.path;
        this.shortcut = builder.shortcut;
        this.width = builder.width;
        this.height = builder.height;
        this.isDelimited = builder.isDelimited;
        if (builder.pattern != null) {
            this.regex = Pattern.compile(builder.pattern);
        } else {
            // The default pattern needs a literal "(" that does not follow a word character, then
            // the shortcut, then ")", with case ignored. With shortcut "smile" it matches
            // "(smile)" and "(SMILE)" but not "a(smile)". The shortcut is inserted as regex text,
            // so any metacharacters in it keep their regex meaning.
            this.regex = Pattern.compile("(?<!\\w)\\(" + shortcut + "\\)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.shortcut == null) ? 0 : this.shortcut.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        Emoticon other = (Emoticon) obj;
        if (this.shortcut == null) {
            if (other.shortcut != null) return false;
        } else if (!this.shortcut.equals(other.shortcut)) return false;
        return true;
    }

    @Override
    public String toString() {
        String format = "%s";

        // With delimiting on, the shortcut "smile" prints as "(smile)"; with it off, it prints as
        // "smile".
        if (this.isDelimited) {
           format = OPENING_DELIMITER + format + CLOSING_DELIMITER;
        }

        return String.format(format, this.shortcut);
    }

    /**
     * Sorts lexicographically by name (case insensitive).
     */
    @Override
    public int compareTo(Emoticon that) {
        // If either shortcut is null this throws NullPointerException.
        return this.shortcut.compareToIgnoreCase(that.shortcut);
    }

    /**
     * Equality helper.  Compares two emoticons even if they are null.
     *
     * @param e1 An emoticon
     * @param e2 Another emoticon
     *
     * @return true if e1 equals e2, false otherwise.
     */
    public static boolean isEqual(Emoticon e1, Emoticon e2) {
        if (e1 == null) {
            return e2 == null;
        }

        if (e2 == null) {
            return false;
        }

        return e1.equals(e2);
    }

    public boolean isDelimited() {
        return isDelimited;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int groupId;
        private String path;
        private String shortcut;
        private int width;
        private int height;
        /**
         * Defaults to true. It changes the toString output but not the default regex, which
         * expects parentheses either way.
         */
        private boolean isDelimited = true;
        private String pattern;

        private Builder() {
        }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder shortcut(String shortcut) {
            this.shortcut = shortcut;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder isDelimited(boolean isDelimited) {
            this.isDelimited = isDelimited;
            return this;
        }

        /**
         * When set, this string replaces the default pattern and is compiled as given, without the
         * case-insensitive flags.
         */
        public Builder pattern(String pattern) {
            this.pattern = pattern;
            return this;
        }

        public Emoticon build() {
            return new Emoticon(this);
        }
    }
}
