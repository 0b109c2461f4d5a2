/*
 * Pulls frames from a Transporter in a loop on its own thread and passes each one to the listener,
 * so the listener runs on this thread. A timeout just loops again. The end of the stream or an I/O
 * error becomes a single onDisconnected call, unless the thread was interrupted, in which case it
 * exits silently. An interrupt alone does not wake a read blocked on a socket; closing the
 * transporter does, and the check after the read keeps that close from being reported.
 */
package com.obvivik.deskdock.transport;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Reads frames until the stream ends or the thread is interrupted. A read timeout only means that
 * no data came yet.
 */
public class ReceiverThread extends Thread {
    private final Transporter transporter;
    /**
     * Optional: with no listener, frames are still read and then dropped.
     */
    private ReceiveListener listener;

    public interface ReceiveListener {
        void onPacket(byte[] data);

        /**
         * Called once when the link ends; not after an interrupt.
         */
        void onDisconnected();
    }

    public ReceiverThread(Transporter transporter) {
        this.transporter = transporter;
    }

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            byte[] data;
            try {
                data = transporter.receive();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                // Any other I/O error, such as one from a closed socket, is treated like the end
                // of the stream.
                data = null;
            }
            // Checked after the read so that a read ended by a deliberate stop is not reported as
            // a disconnect.
            if (isInterrupted()) {
                return;
            }
            if (data == null) {
                if (listener != null) {
                    listener.onDisconnected();
                }
                return;
            }
            if (listener != null) {
                listener.onPacket(data);
            }
        }
    }
}
