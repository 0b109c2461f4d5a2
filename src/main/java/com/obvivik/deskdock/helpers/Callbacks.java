/*
 * Holds an empty marker interface, Callback, which DebugState stores in a static field.
 */
package com.obvivik.deskdock.helpers;

public class Callbacks {

    public interface Callback {
    }
}
