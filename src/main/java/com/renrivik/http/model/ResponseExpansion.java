package com.renrivik.http.model;

/**
 * Values for the expand query parameter.
 */
public enum ResponseExpansion {
    CREATED_ENTITY("entity");

    private final String value;

    ResponseExpansion(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
