/*
 * Defines the framed link that packets travel over. Implementations own the connection, while
 * sendString is shared by all of them. In TcpTransporter, sendBytes and receive fail until connect
 * succeeds.
 */
package com.obvivik.deskdock.transport;

import com.obvivik.deskdock.helpers.Encodings;

import java.io.IOException;

/**
 * A framed link: each frame is a 4-byte big-endian length followed by that many bytes.
 */
public abstract class Transporter {
    /**
     * Returns false when the peer cannot be reached.
     */
    public abstract boolean connect(boolean noDelay, boolean keepAlive);

    /**
     * Sends one frame. Returns false when the link is closed or broken.
     */
    public abstract boolean sendBytes(byte[] data);

    /**
     * Receives one frame, or null at the end of the stream. A read timeout is thrown as
     * java.net.SocketTimeoutException.
     */
    public abstract byte[] receive() throws IOException;

    /**
     * Sets how long receive may wait for data before it throws SocketTimeoutException.
     */
    public abstract void setTimeout(int milliseconds);

    public abstract void flush();

    public abstract void close();

    /**
     * Sends the UTF-8 bytes as one frame. Unlike writeString, it adds no length prefix beyond the
     * frame's own.
     */
    public boolean sendString(String text) {
        return sendBytes(text.getBytes(Encodings.STRING_CHARSET));
    }
}
