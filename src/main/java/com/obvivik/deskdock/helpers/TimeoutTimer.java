/*
 * Measures time from construction; isTimedOut becomes true once elapsed milliseconds strictly
 * exceed the timeout, e.g. 501 for a 500 ms timer.
 */
package com.obvivik.deskdock.helpers;

import java.util.Date;

public class TimeoutTimer {

    private final int timeout; // in milliseconds
    private Date startTime;

    public TimeoutTimer(int timeoutMillis) {
        timeout = timeoutMillis;
        startTime = new Date();
    }

    public int getElapsedMillis() {
        Date now = new Date();
        return (int) Math.abs(now.getTime() - startTime.getTime());
    }

    public boolean isTimedOut() {
        return getElapsedMillis() > timeout;
    }
}
