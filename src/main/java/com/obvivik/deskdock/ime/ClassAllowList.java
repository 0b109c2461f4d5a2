package com.obvivik.deskdock.ime;

/**
 * Specifies which classes are allowed to/from the IME.
 */
public class ClassAllowList {
    /**
     * Every check returns true, so no class is rejected in either direction.
     */
    public static boolean allowsInput(Class c) {
        // Support all classes
        return true;
    }

    public static boolean allowsOutput(Class c) {
        // Support all classes
        return true;
    }

    public static boolean allowsClass(Class c) {
        // Support all classes
        return true;
    }
}
