package com.renrivik.renderEngine.matchers;

import java.util.regex.Pattern;

/**
 * Emoticon matcher for one emoticon's own pattern, such as ":)", which the "(shortcut)" pattern
 * cannot express. The matched text is the shortcut looked up.
 */
public class ExplicitEmoticonMatcher extends EmoticonMatcher {

    private final Pattern pattern;

    public ExplicitEmoticonMatcher(EmoticonProvider emoticonProvider, Pattern pattern) {
        super(emoticonProvider);
        this.pattern = pattern;
    }

    @Override
    protected Pattern compilePattern() {
        return pattern;
    }
}
