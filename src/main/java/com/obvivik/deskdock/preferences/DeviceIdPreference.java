/*
 * Shows the configured summary followed by a space and the stored string, or "Error" when nothing
 * is stored.
 */
package com.obvivik.deskdock.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * An EditTextPreference that also displays its stored value.
 */
public class DeviceIdPreference extends EditTextPreference
{
    public DeviceIdPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary()
    {
        // For example, summary "ID:" and stored "x7" give "ID: x7".
        return super.getSummary() + " " + getPersistedString("Error");
    }
}
