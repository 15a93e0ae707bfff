/*
 * Shows the settings layout and, each time the activity starts, applies the hide-bar preference,
 * which is on by default. It adds or clears the fullscreen window flag to match, so a changed
 * setting takes effect when the screen is shown again.
 */
package cz.galdato.flashlight;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hidBar = sharedPreferences.getBoolean(getString(R.string.pref_hide_bar_key), true);
        if (!hidBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
