package com.pspdfkit.framework;

/** Text cleaning for free text input: the PDF's text can hold no control or surrogate characters. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean needsFiltering(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (isFiltered(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String filterText(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isFiltered(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static boolean isFiltered(char c) {
        return Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n' && c != '\t');
    }
}
