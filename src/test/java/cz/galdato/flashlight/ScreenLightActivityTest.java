/*
 * Robolectric tests for ScreenLightActivity. Each test starts from an activity built in the field
 * initializer, touches its views or dialogs, and checks the window's brightness, the background
 * colour and the saved preferences. Timed colour changes are checked by advancing the main looper
 * clock.
 */
package cz.galdato.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.chiralcode.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly started
     * activity.
     */
    private ScreenLightActivity activity = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int background() {
        // Assumes the decor view's background is a ColorDrawable, which holds for a plain colour.
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void brightnessSliderSetsWindowAndIsSavedOnRelease() {
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
        SeekBar seek = view(R.id.seekbar);
        // Progress is a percentage: 40 gives brightness 0.4.
        seek.setProgress(40);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        // The value is saved on release, so a newly built activity shows 0.4 and a bar at 40.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);

        activity = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(40, ((SeekBar) view(R.id.seekbar)).getProgress());
    }

    @Test
    public void paletteAppliesAndSavesTheConfirmedColour() {
        assertEquals(0xFFFFFFFF, background());
        view(R.id.palette).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.setColor(0xFF3366CC);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's OK click.
        idle(0);
        assertEquals(0xFF3366CC, background());
        assertEquals(0xFF3366CC, prefs.getInt("screen_color", 0));
    }

    @Test
    public void shuffleAppliesRandomColoursAndShowsInterstitialOnTheFourth() {
        for (int i = 1; i <= 4; i++) {
            int before = background();
            view(R.id.shuffle).performClick();
            idle(0);
            // Each shuffle must change the colour and save it. A dialog appears only on the fourth
            // click.
            assertNotEquals(before, background());
            assertEquals(background(), prefs.getInt("screen_color", 0));
            assertEquals(i == 4, ShadowDialog.getLatestDialog() != null);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressOnShuffleStrobesColoursUntilZero() {
        View ad = view(R.id.adViewSrn);
        assertEquals(View.VISIBLE, ad.getVisibility());
        view(R.id.shuffle).performLongClick();
        assertEquals(View.GONE, ad.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(R.id.dialogSeekText);
        SeekBar seek = dialog.findViewById(R.id.dialogSeek);
        // The bar runs from 0, shown as Off, to 25. The labels show 200 ms per step: 3 is 600 ms
        // and 10 is 2.0 s, so 5 is 1000 ms.
        assertEquals("Off", label.getText().toString());
        assertEquals(25, seek.getMax());
        seek.setProgress(3);
        assertEquals("600 ms", label.getText().toString());
        seek.setProgress(10);
        assertEquals("2.0 s", label.getText().toString());
        seek.setProgress(5);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // A new colour every 1000 ms step plus the 20 ms "on" phase.
        int colour = background();
        // At 500 ms the first 1020 ms step has not ended, so the colour is unchanged, and the
        // closed dialog brings the banner back. At 1500 ms it has ended.
        idle(500);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(colour, background());
        idle(1000);
        assertNotEquals(colour, background());

        view(R.id.shuffle).performLongClick();
        seek = ShadowDialog.getLatestDialog().findViewById(R.id.dialogSeek);
        // Progress 0 stops the strobe: 5 s later the colour is the same.
        seek.setProgress(0);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        colour = background();
        idle(5000);
        assertEquals(colour, background());
    }

    @Test
    public void leavingTheScreenEndsTheStrobe() {
        ActivityController<ScreenLightActivity> controller = Robolectric.buildActivity(ScreenLightActivity.class).setup();
        activity = controller.get();
        view(R.id.shuffle).performLongClick();
        SeekBar seek = ShadowDialog.getLatestDialog().findViewById(R.id.dialogSeek);
        seek.setProgress(1);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Destroying the activity ends the strobe: 2000 ms spans many 200 ms steps with no colour
        // change.
        controller.pause().stop().destroy();
        int colour = background();
        idle(2000);
        assertEquals(colour, background());
    }

    @Test
    public void flashButtonClosesTheScreen() {
        view(R.id.flash).performClick();
        assertTrue(activity.isFinishing());
    }
}
