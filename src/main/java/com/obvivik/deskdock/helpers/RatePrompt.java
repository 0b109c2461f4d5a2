package com.obvivik.deskdock.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.preferences.AppPreferences;

public class RatePrompt {

    /**
     * Static, so it lasts only as long as the process. Each button, back and a tap outside reset
     * it.
     */
    private static boolean dialogShown;

    public static boolean isRated(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        return prefs.getBoolean(R.string.pref_key_rate_rated);
    }

    public static boolean isRejected(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        return prefs.getBoolean(R.string.pref_key_rate_rejected);
    }

    public static boolean isShowing() {
        return dialogShown;
    }

    /**
     * Any exception while building or showing the dialog is swallowed.
     */
    public static void showRateDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setTitle(context.getString(R.string.rate_dialog_title) + " " + context.getString(R.string.app_name))
                    .setMessage(R.string.rate_dialog_message)
                    .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every button clears the flag. The show count is already stored, so a
                            // dismissed prompt returns only at the next threshold.
                            dialogShown = false;
                            IntentHelper.openRating(context);
                            AppPreferences prefs = new AppPreferences(context);
                            prefs.setBoolean(R.string.pref_key_rate_rated, true);
                        }
                    })
                    .setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShown = false;
                            AppPreferences prefs = new AppPreferences(context);
                            prefs.setBoolean(R.string.pref_key_rate_rejected, true);
                        }
                    })
                    .setNeutralButton(R.string.rate_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShown = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or a tap outside also clears it.
                            dialogShown = false;
                        }
                    })
                    .show();
            // Set only after show() returns, so a failed show leaves it false.
            dialogShown = true;
        } catch (Exception e) {}
    }

    /**
     * If
     *  - the dialog isn't showing
     *  - the user hasn't rejected and not rated
     * then show the rate dialog.
     *
     * App rating depends on the number of "rate events". A rate dialog
     * will be shown after the third event and again after every 7 further
     * events for which the user hasn't rated or rejected yet.
     */
    public static boolean maybeShowRateDialog(Context context) {
        if (context == null) return false;

        AppPreferences prefs = new AppPreferences(context);

        int rateEvents = prefs.getInt(R.string.pref_key_rate_events) - 3; // 3 events are free
        int count = prefs.getInt(R.string.pref_key_rate_dialog_show_count);

        // Worked values: under 3 events minCount is 0 and nothing shows, because floor takes
        // negatives to -1. 3 to 9 events give 1, 10 to 16 give 2 and 17 gives 3.
        int minCount = (int) Math.floor(rateEvents / 7f) + 1;

        if (!isShowing() && !isRejected(context) && !isRated(context) && count < minCount) {
            // Stored before showing, so a show that throws is not retried until the next
            // threshold.
            prefs.setInt(R.string.pref_key_rate_dialog_show_count, minCount);
            showRateDialog(context);
            return true;
        }
        else {
            return false;
        }
    }

    public static void incrementRateEvents(Context context) {
        if (context == null) return;
        AppPreferences prefs = new AppPreferences(context);
        prefs.setInt(R.string.pref_key_rate_events, prefs.getInt(R.string.pref_key_rate_events) + 1);
    }
}
