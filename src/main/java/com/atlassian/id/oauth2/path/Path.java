package com.atlassian.id.oauth2.path;

/**
 * Builds a URL path
 *
 */
public class Path implements QueryBuilder {
    private String      path;
    private QueryBuilder query;

    /**
     * Create a new Path with he good path value.
     * @param path The path.
     */
    public Path(String path) {
        // A null path is accepted here and only rejected in build().
        this.path = path;
    }

    /**
     * Create a new Path with he good path value.
     * @param path The path.
     * @return Path.
     */
    public static Path path(String path) {
        return new Path(path);
    }

    /**
     * Build the path to it's string representation.
     * @return The string representation of the Path.
     */
    public String build() {
        if (path == null){
            throw new IllegalStateException("Can not create a url without a path.");
        }

        // The '?' is added only once a param exists, e.g. path("/a").param("k", "x y") builds
        // "/a?k=x%20y".
        return new StringBuilder()
                .append(path)
                .append(query != null ? '?' + query.build() : "")
                .toString();
    }

    /**
     * Add parameter to the query
     * @param key The key.
     * @param value The value
     * @return The Path itself.
     */
    public Path param(String key, UrlComponentBuilder value) {
        // Query is created on the first param, so build() never sees a Query with no params.
        if (query == null) {
            query = new Query();
        }

        query.param(key, value);

        return this;
    }

    /**
     * Add parameter to the query
     * @param key The key.
     * @param value The value.
     * @return The Path itself.
     */
    public Path param(String key, String value) {
        if (query == null) {
            query = new Query();
        }

        query.param(key, value);

        return this;
    }
}
