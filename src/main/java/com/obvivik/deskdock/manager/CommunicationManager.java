/*
 * Runs one session with the desktop over a Transporter. The constructor wires up the helpers and
 * makes this object the static instance. start() asks the server to start the service, connects
 * the input bridge, then starts the configuration watcher and the receiver thread. onPacket parses
 * incoming bytes and routes them to the data-supply and drop-data managers, to file handlers
 * registered by id, or to the packet dispatcher, while clipboard and configuration changes are
 * sent out. A failed send, an unparsable packet or a disconnect each lead to shutdown(), which
 * runs at most once.
 */
package com.obvivik.deskdock.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.ConfigurationWatcher;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.input.ClipboardPacket;
import com.obvivik.deskdock.input.PacketDispatcher;
import com.obvivik.deskdock.bindings.KeyBindings;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.transport.ConfigPacket;
import com.obvivik.deskdock.transport.InfoPacket;
import com.obvivik.deskdock.transport.NestedPacket;
import com.obvivik.deskdock.transport.Packet;
import com.obvivik.deskdock.transport.ReceiverThread;
import com.obvivik.deskdock.transport.RectPacket;
import com.obvivik.deskdock.transport.Transporter;
import com.obvivik.deskdock.transport.ValuePacket;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles communication with the server.
 *
 */
