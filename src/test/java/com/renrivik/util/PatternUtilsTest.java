/*
 * Checks the mention pattern built from a list of names, including that the builder adds the app's
 * own name to that list.
 */
package com.renrivik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrivik.beta.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternUtilsTest {

    @Test
    public void mentionPatternMatchesMentionNamesAfterStartSpaceOrParenthesis() {
        // A mutable copy is needed because the builder adds "renrivik" to the list it is given,
        // and a fixed-size Arrays.asList list would reject that.
        List<String> names = new ArrayList<>(Arrays.asList("bob", "a.b"));
        Pattern pattern = PatternUtils.buildMentionRegexForNames(names);

        assertTrue(names.contains("renrivik"));
        // Matching ignores case: "@Bob" matches the name "bob".
        assertTrue(pattern.matcher("@Bob hi").find());
        assertTrue(pattern.matcher("hey (@a.b)").find());
        assertTrue(pattern.matcher("ping @renrivik").find());
        assertFalse(pattern.matcher("mail bob@bob.com").find());
        // The dot in "a.b" is matched literally, so "axb" is not a mention.
        assertFalse(pattern.matcher("@axb").find());
        assertNull(PatternUtils.buildMentionRegexForNames(new ArrayList<String>()));
        assertEquals("RenriVik", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
