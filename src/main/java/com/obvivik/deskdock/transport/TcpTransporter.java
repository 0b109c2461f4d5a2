/*
 * Implements the framed link over a loopback TCP socket: connect opens it, sendBytes writes one
 * length-prefixed frame, and receive reads one back. Connecting, sending, flushing and closing
 * share the object's lock. receive runs unlocked on a reader thread and works on a local copy of
 * the stream. The read timeout set by setTimeout only surfaces between frames, because inside a
 * frame readFully keeps waiting. close clears all three fields, after which sendBytes returns
 * false and receive throws.
 */
package com.obvivik.deskdock.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Transporter over a TCP connection to a port on this device's loopback address.
 */
public class TcpTransporter extends Transporter {
    private final int port;
    private Socket socket;
    private InputStream in;
    private DataOutputStream out;

    public TcpTransporter(int port) {
        this.port = port;
    }

    @Override
    public synchronized boolean connect(boolean noDelay, boolean keepAlive) {
        try {
            // The socket is fully set up before any field is assigned, so a failure returns false
            // and leaves the earlier fields as they were.
            Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
            s.setTcpNoDelay(noDelay);
            s.setKeepAlive(keepAlive);
            in = new BufferedInputStream(s.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            socket = s;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean sendBytes(byte[] data) {
        // Before connect or after close there is no stream, so the send simply fails.
        if (out == null) {
            return false;
        }
        try {
            // The length and the data go into the buffered stream and leave together in one flush.
            // The lock keeps frames sent from two threads from interleaving.
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public byte[] receive() throws IOException {
        // The local copy keeps a concurrent close, which sets the field to null, from causing a
        // NullPointerException here. The read on the closed socket then fails with an IOException
        // instead.
        InputStream stream = in;
        if (stream == null) {
            throw new IOException("Not connected");
        }
        // Only a timeout before the first byte of a frame is thrown; inside a frame reading goes
        // on, so a frame is never split.
        int first = stream.read();
        if (first < 0) {
            return null;
        }
        // The single byte already read becomes the first header byte, and readFully fills in the
        // other three.
        byte[] header = {(byte) first, 0, 0, 0};
        if (!readFully(stream, header, 1)) {
            return null;
        }
        // ByteBuffer is big-endian by default, so the header 00 00 01 00 gives a 256-byte frame.
        byte[] data = new byte[ByteBuffer.wrap(header).getInt()];
        // A zero length allocates an empty array, and readFully returns true at once, giving an
        // empty frame. A stream that ends in mid-frame gives null.
        return readFully(stream, data, 0) ? data : null;
    }

    /**
     * Loops until the buffer is full from offset onward and returns false if the stream ends
     * first. Read timeouts are swallowed so that a frame is never left half-read.
     */
    private static boolean readFully(InputStream stream, byte[] buffer, int offset) throws IOException {
        while (offset < buffer.length) {
            try {
                int read = stream.read(buffer, offset, buffer.length - offset);
                if (read < 0) {
                    return false;
                }
                offset += read;
            } catch (SocketTimeoutException e) {
                // Still inside the frame: keep waiting for its rest.
            }
        }
        return true;
    }

    @Override
    public void setTimeout(int milliseconds) {
        try {
            if (socket != null) {
                socket.setSoTimeout(milliseconds);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        in = null;
        out = null;
    }
}
