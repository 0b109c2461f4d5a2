/*
 * Wildcard comparisons for the matchers: ANY, the smallest int, accepts every int or sign, and
 * char 0 accepts every character.
 */
package com.obvivik.deskdock.bindings;

public class Matchers {

    public static boolean matchesChar(char expected, char actual) {
        return expected == 0 || expected == actual;
    }

    public static boolean matchesInt(int expected, int actual) {
        return expected == ANY || expected == actual;
    }

    public static boolean matchesSign(int expected, boolean actual) {
        // A positive expected value means pressed; 0 or below means released.
        return expected == ANY || expected > 0 == actual;
    }

    public static final int ANY = Integer.MIN_VALUE;
}
