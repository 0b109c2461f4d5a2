/*
 * Fixes TcpTransporter to the server's port, so callers need no port of their own.
 */
package com.obvivik.deskdock.transport;

/**
 * The link to the desktop server, which listens on this port (forwarded by adb on a device).
 */
public class ServerTransporter extends TcpTransporter {
    public static final int PORT = 39340;

    public ServerTransporter() {
        super(PORT);
    }
}
