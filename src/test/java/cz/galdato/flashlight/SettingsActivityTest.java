/*
 * Robolectric tests for SettingsActivity. They check that the main screen's gear button and menu
 * both open it, that its fragment lists each preference with its default, and that toggling a
 * preference there changes a FlashLightActivity that is running at the same time. The preference
 * screen is reached through the fragment that the layout places at R.id.settings_fragment.
 */
package cz.galdato.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.view.WindowManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.ShadowTorchCameraManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean fullscreen(Activity activity) {
        // Reads the FLAG_FULLSCREEN bit of the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static PreferenceScreen preferences(SettingsActivity settings) {
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment)).getPreferenceScreen();
    }

    @Test
    public void openedFromGearAndMenuShowsThePreferencesWithTheirDefaults() {
        // A flash camera keeps the main activity on its torch path, so screen mode starts off.
        ShadowTorchCameraManager.addFlashCamera(app);
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        main.findViewById(R.id.preferences).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent the menu item started.
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PreferenceScreen screen = preferences(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Every preference must be a SeekBarPreference or a TwoStatePreference; any other kind
            // would fail the cast.
            shown.add(preference.getKey() + "=" + (preference instanceof SeekBarPreference
                    ? ((SeekBarPreference) preference).getValue() : ((TwoStatePreference) preference).isChecked()));
        }
        assertEquals(Arrays.asList("sound=false", "vibration=true", "screen=false", "startup=true", "exit=false", "hide_bar=true", "timer=1"), shown);
    }

    @Test
    public void changesMadeThereReachTheMainScreenAtOnce() {
        ShadowTorchCameraManager.addFlashCamera(app);
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // Both activities are alive at once, so the checks below show that a change reaches the
        // main screen without restarting it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(fullscreen(main));
        assertTrue(fullscreen(settings));

        // Turning screen mode on switches the torch off and gives the main window a white
        // background at full brightness.
        preferences(settings).findPreference("screen").performClick();
        assertFalse(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0);

        // Turning hide_bar off takes the main window out of fullscreen, and a settings screen
        // opened afterwards is not fullscreen. Turning it back on restores fullscreen.
        preferences(settings).findPreference("hide_bar").performClick();
        assertFalse(fullscreen(main));
        assertFalse(fullscreen(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
        preferences(settings).findPreference("hide_bar").performClick();
        assertTrue(fullscreen(main));
    }
}
