/*
 * Connects to the input method through a broadcast handshake and then a TCP link. start()
 * registers a receiver for the IME's hello on a private handler thread, then broadcasts a hello
 * request. When the hello arrives and no link exists, the receiver broadcasts an ack naming port
 * 12454 and connects to that port on the same thread. The connection and receiver-thread fields
 * are shared by that handler thread, the receiver thread's disconnect callback, stop() and send().
 */
package com.obvivik.deskdock.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.TimeoutTimer;
import com.obvivik.deskdock.transport.ReceiverThread;
import com.obvivik.deskdock.transport.TcpTransporter;

/**
 * Performs a broadcast handshake with the IME and keeps a connection to it.
 */
public class ImeConnector {
    private TcpTransporter connection;
    private ReceiverThread transportThread;
    private Context context;
    /**
     * The broadcast receiver's callbacks run on this thread, so connect() blocks it and not the
     * caller of start(). A Thread can be started only once, so start() works once per instance.
     */
    private HandlerThread handlerThread = new HandlerThread("i");
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logObject(this, "Received IME Hello");
            // A hello that arrives while a link is up is logged and then ignored, so repeated
            // hellos never open a second connection.
            if (connection == null) {
                sendHandshakeAck(12454);
                connect(12454);
            }
        }
    };

    public ImeConnector(Context context) {
        this.context = context;
    }

    private void connect(int port) {
        // The IME binds its listener only after it gets the ack, so the first attempts can fail.
        // They are retried every 100 ms until one succeeds or the timer created with 2000 times
        // out. A timeout leaves connection null, so a later hello can try again.
        TimeoutTimer timer = new TimeoutTimer(2000);
        connection = new TcpTransporter(port);
        while (!connection.connect(false, false)) {
            // Connection failed
            if (timer.isTimedOut()) {
                connection.close();
                connection = null;
                Logger.logObject(this, "Could not connect to IME after HS");
                return;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Successfully connected

        transportThread = new ReceiverThread(connection);
        transportThread.setListener(new ReceiverThread.ReceiveListener() {
            // Data coming from the IME is not handled; the link is used only by send().
            @Override
            public void onPacket(byte[] data) {

            }

            @Override
            public void onDisconnected() {
                Logger.logObject(this, "Lost IME connection");
                if (transportThread != null) transportThread.interrupt();
                // stop() may clear the field at the same time, so it is read once.
                TcpTransporter lost = connection;
                if (lost != null) {
                    lost.close();
                    connection = null;
                }
            }
        });
        transportThread.start();
    }

    private void sendHandshakeAck(int port) {
        Intent intent = new Intent("ACTION_IME_HANDSHAKE_ACK");
        intent.putExtra("EXTRA_IME_HANDSHAKE_PORT", port);
        context.sendBroadcast(intent, "com.example.deskdock.imeconnect");
    }

    private void sendHelloRequest() {
        Intent intent = new Intent("ACTION_IME_HANDSHAKE_REQ_HELLO");
        context.sendBroadcast(intent, "com.example.deskdock.imeconnect");
    }

    /**
     * The receiver is registered before the request goes out, so a hello sent in reply cannot
     * arrive unheard.
     */
    public void start() {
        handlerThread.start();

        IntentFilter intentFilter = new IntentFilter("IME_HANDSHAKE_HELLO");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag must be given explicitly. Both branches require senders
            // to hold the same permission and deliver on the handler thread.
            context.registerReceiver(receiver, intentFilter, "com.example.deskdock.imeconnect",
                    new Handler(handlerThread.getLooper()), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter, "com.example.deskdock.imeconnect",
                    new Handler(handlerThread.getLooper()));
        }

        sendHelloRequest();
    }

    public void stop() {
        if (connection != null) {
            if (transportThread != null) transportThread.interrupt();
            connection.close();
            connection = null;
        }
        // Unregistering a receiver that was never registered, as when start() was not called,
        // throws IllegalArgumentException. It is swallowed so the handler thread is still quit.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {

        }

        if (handlerThread != null) handlerThread.quit();
    }

    /**
     * Returns false while no link is up, that is before the handshake finishes or after a
     * disconnect; otherwise it returns the transporter's result.
     */
    public boolean send(byte[] data) {
        // The receiver thread may clear the field at any moment, so it is read once.
        TcpTransporter current = connection;
        if (current != null) {
            return current.sendBytes(data);
        }
        return false;
    }
}
