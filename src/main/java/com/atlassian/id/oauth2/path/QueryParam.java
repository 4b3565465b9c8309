package com.atlassian.id.oauth2.path;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class QueryParam implements UrlComponentBuilder {
    public static final String URL_ENCODE_CHARSET = "UTF-8";

    private final String               key;
    private final UrlComponentBuilder  value;

    /**
     * Create a new QueryParam with the given key and value.
     * @param key The param key.
     * @param value The param value.
     */
    public QueryParam(String key, UrlComponentBuilder value) {
        // Rejects null or empty keys; the key itself is never URL-encoded.
        if (key == null || key.length() < 1) {
            throw new IllegalArgumentException("query param can not have an empty key.");
        }

        this.key = key;
        this.value = value;
    }

    /**
     * Render the query param into a usable URL path fragment.
     * @return a url compatible string representation of the QueryParam
     */
    public String build() {
        try {
            return new StringBuilder()
                    .append(key)
                    .append("=")
                    .append((value != null ? encode(value.build()).replace("+", "%20") : ""))
                    .toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the JVM, so this is only reached if encoding itself
            // fails.
            throw new RuntimeException("Failed to encode url query param.", e);
        }
    }

    private String encode(String raw) throws UnsupportedEncodingException {
        return URLEncoder.encode(raw, URL_ENCODE_CHARSET);
    }
}
