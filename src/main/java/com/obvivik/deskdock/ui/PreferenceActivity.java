/*
 * Builds the settings screen from the preferences XML resource using the platform
 * PreferenceActivity.
 */
package com.obvivik.deskdock.ui;

import android.os.Bundle;

import com.obvivik.deskdock.free.R;

public class PreferenceActivity extends android.preference.PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
