/*
 * Lazily builds one AlertDialog per preference on the first click and reuses it on later clicks.
 * The dialog holds a view from createDialogView, OK and Cancel buttons, and a neutral button only
 * if a label was set. Button presses go to the overridable onDialogOk, onDialogCancel and
 * onDialogNeutral hooks. onBindDialogView runs after every show so subclasses can refresh the
 * view. setNeutralText must come before the first click, because the buttons are fixed when the
 * dialog is built.
 */
package com.obvivik.deskdock.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.obvivik.deskdock.free.R;

/**
 * A preference subclass that supports a custom dialog view and optionally a "Neutral" button.
 */
public abstract class BetterDialogPreference extends Preference
{
    /**
     * Null until the first showDialog, so getDialog returns null before the preference is first
     * clicked.
     */
    private Dialog dialog;
    private View dialogView;
    /**
     * Null means no neutral button. It is read only while the dialog is being built.
     */
    private String neutralText = null;

    public BetterDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void showDialog() {
        if (dialog == null) {
            // Created once and kept with the dialog, so anything set in the view persists between
            // showings.
            dialogView = createDialogView();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getTitle())
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onDialogOk();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onDialogCancel();
                        }
                    });
            if (neutralText != null)
                builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onDialogNeutral();
                    }
                });
            dialog = builder.create();
        }
        dialog.show();

        // Runs after show on every call, including reuse, so subclasses can reload current values
        // into the same view each time.
        onBindDialogView(dialogView);
    }

    public void setNeutralText(String text) {
        neutralText = text;
    }

    @Override
    protected void onClick()
    {
        showDialog();
    }

    public Dialog getDialog() {
        return dialog;
    }

    protected View createDialogView() {
        // The default of null gives a dialog with no custom view.
        return null;
    }

    protected void onBindDialogView(View view) {
    }

    protected void onDialogOk() {
    }

    protected void onDialogCancel() {
    }

    protected void onDialogNeutral() {
    }
}
