/*
 * Describes a file shared in a chat as a stanza extension. Values are gathered in a Builder, build
 * copies them into final fields, and toXML writes them out as child elements. The nested Provider
 * works in the other direction: it walks the file element's children with a pull parser, routes
 * each known tag into a Builder and skips the rest. Subclasses can supply their own builder and
 * tags through provideBuilder and processChildTag. toXML writes url, thumb_url, desc, name and
 * size, while the parser also reads date and user_id.
 */
package com.renrivik.extensions;

import com.renrivik.util.time.ISO8601Utils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * A file shared in a chat, reachable at its url. Its children use the REST names: url, thumb_url,
 * desc, name (a path; getShortName gives the last part), size, date (ISO 8601) and user_id.
 */
public class FileExtension implements PacketExtension {
    public static final String ELEMENT_NAME = "file";
    public static final String NAMESPACE = "http://renrivik.com/protocol/file";

    /**
     * Each field is assigned once, from a Builder, when the extension is constructed.
     */
    public final String url;
    public final String thumbUrl;
    public final String description;
    public final String name;
    /**
     * size and userId are 0 when the builder never set them, for example when the parsed element
     * had no size or user_id child.
     */
    public final long size;
    public final Date date;
    public final int userId;

    /**
     * Copies each builder field as it stands at this moment, so setter calls made on the builder
     * afterwards do not reach this instance.
     */
    protected FileExtension(Builder builder) {
        url = builder.url;
        thumbUrl = builder.thumbUrl;
        description = builder.description;
        name = builder.name;
        size = builder.size;
        date = builder.date;
        userId = builder.userId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /** Files without a uuid are found by their url alone. */
    public String getId() {
        return null;
    }

    public String getShortName() {
        // The leading slash guarantees substringAfterLast finds a separator. For example,
        // "docs/a.pdf" becomes "/docs/a.pdf" and yields "a.pdf"; a bare "a.pdf" yields "a.pdf"; a
        // null name becomes "/" and yields an empty string.
        return StringUtils.substringAfterLast("/" + StringUtils.defaultString(name), "/");
    }

    public boolean hasThumbnail() {
        // Only a null thumbUrl counts as no thumbnail. The parser trims blank thumb_url text to
        // null, so an empty element also counts as none.
        return thumbUrl != null;
    }

    public boolean hasSignedThumbnail() {
        // Always false in this class.
        return false;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder("<file xmlns=\"" + NAMESPACE + "\">");
        Packet.element(xml, "url", url);
        Packet.element(xml, "thumb_url", thumbUrl);
        Packet.element(xml, "desc", description);
        Packet.element(xml, "name", name);
        // size is always written, as "0" when it was never set.
        Packet.element(xml, "size", String.valueOf(size));
        return xml.append("</file>").toString();
    }

    /**
     * A mutable builder in which each setter returns the builder so calls chain. build can be
     * called more than once, and each call creates a new FileExtension.
     */
    public static class Builder {
        private String url;
        private String thumbUrl;
        private String description;
        private String name;
        private long size;
        private Date date;
        private int userId;

        protected Builder() {
        }

        /**
         * Protected, so only subclasses and this package can start a builder from an existing
         * extension's values.
         */
        protected Builder(FileExtension copy) {
            url = copy.url;
            thumbUrl = copy.thumbUrl;
            description = copy.description;
            name = copy.name;
            size = copy.size;
            date = copy.date;
            userId = copy.userId;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder thumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder date(Date date) {
            this.date = date;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public FileExtension build() {
            return new FileExtension(this);
        }
    }

    /** Reads the children into a builder; subclasses add their own tags and builder. */
    public static class Provider implements PacketExtensionProvider {
        /**
         * Entered with the parser on the file start tag. The recorded depth lets nextChild stop at
         * the matching end tag. Each child is offered to processChildTag, and any child it does
         * not claim is skipped whole so the loop stays at child level.
         */
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            Builder builder = provideBuilder();
            int depth = parser.getDepth();
            while (PacketParserUtils.nextChild(parser, depth)) {
                if (!processChildTag(parser, parser.getName(), builder)) {
                    PacketParserUtils.skip(parser);
                }
            }
            return builder.build();
        }

        /**
         * Subclasses override this to return their own Builder subtype, which processChildTag then
         * receives as f.
         */
        protected Builder provideBuilder() {
            return newBuilder();
        }

        /** Reads the child the parser is on into the builder; false if it is not one of ours. */
        protected boolean processChildTag(XmlPullParser parser, String tagName, Builder f) throws Exception {
            // Each handled case calls nextText, which consumes the child's text up to its end tag,
            // so the outer loop resumes at the next sibling.
            switch (tagName) {
                case "url":
                    f.url(parser.nextText());
                    return true;
                case "thumb_url":
                    // Blank or whitespace-only thumb_url text becomes null, so hasThumbnail stays
                    // false.
                    f.thumbUrl(StringUtils.trimToNull(parser.nextText()));
                    return true;
                case "desc":
                    f.description(parser.nextText());
                    return true;
                case "name":
                    f.name(parser.nextText());
                    return true;
                case "size":
                    // The text is trimmed before parsing. Non-numeric text throws
                    // NumberFormatException, which escapes parseExtension and fails the whole
                    // parse; for example, " 1024 " gives 1024 but "1 KB" throws.
                    f.size(Long.parseLong(parser.nextText().trim()));
                    return true;
                case "date":
                    f.date(ISO8601Utils.parse(parser.nextText()));
                    return true;
                case "user_id":
                    // Same rule as size: the text is trimmed, and a non-integer or
                    // out-of-int-range value throws and fails the parse.
                    f.userId(Integer.parseInt(parser.nextText().trim()));
                    return true;
                default:
                    // Unknown tags return false, so parseExtension skips them instead of failing.
                    return false;
            }
        }
    }
}