public class CommunicationManager implements ReceiverThread.ReceiveListener,
        ClipboardSync.ClipboardListener,
        ConfigurationWatcher.ConfigurationListener {
    /**
     * Set at the end of the constructor; a later construction replaces it.
     */
    private static CommunicationManager instance;
    private Context context;

    private CommunicationListener listener;
    private ConfigurationWatcher monitor;
    private ReceiverThread transportThread;
    private InputServiceBridge bridge;
    private ClipboardSync clipboardSync;
    private PacketDispatcher packetDispatcher;
    private Transporter transporter;
    private AppPreferences preferences;
    /**
     * Keyed by file id. registerHandler fills it, and onPacket reads it on the receiver thread.
     */
    private Map<String, PacketHandler> handlers = new HashMap<>();
    private boolean stopped = false;

    public CommunicationManager(Context context,
                                Transporter transporter) {
        this.context = context;

        // These are initialized first because onPacket, stop() and shutdown() reach them through
        // getInstance().
        DropDataManager.initialize(context);
        DataSupplyManager.initialize(context);

        preferences = new AppPreferences(context);
        transportThread = new ReceiverThread(transporter);
        transportThread.setListener(this);
        this.transporter = transporter;

        KeyBindings.load(context);

        bridge = new InputServiceBridge(context);

        clipboardSync = new ClipboardSync(context);
        clipboardSync.setListener(this);
        monitor = new ConfigurationWatcher(context);
        monitor.setListener(this);

        packetDispatcher = new PacketDispatcher(context, bridge, clipboardSync);
        instance = this;
    }

    public static CommunicationManager getInstance() {
        // Before any construction this logs and returns null, so callers must handle null.
        if (instance == null) {
            Logger.logObject("CommunicationManager", "CommunicationManager not started yet");
        }
        return instance;
    }

    private void shutdown() {
        // The flag makes shutdown idempotent: a failed send and a disconnect can both arrive, but
        // the listener hears onStopped only once.
        if (stopped) return;
        stopped = true;
        stop();
        if (listener != null) {
            listener.onStopped();
        }
        DataSupplyManager.getInstance().cancelAll();
    }

    private boolean startService() {
        Logger.logObject(this, "Requesting service start");
        // Sends the path of this app's installed APK in a value packet; if the send fails, the
        // session ends.
        sendOrShutdown(new ValuePacket(1,
                context.getApplicationInfo().publicSourceDir));

        try {
            // The bridge connects only after this 100 ms pause, so start() blocks at least that
            // long.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return bridge.connect();
    }

    private void sendOrShutdown(Packet packet) {
        // A false return from the transporter ends the session through shutdown().
        if (!transporter.sendBytes(packet.toBytes())) {
            shutdown();
        }
    }

    @Override
    public void onDisconnected() {
        shutdown();
    }

    @Override
    public void onPacket(byte[] data) {
        Packet packet = Packet.parse(data);
        // A packet that cannot be parsed is treated as a broken stream and ends the session.
        if (packet == null) {
            Logger.logObject(this, "Received null packet");
            shutdown();
        } else {
            switch (packet.getType()) {
                // Info packets are routed by their code. Other codes are ignored.
                case 4:
                    InfoPacket infoPacket = (InfoPacket) packet;

                    // Check for DataSupply or DropData manager
                    if (infoPacket.getCode() == InfoPacket.REQUEST) {
                        DataSupplyManager.getInstance().handleRequest(infoPacket);
                    } else if (infoPacket.getCode() == InfoPacket.SUPPLY_FAILED) {
                        DropDataManager.getInstance().onSupplyFailed(infoPacket);
                    }
                    break;
                case 5:
                    ConfigPacket configPacket = (ConfigPacket) packet;
                    // Handlers are looked up by file id. Packets for unregistered file ids are
                    // dropped.
                    PacketHandler handler = handlers.get(configPacket.getFileId());
                    if (handler != null) {
                        handler.onPacket(configPacket.getName(),
                                configPacket.getFileId(),
                                configPacket.getPayload(),
                                configPacket.isFirst(),
                                configPacket.isLast());
                    }
                    break;
                case 2:
                    // Type 2 wraps an input packet, which is unwrapped and handed to the
                    // dispatcher.
                    packetDispatcher.send(((NestedPacket) packet).getInner());
                    break;
                default:
                    // Not implemented
            }
        }
    }

    @Override
    public void onClipboardChanged(final String text) {
        if (transporter != null) {
            // The send runs on a new thread, off the thread of the clipboard callback. The
            // preference is read at send time, so turning sharing off stops later sends at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (preferences.getBoolean(R.string.pref_key_clipboard_sharing)) {
                        sendOrShutdown(new NestedPacket(new ClipboardPacket(text)));
                    }
                }
            }).start();
        }
    }

    public InputServiceBridge getBridge() {
        return bridge;
    }

    /**
     * fileId must contain "/", or indexOf returns -1 and substring throws; for example
     * "notes/a.txt" yields owner "notes".
     */
    public void registerHandler(String fileId, PacketHandler handler) {
        // Registering a file id again replaces its handler and announces it again.
        this.handlers.put(fileId, handler);
        //owner id/path
        String ownerId = fileId.substring(0, fileId.indexOf("/"));

        // Announce the owner and the file id to the desktop
        sendPacket(new InfoPacket(DeviceUtils.getDeviceId(context),
                ownerId, fileId));
    }

    public void sendPacket(Packet packet) {
        sendOrShutdown(packet);
    }

    public void setListener(CommunicationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Setup
        if (listener != null) {
            // The service start request is made only when a listener is set, so setListener must
            // come before start().
            if (startService()) {
                listener.onConnected();
            } else {
                Logger.logObject(this, "Could not connect to system service in time");
                listener.onConnectFailed();
            }
        }
        monitor.start();
        // The receiver thread starts last, so incoming packets are handled only after the bridge's
        // connect attempt has finished. As a Thread it can be started only once.
        transportThread.start();
    }

    /**
     * shutdown() calls this, but it can also be called directly. It does not set the stopped flag,
     * so a later disconnect still runs shutdown(), which calls it again.
     */
    public void stop() {
        DropDataManager.getInstance().cancelAll();
        transportThread.interrupt();
        bridge.disconnect();
        monitor.stop();
        clipboardSync.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (transporter != null) {
            // Update resolution
            Point size = DeviceUtils.getDisplaySize(context);
            int dpi = DeviceUtils.getDpi(context);
            int speed = preferences.getInt(R.string.pref_key_pointer_speed);
            Logger.logObject(this, "Config changed");
            // For example, a 1080 by 2340 display at 440 dpi with speed 5 sends RectPacket(1080,
            // 2340, 440, 5); a failed send ends the session.
            sendOrShutdown(new RectPacket(size.x, size.y, dpi, speed));
        }
    }

    public interface PacketHandler {
        /**
         * first and last mark the first and the last chunk of a file.
         */
        void onPacket(String name, String fileId, byte[] payload, boolean first, boolean last);
    }

    public interface CommunicationListener {
        void onStopped();

        void onConnectFailed();

        void onConnected();
    }
}
