/*
 * File extension for files served with authentication. It adds a uuid, used as the id, and a
 * signed-thumbnail flag to the shared FileExtension fields. Instances come only from the Builder,
 * which the Provider fills while parsing. Base tags go to the FileExtension parser first, and only
 * tags it leaves unhandled fall through to the id and has_thumbnail cases here. toXML writes back
 * only the uuid.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthenticatedFileExtension extends FileExtension implements PacketExtension {
    public static final String ELEMENT_NAME = "authenticated_file";
    private static final String TAG_UUID = "id";
    private static final String TAG_HAS_THUMB = "has_thumbnail";

    private final String uuid;
    private final boolean hasSignedThumbnail;

    private AuthenticatedFileExtension(Builder builder) {
        super(builder);
        this.uuid = builder.uuid;
        this.hasSignedThumbnail = builder.hasSignedThumbnail;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String toXML() {
        // Only the id attribute is serialised; the thumbnail flag and the base fields are left
        // out.
        return String.format("<%s xmlns=\"%s\" %s=\"%s\" />", ELEMENT_NAME, "http://renrivik.com/protocol/file",
            TAG_UUID, uuid);
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public boolean hasThumbnail() {
        // Here, having a thumbnail means having a signed thumbnail.
        return hasSignedThumbnail();
    }

    @Override
    public boolean hasSignedThumbnail() {
        return hasSignedThumbnail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(AuthenticatedFileExtension copy) {
        // Base fields come through the FileExtension copy constructor, and then this class's two
        // fields are set on top.
        return new Builder(copy).uuid(copy.uuid).hasSignedThumbnail(copy.hasSignedThumbnail);
    }

    public static class Builder extends FileExtension.Builder {
        private String uuid;
        private boolean hasSignedThumbnail;

        private Builder() {
        }

        private Builder(FileExtension ext) {
            super(ext);
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder hasSignedThumbnail(boolean hasThumbnail) {
            this.hasSignedThumbnail = hasThumbnail;
            return this;
        }

        @Override
        public FileExtension build() {
            return new AuthenticatedFileExtension(this);
        }
    }

    public static class Provider extends FileExtension.Provider implements PacketExtensionProvider {
        @Override
        protected AuthenticatedFileExtension.Builder provideBuilder() {
            return AuthenticatedFileExtension.newBuilder();
        }

        @Override
        protected boolean processChildTag(XmlPullParser parser, String tagName, FileExtension.Builder f) throws Exception {
            boolean handled = true;

            // The superclass gets first pick, so a tag it handles never reaches the switch below.
            if (!super.processChildTag(parser, tagName, f)) {
                AuthenticatedFileExtension.Builder builder = (AuthenticatedFileExtension.Builder) f;
                switch (tagName) {
                    case TAG_UUID:
                        builder.uuid(parser.nextText());
                        break;

                    case TAG_HAS_THUMB:
                        // Boolean.parseBoolean gives true only for "true", in any letter case;
                        // values such as "1" or "yes" become false.
                        builder.hasSignedThumbnail(Boolean.parseBoolean(parser.nextText()));
                        break;

                    default:
                        // Returning false tells the caller that the tag was not consumed.
                        handled = false;
                }
            }

            return handled;
        }
    }
}
