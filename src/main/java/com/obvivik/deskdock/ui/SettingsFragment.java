/*
 * Shows the preference screen loaded from an XML resource and reacts to edits while it is
 * registered as a shared-preferences listener. Registration happens in onCreatePreferences and is
 * undone in onDestroy. A change to the logging key is passed on to Logger. A change to the pointer
 * size key is turned into a scale and sent to the running session's bridge, but only when a
 * CommunicationManager instance exists. Activity results are passed down through every nested
 * group to the leaf preferences.
 */
package com.obvivik.deskdock.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.obvivik.deskdock.manager.CommunicationManager;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.preferences.AppPreferences;

import java.lang.reflect.Method;

/**
 * Presents the user with a "Preference" window
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

  // forward activity results to the preferences, recursing into groups
  private void dispatchActivityResult(Preference preference, int requestCode, int resultCode, Intent data) {
    // Groups only hold other preferences, so the recursion goes down until it reaches leaves; an
    // empty group dispatches nothing.
    if (preference instanceof PreferenceGroup) {
      PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
      for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
        dispatchActivityResult(preferenceGroup.getPreference(i), requestCode, resultCode,
          data);
      }
    } else {
      try {
        // getMethod only finds public methods, inherited ones included. A preference without a
        // matching method throws here, and the catch below skips it silently.
        Method onActivityResult = preference.getClass().getMethod("onActivityResult", int.class, int.class,
          Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(preference, requestCode, resultCode, data);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {

    // Load the preferences defined in the XML file in res/xml
    addPreferencesFromResource(R.xml.preferences);

    // Register for events - check for changes in shared preferences
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Paired with the unregister call in onDestroy so change events stop once the fragment is
    // gone.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    // logging to file
    if (key.equals(getActivity().getString(R.string.pref_key_logging))) {

      AppPreferences prefs = new AppPreferences(getActivity());
      Logger.setLogging(getActivity(), prefs.getBoolean(R.string.pref_key_logging));
    }

    // forwarding mouse pointer size (scale)
    if (key.equals(getActivity().getString(R.string.pref_key_pointer_size))) {

      // change scale on connected pointer
      if (CommunicationManager.getInstance() != null) {

        // get new scale
        AppPreferences prefs = new AppPreferences(getActivity());
        // The stored value is a percentage, so 150 gives a scale of 1.5 and 100 gives 1.0.
        float scale = prefs.getInt(R.string.pref_key_pointer_size) / 100f;

        // apply to the running session
        CommunicationManager.getInstance().getBridge().setPointerSize(scale);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Starts at the root screen so every preference in the hierarchy sees the result.
    dispatchActivityResult(getPreferenceScreen(), requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {

    // stop listening for preference changes
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

    super.onDestroy();
  }
}
