/*
 * Wraps the default SharedPreferences so that callers pass string resource ids instead of key
 * strings; every getter and setter turns the id into its key with context.getString. Construction
 * applies the XML defaults and creates a random device id when none is stored, and freshInstall
 * records whether that happened. initialize must be called after construction to write or migrate
 * the key map through KeyBindings, which reads and writes through this same object.
 */
package com.obvivik.deskdock.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.obvivik.deskdock.bindings.KeyBindings;
import com.obvivik.deskdock.free.R;

import java.security.SecureRandom;

/**
 * The app's default SharedPreferences, addressed by the string resources that hold the keys.
 * Missing defaults of the settings screen and the device id are written on construction.
 */
public class AppPreferences {
    /**
     * Holds 62 letters and digits, so the 16 draws below allow 62^16 different ids.
     */
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Context context;
    private final SharedPreferences preferences;
    private boolean freshInstall = false;

    public AppPreferences(Context context) {
        this.context = context;
        // Runs before the preferences are read, so the getters below already see the XML defaults.
        // With readAgain false, it does nothing once the defaults have been applied on an earlier
        // run.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getString returns "" for a missing key, so an empty result means that no id has been
        // stored yet.
        if (getString(R.string.pref_key_device_id).isEmpty()) {
            SecureRandom random = new SecureRandom();
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
            }
            setString(R.string.pref_key_device_id, id.toString());
            // Only this branch sets freshInstall, so a later instance on the same device reports
            // false.
            freshInstall = true;
        }
    }

    /**
     * Writes the default key map on first use, and brings an older stored one up to date.
     */
    public void initialize() {
        // An absent event map means first use, so the defaults are written; otherwise the stored
        // map is handed to migrate.
        if (!preferences.contains(context.getString(R.string.pref_key_eventmap))) {
            KeyBindings.resetDefaults(this);
        } else {
            KeyBindings.migrate(this);
        }
    }

    /**
     * True when this instance had to create the device id.
     */
    public boolean isFreshInstall() {
        return freshInstall;
    }

    public boolean getBoolean(int keyId) {
        // Missing keys read as false here, as "" in getString and as 0 in getInt.
        return preferences.getBoolean(context.getString(keyId), false);
    }

    public String getString(int keyId) {
        return preferences.getString(context.getString(keyId), "");
    }

    public int getInt(int keyId) {
        return preferences.getInt(context.getString(keyId), 0);
    }

    public void setBoolean(int keyId, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write already sees the new value.
        preferences.edit().putBoolean(context.getString(keyId), value).apply();
    }

    public void setString(int keyId, String value) {
        preferences.edit().putString(context.getString(keyId), value).apply();
    }

    public void setInt(int keyId, int value) {
        preferences.edit().putInt(context.getString(keyId), value).apply();
    }
}
