/*
 * Holds process-wide static state for a debug connection: init records a context and marks the
 * state initialized, and reset undoes that only for the same context while not yet ready.
 */
package com.obvivik.deskdock.helpers;

import android.content.Context;


public class DebugState {
    private static boolean ready;
    private static boolean initialized;
    private static boolean active;
    private static byte[] cachedData;
    private static String cachedName;

    private static Context context;
    private static Callbacks.Callback callback;

    public static boolean isActive() {
        return active;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void init(Context context) {
        // The context stays referenced statically until a later init replaces it.
        DebugState.context = context;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void reset(Context context) {
        // Compared by reference; a different context leaves every field unchanged.
        if (DebugState.context == context) {
            if (callback != null) {
                throw null;
            }

            // If it's still waiting for init, reset it
            if (!ready) {
                initialized = false;
            }
        }
    }

    public static void setName(String name) {
        cachedName = name;
    }

    public static void setData(byte[] data) {
        cachedData = data;
    }
}
