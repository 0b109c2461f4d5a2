/*
 * Delegates Base64 decoding to Android's decoder with its default flags; malformed input throws
 * IllegalArgumentException.
 */
package com.obvivik.deskdock.config;

/**
 * Decodes the Base64 text of keys and configs. Line breaks and surrounding whitespace are skipped.
 */
public class Base64 {
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
