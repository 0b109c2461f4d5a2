/*
 * Acts as an input method with no keyboard or candidates view, typing text that arrives from
 * ImeConnector into the focused field. A receiver registered in onCreate answers a hello request
 * with a hello. On the ack it opens a loopback server socket on the port the ack carries. A
 * background thread accepts one connection, reads length-prefixed frames and parses each one.
 * commit() turns text and pressed-key packets into strings and posts them to the main looper,
 * which commits them to the current input connection.
 */
package com.obvivik.deskdock.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.KeyPacket;
import com.obvivik.deskdock.input.StringFlagPacket;
import com.obvivik.deskdock.transport.NestedPacket;
import com.obvivik.deskdock.transport.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Minimal input method service without an input or candidates view. It answers ImeConnector's
 * broadcast handshake and commits the text of the frames it then receives to the bound field.
 */
public class ImeService extends InputMethodService {
    private static final String PERMISSION = "com.example.deskdock.imeconnect";

    private MetaState metaState = new MetaState();
    /**
     * Commits run on the main looper, where the input connection is used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by listen() and closeListener() on the main thread; the reading thread keeps its own
     * reference to the socket it serves.
     */
    private ServerSocket listener;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_IME_HANDSHAKE_REQ_HELLO".equals(intent.getAction())) {
                // The hello makes ImeConnector send the ack with the port it will connect to.
                sendBroadcast(new Intent("IME_HANDSHAKE_HELLO"), PERMISSION);
            } else {
                // The filter admits only two actions, so anything else here is the ack. A missing
                // port extra yields 0, and ServerSocket binds port 0 to a port the system chooses.
                listen(intent.getIntExtra("EXTRA_IME_HANDSHAKE_PORT", 0));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter("ACTION_IME_HANDSHAKE_REQ_HELLO");
        intentFilter.addAction("ACTION_IME_HANDSHAKE_ACK");

        // Only senders holding the permission reach the receiver; from API 33 the export flag
        // must be given explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A null handler delivers onReceive on the main thread, so listen() and its bind also
            // run there.
            registerReceiver(receiver, intentFilter, PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws IllegalArgumentException if the receiver is not registered; it
            // is ignored so the listener is still closed.
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        closeListener();
        super.onDestroy();
    }

    /**
     * Accepts one connection on the loopback port and reads its frames until it ends. A new ack
     * replaces the previous listener.
     */
    private void listen(final int port) {
        // Closing the previous server socket makes a thread still blocked in its accept() throw,
        // which ends that thread.
        closeListener();
        final ServerSocket server;
        try {
            server = new ServerSocket();
            // This takes effect only if set before bind. It lets the port be bound again while an
            // earlier connection on it is still in TIME_WAIT.
            server.setReuseAddress(true);
            // Bound to the loopback address, it accepts connections only from the same device.
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            Logger.logObject(this, "Could not listen for IME link: " + e);
            return;
        }
        listener = server;
        new Thread() {
            public void run() {
                // try-with-resources closes the accepted socket when the read loop ends by an
                // exception.
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // Each frame is a 4-byte big-endian length read by readInt, followed by
                        // that many bytes; for example 00 00 00 03 and three more bytes form a
                        // 3-byte frame. readFully blocks until the frame is complete and throws
                        // EOFException if the stream ends first, which ends the loop.
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        commit(Packet.parse(frame));
                    }
                } catch (IOException e) {
                    // The link or the listener was closed
                } finally {
                    try {
                        // After this no other connection is accepted on the port; listening again
                        // needs a new ack.
                        server.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }.start();
    }

    private void closeListener() {
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException ignored) {
            }
            listener = null;
        }
    }

    /**
     * Composed text is committed as it is; a key packet commits its character when pressed.
     * Anything else is ignored.
     */
    private void commit(Packet packet) {
        // A null from Packet.parse also returns here, since instanceof is false for null.
        if (!(packet instanceof NestedPacket)) {
            return;
        }
        // The inner packet is the input package's Packet, which is why the name is qualified next
        // to the transport Packet.
        com.obvivik.deskdock.input.Packet inner = ((NestedPacket) packet).getInner();
        final String text;
        if (inner instanceof StringFlagPacket) {
            text = ((StringFlagPacket) inner).getText();
        } else if (inner instanceof KeyPacket && ((KeyPacket) inner).isPressed()
                && ((KeyPacket) inner).getCharacter() != 0) {
            // For example, a press of a key with character 'a' commits "a". Its release, and keys
            // whose character is 0, commit nothing.
            text = String.valueOf(((KeyPacket) inner).getCharacter());
        } else {
            return;
        }
        // The reading thread only builds the string; the input connection is fetched and used on
        // the main looper.
        handler.post(new Runnable() {
            public void run() {
                InputConnection connection = getCurrentInputConnection();
                // When no field is bound, the text is dropped.
                if (connection != null) {
                    // A cursor position of 1 puts the cursor just after the committed text.
                    connection.commitText(text, 1);
                }
            }
        });
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public View onCreateInputView() {
        // Returning null means there is no input view, so no on-screen keyboard is shown.
        return null;
    }

    @Override
    public View onCreateCandidatesView() {
        return null;
    }

    @Override
    public void onInitializeInterface() {

    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {

    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
    }

    @Override
    public void onUpdateExtractingVisibility(EditorInfo attribute) {
        // Set before super runs, so the full-screen extract editor is not used for this field.
        attribute.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        super.onUpdateExtractingVisibility(attribute);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart,
                                  int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }
}
