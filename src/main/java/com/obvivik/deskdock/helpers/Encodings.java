/*
 * Holds the single charset that packet writing and packet parsing both use for strings.
 */
package com.obvivik.deskdock.helpers;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Encodings {
    /**
     * Charset of every string on the wire.
     */
    public static final Charset STRING_CHARSET = StandardCharsets.UTF_8;
}
