/*
 * Turns bytes into lower-case hexadecimal characters.
 */
package com.renrivik.util;

public final class Hexer {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hexer() {
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static char[] encodeHex(byte[] data) {
        // Two characters per byte, so an empty array gives an empty result.
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The high nibble comes first. Masking after the shift drops the sign bits, so byte −1
            // gives "ff".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
        return out;
    }
}
