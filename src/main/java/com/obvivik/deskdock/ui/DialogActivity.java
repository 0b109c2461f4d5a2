/*
 * Shows an AlertDialog inside its own activity, so a dialog can be raised from any Context. start
 * packs the title, message, button labels and an optional target intent into extras, and onCreate
 * reads them back to build the dialog. The positive button launches the target, if one was given,
 * and closes the activity. The optional negative button only closes it.
 */
package com.obvivik.deskdock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obvivik.deskdock.free.R;

public class DialogActivity extends Activity {
    public static void start(Context context, String title, String text, String negative,
                             String positive, Intent intent) {
        // Uses the application context and FLAG_ACTIVITY_NEW_TASK so the activity can be started
        // from a context that is not an activity.
        Intent dialogIntent = new Intent(context.getApplicationContext(), DialogActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("TITLE", title);
        dialogIntent.putExtra("TEXT", text);
        dialogIntent.putExtra("NEGATIVE_TEXT", negative);
        // The target travels as a Parcelable extra and may be null; the positive button then only
        // finishes.
        dialogIntent.putExtra("INTENT", intent);
        dialogIntent.putExtra("POSITIVE_TEXT", positive);
        context.startActivity(dialogIntent);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        String text = getIntent().getStringExtra("TEXT");
        String title = getIntent().getStringExtra("TITLE");
        String negative = getIntent().getStringExtra("NEGATIVE_TEXT");
        String positive = getIntent().getStringExtra("POSITIVE_TEXT");
        final Intent target = getIntent().getParcelableExtra("INTENT");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (target != null) {
                    try {
                        // A target with no matching activity shows an error toast, and the
                        // activity still finishes below.
                        startActivity(target);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DialogActivity.this,getString(R.string.error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
            }
        });
        // A null negative label leaves the dialog with just the positive button.
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
        builder.create().show();
    }
}
