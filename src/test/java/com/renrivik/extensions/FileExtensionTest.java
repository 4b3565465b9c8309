/*
 * Parses file extension elements inside a wrapping query element with XmlPullParser, and checks
 * the fields read for a signed authenticated_file and for a plain file, as well as where the
 * parser is left afterwards.
 */
package com.renrivik.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class FileExtensionTest {

    private static XmlPullParser parserOn(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The trailing <after/> shows whether the provider reads past its own element; the two
        // nextTag calls step over query onto the element's start tag.
        parser.setInput(new StringReader("<query>" + xml + "<after/></query>"));
        parser.nextTag();
        parser.nextTag();
        return parser;
    }

    @Test
    public void filesAreReadChildByChildSkippingUnknownOnes() throws Exception {
        XmlPullParser parser = parserOn("<authenticated_file xmlns='http://renrivik.com/protocol/file'>"
                + "<id>u-1</id><name>9/files/a b.pdf</name><other><name>x</name></other><size>12</size>"
                + "<has_thumbnail>true</has_thumbnail><date>2017-05-01T12:00:00Z</date><user_id>5</user_id>"
                + "</authenticated_file>");
        FileExtension signed = (FileExtension) new AuthenticatedFileExtension.Provider().parseExtension(parser);

        // The provider must stop on its own end tag, not on <after/>.
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("authenticated_file", parser.getName());
        assertEquals("u-1", signed.getId());
        // The nested name inside the unknown other element is skipped, and the short name drops
        // the path up to the last slash.
        assertEquals("a b.pdf", signed.getShortName());
        assertEquals(12, signed.size);
        // The UTC stamp is read as epoch milliseconds.
        assertEquals(1493640000000L, signed.date.getTime());
        assertEquals(5, signed.userId);
        assertTrue(signed.hasThumbnail());

        FileExtension plain = (FileExtension) new FileExtension.Provider().parseExtension(
                parserOn("<file><url>http://f/a.png</url><thumb_url>http://f/t.png</thumb_url><desc>D</desc></file>"));
        assertNull(plain.getId());
        assertEquals("http://f/a.png", plain.url);
        assertEquals("D", plain.description);
        // A thumb_url counts as a thumbnail, but not as a signed one.
        assertTrue(plain.hasThumbnail());
        assertFalse(plain.hasSignedThumbnail());
    }
}
