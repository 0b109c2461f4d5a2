/*
 * Holds a static key/value map parsed from decrypted config text and decides from two timestamps
 * in it whether that config is currently active. initialize parses the stored copy once and then
 * calls refreshAsync, which runs fetchConfig on a new worker thread and afterwards posts to the
 * main looper to notify listeners. The values map and the listeners list are shared between that
 * worker thread and the main thread. fetchConfig wipes the stored copy whenever the freshly parsed
 * values are not active.
 */
package com.obvivik.deskdock.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {

    public interface ConfigListener {
        public void onConfigLoaded();
    }

    private static Map<String, String> values = new HashMap<>();
    private static boolean initialized = false;

    /**
     * Reads "as" and "ae" as seconds and multiplies by 1000 for milliseconds, so as=100 and ae=200
     * make it active only for now strictly between 100000 and 200000.
     */
    public static boolean isActive() {
        String startAt = values.get("as");
        String stopAt = values.get("ae");

        boolean active = false;

        // Missing keys mean inactive, which is also the result after parseConfig received null
        // text.
        if (startAt == null || stopAt == null)
            return active;
        try {
            long s = Long.parseLong(startAt) * 1000L;
            long e = Long.parseLong(stopAt) * 1000L;
            long now = System.currentTimeMillis();

            if (now > s && now < e) {
                return true;
            }
        } catch (Exception ex) {
        }

        return active;
    }

    private static List<ConfigListener> listeners = new ArrayList<>();

    public static void initialize(Context context) {

        // Only the first call parses and refreshes, and the flag is set only after the stored
        // values are in place.
        if (initialized)
            return;
        loadStoredConfig(context);
        initialized = true;

        // Try to load a potentially newer configuration in the background.
        refreshAsync(context, null);
    }

    private static void loadStoredConfig(Context context) {

        parseConfig(ConfigStore.decryptStoredConfig(context));
    }

    private static void parseConfig(String text) {
        // Clearing first means null text leaves an empty map rather than stale values.
        values.clear();

        if (text == null)
            return;

        String[] lines = text.split("\n");

        for (String line : lines) {
            String[] parts = line.split(":");

            // A line with no colon, or with more than one, is dropped. A repeated key keeps the
            // last value.
            if (parts.length == 2)
                values.put(parts[0], parts[1]);
        }
    }

    public static void fetchConfig(Context context) {
        // loadConfig may download over the network, so refreshAsync runs this on its worker
        // thread.
        parseConfig(ConfigStore.loadConfig(context));

        if (!isActive()) {
            // the configuration is no longer active. Clear it
            ConfigStore.clearStoredConfig(context);
        }

    }

    public static void refreshAsync(Context context, ConfigListener listener) {
        // Null is not registered, and the listener is added before the thread starts so the
        // notification below can see it.
        addListener(listener);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchConfig(context);

                // With no listeners, nothing is posted to the main looper.
                if (listeners.size() > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            // Every registered listener is notified, not only the one passed to
                            // this call.
                            for (ConfigListener l : listeners) {
                                if (l != null)
                                    l.onConfigLoaded();
                            }
                            // Only the listener passed to this call is removed; ones added through
                            // addListener stay registered.
                            removeListener(listener);
                        }
                    });
                }
            }
        });
        t.start();
    }

    public static void addListener(ConfigListener listener) {
        // The contains check keeps a listener from being notified twice.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }
}
