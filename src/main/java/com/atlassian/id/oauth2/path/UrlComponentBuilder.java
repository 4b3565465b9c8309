package com.atlassian.id.oauth2.path;

/**
 * A part of a URL.
 */
public interface UrlComponentBuilder {

    /**
     * @return The string representation of the part.
     */
    String build();
}
