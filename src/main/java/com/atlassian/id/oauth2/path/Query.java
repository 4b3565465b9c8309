/*
 * Collects query parameters in insertion order and joins their built key=value forms with '&';
 * Path creates one only when a param is added, then puts the result after '?'.
 */
package com.atlassian.id.oauth2.path;

import java.util.ArrayList;
import java.util.Collection;

class Query implements QueryBuilder {
    private final Collection<QueryParam> params = new ArrayList<QueryParam>();

    public QueryBuilder param(String key, UrlComponentBuilder value) {
        params.add(new QueryParam(key, value));
        return this;
    }

    public QueryBuilder param(String key, String value) {
        params.add(new QueryParam(key, new StringValue(value)));
        return this;
    }

    public String build() {
        StringBuilder query = new StringBuilder();

        for (QueryParam param : params)
            query.append(param.build() + "&");

        // Each param leaves a trailing '&', so the last character is cut: a=1 and b=2 give
        // "a=1&b=2&", then "a=1&b=2".
        return query.substring(0, query.length() - 1);
    }

    private static class StringValue implements UrlComponentBuilder {
        private final String value;

        private StringValue(String value) {
            this.value = value;
        }

        @Override
        public String build() {
            return value != null ? value : "";
        }
    }
}
