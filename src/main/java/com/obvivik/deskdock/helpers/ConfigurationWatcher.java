/*
 * Forwards system configuration changes, and changes to the pointer speed preference, to one
 * listener. Each event starts a new thread that passes the context's current Configuration to it.
 * start registers both the broadcast receiver and the preference listener and stop removes both,
 * so the two should be called in pairs.
 */
package com.obvivik.deskdock.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import com.obvivik.deskdock.free.R;

public class ConfigurationWatcher {
    public interface ConfigurationListener {
        void onConfigurationChanged(final Configuration newConfig);
    }
    private ConfigurationListener listener;
    private Context context;
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Notify the listener on a background thread
            new Thread() {
                public void run() {
                    // Reads the configuration from the context's resources rather than from the
                    // intent, so the listener gets the values in effect when the thread runs.
                    listener.onConfigurationChanged(context.getResources().getConfiguration());
                }
            }.start();
        }
    };
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only the pointer speed key causes a callback; every other preference change is
            // ignored.
            if (key.equals(context.getString(R.string.pref_key_pointer_speed))) {
                if(listener != null) {
                    new Thread() {
                        public void run() {
                            listener.onConfigurationChanged(context.getResources().getConfiguration());
                        }
                    }.start();
                }
            }
        }
    };

    public ConfigurationWatcher(Context context) {
        this.context = context;
    }
    public void setListener(ConfigurationListener listener) {
        this.listener = listener;
    }
    public void start() {
        context.registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences holds its change listeners weakly, so the preferenceListener field is
        // what keeps this listener registered.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void stop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Swallowing it lets stop run before start or twice.
            context.unregisterReceiver(configReceiver);
        }
        catch(Exception e) {}
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
