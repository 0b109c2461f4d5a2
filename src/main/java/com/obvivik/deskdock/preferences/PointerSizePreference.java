/*
 * Extends the slider dialog with a scaled pointer preview and maps the 0–100 seek bar to stored
 * values 50–150 by a fixed offset of 50. Seek bar moves, dialog creation and initial-value setup
 * each pass the current value to the preview's setScale.
 */
package com.obvivik.deskdock.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.obvivik.deskdock.free.R;

/**
 * A preference that displays a cursor image that scales according to a slider value, to visualize
 * the effect of the currently selected scaling.
 */
public class PointerSizePreference extends SliderPreference
{
    private CenterScaleImageView preview;

    public PointerSizePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void updatePreview(int progressValue)
    {
        // Preview is null until createDialogView runs, so the call from onSetInitialValue before
        // the first click does nothing. Scale is value/100 × 0.43478262; value 100 gives about
        // 0.435, and 150 gives about 0.652.
        if (preview != null)
            preview.setScale(progressValue/100.0f * 0.43478262F);
    }

    @Override
    protected View createDialogView() {
        View layout = LayoutInflater.from(getContext())
            .inflate(R.layout.pointer_size_preference, null, false);

        seekBar = layout.findViewById(R.id.seekbar);
        seekBar.setMax(100);
        // Offset by 50: a stored 100 puts the thumb at progress 50, the middle of the bar.
        seekBar.setProgress(value - 50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Adds the offset back so the preview uses the value OK would store.
                updatePreview(progress + 50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Nothing to do here
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Nothing to do here
            }
        });

        preview = layout.findViewById(R.id.preview);
        updatePreview(value);

        return layout;
    }

    @Override
    protected int getSliderValue()
    {
        // Inverse of the offset: progress 0–100 reads back as 50–150, and the OK button in
        // SliderPreference persists this.
        return seekBar.getProgress() + 50;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        updatePreview(value);
    }
}
