/*
 * Lazily builds one reusable AlertDialog around a seek bar and persists the bar's reading as an
 * int when OK is pressed; Cancel only closes. The value field seeds the bar and is filled in
 * onSetInitialValue from storage or the XML default, falling back to 100. Subclasses override
 * createDialogView and getSliderValue to change the layout and mapping, and must assign seekBar
 * there.
 */
package com.obvivik.deskdock.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.obvivik.deskdock.free.R;

/**
 * A preference that displays a modal dialog with a single slider from 0 to 100 and stores the
 * selected value as an int.
 */
public class SliderPreference extends Preference
{
    /**
     * Seeds the seek bar; stays 100 unless onSetInitialValue sets it.
     */
    protected int value = 100;
    protected SeekBar seekBar;
    protected Dialog dialog;

    public SliderPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void showDialog()
    {
        // Created once, so the seek bar keeps wherever the user left it, even after Cancel.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(getTitle())
                    .setView(createDialogView())
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            persistInt(getSliderValue());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        dialog.show();
    }

    protected View createDialogView() {
        View layout = LayoutInflater.from(getContext())
            .inflate(R.layout.slider_preference, null, false);
        seekBar = layout.findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(value);
        return layout;
    }

    protected int getSliderValue()
    {
        return seekBar.getProgress();
    }

    @Override
    protected void onClick()
    {
        showDialog();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // A missing default attribute gives 100.
        return a.getInt(index, 100);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        // Restoring reads storage with a fallback of 100. Otherwise the XML default is cast to
        // int, kept in value and persisted at once.
        if (restoreValue)
            value = getPersistedInt(100);
        else
            persistInt(value = (int) defaultValue);
    }
}
