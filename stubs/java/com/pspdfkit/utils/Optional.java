package com.pspdfkit.utils;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) throw new java.util.NoSuchElementException();
        return value;
    }
}
