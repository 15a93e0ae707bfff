/*
 * Builds the settings list from the preferences XML resource, rooted at the screen whose key is
 * rootKey, or at the whole resource when rootKey is null.
 */
package cz.galdato.flashlight;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The preference screen that SettingsActivity's layout holds.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
