package com.atlassian.id.oauth2.path;

/**
 * Builds a URL query from key/value params.
 */
public interface QueryBuilder extends UrlComponentBuilder {

    QueryBuilder param(String key, UrlComponentBuilder value);

    QueryBuilder param(String key, String value);
}
