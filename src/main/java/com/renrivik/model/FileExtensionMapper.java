package com.renrivik.model;

import com.renrivik.extensions.FileExtension;

/**
 * Class for mapping between FileExtension chat packet extension and FileItem.
 */
public class FileExtensionMapper {

    private FileExtensionMapper() {
        super();
    }

    /**
     * Convert a {@link com.renrivik.extensions.FileExtension} to a {@link FileItem}.
     * 
     * @param packet The packet to map.
     * @return The FileItem containing all the same data as the packet.
     */
    public static FileItem toFileItem(FileExtension packet) {
        // A null packet or packet.date throws NullPointerException. The date is stored via
        // getTime(), and the name is the packet's short name.
        return FileItem.newBuilder()
            .url(packet.url)
            .description(packet.description)
            .date(packet.date.getTime())
            .name(packet.getShortName())
            .thumbUrl(packet.thumbUrl)
            .size(packet.size)
            .userId(packet.userId)
            .hasSignedThumbnail(packet.hasThumbnail())
            .id(packet.getId())
            .build();
    }
}
