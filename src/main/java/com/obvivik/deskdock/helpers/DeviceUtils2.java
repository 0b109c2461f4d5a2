package com.obvivik.deskdock.helpers;

import android.os.Build;

import java.util.Arrays;

public class DeviceUtils2 {

    /**
     *  Checks whether the product name contains the word "sdk".
     *  This gives *some* indication of an emulator, but is not a reliable check.
     */
    public static boolean isEmulator() {
        return Build.PRODUCT.contains("sdk");
    }

    /**
     * Simple check for an URL like this:
     *  <Scheme>://<Authority>
     */
    public static boolean isSimpleUrl(String url) {

        // Contains scheme
        if (!url.contains("://"))
            return false;

        // It has no additional elements
        String[] urlElements = url.split("://");
        return urlElements.length == 2;
    }

    /**
     * end is exclusive and may exceed the length, which pads the copy with zeros. A start greater
     * than end throws.
     */
    public static byte[] copyRange(byte[] original, int start, int end) {
        return Arrays.copyOfRange(original, start, end);
    }
}
