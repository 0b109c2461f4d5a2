/*
 * Gets the encoded config text from a download or from the copy in app preferences under
 * pref_key_rcc, and turns it into plain text with RsaDecryptor and the embedded key. loadConfig
 * saves each successful download before decoding it, so the stored copy is always the raw
 * downloaded text. decryptStoredConfig uses only the stored copy, and clearStoredConfig overwrites
 * it with an empty string.
 */
package com.obvivik.deskdock.config;

import android.content.Context;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ConfigStore {

    public static void clearStoredConfig(Context context) {
        // An empty string is written rather than the key being removed, so later reads return
        // empty text, not null.
        storeConfig(context, "");
    }

    /**
     * Uses only the stored copy with no network access, and returns null when nothing was stored.
     */
    public static String decryptStoredConfig(Context context) {
        String raw = readStoredConfig(context);

        if (raw == null)
            return null;
        return RsaDecryptor.decrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQBKpSFRyMq26hx1QQaO+7lgy7kqlra7luljVj/2Y9N1Hh+UQwoxcyfCj2xbWe5f0XPKRutcyUzP6WH5nlg1WiIu5cu0bOLKJQfoMBmpwXS5YNKaSH3ZL+JlWFqmz0GG+tWh8N0NABzgga5q3nuClvRgIE8Lb9UyrqoqRJ2QyS6wIDAQAB", raw);
    }

    public static String loadConfig(Context context) {
        String raw = fetchRemoteConfig();

        // A failed download falls back to the stored copy. A successful one replaces the stored
        // copy before decoding.
        if (raw == null)
            raw = readStoredConfig(context);
        else
            storeConfig(context, raw);

        // The third argument is null only when both the download and the stored copy are null, and
        // decrypt then returns null.
        return RsaDecryptor.decrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQBKpSFRyMq26hx1QQaO+7lgy7kqlra7luljVj/2Y9N1Hh+UQwoxcyfCj2xbWe5f0XPKRutcyUzP6WH5nlg1WiIu5cu0bOLKJQfoMBmpwXS5YNKaSH3ZL+JlWFqmz0GG+tWh8N0NABzgga5q3nuClvRgIE8Lb9UyrqoqRJ2QyS6wIDAQAB", raw!=null?raw:noRemoteConfig());
    }

    private static String readStoredConfig(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        String raw = prefs.getString(R.string.pref_key_rcc);
        // Trimming removes surrounding whitespace and line breaks before the text is decoded.
        return raw != null ? raw.trim() : null;
    }

    private static String fetchRemoteConfig() {
        InputStream is = null;

        try {
            URL url = new URL("https://files.remote-config.example/RemoteConfigs/DeskDock.txt");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            // getDate reads the server's Date header and is 0 when the header is absent, so a
            // response without it is rejected.
            long date = urlConnection.getDate();
            if (date == 0)
                return null;

            // 60 * 60 * 1000 is 3,600,000 ms; a device clock two hours off from the server
            // therefore yields null.
            if (Math.abs(System.currentTimeMillis() - date) > 60 * 60 * 1000)
                // current time and server time differ by more than a hour.
                return null;

            // download
            is = new BufferedInputStream(urlConnection.getInputStream(), 1024);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
            StringBuilder builder = new StringBuilder();

            String line = null;
            // readLine strips line ends, and lines are rejoined with '\n' and no trailing newline.
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0)
                    builder.append('\n');
                builder.append(line);
            }

            try {
                is.close();
            } catch (Exception e) {
            }

            String raw = builder.toString();

            return raw;
        } catch (Exception e) {
            // Any failure while connecting or reading closes the stream if it was opened, then
            // returns null.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ee) {
                }
            }
        }

        return null;
    }

    /**
     * Always returns null, so loadConfig hands decrypt a null when nothing is available.
     */
    private static String noRemoteConfig() {
        return null;
    }

    private static void storeConfig(Context context, String raw) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.setString(R.string.pref_key_rcc, raw);
    }
}
