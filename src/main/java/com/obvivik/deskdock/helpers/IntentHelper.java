/*
 * Builds and starts the intents that leave the app, for the store pages and a contact mail, and
 * shows the changelog dialog. Every start goes through start, which turns a missing handler into
 * an error toast instead of a crash. getUpgradeIntent only returns its intent, so whoever starts
 * it must handle ActivityNotFoundException itself.
 */
package com.obvivik.deskdock.helpers;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.ui.ChangelogDialogFragment;

/**
 * Intents for the store pages and the contact mail, and the changelog dialog.
 */
public class IntentHelper {
    /**
     * Shows the changelog and records that it has been shown.
     */
    public static void showChangelog(FragmentManager fragmentManager, AppPreferences prefs) {
        // The tag "C" lets a FragmentManager find the dialog later. The preference is written
        // right away, while the dialog's transaction may still be pending.
        new ChangelogDialogFragment().show(fragmentManager, "C");
        prefs.setBoolean(R.string.pref_key_changelog_shown, true);
    }

    /**
     * The store page of the pro app.
     */
    public static Intent getUpgradeIntent() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + AppInfo.getProAppPackage()));
    }

    /**
     * Opens this app's store page; shows the error toast when no app can.
     */
    public static void openRating(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void openContact(Context context) {
        // The subject is filled with the app name. With no mail app installed, start shows the
        // error toast instead.
        start(context, new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:contact@developer.example?subject=" + AppInfo.getAppName(context))));
    }

    private static void start(Context context, Intent intent) {
        // Catches only the missing-handler case, so any other failure still reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}
