/*
 * Parses a file-listing reply into FileItem entries. Each child element goes to a provider chosen
 * by its tag: authenticated_file goes to the signed provider, while file and item go to plain
 * FileExtension providers. Each result is mapped with FileExtensionMapper and added to the items.
 * The loop ends at the closing query tag, where the items are sorted.
 */
package com.renrivik.extensions;

import com.renrivik.model.FileExtensionMapper;
import com.renrivik.model.FileItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthenticatedFilesIQ extends SharedItemsIQ<FileItem> {
    private static final String TAG = AuthenticatedFilesIQ.class.getSimpleName();

    public static final String NAMESPACE = "http://renrivik.com/protocol/files";
    public static final String ELEMENT_NAME = "query";
    public static final String SUB_ELEMENT_NAME = "item";

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public static class Provider implements IQProvider {
        /**
         * Separate plain providers are kept for file and item tags, although both are the same
         * FileExtension.Provider type.
         */
        private static final FileExtension.Provider UNSIGNED_PROVIDER = new FileExtension.Provider();
        private static final AuthenticatedFileExtension.Provider SIGNED_PROVIDER = new AuthenticatedFileExtension.Provider();
        private static final FileExtension.Provider ITEM_PROVIDER = new FileExtension.Provider();

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            AuthenticatedFilesIQ iq = new AuthenticatedFilesIQ();

            boolean done = false;
            // The flag only blocks later plain entries. For the sequence file, authenticated_file,
            // file, the first file and the authenticated one are kept and the last is skipped.
            boolean authedFilesSupported = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    FileExtension extension = null;
                    // once an authenticated file is seen, plain file and item entries are ignored
                    if (AuthenticatedFileExtension.ELEMENT_NAME.equals(parser.getName())) {
                        authedFilesSupported = true;
                        extension = (FileExtension) SIGNED_PROVIDER.parseExtension(parser);
                    }
                    else if ("file".equals(parser.getName()) && !authedFilesSupported) {
                        extension = (FileExtension) UNSIGNED_PROVIDER.parseExtension(parser);
                    }
                    else if (SUB_ELEMENT_NAME.equals(parser.getName()) && !authedFilesSupported) {
                        extension = (FileExtension) ITEM_PROVIDER.parseExtension(parser);
                    }

                    // Null means the tag matched none of the three cases, or was a plain entry
                    // after the flag was set; nothing is added in either case.
                    if (extension != null) {
                        iq.getItems().add(FileExtensionMapper.toFileItem(extension));
                    }
                }
                else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                    done = true;
                    // Sorting happens once, after every entry has been added.
                    iq.sortItems();
                }
            }
            return iq;
        }
    }
}
