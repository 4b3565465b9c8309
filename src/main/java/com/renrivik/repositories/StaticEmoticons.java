package com.renrivik.repositories;

import com.renrivik.model.Emoticon;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The classic smileys that every group has. They are written without parentheses, so each matches
 * its text only where it stands apart from other text; images load from the emoticon path prefix.
 */
public final class StaticEmoticons {
    private static final int SIZE = 18;

    public static final List<Emoticon> EMOTICONS = Collections.unmodifiableList(Arrays.asList(
            smiley(":)", "smile.png"),
            smiley(":-)", "smile.png"),
            smiley(":(", "frown.png"),
            smiley(":D", "bigsmile.png"),
            smiley(";)", "wink.png"),
            smiley(":P", "tongue.png"),
            smiley(":o", "gasp.png"),
            smiley("8)", "cool.png")));

    private StaticEmoticons() {
    }

    private static Emoticon smiley(String shortcut, String path) {
        return Emoticon.newBuilder()
                .shortcut(shortcut)
                .path(path)
                .size(SIZE, SIZE)
                .isDelimited(false)
                .pattern("(?<!\\S)" + Pattern.quote(shortcut) + "(?!\\S)")
                .build();
    }
}
